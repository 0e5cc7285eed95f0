/*
 * Prints a stored sale through the Impresion screen, with Bluetooth simulated. The @Before method
 * seeds company settings, a vendor, a client, three products and a three-line sale, grants the
 * Bluetooth permissions and enables the adapter. Each test then decides whether a printer is
 * paired and opens the screen for codventa 1. With a paired device the activity opens an RFCOMM
 * socket and a worker thread, so tests set stopWorker or destroy the activity to end it.
 */
package com.valvinix.ajeruremovil;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImpresionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adaptador;

    @Before
    public void ventaGrabada() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        // Header data for the printed invoice, set on the row 1 created by instalar.
        Datos.sql("UPDATE CONFIGURACION SET DESEMPRESA = 'AJERURE S.A.', RUCCONTRIBUYENTE = '80000001-1', DIRECCION = 'MCAL. LOPEZ 100', "
                + "TELEFONO = '021 000000', TIMBRADO = '12345678', VALIDEZ = '31/12/2027' WHERE CODCONFIGURACION = 1");
        Datos.sql("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, DESVENDEDOR) VALUES (1, '10', 'JUAN PEREZ')");
        Datos.sql("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE, NOMBRE, APELLIDO, RUC, NUMCEDULA) VALUES (1, '1001', 'CARLOS', 'BENITEZ', '80012345-6', '1234567')");
        Datos.sql("INSERT INTO PRODUCTOS (CODPRODUCTO, CODIVA, DESPRODUCTO, CODIGOBARRA) VALUES "
                + "(1, 3, 'GASEOSA 2L', '7840001'), (2, 2, 'ACEITE 1L', '7840002'), (3, 1, 'ARROZ 1KG', '7840003')");
        Datos.sql("INSERT INTO VENTAS (CODVENTA, CODMONEDA, CODVENDEDOR, CODCOMPROBANTE, CODCLIENTE, CODSUCURSAL, NUMVENTA, FECHAVENTA, FECGRA, "
                + "TOTALEXENTA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO, MODALIDADPAGO, NUMVENTATIMBRADO, CANTIDADDETALLE, ENVIADO, NROTIMBRADO) "
                + "VALUES (1, 1, 1, 1, 1, 1, '001-0010000123', '17-12-2026', '17-12-2026 10:30:15', 20000, 78000, 7000, 2200, 0, '0000123', 3, 0, '12345678')");
        Datos.sql("INSERT INTO VENTASDETALLE (CODPRODUCTO, CODVENTA, LINEANUMERO, CODMONEDA, CANTIDADVENTA, PRECIOVENTABRUTO, PRECIOVENTALISTA, "
                + "PRECIOVENTANETO, IVA, [DESC], CODPROMOCION, IMPORTE_DESC) VALUES (1, 1, 1, 1, 2, 11000, 11000, 9000, 10, 10, 5, 2200), "
                + "(2, 1, 2, 1, 3, 21000, 21000, 20000, 5, 0, 0, 0), (3, 1, 3, 1, 4, 5000, 5000, 5000, 0, 0, 0, 0)");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
    }

    @Test
    public void imprimeLaFacturaDosVecesEnLaImpresoraEmparejada() throws Exception {
        BluetoothDevice t7 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(t7).setName("T7 BT Printer");
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singletonList(t7)));
        Impresora impresora = new Impresora();
        // The well-known serial-port UUID. The socket for it writes into impresora, so every
        // printed byte is captured.
        shadowOf(t7.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).setOutputStream(impresora);

        Impresion impresion = abrir();
        assertEquals("  Fac. No: 001-0010000123|  EXENTAS          :   20.000|  GRAVADA 5%   :    63.000|  GRAVADA 10% :   19.800|"
                        + "  IVA 5%               : 3.000|  IVA 10%             :   1.800|TOTAL      : 102.800   ",
                texto(impresion, R.id.comprobante) + "|" + texto(impresion, R.id.exenta) + "|" + texto(impresion, R.id.gravada5) + "|"
                        + texto(impresion, R.id.gravada10) + "|" + texto(impresion, R.id.iva5) + "|" + texto(impresion, R.id.iva10) + "|"
                        + texto(impresion, R.id.total));
        ListView detalle = impresion.findViewById(R.id.detalle);
        // List amounts are quantity times gross price before the discount: 2 × 11000 = 22000.
        assertEquals("2 GASEOSA 2L  22.000", detalle.getAdapter().getItem(0));
        assertEquals(3, detalle.getAdapter().getCount());

        impresion.findViewById(R.id.imprimir).performClick();
        // Ends the worker loop that began when the socket opened.
        impresion.stopWorker = true;

        String escrito = impresora.recibido.toString();
        // Printing twice writes the same copy back to back, so the output's second half must equal
        // the whole split in two.
        String copia = escrito.substring(escrito.length() / 2);
        assertEquals(copia + copia, escrito);
        assertTrue(copia, copia.contains("Fac. No: 001-0010000123\nCLIENTE: CARLOS BENITEZ\nRUC/CI : 80012345-6\nVENDEDOR : 10 - JUAN PEREZ\n"));
        // RecortaCaracteres supplies the padding between name and amount, after which the next
        // line starts.
        assertTrue(copia, copia.contains("2 GASEOSA 2L" + Impresion.RecortaCaracteres("2 GASEOSA 2L", "22.000") + "\n3 ACEITE 1L"));
        assertTrue(copia, copia.contains("TOTAL      :  102.800\n"));
        // TOTAL IVA 4.800 is 3.000 + 1.800.
        assertTrue(copia, copia.contains("IVA 5%     :  3.000\nIVA 10%    :  1.800\nTOTAL IVA  :  4.800\n"));
    }

    @Test
    public void sinImpresoraEmparejadaMuestraLaFactura() {
        Impresion impresion = abrir();
        assertEquals("TOTAL      : 102.800   ", texto(impresion, R.id.total));
    }

    @Test
    public void enApi30ConectaSinElPermisoQueAunNoExiste() {
        emparejar();
        // BLUETOOTH_CONNECT exists only from API 31, so on API 30 its denial must not block the
        // connection.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is changed by reflection and restored in finally, keeping later
        // tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            Impresion impresion = abrir();
            impresion.stopWorker = true;
            // A non-null output stream shows the socket was opened.
            assertNotNull(impresion.mmOutputStream);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void alCerrarLaPantallaSueltaLaImpresora() throws Exception {
        emparejar();
        Intent intent = new Intent(app, Impresion.class).putExtra("codventa", "1").putExtra("modificar", "0");
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<Impresion> pantalla = Robolectric.buildActivity(Impresion.class, intent).setup();
        Impresion impresion = pantalla.get();
        assertTrue(impresion.mmSocket.isConnected());

        pantalla.pause().stop().destroy();
        // Waits up to 2 seconds for the worker to end after destroy.
        impresion.workerThread.join(2000);
        assertFalse(impresion.workerThread.isAlive());
        assertFalse(impresion.mmSocket.isConnected());
    }

    private Impresion abrir() {
        Intent intent = new Intent(app, Impresion.class).putExtra("codventa", "1").putExtra("modificar", "0");
        return Robolectric.buildActivity(Impresion.class, intent).setup().get();
    }

    /**
     * Pairs a printer without giving its socket an output stream, for tests that only check the
     * connection.
     */
    private void emparejar() {
        BluetoothDevice t7 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(t7).setName("T7 BT Printer");
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singletonList(t7)));
    }

    private static String texto(Impresion impresion, int id) {
        return ((TextView) impresion.findViewById(id)).getText().toString();
    }

    /**
     * Extends PipedOutputStream, the type the socket shadow's setOutputStream takes. Both write
     * methods are overridden to collect bytes in recibido, so no connected pipe reader is needed.
     */
    private static class Impresora extends PipedOutputStream {
        final ByteArrayOutputStream recibido = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            recibido.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            recibido.write(b, off, len);
        }
    }
}
