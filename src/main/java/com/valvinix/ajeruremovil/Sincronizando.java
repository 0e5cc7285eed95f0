package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

/**
 * Table choice for the sync: one check box per table; the button starts Sincronizacion with the
 * extras "checkBox1".."checkBox16" in the order Sincronizacion reads them.
 */
public class Sincronizando extends AppCompatActivity {

    private static final int[] TABLAS = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5,
            R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11,
            R.id.checkBox12, R.id.checkBox13, R.id.checkBox14, R.id.checkBox15, R.id.checkBox16};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizando);
    }

    public void Sincronizar(View view) {
        Intent intent = new Intent(this, Sincronizacion.class);
        for (int i = 0; i < TABLAS.length; i++) {
            intent.putExtra("checkBox" + (i + 1), ((CheckBox) findViewById(TABLAS[i])).isChecked());
        }
        startActivity(intent);
    }
}
