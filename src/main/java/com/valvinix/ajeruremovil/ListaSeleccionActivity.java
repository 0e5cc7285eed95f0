/*
 * Base of the pickers: a subclass passes its layout, list and search view ids and a two-column
 * query. onCreate reads coduso, loads every row as a string with Consultar, hands the rows to
 * CustomAdapter and feeds each keystroke to its filter. A tap cuts the code out of the row and
 * ends the screen through PasarDatos.
 */
package com.valvinix.ajeruremovil;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A picker written as BancoActivity is: lists the "CODE  |  DESCRIPTION" rows of its query,
 * narrows the list as the user types, and returns the chosen code as the "datos" extra unless
 * coduso is 1.
 */
public abstract class ListaSeleccionActivity extends AppCompatActivity {
    private final int layout, idLista, idBusqueda;
    private final String consulta;
    ArrayList<String> ListaSQlite;
    ListView lista;
    String codigo;
    private CustomAdapter mCustomAdapter;
    int coduso;

    protected ListaSeleccionActivity(int layout, int idLista, int idBusqueda, String consulta) {
        this.layout = layout;
        this.idLista = idLista;
        this.idBusqueda = idBusqueda;
        this.consulta = consulta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // The starting intent must carry extras, or getExtras() returns null here; VentaActivity
        // sends coduso 2.
        coduso = getIntent().getExtras().getInt("coduso");
        lista = (ListView) findViewById(idLista);
        EditText busqueda = (EditText) findViewById(idBusqueda);

        // Consultar must run before the adapter is built, since it creates ListaSQlite.
        Consultar();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        lista.setAdapter(mCustomAdapter);

        busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        busqueda.requestFocus();
        // consume la tecla ENTER para que no salga del campo de busqueda
        busqueda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // The code is the text before the first '|' without spaces.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String fila = (String) lista.getItemAtPosition(pos);
                // For example, "4455667  |  MARIA LOPEZ" gives "4455667". Every space is removed,
                // including any inside the code.
                codigo = fila.substring(0, fila.indexOf('|')).replace(" ", "");
                PasarDatos();
            }
        });
    }

    private void PasarDatos() {
        // With coduso 1 a tap stores codigo, but the screen stays open and returns nothing.
        if (coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", codigo);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void Consultar() {
        ListaSQlite = new ArrayList<String>();
        SQLiteDatabase bd = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = bd.rawQuery(consulta, null);
        while (fila.moveToNext()) {
            // Each row becomes "code  |  description"; the click handler relies on the first '|'
            // and strips the padding spaces.
            ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
        }
        fila.close();
        bd.close();
    }
}
