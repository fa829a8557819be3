/*
 * Shows a list of TCustomCitas rows, each as one line of the platform's simple_list_item_1 layout
 * holding that cita's getDatos text.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import eltetec.tablas.TCustomCitas;

/**
 * Adapter of the citas list: one simple_list_item_1 row with the text of each cita.
 */
public class CustomListCitas extends ArrayAdapter<TCustomCitas> {
    private final Activity context;
    private ArrayList<TCustomCitas> listaCitas;

    public CustomListCitas(Activity context, ArrayList<TCustomCitas> listaCitas) {
        super(context, android.R.layout.simple_list_item_1, listaCitas);
        this.context = context;
        this.listaCitas = listaCitas;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // With a null root the attach flag has no effect, so the inflated row comes back
        // unattached for the ListView to place.
        View rowView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null, true);
        TextView txtDatos = (TextView) rowView.findViewById(android.R.id.text1);
        // Reads listaCitas, the same list handed to the superclass, so a position the list asks
        // for stays within the adapter's count.
        txtDatos.setText(listaCitas.get(position).getDatos());
        return rowView;
    }
}
