/*
 * Copies master data from a remote database over JDBC into the device's SQLite tables and shows
 * per-table counts on screen. onCreate reads the branch number from the local configuration, takes
 * a screen wake lock, reads one flag per table group from the launching Intent and starts the
 * Sincronizar task. Its doInBackground walks the selected tables in a fixed order. For each one it
 * counts local rows, picks a full or incremental server query from the newest local FECGRA, and
 * updates or inserts each returned row by key. The counters are fields that the UI-thread
 * callbacks copy into labelled TextViews.
 */
package com.valvinix.ajeruremovil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Screen that runs one synchronization pass, started from onCreate. No other method of this class
 * starts the task, so another pass needs the activity to be created again. The wake lock fields
 * and lifecycle overrides at the end keep the display on while the pass runs in the foreground.
 */
public class Sincronizacion extends AppCompatActivity {


    /**
     * Label triplets, one per synced table. The dis* view shows the local row count taken before
     * the download, the ing* view the rows inserted and the act* view the rows updated.
     * Sincronizar declares the same names again and receives these views through its constructor,
     * so both sets of fields point at the same view objects.
     */
    public TextView dismo, ingmo,actmo, disemp, ingemp, actemp, disiva, ingiva, activa, distico, ingtico, actico, discob, ingcob, actcob, disven, ingven, actven,
            discli, ingcli, actcli, disticli, ingticli, acticli, distinot, ingtinot, actinot,
            disban, ingban, actban, distitar,ingtitar, actitar, dispro, ingpro, actpro, dispre,ingpre,actpre,disprosuc,ingprosuc,actprosuc,distra,ingtra,acttra,disnot,ingnot,actnot,distipolis,intipolis,acttipolis;

    /**
     * Receives the outcome text in onPostExecute: the success text, the message of a caught
     * SQLException, or the no-connection text.
     */
    public TextView error;

    /**
     * One flag per table group, filled from the Intent extras in onCreate. tipolista and
     * ConParametro are not read from the Intent. Sincronizar declares no fields with those two
     * names, so its checks read these outer fields directly.
     */
    public boolean clientes,productos,vendedores,precios,moneda,empresa,IVA,comprobantes,cobradores,tipos_cliente,
            tipos_notificacion,bancos,tarjetas,stock,tranferencia,notificacionventa,tipolista,ConParametro;

    /**
     * Branch number read from the local CONFIGURACION table by TraerSucursal. Sincronizar binds it
     * into the server queries for products, prices, stock and transfers, so it must be set before
     * the task is created.
     */
    public String numerosucursal;
    /**
     * Shown while the background work runs, hidden when it ends or is cancelled.
     */
    ProgressBar progressBar1;
    Sincronizacion.Sincronizar sincronizar;



    /**
     * Screen wake lock created in onCreate. It is released in onSaveInstanceState, onBackPressed
     * and onDestroy, and acquired again in onResume.
     */
    protected PowerManager.WakeLock wakelock;
    /**
     * Builds the screen, holds the display on, collects the table flags and starts the download
     * task. Everything after setContentView depends on views from that layout. The task is created
     * last, so every field and view it receives is already assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacion);
        // Runs a local SQLite query on the main thread before any view lookup. The result must be
        // in place before the task is built, because the task reads this field when it binds its
        // server queries.
        numerosucursal=TraerSucursal();
        // Android's power service, needed only to create the wake lock below.
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the display on, possibly dimmed, while held, so the screen
        // does not time out during a long download. The string argument is only the lock's tag.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        // Not reference counted: the acquire in onResume holds the same lock again, and one
        // release lets it go, however many acquires came before.
        wakelock.setReferenceCounted(false);
        // Acquired without a timeout, so the lock stays held until one of the release calls in the
        // lifecycle methods below runs.
        wakelock.acquire();

        // Passed to the task, which makes it visible in onPreExecute and hides it in onPostExecute
        // or onCancelled.
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // Each group of three lookups fills one table's triplet. Every R.id used here must exist
        // in activity_sincronizacion; findViewById returns null for a missing id, and the task
        // would then fail on its first setText for that label.
        dismo = (TextView)findViewById(R.id.dismo);
        ingmo = (TextView)findViewById(R.id.ingmo);
        actmo = (TextView)findViewById(R.id.actmo);

        // EMPRESA labels. That table's block does not call publishProgress, so these change on
        // screen only at the next redraw caused by a later block, or in onPostExecute.
        disemp = (TextView)findViewById(R.id.disemp);
        ingemp = (TextView)findViewById(R.id.ingemp);
        actemp = (TextView)findViewById(R.id.actemp);

        // IVA labels, driven by the IVA flag (checkBox7).
        disiva = (TextView)findViewById(R.id.disiva);
        ingiva = (TextView)findViewById(R.id.ingiva);
        activa = (TextView)findViewById(R.id.activa);

        // Labels for the TIPOCOMPROBANTE block, driven by the comprobantes flag.
        distico = (TextView)findViewById(R.id.distico);
        ingtico = (TextView)findViewById(R.id.ingtico);
        actico = (TextView)findViewById(R.id.actico);

        // Labels for the COBRADOR block.
        discob = (TextView)findViewById(R.id.discob);
        ingcob = (TextView)findViewById(R.id.ingcob);
        actcob = (TextView)findViewById(R.id.actcob);

        // Labels for the VENDEDOR block.
        disven = (TextView)findViewById(R.id.disven);
        ingven = (TextView)findViewById(R.id.ingven);
        actven = (TextView)findViewById(R.id.actven);

        // Labels for the CLIENTES block. The client-seller links and the promotions are downloaded
        // under the same flag, but they do not write to these counters.
        discli = (TextView)findViewById(R.id.discli);
        ingcli = (TextView)findViewById(R.id.ingcli);
        actcli = (TextView)findViewById(R.id.actcli);

        // Labels for the TIPOCLIENTE block.
        disticli = (TextView)findViewById(R.id.disticli);
        ingticli = (TextView)findViewById(R.id.ingticli);
        acticli = (TextView)findViewById(R.id.acticli);

        // Labels for the TIPONOTIFICACION block.
        distinot = (TextView)findViewById(R.id.distinot);
        ingtinot = (TextView)findViewById(R.id.ingtinot);
        actinot = (TextView)findViewById(R.id.actinot);

        // Labels for the BANCO block.
        disban = (TextView)findViewById(R.id.disban);
        ingban = (TextView)findViewById(R.id.ingban);
        actban = (TextView)findViewById(R.id.actban);

        // Labels for the TIPOTARJETA block.
        distitar = (TextView)findViewById(R.id.distitar);
        ingtitar = (TextView)findViewById(R.id.ingtitar);
        actitar = (TextView)findViewById(R.id.actitar);

        // Labels for the PRODUCTOS block, limited on the server to active products stocked at this
        // branch.
        dispro = (TextView)findViewById(R.id.dispro);
        ingpro = (TextView)findViewById(R.id.ingpro);
        actpro = (TextView)findViewById(R.id.actpro);

        // Labels for the PRECIO block.
        dispre = (TextView)findViewById(R.id.dispre);
        ingpre= (TextView)findViewById(R.id.ingpre);
        actpre = (TextView)findViewById(R.id.actpre);

        // Labels for the PRODUCTOSUCURSAL (stock) block, gated by the stock flag.
        disprosuc= (TextView)findViewById(R.id.disprosuc);
        ingprosuc= (TextView)findViewById(R.id.ingprosuc);
        actprosuc= (TextView)findViewById(R.id.actprosuc);

        // Labels for the TRANFERENCIA block.
        distra= (TextView)findViewById(R.id.distra);
        ingtra= (TextView)findViewById(R.id.ingtra);
        acttra= (TextView)findViewById(R.id.actra);

        disnot= (TextView)findViewById(R.id.disnot);
        ingnot= (TextView)findViewById(R.id.ingnot);
        actnot= (TextView)findViewById(R.id.actnot);

        // Labels for the TIPOLISTA block. That block runs on every pass because tipolista is
        // forced true below, so these always show real counts.
        distipolis= (TextView)findViewById(R.id.distipolis);
        intipolis= (TextView)findViewById(R.id.intipolis);
        acttipolis= (TextView)findViewById(R.id.acttipolis);

        // Outcome view. onPostExecute sets its text and makes it visible, so its initial state
        // comes only from the layout.
        error = (TextView)findViewById(R.id.error);

        // Extras from the launching Intent. getBoolean returns false for any key that is absent,
        // so an unchecked box and a missing key both skip that table.
        Bundle bundle=this.getIntent().getExtras();
        // The launching screen's keys map in order: checkBox1 to clientes, which also gates the
        // client-seller and promotion blocks; checkBox2 to productos; checkBox3 to vendedores;
        // checkBox4 to precios; checkBox5 to moneda; checkBox6 to empresa; checkBox7 to IVA.
        clientes=bundle.getBoolean("checkBox1");
        productos=bundle.getBoolean("checkBox2");
        vendedores=bundle.getBoolean("checkBox3");
        precios=bundle.getBoolean("checkBox4");
        moneda=bundle.getBoolean("checkBox5");
        empresa=bundle.getBoolean("checkBox6");
        IVA=bundle.getBoolean("checkBox7");
        // checkBox8 to checkBox13 continue the order. comprobantes gates TIPOCOMPROBANTE,
        // cobradores gates COBRADOR, tipos_cliente gates TIPOCLIENTE, tipos_notificacion gates
        // TIPONOTIFICACION, bancos gates BANCO and tarjetas gates TIPOTARJETA. Each of these six
        // gates exactly one block.
        comprobantes=bundle.getBoolean("checkBox8");
        cobradores=bundle.getBoolean("checkBox9");
        tipos_cliente=bundle.getBoolean("checkBox10");
        tipos_notificacion=bundle.getBoolean("checkBox11");
        bancos=bundle.getBoolean("checkBox12");
        tarjetas=bundle.getBoolean("checkBox13");
        // stock gates the PRODUCTOSUCURSAL block, which also deletes local stock rows that belong
        // to other branches.
        stock=bundle.getBoolean("checkBox14");
        // tranferencia gates the block that downloads transfers addressed to this branch.
        tranferencia=bundle.getBoolean("checkBox15");
        // Handed to the task as its notificacion_pedido argument.
        notificacionventa=bundle.getBoolean("checkBox16");
        bundle.getBoolean("checkBox17");
        // Forced true, so the TIPOLISTA and CONPARAMETRO blocks run on every pass whatever the
        // launching screen chose.
        tipolista=true;
        ConParametro=true;



        // The constructor takes dozens of TextView arguments of the same type, so the compiler
        // cannot catch two swapped arguments. A swap would show one table's counts under another
        // table's label. Keep this argument order in step with the parameter list. execute() runs
        // onPreExecute on the main thread before the background work starts.
        new Sincronizar(this, clientes,productos,vendedores,precios,moneda,empresa,IVA,comprobantes,cobradores,tipos_cliente,tipos_notificacion,bancos,tarjetas,
                stock,tranferencia,notificacionventa,dismo, ingmo,actmo,disemp, ingemp, actemp, disiva, ingiva, activa, distico, ingtico, actico, discob, ingcob, actcob, disven, ingven, actven,
                discli, ingcli, actcli, disticli, ingticli, acticli, distinot, ingtinot, actinot,
                disban, ingban, actban, distitar,ingtitar, actitar, dispro, ingpro, actpro, dispre,ingpre,actpre,disprosuc,ingprosuc,actprosuc,distra,ingtra,acttra,disnot,ingnot,actnot,
                error,progressBar1,distipolis,intipolis,acttipolis).execute();


    }



    /**
     * Background task that does the download. As a non-static inner class, its calls to
     * getApplicationContext and its reads of numerosucursal, tipolista and ConParametro resolve to
     * the enclosing activity. publishProgress() carries no values; it only prompts
     * onProgressUpdate to redraw from the counter fields.
     */
    public class Sincronizar extends AsyncTask<Void, Void, Void> {
        /**
         * Outcome text. doInBackground sets it on every path that returns normally: success, a
         * caught SQLException, or no connection.
         */
        String mensaje;
        /**
         * disconteo, ingconteo and actconteo are scratch counters reused by every block, and pos
         * is the parse cursor for the timestamp. The per-table copies (dis*cont, ing*cont,
         * act*cont) keep each block's result. Int fields start at 0, so labels of skipped tables
         * read 0.
         */
        int disconteo, pos, ingconteo, actconteo, dismocont, ingmocont, actmocont, disempcont, ingempcont, actempcont, disivacont, ingivacont, activacont, disticocont, ingticocont, acticocont, discobcont, ingcobcont, actcobcont;
        int disvencont, ingvencont, actvencont, disclicont, ingclicont, actclicont, disticlicont, ingticlicont, acticlicont, distinotcont, ingtinotcont, actinotcont;
        int disbancont, ingbancont, actbancont, distitarcont, ingtitarcont, actitarcont, disprocont, ingprocont, actprocont, disprecont, ingprecont, actprecont;
        int disprosuccont, ingprosuccont, actprosuccont, distracont, ingtracont, acttracont, disnotcont, ingnotcont, actnotcont,distipoliscont,intipoliscont,acttipoliscont;

