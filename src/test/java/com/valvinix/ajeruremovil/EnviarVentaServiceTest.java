/*
 * Runs EnviarVentaService synchronously on one fixed sale and checks the outcome on both sides.
 * Locally it checks the VENTAS row's ENVIADO and FECHAENVIO. When a ServidorSqlServer is listening
 * it also checks the sale header, its detail lines and the branch stock there. enviar seeds the
 * local row and hands the service a pre-built value string, and the address given to instalar
 * decides where the service connects.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import sqlserver.ServidorSqlServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnviarVentaServiceTest {

    /** A sale as VentaDetalle.Grabar hands it on: 18 header values, then 7 per line. */
    private static void enviar() {
        // The service marks this local row once the server accepts the sale; it starts at 0 so a
        // change can be seen.
        Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, ENVIADO) VALUES (1, '001-0010000123', 0)");
        // 18 header values come first, the 15th (37182.0) being the taxed total checked on the
        // server. Two 7-value line groups follow, hence two VENTASDETALLE rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnviarVentaService.class)
                .putExtra("sqlVenta", "0,1,1,1,1,1,'001-0010000123','17-12-2026',NULL,12345678,2,'-25.28','-57.63',0.0,"
                        + "37182.0,2718.0,7,'1.0', 1 , 2 ,11000.0,NULL, 10 , 1 , 2200.0 , 2 , 3 ,6300.0,NULL, 0 , 0 , 0.0 ")
                .putExtra("codventa", "1");
        // handleIntent runs the service's work on this thread, so its results are stored when it
        // returns.
        Robolectric.buildIntentService(EnviarVentaService.class, intent).handleIntent();
    }

    @Test
    public void sinServidorLaVentaQuedaSinEnviar() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        enviar();
        assertEquals("0", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 1"));
    }

    @Test
    public void conServidorGrabaLaVentaBajaElStockYLaMarcaEnviada() throws Exception {
        // Port 0 is passed in, and the port in use is read back through puerto().
        ServidorSqlServer servidor = ServidorSqlServer.iniciar(0);
        try (Connection c = servidor.consulta(); Statement st = c.createStatement()) {
            Datos.instalar("127.0.0.1:" + servidor.puerto());
            enviar();

            assertEquals("1", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 1"));
            assertTrue(Datos.valor("SELECT FECHAENVIO FROM VENTAS WHERE CODVENTA = 1").matches("\\d\\d-\\d\\d-\\d{4} .*"));
            ResultSet rs = st.executeQuery("SELECT CODVENTA, CODCLIENTE, CAST(FECHAVENTA AS DATE), CAST(TOTALGRAVADA AS INT) "
                    + "FROM VENTAS WHERE NUMVENTA = '001-0010000123'");
            assertTrue(rs.next());
            // The server assigns its own CODVENTA, 3, unrelated to the local 1, and stores the
            // text 17-12-2026 as the date 2026-12-17.
            assertEquals("3|1|2026-12-17|37182", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
            rs = st.executeQuery("SELECT COUNT(*) FROM VENTASDETALLE WHERE CODVENTA = 3");
            rs.next();
            assertEquals(2, rs.getInt(1));
            rs = st.executeQuery("SELECT CAST(CANTIDAD AS INT) FROM PRODUCTOSUCURSAL WHERE CODSUCURSAL = 1 AND CODPRODUCTO IN (1, 2) ORDER BY CODPRODUCTO");
            rs.next();
            // 48 and 17 are the branch-1 stock left for products 1 and 2 after the sale is
            // recorded.
            assertEquals(48, rs.getInt(1));
            rs.next();
            assertEquals(17, rs.getInt(1));
        } finally {
            // Stops the server even when an assertion fails; try-with-resources has already closed
            // the statement and connection.
            servidor.detener();
        }
    }
}
