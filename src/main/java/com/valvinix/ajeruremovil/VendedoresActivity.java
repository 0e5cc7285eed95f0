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
 * Lists the sellers stored in the local VENDEDOR table, narrows the list as the user types, and returns
 * the chosen seller number as the "datos" extra unless coduso is 1.
 */
public class VendedoresActivity extends AppCompatActivity {
    ArrayList<String> ListaSQlite;
    EditText busven;
    String numvenE;
    ListView ListViewVendedores;
    private CustomAdapter mCustomAdapter;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendedores);
        coduso = getIntent().getExtras().getInt("coduso");
        ListViewVendedores = (ListView) findViewById(R.id.ListViewVendedores);
        busven = (EditText) findViewById(R.id.busven);

        ConsultarVENDEDOR();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewVendedores.setAdapter(mCustomAdapter);

        busven.addTextChangedListener(new TextWatcher() {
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

        busven.requestFocus();
        // consume la tecla ENTER para que no salga del campo de busqueda
        busven.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Rows hold "CODE  |  DESCRIPTION": the code is the text before the first '|' without spaces.
        ListViewVendedores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String fila = (String) ListViewVendedores.getItemAtPosition(pos);
                numvenE = fila.substring(0, fila.indexOf('|')).replace(" ", "");
                PasarDatos();
            }
        });
    }

    private void PasarDatos() {
        if (coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numvenE);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarVENDEDOR() {
        ListaSQlite = new ArrayList<String>();
        SQLiteDatabase bd = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = bd.rawQuery("SELECT RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) FROM VENDEDOR", null);
        while (fila.moveToNext()) {
            ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
        }
        fila.close();
        bd.close();
    }
}
