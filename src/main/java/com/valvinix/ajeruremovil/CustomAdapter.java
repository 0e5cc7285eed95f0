/*
 * Shows row strings in a simple list and narrows them on each search. The filter scans a private
 * copy of the first rows, never the shown list, so deleting typed text brings rows back;
 * publishResults then replaces the shown rows with the matches.
 */
package com.valvinix.ajeruremovil;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * List adapter of row strings whose filter keeps the rows that contain the typed text, ignoring
 * case.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    /**
     * Unchanged copy of all rows, kept apart because the shown list is emptied by clear() on each
     * filter.
     */
    private final ArrayList<String> filas;

    private final Filter filtro = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence texto) {
            // Null or empty text matches every row; "lo" matches "4455667  |  MARIA LOPEZ" because
            // both sides are upper-cased.
            String buscado = texto == null ? "" : texto.toString().toUpperCase();
            ArrayList<String> encontradas = new ArrayList<String>();
            for (String fila : filas) {
                if (fila.toUpperCase().contains(buscado)) {
                    encontradas.add(fila);
                }
            }
            FilterResults resultado = new FilterResults();
            resultado.values = encontradas;
            resultado.count = encontradas.size();
            return resultado;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence texto, FilterResults resultado) {
            clear();
            addAll((ArrayList<String>) resultado.values);
        }
    };

    public CustomAdapter(Context context, ArrayList<String> filas) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>(filas));
        this.filas = new ArrayList<String>(filas);
    }

    @Override
    public Filter getFilter() {
        return filtro;
    }
}
