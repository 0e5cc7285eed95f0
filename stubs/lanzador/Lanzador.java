package lanzador;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvinix.ajeruremovil.AjerureSQLite;
import com.valvinix.ajeruremovil.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sqlserver.ServidorSqlServer;

/**
 * Stand-in for the device: the start command runs the app on Robolectric instead of a phone. It
 * starts the SQL Server stand-in on 127.0.0.1, points the app's CONFIGURACION row at it, launches
 * LoginActivity as the launcher would and prints what the screen shows. Not part of the app.
 * Run with: mvn -q test -Dtest=Lanzador [-Dpuerto=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    @Test
    public void iniciar() throws Exception {
        ServidorSqlServer servidor = ServidorSqlServer.iniciar(Integer.getInteger("puerto", 0));
        SQLiteDatabase db = new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO CONFIGURACION (CODCONFIGURACION, ACTIVADO_SERIAL, DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL) "
                + "VALUES (1, 0, ?, 'AJERURE', 'movil', 'movil')", new Object[]{"127.0.0.1:" + servidor.puerto()});
        db.close();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        System.out.println("== Pantalla: LoginActivity (servidor en 127.0.0.1:" + servidor.puerto() + ")");
        mostrar(login.getWindow().getDecorView());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("== Dialogo encima");
            mostrar(dialogo.getWindow().getDecorView());
        }
        servidor.detener();
    }

    private static void mostrar(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String id = vista.getId() == View.NO_ID ? "" : " " + vista.getResources().getResourceEntryName(vista.getId());
            String pista = texto.getHint() == null ? "" : " (" + texto.getHint() + ")";
            System.out.println(vista.getClass().getSimpleName() + id + ": \"" + texto.getText() + "\"" + pista);
        } else if (vista.getId() != View.NO_ID && vista.isClickable()) {
            System.out.println(vista.getClass().getSimpleName() + " " + vista.getResources().getResourceEntryName(vista.getId())
                    + " [" + vista.getContentDescription() + "]");
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                mostrar(grupo.getChildAt(i));
            }
        }
    }
}
