/*
 * Exercises the search-and-pick list screens for sellers, clients, products, card types, banks and
 * payment forms through one helper, elegir. Each test fills a table, opens the screen in pick mode
 * (coduso 2), types a partial search, taps the single remaining row and checks the code returned
 * in the 'datos' extra, then opens the screen again in view-only mode (coduso 1), where a tap
 * returns nothing. The typed filter shows its result only some time after setText, so teclear
 * polls the adapter. The last test feeds the seller picker's result back into LoginActivity.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Test
    public void vendedores() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENDEDOR (NUMVENDEDOR, DESVENDEDOR) VALUES ('V07', 'Juan Perez'), ('V12', 'Ana Gomez')");
        // 'AN PE' keeps only 'Juan Perez': each space-separated fragment must occur somewhere in
        // the row, in any case, so 'Ana Gomez' fails on 'PE'. Rows read code, two spaces, a bar,
        // two spaces and the description, and the row's code is what comes back.
        elegir(VendedoresActivity.class, R.id.busven, R.id.ListViewVendedores, 2, "AN PE", "V07  |  Juan Perez", "V07");
    }

    @Test
    public void clientes() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO CLIENTES (NUMCLIENTE, NOMBRE, APELLIDO) VALUES ('4455667', 'Maria', 'Lopez'), ('1200300', 'Carlos', 'Benitez')");
        // Client rows show the number followed by NOMBRE and APELLIDO joined by a space; 'IA LO'
        // matches only Maria Lopez.
        elegir(ClientesActivity.class, R.id.buscli, R.id.ListViewClientes, 2, "IA LO", "4455667  |  Maria Lopez", "4455667");
    }

    @Test
    public void productos() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO PRODUCTOS (CODIGOBARRA, DESPRODUCTO) VALUES ('7840001', 'Yerba Mate 500g'), ('7840002', 'Azucar 1kg')");
        // 'BA' and 'MA' both fall inside 'Yerba Mate', while 'Azucar 1kg' holds neither.
        elegir(ProductosActivity.class, R.id.busprod, R.id.ListViewProductos, 2, "BA MA", "7840001  |  Yerba Mate 500g", "7840001");
    }

    @Test
    public void tiposDeTarjeta() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE, DESTARJETA) VALUES (5, 'VI', 'Visa Credito'), (6, 'MC', 'Mastercard')");
        // The card row shows NUMTIPOTARJE, not CODTARJETA, and 'VI' is the code returned.
        elegir(TipoTarjetaActivity.class, R.id.bustarjeta, R.id.ListViewTipoTarjeta, 2, "SA CR", "VI  |  Visa Credito", "VI");
    }

    @Test
    public void bancos() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO BANCO (CODBANCO, NUMBANCO, DESBANCO) VALUES (3, '012', 'Banco Familiar'), (4, '020', 'Vision Banco')");
        // 'CO' alone also matches 'Vision Banco'; 'FAM' is what narrows the list to one row.
        elegir(BancoActivity.class, R.id.busbank, R.id.ListViewBancos, 2, "CO FAM", "012  |  Banco Familiar", "012");
    }

    @Test
    public void tiposDeFormaCobro() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        // No insert here: the three rows are the payment forms seeded at install, and the trailing
        // space in 'TARJETA ' is part of the expected row text.
        elegir(TipoFormaCobroActivity.class, R.id.bustipoformacobro, R.id.ListViewtTipoFormaCobro, 3, "ARJ", "TAR  |  TARJETA ", "TAR");
    }

    @Test
    public void tiposDeFormaCobroConEnterBuscaEnLaBase() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        TipoFormaCobroActivity pantalla = abrir(TipoFormaCobroActivity.class, 2);
        EditText busqueda = pantalla.findViewById(R.id.bustipoformacobro);
        ListView lista = pantalla.findViewById(R.id.ListViewtTipoFormaCobro);

        // Here the search is confirmed with Enter instead of waiting for the typed filter, and one
        // idle of the main looper is enough for the list to change.
        busqueda.setText("heq");
        busqueda.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, lista.getAdapter().getCount());
        // 'heq' matches inside CHEQUE regardless of case.
        assertEquals("CHE  |  CHEQUE ", lista.getAdapter().getItem(0));
        tocar(lista, 0);
        assertEquals("CHE", shadowOf(pantalla).getResultIntent().getStringExtra("datos"));
    }

    @Test
    public void loginLlenaElVendedorElegido() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENDEDOR (NUMVENDEDOR, DESVENDEDOR) VALUES ('V07', 'Juan Perez')");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText codven = login.findViewById(R.id.codven);

        // With codven still empty, Enter opens the seller picker, just as an unknown number does
        // in LoginTest.
        codven.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        ShadowActivity.IntentForResult abierto = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(VendedoresActivity.class.getName(), abierto.intent.getComponent().getClassName());
        assertEquals(2, abierto.intent.getIntExtra("coduso", 0));
        assertEquals(1, abierto.requestCode);

        // The picker is built from the very intent login sent, so it runs in pick mode with coduso
        // 2.
        VendedoresActivity picker = Robolectric.buildActivity(VendedoresActivity.class, abierto.intent).setup().get();
        tocar(picker.findViewById(R.id.ListViewVendedores), 0);
        // The picker's result is handed to login by hand; receiveResult matches it to the pending
        // request through the intent it was started with.
        shadowOf(login).receiveResult(abierto.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Login copies the returned number into codven and shows that seller's name in nomven.
        assertEquals("V07", codven.getText().toString());
        assertEquals("Juan Perez", ((TextView) login.findViewById(R.id.nomven)).getText().toString());
    }

    /**
     * Runs one pick-screen scenario: filas is the row count before filtering, tipeo the search
     * text, fila the single row expected after it, and codigo the value expected in 'datos'.
     */
    private static <T extends Activity> void elegir(Class<T> clase, int idBusqueda, int idLista, int filas,
                                                     String tipeo, String fila, String codigo) {
        T pantalla = abrir(clase, 2);
        ListView lista = pantalla.findViewById(idLista);
        assertEquals(filas, lista.getAdapter().getCount());

        teclear(pantalla.findViewById(idBusqueda), lista, tipeo);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(fila, lista.getAdapter().getItem(0));

        tocar(lista, 0);
        // In pick mode a tap sets RESULT_OK with the row's code and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        assertEquals(codigo, shadowOf(pantalla).getResultIntent().getStringExtra("datos"));
        assertTrue(pantalla.isFinishing());

        // A second instance in view-only mode: the same tap must leave no result and keep the
        // screen open.
        T soloVer = abrir(clase, 1);
        tocar(soloVer.findViewById(idLista), 0);
        assertNull(shadowOf(soloVer).getResultIntent());
        assertFalse(soloVer.isFinishing());
    }

    /**
     * Builds the activity through setup with the given coduso; in these tests 1 is view-only and 2
     * is pick mode.
     */
    private static <T extends Activity> T abrir(Class<T> clase, int coduso) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("coduso", coduso);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Because the filtered list does not appear right after setText, this polls up to 100 times,
     * sleeping 20 ms and draining the main looper each time, until the adapter count differs from
     * its count before typing. After about two seconds it stops quietly and leaves the caller's
     * assertions to fail.
     */
    private static void teclear(EditText busqueda, ListView lista, String texto) {
        int antes = lista.getAdapter().getCount();
        busqueda.setText(texto);
        for (int i = 0; i < 100 && lista.getAdapter().getCount() == antes; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tocar(ListView lista, int i) {
        // getView builds a row view for the position, which performItemClick passes to the
        // listener; position and id are both i.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
