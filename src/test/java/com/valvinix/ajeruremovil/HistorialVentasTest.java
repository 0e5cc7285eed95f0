/*
 * Opens the sales history screen the way a user does, from MainActivity's menu as admin. It checks
 * what each spinner filter lists and when the send button is offered. Tests seed local sales with
 * venta, type a date, and call filas, which selects a filter and returns the first column of every
 * row. The last test uses a ServidorSqlServer, held in a field so @After can stop it, and checks
 * both the local ENVIADO flags and a server row after sending.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sqlserver.ServidorSqlServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistorialVentasTest {

    /**
     * Spinner positions that filas selects; position 0 is not used here.
     */
    private static final int TODAS = 1, ENVIADAS = 2, NO_ENVIADAS = 3, INICIO_FIN = 4, NO_GUARDADAS = 5;

    private ServidorSqlServer servidor;

    @After
    public void detener() {
        // Only the server test sets servidor.
        if (servidor != null) servidor.detener();
    }

    @Test
    public void filtraLasVentasDelDiaPorEstado() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        venta(1, "001-001-0000001", "15-03-2025", 1);
        venta(2, "001-001-0000002", "15-03-2025", 0);
        venta(3, "001-001-0000003", "16-03-2025", 0);
        venta(4, "001-001-0000004", "16-03-2025", 1);
        Datos.sql("INSERT INTO NOTIFICACIONVENTA (CODNOTIFICACION, CODTIPONOTIFICACION, CODCLIENTE, CODVENDEDOR, FECHANOTIFICACION, ENVIADO) "
                + "VALUES (31, 1, 4455667, 7, '15-03-2025', 0), (32, 2, 1200300, 7, '16-03-2025', 1)");
        HistorialVentas_Ventas historial = abrirDesdeElMenu();
        EditText fecha = historial.findViewById(R.id.fecha);
        View enviar = historial.findViewById(R.id.enviar);

        fecha.setText("15032025");
        // Eight typed digits are reformatted to dd-MM-yyyy as the text changes.
        assertEquals("15-03-2025", fecha.getText().toString());

        // TODAS lists both sales of 15-03-2025 and none of the next day.
        assertEquals(Arrays.asList("001-001-0000001", "001-001-0000002"), filas(historial, TODAS));
        assertEquals(Arrays.asList("001-001-0000002"), filas(historial, NO_ENVIADAS));
        // The send button shows for the unsent filter and hides for the sent one.
        assertEquals(View.VISIBLE, enviar.getVisibility());
        assertEquals(Arrays.asList("001-001-0000001"), filas(historial, ENVIADAS));
        assertEquals(View.INVISIBLE, enviar.getVisibility());
        // INICIO_FIN lists sales of both days, not just the typed date.
        assertEquals(Arrays.asList("001-001-0000001", "001-001-0000002", "001-001-0000003", "001-001-0000004"),
                filas(historial, INICIO_FIN));
        // NO_GUARDADAS lists notifications by code, both 31 (unsent, 15-03) and 32 (sent, 16-03).
        assertEquals(Arrays.asList("31", "32"), filas(historial, NO_GUARDADAS));
    }

    @Test
    public void sinVentasPendientesNoOfreceEnviar() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        venta(1, "001-001-0000001", "15-03-2025", 0);
        venta(2, "001-001-0000002", "16-03-2025", 1);
        HistorialVentas_Ventas historial = abrirDesdeElMenu();
        EditText fecha = historial.findViewById(R.id.fecha);

        fecha.setText("15032025");
        assertEquals(Arrays.asList("001-001-0000001"), filas(historial, NO_ENVIADAS));
        assertEquals(View.VISIBLE, historial.findViewById(R.id.enviar).getVisibility());

        fecha.setText("16032025");
        // Changing the date alone hides the button, before any filter is selected again.
        assertEquals(View.INVISIBLE, historial.findViewById(R.id.enviar).getVisibility());
        assertEquals(0, filas(historial, NO_ENVIADAS).size());
        assertEquals(View.INVISIBLE, historial.findViewById(R.id.enviar).getVisibility());
    }

    @Test
    public void sinConexionSePuedeVolverAEnviar() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        venta(1, "001-001-0000001", "15-03-2025", 0);
        HistorialVentas_Ventas historial = abrirDesdeElMenu();
        ((EditText) historial.findViewById(R.id.fecha)).setText("15032025");
        filas(historial, NO_ENVIADAS);

        historial.findViewById(R.id.enviar).performClick();

        assertEquals("NO SE PUDO ENVIAR VENTA, NO SE ENCUENTRA CONEXIÓN!", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the failed send so it can be pressed again.
        assertTrue(historial.findViewById(R.id.enviar).isEnabled());
    }

    @Test
    public void unaVentaYaEnElServidorSeMarcaYLasDemasSeEnvianCompletas() throws Exception {
        servidor = ServidorSqlServer.iniciar(0);
        Datos.instalar("127.0.0.1:" + servidor.puerto());
        // 0010010000001 of 01-12-2026 is on the server since its seed.
        for (String numero : new String[]{"0010010000001", "0010010000006"}) {
            Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, FECHAVENTA, ENVIADO, CODSUCURSAL, CODCHOFER, CODRUTA, CODPRIORIDAD, "
                    + "CODCONVENTAS, CODPEDIDO, NUMCAJA, CODEGRESO) VALUES (?, ?, '01-12-2026', 0, '1', 'null', 'null', 2, 3, 4, '5', 'null')",
                    numero.substring(12), numero);
        }
        HistorialVentas_Ventas historial = abrirDesdeElMenu();
        ((EditText) historial.findViewById(R.id.fecha)).setText("01122026");
        filas(historial, NO_ENVIADAS);

        historial.findViewById(R.id.enviar).performClick();

        // Both are marked sent, the one the server already held as well as the newly sent one.
        assertEquals("2", Datos.valor("SELECT COUNT(*) FROM VENTAS WHERE ENVIADO = 1"));
        // Codes 2, 3, 4 and 5 from the local row must arrive unchanged; COALESCE prints a NULL
        // CODEGRESO as 'null'.
        assertEquals("2 3 4 5 null", enServidor("SELECT CAST(CODPRIORIDAD AS INT) || ' ' || CAST(CODCONVENTAS AS INT) || ' ' || "
                + "CAST(CODPEDIDO AS INT) || ' ' || NUMCAJA || ' ' || COALESCE(CAST(CODEGRESO AS VARCHAR), 'null') FROM VENTAS WHERE NUMVENTA = '0010010000006'"));
    }

    /**
     * First column of the first row, or null; connection, statement and result set close on
     * return.
     */
    private String enServidor(String sql) throws Exception {
        try (Connection c = servidor.consulta(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Presses the history entry in MainActivity and checks which activity it launched. It builds
     * that activity from the launched intent, so whatever MainActivity put in it reaches the
     * history screen.
     */
    private static HistorialVentas_Ventas abrirDesdeElMenu() {
        Intent inicio = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("user", "admin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        main.findViewById(R.id.historial).performClick();
        Intent abierto = shadowOf(main).getNextStartedActivity();
        assertEquals(HistorialVentas_Ventas.class.getName(), abierto.getComponent().getClassName());
        return Robolectric.buildActivity(HistorialVentas_Ventas.class, abierto).setup().get();
    }

    /**
     * FECGRA is the date plus 10:00:00 and the totals are the same for every row, so only code,
     * number, date and flag differ.
     */
    private static void venta(int codigo, String numero, String fecha, int enviado) {
        Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, FECHAVENTA, FECGRA, ENVIADO, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO) "
                + "VALUES (?, ?, ?, ?, ?, 100000, 10000, 0)", codigo, numero, fecha, fecha + " 10:00:00", enviado);
    }

    /**
     * Idling the main looper lets the selection callback and the list refresh run before the rows
     * are read. The first field is split off at the two-space pipe: "001-001-0000001  |  0  |  …"
     * gives "001-001-0000001".
     */
    private static List<String> filas(HistorialVentas_Ventas historial, int filtro) {
        ((Spinner) historial.findViewById(R.id.filtro)).setSelection(filtro);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = historial.findViewById(R.id.lista);
        List<String> primeras = new ArrayList<String>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            primeras.add(((String) lista.getAdapter().getItem(i)).split("  \\|  ")[0]);
        }
        return primeras;
    }
}
