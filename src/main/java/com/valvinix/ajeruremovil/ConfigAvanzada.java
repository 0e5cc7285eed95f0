/*
 * Shows every row of the local VENTAS table as a line of text. For the user named "admin", a long
 * press flips that sale's ENVIADO flag between 1 and 0. onCreate and CambiarEstado run the same
 * query and fill two lists in step: display strings for the adapter, and Venta records that keep
 * the CODVENTA the text does not show. crearDialogoVaciar opens a dialog of table checkboxes,
 * Confirmar asks again, and Vaciar then deletes every row of each checked table. Each database use
 * creates a new helper and closes the database when it is done.
 */
package com.valvinix.ajeruremovil;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfigAvanzada extends AppCompatActivity {
    ListView lista;
    Button vaciar;
    /**
     * Display lines, one per sale, backing the adapter; each line is appended in the same loop
     * pass as its Venta record in listaVenta.
     */
    ArrayList<String> ListaSQlite;
    /**
     * Parsed rows kept beside the display lines, so a clicked position can be mapped to its
     * CODVENTA without parsing the text.
     */
    ArrayList<Venta> listaVenta;
    ArrayAdapter adapter;
    public int pos;
    public String numventa;
    public String codventa;
    public String user;
    public String coduser;
    public String enviado;
    /**
     * Clicked list position, written by the long-press dialog just before CambiarEstado reads it.
     */
    public int codelim;
    CheckBox clientes;
    CheckBox productos;
    CheckBox vendedores;
    CheckBox precios;
    CheckBox moneda;
    CheckBox empresa;
    CheckBox iva;
    CheckBox comprobantes;
    CheckBox cobradores;
    CheckBox tipocliente;
    CheckBox tiponotificacion;
    CheckBox bancos;
    CheckBox tarjetas;
    CheckBox notificacionventa;
    CheckBox pedido;
    CheckBox detalle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avanzada);
        lista = (ListView) findViewById(R.id.lista);
        vaciar = (Button) findViewById(R.id.vaciar);
        ListaSQlite = new ArrayList<String>();
        listaVenta = new ArrayList<Venta>();



        // Both extras are read with no check; user decides below whether long press is enabled at
        // all.
        Bundle extras = getIntent().getExtras();
        user = extras.getString( "user" );
        coduser = extras.getString( "coduser" );

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

        // TOTAL is computed in SQL: for example TOTALGRAVADA 100, TOTALIVA 21 and TOTALDESCUENTO
        // 10 give 111. CODVENTA is selected last, so the display string built from columns 0 to 3
        // leaves it out.
        Cursor c = BaseDeDatos.rawQuery("SELECT NUMVENTA, ENVIADO," +
                        "(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA, CODVENTA FROM VENTAS",
                null);

        if(c.moveToFirst()) {
            do {
                // A row that throws shows a toast, and the loop goes on to the next row instead of
                // stopping the screen.
                try{
                    Venta venta = new Venta();
                    venta.codVenta = c.getInt(c.getColumnIndex("CODVENTA"));
                    venta.numVenta = c.getString(c.getColumnIndex("NUMVENTA"));
                    venta.fecgra  = c.getString(c.getColumnIndex("FECGRA"));
                    venta.total = c.getDouble(c.getColumnIndex("TOTAL"));
                    venta.enviado = c.getInt(c.getColumnIndex("ENVIADO"));
                    listaVenta.add(venta);
                    // Line shape is NUMVENTA | ENVIADO | TOTAL | FECGRA, with two spaces on each
                    // side of every bar.
                    ListaSQlite.add(c.getString(0) +"  |  "+ c.getString(1) +"  |  "+ c.getString(2) +"  |  "+ c.getString(3));
                } catch(Exception e) {
                    Toast.makeText(this, "Ha ocurrido un error al recuperar las ventas del dispositivo \n" +
                            "Contacte con el departamento de informática", Toast.LENGTH_LONG).show();
                }
            } while(c.moveToNext());
        }
        // The cursor is closed before the database; by now the lists hold everything the screen
        // needs.
        c.close();
        BaseDeDatos.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1 , ListaSQlite);
        lista.setAdapter(adapter);

        // Only the exact string "admin" gets the long-press handler; any other user gets a toast
        // and a read-only list.
        if (user.equals( "admin" )) {
            lista.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder editar = new AlertDialog.Builder( ConfigAvanzada.this );

                    editar.setIcon( android.R.drawable.ic_dialog_alert );
                    editar.setMessage( "¿Cambiar estado?: " );
                    editar.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The position must be stored before CambiarEstado runs, because that
                            // method takes the row from this field rather than from a parameter.
                            codelim = position;
                            CambiarEstado();
                        }
                    } );
                    editar.setNegativeButton( "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    } );
                    editar.show();
                    // Returning true consumes the long press, so no normal item click follows it.
                    return true;
                }
            } );
        } else {
            Toast.makeText( ConfigAvanzada.this, "Requiere Permisos de Administrador", Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Flips ENVIADO for the sale at codelim, then reloads the whole list from the database so the
     * screen shows the new flag value.
     */
    public void CambiarEstado() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
        String item = ListaSQlite.get( codelim );

        // The record, not the display text, supplies CODVENTA, because the text does not contain
        // it.
        Venta venta = listaVenta.get(codelim);
        codventa = venta.codVenta+"";
        enviado  = venta.enviado+"";

        // Only a stored 1 becomes 0; any other value, including 0, is set to 1.
        if (enviado.equals("1")) {
            BaseDeDatos.execSQL("UPDATE VENTAS SET ENVIADO = 0 WHERE CODVENTA = " + codventa);
            Toast.makeText(ConfigAvanzada.this, "El estado cambio a No-Enviado", Toast.LENGTH_SHORT).show();
        } else {
            BaseDeDatos.execSQL("UPDATE VENTAS SET ENVIADO = 1 WHERE CODVENTA = " + codventa);
            Toast.makeText(ConfigAvanzada.this, "El estado cambio a Enviado", Toast.LENGTH_SHORT).show();
        }

        // Both lists are emptied together and the adapter is detached before the reload, so one
        // cursor refills them in the same order.
        listaVenta.clear();
        ListaSQlite.clear();
        lista.setAdapter(null);
        Cursor c = BaseDeDatos.rawQuery("SELECT NUMVENTA, ENVIADO," +
                        "(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA, CODVENTA FROM VENTAS",
                null);

        if(c.moveToFirst()) {
            do {        try{
                Venta venta2 = new Venta();
                venta2.codVenta = c.getInt(c.getColumnIndex("CODVENTA"));
                venta2.numVenta = c.getString(c.getColumnIndex("NUMVENTA"));
                venta2.fecgra  = c.getString(c.getColumnIndex("FECGRA"));
                venta2.total = c.getDouble(c.getColumnIndex("TOTAL"));
                venta2.enviado = c.getInt(c.getColumnIndex("ENVIADO"));
                listaVenta.add(venta2);
                ListaSQlite.add(c.getString(0) +"  |  "+ c.getString(1) +"  |  "+ c.getString(2) +"  |  "+ c.getString(3));
            } catch(Exception e) {
                Toast.makeText(this, "Ha ocurrido un error al recuperar las ventas del dispositivo \n" +
                        "Contacte con el departamento de informática", Toast.LENGTH_LONG).show();
            }
            } while(c.moveToNext());

        }
        c.close();
        BaseDeDatos.close();

        // A fresh adapter is attached over the refilled list.
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1 , ListaSQlite);
        lista.setAdapter(adapter);
    }
    /**
     * Builds the wipe dialog on every call and stores its checkboxes in the fields, replacing any
     * references from an earlier dialog. The View argument is not used.
     */
    public void crearDialogoVaciar(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigAvanzada.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogo_vaciar, null);
        builder.setView(dialogView);
        Button confirmar = (Button)dialogView.findViewById(R.id.confirmar);
        Button todos = (Button)dialogView.findViewById(R.id.todos);
        Button ninguno = (Button)dialogView.findViewById(R.id.ninguno);
        todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Todos();
            }
        });
        ninguno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ninguno();
            }
        });
        clientes = (CheckBox)dialogView.findViewById(R.id.clientes);
        productos = (CheckBox)dialogView.findViewById(R.id.productos);
        vendedores = (CheckBox)dialogView.findViewById(R.id.vendedores);
        precios = (CheckBox)dialogView.findViewById(R.id.precios);
        moneda = (CheckBox)dialogView.findViewById(R.id.moneda);
        empresa = (CheckBox)dialogView.findViewById(R.id.empresa);
        iva = (CheckBox)dialogView.findViewById(R.id.iva);
        comprobantes = (CheckBox)dialogView.findViewById(R.id.comprobantes);
        cobradores = (CheckBox)dialogView.findViewById(R.id.cobradores);
        tipocliente = (CheckBox)dialogView.findViewById(R.id.tipocliente);
        tiponotificacion = (CheckBox)dialogView.findViewById(R.id.tiponotificacion);
        bancos = (CheckBox)dialogView.findViewById(R.id.bancos);
        tarjetas = (CheckBox)dialogView.findViewById(R.id.tarjetas);
        notificacionventa = (CheckBox)dialogView.findViewById(R.id.notificacionventa);
        detalle = (CheckBox)dialogView.findViewById(R.id.detalle);
        // The Pedidos box controls the PRESUPUESTOVENTAS delete.
        pedido = (CheckBox)dialogView.findViewById(R.id.pedido);
        // The dialog is held in a final local so the confirm button's listener can close it.
        final android.support.v7.app.AlertDialog dialog = builder.create();
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmar only shows a second dialog and returns, and this dialog is then
                // cancelled. The checkbox fields keep their references, so Vaciar later reads the
                // states chosen here.
                Confirmar();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Second confirmation step; deletion starts only from its positive button.
     */
    public void Confirmar() {

            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(ConfigAvanzada.this);
            dialogo1.setTitle("Confirmar");
            dialogo1.setMessage("Se eliminaran datos de la BD ¿Está Seguro?");
            // Not cancelable, so back or an outside touch cannot dismiss it; the user must pick
            // one of the two buttons.
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    Vaciar();
                }
            });
            dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    dialogo1.cancel();
                }
            });
            dialogo1.show();

    }
    /**
     * Deletes all rows of each table whose box is checked and leaves the other tables as they are.
     * Each DELETE runs on its own with no surrounding transaction, so a failure partway leaves the
     * earlier tables already emptied.
     */
    public void Vaciar(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
        if (clientes.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM CLIENTES");
        }
        if (productos.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM PRODUCTOS");
        }
        if (vendedores.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM VENDEDOR");
        }
        if (precios.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM PRECIO");
        }
        if (moneda.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM MONEDA");
        }
        if (empresa.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM EMPRESA");
        }
        if (iva.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM IVA");
        }
        if (comprobantes.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM TIPOCOMPROBANTE");
        }
        if (cobradores.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM COBRADOR");
        }
        if (tipocliente.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM TIPOCLIENTE");
        }
        if (tiponotificacion.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM TIPONOTIFICACION");
        }
        if (bancos.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM BANCO");
        }
        if (tarjetas.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM TIPOTARJETA");
        }
        // The notificacionventa box empties NOTIFICACIONPRESUPUESTOVENTA.
        if (notificacionventa.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM NOTIFICACIONPRESUPUESTOVENTA");
        }
        if (pedido.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM PRESUPUESTOVENTAS");
        }
        if (detalle.isChecked()){
            BaseDeDatos.execSQL("DELETE FROM PRESUPUESTOVENTASDETALLE");
        }
        BaseDeDatos.close();

        // This toast appears even when no box was checked and nothing was deleted.
        Toast.makeText(getApplicationContext(), "VACIADO", Toast.LENGTH_LONG).show();

    }

    /**
     * Checks all sixteen boxes; crearDialogoVaciar must have assigned them first.
     */
    public void Todos(){
        clientes.setChecked(true);
        productos.setChecked(true);
        vendedores.setChecked(true);
        precios.setChecked(true);
        moneda.setChecked(true);
        empresa.setChecked(true);
        iva.setChecked(true);
        comprobantes.setChecked(true);
        cobradores.setChecked(true);
        tipocliente.setChecked(true);
        tiponotificacion.setChecked(true);
        bancos.setChecked(true);
        tarjetas.setChecked(true);
        notificacionventa.setChecked(true);
        pedido.setChecked(true);
        detalle.setChecked(true);
    }
    public void Ninguno() {
        clientes.setChecked(false);
        productos.setChecked(false);
        vendedores.setChecked(false);
        precios.setChecked(false);
        moneda.setChecked(false);
        empresa.setChecked(false);
        iva.setChecked(false);
        comprobantes.setChecked(false);
        cobradores.setChecked(false);
        tipocliente.setChecked(false);
        tiponotificacion.setChecked(false);
        bancos.setChecked(false);
        tarjetas.setChecked(false);
        notificacionventa.setChecked(false);
        pedido.setChecked(false);
        detalle.setChecked(false);
    }
    /**
     * Inner record for one VENTAS row, filled from the same cursor columns as its display line;
     * total is a boxed Double.
     */
    class Venta {
        public int codVenta;
        public String numVenta;
        public String fecgra;
        public Double total;
        public int enviado;

    }
}
