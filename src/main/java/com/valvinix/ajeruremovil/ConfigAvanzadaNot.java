/*
 * Lists NOTIFICACIONVENTA rows joined to their TIPONOTIFICACION description. For the user "admin",
 * a long press flips a notification's ENVIADO flag between 1 and 0. Only the display strings are
 * kept, so CambiarEstado cuts the notification code out of the clicked line, looks that row up
 * again, updates it and rebuilds the list. The long-press dialog stores the position in codelim
 * before it calls CambiarEstado.
 */
package com.valvinix.ajeruremovil;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfigAvanzadaNot extends AppCompatActivity {

    ListView lista;
    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;
    public int pos;
    public String numnotificacion;
    public String codnotificacion;
    public String user;
    public String coduser;
    public String enviado;
    public int codelim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avanzada_not);

        lista = (ListView) findViewById(R.id.lista);
        ListaSQlite = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        user = extras.getString( "user" );
        coduser = extras.getString( "coduser" );

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

        // The inner join lists only notifications whose CODTIPONOTIFICACION matches a
        // TIPONOTIFICACION row. The code is column 0, so it leads each display line.
        Cursor c = BaseDeDatos.rawQuery("SELECT NV.CODNOTIFICACION, NV.ENVIADO,TN.DESTIPONOTIFICACION, NV.FECHANOTIFICACION " +
                        "FROM NOTIFICACIONVENTA NV JOIN TIPONOTIFICACION TN ON NV.CODTIPONOTIFICACION = TN.CODTIPONOTIFICACION",
                null);

        if (c.moveToFirst()) {
            do {
                ListaSQlite.add(c.getString(0) + "  |  " + c.getString(1) + "  |  " + c.getString(2) + "  |  " + c.getString(3));
            } while (c.moveToNext());

        }
        c.close();
        BaseDeDatos.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1 , ListaSQlite);
        lista.setAdapter(adapter);

        // Only the exact name "admin" gets the long-press handler; any other user gets a toast and
        // a read-only list.
        if (user.equals( "admin" )) {
            lista.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder editar = new AlertDialog.Builder( ConfigAvanzadaNot.this );

                    editar.setIcon( android.R.drawable.ic_dialog_alert );
                    editar.setMessage( "¿Cambiar estado?: " );
                    editar.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
                    return true;
                }
            } );
        } else {
            Toast.makeText( ConfigAvanzadaNot.this, "Requiere Permisos de Administrador", Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Reads the line at codelim, so that field must be set before this runs.
     */
    public void CambiarEstado() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();
        String item = ListaSQlite.get( codelim );

        // The notification code is the text before the first "  |  " separator
        for (int i = 0;i < item.length();i++) {
            if (item.charAt( i ) == '|') {
                // The separator puts two spaces before the bar, so the code ends two characters
                // earlier. For "15  |  0  |  ...", the bar is at index 4, pos becomes 2 and the
                // code is "15".
                pos = i - 2;
                numnotificacion = item.substring(0 , pos);
                break;
            }
        }

        // If the row text holds no '|', numnotificacion keeps whatever value an earlier call left in it.
        Cursor obtencodigo = BaseDeDatos.rawQuery("SELECT CODNOTIFICACION, ENVIADO FROM NOTIFICACIONVENTA WHERE CODNOTIFICACION = " + numnotificacion, null);
        // If no row has that code, nothing is updated and the list is left as it was.
        if (obtencodigo.moveToFirst()) {
            codnotificacion = obtencodigo.getString(0);
            enviado  = obtencodigo.getString(1);

            // Only a stored "1" becomes 0; any other value becomes 1.
            if (enviado.equals("1")) {
                BaseDeDatos.execSQL("UPDATE NOTIFICACIONVENTA SET ENVIADO = 0 WHERE CODNOTIFICACION = " + numnotificacion);
                Toast.makeText(ConfigAvanzadaNot.this, "El estado cambio a No-Enviado", Toast.LENGTH_SHORT).show();
            } else {
                BaseDeDatos.execSQL("UPDATE NOTIFICACIONVENTA SET ENVIADO = 1 WHERE CODNOTIFICACION = " + numnotificacion);
                Toast.makeText(ConfigAvanzadaNot.this, "El estado cambio a Enviado", Toast.LENGTH_SHORT).show();
            }
            // The list is rebuilt from a new query only after an update, so the flag shown matches
            // the table.
            ListaSQlite.clear();
            lista.setAdapter(null);
            Cursor c = BaseDeDatos.rawQuery("SELECT NV.CODNOTIFICACION, NV.ENVIADO,TN.DESTIPONOTIFICACION, NV.FECHANOTIFICACION " +
                            "FROM NOTIFICACIONVENTA NV JOIN TIPONOTIFICACION TN ON NV.CODTIPONOTIFICACION = TN.CODTIPONOTIFICACION",
                    null);

            if (c.moveToFirst()) {
                do {
                    ListaSQlite.add(c.getString(0) + "  |  " + c.getString(1) + "  |  " + c.getString(2) + "  |  " + c.getString(3));
                } while (c.moveToNext());

            }
            c.close();

            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1 , ListaSQlite);
            lista.setAdapter(adapter);
        }
        // The lookup cursor and the database are closed on both paths, whether the row was found
        // or not.
        obtencodigo.close();
        BaseDeDatos.close();
    }
}
