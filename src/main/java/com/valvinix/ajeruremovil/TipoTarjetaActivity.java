package com.valvinix.ajeruremovil;

/** Picker of the card types in TIPOTARJETA: returns NUMTIPOTARJE. */
public class TipoTarjetaActivity extends ListaSeleccionActivity {
    public TipoTarjetaActivity() {
        super(R.layout.activity_tipotarjeta, R.id.ListViewTipoTarjeta, R.id.bustarjeta,
                "SELECT RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) FROM TIPOTARJETA");
    }
}
