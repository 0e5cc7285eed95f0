package com.valvinix.ajeruremovil;

/** Picker of the products in PRODUCTOS: returns CODIGOBARRA. */
public class ProductosActivity extends ListaSeleccionActivity {
    public ProductosActivity() {
        super(R.layout.activity_productos, R.id.ListViewProductos, R.id.busprod,
                "SELECT RTRIM(CODIGOBARRA), RTRIM(DESPRODUCTO) FROM PRODUCTOS");
    }
}
