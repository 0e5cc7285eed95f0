/*
 * Drives the two admin maintenance screens against the app's local SQLite database: the sales
 * list, the notification list and the table-wiping dialog. On both lists a long press plus a "Si"
 * confirmation flips a row's ENVIADO flag. Each test calls Datos.instalar so the device looks
 * activated and offline, seeds rows with Datos.sql, and opens the screen through abrir under a
 * user name. It then checks both the stored value, through Datos.valor, and the text the list
 * adapter shows. With "admin" the list accepts long presses; with the other user tried here it
 * does not.
 */
package com.valvinix.ajeruremovil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigAvanzadaTest {

    @Test
    public void elAdminCambiaElEstadoDeEnvioDeUnaVenta() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        // Row 11 starts sent (1) and row 12 unsent (0), so one long press must go from 1 to 0 and
        // the other from 0 to 1.
        Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, ENVIADO, FECGRA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO) VALUES "
                + "(11, '001-001-0000011', 1, '15-03-2025 10:00:00', 100000, 10000, 5000), "
                + "(12, '001-001-0000012', 0, '15-03-2025 11:00:00', 50000, 5000, 0)");
        ConfigAvanzada pantalla = abrir(ConfigAvanzada.class, "admin");
        ListView lista = pantalla.findViewById(R.id.lista);
        // Each row joins NUMVENTA, ENVIADO, a total and FECGRA with two-space pipes. The total
        // matches TOTALGRAVADA + TOTALIVA − TOTALDESCUENTO: 100000 + 10000 − 5000 = 105000, and
        // 50000 + 5000 − 0 = 55000 for row 12.
        assertEquals("001-001-0000011  |  1  |  105000  |  15-03-2025 10:00:00", lista.getAdapter().getItem(0));

        mantenerYConfirmar(lista, 0);
        assertEquals("0", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 11"));
        // The shown text changes as well, so the screen refreshes its rows after the write.
        assertEquals("001-001-0000011  |  0  |  105000  |  15-03-2025 10:00:00", lista.getAdapter().getItem(0));

        mantenerYConfirmar(lista, 1);
        assertEquals("1", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 12"));
        // The second toggle must leave CODVENTA 11 as the first one set it.
        assertEquals("0", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 11"));
        assertEquals("001-001-0000012  |  1  |  55000  |  15-03-2025 11:00:00", lista.getAdapter().getItem(1));
    }

    @Test
    public void otroUsuarioSoloMiraLasVentas() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, ENVIADO, FECGRA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO) VALUES "
                + "(11, '001-001-0000011', 1, '15-03-2025 10:00:00', 100000, 10000, 5000)");
        // This user loads the same list but gets it read-only.
        ConfigAvanzada pantalla = abrir(ConfigAvanzada.class, "V07 - Juan Perez");
        ListView lista = pantalla.findViewById(R.id.lista);

        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Requiere Permisos de Administrador", ShadowToast.getTextOfLatestToast());
        // A null listener is how the screen withholds the toggle; mantenerYConfirmar would fail
        // here.
        assertNull(lista.getOnItemLongClickListener());
    }

    @Test
    public void vaciaSoloLasTablasMarcadas() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        // One row in each of six tables. Four are ticked below, and PRODUCTOS and TIPOTARJETA stay
        // unticked as controls.
        Datos.sql("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE) VALUES (1, '111')");
        Datos.sql("INSERT INTO PRODUCTOS (CODPRODUCTO, CODIGOBARRA) VALUES (1, '7840001')");
        Datos.sql("INSERT INTO BANCO (CODBANCO, NUMBANCO) VALUES (3, '012')");
        Datos.sql("INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE) VALUES (5, 'VI')");
        Datos.sql("INSERT INTO PRESUPUESTOVENTAS (CODPRESUPUESTO) VALUES (8)");
        Datos.sql("INSERT INTO COBRADOR (CODCOBRADOR) VALUES (2)");
        ConfigAvanzada pantalla = abrir(ConfigAvanzada.class, "admin");

        pantalla.findViewById(R.id.vaciar).performClick();
        // The table picker is a plain Dialog with one clickable view per table, found by id.
        Dialog eleccion = ShadowDialog.getLatestDialog();
        eleccion.findViewById(R.id.clientes).performClick();
        eleccion.findViewById(R.id.bancos).performClick();
        eleccion.findViewById(R.id.pedido).performClick();
        eleccion.findViewById(R.id.cobradores).performClick();
        eleccion.findViewById(R.id.confirmar).performClick();
        // Runs the work queued on the main looper by the click, so the confirmation dialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmacion = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirmar", confirmacion.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing is deleted until this second confirmation is accepted.
        confirmacion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM CLIENTES"));
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM BANCO"));
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM PRESUPUESTOVENTAS"));
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM COBRADOR"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM PRODUCTOS"));
        assertEquals("1", Datos.valor("SELECT COUNT(*) FROM TIPOTARJETA"));
    }

    @Test
    public void elAdminCambiaElEstadoDeEnvioDeUnaNotificacion() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO TIPONOTIFICACION (CODTIPONOTIFICACION, DESTIPONOTIFICACION) VALUES (1, 'CERRADO'), (2, 'SIN DINERO')");
        // Notification 16 uses type 9, which has no TIPONOTIFICACION row.
        Datos.sql("INSERT INTO NOTIFICACIONVENTA (CODNOTIFICACION, CODTIPONOTIFICACION, CODCLIENTE, CODVENDEDOR, FECHANOTIFICACION, ENVIADO) VALUES "
                + "(15, 1, 4455667, 7, '15-03-2025', 1), (16, 9, 4455667, 7, '15-03-2025', 0), (7, 2, 1200300, 7, '16-03-2025', 0)");
        ConfigAvanzadaNot pantalla = abrir(ConfigAvanzadaNot.class, "admin");
        ListView lista = pantalla.findViewById(R.id.lista);
        // Only 15 and 7 are listed, so 16, whose type is missing, is left out, and list index 1 is
        // notification 7.
        assertEquals(2, lista.getAdapter().getCount());
        // Columns are CODNOTIFICACION, ENVIADO, the type's description and FECHANOTIFICACION.
        assertEquals("15  |  1  |  CERRADO  |  15-03-2025", lista.getAdapter().getItem(0));

        mantenerYConfirmar(lista, 0);
        assertEquals("0", Datos.valor("SELECT ENVIADO FROM NOTIFICACIONVENTA WHERE CODNOTIFICACION = 15"));
        assertEquals("15  |  0  |  CERRADO  |  15-03-2025", lista.getAdapter().getItem(0));

        mantenerYConfirmar(lista, 1);
        assertEquals("1", Datos.valor("SELECT ENVIADO FROM NOTIFICACIONVENTA WHERE CODNOTIFICACION = 7"));
        // The unlisted notification 16 keeps its 0, so the toggle hits the listed row, not the
        // table position.
        assertEquals("0", Datos.valor("SELECT ENVIADO FROM NOTIFICACIONVENTA WHERE CODNOTIFICACION = 16"));
        assertEquals("7  |  1  |  SIN DINERO  |  16-03-2025", lista.getAdapter().getItem(1));
    }

    /**
     * Puts the user name under "user" and a fixed "7" under "coduser". setup() takes the activity
     * through create, start and resume, so the list is filled when this returns.
     */
    private static <T extends android.app.Activity> T abrir(Class<T> clase, String usuario) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase)
                .putExtra("user", usuario).putExtra("coduser", "7");
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Calls the list's long-press listener directly, with a row view built by the adapter, then
     * presses the dialog's "Si" button. It drains the main looper so the write and the list
     * refresh are done on return.
     */
    private static void mantenerYConfirmar(ListView lista, int fila) {
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(fila, null, lista), fila, fila);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Si", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
