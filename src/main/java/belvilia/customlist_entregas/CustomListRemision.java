package belvilia.customlist_entregas;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import belvilia.tablas_entregas.TRemision_entregas;

/**
 * Adapter that draws one row per remission with its id, number, date and plate.
 */
public class CustomListRemision extends ArrayAdapter<TRemision_entregas> {

    private ArrayList<TRemision_entregas> remisiones = new ArrayList<>();
    private final Activity context;
    private TRemision_entregas remision = new TRemision_entregas();

    public CustomListRemision(Activity context, ArrayList<TRemision_entregas> remisionesl)
    {
        // The list handed to ArrayAdapter is the one kept here, so the positions given to getView
        // index remisiones.
        super(context, R.layout.list_row_remision_entregas, remisionesl);
        this.context = context;
        this.remisiones = remisionesl;
    }

    public void CustomOnClickListener(Integer idRemision)
    {
    }

    //override metodo getView de la clase ArrayAdapter
    @Override
    public View getView(int position,View view,ViewGroup parent) {

        //obtiene el inflador(generador de layout XML)
        LayoutInflater inflater =context.getLayoutInflater();

        //inflar vista a travez de la instrucción rowview (sera la fila)
        View rowView = inflater.inflate(R.layout.list_row_remision_entregas,null,true);

        //Obtener elementos dentro de la fila con findviewbyid (enlace entre xml y java)

        TextView txtIdRemision = (TextView) rowView.findViewById(R.id.textViewIdRemision);
        TextView txtRemision = (TextView) rowView.findViewById(R.id.textViewRemision);
        TextView txtFecha = (TextView) rowView.findViewById(R.id.textViewFecha);
        TextView txtPlaca = (TextView) rowView.findViewById(R.id.textViewPlaca);

        //se obtiene la remisión de la posición actual de la lista

        remision = remisiones.get(position);

        // Both numbers go through String.valueOf because setText with a number reads it as a
        // resource id, not as text.
        txtIdRemision.setText(String.valueOf(remision.getIdremision()));
        txtRemision.setText(String.valueOf(remision.getRemision()));
        txtFecha.setText(remision.getFecha());
        txtPlaca.setText(remision.getPlaca());

        return rowView;

    }

}
