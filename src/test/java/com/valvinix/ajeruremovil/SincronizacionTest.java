/*
 * Tests the Sincronizacion screen, which copies tables from a SQL Server into the local database.
 * sincronizar starts it with one boolean extra per table checkbox and waits until the error label
 * becomes visible, the sign that a run has ended in success or failure. One test runs with no
 * server and checks that local data is left as it was. The other starts a ServidorSqlServer on the
 * port it reports, syncs stock, sets a quantity to zero on the server and syncs again.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.Statement;

import sqlserver.ServidorSqlServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {

    /**
     * Extras are named checkBox1 upward by position, so tablas[13] sets checkBox14; tables beyond
     * the array's length get no extra at all.
     */
    static Sincronizacion sincronizar(boolean... tablas) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sincronizacion.class);
        for (int i = 0; i < tablas.length; i++) {
            intent.putExtra("checkBox" + (i + 1), tablas[i]);
        }
        Sincronizacion sync = Robolectric.buildActivity(Sincronizacion.class, intent).setup().get();
        TextView error = sync.findViewById(R.id.error);
        // Polls up to 600 times with 50 ms sleeps, about 30 seconds, draining the main looper each
        // time, and stops as soon as R.id.error is visible; it returns even if the label never
        // appears.
        for (int i = 0; i < 600 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sync;
    }

    static String texto(Sincronizacion sync, int id) {
        return ((TextView) sync.findViewById(id)).getText().toString();
    }

    @Test
    public void sinServidorNoCambiaNada() throws InterruptedException {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO MONEDA (CODMONEDA, DESMONEDA) VALUES (1, 'GUARANIES')");

        // The first five table flags are set, but with no server address the run ends on the
        // connection error.
        Sincronizacion sync = sincronizar(true, true, true, true, true);

        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sync, R.id.error));
        assertEquals("En dispositivo: 0", texto(sync, R.id.dismo));
        // The MONEDA row inserted before the run is still there, so a failed connection must not
        // clear local tables.
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM MONEDA"));
    }

    @Test
    public void elStockQueLlegaACeroEnElServidorSeTraeDeNuevo() throws Exception {
        // Port 0 is passed to iniciar, and the test then connects on the port that puerto()
        // reports.
        ServidorSqlServer servidor = ServidorSqlServer.iniciar(0);
        try {
            Datos.instalar("127.0.0.1:" + servidor.puerto());
            // Fourteen flags with only index 13 set select checkBox14 alone.
            boolean[] stock = new boolean[14];
            stock[13] = true;
            sincronizar(stock);
            // The first sync brings the server's quantity of 50 for product 1.
            assertEquals("50", Datos.valor("SELECT CAST(CANTIDAD AS INTEGER) FROM PRODUCTOSUCURSAL WHERE CODPRODUCTO = 1"));
            try (Connection c = servidor.consulta(); Statement st = c.createStatement()) {
                // The server row is changed directly through a connection of the test's own, not
                // through the app.
                st.executeUpdate("UPDATE PRODUCTOSUCURSAL SET CANTIDAD = 0 WHERE CODPRODUCTO = 1 AND CODSUCURSAL = 1");
            }

            Sincronizacion sync = sincronizar(stock);

            assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
            // A quantity of zero is still copied and replaces the local 50.
            assertEquals("0", Datos.valor("SELECT CAST(CANTIDAD AS INTEGER) FROM PRODUCTOSUCURSAL WHERE CODPRODUCTO = 1"));
        } finally {
            // The finally block stops the server whether or not the assertions pass.
            servidor.detener();
        }
    }
}
