/*
 * Registers a new customer from four form fields (document number, RUC, names, surnames), fills
 * every other CLIENTES column with fixed codes, empty text or zero, and returns NUMCLIENTE to the
 * caller as "datos". grabarClienteNuevo sets the public fields first, then calls Main.ConexionBD()
 * and reads Main.CONEX. With CONEX 0 it saves only to local SQLite, numbering the customer from
 * the local max CODCLIENTE and refusing a NUMCLIENTE already stored. Otherwise it numbers from the
 * server's max, stores the row locally through InsertClientes and then inserts the same record on
 * the server over JDBC. A duplicate number or a server error leaves the form open with a Toast.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClienteRapidoActivity extends AppCompatActivity {

    /**
     * One customer record named after the CLIENTES columns; grabarClienteNuevo sets them before
     * either insert, and both insert paths read them in the same column order.
     */
    public String CODCLIENTE,CODUSUARIO,CODEMPRESA,CODPLANCUENTA,CODZONA,CODCOBRADOR,CODVENDEDOR,CODTIPOCLIENTE,NUMCLIENTE,NOMBRE;
    public String APELLIDO,NUMCEDULA,RUC,DIRECCION,TELEFONO,CELULAR,FAX,EMAIL,WEB,LIMCREDITO,FECHAINGRESO,FECGRA,PORCENTAJE;
    public String OBSERVACION,DIASVENCIMIENTO,CONDICIONVENTA,DIRENVIO,CLIENTEEXENTO,CODIGOCOMISION,NUMEROTOL,CODSUCURSAL,FECHANACIMIENTO,CODEJECUTIVOCTA;
    public String CODCIRCUITO,CODLISTA,ESTADOCLIENTE,CODCIUDAD,BARRIO,CODCHOFER,CODRUTA,CODRUBROCLIENTE,TIPOCLIENTE,MAYORISTA,GPS_LATITUD,GPS_LONGITUD;

    EditText nrodocumento, nroruc, nombre, apellidos;
    Button btngrabar, btncancelar;
    /**
     * Created with new rather than started by Android, so here it serves only as the holder of
     * ConexionBD() and of the CONEX flag read right after calling it.
     */
    MainActivity Main   =   new MainActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_rapido);
        nrodocumento    =   (EditText)findViewById(R.id.nrodocumento);
        nroruc          =   (EditText)findViewById(R.id.nroruc);
        nombre          =   (EditText)findViewById(R.id.nombre);
        apellidos       =   (EditText)findViewById(R.id.apellidos);
        btngrabar       =   (Button)findViewById(R.id.btnagrabar);
        btncancelar     =   (Button)findViewById(R.id.btncancelar);

    }

    /**
     * Sends NUMCLIENTE back under "datos" with RESULT_OK and closes; reached only after a save
     * attempt that did not return early.
     */
    public void pasarDatos(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("datos",NUMCLIENTE);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no customer
     * number.
     */
    public void salirClienteRapido(View view){
        finish();
    }

    /**
     * Builds the record from the form and defaults, then saves it locally only or locally and on
     * the server depending on Main.CONEX; bd is opened up front, and the duplicate return, the
     * error return and the normal end each close it.
     */
    public void grabarClienteNuevo(View v){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());

        SQLiteDatabase bd = admin.getWritableDatabase();
        // FECGRA and FECHAINGRESO are read from the clock in two separate calls with
        // day-month-year and 24-hour time, so they can differ by a second if the clock ticks
        // between them.
        FECGRA            = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        CODUSUARIO        = "1";
        CODEMPRESA        = "1";
        CODPLANCUENTA     = "449";
        CODZONA           = "1";
        CODCOBRADOR       = "1";
        CODVENDEDOR       = "8";
        CODTIPOCLIENTE    = "2";

        // The trimmed document number fills both NUMCLIENTE and NUMCEDULA.
        NUMCLIENTE          =   nrodocumento.getText().toString().trim();//NUMERO DE CLIENTE TAMBIEN ES EL NUMERO DE CEDULA
        NOMBRE              =   nombre.getText().toString().trim().toUpperCase();//NOMBRES
        APELLIDO            =apellidos.getText().toString().trim().toUpperCase();//APELLIDOS
        NUMCEDULA           =nrodocumento.getText().toString().trim();//CEDULA

        // RUC is not trimmed, so when the document field is blank NUMCLIENTE takes the RUC with
        // any surrounding spaces; if both are blank, NUMCLIENTE is the empty string and the
        // duplicate check and inserts use that.
        RUC                 =nroruc.getText().toString();//RUC
        if(NUMCLIENTE.equals("")){NUMCLIENTE = RUC;};//SI EL NUMERO DE CLIENTE ESTA VACIO LE PONDREMOS EL NRO DE RUC
        DIRECCION           =  "";//DIRECCION
        TELEFONO            = "";//TELEFONO
        CELULAR             = ""; //CELULAR
        FAX                 = "";//FAX
        WEB                 = "";//WEB
        LIMCREDITO          = "0";//LIMITE DE CREDITO
        FECHAINGRESO        = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        PORCENTAJE          = "0";//PORCENTAJE
        OBSERVACION         = "";//OBSERVACION
        DIASVENCIMIENTO     = "0";//DIAS VENCIMIENTO
        CONDICIONVENTA      = "";//CONDICION DE VENTA
        DIRENVIO            = "";//DIRECCION DE ENVIO
        CLIENTEEXENTO       = "";//CLIENTE EXENTO
        CODSUCURSAL         = "";//SUCURSAL DEL CLIENTE
        CODIGOCOMISION      = "";//CODIGO DE COMISION
        NUMEROTOL           = "";//NUMERO DE TOL
        FECHANACIMIENTO     = "";//FECHA DE NACIMIENTO
        CODEJECUTIVOCTA     = "";
        CODCIRCUITO         = "";//CIRCUITO
        CODLISTA            = "1";//CODIGO DE LA LISTA DE PRECIOS
        ESTADOCLIENTE       = ""; //ESTADO DEL CLIENTE
        CODCIUDAD           = ""; //CODIGO DE LA CIUDAD
        BARRIO              = ""; //DEL BARRIO DEL CLIENTE
        CODCHOFER           = "1";//CODIGO DEL CHOFER
        CODRUTA             = "1";//CODIGO DE LA RUTA
        TIPOCLIENTE         = ""; //TIPO DE CLIENTE
        MAYORISTA           = "0";//MAYORISTA
        GPS_LATITUD         = "";//LATITUD GPS
        GPS_LONGITUD        = ""; //LONGITUD GPS
        CODRUBROCLIENTE     = "1";//RUBRO DEL CLIENTE
          // These replace the empty GPS values just set, so both save paths store this literal in
          // GPS_LATITUD and GPS_LONGITUD.
          GPS_LONGITUD = "...";
          GPS_LATITUD  =  "...";
            Main.ConexionBD();
            // CONEX 0 selects the offline path: the customer is kept only in local SQLite, as the
            // Toast at the end of this branch tells the user.
            if(Main.CONEX == 0){

                //  CALCULAMOS EL MAXIMO DE CODCLIENTE EN LA TABLA CLIENTES
                Cursor  max =   bd.rawQuery("select max(CODCLIENTE) from CLIENTES",null);
                // max() returns one row even on an empty table, and its NULL is then treated as 0;
                // the next code is max plus one, so a stored max of "41" gives "42". A non-numeric
                // max makes parseInt throw NumberFormatException.
                if(max.moveToFirst())
                {
                    if(max.getString(0)!=null){
                        CODCLIENTE = max.getString(0);
                    }else{
                        CODCLIENTE = "0";
                    }
                    CODCLIENTE = Integer.toString(Integer.parseInt(CODCLIENTE) + 1);
                }
                max.close();

                //verificamos si este cliente esta en la tabla
                Cursor  existe =   bd.rawQuery("select NUMCLIENTE from CLIENTES WHERE NUMCLIENTE = ?",new String[]{NUMCLIENTE});
                // A row with the same NUMCLIENTE blocks the save; cursor and database are closed
                // before returning, and the form stays open because pasarDatos is not reached.
                // This check runs only on the offline path.
                if(existe.moveToFirst()){
                    Toast.makeText(getApplicationContext(), "ESTE CLIENTE YA FUE CARGADO",Toast.LENGTH_LONG).show();
                    existe.close();
                    bd.close();
                    return;
                }
                existe.close();

                //si llegamos aqui es porque todo esta bien y podemos insertar al cliente
                AjerureSQLite AjerureSQLite =   new AjerureSQLite(getApplicationContext());
                // Arguments follow the same CLIENTES column order as the server INSERT; this goes
                // through a fresh helper object rather than through bd.
                AjerureSQLite.InsertClientes(CODCLIENTE,CODUSUARIO,CODEMPRESA,CODPLANCUENTA,CODZONA,CODCOBRADOR,CODVENDEDOR,
                        CODTIPOCLIENTE,NUMCLIENTE,NOMBRE,APELLIDO,NUMCEDULA,RUC,DIRECCION,TELEFONO,
                        CELULAR,FAX,EMAIL,WEB,LIMCREDITO,FECHAINGRESO,
                        FECGRA,PORCENTAJE,OBSERVACION,DIASVENCIMIENTO,CONDICIONVENTA,DIRENVIO,CLIENTEEXENTO,
                        CODIGOCOMISION,NUMEROTOL,CODSUCURSAL,FECHANACIMIENTO,CODEJECUTIVOCTA,CODCIRCUITO,CODLISTA,
                        ESTADOCLIENTE,CODCIUDAD,BARRIO,CODCHOFER,CODRUTA,CODRUBROCLIENTE,TIPOCLIENTE,MAYORISTA,GPS_LATITUD,GPS_LONGITUD);


                Toast.makeText(getApplicationContext(),"GUARDADO, SE ENVIARA DESPUES !",Toast.LENGTH_SHORT).show();

            }else {//**SI LA TERMINAL YA ESTA ENLAZADA AL SERVIDOR CENTRAL, GRABAREMOS DIRECTAMENTE DESDE AQUI
                try {
                    Statement st  = Main.ConexionBD().createStatement();
                    // The new code comes from the server's max (NULL on an empty table reads as 0),
                    // so the local and server rows share the same CODCLIENTE.
                    ResultSet rs  = st.executeQuery("select max(CODCLIENTE) as MAXCOD from CLIENTES");
                    if (rs.next()) {
                        // A server max of 57 gives CODCLIENTE "58".
                        CODCLIENTE  =   String.valueOf(rs.getInt("MAXCOD") + 1);
                        AjerureSQLite AjerureSQLite =   new AjerureSQLite(getApplicationContext());
                        // The local row is written before the server INSERT runs, so if that
                        // INSERT throws, a local copy with this code already exists.
                        AjerureSQLite.InsertClientes(CODCLIENTE,CODUSUARIO,CODEMPRESA,CODPLANCUENTA,CODZONA,CODCOBRADOR,CODVENDEDOR,
                                CODTIPOCLIENTE,NUMCLIENTE,NOMBRE,APELLIDO,NUMCEDULA,RUC,DIRECCION,TELEFONO,
                                CELULAR,FAX,EMAIL,WEB,LIMCREDITO,FECHAINGRESO,
                                FECGRA,PORCENTAJE,OBSERVACION,DIASVENCIMIENTO,CONDICIONVENTA,DIRENVIO,CLIENTEEXENTO,
                                CODIGOCOMISION,NUMEROTOL,CODSUCURSAL,FECHANACIMIENTO,CODEJECUTIVOCTA,CODCIRCUITO,CODLISTA,
                                ESTADOCLIENTE,CODCIUDAD,BARRIO,CODCHOFER,CODRUTA,CODRUBROCLIENTE,TIPOCLIENTE,MAYORISTA,GPS_LATITUD,GPS_LONGITUD);
                        // Parameters 1 to 45 bind in the order of this column list; moving a
                        // column means renumbering every later setString.
                        PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO CLIENTES (CODCLIENTE,  CODUSUARIO,  CODEMPRESA,  CODPLANCUENTA, CODZONA,  CODCOBRADOR,  CODVENDEDOR,   CODTIPOCLIENTE,  NUMCLIENTE, NOMBRE,  APELLIDO,  NUMCEDULA, RUC,   DIRECCION,  TELEFONO, CELULAR,  FAX, EMAIL,  WEB,  LIMCREDITO,  FECHAINGRESO, FECGRA,  PORCENTAJE, OBSERVACION,  DIASVENCIMIENTO,  CONDICIONVENTA,  DIRENVIO,  CLIENTEEXENTO, CODIGOCOMISION,  NUMEROTOL,  CODSUCURSAL, FECHANACIMIENTO, CODEJECUTIVOCTA,   CODCIRCUITO,  CODLISTA,  ESTADOCLIENTE,  CODCIUDAD,  BARRIO,   CODCHOFER, CODRUTA, CODRUBROCLIENTE,  TIPOCLIENTE,  MAYORISTA,GPS_LATITUD, GPS_LONGITUD) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                        pst.setString(1, CODCLIENTE);
                        pst.setString(2, CODUSUARIO);
                        pst.setString(3, CODEMPRESA);
                        pst.setString(4, CODPLANCUENTA);
                        pst.setString(5, CODZONA);
                        pst.setString(6, CODCOBRADOR);
                        pst.setString(7, CODVENDEDOR);
                        pst.setString(8, CODTIPOCLIENTE);
                        pst.setString(9, NUMCLIENTE);
                        pst.setString(10, NOMBRE);
                        pst.setString(11, APELLIDO);
                        pst.setString(12, NUMCEDULA);
                        pst.setString(13, RUC);
                        // Every parameter bound to null gets SQL NULL on the server instead of the
                        // field value passed to InsertClientes, for example DIRECCION to WEB in
                        // parameters 14 to 19.
                        pst.setString(14, null);
                        pst.setString(15, null);
                        pst.setString(16, null);
                        pst.setString(17, null);
                        pst.setString(18, null);
                        pst.setString(19, null);
                        pst.setString(20, LIMCREDITO);
                        pst.setString(21, FECHAINGRESO);
                        pst.setString(22, FECGRA);
                        pst.setString(23, PORCENTAJE);
                        pst.setString(24, null);
                        pst.setString(25, DIASVENCIMIENTO);
                        pst.setString(26, null);
                        pst.setString(27, null);
                        pst.setString(28, null);
                        pst.setString(29, null);
                        pst.setString(30, null);
                        pst.setString(31, null);
                        pst.setString(32, null);
                        pst.setString(33, null);
                        pst.setString(34, null);
                        pst.setString(35, CODLISTA);
                        pst.setString(36, null);
                        pst.setString(37, null);
                        pst.setString(38, null);
                        pst.setString(39, CODCHOFER);
                        pst.setString(40, CODRUTA);
                        pst.setString(41, CODRUBROCLIENTE);
                        pst.setString(42, null);
                        pst.setString(43, MAYORISTA);
                        pst.setString(44, GPS_LATITUD);
                        pst.setString(45, GPS_LONGITUD);
                        // Any SQLException from this call or from the statements before it goes to
                        // the catch below.
                        pst.execute();
                        Toast.makeText(this, "Registro Grabado con éxito!!", Toast.LENGTH_SHORT).show();
                    }
                }catch (SQLException ev){
                    // The form stays open for another try; pasarDatos is not called, so no
                    // NUMCLIENTE is returned as saved.
                    Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR, INTENTELO DE NUEVO! "  + ev.getMessage() ,Toast.LENGTH_LONG).show();
                    // bd is closed here too because this return skips the close at the end of the
                    // method.
                    bd.close();
                    return;
                }
            }
            // Reached on both paths, except after the duplicate return and a server error.
            pasarDatos();
             // finish() inside pasarDatos only asks for the activity to close, so this close still
             // runs after it.
             bd.close();
         }

}
