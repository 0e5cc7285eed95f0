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
 * Lists the card types stored in the local TIPOTARJETA table, narrows the list as the user types, and returns
 * the chosen card type number as the "datos" extra unless coduso is 1.
 */
public class TipoTarjetaActivity extends AppCompatActivity {
    ArrayList<String> ListaSQlite;
    EditText bustarjeta;
    String numtarE;
    ListView ListViewTipoTarjeta;
    private CustomAdapter mCustomAdapter;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipotarjeta);
        coduso = getIntent().getExtras().getInt("coduso");
        ListViewTipoTarjeta = (ListView) findViewById(R.id.ListViewTipoTarjeta);
        bustarjeta = (EditText) findViewById(R.id.bustarjeta);

        ConsultarTIPOTARJETA();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewTipoTarjeta.setAdapter(mCustomAdapter);

        bustarjeta.addTextChangedListener(new TextWatcher() {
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

        bustarjeta.requestFocus();
        // consume la tecla ENTER para que no salga del campo de busqueda
        bustarjeta.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Rows hold "CODE  |  DESCRIPTION": the code is the text before the first '|' without spaces.
        ListViewTipoTarjeta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String fila = (String) ListViewTipoTarjeta.getItemAtPosition(pos);
                numtarE = fila.substring(0, fila.indexOf('|')).replace(" ", "");
                PasarDatos();
            }
        });
    }

    private void PasarDatos() {
        if (coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numtarE);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarTIPOTARJETA() {
        ListaSQlite = new ArrayList<String>();
        SQLiteDatabase bd = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = bd.rawQuery("SELECT RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) FROM TIPOTARJETA", null);
        while (fila.moveToNext()) {
            ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
        }
        fila.close();
        bd.close();
    }
}
