package com.valvinix.ajeruremovil;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's local database as the tests prepare and read it. */
final class Datos {

    /** A port on this machine where nothing listens: the app takes its offline paths. */
    static final String SIN_SERVIDOR = "127.0.0.1:1";

    private Datos() {
    }

    /**
     * An activated device (CONFIGURACION row 1 with a serial) whose server setting points at
     * {@code ip}, started once through LoginActivity as a user does, so the tables it adds exist
     * and the server settings are read from that row.
     */
    static void instalar(String ip) {
        sql("INSERT INTO CONFIGURACION (CODCONFIGURACION, ACTIVADO_SERIAL, IDSERIAL, DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL) "
                + "VALUES (1, 1, 7, ?, 'AJERURE', 'movil', 'clave')", ip);
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    static void sql(String sql, Object... valores) {
        SQLiteDatabase db = new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(sql, valores);
        db.close();
    }

    /** First column of the first row, or null. */
    static String valor(String sql, String... valores) {
        SQLiteDatabase db = new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Cursor c = db.rawQuery(sql, valores);
        String valor = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return valor;
    }
}
