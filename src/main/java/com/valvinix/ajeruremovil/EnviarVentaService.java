package com.valvinix.ajeruremovil;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sends a sale saved by VentaDetalle to the server off the main thread: "sqlVenta" is the argument
 * list of the sale procedure (18 header values, then 7 per line). When the call succeeds the local
 * VENTAS row "codventa" is marked sent.
 */
public class EnviarVentaService extends IntentService {

    MainActivity Main = new MainActivity();

    public EnviarVentaService() {
        super("EnviarVentaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String codventa = intent.getStringExtra("codventa");
        Connection conexion = Main.ConexionBD();
        if (Main.CONEX == 1) {
            try {
                Statement st = conexion.createStatement();
                st.execute("EXEC dbo.spGrabarVenta " + intent.getStringExtra("sqlVenta"));
                st.close();
                conexion.close();

                ContentValues registro = new ContentValues();
                registro.put("ENVIADO", "1");
                registro.put("FECHAENVIO", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
                db.update("VENTAS", registro, "CODVENTA=?", new String[]{codventa});
                db.close();
            } catch (SQLException e) {
                Log.e("EnviarVentaService", e.toString());
            }
        }
    }
}