        /**
         * Consulta holds the current block's server query. Each block reassigns it before
         * executing, inside its MAX(FECGRA) check.
         */
        String Consulta, ConsultaDisp;
        /**
         * Date and time pieces split from the newest local FECGRA. All blocks share them, and each
         * parse overwrites them.
         */
        String ano, mes, dia, hora;

        TextView error;

        /**
         * Source of ConexionBD() and CONEX, the server connection and the connection check used at
         * the top of doInBackground.
         */
        MainActivity Main = new MainActivity();

        TextView dismo, ingmo,actmo, disemp, ingemp, actemp, disiva, ingiva, activa, distico, ingtico, actico, discob, ingcob, actcob, disven, ingven, actven,
                discli, ingcli, actcli, disticli, ingticli, acticli, distinot, ingtinot, actinot,
                disban, ingban, actban, distitar,ingtitar, actitar, dispro, ingpro, actpro, dispre,ingpre,actpre,disprosuc,ingprosuc,actprosuc,distra,ingtra,acttra,disnot,ingnot,actnot,distipolis,intipolis,acttipolis;
        ProgressBar progressBar1;
        /**
         * Boxed copies of the outer flags. They come from primitive booleans, so none is null,
         * which matters because every `== true` check unboxes them.
         */
        Boolean clientes,productos,vendedores,precios,moneda,empresa,IVA,comprobantes, cobradores, tipos_cliente, tipos_notificacion,bancos, tarjetas,stock,tranferencia,notificacion_pedido;

        Context context;

        /**
         * Only stores its arguments; the work begins with execute(). The TextView arguments must
         * be views of the running activity, because the UI-thread callbacks write to them
         * directly.
         */
        public Sincronizar(Context context, Boolean clientes, Boolean productos, Boolean vendedores, Boolean precios, Boolean moneda, Boolean empresa,Boolean IVA,Boolean comprobantes,
                           Boolean cobradores,Boolean tipos_cliente,Boolean tipos_notificacion,Boolean bancos, Boolean tarjetas, Boolean stock,Boolean tranferencia,Boolean notificacion_pedido,
                           TextView dismo, TextView ingmo,TextView actmo, TextView disemp, TextView ingemp, TextView actemp, TextView disiva, TextView ingiva, TextView activa, TextView distico, TextView ingtico, TextView actico, TextView discob, TextView ingcob, TextView actcob, TextView disven, TextView ingven, TextView actven,
                           TextView discli, TextView ingcli, TextView actcli, TextView disticli, TextView ingticli, TextView acticli, TextView distinot, TextView ingtinot, TextView actinot,
                           TextView disban, TextView ingban, TextView actban, TextView distitar,TextView ingtitar, TextView actitar, TextView dispro, TextView ingpro, TextView actpro, TextView dispre,TextView ingpre,TextView actpre,
                           TextView disprosuc,TextView ingprosuc,TextView actprosuc,TextView distra,TextView ingtra,TextView acttra, TextView disnot,TextView ingnot,TextView actnot,TextView error,
                           ProgressBar progressBar1, TextView distipolis, TextView intipolis ,TextView acttipolis){

            this.context = context;
            this.clientes=clientes;
            this.productos=productos;
            this.vendedores=vendedores;
            this.precios=precios;
            this.moneda=moneda;
            this.empresa=empresa;
            this.IVA=IVA;
            this.comprobantes=comprobantes;
            this.cobradores=cobradores;
            this.tipos_cliente=tipos_cliente;
            this.tipos_notificacion=tipos_notificacion;
            this.bancos=bancos;
            this.tarjetas=tarjetas;
            this.stock=stock;
            this.tranferencia=tranferencia;
            this.notificacion_pedido=notificacion_pedido;
            // These fields shadow the activity's fields of the same names. Inside the task the
            // names refer to these copies, which hold the same view references.
            this.dismo = dismo;
            this.ingmo = ingmo;
            this.actmo=actmo;
            this.disemp = disemp;
            this.ingemp = ingemp;
            this.actemp=actemp;
            this.disiva = disiva;
            this.ingiva = ingiva;
            this.activa=activa;
            this.distico = distico;
            this.ingtico = ingtico;
            this.actico=actico;
            this.discob = discob;
            this.ingcob = ingcob;
            this.actcob=actcob;
            this.disven = disven;
            this.ingven = ingven;
            this.actven=actven;
            this.discli = discli;
            this.ingcli = ingcli;
            this.actcli=actcli;
            this.disticli = disticli;
            this.ingticli = ingticli;
            this.acticli=acticli;
            this.distinot = distinot;
            this.ingtinot = ingtinot;
            this.actinot=actinot;
            this.disban = disban;
            this.ingban = ingban;
            this.actban=actban;
            this.distitar = distitar;
            this.ingtitar = ingtitar;
            this.actitar=actitar;
            this.dispro = dispro;
            this.ingpro = ingpro;
            this.actpro=actpro;
            this.dispre = dispre;
            this.ingpre = ingpre;
            this.actpre=actpre;
            this.disprosuc = disprosuc;
            this.ingprosuc = ingprosuc;
            this.actprosuc=actprosuc;
            this.distra = distra;
            this.ingtra = ingtra;
            this.acttra=acttra;
            this.disnot = disnot;
            this.ingnot = ingnot;
            this.actnot=actnot;
            // The bar the callbacks show and hide; it is the activity's progressBar1.
            this.progressBar1 = progressBar1;
            this.distipolis = distipolis;
            this.intipolis = intipolis;
            this.acttipolis=acttipolis;
            this.error = error;

        }

