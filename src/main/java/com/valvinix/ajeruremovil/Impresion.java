/*
 * Shows one stored sale as an invoice on screen and sends the same invoice as plain text to a
 * paired Bluetooth printer. onCreate reads the sale code and the modificar flag from the intent
 * extras. It calls findBT and openBT to pick a paired printer and open an RFCOMM socket, then
 * calls ConstruirImpresion. ConstruirImpresion queries the local SQLite database, fills the views,
 * builds the ticket text in stringimpr and wires the print button to sendData. closeBT releases
 * the streams and socket on destroy or when the back dialog is confirmed. A failed Bluetooth step
 * only shows a toast, and the invoice screen is still built.
 */
package com.valvinix.ajeruremovil;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class Impresion extends AppCompatActivity {

    /**
     * Bluetooth state shared across methods: findBT sets the adapter and device, openBT sets the
     * socket and streams, and sendData and closeBT use them. mmDevice stays null when no paired
     * device name matches.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * readBuffer collects the bytes received since the last newline, and readBufferPosition is the
     * next index to write. stopWorker is volatile so the worker thread sees the value that closeBT
     * writes on the main thread.
     */
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    TextView empresa, ruc, direccion, telefono, comprobante, fecha, cliente, subtotal, total, descuento, exenta, gravada5, gravada10, iva5, iva10, totaliva,
            timbrado, fechavalidez, documento, modalidad, vendedor;
    ListView detalle;

    /**
     * stringimpr holds the whole ticket text; the strings ending in imp keep copies of the query
     * values that go into the ticket, apart from the on-screen views.
     */
    String codventa, stringimpr, modificar, timbradoimp, validezimp, comprobanteimp, clienteimp, documentoimp, modalidadimp, vendedorimp,
            fechafact, fechaimp, strdetalle, descuentoimp, totalgral, user;

    ArrayList<String> ListaDetalle, Listaimpresion;
    ArrayAdapter adapter;
    /**
     * Amounts from the sale query. desc is the sale's total discount and is subtracted from both
     * the 10% taxed base and the grand total.
     */
    Double iva5imp, iva10imp, totalgraliva, exentaimp, gravada5imp, gravada10imp, desc;
    ImageButton imprimir;
    /**
     * Incremented on each Bluetooth setup failure caught in onCreate, openBT or
     * EncontrarImpresora.
     */
    int conet = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impresion);
        empresa = (TextView) findViewById(R.id.empresa);
        ruc = (TextView) findViewById(R.id.ruc);
        direccion = (TextView) findViewById(R.id.direccion);
        telefono = (TextView) findViewById(R.id.telefono);
        comprobante = (TextView) findViewById(R.id.comprobante);
        fecha = (TextView) findViewById(R.id.fecha);
        cliente = (TextView) findViewById(R.id.cliente);
        subtotal = (TextView) findViewById(R.id.subtotal);
        total = (TextView) findViewById(R.id.total);
        descuento = (TextView) findViewById(R.id.descuento);
        detalle = (ListView) findViewById(R.id.detalle);
        imprimir = (ImageButton) findViewById(R.id.imprimir);
        exenta = (TextView) findViewById(R.id.exenta);
        gravada5 = (TextView) findViewById(R.id.gravada5);
        gravada10 = (TextView) findViewById(R.id.gravada10);
        iva5 = (TextView) findViewById(R.id.iva5);
        iva10 = (TextView) findViewById(R.id.iva10);
        totaliva = (TextView) findViewById(R.id.totaliva);
        timbrado = (TextView) findViewById(R.id.timbrado);
        fechavalidez = (TextView) findViewById(R.id.fechavalidez);
        documento = (TextView) findViewById(R.id.documento);
        modalidad = (TextView) findViewById(R.id.modalidad);
        vendedor = (TextView)findViewById(R.id.vendedor);
        imprimir = (ImageButton) findViewById(R.id.imprimir);
        // The launching intent must carry extras: codventa selects the sale to print, and
        // modificar decides where the back dialog goes.
        final Bundle extras = getIntent().getExtras();
        codventa = extras.getString("codventa");
        modificar = extras.getString("modificar");
        // Bluetooth setup runs before the invoice is built, so the socket is normally open by the
        // time the print button can be pressed.
        try {
            findBT();
            openBT();

        } catch (IOException ex) {
            conet += 1;
            Toast toast2 = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
            toast2.show();
        }
        ConstruirImpresion();

    }

    // Alinea el importe a la derecha en una línea de 24 columnas o lo pasa a la línea siguiente si no cabe
    public static String RecortaCaracteres(String descripcion, String importe){
        String resultado;
        // acomodar = 48 - largo pads the description plus amount to 48 characters, which is two
        // 24-column printer rows with the amount ending at the right edge. Example: a 17-char
        // description and "10.000" give acomodar 31, so the line is 17 + 31 = 48 characters.
        int tope = 24;
        int largo = descripcion.length();
        int acomodar = tope - (largo - tope);
        // With a 45-char description, acomodar is 3, which is less than 6 + 2. The amount then
        // moves to its own row, padded to 24 characters: a newline, 18 spaces and "10.000".
        if (descripcion.length() > 24) {
            if(acomodar >= (importe.length() + 2)) {
                resultado = String.format("%" + acomodar + "s", importe);
            }else{
                resultado = "\n" + "                        ".substring(importe.length()) + importe;
            }
        }else{
            // When the description has 24 characters or fewer, acomodar is at least 24, so this
            // test fails only for an amount longer than 22 characters. That amount is then
            // right-aligned alone on a new 24-column row.
            if(acomodar >= (importe.length() + 2)) {
                resultado = String.format("%" + acomodar + "s", importe);
            }else{
                resultado = "\n" + String.format("%" + tope + "s", importe);
            }
        }
        return resultado;
    }

    public void ConstruirImpresion(){
        // The first CONFIGURACION row supplies the company header, timbrado and validity date.
        // With no row, the views are left untouched and timbradoimp and validezimp stay null, so
        // the ticket shows "null" in those places.
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = db.rawQuery("SELECT UPPER(RTRIM(DESEMPRESA)), RTRIM(RUCCONTRIBUYENTE), UPPER(RTRIM(DIRECCION)), RTRIM(TELEFONO), RTRIM(TIMBRADO), VALIDEZ FROM CONFIGURACION", null);
        if(fila.moveToFirst()){
            empresa.setText(fila.getString(0));
            ruc.setText(fila.getString(1));
            direccion.setText(fila.getString(2));
            telefono.setText(fila.getString(3));
            timbrado.setText("NRO. TIMBRADO " + fila.getString(4));
            timbradoimp = fila.getString(4);
            fechavalidez.setText("VALIDO HASTA " + fila.getString(5));
            validezimp = fila.getString(5);
        }
        SQLiteDatabase db2 = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        // The joins produce one row per detail line, and MAX collapses them to a single row. The
        // subqueries sum gross line amounts per IVA rate. IVA is total minus total/1.05 or
        // total/1.1, rounded to whole units. Example: 10% lines totalling 110000 give 110000 -
        // 100000 = 10000. Only the 10% figure first takes each line's DESC percent off the price.
        Cursor filaVenta = db2.rawQuery("SELECT MAX(RTRIM(C.APELLIDO)), MAX(RTRIM(C.NOMBRE)), MAX(RTRIM(V.CANTIDADDETALLE)), \n" +
                " MAX(V.TOTALGRAVADA), MAX(V.TOTALIVA), MAX(V.NUMVENTA), MAX(V.TOTALDESCUENTO), MAX(V.TOTALEXENTA),\n" +
                " IFNULL((SELECT SUM(CANTIDADVENTA * PRECIOVENTABRUTO) \n" +
                "  FROM VENTASDETALLE WHERE CODVENTA = MAX(V.CODVENTA) AND IVA = 5),0) AS GRAVADA5,\n" +
                " IFNULL((SELECT SUM(CANTIDADVENTA * PRECIOVENTABRUTO)\n" +
                "  FROM VENTASDETALLE WHERE CODVENTA = MAX(V.CODVENTA) AND IVA = 10),0) AS GRAVADA10,\n" +
                " IFNULL((SELECT ROUND(SUM(CANTIDADVENTA * PRECIOVENTABRUTO) - ((SUM(CANTIDADVENTA * PRECIOVENTABRUTO))/ 1.05),0)\n" +
                "  FROM VENTASDETALLE WHERE CODVENTA = MAX(V.CODVENTA) AND IVA = 5),0) AS IVA5,\n" +
                " IFNULL((SELECT ROUND(SUM(CANTIDADVENTA * (PRECIOVENTABRUTO - (PRECIOVENTABRUTO * DESC / 100))) - ((SUM(CANTIDADVENTA * (PRECIOVENTABRUTO - (PRECIOVENTABRUTO * DESC / 100))))/ 1.1),0)\n" +
                "  FROM VENTASDETALLE WHERE CODVENTA = MAX(V.CODVENTA) AND IVA = 10),0) AS IVA10, V.MODALIDADPAGO, MAX(RTRIM(C.NUMCEDULA)), MAX(RTRIM(C.RUC)),\n" +
                " MAX(RTRIM(VE.NUMVENDEDOR)), MAX(RTRIM(VE.DESVENDEDOR)), V.FECGRA, V.TOTALDESCUENTO\n" +
                " FROM VENTAS V\n" +
                " JOIN VENTASDETALLE VD ON V.CODVENTA = VD.CODVENTA\n" +
                " JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                " JOIN VENDEDOR VE ON V.CODVENDEDOR = VE.CODVENDEDOR\n" +
                " WHERE V.CODVENTA = ?", new String[]{codventa});
        // Later steps need this row: the total, IVA and date lines after the loop read desc,
        // iva5imp, iva10imp and fechafact, which are set only here.
        if (filaVenta.moveToFirst()){
            filaVenta.getString(7);
            filaVenta.getString(8);
            filaVenta.getString(9);
            cliente.setText("  Cliente: " + filaVenta.getString(1) + filaVenta.getString(0));
            clienteimp = filaVenta.getString(1) + " " + filaVenta.getString(0);
            comprobante.setText("  Fac. No: " + filaVenta.getString(5));
            comprobanteimp = filaVenta.getString(5);
            desc = filaVenta.getDouble(6);
            // Column indexes follow the select list: 7 exenta, 8 and 9 taxed 5%/10%, 10 and 11
            // IVA. The 10% base is shown net of the sale discount: for example, 110000 - 5000 =
            // 105000.
            exenta.setText("  EXENTAS          :   " + ponerPuntos(Double.parseDouble(filaVenta.getString(7))));
            exentaimp = filaVenta.getDouble(7);
            gravada5.setText("  GRAVADA 5%   :    " + ponerPuntos(Double.parseDouble(filaVenta.getString(8))));
            gravada5imp = filaVenta.getDouble(8);
            gravada10.setText("  GRAVADA 10% :   " + ponerPuntos(Double.parseDouble(filaVenta.getString(9)) - desc));
            gravada10imp = filaVenta.getDouble(9) - desc;
            iva5.setText("  IVA 5%               : " + ponerPuntos(Double.parseDouble(filaVenta.getString(10))));
            iva5imp = filaVenta.getDouble(10);
            iva10.setText("  IVA 10%             :   " + ponerPuntos(Double.parseDouble(filaVenta.getString(11))));
            iva10imp = filaVenta.getDouble(11);
            // MODALIDADPAGO 0 means cash (CONTADO); any other value prints as credit.
            if (filaVenta.getInt(12) == 0) {
                modalidadimp = "CONTADO";
                modalidad.setText("FACTURA CONTADO");
            }else{
                modalidadimp = "CREDITO";
                modalidad.setText("FACTURA CREDITO");
            }
            // The client's RUC (column 14) is printed unless it is empty or "1"; in those cases
            // the cédula number (column 13) is used.
            if(filaVenta.getString(14).equals("") || filaVenta.getString(14).equals("1")){
                documentoimp = filaVenta.getString(13);
                documento.setText("  RUC/CI: " + filaVenta.getString(13));
            }else{
                documentoimp = filaVenta.getString(14);
                documento.setText("  RUC/CI: " + filaVenta.getString(14));
            }
            // The vendor number is kept so that the back dialog can pass it to VentaActivity as
            // coduser.
            user = filaVenta.getString(15);
            vendedor.setText("VENDEDOR: " + filaVenta.getString(15) + " - " + filaVenta.getString(16));
            vendedorimp = filaVenta.getString(15) + " - " + filaVenta.getString(16);
            // FECGRA must have at least 16 characters, because only its first 16 are shown and
            // printed below.
            fechafact = filaVenta.getString(17);
            descuentoimp = filaVenta.getString(18);
        }
        // Each detail row gives quantity, product description and gross unit price. The query
        // reuses the first database handle.
        Cursor filaDetalle = db.rawQuery("SELECT VD.CANTIDADVENTA, RTRIM(P.DESPRODUCTO), VD.PRECIOVENTABRUTO\n" +
                "FROM VENTASDETALLE VD\n" +
                "JOIN PRODUCTOS P ON VD.CODPRODUCTO = P.CODPRODUCTO\n" +
                "WHERE VD.CODVENTA = ?", new String[]{codventa});
        ListaDetalle = new ArrayList<>();
        Listaimpresion = new ArrayList<>();
        double totalimpgral = 0.00;
        int altura = 0;
        // Each detail row adds one screen line and one ticket line. The ticket line's amount is
        // placed by RecortaCaracteres. The line amount uses the quantity read as an int. altura
        // grows by 72 px per row so the ListView shows every row; for example, 3 rows give 216.
        while(filaDetalle.moveToNext()){
            totalimpgral = totalimpgral + (filaDetalle.getInt(0) * filaDetalle.getDouble(2));
            ListaDetalle.add(filaDetalle.getString(0) + " " + filaDetalle.getString(1) + "  " + ponerPuntos((filaDetalle.getInt(0) * filaDetalle.getDouble(2))));
            String descripcion = filaDetalle.getString(0) + " " + filaDetalle.getString(1);
            Listaimpresion.add(filaDetalle.getString(0) + " " + filaDetalle.getString(1) + RecortaCaracteres(descripcion, ponerPuntos((filaDetalle.getInt(0) * filaDetalle.getDouble(2)))));
            altura = altura + 72;
        }
        ViewGroup.LayoutParams params = detalle.getLayoutParams();
        params.height = altura;
        detalle.setLayoutParams(params);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ListaDetalle);
        detalle.setAdapter(adapter);
        // The grand total is the sum of the lines minus the discount. For example, 125000 - 5000
        // gives "120000.0", which is parsed back for display.
        totalgral = Double.toString(totalimpgral - desc);
        subtotal.setText("SUBTOTAL   : " + ponerPuntos(totalimpgral) + "   ");
        descuento.setText("DESCUENTO  : " + ponerPuntos(desc) + "   ");
        total.setText("TOTAL      : " + ponerPuntos(Double.parseDouble(totalgral)) + "   ");
        // Unboxes the two IVA values, so both must have been set from the sale row.
        totalgraliva = iva5imp + iva10imp;
        totaliva.setText("  TOTAL IVA        :   " + ponerPuntos(totalgraliva));
        fecha.setText("  Fecha: " + fechafact.substring(0, 16));
        fechaimp = fechafact.substring(0, 16);
        strdetalle = "";
        for (int i = 0; i < Listaimpresion.size(); i++){
            strdetalle = strdetalle + Listaimpresion.get(i) + "\n";
        }
        // The ticket is laid out for a 24-column printer, and each separator is exactly 24 dashes.
        // Because the dashes before FECHA fill one row, the date begins on the next printed row.
        // The detail block comes from Listaimpresion, one line each.
        stringimpr = "        ******" + "\n" + empresa.getText().toString() + "\n" + "R.U.C. " + ruc.getText().toString() + "\n" +
                direccion.getText().toString() + "\n" + "TEL. " + telefono.getText().toString() + "\n" +
                "TIMBRADO " + timbradoimp + "\n" + "VALIDO HASTA " + validezimp + "\n" + "\n" + "    FACTURA  " + modalidadimp + "\n" +
                "------------------------FECHA : " + fechaimp + "\n" + "Fac. No: " +  comprobanteimp + "\n" +
                "CLIENTE: " + clienteimp + "\n" + "RUC/CI : " + documentoimp + "\n" + "VENDEDOR : " + vendedorimp + "\n" + "------------------------" + "\n" +
                "CANT  ARTICULOS  TOTAL" + "\n" + "------------------------" + "\n" +
                strdetalle + "\n" +
                "------------------------" + "\n" +
                "\n" + "SUBTOTAL   :  " + ponerPuntos(totalimpgral) + " " + "\n" +
                "DESCUENTOS :  " + ponerPuntos(desc) + "\n" +
                "TOTAL      :  " + ponerPuntos(Double.parseDouble(totalgral)) + "\n" + "\n" +
                "------------------------" + "\n" +
                "EXENTAS    :  " + ponerPuntos(exentaimp) + "\n" +
                "GRAVADA 5% :  " + ponerPuntos(gravada5imp) + "\n" +
                "GRAVADA 10%:  " + ponerPuntos(gravada10imp) + "\n" +
                "IVA 5%     :  " + ponerPuntos(iva5imp)  + "\n" +
                "IVA 10%    :  " + ponerPuntos(iva10imp) + "\n" +
                "TOTAL IVA  :  " + ponerPuntos(totalgraliva) + "\n" + "\n" + "\n" +
                "   Original: Cliente" + "\n" + "    Copia: Archivo" + "\n" +
                "        ******" + "\n" + "\n" + "\n" +
                "  - - - - - - - - - -  " + "\n" + "\n" + "\n";
        // stringimpr is cleared after sendData returns. sendData catches write errors itself and
        // only shows a toast, so the text is cleared even then, and later clicks write nothing.
        imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendData(stringimpr);
                    stringimpr = "";
                } catch (IOException ex) {
                    Toast toast2 = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
                    toast2.show();
                }
            }
        });

    }

    void findBT() {

        try {
            // On a device without Bluetooth, getDefaultAdapter returns null. The resulting
            // exception is caught below and shown as a toast, and mmDevice stays null.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // On API 31 and above, if either Bluetooth permission is missing, the method
                // returns and mmDevice stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // The enable request does not wait for the user's answer. While the adapter is
                // off, getBondedDevices returns an empty set, so no printer is chosen on that
                // pass.
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    // Takes the first paired device whose name matches either literal. A device
                    // whose name is unavailable (null) is passed over.
                    if ("T7 BT Printer".equals(device.getName()) || "QSPrinter".equals(device.getName())) {
                        mmDevice = device;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Needs mmDevice from findBT. If it is null, createRfcommSocketToServiceRecord throws, and the
     * catch below shows a toast and increments conet. connect blocks the calling thread, which is
     * the UI thread when called from onCreate.
     */
    void openBT() throws IOException {
        try {

            // UUID estandar
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

            // Without the permissions, the method returns silently, leaving mmSocket and both
            // streams null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();

            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            // The listener starts only after both streams exist, because its thread reads
            // mmInputStream.
            beginListenForData();

        } catch (Exception ex) {
            conet += 1;
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a background thread that polls mmInputStream.available() in a loop and appends the
     * bytes to readBuffer. When a newline byte arrives, the buffered bytes are copied out and
     * readBufferPosition is reset to 0.
     */
    void beginListenForData() {
        try {
            // new Handler() binds to the calling thread's looper, which is the main thread when
            // reached from onCreate.
            final Handler handler = new Handler();

            // Este es el simbolo para el "final delimitador" para datos
            // en este caso, nueva línea
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop ends on interrupt, when closeBT sets stopWorker, or after a read
                    // IOException sets it here.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    // este metodo se usa para enviar datos a la impresora
    void sendData(String msg) throws IOException {
        // The loop writes the same ticket twice, matching the "Original" and "Copia" lines in its
        // footer. On the first failure it shows a toast and stops without rethrowing, so no second
        // copy is sent. getBytes uses the platform default charset, which is UTF-8 on Android.
        for (int i = 0; i < 2; i++) {
            try {
                mmOutputStream.write(msg.getBytes());
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    // cerrar la conexion bluetooth con la impresora
    void closeBT() throws IOException {
        try {
            // The flag is set before closing the streams so the worker loop exits instead of
            // polling a closed stream. Streams or a socket that were never opened are skipped.
            stopWorker = true;
            if (mmOutputStream != null) mmOutputStream.close();
            if (mmInputStream != null) mmInputStream.close();
            if (mmSocket != null) mmSocket.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the printer connection whenever the activity is destroyed, including after
            // the back dialog has already called closeBT.
            closeBT();
        } catch (IOException ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Impresion.this);
        builder.setTitle("Confirmar");
        builder.setMessage("¿Cancelar Impresión factura?");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The default back handling finishes this activity first; the steps below then
                // close Bluetooth and, if needed, open the sales screen.
                Impresion.super.onBackPressed();
                try {
                    // modificar must parse as an integer. A value of 1 just returns to the
                    // previous screen. Any other value starts VentaActivity with the vendor
                    // "number - name" text as user and the vendor number as coduser.
                    if (Integer.parseInt(modificar) == 1) {
                        closeBT();
                        finish();
                    } else {
                        closeBT();
                        Intent intent = new Intent(Impresion.this, VentaActivity.class);
                        intent.putExtra("user", vendedorimp);
                        intent.putExtra("coduser", user);
                        startActivity(intent);
                        finish();
                    }
                } catch (IOException ex) {
                    Toast toast2 = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
                    toast2.show();
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rounds to the given number of decimals by scaling, rounding and scaling back. Example:
     * 12.3456 with 2 gives round(1234.56) = 1235, then 12.35.
     */
    public static Double FormatearDecimales(final Double numero, final Integer numeroDecimales) {
        return Math.round(numero * Math.pow(10, numeroDecimales)) / Math.pow(10, numeroDecimales);
    }

    public String ponerPuntos (double n) {
        // Groups digits in threes and keeps at most two decimals. Commas are then replaced with
        // dots. In a locale whose grouping separator is a comma, 125000 becomes "125,000" and then
        // "125.000".
        NumberFormat formatNumber = new DecimalFormat("###,###.##");
        return formatNumber.format(n).replace(",", ".");
    }

    /**
     * Repeats onCreate's find-and-open sequence, with the same failure handling.
     */
    public void EncontrarImpresora(){
        try {
            findBT();
            openBT();

        } catch (IOException ex) {
            conet += 1;
            Toast toast2 = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
            toast2.show();
        }
    }

    public String DiseñoImpresion(){
        return "prueba";
    }

}
