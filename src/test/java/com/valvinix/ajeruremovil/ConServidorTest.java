/*
 * Runs the jobs that talk to the company server against a local ServidorSqlServer, started before
 * each test and stopped after it. enServidor and cambiarEnServidor read and change the server
 * directly, while Datos reads and seeds the local SQLite store. The tests cover serial activation,
 * a full sync followed by a partial one, sending a saved sale from the sales history, and saving a
 * quick client on both sides.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import sqlserver.ServidorSqlServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that reach the company's server, against the SQL Server stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ConServidorTest {

    private ServidorSqlServer servidor;
    private String ip;

    @Before
    public void iniciar() throws Exception {
        servidor = ServidorSqlServer.iniciar(0);
        ip = "127.0.0.1:" + servidor.puerto();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    private String enServidor(String sql) throws SQLException {
        try (Connection c = servidor.consulta(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Returns only the first column of the first row, or null when there is no row; the
            // connection, statement and result set are all closed.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private void cambiarEnServidor(String sql) throws SQLException {
        try (Connection c = servidor.consulta(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    @Test
    public void todoSerialEsRechazado() {
        Datos.sql("INSERT INTO CONFIGURACION (CODCONFIGURACION, ACTIVADO_SERIAL, DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL) "
                + "VALUES (1, 0, ?, 'AJERURE', 'movil', 'clave')", ip);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog serial = ShadowDialog.getLatestDialog();

        ((EditText) serial.findViewById(R.id.serial_input)).setText("ABCD-1234");
        ((Button) serial.findViewById(R.id.buttonaceptar)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("El codigo serial no existe", ShadowToast.getTextOfLatestToast());
        assertTrue(serial.isShowing());
        assertEquals("0", Datos.valor("SELECT ACTIVADO_SERIAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
    }

    @Test
    public void sincronizaTodoYLuegoSoloLoNuevo() throws Exception {
        Datos.instalar(ip);
        Activity eleccion = Robolectric.buildActivity(Sincronizando.class).setup().get();
        for (int i = 1; i <= 16; i++) {
            eleccion.findViewById(eleccion.getResources().getIdentifier("checkBox" + i, "id", eleccion.getPackageName())).performClick();
        }
        eleccion.findViewById(R.id.sincronizar).performClick();
        Intent pedido = shadowOf(eleccion).getNextStartedActivity();
        // Reads the 16 extras back from the intent that Sincronizando started, so the sync runs
        // with exactly the choices the screen sends.
        boolean[] todas = new boolean[16];
        for (int i = 0; i < 16; i++) {
            todas[i] = pedido.getBooleanExtra("checkBox" + (i + 1), false);
        }

        // The first run is checked by its insert count per table and by values copied into local
        // tables, such as PENDIENTE 200000 for client 1 and the FECHA_INICIO text of the
        // promotion.
        Sincronizacion sync = SincronizacionTest.sincronizar(todas);
        assertEquals("Sincronizacion Exitosa", SincronizacionTest.texto(sync, R.id.error));
        assertEquals("Ingresados: 1", SincronizacionTest.texto(sync, R.id.ingmo));
        assertEquals("Ingresados: 2", SincronizacionTest.texto(sync, R.id.ingven));
        assertEquals("Ingresados: 2", SincronizacionTest.texto(sync, R.id.ingcli));
        assertEquals("Ingresados: 3", SincronizacionTest.texto(sync, R.id.ingpro));
        assertEquals("Ingresados: 3", SincronizacionTest.texto(sync, R.id.ingpre));
        assertEquals("Ingresados: 4", SincronizacionTest.texto(sync, R.id.ingprosuc));
        assertEquals("Ingresados: 2", SincronizacionTest.texto(sync, R.id.ingban));
        assertEquals("200000", Datos.valor("SELECT CAST(PENDIENTE AS INTEGER) FROM CLIENTES WHERE CODCLIENTE = 1"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM PROMOCION"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM TRANFERENCIA"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM CONPARAMETRO"));
        assertEquals("01/01/2026", Datos.valor("SELECT FECHA_INICIO FROM PROMOCION"));

        // The cut-off goes to the server as 'yyyy-dd-MM': rows stamped at the newest local FECGRA,
        // or before it, are not fetched again.
        cambiarEnServidor("UPDATE MONEDA SET DESMONEDA = 'GUARANI', FECGRA = '2026-12-10 09:00:00'");
        // This stamp falls at or before the newest local FECGRA, so the vendor change is not
        // fetched and vendor updates stay at 0.
        cambiarEnServidor("UPDATE VENDEDOR SET FECGRA = '2026-11-20 09:00:00' WHERE CODVENDEDOR = 2");
        // A new vendor stamped after the cut-off is fetched as one insert, while the currency row,
        // re-stamped later, counts as one update.
        cambiarEnServidor("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, DESVENDEDOR, FECGRA) VALUES (3, '30', 'PEDRO ROA', '2026-12-05 10:00:00')");

        sync = SincronizacionTest.sincronizar(todas);
        // "En dispositivo" shows the local count before this run: 2 vendors from the first sync,
        // not 3.
        assertEquals("En dispositivo: 1", SincronizacionTest.texto(sync, R.id.dismo));
        assertEquals("Ingresados: 0", SincronizacionTest.texto(sync, R.id.ingmo));
        assertEquals("Actualizados: 1", SincronizacionTest.texto(sync, R.id.actmo));
        assertEquals("En dispositivo: 2", SincronizacionTest.texto(sync, R.id.disven));
        assertEquals("Ingresados: 1", SincronizacionTest.texto(sync, R.id.ingven));
        assertEquals("Actualizados: 0", SincronizacionTest.texto(sync, R.id.actven));
        assertEquals("Actualizados: 0", SincronizacionTest.texto(sync, R.id.actcli));
        assertEquals("GUARANI", Datos.valor("SELECT DESMONEDA FROM MONEDA"));
    }

    private void guardarVenta(String codventa, String numventa, String fecha) {
        // Writes one sale header and one line straight into the local store with fixed values.
        // Only the local code, the invoice number and the dd-MM-yyyy date differ between calls.
        AjerureSQLite local = new AjerureSQLite(RuntimeEnvironment.getApplication());
        local.InsertVentaCab(codventa, "1", "1", "1", "1", "1", "1", "1", numventa, fecha, fecha + " 10:00:00", "0", "0.0",
                "20000.0", "2000.0", "0", "1", "4500", "0", fecha + " 10:00:00", "0", "2", null, "", "0", null, "0000001",
                null, "1", "1", null, "0", null, "0", "0", null, null, "-25.3", "-57.6", "0", "12345678", "1", "1", "0", "0",
                "0", 7, "1.0");
        local.InsertVentaDet(" 1 ", codventa, "1", "2", "11000.0", "11000.0", " 10 ", "10000.0", "1", " 0 ", " 8000 ", " 8000 ",
                "1", " 0 ", "0.0");
    }

    private HistorialVentas_Ventas noEnviadas(String digitos) {
        // Opens the sales history, types the date as eight digits and picks filter position 3.
        // idle() runs the work the selection posts before the test taps enviar.
        HistorialVentas_Ventas historial = Robolectric.buildActivity(HistorialVentas_Ventas.class).setup().get();
        ((EditText) historial.findViewById(R.id.fecha)).setText(digitos);
        ((Spinner) historial.findViewById(R.id.filtro)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        return historial;
    }

    @Test
    public void historialEnviaLaVentaYNoLaRepite() throws Exception {
        Datos.instalar(ip);
        guardarVenta("1", "0010010000005", "15-12-2026");

        HistorialVentas_Ventas historial = noEnviadas("15122026");
        historial.findViewById(R.id.enviar).performClick();

        assertEquals("VENTA ENVIADA !", ShadowToast.getTextOfLatestToast());
        // The server stores the sale under its own code 3, not the local 1, and stores the
        // dd-MM-yyyy date as 2026-12-15.
        assertEquals("3", enServidor("SELECT CODVENTA FROM VENTAS WHERE NUMVENTA = '0010010000005' AND FECHAVENTA = '2026-12-15'"));
        assertEquals("1", enServidor("SELECT COUNT(*) FROM VENTASDETALLE WHERE CODVENTA = 3 AND CODPRODUCTO = 1 AND CANTIDADVENTA = 2"));
        assertNull(enServidor("SELECT CODCHOFER FROM VENTAS WHERE CODVENTA = 3"));
        // Stock of product 1 at branch 1 reads 48 after sending a line with quantity 2.
        assertEquals("48", enServidor("SELECT CAST(CANTIDAD AS INT) FROM PRODUCTOSUCURSAL WHERE CODPRODUCTO = 1 AND CODSUCURSAL = 1"));
        assertEquals("1", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 1"));

        // A second local sale with the same invoice number and date must be refused by the server
        // as already sent. It is still marked sent locally, and the send button stays enabled.
        guardarVenta("2", "0010010000005", "15-12-2026");
        historial = noEnviadas("15122026");
        historial.findViewById(R.id.enviar).performClick();

        assertEquals("La Factura0010010000005 ya esta Enviada", ShadowToast.getTextOfLatestToast());
        // There is still only one server row for the invoice, so nothing was duplicated.
        assertEquals("1", enServidor("SELECT COUNT(*) FROM VENTAS WHERE NUMVENTA = '0010010000005'"));
        assertEquals("1", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 2"));
        assertTrue(historial.findViewById(R.id.enviar).isEnabled());
    }

    @Test
    public void clienteRapidoSeGuardaEnAmbosLados() throws Exception {
        Datos.instalar(ip);
        Activity rapido = Robolectric.buildActivity(ClienteRapidoActivity.class).setup().get();
        ((EditText) rapido.findViewById(R.id.nrodocumento)).setText("5555555");
        ((EditText) rapido.findViewById(R.id.nombre)).setText("rosa");
        ((EditText) rapido.findViewById(R.id.apellidos)).setText("mendez");
        rapido.findViewById(R.id.btnagrabar).performClick();

        assertEquals("4", enServidor("SELECT CODCLIENTE FROM CLIENTES WHERE NUMCLIENTE = '5555555'"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                enServidor("SELECT CAST(FECHAINGRESO AS DATE) FROM CLIENTES WHERE CODCLIENTE = 4"));
        assertEquals("4", Datos.valor("SELECT CODCLIENTE FROM CLIENTES WHERE NUMCLIENTE = '5555555'"));
        assertEquals("ROSA", Datos.valor("SELECT NOMBRE FROM CLIENTES WHERE CODCLIENTE = 4"));
        assertEquals("5555555", shadowOf(rapido).getResultIntent().getStringExtra("datos"));
    }
}
