/*
 * Shows the main menu for a signed-in user and routes each tap to its screen. onCreateView reads
 * the "user" and "coduser" arguments, shows the user label, and wires each image button and, for
 * most of them, its caption text to start the same activity, so both targets behave alike. Sales
 * receives the vendor code and the shown label, clients receive the vendor code, products and
 * vendors get only a coduso flag, and sync and history get no extras.
 */
package com.valvinix.ajeruremovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class Menu extends Fragment {
    private TextView user;
    private ImageButton ventas;
    private ImageButton productos;
    private ImageButton cobros;
    private ImageButton clientes;
    private ImageButton responsa;
    private ImageButton sincro;
    private ImageButton historial;
    /**
     * Vendor code taken from the fragment arguments; it is null when the caller gave no "coduser"
     * key.
     */
    public  String coduser;
    private TextView sincrotex;
    private TextView ventatex;
    private TextView clientetex;
    private TextView productostex;
    private TextView historialtex;
MainActivity Main=new MainActivity();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * arrives through the arguments bundle instead.
     */
    public Menu() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista=inflater.inflate(R.layout.fragment_menu, container, false);
        ventas = (ImageButton)vista.findViewById(R.id.ventas);
        productos = (ImageButton)vista.findViewById(R.id.productos);
        cobros = (ImageButton)vista.findViewById(R.id.cobros);
        historial = (ImageButton)vista.findViewById(R.id.historial);
        clientes = (ImageButton)vista.findViewById(R.id.clientes);
        sincro = (ImageButton)vista.findViewById(R.id.sincro);
        responsa = (ImageButton)vista.findViewById(R.id.responsa);


        user  = (TextView)vista.findViewById(R.id.user);
        sincrotex  = (TextView)vista.findViewById(R.id.usuario8);
        ventatex  = (TextView)vista.findViewById(R.id.usuario5);
        clientetex  = (TextView)vista.findViewById(R.id.usuario7);
        productostex  = (TextView)vista.findViewById(R.id.usuario4);
        historialtex  = (TextView)vista.findViewById(R.id.usuario3);

        // getArguments() must be non-null here; a missing "user" key shows the text "null" in the
        // label.
        user.setText("Usuario:  "+getArguments().getString("user"));
        coduser=getArguments().getString("coduser");


        ventas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), VentaActivity.class);
                intent.putExtra("coduser", coduser);
                // The user passed on is the label text, including the "Usuario:  " prefix, not the
                // raw argument.
                intent.putExtra("user", user.getText().toString());
                startActivity(intent);
            }
        });


        ventatex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), VentaActivity.class);
                intent.putExtra("coduser", coduser);
                intent.putExtra("user", user.getText().toString());
                startActivity(intent);
            }
        });

        clientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), ClientesActivity.class);
                // The vendor code goes along as numven, with coduso set to 1.
                intent.putExtra("coduso", 1);
                intent.putExtra("numven", coduser);
                startActivity(intent);
            }
        });

        clientetex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), ClientesActivity.class);
                intent.putExtra("coduso", 1);
                intent.putExtra("numven", coduser);
                startActivity(intent);
            }
        });

        productos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), ProductosActivity.class);
                intent.putExtra("coduso", 1);
                startActivity(intent);

            }
        });

        productostex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), ProductosActivity.class);
                intent.putExtra("coduso", 1);
                startActivity(intent);
            }
        });
        sincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync and history screens are started with no extras.
                Intent intent  = new Intent(getActivity(), Sincronizando.class);
                startActivity(intent);
            }
        });

        sincrotex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), Sincronizando.class);
                startActivity(intent);
            }
        });

        responsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // coduso 1 with a plain start, unlike the value 2 LoginActivity sends when it
                // opens VendedoresActivity and waits for a result.
                Intent intent  = new Intent(getActivity(), VendedoresActivity.class);
                intent.putExtra("coduso", 1);
                startActivity(intent);
            }
        });

        historial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), HistorialVentas_Ventas.class);
                startActivity(intent);
            }
        });

        historialtex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), HistorialVentas_Ventas.class);
                startActivity(intent);
            }
        });
        return vista;
    }



}
