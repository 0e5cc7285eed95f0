package com.valvinix.ajeruremovil;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Main screen: shows the Menu fragment for the logged-in user. It also keeps the server settings
 * and opens the connections to the company's SQL Server; the other screens create it as a plain
 * object for that.
 */
public class MainActivity extends AppCompatActivity {

    // Static: LoginActivity sets them on its own instance and every other instance reads them.
    private static String ip, basedatos, usuariobd, passbd;

    /** 1 when the last ConexionBD() call connected, 0 when it did not. */
    public int CONEX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            Menu menu = new Menu();
            menu.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.contenedor, menu).commit();
        }
    }

    public void setIp(String ip) {
        MainActivity.ip = ip;
    }

    public void setBasedatos(String basedatos) {
        MainActivity.basedatos = basedatos;
    }

    public void setUsuariobd(String usuariobd) {
        MainActivity.usuariobd = usuariobd;
    }

    public void setPassbd(String passbd) {
        MainActivity.passbd = passbd;
    }

    /**
     * Opens a new connection through jTDS to database "basedatos" at "ip" (host:port). Callers run
     * it on the main thread, so network access is allowed there. Returns null when it fails.
     */
    public Connection ConexionBD() {
        Connection conexion = null;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conexion = DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + "/" + basedatos, usuariobd, passbd);
            CONEX = 1;
        } catch (Exception e) {
            CONEX = 0;
            Log.e("ConexionBD", e.toString());
        }
        return conexion;
    }
}
