package com.valvinix.ajeruremovil;

/** Picker of the sellers in VENDEDOR: returns NUMVENDEDOR. */
public class VendedoresActivity extends ListaSeleccionActivity {
    public VendedoresActivity() {
        super(R.layout.activity_vendedores, R.id.ListViewVendedores, R.id.busven,
                "SELECT RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) FROM VENDEDOR");
    }
}
