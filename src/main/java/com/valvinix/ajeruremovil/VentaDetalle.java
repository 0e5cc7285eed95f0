/*
 * Runs the item-entry screen of a sale. It starts a new sale or reloads an existing one from the
 * intent extras, looks products up by barcode, applies per-product promotion discounts and keeps a
 * cart of up to 16 lines. Each cart line lives in two parallel string lists: a short one shown in
 * carrito and a longer one whose '|'-separated fields Grabar parses back. AddCarrito and Borrar
 * keep the running totals (totalventa, TOTALDETALLE and the impdesc text) in step. Grabar writes
 * the sale to SQLite, also inserts it over JDBC when Main.CONEX is 6, passes an SQL value string
 * to EnviarVentaService and offers printing, while a nested LocationListener fills the GPS fields
 * that Grabar requires.
 */
package com.valvinix.ajeruremovil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity holding one sale's cart. It implements the permission callback so that the location
 * permission request made in locationStart can resume itself once the user answers.
 */
public class VentaDetalle extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used only in Grabar, for ConexionBD() and its CONEX field, which decide whether the sale is
     * also inserted remotely.
     */
    MainActivity Main = new MainActivity();
    ArrayAdapter adapter;
    ListView carrito;
    Button add;
    TextView cantidaddet ,cred,lbldesc,lblimpdes;
    ImageButton  guardar, btnprint;

    /**
     * Parallel cart lists: index i in both refers to the same line, which is why Borrar removes
     * the same index from each. AddCarrito builds ListaDetalle rows as line | product code |
     * barcode | name | quantity | gross price | IVA | last cost | gross price | line total |
     * average cost | discount % | promotion | discount amount | , and Grabar reads them by
     * position. ListaDetalleMostrar is the shorter text shown in carrito, and its last field is
     * the line total.
     */
    ArrayList<String> ListaDetalle;
    ArrayList<String> ListaDetalleMostrar;

    private EditText codprod , canprod;

    /**
     * codventa is the local sale code in edit mode and after saving. modificar is the edit flag as
     * text, parsed at each use, where "1" means an existing sale is open. codsucursalstock is the
     * configured branch with leading zeros dropped.
     */
    public String sqlDetalle , sqlCabecera, codventa, num, modificar, codsucursalstock;
    public String NOMPRODETALLE, CANTIDADVENTA, PREBRUTO, NUMIVA, COSTOULTIMO, NUMVENTA, CANTIDADDETALLE, PRENETO;
    public String CODMONEDA, CODVENDEDOR, CODCOMPROBANTE, CODCLIENTE, CODSUCURSAL, CODUSUARIO, CODEMPRESA, FECHAVENTA, FECHAENVIO, PORCENTAJEDESCUENTO, PORCEN_DESC, COTIZACION1, COTIZACION2, MODALIDADPAGO, FECGRA, ESTADO, TIPOVENTA, CODPRIORIDAD, DESCUENTO;
    public String  CODPRODUCTO, SALDO_DESC, UTILIZADO_DESC, TOTAL_LIM_DESC, CODPROMOCION, DESC_PROM, CANTIDAD_PRO;
    public String  DESPRODUCTO, DIRENVIO, TIPOPRECIO, CODCONVENTAS, CODCHOFER,CODCHOFERES, CODLISTA, CODCONDICION, CODRUTA,CODRUTAS, PROMEDIOCOMISION, CODPEDIDO, ENTREGADO, CUOTAS;
    public String NUMCAJA, CODEGRESO, GPS_LATITUD, GPS_LONGITUD, LINEAPEDIDO, COSTOPROMEDIO, NROVENTA, NUMVENTATIMBRADO, CODVENTAFINAL,user;
    public String  numeracionTimbrado,ultimoNroFactura,NROTIMBRADO;
    public String CODVENTA, DESC, DESCRIPCIONPRODUCTO, ENVIADO, IVA, LINEANUMERO, PORCENCOMI, TOTALDESCUENTO, coduser;
    /**
     * limcredito and pendiente come from the client's row; disponible is recomputed as their
     * difference in ValidarVenta.
     */
    public double pendiente, limcredito, disponible;

    /**
     * conteo is the line count shown in cantidaddet. pos is the scan index shared by the
     * field-parsing loops in Grabar and Modificar. mod is 1 while a line taken out by Modificar
     * waits to be re-added.
     */
    public int conteo, pos, mod;
    public int bandserial, contadordetalle;
    public String idserial,codigostock, enviado;

    /**
     * totaldescuento is the discount amount of the product in the entry form, undone from impdesc
     * before it is recalculated. totalventa is the cart total shown in totalgral. descacular is
     * the rounded per-unit discount.
     */
    public double totaldescuento, totalventa ,descacular;
    /**
     * TOTALEXENTA, TOTALGRAVADA and TOTALIVA are rebuilt from zero in Grabar. TOTALDETALLE sums
     * the line totals as lines are added or removed, and it is compared with TOTALGRAL after a
     * remote save.
     */
    public double TOTALGRAVADA, TOTALEXENTA, TOTALIVA, TOTALGRAL, TOTALDETALLE;
    public String ENPROMOCION, ESTADO_PRO, PRECIOVENTALISTA, PRECIOVENTABRUTO, PRECIOVENTANETO, COHEFICIENTE;
    public String IVA_VENTAS, IRE_VENTAS, IRP_RSP_VENTAS, NOIMPUTA_VENTAS, IVA_COMPRAS, IRE_COMPRAS, IRP_RSP_COMPRAS, NOIMPUTA_COMPRAS;
    public String INDEFINIDO, FECHAINICIO, FECHAFIN;
    public int codelim;
    /**
     * Stock of the last looked-up product; AddCarrito refuses quantities above it.
     */
    public double stockproducto =0;
    /**
     * Listener registered by locationStart and removed in onDestroy; as an inner class it writes
     * this activity's GPS fields directly.
     */
    Localizacion Local = new Localizacion();
    public TextView desc_pro,impdesc, nomprod, precprod, improd, modpag, fecven, nomven, nomcli, totalgral;
    public String nomcliE , nomvenE ,version;

    /**
     * Rounds valor to the given number of decimal places with Math.round, halves going up.
     * Example: 1234.5678 with 2 becomes round(123456.78) = 123457, then 1234.57; 10450.5 with 0
     * gives 10451. A null valor throws when it is unboxed.
     */
    public  static  Double FormatearDecimales(final Double valor, final Integer decimales){
        double parteEntera;
        parteEntera = Math.round(valor*Math.pow(10, decimales));
        return parteEntera/Math.pow(10,decimales);
    }

    /**
     * Binds the views and reads the sale header from the extras, then loads the branch and the
     * client's credit. It then either reloads an existing sale's lines (modificar "1") or starts
     * location updates for a new sale, and finally wires the key and long-click listeners. The
     * extras must carry codpag, modificar and both GPS strings, because they are dereferenced
     * without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta_detalle);

        add = (Button) findViewById(R.id.btadd);
        guardar = (ImageButton) findViewById(R.id.imageButton5);
        btnprint = (ImageButton) findViewById(R.id.imageButton3);
        carrito = (ListView) findViewById(R.id.carrito);
        cantidaddet = (TextView) findViewById(R.id.cantidaddet);
        cred = (TextView)findViewById(R.id.cred);
        lbldesc=(TextView)findViewById(R.id.textView83);
        lblimpdes=(TextView)findViewById(R.id.textView84);
        codprod = (EditText) findViewById(R.id.codprod);
        canprod = (EditText) findViewById(R.id.canprod);
        desc_pro=(TextView)findViewById(R.id.descpro);
        impdesc=(TextView)findViewById(R.id.impdesc);
        nomprod=(TextView)findViewById(R.id.nomprod);
        precprod=(TextView)findViewById(R.id.precprod);
        improd= (TextView)findViewById(R.id.improd);
        modpag=(TextView)findViewById(R.id.modpag);
        fecven= (TextView)findViewById(R.id.fecven);
        nomven=(TextView)findViewById(R.id.nomven);
        nomcli=(TextView)findViewById(R.id.nomcli);
        totalgral=(TextView)findViewById(R.id.totalgral);


        ListaDetalle = new ArrayList<String>();
        ListaDetalleMostrar = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        MODALIDADPAGO = extras.getString("codpag");
        FECHAVENTA = extras.getString("fecven");
        CODCLIENTE = extras.getString("codcliE");
        CODVENDEDOR = extras.getString("codvenE");
        CODLISTA = extras.getString("LISTA");
        GPS_LATITUD = extras.getString("LAT");
        GPS_LONGITUD = extras.getString("LON");
        nomvenE=extras.getString("nomven");
        nomcliE=extras.getString("nomcli");
        NROVENTA=extras.getString("NROVENTA");
        NROTIMBRADO=extras.getString("Nrotimbrado");
        CODRUTA=extras.getString("CODRUTA");
        CODCHOFER=extras.getString("CODCHOFER");
        // idserial and version are read once here and later written into the sale header and into
        // the string sent to the service.
        idserial = ConsultarSERIAL2();
        version = obtenerVersionApp();
        // Payment mode "1" is the only mode that shows the free-credit label, and it is also the
        // only one checked against the credit limit in ValidarVenta.
        if(MODALIDADPAGO.equals("1")){
            cred.setVisibility(View.VISIBLE);
        }
        // Starts with the promotion discount hidden and CODPROMOCION at "0".
        ocultarDescuento();

        SQLiteDatabase dbe = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor cSuc=dbe.rawQuery("SELECT CODIGOSUCURSAL FROM CONFIGURACION",null);
        if(cSuc.moveToFirst()) {
            // Parsing and reprinting drops leading zeros, e.g. "003" becomes "3". This value is
            // the branch for local stock updates, and with a space appended it is the branch
            // looked up remotely.
            codsucursalstock=String.valueOf(Integer.parseInt(cSuc.getString(0)));
        }

        // Shows the client's free credit; e.g. a limit of 500000 with 420000 pending displays
        // 80000.0. If the client row is missing, both values stay 0.
        Cursor cLim=dbe.rawQuery("SELECT LIMCREDITO, PENDIENTE FROM CLIENTES WHERE CODCLIENTE = " +CODCLIENTE, null);
        if(cLim.moveToFirst()){
            limcredito=cLim.getDouble(0);
            pendiente= cLim.getDouble(1);
            cred.setText(Double.toString(limcredito-pendiente));
        }

        modpag.setText(extras.getString("modpag"));
        modificar = extras.getString("modificar");

        // A new sale always starts unsent, and edit mode overwrites this from the extras. impdesc
        // starts at "0" because later code parses it as a number.
        enviado = "0";
        impdesc.setText("0");


        if(Integer.parseInt(modificar)==1){

            // In edit mode the running totals start from the stored sale total, rounded to 3
            // places, rather than being recomputed from the lines; Borrar and AddCarrito adjust
            // them from that starting value.
            TOTALGRAL= FormatearDecimales(extras.getDouble("TOTAL"),3);
            TOTALDETALLE= FormatearDecimales(extras.getDouble("TOTAL"),3);
            codventa = extras.getString("codventa");
            enviado = extras.getString("enviado");
            cantidaddet.setText(extras.getString("cantdet").toString());
            CANTIDADDETALLE = extras.getString("cantdet").toString();
            // conteo starts at the stored line count so that a newly added line continues the
            // numbering.
            conteo = Integer.parseInt(extras.getString("cantdet"));
            totalventa=FormatearDecimales(extras.getDouble("TOTAL"),3);
            totalgral.setText(Double.toString(totalventa));


            // Edit mode locks adding and saving and shows the print button when enviado is "0" or
            // "1"; any other value leaves the form editable.
            if(Integer.parseInt(enviado) ==1 || Integer.parseInt(enviado) ==0 ){
                add.setEnabled(false);
                guardar.setEnabled(false);
                guardar.setVisibility(View.INVISIBLE);
                btnprint.setVisibility(View.VISIBLE);
                canprod.setEnabled(false);
                codprod.setEnabled(false);
            }


            // Reloads the stored lines joined with product and IVA data. These ListaDetalle rows
            // have only 11 fields, with no discount %, promotion or discount amount, which is why
            // Borrar checks the field count before touching impdesc.
            SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
            Cursor  cDetalle = db.rawQuery(               "SELECT VD.CODPRODUCTO, LINEANUMERO, RTRIM(P.DESPRODUCTO) AS DESPRODUCTO, VD.CANTIDADVENTA,"+
                    "VD.PRECIOVENTABRUTO, VD.PRECIOVENTANETO, VD.PRECIOVENTALISTA, "+
                    "VD.IVA, VD.COSTOULTIMO, IVA.COHEFICIENTE, RTRIM(P.CODIGOBARRA), P.COSTOPP FROM VENTASDETALLE VD INNER JOIN PRODUCTOS P ON VD.CODPRODUCTO = P.CODPRODUCTO INNER JOIN IVA IVA ON P.CODIVA = IVA.CODIVA\n"+
                    "WHERE CODVENTA =  "+codventa
                    ,null);
            while (cDetalle.moveToNext()) {
                CODPRODUCTO = cDetalle.getString(0);
                LINEANUMERO = cDetalle.getString(1);
                DESPRODUCTO = cDetalle.getString(2);
                CANTIDADVENTA = cDetalle.getString(3);
                PREBRUTO = Double.toString(cDetalle.getDouble(4));
                PRENETO = cDetalle.getString(5);
                PRECIOVENTALISTA = cDetalle.getString(6);
                NUMIVA = cDetalle.getString(7);
                COSTOULTIMO = cDetalle.getString(8);
                COHEFICIENTE = cDetalle.getString(9);
                COSTOPROMEDIO = cDetalle.getString(11);

                // Display row: line | barcode | name | quantity | gross price | quantity × gross
                // price. Example: 2 units at 11000.0 end in ' | 22000.0', the value Borrar
                // subtracts.
                ListaDetalleMostrar.add(LINEANUMERO + " | " + cDetalle.getString(10) + " | " + DESPRODUCTO + " | " + CANTIDADVENTA + " | " + Double.parseDouble(PREBRUTO) + " | "+ String.valueOf(Double.parseDouble(CANTIDADVENTA)*Double.parseDouble(PREBRUTO)));
                ListaDetalle.add(LINEANUMERO + " | " + CODPRODUCTO +  " | " + cDetalle.getString(10) + " | "+ DESPRODUCTO + " | " + CANTIDADVENTA + " | " + PREBRUTO + " | " + NUMIVA + " | " + COSTOULTIMO + " | " + Double.parseDouble(PREBRUTO) + " | "+ String.valueOf(Double.parseDouble(CANTIDADVENTA)*Double.parseDouble(PREBRUTO)) + " | " + COSTOPROMEDIO );
            }

            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
            carrito.setAdapter(adapter);

        }
        else{
            // When the extras carry the "..." placeholder for either coordinate, location updates
            // start here so that Grabar later finds real values.
            if(GPS_LATITUD.equals("...") || GPS_LONGITUD.equals("...")){
                locationStart();
            }
        }

        fecven.setText(FECHAVENTA);
        nomven.setText(nomvenE);
        nomcli.setText(nomcliE);

        // Enter in the quantity field prices the product in the form. It undoes this product's
        // previous discount from impdesc, looks up its promotion, decides whether the discount
        // applies and puts the line total in improd. Nothing is computed unless a quantity is
        // typed and a price is shown.
        canprod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) ) {
                    if(!canprod.getText().toString().equals("") && !precprod.getText().toString().equals("...")){
                        // Removes the discount computed on an earlier Enter for the same product,
                        // so pressing Enter twice does not count it twice.
                        impdesc.setText(String.valueOf(Double.parseDouble(impdesc.getText().toString()) - totaldescuento));
                        totaldescuento = 0;
                        String bandpro = "0";
                        // Band 1 makes consultarPromocion also adjust impdesc when no promotion
                        // exists. The call fills PORCEN_DESC, the dates, the limits and
                        // ESTADO_PRO, which are read below.
                        consultarPromocion(1);
                        // Sale and promotion dates are parsed as day/month/year after every '-'
                        // becomes '/', so both separators are accepted.
                        SimpleDateFormat formatoDelTexto    = new SimpleDateFormat("dd/MM/yyyy");
                        Date FechaVenta , FechaInicio  , FechaFin  ;

                        String totalimp ;

                        try {
                            // ESTADO_PRO is "0" only when consultarPromocion found a row, because
                            // its query filters ESTADO = 0; otherwise it is empty and the discount
                            // is hidden. A date or number that fails to parse is only logged, and
                            // bandpro stays "0".
                            if(ESTADO_PRO.equals("0")) {
                                FechaVenta = formatoDelTexto.parse(FECHAVENTA.replace("-","/"));
                                FechaInicio = formatoDelTexto.parse(FECHAINICIO.replace("-","/"));
                                FechaFin    = formatoDelTexto.parse(FECHAFIN.replace("-","/"));
                                // INDEFINIDO "0" marks a bounded promotion: the sale date must
                                // fall between start and end, both inclusive. Any other value only
                                // requires the sale date to be on or after the start.
                                if (INDEFINIDO.equals("0")) {
                                    if (FechaVenta.compareTo(FechaInicio) >= 0 && FechaVenta.compareTo(FechaFin) <= 0 ) {
                                        // Both branches then require the typed quantity to reach
                                        // CANTIDAD_PRO and UTILIZADO_DESC to be below
                                        // TOTAL_LIM_DESC; e.g. with a minimum of 3, typing 2 hides
                                        // the discount.
                                        if (Double.parseDouble(canprod.getText().toString()) >= Double.parseDouble(CANTIDAD_PRO)){
                                            if (Double.parseDouble(UTILIZADO_DESC)<Double.parseDouble(TOTAL_LIM_DESC)) {
                                                // bandpro carries the percentage text, so a
                                                // promotion whose PORCEN_DESC is "0" takes the
                                                // no-discount path below.
                                                bandpro = PORCEN_DESC;
                                                desc_pro.setText( PORCEN_DESC );
                                                desc_pro.setVisibility(View.VISIBLE);
                                                lbldesc.setVisibility(View.VISIBLE);
                                                impdesc.setVisibility(View.VISIBLE);
                                                lblimpdes.setVisibility(View.VISIBLE);
                                            } else {
                                                bandpro="0";
                                                ocultarDescuento();
                                            }
                                        }else{
                                            bandpro="0";
                                            ocultarDescuento();
                                        }
                                    } else {
                                        bandpro="0";
                                        ocultarDescuento();
                                    }
                                } else if (FechaVenta.compareTo(FechaInicio) >= 0) {
                                    if (Double.parseDouble(canprod.getText().toString()) >= Double.parseDouble(CANTIDAD_PRO)){
                                        if (Double.parseDouble(UTILIZADO_DESC)<Double.parseDouble(TOTAL_LIM_DESC)) {
                                            bandpro = PORCEN_DESC;
                                            desc_pro.setText(PORCEN_DESC);
                                            desc_pro.setVisibility(View.VISIBLE);
                                            lbldesc.setVisibility(View.VISIBLE);
                                            impdesc.setVisibility(View.VISIBLE);
                                            lblimpdes.setVisibility(View.VISIBLE);
                                        } else {
                                            bandpro="0";
                                            ocultarDescuento();
                                        }
                                    }else{
                                        bandpro="0";
                                        ocultarDescuento();
                                    }
                                } else{
                                    bandpro="0";
                                    ocultarDescuento();
                                }
                            }else { bandpro="0"; ocultarDescuento(); }
                        }
                        catch (ParseException ex) { Log.e("Fec",ex.toString()); }
                        catch (Exception e) { Log.e("Fec",e.toString()); }


                        // Without a discount the line total is quantity × gross price rounded to a
                        // whole number, e.g. 3 × 11000 = 33000. The quantity must be whole-number
                        // text here, because Integer.parseInt rejects '1.5'.
                        if(bandpro.equals("0")) {
                            improd.setText(String.valueOf(FormatearDecimales(Integer.parseInt(canprod.getText().toString()) * Double.parseDouble(PREBRUTO), 0)));
                        }else
                        {
                            totaldescuento = 0;
                            Double  cantidad = 0.0;
                            // With a discount, 11000 at 5% gives a unit discount of 550 and a net
                            // unit price of 10450. For 3 units that makes totprod 31350 and
                            // totaldescuento 3 × 550 = 1650. The unit discount is rounded to a
                            // whole number before it is multiplied.
                            Double descuentounitario = Double.parseDouble(PREBRUTO)*Double.parseDouble(desc_pro.getText().toString())/100;
                            Double precioneto = Double.parseDouble(PREBRUTO)- FormatearDecimales(descuentounitario, 0);
                            descacular=Double.parseDouble(PREBRUTO)*Float.parseFloat(desc_pro.getText().toString().replace(",","."))/100;
                            descacular = FormatearDecimales(descacular,0);
                            Double totprod = FormatearDecimales(precioneto * Integer.parseInt(canprod.getText().toString()), 0);
                            totaldescuento = descacular*Integer.parseInt(canprod.getText().toString());
                            totaldescuento = FormatearDecimales(totaldescuento, 0);
                            // Guards against the "..." placeholder text, which Double.parseDouble
                            // cannot read.
                            if(impdesc.getText().toString().equals("...")){
                                impdesc.setText("0");
                            }
                            // impdesc accumulates the discount of every line in the cart, and
                            // Grabar copies it into TOTALDESCUENTO.
                            totalimp=  String.valueOf(Double.parseDouble(impdesc.getText().toString()) + (totaldescuento));
                            improd.setText(String.valueOf(totprod));
                            impdesc.setText(totalimp);
                        }

                    }
                    // Focus returns to the barcode field whether or not a price was computed;
                    // returning true consumes every Enter press.
                    codprod.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Enter in the barcode field looks the product up, or opens the product picker when the
        // field is empty.
        codprod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ConsultaProducto();
                    return true;
                }
                return false;
            }
        });


        // Delete and modify by long press are offered only while the sale is unsent, which every
        // new sale is.
        if(Integer.parseInt(enviado) ==0 ){
            carrito.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(VentaDetalle.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage("Seleccione: ");

                    builder.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            codelim = position;

                            // In edit mode a line taken out by Modificar shows its name in
                            // nomprod, so deleting is refused until that line is re-added with
                            // AddCarrito.
                            if ((Integer.parseInt(modificar)==1 && nomprod.getText().toString().equals("...")) || (Integer.parseInt(modificar)==0))
                            {
                                Borrar(); }
                            else {
                                Toast.makeText(VentaDetalle.this, "Modificacion en proceso...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // The second button offers Modificar only in edit mode; for a new sale it is a
                    // plain Cancelar.
                    if(Integer.parseInt(modificar)==1){
                        builder.setNegativeButton("Modificar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // A "..." price means the entry form is empty; Modificar would
                                // otherwise overwrite a product being entered.
                                if(precprod.getText().equals("...")) {
                                    codelim = position;
                                    Modificar();
                                }else{

                                    Toast.makeText(VentaDetalle.this, "Agregar al carrito primero", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();

                                }

                            }
                        });   }
                    else{
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                if(precprod.getText().equals("...")) {
                                    codelim = position;
                                    dialog.cancel();
                                }

                            }
                        });}

                    //Display the builder dialog
                    builder.show();
                    return true;
                }
            });
        }

        // Initial focus goes to the barcode field unless it already holds text.
        if(codprod.getText().toString().equals("")){
            codprod.requestFocus();
        }else{
            canprod.requestFocus();

        }
    }

    /**
     * Handles the product picker opened by ConsultaProducto with request code 1. The chosen
     * barcode arrives in the "datos" extra and is looked up at once, and the lookup now takes the
     * database branch because the field is no longer empty.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if (resultCode == RESULT_OK){
                codprod.setText(data.getStringExtra("datos"));
                ConsultaProducto(); }
        } }

    /**
     * Loads the stamp number and the last invoice number from configuration row 1. Grabar copies
     * numeracionTimbrado into NROTIMBRADO, and this method is called only from AddCarrito, so a
     * line must be added on this screen before saving for that value to be set.
     */
    public void traerConfiguracion() {
        SQLiteDatabase dbf = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor f = dbf.rawQuery("SELECT  MAX(TIMBRADO),MAX(INICIOFACTURA) FROM CONFIGURACION where CODCONFIGURACION =1",null);
        if (f.moveToFirst()) {
            numeracionTimbrado= f.getString(0);
            ultimoNroFactura= f.getString(1);
        }
        f.close();
        dbf.close();
    }

    /**
     * Hides the discount percentage and its label and clears the promotion. impdesc and its label
     * are left alone, because impdesc holds the discount total of the whole cart.
     */
    public void ocultarDescuento(){
        desc_pro.setVisibility(View.INVISIBLE);
        lbldesc.setVisibility(View.INVISIBLE);
        CODPROMOCION = "0";
        desc_pro.setText("0");
    }

    /**
     * Reads the client's driver and route into CODCHOFERES and CODRUTAS, which Grabar uses to
     * replace CODCHOFER and CODRUTA from the extras. Like traerConfiguracion, it is called only
     * from AddCarrito.
     */
    public void traerChoferRuta() {
        SQLiteDatabase dbf = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor f = dbf.rawQuery("SELECT (CODCHOFER) AS CODCHOFER, (CODRUTA) AS CODRUTA  FROM CLIENTES where CODCLIENTE =" +CODCLIENTE,null);
        if (f.moveToFirst()) {
            CODCHOFERES= f.getString(0);
            CODRUTAS=f.getString(1);
        }
        f.close();
        dbf.close();
    }

    /**
     * Loads the active promotion (ESTADO 0) for CODPRODUCTO in the current price list, so
     * ConsultaProducto must have set CODPRODUCTO first. Only the first matching row is used. With
     * a row, every promotion field is filled and ENPROMOCION becomes "1"; with none, the fields
     * become empty strings, ENPROMOCION "0" and desc_pro "0".
     */
    public void consultarPromocion(int band) {
        AjerureSQLite conn=new AjerureSQLite (getApplicationContext());
        SQLiteDatabase db=conn.getWritableDatabase();
        Cursor P =db.rawQuery("SELECT PORCEN_DESC, TOTAL_LIM_DESC, UTILIZADO_DESC, SALDO_DESC, FECHA_INICIO, FECHA_FIN, INDEFINIDO, ESTADO, CANTIDAD, CODPROMOCION FROM PROMOCION WHERE ESTADO = 0 AND CODPRODUCTO = "+CODPRODUCTO+" AND CODLISTA = "+CODLISTA, null);
        if(P.moveToFirst()){
            PORCEN_DESC = P.getString(0);
            TOTAL_LIM_DESC = P.getString(1);
            UTILIZADO_DESC = P.getString(2);
            SALDO_DESC = P.getString(3);
            FECHAINICIO = P.getString(4);
            FECHAFIN = P.getString(5);
            INDEFINIDO = P.getString(6);
            ESTADO_PRO = P.getString(7);
            CANTIDAD_PRO = P.getString(8);
            CODPROMOCION = P.getString(9);
            ENPROMOCION = "1";
        }else{
            PORCEN_DESC = "";
            TOTAL_LIM_DESC = "";
            UTILIZADO_DESC = "";
            SALDO_DESC = "";
            FECHAINICIO = "";
            FECHAFIN = "";
            INDEFINIDO = "";
            ESTADO_PRO = "";
            CANTIDAD_PRO = "";
            ENPROMOCION = "0";
            desc_pro.setText("0");
            // Band 1, used by the quantity Enter handler, also subtracts totaldescuento from
            // impdesc and treats an empty impdesc as 0; band 0, used by AddCarrito, only checks.
            if (band ==1 ){
                String total = impdesc.getText().toString();
                if (total.equals("")){  total = "0"; }
                double descuentoinsertar = Double.parseDouble(total);
                descuentoinsertar = descuentoinsertar-totaldescuento;
                impdesc.setText(String.valueOf(descuentoinsertar));
            }
        }
        db.close();
        conn.close();
    }

    /**
     * With an empty barcode, opens ProductosActivity with coduso 2 and handles the result in
     * onActivityResult. Otherwise it finds the product by trimmed barcode, with its price in
     * CODLISTA and its IVA data. It fills the entry form and the line fields that are later copied
     * into the cart, and shows the stock next to the name.
     */
    public void ConsultaProducto() {
        if(codprod.getText().toString().equals("")){
            Intent intent = new Intent(this, ProductosActivity.class);
            intent.putExtra("coduso",2);
            startActivityForResult(intent, 1);
        }else {
            SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
            String codigobarra = codprod.getText().toString();
            Cursor cPro = db.rawQuery("select RTRIM(PRO.DESPRODUCTO), PRO.ULTIMOCOSTO, RTRIM(IVA.NUMIVA), PRE.PRECIOVENTA, IVA.COHEFICIENTE, PRO.CODPRODUCTO, PRO.COSTOPP\n" +
                                                     "from PRODUCTOS PRO, PRECIO PRE, IVA IVA \n" +
                                                     "where PRE.CODPRODUCTO=PRO.CODPRODUCTO \n" +
                                                     "AND PRO.CODIVA=IVA.CODIVA AND PRE.CODLISTA = "+CODLISTA+" AND RTRIM(PRO.CODIGOBARRA)=?",new String[]{codigobarra});
            // Stock comes from the first PRODUCTOSUCURSAL row for the barcode; when there is none,
            // stockproducto keeps its previous value.
            Cursor stck = db.rawQuery("select PS.CANTIDAD, PS.CODSUCURSAL\n" +
                                               "from PRODUCTOS PRO, PRODUCTOSUCURSAL PS \n" +
                                               "where PRO.CODPRODUCTO = PS.CODPRODUCTO \n" +
                                               " AND RTRIM(PRO.CODIGOBARRA)=?",new String[]{codigobarra});
            if(stck.moveToFirst()) {
                stockproducto = stck.getDouble(0);
                stck.getInt(1);
            }

            if (cPro.moveToFirst()) {
                CODPRODUCTO=cPro.getString(5);
                nomprod.setText(cPro.getString(0)+" - CANT. "+stockproducto);
                NOMPRODETALLE=cPro.getString(0);
                COSTOULTIMO=cPro.getString(1);
                NUMIVA=cPro.getString(2);
                COHEFICIENTE= cPro.getString(4);
                // The gross price is the list price times the IVA coefficient, rounded to a whole
                // number, e.g. 10000 × 1.1 = 11000.0. PREBRUTO keeps it as text for the discount
                // and cart code.
                Double precioProducto=Double.parseDouble(cPro.getString(3))*Double.parseDouble(COHEFICIENTE);
                PREBRUTO=Double.toString(FormatearDecimales(precioProducto,0));
                String prebrt=Double.toString(FormatearDecimales(Double.parseDouble(PREBRUTO),0));
                precprod.setText(Double.toString(FormatearDecimales(Double.parseDouble(prebrt),0)));
                COSTOPROMEDIO=cPro.getString(6);
            }else{
                codprod.setText("");
                nomprod.setText("...");
                Toast.makeText(this,"No existe Producto con el codigo ingresado",Toast.LENGTH_SHORT).show();
            }
            db.close();
            cPro.close();
            stck.close();
        }

    }

    /**
     * Button handler that moves the product in the entry form into the cart. Name, quantity, price
     * and line total must all be filled (not "..." or empty), and the promotion must still exist
     * if a discount is shown. The quantity must not exceed stock, and the cart must hold fewer
     * than 16 lines.
     */
    public void AddCarrito(View view){
        if (nomprod.getText().toString().equals("...") || canprod.getText().toString().equals("") || precprod.getText().toString().equals("...") || improd.getText().toString().equals("...")) {
            Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
        }else {
            // Re-reads the promotion. If it has disappeared while a discount is still shown, the
            // line is refused and the percentage reset, so the user has to press Enter on the
            // quantity again.
            consultarPromocion(0);
            if(ENPROMOCION.equals("0") && !desc_pro.getText().toString().equals("0")  ){
                Toast.makeText(this,"Este producto no tiene descuento por que esta no en una promocion, volver a cargar ", Toast.LENGTH_SHORT).show();
                desc_pro.setText("0");
            }else{


                String cant = canprod.getText().toString();
                Double cantidadproducto = Double.parseDouble(cant);
                // Example: with stock 5, a quantity of 6 is refused with a message and a quantity
                // of 5 passes.
                if(cantidadproducto > stockproducto){
                    Toast toaste = Toast.makeText(this, "El stock actual del procucto: " +stockproducto+" es menor a la cantidad que desea vender: "+cant, Toast.LENGTH_LONG);
                    toaste.show();
                }else {

                    if (ListaDetalle.size() < 16) {
                        codprod.setEnabled(true);

                        conteo++;
                        totalventa = (totalventa + Double.parseDouble(improd.getText().toString()));
                        totalgral.setText(String.valueOf(FormatearDecimales(totalventa, 0)));

                        // With 14 lines already present, this add makes 15, and the toast warns
                        // that only one more line, the 16th, is allowed.
                        if (ListaDetalle.size() == 14) {
                            Toast.makeText(this, "Puede agregar un detalle más", Toast.LENGTH_SHORT).show();
                        }
                        cantidaddet.setText(Integer.toString(conteo));
                        if (Integer.parseInt(modificar) == 1 && mod == 1)
                            conteo = Integer.parseInt(LINEANUMERO);
                        ListaDetalleMostrar.add(conteo + " | " + codprod.getText().toString() + " | " + nomprod.getText().toString() + " | " + canprod.getText().toString() + " | " + FormatearDecimales(Double.parseDouble(PREBRUTO), 0) + " | " + totaldescuento +" | " +improd.getText().toString());
                        // The trailing ' | ' matters: split on '|' then yields 15 parts, so Borrar
                        // can read the discount amount at index 13.
                        ListaDetalle.add(conteo + " | " + CODPRODUCTO + " | " + codprod.getText().toString() + " | " + NOMPRODETALLE + " | " + canprod.getText().toString() + " | " + Double.parseDouble(PREBRUTO) + " | " + NUMIVA + " | " + COSTOULTIMO + " | " + Double.parseDouble(PREBRUTO) + " | " + improd.getText().toString() + " | " + COSTOPROMEDIO + " | " + desc_pro.getText().toString() + " | " + CODPROMOCION + " | "+ totaldescuento  + " | ");

                        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
                        carrito.setAdapter(adapter);
                        // TOTALDETALLE follows the same additions as totalventa without being
                        // shown; Grabar compares it with the saved totals.
                        TOTALDETALLE = TOTALDETALLE + Double.parseDouble(improd.getText().toString().trim());

                        codprod.setText("");
                        canprod.setText("");
                        nomprod.setText("...");
                        precprod.setText("...");
                        improd.setText("...");
                        ocultarDescuento();
                        // Restores conteo from the displayed count in case it was replaced by
                        // LINEANUMERO above.
                        conteo = Integer.parseInt(cantidaddet.getText().toString());
                        mod = 0;
                        CODPROMOCION = "0";
                        descacular = 0;
                        totaldescuento = 0;
                        codprod.requestFocus();
                        // These two lookups provide numeracionTimbrado, CODCHOFERES and CODRUTAS
                        // for Grabar.
                        traerConfiguracion();
                        traerChoferRuta();
                        Toast.makeText(this, "Producto agregado al carrito", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder dialoglimite = new AlertDialog.Builder(this);
                        dialoglimite.setTitle("Aviso!!");
                        dialoglimite.setMessage("Ya tiene 16 detalles agregados");
                        dialoglimite.setCancelable(false);
                        dialoglimite.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                        dialoglimite.show();
                        codprod.setText("");
                        canprod.setText("");
                        nomprod.setText("...");
                        precprod.setText("...");
                        improd.setText("...");
                        cantidaddet.setText(Integer.toString(conteo));
                    }

                }
            }
        }
    }
    /**
     * Removes the cart line at codelim from both lists and backs its amounts out of the totals.
     * The line total is the text after the last '|' of the display row. For example, '3 | 7801 |
     * ABC | 2 | 11000.0 | 0.0 | 22000.0' subtracts 22000.0 from totalventa and TOTALDETALLE and
     * drops conteo by one. The remaining rows keep their labels.
     */
    public void Borrar(){

        String Del = ListaDetalleMostrar.get(codelim);
        for (int i = Del.length()-1; i > 0 ; i--) {

            if(Del.charAt(i)=='|'){
                totalventa = totalventa-Double.parseDouble(Del.substring(i+1, Del.length()));
                totalgral.setText(String.valueOf(FormatearDecimales(totalventa,3)));
                conteo = conteo-1;
                cantidaddet.setText(Integer.toString(conteo));
                TOTALDETALLE = TOTALDETALLE - Double.parseDouble(Del.substring(i+1, Del.length()));
                break;
            }
        }

        // Only rows built by AddCarrito have more than 13 parts, and their index 13 is the
        // discount amount removed from impdesc. Rows reloaded in onCreate have 11 parts and leave
        // impdesc untouched.
        if (ListaDetalle.get(codelim).split("\\|").length > 13) {
            impdesc.setText(String.valueOf(Double.parseDouble(impdesc.getText().toString()) - Double.parseDouble(ListaDetalle.get(codelim).split("\\|")[13])));
        }
        // Both lists lose the same index so they stay parallel; the adapter is rebuilt rather than
        // notified.
        ListaDetalleMostrar.remove(codelim);
        ListaDetalle.remove(codelim);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
        carrito.setAdapter(adapter);

        if(Integer.parseInt(modificar)==0){
            Toast.makeText(this, "Borrado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save button handler. It requires 1 to 16 lines and, in edit mode, no line left pending by
     * Modificar. A credit sale (payment mode "1") whose total exceeds limcredito − pendiente needs
     * confirmation before Grabar runs; e.g. with 80000 free, a 100000 total asks first.
     */
    public void ValidarVenta(View view){
        if (!ListaDetalleMostrar.isEmpty() && ListaDetalleMostrar.size() <= 16){
            if ((Integer.parseInt(modificar)==1 && nomprod.getText().toString().equals("...")) || (Integer.parseInt(modificar)==0)) {
                disponible = limcredito - pendiente;
                if(totalventa > disponible && MODALIDADPAGO.equals("1")){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Alerta");
                    dialog.setMessage("Esta Venta "+" supera el Limite de Crédito, ¿Desea continuar?");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Grabar(view);
                            guardar.setEnabled(false);

                        }
                    });
                    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                else{
                    Grabar(view);
                    guardar.setEnabled(false);

                }

            }else {
                Toast.makeText(this, "Modificacion en proceso...", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast toaste = Toast.makeText(getApplicationContext(), "Verifique los detalles", Toast.LENGTH_SHORT);
            toaste.show(); }
    }

    /**
     * Reads IDSERIAL and the ACTIVADO_SERIAL flag from configuration row 1, and if the row is
     * missing, idserial keeps its current value. Grabar passes Integer.valueOf(idserial) to the
     * local insert, so the value must be numeric text.
     */
    public String ConsultarSERIAL2(){
        SQLiteDatabase dbf = new AjerureSQLite(getApplicationContext()).getReadableDatabase();
        Cursor f = dbf.rawQuery("select ACTIVADO_SERIAL, FECACTIVACION,IDSERIAL from CONFIGURACION where CODCONFIGURACION = " + "1" , null);
        if(f.moveToFirst()){
            idserial = f.getString(2);
            bandserial = f.getInt(0);
        }
        dbf.close();
        System.out.println("CONSULTACODSERIAL " + idserial);
        System.out.println("CONSULTABANDERASERIAL "+ bandserial);
        return idserial;
    }

    /**
     * Returns the installed versionName, or null when the package lookup fails.
     */
    public String obtenerVersionApp() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the cart as a sale, and needs real coordinates plus a TIPOCOMPROBANTE row with code 1.
     * It sets the fixed header values and inserts the header (new sales only) and the lines into
     * SQLite, lowering local stock. It recomputes the exempt, taxed and IVA totals, advances the
     * invoice counter, and repeats the insert over JDBC when Main.CONEX is 6. Finally it starts
     * EnviarVentaService and asks whether to print.
     */
    public void Grabar(View view){
        // Disabled at once so a second tap cannot save twice; only the retry dialog and the remote
        // duplicate check enable it again.
        guardar.setEnabled(false);
        // Either coordinate still at "..." means no location reading has arrived. Reintentar
        // re-enables saving and restarts location updates without saving anything.
        if(GPS_LONGITUD.equals("...") || GPS_LATITUD.equals("...")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atención");
            builder.setMessage("No se encuentra localizacion");
            builder.setCancelable(false);
            builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    guardar.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Obteniendo Ubicación" , Toast.LENGTH_SHORT).show();
                    locationStart();
                }
            });

            builder.show();
        }
        else{
            SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
            Cursor c = db.rawQuery("select CODCOMPROBANTE from TIPOCOMPROBANTE where CODCOMPROBANTE = 1" , null);
            if(c.moveToFirst() ){
                sqlCabecera = "";
                sqlDetalle = "";
                String comilla = "'";
                String nul = "NULL";
                CODCOMPROBANTE =c.getString(0);
                CODMONEDA = "1";

                // The send time and the record time share one timestamp in day-month-year, 24-hour
                // form.
                FECHAENVIO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                FECGRA=FECHAENVIO;
                CODSUCURSAL=codsucursalstock;
                CODUSUARIO="1";
                CODEMPRESA = "1";
                PORCENTAJEDESCUENTO="0";
                TOTALDESCUENTO="0";
                COTIZACION1 = "1";
                COTIZACION2 = "4500";
                TIPOVENTA  = "2";
                TIPOPRECIO = "0";
                ESTADO ="0";
                DIRENVIO="";
                // NUMVENTATIMBRADO is NROVENTA without its first seven characters; an NROVENTA
                // shorter than seven characters throws.
                NUMVENTATIMBRADO=NROVENTA.substring(7);
                // Replaces the stamp from the extras with the one read by traerConfiguracion.
                NROTIMBRADO=numeracionTimbrado;
                TOTALEXENTA=0;
                TOTALGRAVADA=0;
                TOTALIVA=0;
                CUOTAS="0";
                CODCHOFER = CODCHOFERES;
                CODRUTA = CODRUTAS;
                // The condition code is the payment mode plus one, e.g. "0" gives "1" and "1"
                // gives "2".
                CODCONDICION =String.valueOf(Integer.parseInt(MODALIDADPAGO)+1);
                PROMEDIOCOMISION="0";
                ENTREGADO="0";


                // Main.ConexionBD() is invoked ahead of the Main.CONEX test further down, and its
                // return value is not kept here.
                Main.ConexionBD();
                if(CODMONEDA.equals("1"))
                {
                    // Only a new sale gets a header row; in edit mode the line loop below still
                    // runs.
                    if(Integer.parseInt(modificar)!=1)
                        {
                            // The new local code is the highest CODVENTA plus one, with an empty
                            // table counting as 0; e.g. a maximum of 57 gives 58. NUMVENTA is set
                            // to NROVENTA from the extras.
                            Cursor bus = db.rawQuery("select max(CODVENTA), max(NUMVENTA) from VENTAS", null);
                                while (bus.moveToFirst()){
                                    CODVENTA=bus.getString(0);
                                    NUMVENTA=bus.getString(1);
                                    if(CODVENTA != null){CODVENTA = bus.getString(0);}else{CODVENTA = "0";}
                                    if(NUMVENTA != null){NUMVENTA = bus.getString(1);}else{NUMVENTA = "0";}
                                    CODVENTA = Integer.toString(Integer.parseInt(CODVENTA) + 1);
                                    NUMVENTA=NROVENTA;
                                    break;
                                }
                                Cursor busss = db.rawQuery("select NUMVENTA, NROTIMBRADO from VENTAS WHERE NUMVENTA = '"+NUMVENTA+"' /*AND RTRIM(NROTIMBRADO) = '"+NROTIMBRADO+"'*/", null);
                                while (busss.moveToFirst()){
                                    String NROEXTRADO = busss.getString(0);
                                    String NROTIMBD = busss.getString(1);
                                    break;
                                }
                                AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
                                CANTIDADDETALLE = cantidaddet.getText().toString();
                                // Must run before InsertVentaCab, which receives the IVA_VENTAS,
                                // IRE_VENTAS, IRP_RSP_VENTAS and NOIMPUTA_VENTAS values it loads.
                                // The totals are inserted as 0 and updated after the lines.
                                CargaImputaciones();
                                conn.InsertVentaCab(CODVENTA,CODMONEDA,CODVENDEDOR,CODCOMPROBANTE,CODCLIENTE,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMVENTA,FECHAVENTA,FECHAENVIO,PORCENTAJEDESCUENTO,String.valueOf(TOTALEXENTA),String.valueOf(TOTALGRAVADA),String.valueOf(TOTALIVA),TOTALDESCUENTO,COTIZACION1, COTIZACION2,MODALIDADPAGO, FECGRA,ESTADO,TIPOVENTA,CODPRIORIDAD,DIRENVIO,TIPOPRECIO,CODCONVENTAS,NUMVENTATIMBRADO,CODCHOFER,CODLISTA,CODCONDICION,CODRUTA,PROMEDIOCOMISION,CODPEDIDO,ENTREGADO,CUOTAS,NUMCAJA,CODEGRESO,GPS_LATITUD,GPS_LONGITUD,"0",NROTIMBRADO,CANTIDADDETALLE,IVA_VENTAS,IRE_VENTAS,IRP_RSP_VENTAS,NOIMPUTA_VENTAS, Integer.valueOf(idserial), version);
                            }
                                // Walks every ListaDetalle row, pulling fields by scanning from
                                // one '|' to the next with the shared pos index. Each value keeps
                                // its surrounding spaces (e.g. ' 10 '), hence the trim calls. The
                                // scan order must match the layout built in AddCarrito: it skips
                                // the line number, the barcode, the repeated gross price and the
                                // line total.
                                int contador = 0;
                                while (contador < ListaDetalle.size()) {
                                    String Del = ListaDetalle.get(contador);
                                    for (int j = 0; j < Del.length(); j++) {
                                        if (Del.charAt(j) == '|') {
                                            j += 1;
                                            pos = j;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            CODPRODUCTO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            DESCRIPCIONPRODUCTO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    //Obtenemos la cantidad del carrito y pasamos a BD
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            CANTIDADVENTA = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    //Obtenemos el precio del carrito con el IVA y se guarda en una variable
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            PREBRUTO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }

                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            NUMIVA = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }

                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            COSTOULTIMO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            COSTOPROMEDIO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    // Field index 11, the discount percentage.
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            DESCUENTO = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }

                                    // Field index 12, the promotion code.
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            CODPROMOCION = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }
                                    // Field index 13, the discount amount.
                                    for (int k = pos; k < Del.length(); k++) {
                                        if (Del.charAt(k) == '|') {
                                            DESC_PROM = Del.substring(pos, k);
                                            k += 1;
                                            pos = k;
                                            break;
                                        }
                                    }

                                    // The net price removes IVA from the gross price according to
                                    // the rate: rate 10 divides by 1.1, rate 5 by 1.05, and any
                                    // other rate keeps the gross price. Example: 11000 at rate 10
                                    // gives 10000.
                                    if (NUMIVA.trim().equals("10")) {
                                        PRENETO=Double.toString(Double.parseDouble(PREBRUTO)/1.1);
                                    } else if (NUMIVA.trim().equals("5")) {
                                        PRENETO=Double.toString(Double.parseDouble(PREBRUTO)/1.05);
                                    }
                                    else{ PRENETO = PREBRUTO; }

                                    // A non-zero discount percentage lowers the net price further,
                                    // e.g. 10000 at 5% becomes 9500.
                                    if(!DESCUENTO.trim().equals("0")){
                                        PRENETO = String.valueOf(Double.parseDouble(PRENETO) - (Double.parseDouble(PRENETO)) * Double.parseDouble(DESCUENTO.trim())/100);
                                    }

                                    // A line counts as exempt only when the raw field equals ' 0
                                    // ', the value 0 with the spaces the separator leaves around
                                    // it. Otherwise, 2 units at gross 11000 and net 9500 add 19000
                                    // to the taxed total and (11000 − 9500) × 2 = 3000 to IVA.
                                    // Each total is rounded to a whole number after every line.
                                    if (NUMIVA.equals(" 0 ")){
                                        TOTALEXENTA = TOTALEXENTA + (Double.parseDouble(PREBRUTO) * Double.parseDouble(CANTIDADVENTA));
                                        TOTALEXENTA = FormatearDecimales(TOTALEXENTA,0);
                                    }else{
                                        TOTALGRAVADA = TOTALGRAVADA + (Double.parseDouble(PRENETO) * Double.parseDouble(CANTIDADVENTA));
                                        TOTALGRAVADA = FormatearDecimales(TOTALGRAVADA,0);
                                        TOTALIVA = TOTALIVA + ((Double.parseDouble(PREBRUTO) - Double.parseDouble(PRENETO)) * Double.parseDouble(CANTIDADVENTA));
                                        TOTALIVA = FormatearDecimales(TOTALIVA,0);
                                        // TOTALDESCUENTO takes the cart-wide discount from impdesc
                                        // only once a taxed line is seen; with only exempt lines
                                        // it stays "0".
                                        TOTALDESCUENTO= impdesc.getText().toString();
                                    }

                                    contador = contador +1 ;
                                    // Lines are renumbered 1 to n in cart order when saved,
                                    // whatever labels were shown.
                                    LINEANUMERO = String.valueOf(contador);
                                    // The net price is stored with 2 decimals; the gross and list
                                    // prices are stored as whole numbers.
                                    PRECIOVENTANETO=  Double.toString(FormatearDecimales( Double.parseDouble(PRENETO),2));
                                    PRECIOVENTABRUTO= Double.toString(FormatearDecimales( Double.parseDouble(PREBRUTO),0));
                                    PRECIOVENTALISTA= Double.toString(FormatearDecimales( Double.parseDouble(PREBRUTO),0));
                                    IVA=NUMIVA;
                                    PORCENCOMI="1";

                                    AjerureSQLite dbs = new AjerureSQLite(getApplicationContext());
                                    dbs.InsertVentaDet(CODPRODUCTO,CODVENTA,CODMONEDA,CANTIDADVENTA,PRECIOVENTABRUTO,PRECIOVENTALISTA,IVA,PRECIOVENTANETO,PORCENCOMI,DESCUENTO,COSTOULTIMO,COSTOPROMEDIO,LINEANUMERO,CODPROMOCION,DESC_PROM);
                                    // Local stock for the configured branch drops by the sold
                                    // quantity, one update per line.
                                    db.execSQL(" UPDATE PRODUCTOSUCURSAL SET CANTIDAD =  CANTIDAD - " + CANTIDADVENTA + " WHERE CODPRODUCTO = " + CODPRODUCTO + " AND CODSUCURSAL = " + codsucursalstock);
                                    if(contador > 1) { sqlDetalle = sqlDetalle + "," ; }
                                    // Each line adds seven comma-separated values to sqlDetalle
                                    // (product, quantity, gross price, NULL, discount %,
                                    // promotion, discount amount), with a comma between lines.
                                    sqlDetalle = sqlDetalle + CODPRODUCTO + "," + CANTIDADVENTA + "," + PREBRUTO + "," + nul + "," + DESCUENTO + "," + CODPROMOCION + "," + DESC_PROM ;
                                }
                                    // Promotion fields are reset so they do not carry over into
                                    // the next product lookup.
                                    CODPROMOCION = "0";
                                    DESC_PROM = "0";
                                    CANTIDADDETALLE = cantidaddet.getText().toString();
                                    // Writes the recomputed totals and the line count onto the
                                    // header row identified by CODVENTA.
                                    db.execSQL("UPDATE VENTAS SET TOTALEXENTA=" + TOTALEXENTA + ", TOTALGRAVADA=" + TOTALGRAVADA + ", CANTIDADDETALLE=" + CANTIDADDETALLE + ", TOTALIVA=" + TOTALIVA + ", TOTALDESCUENTO= "+TOTALDESCUENTO+" WHERE CODVENTA=" + CODVENTA);
                                    // Header values for the service string, with text fields in
                                    // single quotes and a trailing comma so that sqlDetalle can
                                    // follow directly.
                                    sqlCabecera = sqlCabecera + MODALIDADPAGO + "," + CODVENDEDOR + "," + CODCLIENTE + "," + CODSUCURSAL + "," + CODLISTA + "," + CODCOMPROBANTE + "," + comilla + NUMVENTA + comilla + "," + comilla + FECHAVENTA + comilla + "," + nul + "," + NROTIMBRADO + "," + CANTIDADDETALLE + "," + comilla + GPS_LATITUD + comilla + "," + comilla + GPS_LONGITUD + comilla + "," + TOTALEXENTA + "," + TOTALGRAVADA + "," + TOTALIVA + "," + idserial + "," + comilla + version + comilla + "," ;

                                SQLiteDatabase dba = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
                                    // Advances the invoice counter: the next number is
                                    // INICIOFACTURA + 1, padded with zeros to seven digits, e.g.
                                    // 41 gives "0000042". The cod == 99 and cod == 999 cases
                                    // override the earlier branch, because 100 and 1000 have one
                                    // more digit than that range assumes; 99 ends as "0000100" and
                                    // 999 as "0001000".
                                    Cursor a = dba.rawQuery("SELECT MAX(INICIOFACTURA)  FROM CONFIGURACION where CODCONFIGURACION =1",null);
                                    if(a.moveToFirst()) {
                                        int cod=Integer.parseInt(a.getString(0));
                                        if(cod >= 1000000 && cod <=10000000 )
                                        {
                                            num = ""+(cod + 1);
                                        }
                                        if(cod >=100000 && cod < 1000000)
                                        {
                                            num = "0"+(cod + 1);
                                        }
                                        if(cod >=10000 && cod < 100000)
                                        {
                                            num = "00"+(cod + 1);
                                        }
                                        if(cod >= 1000 && cod < 10000) {
                                            num = "000"+(cod + 1);
                                        }
                                        if(cod > 99 && cod < 1000) {
                                            num = "0000"+(cod + 1);
                                        }
                                        if(cod > 9 && cod < 100) {
                                            num = "00000"+(cod + 1);
                                        }
                                        if(cod <=9) {
                                            num = "000000"+(1 + cod);
                                        }
                                        if(cod == 99) {
                                            num = "0000"+(cod + 1);
                                        }
                                        if(cod == 999) {
                                            num = "000"+(cod + 1);
                                        }

                                        // The counter is written back only for a new sale, so
                                        // editing a sale does not consume a number.
                                        if(Integer.parseInt(modificar)!=1){
                                        dba.execSQL("update CONFIGURACION SET INICIOFACTURA = "+num+" where CODCONFIGURACION =1");}

                                    }
                            }


                // Remote copy, attempted only when Main.CONEX equals 6. Any SQLException shows a
                // toast, and the method then continues on to start the service and offer printing.
                if (Main.CONEX == 6){
                    try{
                        PreparedStatement VENTAS, VENTASDETALLE2;
                        // The remote code is the remote highest CODVENTA plus one, independent of
                        // the local CODVENTA; on an empty remote table getString returns null,
                        // which Integer.parseInt rejects.
                        ResultSet rs = Main.ConexionBD().createStatement().executeQuery("select max(CODVENTA) as MAXCOD, max(NUMVENTA) as MAXNUM from VENTAS");
                            if (rs.next()) {
                                String codTempVenta = rs.getString("MAXCOD");
                                CODVENTAFINAL = String.valueOf(Integer.parseInt(codTempVenta) + 1);
                                NUMVENTA=NROVENTA;
                                AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
                                CANTIDADDETALLE = cantidaddet.getText().toString();
                                // If the invoice number already exists remotely, saving stops
                                // here: the button is re-enabled and neither the service nor the
                                // print prompt runs.
                                PreparedStatement buscaVenta = Main.ConexionBD().prepareStatement("select NUMVENTA from VENTAS where NUMVENTA = ?");
                                buscaVenta.setString(1, NUMVENTA);
                                ResultSet existente = buscaVenta.executeQuery();
                                if(existente.next()) {
                                    Toast toaste = Toast.makeText(getApplicationContext(), "Esta Factura ya esta cargada", Toast.LENGTH_LONG);
                                    toaste.show();
                                    guardar.setEnabled(true);
                                    return;
                                }else {
                                    CANTIDADDETALLE = cantidaddet.getText().toString();
                                    // Expected grand total is exempt + taxed + IVA − discount. For
                                    // example, 0 + 19000 + 3000 − 1100 = 20900, which matches the
                                    // 20900 line total that AddCarrito added for 2 units at 11000
                                    // with 5% off.
                                    TOTALGRAL=FormatearDecimales(TOTALEXENTA+TOTALGRAVADA+TOTALIVA-Double.parseDouble(TOTALDESCUENTO),0);
                                    // 43 placeholders, filled below in the same column order; the
                                    // three totals are bound as doubles and every other value as a
                                    // string.
                                    VENTAS = Main.ConexionBD().prepareStatement("INSERT INTO VENTAS (CODVENTA,CODMONEDA,CODVENDEDOR,CODCOMPROBANTE,CODCLIENTE,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMVENTA,FECHAVENTA,FECHAENVIO,PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA,TOTALDESCUENTO,COTIZACION1,COTIZACION2,MODALIDADPAGO,FECGRA,ESTADO,TIPOVENTA,CODPRIORIDAD,DIRENVIO,TIPOPRECIO,CODCONVENTAS,NUMVENTATIMBRADO,CODCHOFER,CODLISTA,CODCONDICION,CODRUTA,PROMEDIOCOMISION,CODPEDIDO,ENTREGADO,CUOTAS,NUMCAJA,CODEGRESO,GPS_LATITUD,GPS_LONGITUD,NROTIMBRADO,CANTIDADDETALLE,CODIGOSERIAL,VERSION) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    VENTAS.setString(1 ,CODVENTAFINAL);
                                    VENTAS.setString(2 ,CODMONEDA);
                                    VENTAS.setString(3 ,CODVENDEDOR);
                                    VENTAS.setString(4 ,CODCOMPROBANTE);
                                    VENTAS.setString(5 ,CODCLIENTE);
                                    VENTAS.setString(6 ,CODSUCURSAL);
                                    VENTAS.setString(7 ,CODUSUARIO);
                                    VENTAS.setString(8 ,CODEMPRESA);
                                    VENTAS.setString(9 ,NUMVENTA);
                                    VENTAS.setString(10,FECHAVENTA);
                                    VENTAS.setString(11,FECHAENVIO);
                                    VENTAS.setString(12,PORCENTAJEDESCUENTO);
                                    VENTAS.setDouble(13,TOTALEXENTA);
                                    VENTAS.setDouble(14,TOTALGRAVADA);
                                    VENTAS.setDouble(15,TOTALIVA);
                                    VENTAS.setString(16,TOTALDESCUENTO);
                                    VENTAS.setString(17,COTIZACION1);
                                    VENTAS.setString(18,COTIZACION2);
                                    VENTAS.setString(19,MODALIDADPAGO);
                                    VENTAS.setString(20,FECGRA);
                                    VENTAS.setString(21,ESTADO);
                                    VENTAS.setString(22,TIPOVENTA);
                                    VENTAS.setString(23,CODPRIORIDAD);
                                    VENTAS.setString(24,DIRENVIO);
                                    VENTAS.setString(25,TIPOPRECIO);
                                    VENTAS.setString(26,CODCONVENTAS);
                                    VENTAS.setString(27,NUMVENTATIMBRADO);
                                    VENTAS.setString(28,CODCHOFER);
                                    VENTAS.setString(29,CODLISTA);
                                    VENTAS.setString(30,CODCONDICION);
                                    VENTAS.setString(31,CODRUTA);
                                    VENTAS.setString(32,PROMEDIOCOMISION);
                                    VENTAS.setString(33,CODPEDIDO);
                                    VENTAS.setString(34,ENTREGADO);
                                    VENTAS.setString(35,CUOTAS);
                                    VENTAS.setString(36,NUMCAJA);
                                    VENTAS.setString(37,CODEGRESO);
                                    VENTAS.setString(38,GPS_LATITUD);
                                    VENTAS.setString(39,GPS_LONGITUD);
                                    VENTAS.setString(40,NROTIMBRADO);
                                    VENTAS.setString(41,CANTIDADDETALLE);
                                    VENTAS.setString(42, idserial);
                                    VENTAS.setString(43,version);
                                    VENTAS.execute();

                                    // Re-parses the same rows for the remote insert in the same
                                    // field order. Here the discount % is read with indexOf up to
                                    // the next '|', and the totals are not accumulated again.
                                    int contadords = 0;
                                    while (contadords < ListaDetalle.size()) {
                                        String Del = ListaDetalle.get(contadords);
                                        for (int j = 0; j < Del.length(); j++) {
                                            if (Del.charAt(j) == '|') {
                                                j += 1;
                                                pos = j;
                                                break;
                                            }
                                        }
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                CODPRODUCTO = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }

                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                DESCRIPCIONPRODUCTO = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        // OBTENEMOS LA CANTIDAD DEL CARRITO Y PASAMOS A VARIABLE
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                CANTIDADVENTA = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        // OBTENEMOS EL PRECIO DEL CARRITO Y PASAMOS A VARIABLE
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                PREBRUTO = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }

                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                NUMIVA = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }

                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                COSTOULTIMO = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }
                                        for (int k = pos; k < Del.length(); k++) {
                                            if (Del.charAt(k) == '|') {
                                                COSTOPROMEDIO = Del.substring(pos, k);
                                                k += 1;
                                                pos = k;
                                                break;
                                            }
                                        }

                                        DESCUENTO=Del.substring(pos, Del.indexOf('|', pos)).trim();
                                        // Computes the net price in one formula, gross / (1 +
                                        // rate/100) × (1 − discount/100); e.g. 11000 / 1.1 × 0.95
                                        // = 9500, the same as the local branch gives for rates 10
                                        // and 5.
                                        PRENETO=Double.toString(Double.parseDouble(PREBRUTO)/(1+Double.parseDouble(NUMIVA.trim())/100)*(1-Double.parseDouble(DESCUENTO)/100));
                                        contadords = contadords + 1;
                                        LINEANUMERO = String.valueOf(contadords);
                                        PRECIOVENTANETO= Double.toString(FormatearDecimales( Double.parseDouble(PRENETO),2));
                                        PRECIOVENTABRUTO= Double.toString(FormatearDecimales( Double.parseDouble(PREBRUTO),0));
                                        PRECIOVENTALISTA= Double.toString(FormatearDecimales( Double.parseDouble(PREBRUTO),0));
                                        IVA=NUMIVA;
                                        PORCENCOMI="1";
                                        LINEAPEDIDO="0";
                                        VENTASDETALLE2 = Main.ConexionBD().prepareStatement("INSERT INTO VENTASDETALLE (CODPRODUCTO,CODVENTA,CODMONEDA,CANTIDADVENTA,PRECIOVENTABRUTO,PRECIOVENTALISTA,IVA,PRECIOVENTANETO,PORCENCOMI,[DESC],COSTOULTIMO, COSTOPROMEDIO,LINEANUMERO, LINEAPEDIDO) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                        VENTASDETALLE2.setString(1,CODPRODUCTO);
                                        VENTASDETALLE2.setString(2,CODVENTAFINAL);
                                        VENTASDETALLE2.setString(3,CODMONEDA);
                                        VENTASDETALLE2.setString(4,CANTIDADVENTA);
                                        VENTASDETALLE2.setString(5,PRECIOVENTABRUTO);
                                        VENTASDETALLE2.setString(6,PRECIOVENTALISTA);
                                        VENTASDETALLE2.setString(7,IVA);
                                        VENTASDETALLE2.setString(8,PRECIOVENTANETO);
                                        VENTASDETALLE2.setString(9,PORCENCOMI);
                                        VENTASDETALLE2.setString(10,DESCUENTO);
                                        VENTASDETALLE2.setString(11,COSTOULTIMO);
                                        VENTASDETALLE2.setString(12,COSTOPROMEDIO);
                                        VENTASDETALLE2.setString(13,LINEANUMERO);
                                        VENTASDETALLE2.setString(14,LINEAPEDIDO);
                                        VENTASDETALLE2.execute();
                                        // contadordetalle counts the remote detail inserts and is
                                        // compared with CANTIDADDETALLE afterwards.
                                        contadordetalle = contadordetalle + 1;

                                        // Remote stock is lowered for the branch whose NUMSUCURSAL
                                        // matches codsucursalstock with one trailing space
                                        // appended.
                                        PreparedStatement descuentostock = Main.ConexionBD().prepareStatement("UPDATE PRODUCTOSUCURSAL SET CANTIDAD = CANTIDAD - ? WHERE CODPRODUCTO = ? AND CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?  )");
                                        descuentostock.setString(1, CANTIDADVENTA.trim());
                                        descuentostock.setString(2, CODPRODUCTO.trim());
                                        descuentostock.setString(3, codsucursalstock + " ");
                                        descuentostock.execute();
                                    }
                                VENTAS = Main.ConexionBD().prepareStatement("UPDATE VENTAS SET TOTALEXENTA = ?, TOTALGRAVADA = ?, TOTALIVA = ? WHERE CODVENTA = ?");
                                VENTAS.setDouble(1, TOTALEXENTA);
                                VENTAS.setDouble(2, TOTALGRAVADA);
                                VENTAS.setDouble(3, TOTALIVA);
                                VENTAS.setString(4, CODVENTAFINAL);
                                VENTAS.execute();

                                // The sale is marked sent locally only if every line reached the
                                // remote side and the rounded grand total equals the running
                                // TOTALDETALLE. Otherwise a failure toast is shown and the local
                                // ENVIADO flag is left unchanged.
                                String TOTG = Double.toString(FormatearDecimales(TOTALGRAL,0));
                                String TOTDET = Double.toString(FormatearDecimales(TOTALDETALLE,0));
                                if(contadordetalle == Integer.parseInt(CANTIDADDETALLE) && TOTG.equals(TOTDET)) {
                                    Toast toaste = Toast.makeText(getApplicationContext(), "VENTA GUARDADO Y ENVIADO !", Toast.LENGTH_SHORT);
                                    toaste.show();
                                    ContentValues valores = new ContentValues();
                                    valores.put("ENVIADO", "1");
                                    valores.put("FECHAENVIO", FECHAENVIO);
                                    // Sets ENVIADO to "1" and records the send time on the local
                                    // header, keyed by the local CODVENTA rather than the remote
                                    // CODVENTAFINAL.
                                    db.update("VENTAS", valores, "CODVENTA=" + CODVENTA, null);
                                }
                                else {
                                    Toast toaste = Toast.makeText(getApplicationContext(), "EL ENVÍO DE LA VENTA  NO FUÉ CORRECTO", Toast.LENGTH_SHORT);
                                    toaste.show();
                                }
                            }
                            }
                    }catch (SQLException es) {
                        Toast toaste = Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR, INTENTELO DE NUEVO! "+es.getMessage(), Toast.LENGTH_SHORT);
                        toaste.show();
                    }

                }
                // The service receives the header and line values as one string plus the local
                // sale code; it starts whether or not the remote copy succeeded.
                Intent enviarVenta = new Intent(VentaDetalle.this, EnviarVentaService.class);
                enviarVenta.putExtra("sqlVenta" , sqlCabecera + sqlDetalle);
                enviarVenta.putExtra("codventa", CODVENTA);
                startService(enviarVenta);

                // Clears the visible cart and keeps the saved code for the print dialog.
                carrito.setAdapter(null);
                codventa=CODVENTA;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Importante");
                builder.setMessage("¿ Desea imprimir comprobante?");
                builder.setCancelable(false);
                // Confirmar opens the print screen through imprimir; Cancelar closes this screen
                // through cancelar.
                builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        imprimir(codventa);
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelar();
                    }
                });
                builder.show();
            }
            else{
                Toast toast = Toast.makeText(this, "No tiene un tipo de comprobante asignado !", Toast.LENGTH_SHORT);
                toast.show();
            }

            db.close();
        }

    }

    /**
     * In edit mode, takes the long-pressed line back into the entry form. It reads the line number
     * from the display row, reloads that stored line and fills name, quantity, price and barcode.
     * It then locks the barcode, sets mod to 1 and removes the line with Borrar, and AddCarrito
     * later re-adds it under the same label.
     */
    public void Modificar(){
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        String Del = ListaDetalleMostrar.get(codelim);
        // The display row starts with the line number followed by ' | ', so cutting two characters
        // before the next field start yields the number, e.g. '12 | ...' gives '12'.
        for (int j = 0; j < Del.length(); j++) {
            if (Del.charAt(j) == '|') {
                j+=1;
                pos = j;
                LINEANUMERO = Del.substring(0, pos-2);
                break;
            }
        }

        // Looks up the stored line by codventa and line number; column 10 is the barcode that is
        // put back into codprod.
        Cursor cME = db.rawQuery("SELECT VD.CODPRODUCTO, LINEANUMERO, RTRIM(P.DESPRODUCTO)AS DESPRODUCTO, VD.CANTIDADVENTA, \n"+
                "VD.PRECIOVENTABRUTO, VD.PRECIOVENTANETO, VD.PRECIOVENTALISTA,VD.IVA, VD.COSTOULTIMO, IVA.COHEFICIENTE, P.CODIGOBARRA \n"+
                "FROM VENTASDETALLE VD \n"+
                "INNER JOIN PRODUCTOS P ON VD.CODPRODUCTO = P.CODPRODUCTO\n"+
                "INNER JOIN IVA IVA ON P.CODIVA = IVA.CODIVA WHERE CODVENTA =  "+codventa+" AND LINEANUMERO = " +LINEANUMERO,null);
        if (cME.moveToNext()) {
            CODPRODUCTO = cME.getString(0);
            LINEANUMERO = cME.getString(1);
            DESPRODUCTO = cME.getString(2);
            CANTIDADVENTA = cME.getString(3);
            PREBRUTO  = Double.toString(cME.getDouble(4));
            PRENETO = cME.getString(5);
            PRECIOVENTALISTA = cME.getString(6);
            NUMIVA = cME.getString(7);
            COSTOULTIMO = cME.getString(8);
            COHEFICIENTE = cME.getString(9);
        }
        nomprod.setText(DESPRODUCTO);
        canprod.setText(CANTIDADVENTA);
        precprod.setText(PREBRUTO);
        codprod.setText(cME.getString(10));
        codprod.setEnabled(false);

        mod=1;
        Borrar();

    }

    /**
     * Print button handler for a stored sale; it uses codventa, which edit mode takes from the
     * extras and Grabar sets after saving.
     */
    public void Mandar_impresion(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Importante");
        builder.setMessage("¿ Desea imprimir comprobante?");
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                imprimir(codventa);

            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Opens the print screen with the sale code and the edit flag. For a new sale this screen
     * finishes behind it; in edit mode it stays open so the user comes back to it.
     */
    public void imprimir(String codventa ){
        Intent intent = new Intent(VentaDetalle.this, Impresion.class);
        intent.putExtra("codventa", codventa);
        intent.putExtra("modificar", modificar);
        startActivity(intent);
        if (Integer.parseInt(modificar)!=1)finish();
    }

    /**
     * Both branches close the screen.
     */
    public void cancelar() {
        if (Integer.parseInt(modificar)==1){
            finish();
        }else{
            finish();
        }
    }

    /**
     * Starts network and GPS updates into Local every 5000 ms, with no minimum distance. If GPS is
     * off, the location settings screen opens first. Without the fine-location permission it
     * requests it with code 1000 and returns, and onRequestPermissionsResult calls this method
     * again once the permission is granted.
     */
    public void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local.setVentaDetalle(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, Local);

    }

    /**
     * Restarts location setup only for request 1000 when the first result is granted; a denial
     * leaves the coordinates at "...", so Grabar keeps asking for a location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
            }
        }
    }

    /**
     * Stops updates to Local so that the listener does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
        super.onDestroy();
    }

    /**
     * Reverse-geocodes to at most one address when neither coordinate is exactly 0.0; an
     * IOException from the geocoder is only printed.
     */
    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder =
                        new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In edit mode, back simply finishes the screen; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (Integer.parseInt(modificar)==1){
            finish();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Search button handler; does the same lookup as pressing Enter in the barcode field.
     */
    public void Busqueda(View view ){
        ConsultaProducto();
    }

    /**
     * Loads the sales and purchases imputation parameters from CONPARAMETRO row 1 into fields; if
     * the row is missing they keep their previous values, which start as null.
     */
    public void CargaImputaciones(){
        SQLiteDatabase con = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor g=con.rawQuery("select IVA_VENTAS,IRE_VENTAS, IRP_RSP_VENTAS, NOIMPUTA_VENTAS, IVA_COMPRAS, IRE_COMPRAS, IRP_RSP_COMPRAS,NOIMPUTA_COMPRAS\n" +
                                       "from CONPARAMETRO where CODCONPARAMETRO = 1" ,null);
        if(g.moveToFirst()) {
            IVA_VENTAS = g.getString(0);
            IRE_VENTAS = g.getString(1);
            IRP_RSP_VENTAS = g.getString(2);
            NOIMPUTA_VENTAS = g.getString(3);
            IVA_COMPRAS = g.getString(4);
            IRE_COMPRAS = g.getString(5);
            IRP_RSP_COMPRAS = g.getString(6);
            NOIMPUTA_COMPRAS = g.getString(7); }
    }

    /**
     * Location listener whose effect is to write each reading as text into GPS_LATITUD and
     * GPS_LONGITUD of the enclosing activity, replacing the "..." placeholder that Grabar tests.
     */
    public class Localizacion implements LocationListener {
        /**
         * Set by locationStart; the callbacks below write through the enclosing instance instead
         * of this reference.
         */
        VentaDetalle ventaDetalle;

        public VentaDetalle getVentaDetalle() {
            return ventaDetalle;
        }

        public void setVentaDetalle(VentaDetalle ventaDetalle) {
            this.ventaDetalle = ventaDetalle;
        }

        @Override
        public void onLocationChanged(Location loc) {
            String latitud;
            String longitud = "";
            latitud = ("" + loc.getLatitude());
            longitud = ("" + loc.getLongitude());
            GPS_LATITUD = latitud;
            GPS_LONGITUD = longitud;
        }


        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Only logs provider status changes; the stored coordinates are not affected.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }

}
