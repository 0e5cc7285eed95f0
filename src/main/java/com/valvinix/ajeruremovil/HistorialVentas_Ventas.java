/*
 * Lists the sales stored in the local SQLite database for one typed day and uploads the unsent
 * ones to a remote database. A TextWatcher keeps the date field in dd-MM-yyyy form and resets the
 * filter spinner on every edit. Picking a spinner option runs one listing method, which queries
 * VENTAS (or NOTIFICACIONVENTA) and replaces the shared ListaSQlite and the list adapter. Enviar
 * reads the same day's rows with ENVIADO = 0 and, through Main.ConexionBD(), inserts each one as a
 * new remote header with its detail lines. It then lowers remote stock and marks the local row as
 * sent.
 */
package com.valvinix.ajeruremovil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistorialVentas_Ventas extends AppCompatActivity {

    /**
     * Its whole text, placeholder letters included, is bound as the FECHAVENTA parameter in Todas,
     * Enviadas, NoEnviadas and Enviar, so only rows whose FECHAVENTA equals that exact text match.
     */
    private EditText fecha;

    public String user;

    private Spinner filtro;

    /**
     * Each listing method and a successful send give it a new ArrayAdapter rather than changing
     * the existing one.
     */
    ListView ListViewVentas;
    ArrayAdapter adapter;
    Button enviar;

    /**
     * Shared between the listing methods, which each replace it, and Enviar, which only goes on
     * when it is non-empty. A listing must have run before Enviar, because until then the field is
     * null.
     */
    ArrayList<String> ListaSQlite;

    /**
     * Scratch holders for the local VENTAS row being sent. Enviar reassigns them for every row
     * before the remote insert reads them, so they carry nothing needed from one row to the next.
     */
    public String

            CODVENTA, CODMONEDA, CODVENDEDOR, CODCOMPROBANTE,

            CODCLIENTE, CODSUCURSAL, CODUSUARIO, CODEMPRESA, PORCENTAJEDESCUENTO,

            COTIZACION1, COTIZACION2,  MODALIDADPAGO,

            FECGRA, ESTADO, TIPOVENTA, TIPOPRECIO,

            CODLISTA, CODCONDICION, PROMEDIOCOMISION,

            CODPEDIDO, ENTREGADO, CUOTAS, GPS_LATITUD, GPS_LONGITUD, CODPRODUCTO,

            CODEGRESO,  CANTIDADDETALLE, NROTIMBRADO, VERSION;

    public int CONEX, IDSERIAL;

    /**
     * The three totals are read with getDouble and bound with setDouble, while the other amounts
     * stay strings on both sides.
     */
    public double TOTALGRAVADA, TOTALEXENTA, TOTALIVA;

    /**
     * Refilled for each detail line inside Enviar's inner loop. DESCUENTO and LINEAPEDIDO are
     * always set to "0" there and never read from the local table.
     */
    public String PRECIOVENTALISTA,

            PRECIOVENTABRUTO, PRECIOVENTANETO, COSTOULTIMO, IVA, DESCUENTO, TOTALDESCUENTO,

            PORCENCOMI, COSTOPROMEDIO, LINEAPEDIDO, LINEANUMERO, CANTIDAD;

    public String

            NUMVENTA, FECHAVENTA, FECHAENVIO, fechaventacon;

    /**
     * CODVENTAFINAL is the key the sale gets in the remote VENTAS table. NUMVENTAFINAL is copied
     * from the local NUMVENTA unchanged.
     */
    public String

            NUMVENTAFINAL, CODVENTAFINAL,

            DIRENVIO,

            NUMVENTATIMBRADO, CODCHOFER,

            CODRUTA;

    /**
     * Opcion holds the text of the chosen spinner entry, which the switch in onCreate compares
     * against its case labels.
     */
    public String

            Opcion, CODPRIORIDAD, CODCONVENTAS, NUMCAJA,

            FECHANOTIFICACION,

            CODNOTIFICACION;

    /**
     * Only two members are used here: ConexionBD(), whose result serves as a java.sql.Connection,
     * and the CONEX flag, which Enviar reads after calling it.
     */
    MainActivity Main = new MainActivity();

    /**
     * Wires the date mask, the send button, the list and the filter spinner. Nothing is listed
     * until an option other than the first is picked.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas_ventas);

        // Formats the typed digits as dd-MM-yyyy while the user writes
        TextWatcher tw = new TextWatcher() {
            // Holds the last text the watcher wrote itself. fecha.setText below fires
            // onTextChanged again, and the equality test against this value ends that nested call
            // instead of reformatting forever.
            private String current = "";
            // Placeholder shown for the positions not yet typed.
            private String ddmmyyyy = "DDMMYYYY";
            // Reused only to find how many days the typed month has.
            private Calendar cal = Calendar.getInstance();
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged (CharSequence s, int start, int bf, int count) {

                // Any edit drops the spinner back to the prompt entry and hides the send button.
                // This forces the user to pick a filter again for the new date. Spinner does not
                // report a reselection of the item already selected, so without this reset the
                // same option could not be rerun.
                filtro.setSelection(0);
                enviar.setVisibility(View.INVISIBLE);

                if (!s.toString().equals(current)) {
                    // Keeps only digits, because the regex removes both non-digits and dots. The
                    // dashes and placeholder letters written by earlier passes are stripped here
                    // too.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.","");
                    String cleanC = current.replaceAll("[^\\d.]|\\.","");
                    int cl = clean.length();
                    // Cursor position in the formatted text: the digit count plus one for each
                    // dash already passed. Three digits give 3 + 1 = 4, the spot right after
                    // "12-0" in "12-0M-YYYY".
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    // If the digits did not change, the user only deleted a dash. Stepping back
                    // one place stops the cursor from moving ahead of where the user was.
                    if (clean.equals(cleanC)) sel--;
                    if (clean.length() < 8){
                        // With fewer than eight digits, the rest is filled from the placeholder.
                        // "120" becomes "120" + "MYYYY" = "120MYYYY", shown as "12-0M-YYYY".
                        clean += ddmmyyyy.substring(clean.length());}

                    else{
                        // Only the first eight digits are used, so any extra digit typed is
                        // dropped when the text is rebuilt.
                        int day = Integer.parseInt(clean.substring(0,2));
                        int mon = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));
                        // The month is clamped to 1..12 before it sets the calendar, so "15"
                        // becomes 12.
                        if(mon < 1) mon = 1;
                        else if(mon > 12) mon = 12;
                        // Day 1 first, so today's day does not roll a shorter month into the next.
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.MONTH, mon-1);
                        // The year is clamped to 1900..2100 and set before getActualMaximum, so
                        // February gets 29 days in a leap year.
                        if(year<1900) year = 1900;
                        else if(year>2100) year = 2100;
                        cal.set(Calendar.YEAR, year);
                        // The day is capped at the month's last day. For "31022023", the day is
                        // 31, the month 2 and the year 2023; February 2023 has 28 days, so the day
                        // becomes 28 and the text "28-02-2023".
                        day = day > cal.getActualMaximum(Calendar.DATE) ? cal.getActualMaximum(Calendar.DATE) : day;
                        // %02d pads the day and month to two places. A clamped year always has
                        // four digits, so the result is eight characters, which the substrings
                        // below need.
                        clean = String.format("%02d%02d%02d",day,mon,year);}
                    clean = String.format("%s-%s-%s", clean.substring(0, 2), clean.substring(2,4),clean.substring(4, 8));

                    if (sel < 0){sel = 0;}
                    current = clean;
                    fecha.setText(current);
                    // The cursor position is kept within 0 and the text length, since the estimate
                    // can run past the end of the text.
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        fecha = (EditText) findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);

        enviar = (Button)findViewById(R.id.enviar);

        //LISTVIEW
        ListViewVentas = (ListView)findViewById(R.id.lista);

        //SPINNER
        this.filtro = (Spinner) findViewById(R.id.filtro);
        // Index 0 is a prompt with no case in the switch, so selecting it lists nothing. The
        // onTextChanged reset relies on this.
        String[] opciones = {"   OPCIONES","TODAS", "ENVIADAS", "NO ENVIADAS", "INICIO - FIN", "NO GUARDADAS"};

        ArrayAdapter adp = new ArrayAdapter(this, android.R.layout.simple_spinner_item, opciones);
        filtro.setAdapter(adp);

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Dispatch matches the exact display text, so any entry renamed in opciones must
                // be renamed in its case label too.
                Opcion = filtro.getSelectedItem().toString();

                switch (Opcion){
                    case "TODAS" :

                        Todas();

                        break;
                    case "ENVIADAS" :

                        Enviadas();

                        break;
                    case "NO ENVIADAS" :

                        NoEnviadas();

                        break;
                    case "INICIO - FIN" :

                        InicioFin();

                        break;
                    case "NO GUARDADAS" :

                        NoGuardadas();

                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

   }


    /**
     * Lists every sale of the typed date, sent or not, and hides the send button. Each row reads
     * "NUMVENTA | ENVIADO | TOTAL | FECHAVENTA".
     */
    private void Todas(){

        enviar.setVisibility(View.INVISIBLE);

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String fec = fecha.getText().toString();

        // TOTAL is TOTALGRAVADA + TOTALIVA − TOTALDESCUENTO, so 1000 + 100 − 50 shows as 1050.
        // TOTALEXENTA is not part of the sum.
        Cursor cursor = bd.rawQuery("SELECT NUMVENTA, ENVIADO, (TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECHAVENTA FROM VENTAS WHERE FECHAVENTA = ?", new String[]{fec});

        if (cursor.moveToFirst()) {
            do {
                ListaSQlite.add(cursor.getString(0)+"  |  "+ cursor.getString(1)+"  |  "+ cursor.getString(2 )+"  |  "+ cursor.getString(3));
            } while(cursor.moveToNext());
        }
        cursor.close();
        bd.close();

        adapter= new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewVentas.setAdapter(adapter);
        Toast.makeText(this, "eliminado", Toast.LENGTH_SHORT).show();

    }

    /**
     * Lists the typed date's sales with ENVIADO = 1. The last column shows FECGRA instead of
     * FECHAVENTA.
     */
    private void Enviadas(){

        enviar.setVisibility(View.INVISIBLE);

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String fec = fecha.getText().toString();

        Cursor cursor = bd.rawQuery("SELECT NUMVENTA, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM VENTAS WHERE ENVIADO = 1 AND FECHAVENTA = ?", new String[]{fec});

        if (cursor.moveToFirst()) {
            do {
                ListaSQlite.add(cursor.getString(0)+"  |  "+ cursor.getString(1)+"  |  "+ cursor.getString(2)+"  |  " +cursor.getString(3));
            } while(cursor.moveToNext());
        }
        cursor.close();
        bd.close();

        adapter= new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewVentas.setAdapter(adapter);

    }
    /**
     * Lists the typed date's unsent sales. This uses the same filter Enviar later uploads with, so
     * the list shows what a send would process.
     */
    private void NoEnviadas(){

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String fec = fecha.getText().toString();

        Cursor cursor = bd.rawQuery("SELECT NUMVENTA, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM VENTAS WHERE ENVIADO = 0 AND FECHAVENTA = ?", new String[]{fec});

        if (cursor.moveToFirst()) {
            // The send button appears only when at least one unsent row exists for that date.
            enviar.setVisibility(View.VISIBLE);
            do {
                ListaSQlite.add(cursor.getString(0)+"  |  "+ cursor.getString(1)+"  |  "+ cursor.getString(2)+"  |  "+ cursor.getString(3));
            } while(cursor.moveToNext());
        }
        cursor.close();
        bd.close();
        adapter= new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewVentas.setAdapter(adapter);

    }
    /**
     * Lists all local sales with no date filter. The typed date is ignored.
     */
    private void InicioFin(){

        enviar.setVisibility(View.INVISIBLE);

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor cursor = bd.rawQuery("SELECT NUMVENTA, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM VENTAS", null);

        if (cursor.moveToFirst()) {
            do {
                ListaSQlite.add(cursor.getString(0)+"  |  "+ cursor.getString(1)+"  |  "+ cursor.getString(2)+"  |  " +cursor.getString(3));
            } while(cursor.moveToNext());
        }
        cursor.close();
        bd.close();

        adapter= new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewVentas.setAdapter(adapter);


    }

    /**
     * Uploads each unsent local sale of the typed date, one row at a time. A row that fails, or
     * finds no connection, keeps ENVIADO = 0 and the loop moves on, so pressing again retries only
     * what is still unsent.
     */
    public void Enviar (View view){

        // Disabled against repeated taps while the sales are sent, and enabled again at the end.
        enviar.setEnabled(false);

        // This gate tests the last listing shown, not the rows the query below returns.
        if(ListaSQlite.isEmpty()) {
            Toast.makeText(this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String fec = fecha.getText().toString();

            // The column order here fixes the getString/getInt indexes used below. Adding or
            // moving a column means shifting every index after it.
            Cursor fila = bd.rawQuery("SELECT CODVENTA, CODMONEDA, CODVENDEDOR, CODCOMPROBANTE, " +
                    "CODCLIENTE,CODSUCURSAL, CODUSUARIO, CODEMPRESA, NUMVENTA, FECHAVENTA, FECHAENVIO," +
                    "PORCENTAJEDESCUENTO, TOTALEXENTA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO," +
                    "COTIZACION1, COTIZACION2, MODALIDADPAGO, FECGRA, ESTADO, TIPOVENTA," +
                    "CODPRIORIDAD, DIRENVIO, TIPOPRECIO, CODCONVENTAS, NUMVENTATIMBRADO, CODCHOFER," +
                    "CODLISTA, CODCONDICION, CODRUTA, PROMEDIOCOMISION, CODPEDIDO, ENTREGADO, CUOTAS," +
                    "NUMCAJA, CODEGRESO, GPS_LATITUD, GPS_LONGITUD, CANTIDADDETALLE, NROTIMBRADO," +
                    "CODIGOSERIAL, VERSION FROM VENTAS WHERE ENVIADO = 0 AND FECHAVENTA = ?", new String[]{fec});

            while (fila.moveToNext()) {

                // The connection is checked per row through Main.CONEX after this call.
                // ConexionBD() is called again for each remote statement below rather than kept in
                // a variable.
                Main.ConexionBD();

                if(Main.CONEX==1) {

                    CODVENTA = fila.getString(0);
                    CODMONEDA = fila.getString(1);
                    CODVENDEDOR = fila.getString(2);
                    CODCOMPROBANTE = fila.getString(3);
                    CODCLIENTE = fila.getString(4);
                    CODSUCURSAL = fila.getString(5);

                    // Only the text "null" is replaced, by the fixed value "7". equals is called
                    // on the value itself, so this column, like CODCHOFER and CODRUTA below, must
                    // not be SQL NULL.
                    if(CODSUCURSAL.equals("null")){

                        CODSUCURSAL = "7";
                    }

                    CODUSUARIO = fila.getString(6);
                    CODEMPRESA = fila.getString(7);
                    NUMVENTA = fila.getString(8);
                    FECHAVENTA = fila.getString(9);
                    FECHAENVIO = fila.getString(10);
                    PORCENTAJEDESCUENTO = fila.getString(11);
                    TOTALEXENTA = fila.getDouble(12);
                    TOTALGRAVADA = fila.getDouble(13);
                    TOTALIVA = fila.getDouble(14);
                    TOTALDESCUENTO = fila.getString(15);
                    COTIZACION1 = fila.getString(16);
                    COTIZACION2 = fila.getString(17);
                    MODALIDADPAGO = fila.getString(18);
                    FECGRA = fila.getString(19);
                    ESTADO = fila.getString(20);
                    TIPOVENTA = fila.getString(21);
                    // Columns stored as the text "null" are turned into a real null, so the remote
                    // insert gets SQL NULL instead of that string.
                    CODPRIORIDAD = "null".equals(fila.getString(22)) ? null : fila.getString(22);
                    DIRENVIO = fila.getString(23);
                    TIPOPRECIO = fila.getString(24);
                    CODCONVENTAS = "null".equals(fila.getString(25)) ? null : fila.getString(25);
                    NUMVENTATIMBRADO = fila.getString(26);
                    CODCHOFER = fila.getString(27);

                    if (CODCHOFER.equals("null")) {

                        CODCHOFER = null;
                    }

                    CODLISTA = fila.getString(28);
                    CODCONDICION = fila.getString(29);
                    CODRUTA = fila.getString(30);

                    if (CODRUTA.equals("null")) {

                        CODRUTA = null;
                    }

                    PROMEDIOCOMISION = fila.getString(31);
                    CODPEDIDO = "null".equals(fila.getString(32)) ? null : fila.getString(32);
                    ENTREGADO = fila.getString(33);
                    CUOTAS = fila.getString(34);
                    NUMCAJA = "null".equals(fila.getString(35)) ? null : fila.getString(35);
                    CODEGRESO = "null".equals(fila.getString(36)) ? null : fila.getString(36);
                    GPS_LATITUD = fila.getString(37);
                    GPS_LONGITUD = fila.getString(38);
                    // The stored FECHAENVIO read above is replaced by the current time in
                    // dd-MM-yyyy HH:mm:ss. This send time goes to both the remote row and the
                    // local update.
                    FECHAENVIO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    CANTIDADDETALLE = fila.getString(39);
                    NROTIMBRADO = fila.getString(40);
                    // Column 41 is CODIGOSERIAL and is bound as an int into the remote
                    // CODIGOSERIAL column.
                    IDSERIAL = fila.getInt(41);
                    VERSION = fila.getString(42);


                    try{
                        // The duplicate check uses the sale number plus date, not CODVENTA,
                        // because the remote key is assigned freshly below and never matches the
                        // local one.
                        PreparedStatement statement = Main.ConexionBD().prepareStatement("select NUMVENTA from VENTAS where NUMVENTA = ? AND FECHAVENTA = ?");
                        statement.setString(1, NUMVENTA);
                        statement.setString(2, FECHAVENTA);
                        ResultSet rs;
                        rs = statement.executeQuery();

                        // A remote sale with the same number and date counts as already sent: the
                        // local row is marked sent and the loop goes on with the next row.
                        if(rs.next()){

                            // This branch also re-enables the button in the middle of the loop.
                            Toast.makeText(getApplicationContext(), "La Factura"+ NUMVENTA +" ya esta Enviada",Toast.LENGTH_LONG).show();
                            enviar.setEnabled(true);

                            ContentValues registro = new ContentValues();
                            registro.put("ENVIADO", "1");
                            registro.put("FECHAENVIO", FECHAENVIO);
                            bd.update("VENTAS", registro, "CODVENTA=?", new String[]{CODVENTA});
                            continue;

                            }

                       else{

                            Statement stmt = Main.ConexionBD().createStatement();
                            ResultSet MaxCod;

                            MaxCod = stmt.executeQuery("select max(CODVENTA) as MAXCOD, max(NUMVENTA) as MAXNUM from VENTAS");

                            if (MaxCod.next()) {

                                // The new remote key is the remote maximum plus one. A maximum of
                                // 1520 gives 1521, and an empty table 1. The local CODVENTA is kept
                                // only to find the detail lines and the local row.
                                CODVENTAFINAL = String.valueOf(MaxCod.getInt("MAXCOD") + 1);

                                // The number is sent unchanged. The local NUMVENTA update further
                                // down therefore writes back the same value.
                                NUMVENTAFINAL = NUMVENTA;

                                PreparedStatement insert =

                                        Main.ConexionBD().prepareStatement("INSERT into VENTAS (CODVENTA, CODMONEDA, CODVENDEDOR, CODCOMPROBANTE, " +
                                                "CODCLIENTE, CODSUCURSAL, CODUSUARIO, CODEMPRESA, NUMVENTA, FECHAVENTA,\n" +
                                                " FECHAENVIO, PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA," +
                                                " TOTALDESCUENTO, COTIZACION1, COTIZACION2,  MODALIDADPAGO, FECGRA, ESTADO, TIPOVENTA," +
                                                " CODPRIORIDAD, DIRENVIO, TIPOPRECIO, CODCONVENTAS, NUMVENTATIMBRADO, CODCHOFER, CODLISTA," +
                                                " CODCONDICION, CODRUTA, PROMEDIOCOMISION, CODPEDIDO, ENTREGADO, CUOTAS," +
                                                " NUMCAJA, CODEGRESO, GPS_LATITUD, GPS_LONGITUD, NROTIMBRADO,"+
                                                " CANTIDADDETALLE, CODIGOSERIAL, VERSION) "+
                                                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                                // The indexes follow the INSERT column list, not the local SELECT
                                // order. For example, CANTIDADDETALLE is column 39 locally but
                                // parameter 41 here. The list and the "?" marks must both stay at
                                // 43.
                                insert.setString(1, CODVENTAFINAL); //codventa
                                insert.setString(2, CODMONEDA); //codmoneda
                                insert.setString(3, CODVENDEDOR); //codvendedor
                                insert.setString(4, CODCOMPROBANTE); //codcomprobante
                                insert.setString(5, CODCLIENTE); //codigocliente
                                insert.setString(6, CODSUCURSAL); //codsucursal
                                insert.setString(7, CODUSUARIO); //codusuario
                                insert.setString(8, CODEMPRESA); //codempresa
                                insert.setString(9, NUMVENTAFINAL); //numventa
                                insert.setString(10, FECHAVENTA); //fechaventa
                                insert.setString(11, FECHAENVIO); //fechaenvio
                                insert.setString(12, PORCENTAJEDESCUENTO); //porcentajedescuento
                                insert.setDouble(13, TOTALEXENTA); //totalexenta
                                insert.setDouble(14, TOTALGRAVADA); //totalgravada
                                insert.setDouble(15, TOTALIVA); //totaliva
                                insert.setString(16, TOTALDESCUENTO); //totaldescuento
                                insert.setString(17, COTIZACION1);//cotizacion1
                                insert.setString(18, COTIZACION2);//cotizacion2
                                insert.setString(19, MODALIDADPAGO); //modalidadpago
                                insert.setString(20, FECGRA); //fecgra
                                insert.setString(21, ESTADO);//estado
                                insert.setString(22, TIPOVENTA);//tipoventa
                                insert.setString(23, CODPRIORIDAD);//codprioridad
                                insert.setString(24, DIRENVIO);//direnvio
                                insert.setString(25, TIPOPRECIO);//tipoprecio
                                insert.setString(26, CODCONVENTAS);//codconventas
                                insert.setString(27, NUMVENTATIMBRADO);//numventatimbrado
                                insert.setString(28, CODCHOFER);//codchofer
                                insert.setString(29, CODLISTA);//codlista
                                insert.setString(30, CODCONDICION);//codcondicion
                                insert.setString(31, CODRUTA);//ruta
                                insert.setString(32, PROMEDIOCOMISION);//promediocomision
                                insert.setString(33, CODPEDIDO); //codpedido
                                insert.setString(34, ENTREGADO); //entregado
                                insert.setString(35, CUOTAS);//cuotas
                                insert.setString(36, NUMCAJA); //numcaja
                                insert.setString(37, CODEGRESO);//codegreso
                                insert.setString(38, GPS_LATITUD);//latitud
                                insert.setString(39, GPS_LONGITUD);//longitud
                                insert.setString(40, NROTIMBRADO);//nrotimbrado
                                insert.setString(41, CANTIDADDETALLE);//cantidad detalle
                                insert.setInt(42, IDSERIAL); //id serial
                                insert.setString(43, VERSION);//version

                                insert.execute();
                                insert.close();

                                //CODVENTASDETALLE

                                String strSQLDetalle = "select CODPRODUCTO, CODVENTA, LINEANUMERO," +
                                        "CODMONEDA,CANTIDADVENTA,PRECIOVENTABRUTO," +
                                        "PRECIOVENTANETO,PRECIOVENTALISTA,COSTOULTIMO," +
                                        "IVA,[DESC],PORCENCOMI, COSTOPROMEDIO from VENTASDETALLE where CODVENTA = ?";

                                // The detail lines are found by the local CODVENTA but inserted
                                // under CODVENTAFINAL, which moves them to the new remote key.
                                Cursor detalle = bd.rawQuery(strSQLDetalle, new String[]{CODVENTA});

                                while (detalle.moveToNext()) {

                                    // Column 1 (CODVENTA) and column 10 ([DESC]) are read but not
                                    // used. [DESC] is bracket-quoted because DESC is an SQL
                                    // keyword.
                                    CODPRODUCTO = detalle.getString(0);
                                    LINEANUMERO = detalle.getString(2);
                                    // This overwrites the header's CODMONEDA field with the line's
                                    // value. The header was inserted before, so only code that
                                    // runs after this loop would see the changed value.
                                    CODMONEDA = detalle.getString(3);
                                    CANTIDAD = detalle.getString(4);
                                    PRECIOVENTABRUTO = detalle.getString(5);
                                    PRECIOVENTANETO = detalle.getString(6);
                                    PRECIOVENTALISTA = detalle.getString(7);
                                    COSTOULTIMO = detalle.getString(8);
                                    IVA = detalle.getString(9);
                                    DESCUENTO = "0";
                                    PORCENCOMI = detalle.getString(11);
                                    COSTOPROMEDIO = detalle.getString(12);
                                    LINEAPEDIDO = "0";

                                    PreparedStatement insertDetalle =

                                            Main.ConexionBD().prepareStatement("INSERT INTO VENTASDETALLE (CODPRODUCTO," +
                                                    "CODVENTA,LINEANUMERO,CODMONEDA," +
                                                    "CANTIDADVENTA,PRECIOVENTABRUTO," +
                                                    "PRECIOVENTANETO,PRECIOVENTALISTA," +
                                                    "COSTOULTIMO,IVA,[DESC],PORCENCOMI, COSTOPROMEDIO, LINEAPEDIDO)" +
                                                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                                    insertDetalle.setString(1, CODPRODUCTO);
                                    insertDetalle.setString(2, CODVENTAFINAL);
                                    insertDetalle.setString(3, LINEANUMERO);
                                    insertDetalle.setString(4, CODMONEDA);
                                    insertDetalle.setString(5, CANTIDAD);
                                    insertDetalle.setString(6, PRECIOVENTABRUTO);
                                    insertDetalle.setString(7, PRECIOVENTANETO);
                                    insertDetalle.setString(8, PRECIOVENTALISTA);
                                    insertDetalle.setString(9, COSTOULTIMO);
                                    insertDetalle.setString(10, IVA);
                                    insertDetalle.setString(11, DESCUENTO);
                                    insertDetalle.setString(12, PORCENCOMI);
                                    insertDetalle.setString(13, COSTOPROMEDIO);
                                    insertDetalle.setString(14, LINEAPEDIDO);
                                    insertDetalle.execute();

                                    // Stock is lowered only in this insert branch, so a sale found
                                    // as a duplicate does not reduce stock a second time. Selling
                                    // 3 of a product with stock 10 in branch CODSUCURSAL leaves 7.
                                    PreparedStatement updateInventario =

                                            Main.ConexionBD().prepareStatement("UPDATE PRODUCTOSUCURSAL SET CANTIDAD = CANTIDAD - ? WHERE CODPRODUCTO = ? AND CODSUCURSAL = ?");

                                    updateInventario.setString(1, CANTIDAD);
                                    updateInventario.setString(2, CODPRODUCTO);
                                    updateInventario.setString(3, CODSUCURSAL);
                                    updateInventario.execute();

                                    insertDetalle.close();
                                    updateInventario.close();

                                }
                                detalle.close();

                                // The statements run one by one with no transaction. If an
                                // SQLException hits after the header insert, the local row keeps
                                // ENVIADO = 0, and a later try marks it sent at the duplicate check.
                                ContentValues registro = new ContentValues();

                                // The local row is marked sent only after the header and all its
                                // lines went through. An exception earlier leaves it unsent.
                                registro.put("NUMVENTA", NUMVENTAFINAL);
                                registro.put("ENVIADO", "1");
                                registro.put("FECHAENVIO", FECHAENVIO);

                                bd.update("VENTAS", registro, "CODVENTA=?", new String[]{CODVENTA});

                            }

                            // Reached only by the insert branch, because the duplicate branch
                            // continues before this point. This second update repeats the ENVIADO
                            // and FECHAENVIO values just written.
                            Toast.makeText(getApplicationContext(), "VENTA ENVIADA !", Toast.LENGTH_SHORT).show();
                            ContentValues registro2 = new ContentValues();

                            registro2.put("ENVIADO", "1");
                            registro2.put("FECHAENVIO", FECHAENVIO);

                            bd.update("VENTAS", registro2, "CODVENTA=?", new String[]{CODVENTA});

                            enviar.setVisibility(View.INVISIBLE);

                            // Clearing the list does not end the loop, which walks the cursor
                            // fila. The remaining unsent rows are still sent.
                            ListaSQlite.clear();

                            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                            ListViewVentas.setAdapter(adapter);

                        }}catch(SQLException e){

                    // Only SQLException is caught. The message is shown, and the loop goes on with
                    // the next row.
                    Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO\n" + e.toString(), Toast.LENGTH_SHORT).show();

                }

            } else {

                // Without a connection the row is skipped with this toast. The next row calls
                // ConexionBD() and checks again.
                Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, NO SE ENCUENTRA CONEXIÓN!", Toast.LENGTH_SHORT).show();
            }

            }
            fila.close();
            bd.close();
        }
        enviar.setEnabled(true);
    }


    /**
     * Lists the NOTIFICACIONVENTA records rather than sales and ignores the date. It leaves the
     * send button's visibility unchanged.
     */
    private void NoGuardadas(){

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Each row reads "CODNOTIFICACION | CODCLIENTE | CODVENDEDOR | FECHANOTIFICACION".
        Cursor cursor = bd.rawQuery("SELECT CODNOTIFICACION, CODCLIENTE, CODVENDEDOR, FECHANOTIFICACION FROM NOTIFICACIONVENTA", null);

        if (cursor.moveToFirst()) {
            do {
                ListaSQlite.add(cursor.getString(0) + "  |  " + cursor.getString(1) + "  |  " + cursor.getString(2)+"  |  "+ cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        bd.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewVentas.setAdapter(adapter);

    }

}
