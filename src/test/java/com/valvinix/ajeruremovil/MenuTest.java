/*
 * Checks that MainActivity shows the user handed over by login and that each menu button starts
 * its own screen with the expected extras. The helper abre clicks one button and takes the next
 * recorded start, which Robolectric removes from its queue, so each call sees only the activity
 * its own click started.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void cadaBotonAbreSuPantalla() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("user", "10 - JUAN PEREZ").putExtra("coduser", "10");
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The label puts 'Usuario:' and two spaces before the user extra.
        assertEquals("Usuario:  10 - JUAN PEREZ", ((TextView) main.findViewById(R.id.user)).getText().toString());

        Intent venta = abre(main, R.id.ventas, VentaActivity.class);
        // The sale screen receives the seller number that login passed as coduser.
        assertEquals("10", venta.getStringExtra("coduser"));
        // coduso 1 opens the lists in view-only mode, where a tapped row returns nothing, as
        // PickersTest checks.
        assertEquals(1, abre(main, R.id.clientes, ClientesActivity.class).getIntExtra("coduso", 0));
        assertEquals(1, abre(main, R.id.productos, ProductosActivity.class).getIntExtra("coduso", 0));
        assertEquals(1, abre(main, R.id.responsa, VendedoresActivity.class).getIntExtra("coduso", 0));
        abre(main, R.id.sincro, Sincronizando.class);
        abre(main, R.id.historial, HistorialVentas_Ventas.class);
        // usuario5 opens the same sale screen as ventas.
        abre(main, R.id.usuario5, VentaActivity.class);
    }

    /**
     * Fails unless the click started the given activity, and returns its intent for checks on the
     * extras.
     */
    private Intent abre(Activity main, int boton, Class<?> pantalla) {
        main.findViewById(boton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
