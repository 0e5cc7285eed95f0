/*
 * Follows the path from the main menu's sync button through the Sincronizando checkbox screen to
 * the Sincronizacion intent it starts. The test ticks five boxes found by their visible labels,
 * presses sincronizar, and checks that the started intent carries all sixteen checkBox extras,
 * true only for the ticked ones.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SincronizandoTest {

    @Test
    public void elMenuLlevaALaSincronizacionDeLasTablasElegidas() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Intent inicio = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("user", "V07 - Juan Perez").putExtra("coduser", "V07");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();

        main.findViewById(R.id.sincro).performClick();
        Intent abierto = shadowOf(main).getNextStartedActivity();
        assertEquals(Sincronizando.class.getName(), abierto.getComponent().getClassName());

        // The choice screen is built from the intent the menu started, so it gets whatever extras
        // the menu passed.
        Sincronizando eleccion = Robolectric.buildActivity(Sincronizando.class, abierto).setup().get();
        for (String tabla : new String[]{"Clientes", "Precios", "Tarjetas", "Stock", "Notificaciones"}) {
            // A click toggles a box, so the checks below hold only if all five boxes start
            // unchecked.
            casilla(eleccion, tabla).performClick();
        }
        eleccion.findViewById(R.id.sincronizar).performClick();
        // Idling runs what the sincronizar click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sincronizacion = shadowOf(eleccion).getNextStartedActivity();
        assertEquals(Sincronizacion.class.getName(), sincronizacion.getComponent().getClassName());
        // These extra numbers are the ones that must be true for the five ticked labels; every
        // other extra from 1 to 16 must still be present and false.
        List<Integer> elegidas = Arrays.asList(1, 4, 13, 14, 16);
        for (int i = 1; i <= 16; i++) {
            assertTrue("checkBox" + i, sincronizacion.getExtras().containsKey("checkBox" + i));
            assertEquals("checkBox" + i, elegidas.contains(i), sincronizacion.getBooleanExtra("checkBox" + i, false));
        }
    }

    /**
     * Finds the CheckBox whose text is exactly the given label.
     */
    private static CheckBox casilla(Sincronizando pantalla, String texto) {
        ArrayList<View> encontradas = new ArrayList<View>();
        // findViewsWithText matches text that contains the label, ignoring case, so the result can
        // hold other views; the loop keeps only a CheckBox with exactly this text.
        pantalla.getWindow().getDecorView().findViewsWithText(encontradas, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : encontradas) {
            if (v instanceof CheckBox && texto.equals(((CheckBox) v).getText().toString())) {
                return (CheckBox) v;
            }
        }
        // Fails with the missing label instead of with a NullPointerException later.
        throw new AssertionError("No hay casilla " + texto);
    }
}
