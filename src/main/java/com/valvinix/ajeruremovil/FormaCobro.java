/*
 * Collects the payment forms that settle the total received in the "total" extra and returns them
 * to the caller. Each form is looked up by code in TIPOFORMACOBRO, and in TIPOTARJETA or BANCO for
 * card or cheque data. A lookup runs when Enter is pressed in a field or, when the field is empty,
 * through a picker activity whose answer comes back in onActivityResult. agregarFormaCobro appends
 * a row to parallel lists and updates the paid and change totals, and borrar undoes one row while
 * keeping those lists aligned. aceptarFormaCobro returns the row and card lists, and back asks for
 * confirmation before leaving.
 */
package com.valvinix.ajeruremovil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FormaCobro extends AppCompatActivity {

    /**
     * These hold the CODFORCOBRO, CODTARJETA and CODBANCO of the last successful lookup of each
     * kind; only a later hit replaces them, and a miss leaves them as they were.
     */
    String totalgral,CODIGOTIPOFORMACOBRO,CODIGOBANCO,CODIGOTIPOTARJETA;
    int coduso;
    EditText tipcobro,edittipotar,importecodcob,editnrotar,editbanco,editnroban,editlib,editvenc;
    TextView destipocobro,texttipotar,textdestar,textnrotar,txtbanco,txtdesban,txtnroban,txtlib,txtvenc;
    TextView totalfactura,totalpagado,totalvuelto;
    ListView lista;
    private CustomAdapter mCustomAdapter;
    ArrayAdapter adapter;
    /**
     * listaDetalle, listaDetalleMostrar, tarjetaDetallepos and chequeDetallepos keep one entry per
     * added row at the same index; each *pos list holds, as a string, the index of that row's
     * entry in tarjetaDetalle or chequeDetalle, or "" when the row has none.
     */
    ArrayList<String> listaDetalle,listaDetalleMostrar,tarjetaDetalle,chequeDetalle,tarjetaDetallepos,chequeDetallepos;
    Button btnAgregar;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formacobros);
        tipcobro = (EditText) findViewById(R.id.tipcobro);
        edittipotar = (EditText) findViewById(R.id.edittipotar);
        importecodcob = (EditText) findViewById(R.id.importecodcob);
        editnrotar = (EditText) findViewById(R.id.editnrotar);
        editbanco = (EditText) findViewById(R.id.editbanco);
        editnroban = (EditText) findViewById(R.id.editnroban);
        editvenc = (EditText) findViewById(R.id.editvenc);
        editlib = (EditText) findViewById(R.id.editlib);
        destipocobro = (TextView) findViewById(R.id.destipocobro);
        texttipotar = (TextView) findViewById(R.id.texttipotar);
        textdestar = (TextView) findViewById(R.id.textdestar);
        totalfactura = (TextView) findViewById(R.id.totalfactura);
        totalpagado = (TextView) findViewById(R.id.totalpagado);
        totalvuelto = (TextView) findViewById(R.id.vuelto);
        textnrotar = (TextView) findViewById(R.id.textnrotar);
        txtbanco = (TextView) findViewById(R.id.textbanco);
        txtnroban = (TextView) findViewById(R.id.textnroban);
        txtdesban = (TextView) findViewById(R.id.textdesbanco);
        txtvenc = (TextView) findViewById(R.id.textvenc);
        txtlib = (TextView) findViewById(R.id.textlib);
        btnAgregar = (Button) findViewById(R.id.btnAgregar);
        lista = (ListView) findViewById(R.id.lista);
        listaDetalle = new ArrayList<>();
        listaDetalleMostrar = new ArrayList<>();
        tarjetaDetalle = new ArrayList<>();
        chequeDetalle = new ArrayList<>();
        tarjetaDetallepos= new ArrayList<>();
        chequeDetallepos = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // The extras must be present, because getExtras() is dereferenced directly; "total" must
        // also parse as a number, or the activity fails while starting.
        coduso = bundle.getInt("coduso");
        totalgral = bundle.getString("total");
        totalfactura.setText(ponerPuntos(Double.parseDouble(totalgral)));
        // The amount field starts at the whole total, so adding a single form with the suggested
        // amount pays exactly the invoice.
        importecodcob.setText(ponerPuntos(Double.parseDouble(totalgral)));
        // If the type field starts empty, this opens the type picker right away with request code
        // 1.
        ConsultaTipoCobro();

        tipcobro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter looks up the typed code; returning true keeps the key from reaching the
                // field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {//MIENTRAS HAYA UN ENTER

                    ConsultaTipoCobro();
                    return true;
                }
                return false;
            }
        });

        edittipotar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {//MIENTRAS HAYA UN ENTER

                    ConsultarTipoTarjeta();
                    return true;
                }
                return false;
            }
        });

        editbanco.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {//MIENTRAS HAYA UN ENTER

                    ConsultarBanco();
                    return true;
                }
                return false;
            }
        });


        // A long press offers to remove the pressed row; i is its list position, which is also its
        // index in all the parallel row lists.
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int i, long arg3) {

                AlertDialog.Builder b = new AlertDialog.Builder(FormaCobro.this);

                b.setIcon(android.R.drawable.ic_dialog_alert);

                b.setMessage("Seleccione: ");

                b.setPositiveButton("Eliminar",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                borrar(i);

                            }
                        });
                b.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                b.show();
                return true;

            }
            //BORRAR LISTA
        });

    }


    /**
     * Request codes 1, 2 and 3 belong to the type, card type and bank pickers. Each puts the
     * picked code into its field and reruns the lookup, which then fills the description and
     * stored code. A picker that ends without RESULT_OK changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode==1 && resultCode==RESULT_OK)
        {
            String result=data.getStringExtra("datos");
            tipcobro.setText(result);
            ConsultaTipoCobro();
        }

        if( requestCode==2 && resultCode==RESULT_OK)
        {
            String result=data.getStringExtra("datos");
            edittipotar.setText(result);
            ConsultarTipoTarjeta();
        }

        if( requestCode==3 && resultCode==RESULT_OK)
        {
            String result=data.getStringExtra("datos");
            editbanco.setText(result);
            ConsultarBanco();
        }

    }


    public void ConsultaTipoCobro() {

        String tipocobroo = tipcobro.getText().toString();
        tipocobroo.trim();

        // An empty field opens the picker instead of querying; coduso 2 makes the picker return
        // the clicked code.
        if (tipcobro.getText().toString().equals("")) {
            Intent i =new Intent(FormaCobro.this, TipoFormaCobroActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        }else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = tipcobro.getText().toString().trim();

            // Matches NUMFORCOBRO with trailing spaces stripped against the trimmed input, and
            // reads the three columns by position.
            Cursor fila = bd.rawQuery

                    ("  SELECT NUMFORCOBRO,DESFORCOBRO,CODFORCOBRO FROM TIPOFORMACOBRO WHERE rtrim(NUMFORCOBRO) = ?", new String[] { codigo });

            if (fila.moveToFirst()) {

                // The field is rewritten with the stored number, and CODFORCOBRO is kept for the
                // row and for choosing which extra fields to show.
                tipcobro.setText(fila.getString(0));
                destipocobro.setText(fila.getString(1));
                CODIGOTIPOFORMACOBRO = fila.getString(2);

            } else {
                tipcobro.setText("");
                destipocobro.setText("");

                Toast.makeText(this, "No existe Tipo Forma Cobro con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            // Code "3" shows the card fields and "2" the cheque fields. After a miss,
            // CODIGOTIPOFORMACOBRO keeps its last value, so these checks follow the last type that
            // was found. Within this class, only agregarFormaCobro hides these fields again.
            if("3".equals(CODIGOTIPOFORMACOBRO)){
                texttipotar.setVisibility(View.VISIBLE);
                textdestar.setVisibility(View.VISIBLE);
                edittipotar.setVisibility(View.VISIBLE);
                textnrotar.setVisibility(View.VISIBLE);
                editnrotar.setVisibility(View.VISIBLE);
            }

            if("2".equals(CODIGOTIPOFORMACOBRO)){
                txtdesban.setVisibility(View.VISIBLE);
                txtnroban.setVisibility(View.VISIBLE);
                txtbanco.setVisibility(View.VISIBLE);
                txtlib.setVisibility(View.VISIBLE);
                txtvenc.setVisibility(View.VISIBLE);
                editnroban.setVisibility(View.VISIBLE);
                editbanco.setVisibility(View.VISIBLE);
                editvenc.setVisibility(View.VISIBLE);
                editlib.setVisibility(View.VISIBLE);
            }

            fila.close();
            bd.close();
        }

    }


    public void agregarFormaCobro(View v){


        if(importecodcob.getText().toString().equals("")){
            Toast.makeText(this, "Ingrese el monto", Toast.LENGTH_SHORT).show();
            return;
        }
        // The type field is empty after an unknown code or an add, while CODIGOTIPOFORMACOBRO
        // still holds the previous type.
        if(tipcobro.getText().toString().equals("")){
            Toast.makeText(this, "Ingrese el Tipo Forma Cobro", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both totals are kept as dotted text and stripped of '.' before parsing. For example,
        // paid "1.000" plus amount "5.000" gives 1000 + 5000 = 6000, shown as "6.000".
        double pagado = Integer.parseInt(totalpagado.getText().toString().replace(".","")) + Double.parseDouble(importecodcob.getText().toString().replace(".",""));
        totalpagado.setText(ponerPuntos(pagado));

        // Change is paid minus invoice and is negative while the invoice is not yet covered: 6000
        // paid against 10000 gives -4000, shown as "-4.000".
        double vuelto = Double.parseDouble(totalpagado.getText().toString().replace(".","")) - Double.parseDouble(totalfactura.getText().toString().replace(".",""));
        totalvuelto.setText(ponerPuntos(vuelto));

        // The displayed row shows the typed code and the amount. listaDetalle keeps "type code |
        // typed code | amount without dots | ", which is the layout borrar parses back.
        listaDetalleMostrar.add(tipcobro.getText().toString() + "\t\t\tGS\t\t\t" + importecodcob.getText().toString());
        listaDetalle.add(CODIGOTIPOFORMACOBRO + " | " + tipcobro.getText().toString() + " | " + importecodcob.getText().toString().replace(".","")+" | ");
        // Both position lists first get a "" placeholder so they stay as long as listaDetalle; a
        // card or cheque row replaces its placeholder below.
        chequeDetallepos.add("");
        tarjetaDetallepos.add("");

        adapter =new ArrayAdapter(this,android.R.layout.simple_list_item_1,listaDetalleMostrar);
        lista.setAdapter(adapter);

        // The card and cheque branches are chosen by the typed code text "TAR" or "CHE", not by
        // the stored type code.
        if(tipcobro.getText().toString().trim().equals("TAR")){
            tarjetaDetalle.add(CODIGOTIPOTARJETA + " | " + editnrotar.getText().toString() + " | " + importecodcob.getText().toString().replace(".","") +" | ");
            // The placeholder just added is the last entry, at index listaDetalle.size()-1, so
            // remove and then add replace it with the new card's index in tarjetaDetalle.
            tarjetaDetallepos.remove(listaDetalle.size()-1);
            tarjetaDetallepos.add(String.valueOf(tarjetaDetalle.size()-1));
            textnrotar.setVisibility(View.INVISIBLE);
            textdestar.setVisibility(View.INVISIBLE);
            textdestar.setVisibility(View.INVISIBLE);
            edittipotar.setText("");
            editnrotar.setVisibility(View.INVISIBLE);
            editnrotar.setText("");
            edittipotar.setVisibility(View.INVISIBLE);

            texttipotar.setVisibility(View.INVISIBLE);
        }

        if(tipcobro.getText().toString().trim().equals("CHE")){
            chequeDetalle.add(CODIGOBANCO + " | " + editnroban.getText().toString() + " | " + editvenc.getText().toString() + " | " + editlib.getText().toString() + " | " + importecodcob.getText().toString().replace(".","") + " | ");
            // This is the same placeholder replacement as for cards, done by remove and insert at
            // the row's index, which for a new row is the last position.
            chequeDetallepos.remove(listaDetalle.size()-1);
            chequeDetallepos.add(listaDetalle.size()-1, String.valueOf(chequeDetalle.size()-1));

            txtdesban.setVisibility(View.INVISIBLE);
            txtnroban.setVisibility(View.INVISIBLE);
            txtbanco.setVisibility(View.INVISIBLE);
            txtlib.setVisibility(View.INVISIBLE);
            txtvenc.setVisibility(View.INVISIBLE);
            editnroban.setVisibility(View.INVISIBLE);
            editnroban.setText("");
            editbanco.setVisibility(View.INVISIBLE);
            editbanco.setText("");
            editvenc.setVisibility(View.INVISIBLE);
            editvenc.setText("");
            editlib.setVisibility(View.INVISIBLE);
            editlib.setText("");
        }

        // Clearing the type and amount fields readies the next form, and focus goes back to the
        // type code.
        importecodcob.setText("");
        tipcobro.setText("");
        destipocobro.setText("");
        tipcobro.requestFocus();

    }

    /**
     * Reverses one agregarFormaCobro. The type code is the text before the first '|', and the
     * amount lies between the last two pipes. For example, in "3 | TAR | 5000 | " the last '|' is
     * at 15, so pos is 14; the previous '|' is at 8, so the amount is substring(10, 14) = "5000"
     * and the code is "3 ".
     */
    public void borrar(int posicion){
        String fila = listaDetalle.get(posicion);
        String  codforcobro = "", importe="";
        int pos=0;

        for (int n = 0;n<fila.length();n++){
            if(fila.charAt(n)=='|'){
                codforcobro = fila.substring(0,n);
                break;
            }
        }

        for (int n = fila.length()-1;n>0;n--){
            if(fila.charAt(n)=='|'){
                pos = n-1;
                break;
            }
        }

        for (int n = pos;n>0;n--){
            if(fila.charAt(n)=='|'){
                importe = fila.substring(n+2,pos);
                break;
            }
        }

        // Paid drops by the removed amount, and change is recomputed against the invoice in the
        // same way as when adding.
        int pagado = Integer.parseInt(totalpagado.getText().toString().replace(".","")) - Integer.parseInt(importe);
        totalpagado.setText(ponerPuntos(pagado));

        int vuelto = Integer.parseInt(totalpagado.getText().toString().replace(".","")) - Integer.parseInt(totalfactura.getText().toString().replace(".",""));
        totalvuelto.setText(ponerPuntos(vuelto));

        // The card or cheque detail is removed at the index stored for this row.
        if(codforcobro.trim().equals("3")) {
            tarjetaDetalle.remove(Integer.parseInt(tarjetaDetallepos.get(posicion)));
        }else if(codforcobro.trim().equals("2")){
            chequeDetalle.remove(Integer.parseInt(chequeDetallepos.get(posicion)));
        }

        // The row leaves all four parallel lists at the same position, so the later rows stay
        // lined up.
        listaDetalleMostrar.remove(posicion);
        listaDetalle.remove(posicion);
        tarjetaDetallepos.remove(posicion);
        chequeDetallepos.remove(posicion);
        // The later rows of the same kind were added after the removed detail: their index moves down one.
        for (int n = posicion; n < listaDetalle.size(); n++) {
            if(codforcobro.trim().equals("3") && !tarjetaDetallepos.get(n).equals(""))
                tarjetaDetallepos.set(n, String.valueOf(Integer.parseInt(tarjetaDetallepos.get(n)) - 1));
            if(codforcobro.trim().equals("2") && !chequeDetallepos.get(n).equals(""))
                chequeDetallepos.set(n, String.valueOf(Integer.parseInt(chequeDetallepos.get(n)) - 1));
        }
        // A new adapter over the shortened list redraws it.
        adapter =new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,listaDetalleMostrar);
        lista.setAdapter(adapter);
    }


    public void aceptarFormaCobro(View v){
        // At least one row must have been added.
        if (lista.getCount()==0){
            Toast.makeText(this, "Ingrese una Forma de Cobro", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent returnIntent = new Intent();
        // Returns listaDetalle and tarjetaDetalle as Serializable ArrayList extras under "detalle"
        // and "tarjeta", then closes with RESULT_OK.
        returnIntent.putExtra("detalle", listaDetalle);
        returnIntent.putExtra("tarjeta", tarjetaDetalle);
        setResult(RESULT_OK,returnIntent);
        finish();

    }


    private void ConsultarTipoTarjeta() {

        String tipotarjeta = editbanco.getText().toString();
        tipotarjeta.trim();

        if (edittipotar.getText().toString().equals("")) {

            Intent i =new Intent(FormaCobro.this, TipoTarjetaActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 2);

        }else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            // This is the same lookup as ConsultaTipoCobro, run against TIPOTARJETA; CODTARJETA is
            // kept for the card detail row.
            String codigo = edittipotar.getText().toString().trim();

            Cursor fila = bd.rawQuery

                    ("  SELECT NUMTIPOTARJE,DESTARJETA,CODTARJETA FROM TIPOTARJETA WHERE rtrim(NUMTIPOTARJE) = ?", new String[] { codigo });

            if (fila.moveToFirst()) {

                edittipotar.setText(fila.getString(0));
                textdestar.setText(fila.getString(1));
                CODIGOTIPOTARJETA = fila.getString(2);

            } else {

                edittipotar.setText("");
                textdestar.setText("");

                Toast.makeText(this, "No existe Tipo de Tarjeta con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            fila.close();
            bd.close();

        }
    }


    private void ConsultarBanco() {

        String banco = edittipotar.getText().toString();

        if (editbanco.getText().toString().equals("")) {

            Intent i =new Intent(FormaCobro.this, BancoActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 3);

        }else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            // The same lookup against BANCO; CODBANCO goes into the cheque detail row.
            String codigo = editbanco.getText().toString().trim();

            Cursor fila = bd.rawQuery

                    ("  SELECT NUMBANCO,DESBANCO,CODBANCO FROM BANCO WHERE rtrim(NUMBANCO) = ?", new String[] { codigo });

            if (fila.moveToFirst()) {

                editbanco.setText(fila.getString(0));
                txtdesban.setText(fila.getString(1));
                CODIGOBANCO = fila.getString(2);

            } else {

                editbanco.setText("");
                txtdesban.setText("");

                Toast.makeText(this, "No existe el Banco con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            fila.close();
            bd.close();

        }
    }





    /**
     * Formats with grouping and at most two decimals, then turns commas into dots. Where the
     * locale groups with commas, 1500000 becomes "1,500,000" and then "1.500.000". Callers remove
     * the dots again before parsing.
     */
    public String ponerPuntos(double cifra){
        DecimalFormat formate = new DecimalFormat("###,###.##");
        return formate.format(cifra).replace(",",".");
    }


    @Override
    public void onBackPressed(){

        // Asks before leaving, and the dialog cannot be dismissed by touching outside it or
        // pressing back. "Si" runs the default back, which finishes without setting a result, so
        // the caller receives RESULT_CANCELED; "No" only closes the dialog.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea Cancelar el Cobro?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                FormaCobro.super.onBackPressed();//SI

            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                //NO
                dialogo1.cancel();
            }
        });
        dialogo1.show();


    }


}
