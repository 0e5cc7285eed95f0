/*
 * Robolectric tests for the first start of LoginActivity. Starting it without any earlier
 * Datos.instalar call must build the local database with one configuration row, three payment
 * forms and empty promotion tables, and must show a serial-code dialog while ACTIVADO_SERIAL is 0.
 * A database prepared by Datos.instalar must show no such dialog.
 */
package com.valvinix.ajeruremovil;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void primerInicioCreaLaBaseYPideElSerial() {
        // Nothing is installed first, so this start is the one that creates the tables the queries
        // below read.
        Robolectric.buildActivity(LoginActivity.class).setup();

        assertEquals("0", Datos.valor("SELECT ACTIVADO_SERIAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM CONFIGURACION"));
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM PROMOCION"));
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM CONPARAMETRO"));
        // COUNT skips nulls, so this reads 0 when no detail row carries a promotion code or
        // discount amount, and the query fails outright if either column is missing.
        assertEquals("0", Datos.valor("SELECT COUNT(CODPROMOCION) + COUNT(IMPORTE_DESC) FROM VENTASDETALLE"));
        // These three seeded payment forms are the rows PickersTest lists and searches without
        // inserting any.
        assertEquals("3", Datos.valor("SELECT COUNT(*) FROM TIPOFORMACOBRO"));

        Dialog serial = ShadowDialog.getLatestDialog();
        assertTrue(serial.isShowing());
        ((Button) serial.findViewById(R.id.buttonaceptar)).performClick();
        // Idling the main looper runs what the click posted, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ingrese un codigo serial", ShadowToast.getTextOfLatestToast());
        // An empty serial is rejected with a toast and the dialog stays open for another try.
        assertTrue(serial.isShowing());

        // A second start keeps the one row and still asks while the device is not activated.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM CONFIGURACION"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dispositivoActivadoNoPideSerial() {
        // The assertion holds only if Datos.instalar leaves no dialog showing, as it marks the
        // device activated.
        Datos.instalar(Datos.SIN_SERVIDOR);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