        /**
         * Runs on the main thread before doInBackground. The bar stays visible until onPostExecute
         * or onCancelled hides it.
         */
        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        /**
         * Runs on the main thread once doInBackground returns. It rewrites every label from the
         * final counters, puts the outcome text in the error view and repeats it in a long Toast,
         * whether the pass succeeded or not.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Hidden first so the bar disappears even if a later setText fails.
            progressBar1.setVisibility(View.GONE);
            // Label format example: with dismocont = 12 the view reads "En dispositivo: 12". The
            // same three prefixes are used for every table.
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            // The order of these setText groups has no effect on screen; the layout fixes where
            // each label sits.
            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));

            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));

            disprosuc.setText("En dispositivo: " + String.valueOf(disprosuccont));
            ingprosuc.setText("Ingresados: " + String.valueOf(ingprosuccont));
            actprosuc.setText("Actualizados: " + String.valueOf(actprosuccont));

            distra.setText("En dispositivo: " + String.valueOf(distracont));
            ingtra.setText("Ingresados: " + String.valueOf(ingtracont));
            acttra.setText("Actualizados: " + String.valueOf(acttracont));

            disnot.setText("En dispositivo: " + String.valueOf(disnotcont));
            ingnot.setText("Ingresados: " + String.valueOf(ingnotcont));
            actnot.setText("Actualizados: " + String.valueOf(actnotcont));

            // TIPOLISTA counters, written by the block that always runs.
            distipolis.setText("En dispositivo: " + String.valueOf(distipoliscont));
            intipolis.setText("Ingresados: " + String.valueOf(intipoliscont));
            acttipolis.setText("Actualizados: " + String.valueOf(acttipoliscont));


            // Shown for success as well as failure. The view is made visible right after.
            error.setText(mensaje);
            error.setVisibility(View.VISIBLE);
            // getApplicationContext here is the enclosing activity's method, since the task has
            // none of its own.
            Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_LONG).show();
        }

        /**
         * Runs off the main thread. It checks the server connection, then handles each selected
         * table in the fixed order below: count local rows, choose a full or incremental query
         * from the newest local FECGRA, read the server rows, and update or insert each one
         * locally by key. Local writes are not wrapped in a transaction, so rows written before a
         * SQLException stay in place.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Main.CONEX is read right after this call. The sync goes ahead only when it equals 1;
            // otherwise mensaje gets the no-connection text and no local database is opened.
            Main.ConexionBD();
            if (Main.CONEX==1){

                // A new local helper for this pass; the database it opens is closed after the try.
                AjerureSQLite conn = new AjerureSQLite(getApplicationContext());

                // Writable, because every block updates or inserts and some also delete.
                SQLiteDatabase db = conn.getWritableDatabase();

                // ConexionBD is called again here, for the Connection that every block below uses.
                try (Connection conexion = Main.ConexionBD()) {

                    // All queries below run on this Connection, and the same Statement object is
                    // reused for each block. The try closes the Connection, with its statements and
                    // results, when the blocks end or one throws.
                    // In JDBC, running a new query on a Statement closes the ResultSet from its
                    // previous query. This is harmless here because each block reads its result to
                    // the end before the next block starts.
                    Statement statement = conexion.createStatement();

                    // Cleared before each block. COUNT always yields one row, so moveToFirst
                    // normally succeeds and the value is replaced.
                    disconteo = 0;
                    // MONEDA block. Most tables below repeat its sequence: local count, cut-off
                    // from MAX(FECGRA), server query, row-by-row upsert, copying the counters,
                    // then closing the cursors.
                    if (moneda == true) {
                        // One ContentValues per block, reused for every row. Each row puts the
                        // same keys, so the next row overwrites every value of the previous one
                        // and nothing carries over between rows.
                        ContentValues values = new ContentValues();
                        // COUNT of a column skips rows where that column is NULL, so the device
                        // count covers only rows that have a code.
                        Cursor dis = db.rawQuery("select COUNT(CODMONEDA) from MONEDA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        // Kept per table because disconteo is reused by the next block.
                        dismocont = disconteo;

                        // MAX(FECGRA) always returns one row. It is NULL when the table is empty
                        // or every FECGRA is NULL, and that NULL selects the full-download branch
                        // below.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from MONEDA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                // Cuts the text at its first '-'. For a value shaped "yyyy-mm-dd
                                // hh:mm:ss", ano becomes the four year digits and pos becomes 5.
                                // Without any '-', ano and pos keep whatever an earlier block left
                                // in these fields.
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                // From pos up to the second '-': mes takes the two month digits,
                                // and pos moves to 8 for the example shape.
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                // From pos up to the space: dia takes the two day digits, and pos
                                // moves to 11.
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                // The remainder after the space becomes hora, e.g. "hh:mm:ss" with
                                // any fraction the stored text has. If there is no space, pos
                                // stays where the month loop left it and hora takes the tail from
                                // there.
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // Incremental case: the server returns only rows whose FECGRA is
                                // greater than a literal built from these pieces, so rows at
                                // exactly the newest local timestamp are not fetched again. The
                                // comparison runs on the server side.
                                Consulta = "SELECT * FROM MONEDA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                // No usable local FECGRA yet, so the whole server table is
                                // fetched.
                                Consulta = "SELECT * FROM MONEDA";
                            }
                        }



                        // A plain Statement is enough here because the query holds no parameters;
                        // the result set is read forward once in the loop below.
                        ResultSet rs = statement.executeQuery(Consulta);
                        // Per-block counters start at zero, so the totals below cover only this
                        // table.
                        ingconteo = 0;
                        actconteo = 0;
                        // One iteration per server row. Each row is checked against the local
                        // table by key and then updated or inserted.
                        while (rs.next()) {
                            // Every column is read with getString and stored as text; SQLite then
                            // applies the local column's declared affinity. If a column named here
                            // is missing from the server result, getString throws SQLException and
                            // the whole pass stops with that message.
                            values.put("CODMONEDA", rs.getString("CODMONEDA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMMONEDA", rs.getString("NUMMONEDA"));
                            values.put("DESMONEDA", rs.getString("DESMONEDA"));
                            values.put("SIMBOLO", rs.getString("SIMBOLO"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("PRIORIDAD", rs.getString("PRIORIDAD"));
                            values.put("DECIMALES", rs.getString("DECIMALES"));

                            // Existence check by key. valorSql turns the code into a quoted SQL
                            // literal, e.g. 7 becomes '7' and O'Hara becomes 'O''Hara', or the
                            // bare word NULL for a null code. "=NULL" never matches in SQL, so a
                            // row with a null code always takes the insert path.
                            Cursor cargando = db.rawQuery("select * from MONEDA where CODMONEDA=" + valorSql(rs.getString("CODMONEDA")), null);
                            if (cargando.moveToFirst()) {
                                // Update with the same key clause. Every column in values is
                                // overwritten, including FECGRA, which moves this table's next
                                // cut-off forward.
                                db.update("MONEDA", values, "CODMONEDA=" + valorSql(rs.getString("CODMONEDA")), null);
                                actconteo++;
                            } else {
                                // Insert path, counted under "Ingresados". A failure here makes
                                // insert return -1 without throwing, and the row is still counted.
                                db.insert("MONEDA", null, values);
                                ingconteo++;
                            }
                            // Closed inside the loop, so a large download does not leave one open
                            // cursor per server row.
                            cargando.close();
                        }
                        // Copied to the table's own fields before the scratch counters are reused
                        // by the next block.
                        ingmocont = ingconteo;
                        actmocont = actconteo;
                        // The count and cut-off cursors are closed only here, after the whole
                        // loop.
                        dis.close();
                        cursor.close();
                        // Asks the main thread to redraw every label from the current field
                        // values; the MONEDA numbers are final from here on.
                        this.publishProgress();
                    }

                    // EMPRESA block, keyed by CODEMPRESA.
                    disconteo = 0;
                    if (empresa==true) {
                        ContentValues values = new ContentValues();
                        // Local company count before the download.
                        Cursor dis = db.rawQuery("select COUNT(CODEMPRESA) from EMPRESA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disempcont = disconteo;

                        // Cut-off for the company table, parsed the same way as for MONEDA.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from EMPRESA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // Company rows newer than the local cut-off.
                                Consulta = "SELECT * FROM EMPRESA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM EMPRESA";
                            }
                        }



                        // Server company rows, read once.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Nineteen company columns are copied, ending with the validity fields
                            // FECHAVALIDEZ and DESVALIDEZ.
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("USUGRA", rs.getString("USUGRA"));
                            values.put("NOMFANTASIA", rs.getString("NOMFANTASIA"));
                            values.put("NOMCONTRIBUYENTE", rs.getString("NOMCONTRIBUYENTE"));
                            values.put("RUCCONTRIBUYENTE", rs.getString("RUCCONTRIBUYENTE"));
                            values.put("DESEMPRESA", rs.getString("DESEMPRESA"));
                            values.put("DIRECCION", rs.getString("DIRECCION"));
                            values.put("TELEFONO", rs.getString("TELEFONO"));
                            values.put("EMAIL", rs.getString("EMAIL"));
                            values.put("NUMREGPATRONAL", rs.getString("NUMREGPATRONAL"));
                            values.put("RETENTOR", rs.getString("RETENTOR"));
                            values.put("NOMREPRESENTANTE", rs.getString("NOMREPRESENTANTE"));
                            values.put("RUCREPRESENTANTE", rs.getString("RUCREPRESENTANTE"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("LOCALIDAD", rs.getString("LOCALIDAD"));
                            values.put("NUMREGISTRO", rs.getString("NUMREGISTRO"));
                            values.put("NROTIMBRADO", rs.getString("NROTIMBRADO"));
                            values.put("FECHAVALIDEZ", rs.getString("FECHAVALIDEZ"));
                            values.put("DESVALIDEZ", rs.getString("DESVALIDEZ"));

                            // Checks whether the company code is already stored locally.
                            Cursor cargando = db.rawQuery("select * from EMPRESA where CODEMPRESA=" + valorSql(rs.getString("CODEMPRESA")), null);
                            if (cargando.moveToFirst()) {
                                db.update("EMPRESA", values, "CODEMPRESA=" + valorSql(rs.getString("CODEMPRESA")), null);
                                actconteo++;
                            } else {
                                db.insert("EMPRESA", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Company results; they appear on screen at the next redraw.
                        ingempcont = ingconteo;
                        actempcont = actconteo;
                        dis.close();
                        // No publishProgress follows this block, so the company labels keep their
                        // old text until the IVA block or a later one triggers a redraw.
                        cursor.close();
                    }

                    disconteo = 0;
                    // IVA block, keyed by CODIVA. Its counters appear under the *iva labels.
                    if (IVA==true) {
                        ContentValues values = new ContentValues();
                        // Local tax-rate count.
                        Cursor dis = db.rawQuery("select COUNT(CODIVA) from IVA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disivacont = disconteo;

                        // Cut-off for the IVA table.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from IVA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // Incremental tax-rate query.
                                Consulta = "SELECT * FROM IVA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM IVA";
                            }
                        }



                        // Server tax rates.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Eleven columns are copied, including PORCENTAJEIVA, COHEFICIENTE and
                            // the two account columns.
                            values.put("CODIVA", rs.getString("CODIVA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMIVA", rs.getString("NUMIVA"));
                            values.put("DESIVA", rs.getString("DESIVA"));
                            values.put("PORCENTAJEIVA", rs.getString("PORCENTAJEIVA"));
                            values.put("COHEFICIENTE", rs.getString("COHEFICIENTE"));
                            values.put("PRIORIDAD", rs.getString("PRIORIDAD"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("CUENTADEBE", rs.getString("CUENTADEBE"));
                            values.put("CUENTAHABER", rs.getString("CUENTAHABER"));

                            // Match by tax code.
                            Cursor cargando = db.rawQuery("select * from IVA where CODIVA=" + valorSql(rs.getString("CODIVA")), null);
                            if (cargando.moveToFirst()) {
                                db.update("IVA", values, "CODIVA=" + valorSql(rs.getString("CODIVA")), null);
                                actconteo++;
                            } else {
                                db.insert("IVA", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }

                        // IVA results.
                        ingivacont = ingconteo;
                        activacont = actconteo;
                        dis.close();
                        cursor.close();
                        // Redraw after IVA, which also shows the company counts stored before it.
                        publishProgress( );
                    }

                    disconteo = 0;
                    // TIPOCOMPROBANTE block, keyed by CODCOMPROBANTE. Its counters show under the
                    // *tico labels.
                    if (comprobantes==true) {
                        ContentValues values = new ContentValues();
                        // Local voucher-type count.
                        Cursor dis = db.rawQuery("select COUNT(CODCOMPROBANTE) from TIPOCOMPROBANTE", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disticocont = disconteo;

                        // Cut-off for voucher types.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TIPOCOMPROBANTE", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE";
                            }
                        }


                        // Server voucher types.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Nineteen columns are copied, among them the COMPRAS, VENTAS, COBROS
                            // and PAGOS flags and CONDICIONVENTA.
                            values.put("CODCOMPROBANTE", rs.getString("CODCOMPROBANTE"));
                            values.put("CODPLANCUENTA", rs.getString("CODPLANCUENTA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMTIPOCOMPRO", rs.getString("NUMTIPOCOMPRO"));
                            values.put("DESCOMPROBANTE", rs.getString("DESCOMPROBANTE"));
                            values.put("COMPRAS", rs.getString("COMPRAS"));
                            values.put("VENTAS", rs.getString("VENTAS"));
                            values.put("COBROS", rs.getString("COBROS"));
                            values.put("PAGOS", rs.getString("PAGOS"));
                            values.put("INVENTARIO", rs.getString("INVENTARIO"));
                            values.put("CONVENTAS", rs.getString("CONVENTAS"));
                            values.put("CONCOMPRAS", rs.getString("CONCOMPRAS"));
                            values.put("NCREDITO", rs.getString("NCREDITO"));
                            values.put("NDEBITO", rs.getString("NDEBITO"));
                            values.put("OTROS", rs.getString("OTROS"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("MODALIDADPAGO", rs.getString("MODALIDADPAGO"));
                            values.put("CONDICIONVENTA", rs.getString("CONDICIONVENTA"));


                            // Match by voucher-type code.
                            Cursor cargando = db.rawQuery("select * from TIPOCOMPROBANTE where CODCOMPROBANTE=" + valorSql(rs.getString("CODCOMPROBANTE")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TIPOCOMPROBANTE", values, "CODCOMPROBANTE=" + valorSql(rs.getString("CODCOMPROBANTE")), null);
                                actconteo++;
                            } else {
                                db.insert("TIPOCOMPROBANTE", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Voucher-type results.
                        ingticocont = ingconteo;
                        acticocont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // COBRADOR block, keyed by CODCOBRADOR.
                    if (cobradores==true) {
                        ContentValues values = new ContentValues();
                        // Local collector count.
                        Cursor dis = db.rawQuery("select COUNT(CODCOBRADOR) from COBRADOR", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        discobcont = disconteo;

                        // Cut-off for collectors.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from COBRADOR", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM COBRADOR WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM COBRADOR";
                            }
                        }


                        // Server collectors.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            // Twelve collector columns are copied, including ESTADOCOBRADOR and
                            // ZONA.
                            values.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMCOBRADOR", rs.getString("NUMCOBRADOR"));
                            values.put("USUARIO", rs.getString("USUARIO"));
                            values.put("DESCOBRADOR", rs.getString("DESCOBRADOR"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            values.put("NROPLANILLA", rs.getString("NROPLANILLA"));
                            values.put("NROCUENTA", rs.getString("NROCUENTA"));
                            values.put("ESTADOCOBRADOR", rs.getString("ESTADOCOBRADOR"));
                            values.put("ZONA", rs.getString("ZONA"));

                            // Match by collector code.
                            Cursor cargando = db.rawQuery("select * from COBRADOR where CODCOBRADOR=" + valorSql(rs.getString("CODCOBRADOR")), null);
                            if (cargando.moveToFirst()) {
                                db.update("COBRADOR", values, "CODCOBRADOR=" + valorSql(rs.getString("CODCOBRADOR")), null);
                                actconteo++;
                            } else {
                                db.insert("COBRADOR", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Collector results.
                        ingcobcont = ingconteo;
                        actcobcont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // VENDEDOR block, keyed by CODVENDEDOR.
                    if (vendedores==true) {
                        ContentValues values = new ContentValues();
                        // Local seller count.
                        Cursor dis = db.rawQuery("select COUNT(CODVENDEDOR) from VENDEDOR", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disvencont = disconteo;

                        // Cut-off for sellers.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from VENDEDOR", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM VENDEDOR WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM VENDEDOR";
                            }
                        }


                        // Server sellers.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Thirteen seller columns are copied, including CODSUCURSALPERTENECE
                            // and TIENEDESCUENTO.
                            values.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMVENDEDOR", rs.getString("NUMVENDEDOR"));
                            values.put("USUARIO", rs.getString("USUARIO"));
                            values.put("DESVENDEDOR", rs.getString("DESVENDEDOR"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("CODSUCURSALPERTENECE", rs.getString("CODSUCURSALPERTENECE"));
                            values.put("CODSUPERVISOR", rs.getString("CODSUPERVISOR"));
                            values.put("CEDULA", rs.getString("CEDULA"));
                            values.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            values.put("ESTADOVENDEDOR", rs.getString("ESTADOVENDEDOR"));
                            values.put("TIENEDESCUENTO", rs.getString("TIENEDESCUENTO"));

                            // Match by seller code.
                            Cursor cargando = db.rawQuery("select * from VENDEDOR where CODVENDEDOR=" + valorSql(rs.getString("CODVENDEDOR")), null);
                            if (cargando.moveToFirst()) {
                                db.update("VENDEDOR", values, "CODVENDEDOR=" + valorSql(rs.getString("CODVENDEDOR")), null);
                                actconteo++;
                            } else {
                                db.insert("VENDEDOR", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Seller results.
                        ingvencont = ingconteo;
                        actvencont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // CLIENTES block, keyed by CODCLIENTE. The same flag later drives the
                    // client-seller and promotion blocks.
                    if (clientes==true) {
                        ContentValues values = new ContentValues();
                        // Local client count, taken before any new rows arrive.
                        Cursor dis = db.rawQuery("select COUNT(CODCLIENTE) from CLIENTES", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disclicont = disconteo;

                        // Cut-off for clients.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from CLIENTES", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                // The time part is kept here because the client query compares
                                // against the full timestamp.
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));

                                // Adds PENDIENTE, the sum of SALDOCUOTA over the client's
                                // receivable installments with a positive balance, found by
                                // joining FACTURACOBRAR to VENTAS to CLIENTES. ISNULL turns "no
                                // such installment" into 0. Example: open balances of 150000 and
                                // 50000 plus a settled one at 0 give 200000, since the settled row
                                // fails SALDOCUOTA > 0. Only clients with ESTADOCLIENTE = 0 are
                                // returned.
                                Consulta = "SELECT CL.*, ISNULL((SELECT SUM(FC.SALDOCUOTA) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE C.CODCLIENTE = CL.CODCLIENTE AND FC.SALDOCUOTA > 0),0) AS PENDIENTE\n" +
                                        "FROM CLIENTES CL\n" +
                                        "WHERE CL.ESTADOCLIENTE = 0 AND FECGRA > '" + ano + "-" + dia + "-" + mes + " " + hora + "'";



                            } else {
                                // Same balance column and status filter, with no cut-off.
                                Consulta = "SELECT CL.*, ISNULL((SELECT SUM(FC.SALDOCUOTA) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE C.CODCLIENTE = CL.CODCLIENTE AND FC.SALDOCUOTA > 0),0) AS PENDIENTE\n" +
                                        "FROM CLIENTES CL\n" +
                                        "WHERE CL.ESTADOCLIENTE = 0";
                            }
                        }


                        // Server clients, each carrying the computed PENDIENTE.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Fifty columns are copied, including the GPS coordinates and census
                            // timestamp.
                            values.put("CODCLIENTE", rs.getString("CODCLIENTE"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("CODPLANCUENTA", rs.getString("CODPLANCUENTA"));
                            values.put("CODZONA", rs.getString("CODZONA"));
                            values.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            values.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            values.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            values.put("NUMCLIENTE", rs.getString("NUMCLIENTE"));
                            values.put("NOMBRE", rs.getString("NOMBRE"));
                            values.put("APELLIDO", rs.getString("APELLIDO"));
                            values.put("NUMCEDULA", rs.getString("NUMCEDULA"));
                            values.put("RUC", rs.getString("RUC"));
                            values.put("DIRECCION", rs.getString("DIRECCION"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("TELEFONO", rs.getString("TELEFONO"));
                            values.put("CELULAR", rs.getString("CELULAR"));
                            values.put("FAX", rs.getString("FAX"));
                            values.put("EMAIL", rs.getString("EMAIL"));
                            values.put("WEB", rs.getString("WEB"));
                            values.put("LIMCREDITO", rs.getString("LIMCREDITO"));
                            values.put("FECHAINGRESO", rs.getString("FECHAINGRESO"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                            values.put("OBSERVACION", rs.getString("OBSERVACION"));
                            values.put("DIASVENCIMIENTO", rs.getString("DIASVENCIMIENTO"));
                            values.put("CONDICIONVENTA", rs.getString("CONDICIONVENTA"));
                            values.put("DIRENVIO", rs.getString("DIRENVIO"));
                            values.put("CLIENTEEXENTO", rs.getString("CLIENTEEXENTO"));
                            values.put("CODIGOCOMISION", rs.getString("CODIGOCOMISION"));
                            values.put("NUMEROTOL", rs.getString("NUMEROTOL"));
                            values.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            values.put("FECHANACIMIENTO", rs.getString("FECHANACIMIENTO"));
                            values.put("CODEJECUTIVOCTA", rs.getString("CODEJECUTIVOCTA"));
                            values.put("CODCIRCUITO", rs.getString("CODCIRCUITO"));
                            values.put("CODLISTA", rs.getString("CODLISTA"));
                            values.put("ESTADOCLIENTE", rs.getString("ESTADOCLIENTE"));
                            values.put("CODCIUDAD", rs.getString("CODCIUDAD"));
                            values.put("BARRIO", rs.getString("BARRIO"));
                            values.put("CODCHOFER", rs.getString("CODCHOFER"));
                            values.put("CODRUTA", rs.getString("CODRUTA"));
                            values.put("CODRUBROCLIENTE", rs.getString("CODRUBROCLIENTE"));
                            values.put("TIPOCLIENTE", rs.getString("TIPOCLIENTE"));
                            values.put("MAYORISTA", rs.getString("MAYORISTA"));
                            values.put("DESCUENTOPERMISO", rs.getString("DESCUENTOPERMISO"));
                            values.put("SECUENCIA", rs.getString("SECUENCIA"));
                            values.put("FRECUENCIA", rs.getString("FRECUENCIA"));
                            values.put("GPS_LATITUD", rs.getString("GPS_LATITUD"));
                            values.put("GPS_LONGITUD", rs.getString("GPS_LONGITUD"));
                            values.put("FECGRACENSO", rs.getString("FECGRACENSO"));
                            // PENDIENTE comes from the computed column of the query, not from a
                            // stored server column, and is saved in the local client row.
                            values.put("PENDIENTE", rs.getString("PENDIENTE"));

                            // Match by client code.
                            Cursor cargando = db.rawQuery("select * from CLIENTES where CODCLIENTE=" + valorSql(rs.getString("CODCLIENTE")), null);
                            if (cargando.moveToFirst()) {
                                db.update("CLIENTES", values, "CODCLIENTE=" + valorSql(rs.getString("CODCLIENTE")), null);
                                actconteo++;
                            } else {
                                db.insert("CLIENTES", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Client results.
                        ingclicont = ingconteo;
                        actclicont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // TIPOCLIENTE block, keyed by CODTIPOCLIENTE. Its counters show under the
                    // *ticli labels.
                    if (tipos_cliente==true) {
                        ContentValues values = new ContentValues();
                        // Local client-type count.
                        Cursor dis = db.rawQuery("select COUNT(CODTIPOCLIENTE) from TIPOCLIENTE", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disticlicont = disconteo;

                        // Cut-off for client types.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TIPOCLIENTE", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM TIPOCLIENTE WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM TIPOCLIENTE";
                            }
                        }


                        // Server client types.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Nine columns are copied, including RUC, DIRECCION and TELEFONO.
                            values.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMTIPOCLIENTE", rs.getString("NUMTIPOCLIENTE"));
                            values.put("DESTIPOCLIENTE", rs.getString("DESTIPOCLIENTE"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("RUC", rs.getString("RUC"));
                            values.put("DIRECCION", rs.getString("DIRECCION"));
                            values.put("TELEFONO", rs.getString("TELEFONO"));

                            // Match by client-type code.
                            Cursor cargando = db.rawQuery("select * from TIPOCLIENTE where CODTIPOCLIENTE=" + valorSql(rs.getString("CODTIPOCLIENTE")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TIPOCLIENTE", values, "CODTIPOCLIENTE=" + valorSql(rs.getString("CODTIPOCLIENTE")), null);
                                actconteo++;
                            } else {
                                db.insert("TIPOCLIENTE", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Client-type results.
                        ingticlicont = ingconteo;
                        acticlicont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // TIPONOTIFICACION block, keyed by CODTIPONOTIFICACION. Its counters show
                    // under the *tinot labels.
                    if (tipos_notificacion==true) {
                        ContentValues values = new ContentValues();
                        // Local notification-type count.
                        Cursor dis = db.rawQuery("select COUNT(CODTIPONOTIFICACION) from TIPONOTIFICACION", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distinotcont = disconteo;

                        // Cut-off for notification types.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TIPONOTIFICACION", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM TIPONOTIFICACION WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM TIPONOTIFICACION";
                            }
                        }


                        // Server notification types.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Six columns, the smallest row in the pass.
                            values.put("CODTIPONOTIFICACION", rs.getString("CODTIPONOTIFICACION"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMTIPONOTIFICACION", rs.getString("NUMTIPONOTIFICACION"));
                            values.put("DESTIPONOTIFICACION", rs.getString("DESTIPONOTIFICACION"));
                            values.put("FECGRA", rs.getString("FECGRA"));

                            // Match by notification-type code.
                            Cursor cargando = db.rawQuery("select * from TIPONOTIFICACION where CODTIPONOTIFICACION=" + valorSql(rs.getString("CODTIPONOTIFICACION")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TIPONOTIFICACION", values, "CODTIPONOTIFICACION=" + valorSql(rs.getString("CODTIPONOTIFICACION")), null);
                                actconteo++;
                            } else {
                                db.insert("TIPONOTIFICACION", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Notification-type results.
                        ingtinotcont = ingconteo;
                        actinotcont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // BANCO block, keyed by CODBANCO.
                    if (bancos==true) {
                        ContentValues values = new ContentValues();
                        // Local bank count.
                        Cursor dis = db.rawQuery("select COUNT(CODBANCO) from BANCO", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disbancont = disconteo;

                        // Cut-off for banks.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from BANCO", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM BANCO WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM BANCO";
                            }
                        }


                        // Server banks.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Ten bank columns, including WEB and EMAIL.
                            values.put("CODBANCO", rs.getString("CODBANCO"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMBANCO", rs.getString("NUMBANCO"));
                            values.put("DESBANCO", rs.getString("DESBANCO"));
                            values.put("DIRECCION", rs.getString("DIRECCION"));
                            values.put("TELEFONO", rs.getString("TELEFONO"));
                            values.put("WEB", rs.getString("WEB"));
                            values.put("EMAIL", rs.getString("EMAIL"));
                            values.put("FECGRA", rs.getString("FECGRA"));

                            // Match by bank code.
                            Cursor cargando = db.rawQuery("select * from BANCO where CODBANCO=" + valorSql(rs.getString("CODBANCO")), null);
                            if (cargando.moveToFirst()) {
                                db.update("BANCO", values, "CODBANCO=" + valorSql(rs.getString("CODBANCO")), null);
                                actconteo++;
                            } else {
                                db.insert("BANCO", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Bank results.
                        ingbancont = ingconteo;
                        actbancont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // TIPOTARJETA block, keyed by CODTARJETA; NUMTIPOTARJE is the column name as
                    // the server defines it.
                    if (tarjetas==true) {
                        ContentValues values = new ContentValues();
                        // Local card-type count.
                        Cursor dis = db.rawQuery("select COUNT(CODTARJETA) from TIPOTARJETA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distitarcont = disconteo;

                        // Cut-off for card types.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TIPOTARJETA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM TIPOTARJETA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM TIPOTARJETA";
                            }
                        }


                        // Server card types.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Six card-type columns.
                            values.put("CODTARJETA", rs.getString("CODTARJETA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMTIPOTARJE", rs.getString("NUMTIPOTARJE"));
                            values.put("DESTARJETA", rs.getString("DESTARJETA"));
                            values.put("FECGRA", rs.getString("FECGRA"));

                            // Match by card code.
                            Cursor cargando = db.rawQuery("select * from TIPOTARJETA where CODTARJETA=" + valorSql(rs.getString("CODTARJETA")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TIPOTARJETA", values, "CODTARJETA=" + valorSql(rs.getString("CODTARJETA")), null);
                                actconteo++;
                            } else {
                                db.insert("TIPOTARJETA", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Card-type results.
                        ingtitarcont = ingconteo;
                        actitarcont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }


                    disconteo = 0;
                    // PRODUCTOS block. The server query keeps only products that are active and
                    // stocked at this device's branch.
                    if (productos==true) {
                        ContentValues values = new ContentValues();
                        // Local product count.
                        Cursor dis = db.rawQuery("select COUNT(CODPRODUCTO) from PRODUCTOS", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disprocont = disconteo;

                        // Cut-off for products.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from PRODUCTOS", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // Incremental products: PRODUCTOACTIVO = 1 and a PRODUCTOSUCURSAL
                                // row exists for the branch whose NUMSUCURSAL equals the bound
                                // parameter, plus a FECGRA filter built from the parsed pieces.
                                Consulta = "SELECT * FROM PRODUCTOS P " +
                                        "WHERE PRODUCTOACTIVO = 1 AND EXISTS (SELECT 1 " +
                                        "FROM PRODUCTOSUCURSAL PS " +
                                        "WHERE PS.CODPRODUCTO = P.CODPRODUCTO AND CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?)) " +
                                        "AND FECGRA>'" + ano + "-" + dia + "-" + mes + "' ";
                            } else {
                                // Full version with the same two conditions. Both branches hold
                                // exactly one '?', because only parameter 1 is bound below.
                                Consulta = "SELECT * FROM PRODUCTOS P " +
                                        "WHERE PRODUCTOACTIVO = 1 AND EXISTS (SELECT 1 " +
                                        "FROM PRODUCTOSUCURSAL PS " +
                                        "WHERE PS.CODPRODUCTO = P.CODPRODUCTO AND CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?))";
                            }
                        }


                        // A PreparedStatement is needed for the branch parameter. It is separate
                        // from the shared Statement, so its result does not touch that Statement's
                        // result.
                        PreparedStatement sentencia = conexion.prepareStatement(Consulta);
                        // numerosucursal comes from TraerSucursal and is bound as text, to match
                        // NUMSUCURSAL on the server.
                        sentencia.setString(1, numerosucursal);
                        ResultSet rs = sentencia.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Twenty-three product columns are copied, including costs,
                            // CODIGOBARRA and CANTIDADMAYORISTA.
                            values.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            values.put("CODIVA", rs.getString("CODIVA"));
                            values.put("CODMEDIDA", rs.getString("CODMEDIDA"));
                            values.put("CODMONEDA", rs.getString("CODMONEDA"));
                            values.put("CODESTADOPRODUCTO", rs.getString("CODESTADOPRODUCTO"));
                            values.put("CODDESCUENTO", rs.getString("CODDESCUENTO"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("CODPROVEEDOR", rs.getString("CODPROVEEDOR"));
                            values.put("DESPRODUCTO", rs.getString("DESPRODUCTO"));
                            values.put("CODIGOBARRA", rs.getString("CODIGOBARRA"));
                            values.put("COSTOANTERIOR", rs.getString("COSTOANTERIOR"));
                            values.put("FECHAINGRESO", rs.getString("FECHAINGRESO"));
                            values.put("CODIGOORIGINAL", rs.getString("CODIGOORIGINAL"));
                            values.put("PRODUCTOACTIVO", rs.getString("PRODUCTOACTIVO"));
                            values.put("ULTIMOCOSTO", rs.getString("ULTIMOCOSTO"));
                            values.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("COSTOPP", rs.getString("COSTOPP"));
                            values.put("CANTIDADMAYORISTA", rs.getString("CANTIDADMAYORISTA"));
                            values.put("CANTIDAD", rs.getString("CANTIDAD"));
                            values.put("CODIGOANTERIOR", rs.getString("CODIGOANTERIOR"));
                            values.put("DESCRIPCION", rs.getString("DESCRIPCION"));

                            // Match by product code.
                            Cursor cargando = db.rawQuery("select * from PRODUCTOS where CODPRODUCTO=" + valorSql(rs.getString("CODPRODUCTO")), null);
                            if (cargando.moveToFirst()) {
                                db.update("PRODUCTOS", values, "CODPRODUCTO=" + valorSql(rs.getString("CODPRODUCTO")), null);
                                actconteo++;
                            } else {
                                db.insert("PRODUCTOS", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Product results.
                        ingprocont = ingconteo;
                        actprocont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // PRECIO block. It cleans up some local rows, then downloads prices restricted
                    // to products that are active at this branch.
                    if (precios==true) {
                        ContentValues values = new ContentValues();
                        // COUNT of CODTIPOCLIENTE, so price rows with a NULL client type are not
                        // counted.
                        Cursor dis = db.rawQuery("select COUNT(CODTIPOCLIENTE) from PRECIO", null);

                        // COUNT yields exactly one row, so this loop runs once and gives the same
                        // result as the moveToFirst form used elsewhere.
                        while (dis.moveToNext()) {
                            disconteo = dis.getInt(0);
                        }



                        // Taken before the delete below, so the label shows the count from before
                        // that cleanup.
                        disprecont = disconteo;

                        // Removes local prices for a fixed list of product codes before the
                        // cut-off is read. MAX(FECGRA) is then taken over the remaining rows, and
                        // the incremental query below fetches these same codes again in full.
                        db.execSQL("DELETE FROM PRECIO WHERE CODPRODUCTO IN (232,2,1683,2004,303,302,304)");

                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from PRECIO", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA

                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                // Time part of the cut-off, used only in the incremental price
                                // query.
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));

                                        // Incremental prices: the first SELECT returns every
                                        // server price for the listed codes with no FECGRA filter,
                                        // which refills what the delete removed. The second
                                        // returns prices of other active products at this branch
                                        // that are newer than the cut-off; the FECGRA condition
                                        // belongs to that second SELECT only. UNION also drops
                                        // rows that are exact duplicates.
                                        Consulta = "SELECT * FROM PRECIO WHERE CODPRODUCTO IN (232,2,1683,2004,303,302,304) \n" +
                                            "UNION \n" +
                                            " SELECT * FROM PRECIO PR " +
                                            "WHERE CODPRODUCTO NOT IN (232,2,1683,2004,303,302,304) AND EXISTS (SELECT 1 FROM PRODUCTOS P " +
                                            "WHERE PRODUCTOACTIVO = 1 AND EXISTS (SELECT 1 FROM PRODUCTOSUCURSAL PS " +
                                            "WHERE PS.CODPRODUCTO = P.CODPRODUCTO AND CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?)) " +
                                            "AND PR.CODPRODUCTO = P.CODPRODUCTO)" +
                                            "and  FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";

                            } else {
                                // Full download: prices of every active product that has a stock
                                // row for this branch. The listed codes are included only when
                                // they meet that rule.
                                Consulta = "SELECT * FROM PRECIO PR " +
                                        "WHERE EXISTS (SELECT 1 FROM PRODUCTOS P " +
                                        "WHERE PRODUCTOACTIVO = 1 AND EXISTS (SELECT 1 FROM PRODUCTOSUCURSAL PS " +
                                        "WHERE PS.CODPRODUCTO = P.CODPRODUCTO AND CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?)) " +
                                        "AND PR.CODPRODUCTO = P.CODPRODUCTO)";
                            }
                        }


                        // Each branch holds a single '?', bound to the branch number on the next
                        // line.
                        PreparedStatement sentencia = conexion.prepareStatement(Consulta);
                        sentencia.setString(1, numerosucursal);
                        ResultSet rs = sentencia.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Fourteen price columns are copied; PRECIOVENTA is the sale price.
                            values.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            values.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            values.put("CODPRIORIDAD", rs.getString("CODPRIORIDAD"));
                            values.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            values.put("CODMONEDA", rs.getString("CODMONEDA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("PRECIOVENTA", rs.getString("PRECIOVENTA"));
                            values.put("CODLISTA", rs.getString("CODLISTA"));
                            values.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                            values.put("CODLISTABASE", rs.getString("CODLISTABASE"));
                            values.put("REDONDEO", rs.getString("REDONDEO"));
                            values.put("ESTADO", rs.getString("ESTADO"));
                            values.put("FECGRA", rs.getString("FECGRA"));


                            // A price row is identified by nine columns together. Each one goes
                            // through valorSql, so one NULL among them makes the match fail and
                            // the row is inserted as new.
                            Cursor cargando = db.rawQuery("select * from PRECIO where CODTIPOCLIENTE=" +
                                    valorSql(rs.getString("CODTIPOCLIENTE")) + " AND CODSUCURSAL=" +
                                    valorSql(rs.getString("CODSUCURSAL")) + " AND CODPRIORIDAD=" +
                                    valorSql(rs.getString("CODPRIORIDAD")) + " AND CODPRODUCTO=" +
                                    valorSql(rs.getString("CODPRODUCTO")) + " AND CODMONEDA=" +
                                    valorSql(rs.getString("CODMONEDA")) + " AND CODUSUARIO=" +
                                    valorSql(rs.getString("CODUSUARIO")) + " AND CODEMPRESA=" +
                                    valorSql(rs.getString("CODEMPRESA")) + " AND CODLISTA=" +
                                    valorSql(rs.getString("CODLISTA")) + " AND CODLISTABASE=" +
                                    valorSql(rs.getString("CODLISTABASE")), null);
                            if (cargando.moveToFirst()) {
                                // The update uses the same nine-column clause as the lookup above,
                                // so it changes exactly the rows that the lookup found.
                                db.update("PRECIO", values, "CODTIPOCLIENTE=" +
                                        valorSql(rs.getString("CODTIPOCLIENTE")) + " AND CODSUCURSAL=" +
                                        valorSql(rs.getString("CODSUCURSAL")) + " AND CODPRIORIDAD=" +
                                        valorSql(rs.getString("CODPRIORIDAD")) + " AND CODPRODUCTO=" +
                                        valorSql(rs.getString("CODPRODUCTO")) + " AND CODMONEDA=" +
                                        valorSql(rs.getString("CODMONEDA")) + " AND CODUSUARIO=" +
                                        valorSql(rs.getString("CODUSUARIO")) + " AND CODEMPRESA=" +
                                        valorSql(rs.getString("CODEMPRESA")) + " AND CODLISTA=" +
                                        valorSql(rs.getString("CODLISTA")) + " AND CODLISTABASE=" +
                                        valorSql(rs.getString("CODLISTABASE")), null);

                                actconteo++;
                            } else {
                                db.insert("PRECIO", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Price results.
                        ingprecont = ingconteo;
                        actprecont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // PRODUCTOSUCURSAL block (stock). Local rows of other branches are removed
                    // first, then every server row for this branch is fetched again.
                    if (stock==true) {
                        ContentValues values = new ContentValues();
                        // Looks up the server's CODSUCURSAL for the branch number, because the
                        // local cleanup needs the code rather than the number.
                        String ConsultaSucursal="Select CodSucursal From Sucursal Where NumSucursal =?";
                        PreparedStatement sentenciaSucursal = conexion.prepareStatement(ConsultaSucursal);
                        sentenciaSucursal.setString(1, numerosucursal);
                        ResultSet rsSucursal = sentenciaSucursal.executeQuery();
                        // Default used when the server has no branch with that number; the delete
                        // below then keeps only local rows whose CODSUCURSAL equals "0".
                        String CodSucursal="0";
                        if(rsSucursal.next()){CodSucursal=rsSucursal.getString("CODSUCURSAL");}

                        // Drops local stock rows of every other branch before counting, so the
                        // count that follows covers only this branch. The code is passed as a
                        // bound argument.
                        db.execSQL("DELETE FROM PRODUCTOSUCURSAL WHERE CODSUCURSAL != ?", new Object[]{CodSucursal});

                        // Local stock-row count after the cleanup.
                        Cursor dis = db.rawQuery("select COUNT(CODPRODUCTO) from PRODUCTOSUCURSAL", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        disprosuccont = disconteo;

                        // Newest local stock timestamp; the query ignores it, as the comment
                        // inside explains.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from PRODUCTOSUCURSAL", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // With local stock present, the cut-off is not used. Every server
                                // row for the branch is fetched again, so stock that dropped to 0
                                // or below on the server reaches the local row too.
                                Consulta = "SELECT * FROM PRODUCTOSUCURSAL WHERE CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE numsucursal = ?)";
                            } else {
                                // Same query as the other branch, so the stock download never
                                // depends on the local cut-off.
                                Consulta = "SELECT * FROM PRODUCTOSUCURSAL WHERE CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE numsucursal = ?)";
                            }
                        }


                        // Bound to the branch number, as in the product and price blocks.
                        PreparedStatement sentencia = conexion.prepareStatement(Consulta);
                        sentencia.setString(1, numerosucursal);
                        ResultSet rs = sentencia.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Ten stock columns, including CANTIDAD and CANTIDADPEDIDOPENDIENTE.
                            values.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            values.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            values.put("CANTIDAD", rs.getString("CANTIDAD"));
                            values.put("STOCKINICIAL", rs.getString("STOCKINICIAL"));
                            values.put("ULTIMOINVENTARIO", rs.getString("ULTIMOINVENTARIO"));
                            values.put("UBICACION", rs.getString("UBICACION"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("COSTOPPALCIERRE", rs.getString("COSTOPPALCIERRE"));
                            values.put("CANTIDADLIMITE", rs.getString("CANTIDADLIMITE"));
                            values.put("CANTIDADPEDIDOPENDIENTE", rs.getString("CANTIDADPEDIDOPENDIENTE"));

                            // Stock rows are keyed by product and branch together.
                            Cursor cargando = db.rawQuery("select * from PRODUCTOSUCURSAL " +
                                    "where CODPRODUCTO=" + valorSql(rs.getString("CODPRODUCTO")) +
                                    " AND CODSUCURSAL = " + valorSql(rs.getString("CODSUCURSAL")), null);
                            if (cargando.moveToFirst()) {
                                db.update("PRODUCTOSUCURSAL", values, "CODPRODUCTO=" +
                                        valorSql(rs.getString("CODPRODUCTO")) + " AND CODSUCURSAL=" +
                                        valorSql(rs.getString("CODSUCURSAL")), null);
                                actconteo++;
                            } else {
                                db.insert("PRODUCTOSUCURSAL", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Stock results.
                        ingprosuccont = ingconteo;
                        actprosuccont = actconteo;
                        dis.close();
                        cursor.close();
                        publishProgress( );
                    }

                    disconteo = 0;
                    // TRANFERENCIA block: transfers addressed to this device's branch.
                    if (tranferencia==true) {
                        ContentValues values = new ContentValues();
                        // Local transfer count.
                        Cursor dis = db.rawQuery("select COUNT(CODTRANSFERENCIA) from TRANFERENCIA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distracont = disconteo;

                        // Cut-off for transfers.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TRANFERENCIA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // Incremental: transfers whose SUCURSALDESTINO equals this
                                // branch's code and whose FECGRA is newer than the cut-off. ISNULL
                                // maps a NULL branch code to 0 before the comparison.
                                Consulta = "SELECT * FROM TRANFERENCIA WHERE SUCURSALDESTINO = (select isnull(codsucursal, 0)  from sucursal where numsucursal = ?) AND FECGRA > '" + ano + "-" + dia + "-" + mes + " " + hora + "'";

                            } else {
                                // With no local transfers, only one row comes back: the one with
                                // the highest CODTRANSFERENCIA among those destined for this
                                // branch. Its FECGRA then sets the cut-off for later passes.
                                Consulta = "SELECT * FROM TRANFERENCIA WHERE CODTRANSFERENCIA =(SELECT MAX(CODTRANSFERENCIA) FROM TRANFERENCIA WHERE SUCURSALDESTINO = (select isnull(codsucursal, 0)  from sucursal where numsucursal = ?))";
                            }
                        }


                        // Prepared, because both branches hold the branch-number placeholder.
                        PreparedStatement sentencia = conexion.prepareStatement(Consulta);
                        sentencia.setString(1, numerosucursal);
                        ResultSet rs = sentencia.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Fourteen transfer columns, including both exchange rates and
                            // OBSERVACION.
                            values.put("CODTRANSFERENCIA", rs.getString("CODTRANSFERENCIA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            values.put("NUMTRANSFERENCIA", rs.getString("NUMTRANSFERENCIA"));
                            values.put("FECHATRANSFERENCIA", rs.getString("FECHATRANSFERENCIA"));
                            values.put("SUCURSALDESTINO", rs.getString("SUCURSALDESTINO"));
                            values.put("COTIZACION1", rs.getString("COTIZACION1"));
                            values.put("COTIZACION2", rs.getString("COTIZACION2"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("CODCOMPROBANTE", rs.getString("CODCOMPROBANTE"));
                            values.put("CODMONEDA", rs.getString("CODMONEDA"));
                            values.put("ASR", rs.getString("ASR"));
                            values.put("OBSERVACION", rs.getString("OBSERVACION"));

                            // Match by transfer code.
                            Cursor cargando = db.rawQuery("select * from TRANFERENCIA where CODTRANSFERENCIA=" + valorSql(rs.getString("CODTRANSFERENCIA")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TRANFERENCIA", values, "CODTRANSFERENCIA=" + valorSql(rs.getString("CODTRANSFERENCIA")), null);
                                actconteo++;
                            } else {
                                db.insert("TRANFERENCIA", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Transfer results. No publishProgress follows this block or any later
                        // one, so from here on the labels change only in onPostExecute.
                        ingtracont = ingconteo;
                        acttracont = actconteo;
                        dis.close();
                        cursor.close();
                        // Cleared after the block, because the blocks from here on do not clear
                        // disconteo before they start.
                        disconteo = 0;
                    }

                    // TIPOLISTA block, keyed by CODLISTA. It runs on every pass because tipolista
                    // is forced true in onCreate.
                    if (tipolista==true) {
                        ContentValues values = new ContentValues();
                        // Local price-list count.
                        Cursor dis = db.rawQuery("select COUNT(CODLISTA) from TIPOLISTA", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distipoliscont = disconteo;

                        // Cut-off for price lists.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from TIPOLISTA", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM TIPOLISTA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";

                            } else {
                                Consulta = "SELECT * FROM TIPOLISTA";
                            }
                        }


                        // Server price lists.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            // Six price-list columns.
                            values.put("CODLISTA", rs.getString("CODLISTA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("NUMLISTA", rs.getString("NUMLISTA"));
                            values.put("DESLISTA", rs.getString("DESLISTA"));
                            values.put("FECGRA", rs.getString("FECGRA"));

                            // Match by list code.
                            Cursor cargando = db.rawQuery("select * from TIPOLISTA where CODLISTA=" + valorSql(rs.getString("CODLISTA")), null);
                            if (cargando.moveToFirst()) {
                                db.update("TIPOLISTA", values, "CODLISTA=" + valorSql(rs.getString("CODLISTA")), null);
                                actconteo++;
                            } else {
                                db.insert("TIPOLISTA", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        // Price-list results, shown under the *tipolis labels.
                        intipoliscont = ingconteo;
                        acttipoliscont = actconteo;
                        cursor.close();
                        dis.close();
                        disconteo = 0;
                    }

                    // CLIENTEVENDEDOR block, gated by the clientes flag, so it runs only after the
                    // CLIENTES block has already run in the same pass.
                    if (clientes==true) {
                        ContentValues values = new ContentValues();
                        // Local client-seller link count.
                        Cursor dis = db.rawQuery("select COUNT(CODCLIENTE) from CLIENTEVENDEDOR", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distracont = disconteo;

                        // Cut-off for client-seller links.
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from CLIENTEVENDEDOR", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM CLIENTEVENDEDOR WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM CLIENTEVENDEDOR";
                            }
                        }


                        // Server client-seller links.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Five link columns.
                            values.put("CODCLIENTE", rs.getString("CODCLIENTE"));
                            values.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("FECGRA", rs.getString("FECGRA"));

                            // Links are keyed by the client and seller pair, so a client tied to
                            // two sellers has two rows, each matched by both codes.
                            Cursor cargando = db.rawQuery("select * from CLIENTEVENDEDOR where CODCLIENTE=" + valorSql(rs.getString("CODCLIENTE")) + " AND CODVENDEDOR = " + valorSql(rs.getString("CODVENDEDOR")), null);
                            if (cargando.moveToFirst()) {
                                db.update("CLIENTEVENDEDOR", values, "CODCLIENTE=" + valorSql(rs.getString("CODCLIENTE")) + " AND CODVENDEDOR = " + valorSql(rs.getString("CODVENDEDOR")), null);
                                actconteo++;
                            } else {
                                db.insert("CLIENTEVENDEDOR", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        ingtracont = ingconteo;
                        acttracont = actconteo;
                        dis.close();
                        cursor.close();
                        disconteo = 0;
                    }

                     // PROMOCION block, also gated by clientes. The local table is emptied and
                     // reloaded on each pass.
                     if (clientes==true) {
                        // Same reuse rule as the other blocks' ContentValues; only the name
                        // differs.
                        ContentValues promocion = new ContentValues();
                        // Counted before the delete below, so the on-device figure is the count
                        // from before the reload.
                        Cursor dis = db.rawQuery("select COUNT(CODPROMOCION) from PROMOCION", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distracont = disconteo;

                        // Empties the local table before the cut-off is read, so MAX(FECGRA) below
                        // is NULL and the full query always runs.
                        db.execSQL("delete from promocion");
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from PROMOCION", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                // SQL Server CONVERT with style 103 sends FECHA_INICIO and
                                // FECHA_FIN as 10-character dd/mm/yyyy text, so the local columns
                                // receive that text form. This branch needs a non-NULL local
                                // FECGRA, which the delete above rules out.
                                Consulta = "SELECT CODPROMOCION, NUMPROMOCION, CODPRODUCTO, CODLISTA, PORCEN_DESC, TOTAL_LIM_DESC, UTILIZADO_DESC, SALDO_DESC,\n" +
                                        "CONVERT(VARCHAR(10),FECHA_INICIO, 103) AS FECHA_INICIO, CONVERT(VARCHAR(10),FECHA_FIN, 103) AS FECHA_FIN, \n" +
                                        "INDEFINIDO, ESTADO, CANTIDAD, FECGRA, CODSUCURSAL FROM PROMOCION WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                // The branch taken on every pass, after the delete. It uses the
                                // same columns and date format.
                                Consulta = "SELECT CODPROMOCION, NUMPROMOCION, CODPRODUCTO, CODLISTA, PORCEN_DESC, TOTAL_LIM_DESC, UTILIZADO_DESC, SALDO_DESC,\n" +
                                        "CONVERT(VARCHAR(10),FECHA_INICIO, 103) AS FECHA_INICIO, CONVERT(VARCHAR(10),FECHA_FIN, 103) AS FECHA_FIN, \n" +
                                        "INDEFINIDO, ESTADO, CANTIDAD, FECGRA, CODSUCURSAL FROM PROMOCION";
                            }
                        }

                        // Server promotions.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Fifteen columns, matching the explicit select list above.
                            promocion.put("CODPROMOCION", rs.getString("CODPROMOCION"));
                            promocion.put("NUMPROMOCION", rs.getString("NUMPROMOCION"));
                            promocion.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            promocion.put("CODLISTA", rs.getString("CODLISTA"));
                            promocion.put("PORCEN_DESC", rs.getString("PORCEN_DESC"));
                            promocion.put("TOTAL_LIM_DESC", rs.getString("TOTAL_LIM_DESC"));
                            promocion.put("UTILIZADO_DESC", rs.getString("UTILIZADO_DESC"));
                            promocion.put("SALDO_DESC", rs.getString("SALDO_DESC"));
                            promocion.put("FECHA_INICIO", rs.getString("FECHA_INICIO"));
                            promocion.put("FECHA_FIN", rs.getString("FECHA_FIN"));
                            promocion.put("INDEFINIDO", rs.getString("INDEFINIDO"));
                            promocion.put("ESTADO", rs.getString("ESTADO"));
                            promocion.put("CANTIDAD", rs.getString("CANTIDAD"));
                            promocion.put("FECGRA", rs.getString("FECGRA"));
                            promocion.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));


                            // With the table emptied, each server row takes the insert path unless
                            // the server sends the same CODPROMOCION twice. So "Ingresados"
                            // normally equals the server's row count and "Actualizados" stays 0.
                            Cursor cargando = db.rawQuery("select * from PROMOCION where CODPROMOCION=" + valorSql(rs.getString("CODPROMOCION")), null);
                            if (cargando.moveToFirst()) {
                                db.update("PROMOCION", promocion, "CODPROMOCION" + " =" + valorSql(rs.getString("CODPROMOCION")), null);
                                actconteo++;
                            } else {
                                db.insert("PROMOCION", null, promocion);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        ingtracont = ingconteo;
                        acttracont = actconteo;
                        dis.close();
                        cursor.close();
                        disconteo = 0;
                    }

                    // CONPARAMETRO block, keyed by CODCONPARAMETRO. It always runs because
                    // ConParametro is forced true.
                    if (ConParametro==true) {
                        ContentValues values = new ContentValues();
                        // Local count before the reload.
                        Cursor dis = db.rawQuery("select COUNT(CODCONPARAMETRO) from CONPARAMETRO", null);
                        if (dis.moveToFirst()) {
                            disconteo = dis.getInt(0);
                        }
                        distracont = disconteo;

                        // Cleared like the promotions, so MAX(FECGRA) is NULL and the full table
                        // is downloaded on each pass.
                        db.execSQL("delete from CONPARAMETRO");
                        Cursor cursor = db.rawQuery("select max(FECGRA) as ultimo from CONPARAMETRO", null);
                        if (cursor.moveToFirst()) {
                            //RECUPERO EL ULTIMO DIA/HORA SINCRONIZADA
                            if (cursor.getString(0) != null) {
                                for (int i = 0; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        ano = cursor.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == '-') {
                                        mes = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i = pos; i < cursor.getString(0).length(); i++) {
                                    if (cursor.getString(0).charAt(i) == ' ') {
                                        dia = cursor.getString(0).substring(pos, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                hora = cursor.getString(0).substring(pos, (cursor.getString(0).length()));
                                Consulta = "SELECT * FROM CONPARAMETRO WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            } else {
                                Consulta = "SELECT * FROM CONPARAMETRO";
                            }
                        }

                        // Server parameter rows.
                        ResultSet rs = statement.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // Forty-one parameter columns, mostly accounting accounts and tax
                            // settings.
                            values.put("CODCONPARAMETRO", rs.getString("CODCONPARAMETRO"));
                            values.put("CUENTAIVADEBE", rs.getString("CUENTAIVADEBE"));
                            values.put("CUENTAIVAHABER", rs.getString("CUENTAIVAHABER"));
                            values.put("CUENTACOMPRA", rs.getString("CUENTACOMPRA"));
                            values.put("CUENTAVENTA", rs.getString("CUENTAVENTA"));
                            values.put("CUENTARESULTADO", rs.getString("CUENTARESULTADO"));
                            values.put("FIN", rs.getString("FIN"));
                            values.put("PERIODOMES", rs.getString("PERIODOMES"));
                            values.put("CUENTAREVALUO", rs.getString("CUENTAREVALUO"));
                            values.put("CUENTADEPRECIACION", rs.getString("CUENTADEPRECIACION"));
                            values.put("CUENTADEPREACUMULADA", rs.getString("CUENTADEPREACUMULADA"));
                            values.put("CUENTATEMPORAL1", rs.getString("CUENTATEMPORAL1"));
                            values.put("CUENTATEMPORAL2", rs.getString("CUENTATEMPORAL2"));
                            values.put("CUENTATEMPORAL3", rs.getString("CUENTATEMPORAL3"));
                            values.put("CUENTATEMPORAL4", rs.getString("CUENTATEMPORAL4"));
                            values.put("FORMULARIONRO", rs.getString("FORMULARIONRO"));
                            values.put("NROORDEN2", rs.getString("NROORDEN2"));
                            values.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            values.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            values.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            values.put("CODMODELO", rs.getString("CODMODELO"));
                            values.put("NOMEMPRESA", rs.getString("NOMEMPRESA"));
                            values.put("NOMCONTADOR", rs.getString("NOMCONTADOR"));
                            values.put("RUCREPRESENTANTE", rs.getString("RUCREPRESENTANTE"));
                            values.put("RUCCONTRIBUYENTE", rs.getString("RUCCONTRIBUYENTE"));
                            values.put("RUCCONTADOR", rs.getString("RUCCONTADOR"));
                            values.put("INICIO", rs.getString("INICIO"));
                            values.put("FECGRA", rs.getString("FECGRA"));
                            values.put("ULTIMOASIENTO", rs.getString("ULTIMOASIENTO"));
                            values.put("mes", rs.getString("mes"));
                            values.put("CUENTAVENTAEXENTA", rs.getString("CUENTAVENTAEXENTA"));
                            values.put("CUENTAVENTAGRAVADA", rs.getString("CUENTAVENTAGRAVADA"));
                            values.put("FORMATOCUENTA", rs.getString("FORMATOCUENTA"));
                            values.put("IVA_VENTAS", rs.getString("IVA_VENTAS"));
                            values.put("IRE_VENTAS", rs.getString("IRE_VENTAS"));
                            values.put("IRP_RSP_VENTAS", rs.getString("IRP_RSP_VENTAS"));
                            values.put("NOIMPUTA_VENTAS", rs.getString("NOIMPUTA_VENTAS"));
                            values.put("IVA_COMPRAS", rs.getString("IVA_COMPRAS"));
                            values.put("IRE_COMPRAS", rs.getString("IRE_COMPRAS"));
                            values.put("IRP_RSP_COMPRAS", rs.getString("IRP_RSP_COMPRAS"));
                            values.put("NOIMPUTA_COMPRAS", rs.getString("NOIMPUTA_COMPRAS"));



                            // Match by parameter code. After the delete above, this normally finds
                            // nothing and the row is inserted.
                            Cursor cargando = db.rawQuery("select * from CONPARAMETRO where CODCONPARAMETRO=" + valorSql(rs.getString("CODCONPARAMETRO")), null);
                            if (cargando.moveToFirst()) {
                                db.update("CONPARAMETRO", values, "CODCONPARAMETRO" + " =" + valorSql(rs.getString("CODCONPARAMETRO")), null);
                                actconteo++;
                            } else {
                                db.insert("CONPARAMETRO", null, values);
                                ingconteo++;
                            }
                            cargando.close();
                        }
                        ingtracont = ingconteo;
                        acttracont = actconteo;
                        dis.close();
                        cursor.close();
                        disconteo = 0;
                    }

                    // Reached only when every selected block ran without a SQLException.
                    mensaje = "Sincronizacion Exitosa";

                    Cursor cursor = db.rawQuery("select count(codproducto) from PRODUCTOSUCURSAL where CANTIDAD <= 0",null);
                    if(cursor.moveToFirst()){
                        int sincantidadprod = cursor.getInt(0);
                    }
                    cursor.close();

                } catch (SQLException sql) {
                    // A SQLException from any block ends the remaining blocks, and its message
                    // becomes the outcome text. Blocks that finished earlier keep their local
                    // writes and their counters.
                    mensaje=sql.getMessage();
                }
                // Runs after the try, whether it completed or a SQLException was caught.
                db.close();
            }else {
                // Set when CONEX is not 1; on this path no local database is opened and every
                // counter stays 0.
                mensaje="NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR";
            }

            // The result type is Void; results reach the UI through the fields instead.
            return null;
        }



        /**
         * Runs on the main thread after each publishProgress and redraws all seventeen label
         * triplets from the current fields. Tables not reached yet or skipped show 0.
         */
        @Override
        protected void onProgressUpdate(Void... values) {



            // Same format as onPostExecute, without touching the outcome view or the bar.
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));

            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));

            disprosuc.setText("En dispositivo: " + String.valueOf(disprosuccont));
            ingprosuc.setText("Ingresados: " + String.valueOf(ingprosuccont));
            actprosuc.setText("Actualizados: " + String.valueOf(actprosuccont));

            distra.setText("En dispositivo: " + String.valueOf(distracont));
            ingtra.setText("Ingresados: " + String.valueOf(ingtracont));
            acttra.setText("Actualizados: " + String.valueOf(acttracont));

            disnot.setText("En dispositivo: " + String.valueOf(disnotcont));
            ingnot.setText("Ingresados: " + String.valueOf(ingnotcont));
            actnot.setText("Actualizados: " + String.valueOf(actnotcont));

            distipolis.setText("En dispositivo: " + String.valueOf(distipoliscont));
            intipolis.setText("Ingresados: " + String.valueOf(intipoliscont));
            acttipolis.setText("Actualizados: " + String.valueOf(acttipoliscont));

        }

        /**
         * Runs instead of onPostExecute when the task has been cancelled. It hides the bar and
         * shows the counts reached so far, but sets no outcome text and shows no Toast.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar1.setVisibility(View.GONE);

            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));

            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));

            disprosuc.setText("En dispositivo: " + String.valueOf(disprosuccont));
            ingprosuc.setText("Ingresados: " + String.valueOf(ingprosuccont));
            actprosuc.setText("Actualizados: " + String.valueOf(actprosuccont));

            distra.setText("En dispositivo: " + String.valueOf(distracont));
            ingtra.setText("Ingresados: " + String.valueOf(ingtracont));
            acttra.setText("Actualizados: " + String.valueOf(acttracont));

            disnot.setText("En dispositivo: " + String.valueOf(disnotcont));
            ingnot.setText("Ingresados: " + String.valueOf(ingnotcont));
            actnot.setText("Actualizados: " + String.valueOf(actnotcont));

            distipolis.setText("En dispositivo: " + String.valueOf(distipoliscont));
            intipolis.setText("Ingresados: " + String.valueOf(intipoliscont));
            acttipolis.setText("Actualizados: " + acttipoliscont);
        }
    }


    /**
     * Turns a value into a SQL literal for the string-built local queries.
     * DatabaseUtils.sqlEscapeString wraps it in single quotes and doubles any quote inside, e.g.
     * 12 becomes '12'. A null becomes the bare word NULL, which an equality test never matches.
     */
    private static String valorSql(String valor) {
        return valor == null ? "NULL" : DatabaseUtils.sqlEscapeString(valor);
    }

    /**
     * Reads the branch number from the local CONFIGURACION table. onCreate calls it before the
     * task, which binds the result into the server queries.
     */
    public String TraerSucursal(){
        // Returned unchanged when the configuration row is missing.
        String sucursal="";


        // A separate helper from the task's one, opened and closed within this method.
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());

        SQLiteDatabase db = conn.getReadableDatabase();

        // Reads the configuration row whose CODCONFIGURACION is 1.
        Cursor c = db.rawQuery("select CODIGOSUCURSAL  from CONFIGURACION where CODCONFIGURACION = " + "1", null);

        // Only the first row's first column is used.
        if (c.moveToFirst()) {
            sucursal = c.getString(0);

        }

        c.close();
        // Closed before returning, so the task later opens its own writable database.
        db.close();

        return sucursal;
    }
    /**
     * Releases the wake lock as the activity is destroyed. The lock is not counted, so this one
     * release lets it go whatever acquires came before.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        this.wakelock.release();
    }

    /**
     * Acquires again every time the activity comes to the front, including right after onCreate.
     * The lock is not counted, so this only holds it again after a release.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.wakelock.acquire();
    }

    /**
     * Releases the lock when the activity saves its state, which happens as it leaves the
     * foreground, so the display can turn off while another screen is shown. onResume acquires it
     * again on return.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.wakelock.release();
    }

    /**
     * Releases the lock before leaving the screen. finish() ends the activity even though the
     * background task may still be running.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.wakelock.release();
        finish();
    }
}
