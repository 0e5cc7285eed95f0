/*
 * STAND-IN for the company's Microsoft SQL Server, used only by the tests and the start command.
 * NOT part of the app. It speaks just enough TDS 7.1 (what jTDS 1.3.1 sends with its default settings)
 * on 127.0.0.1 and runs the SQL on an in-memory H2 database (MODE=MSSQLServer) holding demo data.
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServidorSqlServer {
    private static final AtomicInteger INSTANCIAS = new AtomicInteger();
    private static final byte[] COLACION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};   // Latin1_General_CI_AS
    private static final int PAQUETE = 4096;
    // tokens
    private static final int COLMETADATA = 0x81, ERROR = 0xAA, LOGINACK = 0xAD, RETURNVALUE = 0xAC, ROW = 0xD1,
            ENVCHANGE = 0xE3, RETURNSTATUS = 0x79, DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    // RPC ids of the special procedures (TDS 8)
    private static final Map<String, Integer> PROCS = Map.of("sp_executesql", 10, "sp_prepare", 11,
            "sp_execute", 12, "sp_prepexec", 13, "sp_unprepare", 15);

    private final String url;
    private final Connection guardia;              // keeps the in-memory database alive
    private final ServerSocket servidor;
    private final Set<Socket> clientes = ConcurrentHashMap.newKeySet();
    private final AtomicInteger handles = new AtomicInteger();

    private ServidorSqlServer(int puerto) throws Exception {
        url = "jdbc:h2:mem:sqlserver" + INSTANCIAS.incrementAndGet() + "_" + System.nanoTime()
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        guardia = DriverManager.getConnection(url, "sa", "");
        BaseDemo.crear(guardia);
        // Binds only the loopback address, so unlike a SQL Server instance it cannot be reached
        // from another machine.
        servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
    }

    public static ServidorSqlServer iniciar(int puerto) throws Exception {
        ServidorSqlServer s = new ServidorSqlServer(puerto);
        Thread t = new Thread(s::aceptar, "ServidorSqlServer-" + s.puerto());
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int puerto() { return servidor.getLocalPort(); }

    public Connection consulta() throws SQLException { return DriverManager.getConnection(url, "sa", ""); }

    public void detener() {
        try { servidor.close(); } catch (IOException ignored) { }
        for (Socket s : clientes) try { s.close(); } catch (IOException ignored) { }
        try { guardia.createStatement().execute("SHUTDOWN"); } catch (SQLException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        ServidorSqlServer s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 1433);
        System.out.println("ServidorSqlServer escuchando en 127.0.0.1:" + s.puerto());
        Thread.currentThread().join();
    }

    private void aceptar() {
        while (!servidor.isClosed()) {
            try {
                Socket s = servidor.accept();
                clientes.add(s);
                Thread t = new Thread(() -> atender(s), "ServidorSqlServer-cliente");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- one client connection

    private void atender(Socket s) {
        Map<Integer, String> preparadas = new HashMap<>();
        try (s; Connection h2 = DriverManager.getConnection(url, "sa", "")) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int[] tipo = new int[1];
                byte[] msg = leerMensaje(in, tipo);
                if (msg == null) return;
                Buf r = new Buf();
                switch (tipo[0]) {
                    case 0x12 -> r.b(0).s16be(11).b(6).b(1).s16be(17).b(1).b(0xFF)    // PRELOGIN: version, no encryption
                            .b(8).b(0).s16be(0).s16be(0).b(2);
                    // Any LOGIN7 packet gets a LOGINACK without being read, so user and password
                    // are never checked, whereas SQL Server rejects a bad login with an error.
                    case 0x10 -> login(r);
                    case 0x01 -> lote(r, h2, new String(msg, StandardCharsets.UTF_16LE));
                    case 0x03 -> rpc(r, h2, ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN), preparadas);
                    case 0x06 -> r.done(DONE, 0x20, 0, 0);                             // attention: acknowledge
                    default -> { error(r, new SQLException("Paquete TDS no soportado: " + tipo[0])); r.done(DONE, DONE_ERROR, 0, 0); }
                }
                enviar(out, r.toByteArray());
            }
        } catch (IOException | SQLException e) {
            // client went away or server stopped
        } finally {
            clientes.remove(s);
        }
    }

    private static byte[] leerMensaje(DataInputStream in, int[] tipo) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] cab = new byte[8];
        while (true) {
            try { in.readFully(cab); } catch (IOException e) { return null; }
            tipo[0] = cab[0] & 0xFF;
            byte[] datos = new byte[((cab[2] & 0xFF) << 8 | (cab[3] & 0xFF)) - 8];
            in.readFully(datos);
            msg.write(datos);
            if ((cab[1] & 0x01) != 0) return msg.toByteArray();
        }
    }

    private static void enviar(OutputStream out, byte[] datos) throws IOException {
        int n = 0, id = 1;
        do {
            int len = Math.min(PAQUETE - 8, datos.length - n);
            boolean ultimo = n + len >= datos.length;
            out.write(new byte[]{4, (byte) (ultimo ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) id++, 0});
            out.write(datos, n, len);
            n += len;
        } while (n < datos.length);
        out.flush();
    }

    private static void login(Buf r) {
        Buf ack = new Buf().b(1).s32be(0x71000001).bvar("Microsoft SQL Server").b(8).b(0).b(0x0C).b(0xB4);  // 8.00.3252
        r.b(LOGINACK).s16(ack.size()).bytes(ack.toByteArray());
        // The database is always reported as master, whereas SQL Server switches to the database
        // the login asks for.
        envchange(r, 1, new Buf().bvar("master").bvar("master"));
        envchange(r, 7, new Buf().b(5).bytes(COLACION).b(0));
        // The packet size is always 4096 whatever the login requested, whereas SQL Server normally
        // grants the size the client asks for.
        envchange(r, 4, new Buf().bvar(String.valueOf(PAQUETE)).bvar(String.valueOf(PAQUETE)));
        r.done(DONE, 0, 0, 0);
    }

    private static void envchange(Buf r, int tipo, Buf valores) {
        r.b(ENVCHANGE).s16(valores.size() + 1).b(tipo).bytes(valores.toByteArray());
    }

    // ---------------------------------------------------------------- SQL batches

    private static final Pattern EXEC_VENTA = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+(?:dbo\\.)?spGrabarVenta\\b(.*)");

    /** A language batch. jTDS joins its own SET / IF @@TRANCOUNT lines with CRLF; each runs on its own. */
    private static void lote(Buf r, Connection h2, String sql) {
        // Only breaks before SET, IF or SELECT @@ are split off, and any other multi-statement
        // text goes to H2 as one statement, whereas SQL Server parses and runs every statement of
        // a batch.
        String[] partes = sql.split("\r\n(?=\\s*(?i:SET|IF|SELECT\\s+@@)\\b)");
        for (int i = 0; i < partes.length; i++) {
            int mas = i < partes.length - 1 ? DONE_MORE : 0;
            String p = partes[i].trim(), P = p.toUpperCase().replaceAll("\\s+", " ");
            try {
                Matcher venta = EXEC_VENTA.matcher(p);
                if (P.startsWith("SELECT @@MAX_PRECISION")) {
                    Buf t = new Buf();
                    filas(t, List.<Object[]>of(new Object[]{38}), new String[]{""}, new int[]{Types.INTEGER}, new int[2], new int[2]);
                    r.bytes(t.toByteArray()).done(DONE, DONE_COUNT | mas, 0xC1, 1);
                    continue;
                }
                if (P.startsWith("SET IMPLICIT_TRANSACTIONS ")) h2.setAutoCommit(P.endsWith(" OFF"));
                else if (P.startsWith("IF @@TRANCOUNT > 0 COMMIT")) { if (!h2.getAutoCommit()) h2.commit(); }
                else if (P.startsWith("IF @@TRANCOUNT > 0 ROLLBACK")) { if (!h2.getAutoCommit()) h2.rollback(); }
                else if (venta.matches()) BaseDemo.grabarVenta(h2, venta.group(1));
                else if (!P.startsWith("SET ") && !P.isEmpty()) { ejecutar(r, h2, p, List.of(), DONE, mas); continue; }
                // SET statements other than IMPLICIT_TRANSACTIONS reach here and only get a done
                // token, while SQL Server applies each option; for instance, SET NOCOUNT ON there
                // suppresses row counts.
                r.done(DONE, mas, 0, 0);
            } catch (Exception e) {
                error(r, e);
                r.done(DONE, DONE_ERROR, 0, 0);
                return;
            }
        }
    }

    /** Runs one statement on H2 and writes its rows or update count, ending with a done token of the given kind. */
    private static void ejecutar(Buf r, Connection h2, String tsql, List<Object> valores, int doneTok, int mas) throws SQLException {
        TraductorTsql.Traduccion t = TraductorTsql.traducir(tsql);
        try (PreparedStatement ps = h2.prepareStatement(t.sql())) {
            for (int i = 0; i < t.marcadores().size(); i++) {
                Object v = valores.get(t.marcadores().get(i));
                ps.setObject(i + 1, v instanceof String ? TraductorTsql.fecha((String) v) : v);
            }
            Buf b = new Buf();
            if (ps.execute()) {
                int n = resultado(b, ps.getResultSet());
                b.done(doneTok, DONE_COUNT | mas, 0xC1, n);
            } else {
                b.done(doneTok, DONE_COUNT | mas, 0xC3, ps.getUpdateCount());
            }
            r.bytes(b.toByteArray());
        }
    }

    // ---------------------------------------------------------------- RPC (PreparedStatement)

    private void rpc(Buf r, Connection h2, ByteBuffer in, Map<Integer, String> preparadas) {
        int largo = in.getShort() & 0xFFFF;
        int id = largo == 0xFFFF ? in.getShort() : PROCS.getOrDefault(ucs2(in, largo).toLowerCase(), -1);
        in.getShort();                                   // option flags
        List<Object> p = new ArrayList<>();
        // Parameters are kept by position only: names and the status byte with its output flag are
        // skipped, so output parameters are never sent back apart from the prepared handle, unlike
        // SQL Server.
        while (in.remaining() > 0 && (in.get(in.position()) & 0xFF) < 0x80) {
            ucs2(in, in.get() & 0xFF);                   // name (jTDS sends none)
            in.get();                                    // status
            p.add(valor(in));
        }
        try {
            Integer salida = null;
            Buf b = new Buf();
            switch (id) {
                // The declaration list in the second parameter is ignored and values are bound as
                // sent, without the conversion to the declared types that SQL Server performs.
                case 10 -> ejecutar(b, h2, (String) p.get(0), p.subList(2, p.size()), DONEINPROC, DONE_MORE);
                case 11 -> { salida = handles.incrementAndGet(); preparadas.put(salida, (String) p.get(2)); }
                case 12 -> ejecutar(b, h2, sentencia(preparadas, p.get(0)), p.subList(1, p.size()), DONEINPROC, DONE_MORE);
                case 13 -> {
                    salida = handles.incrementAndGet();
                    preparadas.put(salida, (String) p.get(2));
                    ejecutar(b, h2, (String) p.get(2), p.subList(3, p.size()), DONEINPROC, DONE_MORE);
                }
                case 15 -> preparadas.remove(((Number) p.get(0)).intValue());
                // RPC calls to any procedure other than the five in PROCS fail with error 2812
                // here, whereas SQL Server runs any stored procedure that exists.
                default -> throw new SQLException("Could not find stored procedure.", "42000", 2812);
            }
            r.bytes(b.toByteArray()).b(RETURNSTATUS).s32(0);
            if (salida != null)   // the handle as an OUTPUT int parameter
                r.b(RETURNVALUE).s16(0).bvar("").b(1).s16(0).s16(0).b(0x26).b(4).b(4).s32(salida);
            r.done(DONEPROC, 0, 0, 0);
        } catch (Exception e) {
            error(r, e);
            r.done(DONEPROC, DONE_ERROR, 0, 0);
        }
    }

    private static String sentencia(Map<Integer, String> preparadas, Object handle) throws SQLException {
        String sql = preparadas.get(((Number) handle).intValue());
        if (sql == null) throw new SQLException("Could not find prepared statement with handle " + handle + ".", "HY000", 8179);
        return sql;
    }

    /** Reads one RPC parameter: TYPE_INFO then its value (TDS 7.1). */
    private static Object valor(ByteBuffer in) {
        int tipo = in.get() & 0xFF;
        switch (tipo) {
            case 0x26, 0x68, 0x6D, 0x6E, 0x6F -> {                           // INTN BITN FLTN MONEYN DATETIMN
                in.get();
                int n = in.get() & 0xFF;
                if (n == 0) return null;
                if (tipo == 0x68) return in.get() != 0;
                if (tipo == 0x26) return n == 1 ? in.get() & 0xFF : n == 2 ? (int) in.getShort() : n == 4 ? (Object) in.getInt() : (Object) in.getLong();
                if (tipo == 0x6D) return n == 4 ? (double) in.getFloat() : in.getDouble();
                if (tipo == 0x6E) return BigDecimal.valueOf(n == 4 ? in.getInt() : ((long) in.getInt() << 32) | (in.getInt() & 0xFFFFFFFFL), 4);
                int dias = n == 4 ? in.getShort() & 0xFFFF : in.getInt();
                long ms = n == 4 ? (in.getShort() & 0xFFFF) * 60_000L : Math.round((in.getInt() & 0xFFFFFFFFL) * 10 / 3.0);
                return Timestamp.valueOf(LocalDateTime.of(1900, 1, 1, 0, 0).plusDays(dias).plus(ms, ChronoUnit.MILLIS));
            }
            case 0x6A, 0x6C -> {                                             // DECIMALN NUMERICN
                in.get();
                in.get();
                int escala = in.get(), n = in.get() & 0xFF;
                if (n == 0) return null;
                boolean positivo = in.get() == 1;
                byte[] mag = new byte[n - 1];
                for (int i = mag.length - 1; i >= 0; i--) mag[i] = in.get();
                return new BigDecimal(new BigInteger(positivo ? 1 : -1, mag), escala);
            }
            case 0xE7, 0xEF, 0xA7, 0xAF, 0xA5, 0xAD -> {                     // NVARCHAR NCHAR VARCHAR CHAR VARBINARY BINARY
                in.getShort();
                if (tipo != 0xA5 && tipo != 0xAD) in.position(in.position() + 5);
                int n = in.getShort() & 0xFFFF;
                return n == 0xFFFF ? null : texto(in, tipo, n);
            }
            case 0x63, 0x23, 0x22 -> {                                       // NTEXT TEXT IMAGE
                in.getInt();
                if (tipo != 0x22) in.position(in.position() + 5);
                int n = in.getInt();
                return n == 0 && tipo == 0x22 ? null : texto(in, tipo, n);
            }
            case 0x38 -> { return in.getInt(); }
            case 0x7F -> { return in.getLong(); }
            case 0x3E -> { return in.getDouble(); }
            default -> throw new IllegalArgumentException("Tipo de parámetro TDS no soportado: 0x" + Integer.toHexString(tipo));
        }
    }

    private static Object texto(ByteBuffer in, int tipo, int n) {
        byte[] b = new byte[n];
        in.get(b);
        if (tipo == 0xA5 || tipo == 0xAD || tipo == 0x22) return b;
        return new String(b, tipo == 0xE7 || tipo == 0xEF || tipo == 0x63 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    private static String ucs2(ByteBuffer in, int chars) {
        byte[] b = new byte[chars * 2];
        in.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    // ---------------------------------------------------------------- results

    /** COLMETADATA + ROW tokens for an H2 result set; returns the row count. */
    private static int resultado(Buf r, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        String[] nombres = new String[n];
        int[] tipos = new int[n], precision = new int[n], escala = new int[n];
        for (int i = 0; i < n; i++) {
            nombres[i] = md.getColumnLabel(i + 1);
            tipos[i] = md.getColumnType(i + 1);
            precision[i] = Math.max(1, Math.min(38, md.getPrecision(i + 1)));
            escala[i] = Math.max(0, Math.min(precision[i], md.getScale(i + 1)));
        }
        List<Object[]> filas = new ArrayList<>();
        while (rs.next()) {
            Object[] f = new Object[n];
            for (int i = 0; i < n; i++) f[i] = rs.getObject(i + 1);
            filas.add(f);
        }
        filas(r, filas, nombres, tipos, precision, escala);
        return filas.size();
    }

    private static void filas(Buf r, List<Object[]> filas, String[] nombres, int[] tipos, int[] precision, int[] escala) {
        r.b(COLMETADATA).s16(nombres.length);
        for (int i = 0; i < nombres.length; i++) {
            // Every column is declared nullable, whereas SQL Server reports each column's real
            // nullability.
            r.s16(0).s16(0x0001);                       // user type, flags: nullable
            switch (clase(tipos[i])) {
                // TINYINT and SMALLINT columns go out as 4-byte integers, whereas SQL Server sends
                // them as 1-byte and 2-byte types.
                case 'I' -> r.b(0x26).b(tipos[i] == Types.BIGINT ? 8 : 4);
                case 'B' -> r.b(0x68).b(1);
                // Decimals always use the 17-byte form, whereas SQL Server picks 5, 9, 13 or 17
                // bytes from the precision.
                case 'N' -> r.b(0x6C).b(17).b(precision[i]).b(escala[i]);
                case 'F' -> r.b(0x6D).b(8);
                case 'D' -> r.b(0x6F).b(8);
                default -> r.b(0xE7).s16(8000).bytes(COLACION);
            }
            r.bvar(nombres[i]);
        }
        for (Object[] f : filas) {
            r.b(ROW);
            for (int i = 0; i < f.length; i++) {
                Object v = f[i];
                char c = clase(tipos[i]);
                if (v == null) { if (c == 'S') r.s16(0xFFFF); else r.b(0); continue; }
                switch (c) {
                    case 'I' -> { if (tipos[i] == Types.BIGINT) r.b(8).s64(((Number) v).longValue()); else r.b(4).s32(((Number) v).intValue()); }
                    case 'B' -> r.b(1).b(Boolean.TRUE.equals(v) ? 1 : 0);
                    case 'N' -> {
                        BigInteger x = new BigDecimal(v.toString()).setScale(escala[i], RoundingMode.HALF_UP).unscaledValue();
                        r.b(17).b(x.signum() >= 0 ? 1 : 0);
                        byte[] be = x.abs().toByteArray();
                        for (int k = 0; k < 16; k++) r.b(k < be.length ? be[be.length - 1 - k] : 0);
                    }
                    case 'F' -> r.b(8).s64(Double.doubleToLongBits(((Number) v).doubleValue()));
                    case 'D' -> {
                        LocalDateTime t = v instanceof Timestamp ts ? ts.toLocalDateTime()
                                : v instanceof java.sql.Date d ? d.toLocalDate().atStartOfDay()
                                : v instanceof LocalDateTime l ? l : LocalDateTime.parse(v.toString().replace(' ', 'T'));
                        long dias = ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), t.toLocalDate());
                        long ms = t.toLocalTime().toNanoOfDay() / 1_000_000;
                        r.b(8).s32((int) dias).s32((int) Math.round(ms * 0.3));
                    }
                    default -> {
                        String s = v instanceof byte[] b ? new BigInteger(1, b).toString(16) : v.toString();
                        // Text longer than 4000 characters is cut, whereas SQL Server returns the
                        // whole value of a longer column.
                        if (s.length() > 4000) s = s.substring(0, 4000);
                        r.s16(s.length() * 2).ucs2(s);
                    }
                }
            }
        }
    }

    private static char clase(int tipoSql) {
        return switch (tipoSql) {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> 'I';
            case Types.BOOLEAN, Types.BIT -> 'B';
            case Types.NUMERIC, Types.DECIMAL -> 'N';
            case Types.DOUBLE, Types.FLOAT, Types.REAL -> 'F';
            case Types.TIMESTAMP, Types.DATE, Types.TIMESTAMP_WITH_TIMEZONE -> 'D';
            default -> 'S';
        };
    }

    /** ERROR token, class 16, with the H2 message (without the statement H2 appends). */
    private static void error(Buf r, Exception e) {
        String msg = String.valueOf(e.getMessage()).split("; SQL statement:")[0].trim();
        if (msg.length() > 2000) msg = msg.substring(0, 2000);
        int numero = e instanceof SQLException s && s.getErrorCode() > 0 ? s.getErrorCode() : 50000;
        // Severity is always 16 and state 1, and H2's own error codes pass through, whereas SQL
        // Server uses its own error numbers and severities.
        Buf t = new Buf().s32(numero).b(1).b(16).s16(msg.length()).ucs2(msg).bvar("ServidorSqlServer").bvar("").s16(1);
        r.b(ERROR).s16(t.size()).bytes(t.toByteArray());
    }

    /** Little-endian token writer. */
    private static final class Buf extends ByteArrayOutputStream {
        Buf b(int v) { write(v); return this; }
        Buf s16(int v) { return b(v).b(v >> 8); }
        Buf s16be(int v) { return b(v >> 8).b(v); }
        Buf s32(int v) { return s16(v).s16(v >> 16); }
        Buf s32be(int v) { return s16be(v >> 16).s16be(v); }
        Buf s64(long v) { return s32((int) v).s32((int) (v >> 32)); }
        Buf bytes(byte[] b) { write(b, 0, b.length); return this; }
        Buf ucs2(String s) { return bytes(s.getBytes(StandardCharsets.UTF_16LE)); }
        Buf bvar(String s) { return b(s.length()).ucs2(s); }
        Buf done(int token, int estado, int comando, int filas) { return b(token).s16(estado).s16(comando).s32(filas); }
    }
}
