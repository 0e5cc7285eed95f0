/*
 * Checks the quick client form through grabar, which fills its four fields, taps save and runs the
 * main looper. With Datos.SIN_SERVIDOR the tests check the local code numbering and the refusal of
 * a repeated document. With a ServidorSqlServer started for the test, they check the first code on
 * an empty server table, and that a refused insert leaves the screen open with no result.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;

import sqlserver.ServidorSqlServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClienteRapidoTest {

    @Test
    public void sinServidorGuardaElClienteConElPrimerCodigo() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        ClienteRapidoActivity pantalla = grabar("4455667", "4455667-1", "maria", "lopez");

        assertEquals("1", Datos.valor("SELECT CODCLIENTE FROM CLIENTES WHERE NUMCLIENTE = '4455667'"));
        assertEquals("MARIA LOPEZ", Datos.valor("SELECT NOMBRE || ' ' || APELLIDO FROM CLIENTES"));
        assertEquals("4455667-1", Datos.valor("SELECT RUC FROM CLIENTES"));
        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        assertEquals("4455667", shadowOf(pantalla).getResultIntent().getStringExtra("datos"));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void sigueAlMayorCodigoYSinDocumentoUsaElRuc() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE) VALUES (9, '111'), (41, '222'), (12, '333')");
        ClienteRapidoActivity pantalla = grabar("", "80012345-6", "Comercial", "Sur");

        assertEquals("42", Datos.valor("SELECT CODCLIENTE FROM CLIENTES WHERE NUMCLIENTE = '80012345-6'"));
        assertEquals("80012345-6", shadowOf(pantalla).getResultIntent().getStringExtra("datos"));
    }

    @Test
    public void unNumeroYaCargadoNoSeGuardaDeNuevo() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE, NOMBRE) VALUES (5, '4455667', 'MARIA')");
        ClienteRapidoActivity pantalla = grabar("4455667", "", "Otra", "Persona");

        assertEquals("ESTE CLIENTE YA FUE CARGADO", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM CLIENTES"));
        assertNull(shadowOf(pantalla).getResultIntent());
        assertFalse(pantalla.isFinishing());
    }

    @Test
    public void conElServidorSinClientesElPrimeroLlevaElCodigoUno() throws Exception {
        ServidorSqlServer servidor = ServidorSqlServer.iniciar(0);
        // try-with-resources closes the admin connection, and finally stops the server even when
        // an assert fails.
        try (Connection c = servidor.consulta(); Statement st = c.createStatement()) {
            st.executeUpdate("DELETE FROM CLIENTES");
            Datos.instalar("127.0.0.1:" + servidor.puerto());
            ClienteRapidoActivity pantalla = grabar("4455667", "", "maria", "lopez");

            assertEquals("1", Datos.valor("SELECT CODCLIENTE FROM CLIENTES WHERE NUMCLIENTE = '4455667'"));
            assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        } finally {
            servidor.detener();
        }
    }

    @Test
    public void siElServidorRechazaElClienteNoSeDevuelveComoGrabado() throws Exception {
        ServidorSqlServer servidor = ServidorSqlServer.iniciar(0);
        try (Connection c = servidor.consulta(); Statement st = c.createStatement()) {
            st.executeUpdate("ALTER TABLE CLIENTES ADD CONSTRAINT UQ_NUMCLIENTE UNIQUE (NUMCLIENTE)");
            Datos.instalar("127.0.0.1:" + servidor.puerto());
            ClienteRapidoActivity pantalla = grabar("1001", "", "carlos", "benitez");

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NO SE PUDO ENVIAR, INTENTELO DE NUEVO!"));
            assertNull(shadowOf(pantalla).getResultIntent());
            assertFalse(pantalla.isFinishing());
        } finally {
            servidor.detener();
        }
    }

    private static ClienteRapidoActivity grabar(String documento, String ruc, String nombre, String apellidos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClienteRapidoActivity.class);
        ClienteRapidoActivity pantalla = Robolectric.buildActivity(ClienteRapidoActivity.class, intent).setup().get();
        ((EditText) pantalla.findViewById(R.id.nrodocumento)).setText(documento);
        ((EditText) pantalla.findViewById(R.id.nroruc)).setText(ruc);
        ((EditText) pantalla.findViewById(R.id.nombre)).setText(nombre);
        ((EditText) pantalla.findViewById(R.id.apellidos)).setText(apellidos);
        pantalla.findViewById(R.id.btnagrabar).performClick();
        // Runs the work the save posted to the main looper before the asserts look at the toast,
        // the result and the finishing state.
        shadowOf(Looper.getMainLooper()).idle();
        return pantalla;
    }
}
