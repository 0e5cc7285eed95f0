/*
 * Lets the user pick a payment form type from TIPOFORMACOBRO and hands its code back. The rows are
 * built as "number  |  description " and fed to a CustomAdapter. Typing in the search field
 * filters them through that adapter's filter, and Enter queries the table again with LIKE. A click
 * takes the text before the first '|' and, unless coduso is 1, returns it as "datos" with
 * RESULT_OK and closes.
 */
package com.valvinix.ajeruremovil;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TipoFormaCobroActivity extends AppCompatActivity {

    ArrayList<String>ListaSQlite;
    ListView ListViewtTipoFormaCobro;
    private CustomAdapter mCustomAdapter;
    ArrayAdapter adapter;
    String numforcobro;
    int coduso;
    EditText bustipoformacobro;
    TextView tipoformapago;


    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoformacobro);
        // The caller must send coduso; FormaCobro sends 2, which makes a click return the code.
        coduso= getIntent().getExtras().getInt("coduso");
        ListViewtTipoFormaCobro=(ListView) findViewById(R.id.ListViewtTipoFormaCobro);
        bustipoformacobro = (EditText) findViewById(R.id.bustipoformacobro);
        tipoformapago =  (TextView) findViewById(R.id.tipoformacobro);

        ConsultarTipoFormaCobro();

        // The adapter is built after ConsultarTipoFormaCobro because that call assigns the
        // ListaSQlite list it wraps.
        mCustomAdapter =new CustomAdapter(this, ListaSQlite);
        ListViewtTipoFormaCobro.setAdapter(mCustomAdapter);


        bustipoformacobro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke filters the adapter that is currently attached, including one set
                // by a later Enter search.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        bustipoformacobro.requestFocus();//PONE PUNTERO EN EDITTEXT
        // Enter runs a database search instead and replaces the list with the rows found, which
        // the typing then filters.
        bustipoformacobro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {//MIENTRAS HAYA UN ENTER

                    FiltrarTipoCobro();

                    return true;
                }
                return false;
            }
        });

        ListViewtTipoFormaCobro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                String linea=(String)ListViewtTipoFormaCobro.getItemAtPosition(pos);
                int barra= linea.indexOf('|');

                // The code is the text before '|' with every space removed, so a row "TAR  |  ...
                // " gives "TAR".
                numforcobro=linea.substring(0,barra).replace(" ","");

                PasarDatos();
            }
        });



    }

    private void PasarDatos() {

        // With coduso 1 a click does nothing, and the screen stays open.
        if (coduso != 1) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numforcobro);
            setResult(RESULT_OK, returnIntent);
            finish();

        }

    }

    private void ConsultarTipoFormaCobro() {
        // A fresh list is built on every call, and RTRIM drops the trailing padding from both
        // columns.
        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila = bd.rawQuery(

                "SELECT RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO", null);

        if (fila.moveToFirst() ){

            do {

                ListaSQlite.add(fila.getString(0) +
                        "  |  " +
                        fila.getString(1) +
                        " "

                );

            }while(fila.moveToNext());
        }

        fila.close();

        //CANTIDAD LISTA
        Cursor cant = bd.rawQuery("SELECT COUNT(CODFORCOBRO) FROM TIPOFORMACOBRO", null);

        cant.close();
        bd.close();

    }

    private void FiltrarTipoCobro() {
        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // The search text is wrapped in % so it matches anywhere in the number or the description,
        // and it is bound as the parameter for both placeholders.
        String patron = "%" + bustipoformacobro.getText().toString() + "%";
        Cursor fila = bd.rawQuery("SELECT RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO  WHERE NUMFORCOBRO LIKE ?  OR DESFORCOBRO LIKE ?", new String[] { patron, patron });

        if (fila.moveToFirst() ){

            do {

                // Same "codigo  |  descripcion" layout that onItemClick parses
                ListaSQlite.add(fila.getString(0) +
                        "  |  " +
                        fila.getString(1) +
                        " "
                );

            }while(fila.moveToNext());
        }


        // The query replaces ListaSQlite, so a new adapter is needed to show the results; later
        // typing filters this new list.
        mCustomAdapter =new CustomAdapter(this,ListaSQlite);
        ListViewtTipoFormaCobro.setAdapter(mCustomAdapter);

        fila.close();
        bd.close();



    }

    @Override
    public void onBackPressed(){

        // The default back closes with no result set, so FormaCobro's onActivityResult sees a
        // non-OK code and leaves its field unchanged.
        super.onBackPressed();
    }
}
