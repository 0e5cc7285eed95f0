/*
 * Robolectric tests for LoginActivity's seller lookup and its entry to the main menu. Each test
 * starts from a serverless database holding seller number '10', which is typed into codven and
 * confirmed with Enter. A known number fills nomven and lets ingresar start MainActivity with the
 * user extras; an unknown one shows a toast and opens VendedoresActivity for a result. Typing
 * admin in both user and pass is a second way into the menu that needs no seller.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void iniciar() {
        // SIN_SERVIDOR installs the database without a server address; the seller row is added on
        // top so the lookup of '10' succeeds.
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, DESVENDEDOR) VALUES (1, '10', 'JUAN PEREZ')");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void escribir(int id, String texto) {
        ((EditText) login.findViewById(id)).setText(texto);
    }

    /**
     * The lookup runs on an Enter key-down in codven, not on typing.
     */
    private void enter() {
        login.findViewById(R.id.codven).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idling lets the toast and label updates posted by the lookup run before the assertions
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vendedorEncontradoEntraAlMenu() {
        escribir(R.id.codven, "10");
        enter();
        assertEquals("JUAN PEREZ", ((TextView) login.findViewById(R.id.nomven)).getText().toString());

        login.findViewById(R.id.ingresar).performClick();
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // The user extra joins seller number and name with ' - ', and coduser carries the number
        // alone; MenuTest shows the same user extra on the menu screen.
        assertEquals("10 - JUAN PEREZ", menu.getStringExtra("user"));
        assertEquals("10", menu.getStringExtra("coduser"));
        // Login finishes itself after starting the menu.
        assertTrue(login.isFinishing());
    }

    @Test
    public void vendedorDesconocidoAbreLaListaYAdminEntraSinVendedor() {
        escribir(R.id.codven, "99");
        enter();
        assertEquals("No existe Vendedor con el codigo ingresado", ShadowToast.getTextOfLatestToast());
        // A failed lookup resets nomven to the '...' placeholder.
        assertEquals("...", ((TextView) login.findViewById(R.id.nomven)).getText().toString());
        ShadowActivity.IntentForResult lista = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(VendedoresActivity.class.getName(), lista.intent.getComponent().getClassName());
        // coduso 2 puts the list in pick mode, where tapping a row returns its code; PickersTest
        // shows login receiving that result under request code 1.
        assertEquals(2, lista.intent.getIntExtra("coduso", 0));
        assertEquals(1, lista.requestCode);

        // Clearing the recorded starts makes the null check below see only what the next ingresar
        // click starts.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.ingresar).performClick();
        // With no seller found and user and pass empty, ingresar refuses with a toast and starts
        // nothing.
        assertEquals("Hay parametros vacios", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The admin pair enters without a seller, and the user extra is then just the user name.
        escribir(R.id.user, "admin");
        escribir(R.id.pass, "admin");
        login.findViewById(R.id.ingresar).performClick();
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("admin", menu.getStringExtra("user"));
    }
}
