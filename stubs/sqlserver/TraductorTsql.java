/*
 * STAND-IN for the company's Microsoft SQL Server, used only by the tests and the start command.
 * NOT part of the app. Turns the few T-SQL forms the app sends into SQL that H2 (MODE=MSSQLServer) runs,
 * and reads date strings day-first as the server's Spanish login does (SET DATEFORMAT dmy).
 */
package sqlserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TraductorTsql {
    private TraductorTsql() { }

    /** SQL ready for H2 plus, for each '?', the number N of the jTDS marker @PN it replaced. */
    record Traduccion(String sql, List<Integer> marcadores) { }

    private static final Pattern MARCADOR = Pattern.compile("@P(\\d+)");
    private static final Pattern CORCHETES = Pattern.compile("\\[([^\\]]*)\\]");
    private static final Pattern DIA_PRIMERO =   // dd-MM-yyyy[ HH:mm:ss[.f]]
            Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})((?:[ T]\\d{1,2}:\\d{2}(?::\\d{2}(?:\\.\\d{1,9})?)?)?)");
    private static final Pattern ANIO_DIA_MES =  // yyyy-dd-MM[ HH:mm:ss[.f]]  (dmy: year, day, month)
            Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})((?:[ T]\\d{1,2}:\\d{2}(?::\\d{2}(?:\\.\\d{1,9})?)?)?)");

    /** A date string read with DATEFORMAT dmy, rewritten as ISO 'yyyy-MM-dd[ time]'; other strings unchanged. */
    static String fecha(String s) {
        if (s == null) return null;
        Matcher m = DIA_PRIMERO.matcher(s);
        if (m.matches()) return iso(m.group(3), m.group(2), m.group(1), m.group(4));
        m = ANIO_DIA_MES.matcher(s);
        if (m.matches()) return iso(m.group(1), m.group(3), m.group(2), m.group(4));
        return s;
    }

    private static String iso(String anio, String mes, String dia, String hora) {
        String t = hora.isEmpty() ? "" : " " + hora.substring(1);
        if (t.matches(" \\d:.*")) t = " 0" + t.substring(1);
        return anio + "-" + (mes.length() == 1 ? "0" : "") + mes + "-" + (dia.length() == 1 ? "0" : "") + dia + t;
    }

    static Traduccion traducir(String tsql) {
        List<Integer> marcadores = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < tsql.length()) {
            int q = tsql.indexOf('\'', i);
            String codigo = tsql.substring(i, q < 0 ? tsql.length() : q);
            Matcher m = MARCADOR.matcher(codigo);
            StringBuilder sb = new StringBuilder();
            while (m.find()) { marcadores.add(Integer.parseInt(m.group(1))); m.appendReplacement(sb, "?"); }
            m.appendTail(sb);
            m = CORCHETES.matcher(sb.toString());
            out.append(m.replaceAll(r -> Matcher.quoteReplacement("\"" + r.group(1).toUpperCase() + "\"")));
            if (q < 0) break;
            int fin = q + 1;                      // literal '...' with '' escapes
            while (fin < tsql.length() && !(tsql.charAt(fin) == '\'' && (fin + 1 >= tsql.length() || tsql.charAt(fin + 1) != '\'')))
                fin += tsql.charAt(fin) == '\'' ? 2 : 1;
            String literal = tsql.substring(q + 1, Math.min(fin, tsql.length()));
            out.append('\'').append(fecha(literal)).append('\'');
            i = fin + 1;
        }
        return new Traduccion(funciones(out.toString()), marcadores);
    }

    /** CONVERT(tipo, expr[, estilo]) and dbo.fnLeeClave(x), which H2 does not have. */
    private static String funciones(String sql) {
        Matcher m = Pattern.compile("(?i)\\b(CONVERT|dbo\\.fnLeeClave)\\s*\\(").matcher(sql);
        if (!m.find()) return sql;
        int cierre = cierre(sql, m.end());
        List<String> args = argumentos(sql.substring(m.end(), cierre));
        String nuevo;
        if (m.group(1).equalsIgnoreCase("CONVERT")) {
            String expr = funciones(args.get(1));
            nuevo = args.size() > 2 && args.get(2).trim().equals("103")
                    ? "FORMATDATETIME(" + expr + ", 'dd/MM/yyyy')"
                    : "CAST(" + expr + " AS " + args.get(0).trim() + ")";
        } else {
            nuevo = "CAST(NULL AS VARCHAR(8000))";   // the serial decoder decodes nothing
        }
        return sql.substring(0, m.start()) + nuevo + funciones(sql.substring(cierre + 1));
    }

    private static int cierre(String s, int desde) {
        int nivel = 0;
        boolean literal = false;
        for (int i = desde; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') literal = !literal;
            else if (!literal && c == '(') nivel++;
            else if (!literal && c == ')' && nivel-- == 0) return i;
        }
        throw new IllegalArgumentException("Falta ')' en: " + s);
    }

    /** Splits a comma-separated list at top level (outside parentheses and quotes). */
    static List<String> argumentos(String s) {
        List<String> r = new ArrayList<>();
        int nivel = 0, inicio = 0;
        boolean literal = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') literal = !literal;
            else if (!literal && c == '(') nivel++;
            else if (!literal && c == ')') nivel--;
            else if (!literal && nivel == 0 && c == ',') { r.add(s.substring(inicio, i)); inicio = i + 1; }
        }
        r.add(s.substring(inicio));
        return r;
    }
}
