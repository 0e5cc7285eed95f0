package com.valvinix.ajeruremovil;

/** Picker of the clients in CLIENTES: returns NUMCLIENTE. */
public class ClientesActivity extends ListaSeleccionActivity {
    public ClientesActivity() {
        super(R.layout.activity_clientes, R.id.ListViewClientes, R.id.buscli,
                "SELECT RTRIM(NUMCLIENTE), RTRIM(IFNULL(NOMBRE, '')) || ' ' || RTRIM(IFNULL(APELLIDO, '')) FROM CLIENTES");
    }
}
