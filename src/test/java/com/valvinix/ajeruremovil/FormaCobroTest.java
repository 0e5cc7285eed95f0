/*
 * Exercises FormaCobro, the payment screen, opened for a 200000 invoice. It picks a payment type,
 * card type or bank from selector activities started for a result, adds amounts, and keeps running
 * paid and change totals. elegir simulates each selection by running the next activity FormaCobro
 * started and feeding its result back, so calls must follow the order in which FormaCobro opens
 * selectors. Tests cover the shown totals, removing lines by long press or borrar, and the aligned
 * detalle and tarjeta lists returned on accept.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormaCobroTest {

    @Test
    public void sumaCadaFormaDeCobroQuitaLaEliminadaYDevuelveElDetalle() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE, DESTARJETA) VALUES (5, 'VI', 'VISA')");
        Datos.sql("INSERT INTO BANCO (CODBANCO, NUMBANCO, DESBANCO) VALUES (3, '012', 'BANCO FAMILIAR')");
        FormaCobro cobro = abrir();
        TextView pagado = cobro.findViewById(R.id.totalpagado);
        TextView vuelto = cobro.findViewById(R.id.vuelto);

        // Row 0 of the type selector gives the cash line, code 1 labelled EFE, as the returned
        // detalle shows.
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 0);
        agregar(cobro, "50.000");
        assertEquals("50.000", pagado.getText().toString());
        // Change is paid minus invoice, 50000 − 200000 = −150000, shown with dot thousands
        // separators.
        assertEquals("-150.000", vuelto.getText().toString());

        // Enter on the type field opens the type selector again for the next line.
        enter(cobro, R.id.tipcobro);
        // Row 2 gives the card line, code 3 labelled TAR, whose card-type selector uses request
        // code 2.
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 2);
        enter(cobro, R.id.edittipotar);
        elegir(cobro, 2, TipoTarjetaActivity.class, R.id.ListViewTipoTarjeta, 0);
        assertEquals("VISA", ((TextView) cobro.findViewById(R.id.textdestar)).getText().toString());
        ((EditText) cobro.findViewById(R.id.editnrotar)).setText("4111");
        agregar(cobro, "100.000");
        assertEquals("150.000", pagado.getText().toString());
        assertEquals("-50.000", vuelto.getText().toString());

        enter(cobro, R.id.tipcobro);
        // Row 1 leads to a bank selector, request code 3, instead of a card type.
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 1);
        enter(cobro, R.id.editbanco);
        elegir(cobro, 3, BancoActivity.class, R.id.ListViewBancos, 0);
        assertEquals("BANCO FAMILIAR", ((TextView) cobro.findViewById(R.id.textdesbanco)).getText().toString());
        ((EditText) cobro.findViewById(R.id.editnroban)).setText("778899");
        agregar(cobro, "80.000");
        assertEquals("230.000", pagado.getText().toString());
        // 50000 + 100000 + 80000 = 230000, and 230000 − 200000 = 30000 change.
        assertEquals("30.000", vuelto.getText().toString());

        ListView lista = cobro.findViewById(R.id.lista);
        // Position 2 is the 80000 bank line; a null view is passed because the listener only needs
        // the position.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 2, 2);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eliminar", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("150.000", pagado.getText().toString());
        assertEquals("-50.000", vuelto.getText().toString());
        assertEquals(2, lista.getAdapter().getCount());

        cobro.findViewById(R.id.btnAceptar).performClick();
        Intent resultado = shadowOf(cobro).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cobro).getResultCode());
        // Only the two remaining lines come back, each as code, label, raw amount and an empty
        // last field; the removed bank line leaves nothing.
        assertEquals(Arrays.asList("1 | EFE | 50000 | ", "3 | TAR | 100000 | "), resultado.getStringArrayListExtra("detalle"));
        // One entry per card line: card-type code 5, number 4111 and the amount.
        assertEquals(Arrays.asList("5 | 4111 | 100000 | "), resultado.getStringArrayListExtra("tarjeta"));
    }

    @Test
    public void quitarUnaLineaNoDesalineaLasTarjetas() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE, DESTARJETA) VALUES (5, 'VI', 'VISA')");
        FormaCobro cobro = abrir();
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 0);
        agregar(cobro, "50.000");
        enter(cobro, R.id.tipcobro);
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 2);
        enter(cobro, R.id.edittipotar);
        elegir(cobro, 2, TipoTarjetaActivity.class, R.id.ListViewTipoTarjeta, 0);
        agregar(cobro, "100.000");

        cobro.borrar(0);
        // After the first removal the card line sits at index 0, and removing it must drop its
        // card entry too.
        cobro.borrar(0);

        assertEquals("0", ((TextView) cobro.findViewById(R.id.totalpagado)).getText().toString());
        assertEquals(0, cobro.tarjetaDetalle.size());
    }

    @Test
    public void quitarLaPrimeraTarjetaDejaBienLaSegunda() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE, DESTARJETA) VALUES (5, 'VI', 'VISA'), (6, 'MC', 'MASTERCARD')");
        FormaCobro cobro = abrir();
        for (int tarjeta = 0; tarjeta < 2; tarjeta++) {
            if (tarjeta > 0) enter(cobro, R.id.tipcobro);
            elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 2);
            enter(cobro, R.id.edittipotar);
            // The first pass picks VISA (code 5), the second MASTERCARD (code 6), each for 50000
            // with no card number.
            elegir(cobro, 2, TipoTarjetaActivity.class, R.id.ListViewTipoTarjeta, tarjeta);
            agregar(cobro, "50.000");
        }

        cobro.borrar(0);
        // Removing the first card line must drop VISA's entry, not MASTERCARD's; the missing
        // number shows as an empty field.
        assertEquals(Arrays.asList("6 |  | 50000 | "), cobro.tarjetaDetalle);
        cobro.borrar(0);
        assertEquals(0, cobro.tarjetaDetalle.size());
    }

    @Test
    public void unCodigoDeCobroInexistenteNoAgregaLinea() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        FormaCobro cobro = abrir();
        elegir(cobro, 1, TipoFormaCobroActivity.class, R.id.ListViewtTipoFormaCobro, 0);
        agregar(cobro, "50.000");

        ((EditText) cobro.findViewById(R.id.tipcobro)).setText("XYZ");
        enter(cobro, R.id.tipcobro);
        // An unknown code is cleared, so the following agregar has no type to add and is ignored.
        assertEquals("", ((EditText) cobro.findViewById(R.id.tipcobro)).getText().toString());
        agregar(cobro, "30.000");

        assertEquals("50.000", ((TextView) cobro.findViewById(R.id.totalpagado)).getText().toString());
        assertEquals(Arrays.asList("1 | EFE | 50000 | "), cobro.listaDetalle);
    }

    @Test
    public void sinFormaDeCobroNoAcepta() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        FormaCobro cobro = abrir();

        cobro.findViewById(R.id.btnAceptar).performClick();

        assertEquals("Ingrese una Forma de Cobro", ShadowToast.getTextOfLatestToast());
        assertFalse(cobro.isFinishing());
    }

    /**
     * Passes coduso 2 and the invoice total as the plain string "200000", and checks it is shown
     * as 200.000.
     */
    private static FormaCobro abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormaCobro.class)
                .putExtra("coduso", 2).putExtra("total", "200000");
        FormaCobro cobro = Robolectric.buildActivity(FormaCobro.class, intent).setup().get();
        assertEquals("200.000", ((TextView) cobro.findViewById(R.id.totalfactura)).getText().toString());
        return cobro;
    }

    /**
     * Pops the next activity FormaCobro started for a result and checks its selector class and
     * request code. It runs that selector with the same intent, clicks row fila and returns the
     * selector's result code and intent to FormaCobro. It fails if no selector was started since
     * the previous call.
     */
    private static void elegir(FormaCobro cobro, int pedido, Class<? extends Activity> selector, int idLista, int fila) {
        ShadowActivity.IntentForResult abierto = shadowOf(cobro).getNextStartedActivityForResult();
        assertEquals(selector.getName(), abierto.intent.getComponent().getClassName());
        assertEquals(pedido, abierto.requestCode);
        Activity pantalla = Robolectric.buildActivity(selector, abierto.intent).setup().get();
        ListView lista = pantalla.findViewById(idLista);
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        shadowOf(cobro).receiveResult(abierto.intent, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
    }

    private static void enter(FormaCobro cobro, int idCampo) {
        // Only an ACTION_DOWN Enter event is sent, which is enough to trigger the field's handling
        // in these tests.
        cobro.findViewById(idCampo).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Amounts are typed in the displayed format, e.g. "50.000" for 50000.
     */
    private static void agregar(FormaCobro cobro, String importe) {
        ((EditText) cobro.findViewById(R.id.importecodcob)).setText(importe);
        cobro.findViewById(R.id.btnAgregar).performClick();
    }
}
