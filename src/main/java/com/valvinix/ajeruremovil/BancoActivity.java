/*
 * Lists the banks stored in the local SQLite BANCO table as "number  |  description" rows, narrows
 * the list as the user types in the search box, and hands the tapped row's bank number back to the
 * calling activity as the "datos" result. onCreate must run ConsultarBancos before creating the
 * adapter, because the adapter is built from the ListaSQlite list that method fills. When the
 * launching intent carries "coduso" 1, a tap changes nothing and the screen stays open.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BancoActivity extends AppCompatActivity {
    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;
    TextView bancos;
    EditText busbank;
    String numbanE;
    String codbanco;
    ListView ListViewBancos;
    private CustomAdapter   mCustomAdapter;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banco);

        // getExtras() is null when the caller sent no extras, and then this line throws; a missing
        // "coduso" key reads as 0, which lets taps return a result.
        coduso  =   getIntent().getExtras().getInt("coduso");

        ListViewBancos  =   (ListView)findViewById(R.id.ListViewBancos);
        busbank         =   (EditText)findViewById(R.id.busbank);
        bancos          =   (TextView) findViewById(R.id.bancos);



        ConsultarBancos();

        mCustomAdapter = new CustomAdapter(this,ListaSQlite);
        ListViewBancos.setAdapter(mCustomAdapter);



       busbank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every edit the whole current text, not just the changed characters, is handed
                // to the adapter's filter.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        busbank.requestFocus();
        // consume la tecla ENTER para que no salga del campo de busqueda
        busbank.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed; its key-up and every other key return
                // false and get default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            return true;
                    }
                }
                return false;
            }
        });


        //evento OnClick de la lista
        ListViewBancos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The bank number is the text before the first '|' with all spaces removed: the
                // row "0012  |  BANCO X" gives indexOf 6, substring "0012  ", and "0012" after
                // replace.
                String   linea = (String)ListViewBancos.getItemAtPosition(pos);
                int barra = linea.indexOf('|');
                numbanE    =  linea.substring(0,barra);
                numbanE = numbanE.replace(" ","");
                PasarDatos();
            }
        });

    }

    private void PasarDatos() {
            // With coduso 1 the list is browse-only: no result is set and the activity is not
            // finished.
            if (coduso != 1) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("datos", numbanE);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
	}

    //EVENTO PARA COARGAR LA LISTA DE BANCOS---------------------------------------------------
    private void ConsultarBancos() {

        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // RTRIM strips trailing padding from number and description, so each row shows only the
        // fixed two spaces around the separator.
        Cursor bank = bd.rawQuery("SELECT CODBANCO, RTRIM(NUMBANCO), RTRIM(DESBANCO) FROM BANCO", null);
        if (bank.moveToFirst()) {
            do {
                ListaSQlite.add(bank.getString(1) + "  |  " + bank.getString(2));
                // codbanco is overwritten for each row, so after the loop it holds the code of the
                // last row read.
                codbanco = bank.getString(0);
            } while (bank.moveToNext());
        }
        bank.close();
        bd.close();
        bd.close();
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
