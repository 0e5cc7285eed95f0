/*
 * Drives the sale flow from end to end. VentaActivity selects client 1001 and cash or credit, and
 * its continuar intent opens VentaDetalle, where products are entered by barcode and quantity,
 * added to the cart, and saved with imageButton5 once a GPS fix has arrived. Saving writes VENTAS
 * and VENTASDETALLE, lowers PRODUCTOSUCURSAL stock, advances CONFIGURACION.INICIOFACTURA, starts
 * EnviarVentaService and offers printing. The other tests cover the credit limit, the conditions
 * for a promotion, invoice numbering, unknown codes, repeated Enter, removing a line and dropping
 * location updates on exit.
 */
package com.valvinix.ajeruremovil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VentaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can feed GPS fixes and read the registered listeners.
     */
    private LocationManager ubicacion;

    /**
     * Every test starts from the same store: seller 10, client 1001 on price list 1 with a limit
     * of 500000 and 200000 pending, product 1 at 10% IVA for 11000, product 2 at 5% for 21000,
     * product 3 exempt at 5000, stock 50, 20 and 10, promotion 5 giving 10% off product 1, and the
     * invoice counter at 122.
     */
    @Before
    public void datos() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, DESVENDEDOR) VALUES (1, '10', 'JUAN PEREZ')");
        Datos.sql("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE, NOMBRE, APELLIDO, LIMCREDITO, PENDIENTE, CODLISTA, CODCHOFER, CODRUTA, RUC, NUMCEDULA) "
                + "VALUES (1, '1001', 'CARLOS', 'BENITEZ', 500000, 200000, 1, 1, 1, '80012345-6', '1234567')");
        Datos.sql("INSERT INTO IVA (CODIVA, NUMIVA, COHEFICIENTE) VALUES (1, '0', 1), (2, '5', 1), (3, '10', 1)");
        Datos.sql("INSERT INTO PRODUCTOS (CODPRODUCTO, CODIVA, DESPRODUCTO, CODIGOBARRA, ULTIMOCOSTO, COSTOPP) VALUES "
                + "(1, 3, 'GASEOSA 2L', '7840001', 8000, 8500), (2, 2, 'ACEITE 1L', '7840002', 15000, 15500), (3, 1, 'ARROZ 1KG', '7840003', 3500, 3600)");
        Datos.sql("INSERT INTO PRECIO (CODPRODUCTO, CODLISTA, PRECIOVENTA) VALUES (1, 1, 11000), (2, 1, 21000), (3, 1, 5000)");
        Datos.sql("INSERT INTO PRODUCTOSUCURSAL (CODPRODUCTO, CODSUCURSAL, CANTIDAD) VALUES (1, 1, 50), (2, 1, 20), (3, 1, 10)");
        Datos.sql("INSERT INTO TIPOCOMPROBANTE (CODCOMPROBANTE) VALUES (1)");
        Datos.sql("INSERT INTO PROMOCION (CODPROMOCION, CODPRODUCTO, CODLISTA, PORCEN_DESC, TOTAL_LIM_DESC, UTILIZADO_DESC, FECHA_INICIO, FECHA_FIN, INDEFINIDO, ESTADO, CANTIDAD) "
                + "VALUES (5, 1, 1, 10, 1000000, 0, '01/01/2026', '31/12/2099', 0, 0, 1)");
        Datos.sql("INSERT INTO CONPARAMETRO (CODCONPARAMETRO, IVA_VENTAS, IRE_VENTAS, IRP_RSP_VENTAS, NOIMPUTA_VENTAS) VALUES (1, 1, 0, 0, 0)");
        Datos.sql("UPDATE CONFIGURACION SET TIMBRADO = '12345678', INICIOFACTURA = 122 WHERE CODCONFIGURACION = 1");
        // Location permission and an enabled GPS provider are set here, yet no fix exists until
        // ubicar sends one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void ventaCompleta() {
        Intent intent = continuar(false);
        assertEquals(VentaDetalle.class.getName(), intent.getComponent().getClassName());
        // continuar(false) gives codpag 0; LAT and LON are still '...' because no fix has arrived.
        // NROVENTA is the counter 122 plus one, padded to seven digits after '001-001'.
        assertEquals("0|1|1|1|001-0010000123|...|...|0", intent.getStringExtra("codpag") + "|" + intent.getStringExtra("codcliE") + "|"
                + intent.getStringExtra("codvenE") + "|" + intent.getStringExtra("LISTA") + "|" + intent.getStringExtra("NROVENTA") + "|"
                + intent.getStringExtra("LAT") + "|" + intent.getStringExtra("LON") + "|" + intent.getStringExtra("modificar"));
        // fecven is today's date in dd-MM-yyyy form, so the expected value is computed here.
        String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(hoy, intent.getStringExtra("fecven"));
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, intent).setup().get();

        agregar(detalle, "7840001", "2");
        agregar(detalle, "7840003", "11");
        // Eleven units of product 3 exceed its stock of 10, so this line is refused and nothing is
        // added.
        assertEquals("El stock actual del procucto: 10.0 es menor a la cantidad que desea vender: 11", ShadowToast.getTextOfLatestToast());
        agregar(detalle, "7840003", "4");
        agregar(detalle, "7840002", "3");
        ListView carrito = detalle.findViewById(R.id.carrito);
        // Position 1 is product 3's four-unit line, since the refused attempt added nothing; the
        // long click asks for confirmation before removing it.
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 1, 1);
        pulsar(ShadowAlertDialog.getLatestAlertDialog());
        // Two lines remain: 2 × 11000 = 22000 less the 10% promotion (2200) is 19800, plus 3 ×
        // 21000 = 63000, for 82800.
        assertEquals("2|82800.0", texto(detalle, R.id.cantidaddet) + "|" + texto(detalle, R.id.totalgral));
        ubicar();
        detalle.findViewById(R.id.imageButton5).performClick();

        // 78000 equals the net prices times the quantities, 9000 × 2 + 20000 × 3, and 78000 plus
        // the 7000 of TOTALIVA is the 85000 gross before the 2200 discount. NUMVENTATIMBRADO is
        // the seven-digit tail of NUMVENTA, and the coordinates are the ones ubicar sent.
        assertEquals("1|001-0010000123|0000123|0|78000|7000|2200|2|12345678|-25.28|-57.63|0|7", Datos.valor(
                "SELECT CODVENTA||'|'||NUMVENTA||'|'||NUMVENTATIMBRADO||'|'||TOTALEXENTA||'|'||TOTALGRAVADA||'|'||TOTALIVA||'|'||TOTALDESCUENTO||'|'||"
                        + "CANTIDADDETALLE||'|'||NROTIMBRADO||'|'||GPS_LATITUD||'|'||GPS_LONGITUD||'|'||ENVIADO||'|'||CODIGOSERIAL FROM VENTAS"));
        // Product 1 nets 9000, which is 11000 less 10% (9900) divided by 1.1, with DESC 10 as the
        // percentage, promotion 5 and 2200 as the amount. Product 2 nets 21000 / 1.05 = 20000 with
        // no promotion. The kept lines are numbered 1 and 2 after the middle one was removed.
        assertEquals("1:1:2:11000:9000:10:10:5:2200 2:2:3:21000:20000:5:0:0:0", Datos.valor(
                "SELECT group_concat(CODPRODUCTO||':'||LINEANUMERO||':'||CANTIDADVENTA||':'||PRECIOVENTABRUTO||':'||PRECIOVENTANETO||':'||IVA||':'||[DESC]||':'||"
                        + "CODPROMOCION||':'||IMPORTE_DESC, ' ') FROM (SELECT * FROM VENTASDETALLE WHERE CODVENTA = 1 ORDER BY LINEANUMERO)"));
        // Stock falls only for saved lines: 50 − 2 and 20 − 3, while product 3 stays at 10 because
        // its line was removed.
        assertEquals("48,17,10", Datos.valor("SELECT group_concat(CANTIDAD) FROM (SELECT CANTIDAD FROM PRODUCTOSUCURSAL ORDER BY CODPRODUCTO)"));
        // The counter moves from 122 to 123 only because a sale was saved; sinUbicacionNoGraba
        // keeps it at 122.
        assertEquals("123", Datos.valor("SELECT INICIOFACTURA FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));

        Intent envio = shadowOf(app).getNextStartedService();
        assertEquals(EnviarVentaService.class.getName(), envio.getComponent().getClassName());
        assertEquals("1", envio.getStringExtra("codventa"));
        // Spaces are stripped so only the sequence of values is compared, not their spacing.
        assertEquals("0,1,1,1,1,1,'001-0010000123','" + hoy + "',NULL,12345678,2,'-25.28','-57.63',0.0,78000.0,7000.0,7,'1.0',"
                        + "1,2,11000.0,NULL,10,5,2200.0,2,3,21000.0,NULL,0,0,0.0",
                envio.getStringExtra("sqlVenta").replace(" ", ""));

        AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
        // After saving, a print prompt appears; its positive button opens Impresion for the same
        // sale.
        assertEquals("¿ Desea imprimir comprobante?", shadowOf(imprimir).getMessage().toString());
        pulsar(imprimir);
        Intent impresion = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Impresion.class.getName(), impresion.getComponent().getClassName());
        assertEquals("1|0", impresion.getStringExtra("codventa") + "|" + impresion.getStringExtra("modificar"));
    }

    @Test
    public void creditoSobreElLimitePideConfirmarAntesDeGrabar() {
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(true)).setup().get();
        // 15 × 21000 = 315000 is below LIMCREDITO 500000 on its own, but with PENDIENTE 200000 it
        // reaches 515000, over the limit; stock 20 covers the quantity.
        agregar(detalle, "7840002", "15");
        ubicar();
        detalle.findViewById(R.id.imageButton5).performClick();

        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Esta Venta  supera el Limite de Crédito, ¿Desea continuar?", shadowOf(alerta).getMessage().toString());
        // Nothing is written until the alert is confirmed.
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM VENTAS"));
        pulsar(alerta);
        // With no promotion, TOTALGRAVADA plus TOTALIVA gives back the full 315000.
        assertEquals("1|2|315000", Datos.valor("SELECT MODALIDADPAGO||'|'||CODCONDICION||'|'||(TOTALGRAVADA + TOTALIVA) FROM VENTAS"));
    }

    @Test
    public void sinUbicacionNoGraba() {
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup().get();
        agregar(detalle, "7840003", "1");
        // ubicar is skipped, so no fix exists at save time.
        detalle.findViewById(R.id.imageButton5).performClick();

        assertEquals("No se encuentra localizacion", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", Datos.valor("SELECT COUNT(*) FROM VENTAS"));
        // No invoice number is used up and EnviarVentaService is not started.
        assertEquals("122", Datos.valor("SELECT INICIOFACTURA FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void promocionSoloConCantidadFechaYSaldo() {
        // Promotion 5 now needs at least 3 units. Promotion 6 on product 2 has a date window the
        // test expects today to be outside, and promotion 7 on product 3 has already used its
        // whole 1000 limit.
        Datos.sql("UPDATE PROMOCION SET CANTIDAD = 3");
        Datos.sql("INSERT INTO PROMOCION (CODPROMOCION, CODPRODUCTO, CODLISTA, PORCEN_DESC, TOTAL_LIM_DESC, UTILIZADO_DESC, FECHA_INICIO, FECHA_FIN, INDEFINIDO, ESTADO, CANTIDAD) "
                + "VALUES (6, 2, 1, 10, 1000000, 0, '01/01/2026', '01/02/2026', 0, 0, 1), (7, 3, 1, 10, 1000, 1000, '01/01/2026', '31/12/2099', 0, 0, 1)");
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup().get();

        // importe returns the line amount before adding: 2 units are short of the 3-unit
        // threshold, so 2 × 11000 = 22000 with no discount.
        assertEquals("22000.0", importe(detalle, "7840001", "2"));
        assertEquals("21000.0", importe(detalle, "7840002", "1"));
        assertEquals("5000.0", importe(detalle, "7840003", "1"));
        // Three units meet the threshold: 33000 less 10% is 29700.
        assertEquals("29700.0", importe(detalle, "7840001", "3"));
    }

    @Test
    public void numeroDeFacturaAvanzaDesdeElMillon() {
        Datos.sql("UPDATE CONFIGURACION SET INICIOFACTURA = 1000000 WHERE CODCONFIGURACION = 1");
        Intent intent = continuar(false);
        // The next number, 1000001, fills all seven digits, so no zero padding appears.
        assertEquals("001-0011000001", intent.getStringExtra("NROVENTA"));
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, intent).setup().get();
        agregar(detalle, "7840003", "1");
        ubicar();
        detalle.findViewById(R.id.imageButton5).performClick();

        // The counter is stored as the number just used.
        assertEquals("1000001", Datos.valor("SELECT INICIOFACTURA FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
    }

    @Test
    public void codigoInexistenteNoDejaAgregar() {
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup().get();
        // A valid product and quantity are loaded first; after the unknown code, btadd finds empty
        // fields, so that earlier product is not added.
        importe(detalle, "7840001", "2");
        EditText codprod = detalle.findViewById(R.id.codprod);
        codprod.setText("9999999");
        enter(codprod);
        assertEquals("No existe Producto con el codigo ingresado", ShadowToast.getTextOfLatestToast());
        assertEquals("...", texto(detalle, R.id.nomprod));

        detalle.findViewById(R.id.btadd).performClick();
        assertEquals("Hay parametros vacios", ShadowToast.getTextOfLatestToast());
        // cantidaddet, the cart's line count, stays 0.
        assertEquals("0", texto(detalle, R.id.cantidaddet));
    }

    @Test
    public void enterDosVecesNoDuplicaElDescuento() {
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup().get();
        // importe followed by agregar sends Enter twice on the same code and quantity; the saved
        // discount must stay 2200, 10% of 22000, not twice that.
        importe(detalle, "7840001", "2");
        agregar(detalle, "7840001", "2");
        ubicar();
        detalle.findViewById(R.id.imageButton5).performClick();

        assertEquals("2200", Datos.valor("SELECT TOTALDESCUENTO FROM VENTAS"));
    }

    @Test
    public void borrarLaLineaEnPromocionQuitaSuDescuento() {
        VentaDetalle detalle = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup().get();
        agregar(detalle, "7840001", "2");
        agregar(detalle, "7840002", "1");
        ListView carrito = detalle.findViewById(R.id.carrito);
        // Position 0 is product 1's promoted line; once it is removed the saved TOTALDESCUENTO
        // must be 0.
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        pulsar(ShadowAlertDialog.getLatestAlertDialog());
        ubicar();
        detalle.findViewById(R.id.imageButton5).performClick();

        assertEquals("0", Datos.valor("SELECT TOTALDESCUENTO FROM VENTAS"));
    }

    @Test
    public void alSalirDejaDeEscucharLaUbicacion() {
        ActivityController<VentaDetalle> pantalla = Robolectric.buildActivity(VentaDetalle.class, continuar(false)).setup();
        // Building the screen registers a location listener; tearing it down through pause, stop
        // and destroy must leave none.
        assertFalse(shadowOf(ubicacion).getLocationUpdateListeners().isEmpty());
        pantalla.pause().stop().destroy();
        assertTrue(shadowOf(ubicacion).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Starts VentaActivity as the menu would, selects client 1001 with Enter, ticks credito when
     * asked, and returns the intent that continuar starts, VentaDetalle in these tests.
     */
    private Intent continuar(boolean credito) {
        Intent menu = new Intent(app, VentaActivity.class).putExtra("user", "10 - JUAN PEREZ").putExtra("coduser", "10");
        VentaActivity venta = Robolectric.buildActivity(VentaActivity.class, menu).setup().get();
        EditText codcli = venta.findViewById(R.id.codcli);
        codcli.setText("1001");
        enter(codcli);
        if (credito) {
            venta.findViewById(R.id.credito).performClick();
        }
        venta.findViewById(R.id.continuar).performClick();
        return shadowOf(venta).getNextStartedActivity();
    }

    /**
     * The code plus Enter loads the product, and the quantity plus Enter computes the line; improd
     * then holds the line amount with any promotion already applied.
     */
    private String importe(VentaDetalle detalle, String codigo, String cantidad) {
        EditText codprod = detalle.findViewById(R.id.codprod);
        EditText canprod = detalle.findViewById(R.id.canprod);
        codprod.setText(codigo);
        enter(codprod);
        canprod.setText(cantidad);
        enter(canprod);
        return texto(detalle, R.id.improd);
    }

    private void agregar(VentaDetalle detalle, String codigo, String cantidad) {
        importe(detalle, codigo, cantidad);
        detalle.findViewById(R.id.btadd).performClick();
    }

    /**
     * These coordinates are the GPS_LATITUD and GPS_LONGITUD a saved sale must carry; idling
     * delivers the fix to the screen's listener.
     */
    private void ubicar() {
        Location lugar = new Location(LocationManager.GPS_PROVIDER);
        lugar.setLatitude(-25.28);
        lugar.setLongitude(-57.63);
        lugar.setTime(System.currentTimeMillis());
        shadowOf(ubicacion).simulateLocation(lugar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms a dialog through its positive button and runs what the click posted.
     */
    private static void pulsar(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only a key-down is sent, and the lookups in these screens run on it alone.
     */
    private static void enter(View campo) {
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String texto(VentaDetalle detalle, int id) {
        return ((TextView) detalle.findViewById(id)).getText().toString();
    }
}
