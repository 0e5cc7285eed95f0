/*
 * Gates entry to the app behind a serial activation and a vendor sign-in. On start it checks
 * whether the local SQLite file exists, seeds configuration row 1, and loads the server connection
 * fields into the MainActivity instance held in Main. It then reads the activation flag and shows
 * the serial dialog while that flag is 0, creates the PROMOCION and CONPARAMETRO tables when
 * missing, and tries to add two VENTASDETALLE columns. The vendor code is resolved against the
 * local VENDEDOR table or picked in VendedoresActivity, and Ingresar then opens MainActivity with
 * a user label and the vendor code. The bandserial field ties the dialog, back handling and the
 * stored activation flag together.
 */
package com.valvinix.ajeruremovil;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoginActivity extends AppCompatActivity {
    /**
     * In this class it holds the server connection settings set by traerDatosIp and supplies the
     * JDBC connection through ConexionBD() when the serial dialog queries the server.
     */
    MainActivity Main=new MainActivity();
    private EditText user;
    private EditText pass;
    private EditText codven;
    private TextView nomven;
    private String consulta;
    public int requestCode = 0;
    public String coduser;
    private ImageButton buscar;
    /**
     * True when the local database file could be opened read-only in checkDataBase, meaning it
     * already existed when that check ran.
     */
    public boolean siconex;
    Statement st;
    public String codigoserial;
    private String estadoserial;
    private String idserial;
    private String nuevo;
    private String nroVersion;
    /**
     * Activation flag: while 0 the serial dialog is shown and back sends the task away; it becomes
     * 1 once a serial is accepted, and that value is what ConfirmarSERIAL writes to
     * ACTIVADO_SERIAL.
     */
    public int bandserial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs first, so siconex reflects whether the file existed before any helper in this
        // method opened the database.
        checkDataBase();
        if (!siconex){insertarSERIALPRUEBA();}else
        {
            traerDatosIp();
        }
        // Seeding runs again on every start regardless of siconex, and its trailing traerDatosIp
        // call reloads the connection fields into Main.
        insertarSERIALPRUEBA();
        // Reset before ConsultarSERIAL, so a missing configuration row leaves the flag at 0 and
        // the dialog appears.
        bandserial=0;
        ConsultarSERIAL();
        nroVersion=obtenerVersionApp();

        // The dialog is shown before the views below are bound and stays over the login form until
        // a serial is accepted.
        if (bandserial==0)
        {
            createLoginDialogo();
        }
        agregarTabla();
        agregarTablaContable();
        user   = (EditText)findViewById(R.id.user);
        pass   = (EditText)findViewById(R.id.pass);
        codven = (EditText)findViewById(R.id.codven);
        nomven = (TextView)findViewById(R.id.nomven);
        buscar = (ImageButton)findViewById(R.id.buscar);
        user.requestFocus();


        // Enter on the vendor field resolves the code, or opens the vendor picker when the field
        // is empty; returning true consumes the key.
        codven.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Perform action on key press
                    ConsultaVendedor();
                    return true;
                }
                return false;
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the vendor picker launched from ConsultaVendedor; its "datos" extra is
        // the chosen code, which is looked up again to fill the name and coduser.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                codven.setText(data.getStringExtra("datos"));
                ConsultaVendedor();
            }
        }
    }

    /**
     * Resolves the typed vendor code to a name. An empty field or an unknown code opens
     * VendedoresActivity for a result with request 1, so the choice loops back through
     * onActivityResult into this method. A non-match clears the field and resets the name to
     * "...", the marker Ingresar treats as no vendor.
     */
    private void ConsultaVendedor(){
        if (codven.getText().toString().equals("")) {
                            Intent intent = new Intent(this,VendedoresActivity.class);
                            intent.putExtra("coduso", 2);
                            startActivityForResult(intent, 1);
        }else{
        AjerureSQLite ajerureSQLite = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = ajerureSQLite.getWritableDatabase();
        String buscarven=   codven.getText().toString();
        // Both sides are right-trimmed so padded codes match the typed text, and the code is bound
        // as a parameter; typing 5 matches a row whose NUMVENDEDOR trims to "5".
        String SQLselect =  "select RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) from VENDEDOR where RTRIM(NUMVENDEDOR)=?";
        Cursor fila = db.rawQuery(SQLselect,new String[]{buscarven});
            if(fila.moveToFirst()){
                // coduser keeps the trimmed stored code that Ingresar later hands to MainActivity.
                coduser = fila.getString(0);
                nomven.setText(fila.getString(1));
            }
            else{
                codven.setText("");
                nomven.setText("...");
                Toast.makeText(this, "No existe Vendedor con el codigo ingresado", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this,VendedoresActivity.class);
                intent.putExtra("coduso", 2);
                startActivityForResult(intent, 1);
            }
            fila.close();
            db.close();
        }
    }

    /**
     * Opening read-only does not create the file, so a missing database raises SQLiteException and
     * sets siconex to false.
     */
    public void checkDataBase(){
        SQLiteDatabase checkDB           = null;
        String nombreDB        = "AjerureDB";
        java.io.File dbFile    = getDatabasePath(nombreDB);
        String pathDB          = dbFile.toString();
        try{
            checkDB        = SQLiteDatabase.openDatabase(pathDB, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            siconex        = true;

        }catch (SQLiteException e){
            siconex        = false;
            Log.e("Error","No existe la base de datos "+e.getMessage());
        }

    }
    /**
     * Creates PROMOCION only when sqlite_master lists no table of that name, then tries to add
     * CODPROMOCION and IMPORTE_DESC to VENTASDETALLE.
     */
    public void agregarTabla(){
        AjerureSQLite ajerureSQLite = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = ajerureSQLite.getReadableDatabase();
        String SQLselect = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'PROMOCION'";
        Cursor cursor = db.rawQuery(SQLselect, null);
        if (cursor.moveToFirst()) {

            String existe = cursor.getString(0);

        } else {
            String SQLcreate = "CREATE TABLE [PROMOCION]( " +
                    "[CODPROMOCION] [numeric](18, 0) NOT NULL," +
                    "[NUMPROMOCION] [char](20) ," +
                    "[CODPRODUCTO] [numeric](18, 0) ," +
                    "[CODLISTA] [numeric](9,0) ," +
                    "[PORCEN_DESC] [numeric](18, 5) ," +
                    "[TOTAL_LIM_DESC] [numeric](18, 5) ," +
                    "[UTILIZADO_DESC] [numeric](18, 5) ," +
                    "[SALDO_DESC] [numeric](18, 5) ," +
                    "[FECHA_INICIO] [datetime] ,"+
                    "[FECHA_FIN] [datetime] ,"+
                    "[INDEFINIDO] [tinyint](9, 0) ," +
                    "[ESTADO] [tinyint](9,0) ," +
                    "[CANTIDAD] [numeric](18, 5) ," +
                    "[CODUSUARIO] [numeric](9, 0) ," +
                    "[CODEMPRESA] [numeric](9, 0) ," +
                    "[FECGRA] [datetime]," +
                    "[CODSUCURSAL] [numeric](9, 0) )";
            db.execSQL(SQLcreate);
        }
        cursor.close();
        // Once the columns exist, each later start gets a duplicate-column error here, which is
        // only logged; both ALTERs share one try, so if the first throws the second is not
        // attempted.
        try{
            db.execSQL("ALTER TABLE VENTASDETALLE "+
                    "ADD CODPROMOCION NUMERIC(18,5)");
            db.execSQL("ALTER TABLE VENTASDETALLE "+
                    "ADD IMPORTE_DESC NUMERIC(18,5)");
        }catch (Exception ex){
            Log.e("AG",ex.toString());
        }
        ajerureSQLite.close();
        db.close();
    }
    public void Ingresar(View v){
        if (user.getText().toString().equals("admin") && pass.getText().toString().equals("admin")) {
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("user", user.getText().toString());
            startActivity(intent);
            finish();
        }else{
            // The vendor path needs a code and a resolved name: nomven reads "..." after a failed
            // lookup, so an unknown code is refused with the empty-parameters toast.
            if (!codven.getText().toString().equals("") && !nomven.getText().toString().equals("..."))
            {
            Intent intent = new Intent(this,MainActivity.class);
            // The label joins code and name, so code 5 with name VENTAS NORTE gives "5 - VENTAS
            // NORTE"; coduser travels as a separate extra.
            intent.putExtra("user", codven.getText().toString()+" - "+nomven.getText().toString());
            intent.putExtra("coduser", coduser);
            startActivity(intent);
            finish();
            } else{
                Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same lookup as pressing Enter in the vendor code field.
     */
    public void Busqueda(View v){
        ConsultaVendedor();
    }

    /**
     * Builds the serial activation dialog. Only an accepted serial sets bandserial to 1, stores it
     * through ConfirmarSERIAL and dismisses the dialog; an empty input, an unknown or used serial,
     * a connection failure or an exception leaves it open with a toast.
     */
    public void createLoginDialogo() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = (View) inflater.inflate(R.layout.dialogo_serial, null);
        builder.setView(view);
        Button buttonaceptar=(Button)view.findViewById(R.id.buttonaceptar);
        final EditText serial =(EditText)view.findViewById(R.id.serial_input);

        final AlertDialog dialog = builder.create();

        buttonaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codigoserial = serial.getText().toString();
                try {
                    if (codigoserial.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Ingrese un codigo serial", Toast.LENGTH_SHORT).show();
                    }
                    else if (codigoserial.equals("MITSUBISHI"))
                    {
                        bandserial=1;

                        ConfirmarSERIAL();
                        Toast.makeText(getApplicationContext(), "CODIGO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    else
                    {
                        // Validate the serial against the server
                        consulta= "SELECT RTRIM(isnull(ESTADO,1)) as ESTADO,CODIGOSERIAL AS CODIGOSERIAL FROM AJERURESERIALES WHERE RTRIM(ISNULL(dbo.fnLeeClave(CONVERT(VARBINARY(8000),NUMSERIAL ,0)),'')) = RTRIM(?)";
                        // conectado records whether the statement was prepared; when the
                        // connection fails the toast shows, the query is skipped and estadoserial
                        // keeps whatever it held before.
                        int conectado = 0;
                        PreparedStatement sentencia = null;
                        try
                        {
                            sentencia = Main.ConexionBD().prepareStatement(consulta);
                            sentencia.setString(1, codigoserial);
                            st = sentencia;
                            conectado = 1;
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), "No hay Conexion !", Toast.LENGTH_SHORT).show();
                        }
                        try
                        {
                            if (conectado==1)
                            {
                                ResultSet rset = sentencia.executeQuery();

                                // If several serial rows match, the last one read wins. ESTADO
                                // comes through isnull(...,1), so a row with no status counts as
                                // unavailable below.
                                while (rset.next())
                                {
                                    estadoserial=rset.getString("ESTADO");
                                    idserial=rset.getString("CODIGOSERIAL");
                                }
                                rset.close();
                                st.close();
                            }

                        }
                        catch (SQLException ex)
                        {
                            Toast.makeText(getApplicationContext(), "No hay Conexion !", Toast.LENGTH_SHORT).show();
                        }

                        // null means no row was read, "1" means already activated, and any other
                        // status activates the serial.
                        if (estadoserial==null)
                        {
                            Toast.makeText(getApplicationContext(), "El codigo serial no existe", Toast.LENGTH_SHORT).show();
                        }
                        else if (estadoserial.equals("1"))
                        {
                            Toast.makeText(getApplicationContext(), "El codigo serial no esta disponible", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try
                            {
                                // The row is marked used by its CODIGOSERIAL, the value read just
                                // above; local activation still goes ahead if this update throws.
                                consulta= "UPDATE AJERURESERIALES SET ESTADO = 1, FECACTIVACION = GETDATE() WHERE CODIGOSERIAL ="+idserial;
                                PreparedStatement preparedStatement = Main.ConexionBD().prepareStatement(consulta);
                                preparedStatement.executeUpdate();
                            }
                            catch (SQLException se)
                            {

                            }
                            bandserial=1;

                            ConfirmarSERIAL();
                            Toast.makeText(getApplicationContext(), "CODIGO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(), ex.toString(),Toast.LENGTH_LONG).show();
                }
            }
        });
        // While not activated, back on the dialog moves the app to the background instead of
        // closing it, so the dialog can't be left without a serial.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && bandserial==0){
                    moveTaskToBack(true);
                    return true;}
                return false;
            }
        });
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        // Sends the task to the background while not activated; super still runs afterwards.
        if (bandserial==0)
        {
            moveTaskToBack(true);
        }
        super.onBackPressed();
    }
    /**
     * Reads ACTIVADO_SERIAL of configuration row 1 into bandserial and returns it; with no row the
     * field keeps its prior value, which onCreate sets to 0.
     */
    public int ConsultarSERIAL(){
        AjerureSQLite ajerureSQLite = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = ajerureSQLite.getReadableDatabase();
        String SQLselect =  "select ACTIVADO_SERIAL, FECACTIVACION,IDSERIAL from CONFIGURACION where CODCONFIGURACION = "+1;
        Cursor fila = db.rawQuery(SQLselect,null);
        if(fila.moveToFirst()){
            bandserial=fila.getInt(0);
        }
        db.close();
        return bandserial;
    }
    /**
     * Writes the current bandserial and idserial into configuration row 1; nothing changes when
     * that row doesn't exist.
     */
    public void ConfirmarSERIAL(){


        ContentValues contentValues = new ContentValues();
        contentValues.put("ACTIVADO_SERIAL", bandserial);
        contentValues.put("IDSERIAL",  idserial);
        contentValues.put("FECACTIVACION","SELECT date('now')");
        AjerureSQLite ajerureSQLite=new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db=ajerureSQLite.getWritableDatabase();

        try
        {
            db.update("CONFIGURACION",contentValues,"CODCONFIGURACION = 1",null );

        }
        catch (SQLiteConstraintException sc)
        {
        }

        db.close();

    }
    /**
     * Seeds configuration row 1 with activation 0, server connection fields, login defaults and
     * company details, then loads the connection fields into Main via traerDatosIp.
     */
    public void insertarSERIALPRUEBA()
    {


        ContentValues contentValues = new ContentValues();
        contentValues.put("CODCONFIGURACION", 1);
        contentValues.put("ACTIVADO_SERIAL", 0);
        contentValues.put("DIRECCIONIP",  "203.0.113.10:1433");
        contentValues.put("INSTANCIASQL",  "BASEDEMO");
        contentValues.put("USUARIOSQL","usuario_demo");
        contentValues.put("PASSSQL","CHANGE_ME");
        contentValues.put("USUARIO","admin");
        contentValues.put("PASSUSUARIO","admin");
        contentValues.put("DESEMPRESA","EMPRESA DEMO S.A.");
        contentValues.put("RUCCONTRIBUYENTE","00000000-0");
        contentValues.put("TELEFONO", "TEL. 0000-000000");
        contentValues.put("DIRECCION","CALLE EJEMPLO 123");
        AjerureSQLite ajerureSQLite=new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db=ajerureSQLite.getWritableDatabase();

        try
        {
            db.insert("CONFIGURACION",null,contentValues);
        }
        catch (SQLiteConstraintException sc)
        {
            Toast.makeText(getApplicationContext(), sc.getMessage(),Toast.LENGTH_LONG).show();
        }

        db.close();
        traerDatosIp();

    }

    /**
     * Copies address, instance, SQL user and password from the first CONFIGURACION row the query
     * returns into Main; with no rows Main is left unchanged.
     */
    public void traerDatosIp()
    {
        AjerureSQLite ajerureSQLite=new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db=ajerureSQLite.getWritableDatabase();
        String sql;
        sql = "SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION";
        String direccion;
        String instancia;
        String usuariosql;
        String passsq;
        Cursor fila = db.rawQuery(sql,null);
        if (fila.moveToFirst()){
              direccion= fila.getString(0);
              instancia = fila.getString(1);
              usuariosql= fila.getString(2);
              passsq=fila.getString(3);
              Main.setIp(direccion);
              Main.setBasedatos(instancia);
              Main.setUsuariobd(usuariosql);
              Main.setPassbd(passsq);
        }
        fila.close();
        db.close();
    }
    /**
     * Returns the installed versionName, or null when the package lookup fails.
     */
    public String obtenerVersionApp()
    {
        try
        {PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same check-then-create pattern as agregarTabla, here for CONPARAMETRO, with no column
     * changes afterwards.
     */
    public void agregarTablaContable() {
        AjerureSQLite ajerureSQLite = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = ajerureSQLite.getReadableDatabase();
        String SQLselect = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'CONPARAMETRO'";
        Cursor cursor = db.rawQuery(SQLselect, null);
        if (cursor.moveToFirst()) {

            String existe = cursor.getString(0);

        } else {
            String SQLcreate = "CREATE TABLE [CONPARAMETRO]( " +
                    "[CODCONPARAMETRO] [numeric](9, 0) , " +
                    "[CUENTAIVADEBE] [numeric](25, 0) , " +
                    "[CUENTAIVAHABER] [numeric](25, 0) , " +
                    "[CUENTACOMPRA] [numeric](25, 0) , " +
                    "[CUENTAVENTA] [numeric](25, 0) , " +
                    "[CUENTARESULTADO] [numeric](25, 0) , " +
                    "[FIN] [char](10) , " +
                    "[PERIODOMES] [char](2) , " +
                    "[CUENTAREVALUO] [numeric](25, 0) , " +
                    "[CUENTADEPRECIACION] [numeric](25, 0) , " +
                    "[CUENTADEPREACUMULADA] [numeric](25, 0) , " +
                    "[CUENTATEMPORAL1] [numeric](25, 0) , " +
                    "[CUENTATEMPORAL2] [numeric](25, 0) , " +
                    "[CUENTATEMPORAL3] [numeric](25, 0) , " +
                    "[CUENTATEMPORAL4] [numeric](25, 0) , " +

                    "[FORMULARIONRO] [char](10) , " +
                    "[NROORDEN2] [char](15) , " +
                    "[CODUSUARIO] [numeric](9, 0) , " +
                    "[CODEMPRESA] [numeric](9, 0) , " +
                    "[CODSUCURSAL] [numeric](9, 0) , " +
                    "[CODMODELO] [numeric](5, 0) , " +
                    "[NOMEMPRESA] [char](80) , " +
                    "[NOMCONTADOR] [char](80) , " +
                    "[RUCREPRESENTANTE] [char](20) , " +
                    "[RUCCONTRIBUYENTE] [char](20) , " +
                    "[RUCCONTADOR] [char](20) , " +
                    "[INICIO] [char](10) , " +
                    "[FECGRA] [datetime] , " +
                    "[ULTIMOASIENTO] [numeric](25, 0) , " +
                    "[mes] [tinyint] , " +
                    "[CUENTAVENTAEXENTA] [numeric](25, 0) , " +
                    "[CUENTAVENTAGRAVADA] [numeric](25, 0) , " +
                    "[FORMATOCUENTA] [varchar](35) , " +
                    "[IVA_VENTAS] [tinyint] , " +
                    "[IRE_VENTAS] [tinyint] , " +
                    "[IRP_RSP_VENTAS] [tinyint] , " +
                    "[NOIMPUTA_VENTAS] [tinyint] , " +
                    "[IVA_COMPRAS] [tinyint] , " +
                    "[IRE_COMPRAS] [tinyint] , " +
                    "[IRP_RSP_COMPRAS] [tinyint] , " +
                    "[NOIMPUTA_COMPRAS] [tinyint] ) ";
            db.execSQL(SQLcreate);
        }
        cursor.close();

        ajerureSQLite.close();
        db.close();
    }

}
