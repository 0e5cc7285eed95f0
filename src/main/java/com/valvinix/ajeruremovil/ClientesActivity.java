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
 * Lists the clients stored in the local CLIENTES table, narrows the list as the user types, and returns
 * the chosen client number as the "datos" extra unless coduso is 1.
 */
public class ClientesActivity extends AppCompatActivity {
    ArrayList<String> ListaSQlite;
    EditText buscli;
    String numcliE;
    ListView ListViewClientes;
    private CustomAdapter mCustomAdapter;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);
        coduso = getIntent().getExtras().getInt("coduso");
        ListViewClientes = (ListView) findViewById(R.id.ListViewClientes);
        buscli = (EditText) findViewById(R.id.buscli);

        ConsultarCLIENTES();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewClientes.setAdapter(mCustomAdapter);

        buscli.addTextChangedListener(new TextWatcher() {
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

        buscli.requestFocus();
        // consume la tecla ENTER para que no salga del campo de busqueda
        buscli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Rows hold "CODE  |  DESCRIPTION": the code is the text before the first '|' without spaces.
        ListViewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String fila = (String) ListViewClientes.getItemAtPosition(pos);
                numcliE = fila.substring(0, fila.indexOf('|')).replace(" ", "");
                PasarDatos();
            }
        });
    }

    private void PasarDatos() {
        if (coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numcliE);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarCLIENTES() {
        ListaSQlite = new ArrayList<String>();
        SQLiteDatabase bd = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = bd.rawQuery("SELECT RTRIM(NUMCLIENTE), RTRIM(IFNULL(NOMBRE, '')) || ' ' || RTRIM(IFNULL(APELLIDO, '')) FROM CLIENTES", null);
        while (fila.moveToNext()) {
            ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
        }
        fila.close();
        bd.close();
    }
}
