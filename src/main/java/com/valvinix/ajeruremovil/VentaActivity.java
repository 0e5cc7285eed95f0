/*
 * Gathers the header of a new sale before the product screen. onCreate looks up the seller by the
 * code from the starting intent, then reads the stamp and the next invoice number from
 * CONFIGURACION. The client comes from the typed code or, when that is empty or unknown, from
 * ClientesActivity, whose result runs ConsultaCliente again. Continuar passes every gathered value
 * to VentaDetalle and closes this screen.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start of a new sale: the seller ("coduser" is NUMVENDEDOR), the client and the payment mode,
 * then VentaDetalle takes the products.
 */
public class VentaActivity extends AppCompatActivity {
    private EditText codcli;
    private TextView nomcli, nomven, fecha, nroventa;
    private RadioButton credito;
    /**
     * CODVENDEDOR and CODCLIENTE stay null until a lookup finds a row, and Continuar refuses to go
     * on while either is null.
     */
    public String coduser, CODVENDEDOR, CODCLIENTE, CODLISTA, CODRUTA, CODCHOFER, NROTIMBRADO, NROVENTA, FECHAVENTA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta);
        codcli = (EditText) findViewById(R.id.codcli);
        nomcli = (TextView) findViewById(R.id.nomcli);
        nomven = (TextView) findViewById(R.id.nomven);
        fecha = (TextView) findViewById(R.id.fecha);
        nroventa = (TextView) findViewById(R.id.nroventa);
        credito = (RadioButton) findViewById(R.id.credito);

        coduser = getIntent().getStringExtra("coduser");
        // Holds only the day, such as "15-12-2026"; the same text goes to VentaDetalle as fecven.
        FECHAVENTA = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        fecha.setText(FECHAVENTA);

        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        // The match is on the trimmed NUMVENDEDOR, so stored padding does not matter. With no row,
        // CODVENDEDOR stays null and nomven keeps its layout text.
        Cursor ven = db.rawQuery("select CODVENDEDOR, RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) from VENDEDOR where RTRIM(NUMVENDEDOR)=?",
                new String[]{String.valueOf(coduser)});
        if (ven.moveToFirst()) {
            CODVENDEDOR = ven.getString(0);
            nomven.setText(ven.getString(1) + " - " + ven.getString(2));
        }
        ven.close();
        // The invoice number is a 7-character prefix and the next number after INICIOFACTURA.
        Cursor conf = db.rawQuery("select TIMBRADO, INICIOFACTURA from CONFIGURACION where CODCONFIGURACION = 1", null);
        // Without configuration row 1, NROTIMBRADO and NROVENTA stay null and are passed on as
        // null extras.
        if (conf.moveToFirst()) {
            NROTIMBRADO = conf.getString(0);
            // With INICIOFACTURA 4 this gives "001-001" + "0000005" = "001-0010000005". %07d only
            // pads and never cuts, so a number above 9999999 gives more than seven digits.
            NROVENTA = "001-001" + String.format("%07d", conf.getInt(1) + 1);
            nroventa.setText(NROVENTA);
        }
        conf.close();
        db.close();

        codcli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of ENTER runs the lookup and is consumed; the key-up and every
                // other key go on to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    ConsultaCliente();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the client picker. Its "datos" is the NUMCLIENTE, which is put in the
        // field and looked up again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            codcli.setText(data.getStringExtra("datos"));
            ConsultaCliente();
        }
    }

    public void BuscarCliente(View v) {
        ConsultaCliente();
    }

    private void ConsultaCliente() {
        // An empty code opens the client picker instead of querying; coduso 2 makes the picker
        // return the chosen code.
        if (codcli.getText().toString().equals("")) {
            Intent intent = new Intent(this, ClientesActivity.class);
            intent.putExtra("coduso", 2);
            startActivityForResult(intent, 1);
            return;
        }
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        Cursor fila = db.rawQuery("select CODCLIENTE, RTRIM(IFNULL(NOMBRE, '')) || ' ' || RTRIM(IFNULL(APELLIDO, '')), CODLISTA, " +
                "CODRUTA, CODCHOFER from CLIENTES where RTRIM(NUMCLIENTE)=?", new String[]{codcli.getText().toString()});
        if (fila.moveToFirst()) {
            CODCLIENTE = fila.getString(0);
            nomcli.setText(fila.getString(1));
            CODLISTA = fila.getString(2);
            CODRUTA = fila.getString(3);
            CODCHOFER = fila.getString(4);
        } else {
            // Clearing CODCLIENTE stops Continuar from using a client found earlier, and the field
            // is emptied before the picker opens.
            CODCLIENTE = null;
            codcli.setText("");
            nomcli.setText("...");
            Toast.makeText(this, "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ClientesActivity.class);
            intent.putExtra("coduso", 2);
            startActivityForResult(intent, 1);
        }
        fila.close();
        db.close();
    }

    public void Continuar(View v) {
        if (CODCLIENTE == null || CODVENDEDOR == null) {
            Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VentaDetalle.class);
        // A checked credit button sends codpag "1" and "CREDITO"; otherwise it sends "0" and
        // "CONTADO".
        intent.putExtra("codpag", credito.isChecked() ? "1" : "0");
        intent.putExtra("modpag", credito.isChecked() ? "CREDITO" : "CONTADO");
        intent.putExtra("fecven", FECHAVENTA);
        intent.putExtra("codcliE", CODCLIENTE);
        intent.putExtra("codvenE", CODVENDEDOR);
        intent.putExtra("nomcli", nomcli.getText().toString());
        intent.putExtra("nomven", nomven.getText().toString());
        intent.putExtra("LISTA", CODLISTA);
        intent.putExtra("CODRUTA", CODRUTA);
        intent.putExtra("CODCHOFER", CODCHOFER);
        // VentaDetalle asks for the location when it gets "...".
        intent.putExtra("LAT", "...");
        intent.putExtra("LON", "...");
        intent.putExtra("Nrotimbrado", NROTIMBRADO);
        intent.putExtra("NROVENTA", NROVENTA);
        intent.putExtra("modificar", "0");
        startActivity(intent);
        // finish() removes this screen, so going back from VentaDetalle does not return to it.
        finish();
    }
}
