/*
 * Adapter that draws each TPlataforma in the list as one row of the list_row_plataforma layout.
 * For a given position, getView copies sixteen of that item's values one to one into the row's
 * text views. Any failure while the row is filled is shown as a toast rather than thrown.
 */
package eltetec.plataforma;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

public class CustomListPlataforma extends ArrayAdapter<TPlataforma> {
    /**
     * The same list the caller passed in, reassigned in the constructor.
     */
    private ArrayList<TPlataforma> listaplataforma = new ArrayList<TPlataforma>();
    /**
     * Holds whichever item getView filled last; it is overwritten on every call.
     */
    private TPlataforma plataforma = new TPlataforma();
    private final Activity context;

    public CustomListPlataforma(Activity context,
                                ArrayList<TPlataforma> listaplataforma) {
        // The caller's list goes to the superclass and is kept here too, so the count the list
        // view asks for and the index used in getView both come from one list.
        super(context, R.layout.list_row_plataforma, listaplataforma);
        this.context = context;
        this.listaplataforma = listaplataforma;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = null;

        // A new row is inflated on every call with no parent, so the layout root's own layout
        // parameters are not applied against the list.
        rowView = inflater.inflate(R.layout.list_row_plataforma, null, true);

        try {

            TextView txtCliente = (TextView) rowView.findViewById(R.id.textViewCliente);
            TextView txtContenedor = (TextView) rowView.findViewById(R.id.textViewContenedor);
            TextView txtFecha = (TextView) rowView.findViewById(R.id.textViewFecha);
            TextView txtEstado = (TextView) rowView.findViewById(R.id.textViewEstado);
            TextView txtLocalizacion = (TextView) rowView.findViewById(R.id.textViewLocalizacion);
            TextView txtPlaca = (TextView) rowView.findViewById(R.id.textViewPlaca);
            TextView txtConductor = (TextView) rowView.findViewById(R.id.textViewConductor);
            TextView txtRuta = (TextView) rowView.findViewById(R.id.textViewRuta);
            TextView txtLatitud = (TextView) rowView.findViewById(R.id.textViewLatitud);
            TextView txtLongitud = (TextView) rowView.findViewById(R.id.textViewLongitud);
            TextView txtVelocidad = (TextView) rowView.findViewById(R.id.textViewVelocidad);
            TextView txtRumbo = (TextView) rowView.findViewById(R.id.textViewRumbo);
            TextView txtUnidad = (TextView) rowView.findViewById(R.id.textViewUnidad);
            TextView txtBateria = (TextView) rowView.findViewById(R.id.textViewBateria);
            TextView txtPViaje = (TextView) rowView.findViewById(R.id.textViewPviaje);
            TextView txtTransporte = (TextView) rowView.findViewById(R.id.textViewTransporte);

            // position indexes the constructor's list; for example position 0 fills the row from
            // the first TPlataforma.
            plataforma = listaplataforma.get(position);

            txtCliente.setText(plataforma.getCliente());
            txtContenedor.setText(plataforma.getContenedor());
            txtFecha.setText(plataforma.getFecha());
            txtEstado.setText(plataforma.getEstado());
            txtLocalizacion.setText(plataforma.getLocalizacion());
            txtPlaca.setText(plataforma.getPlaca());
            txtConductor.setText(plataforma.getConductor());
            txtRuta.setText(plataforma.getRuta());
            txtLatitud.setText(plataforma.getLatitud());
            txtLongitud.setText(plataforma.getLongitud());
            txtVelocidad.setText(plataforma.getVelocidad());
            txtRumbo.setText(plataforma.getRumbo());
            txtUnidad.setText(plataforma.getUnidad());
            txtBateria.setText(plataforma.getBateria());
            txtPViaje.setText(plataforma.getpViaje());
            txtTransporte.setText(plataforma.getTransporte());


        } catch (Exception e) {
            // If a view id is missing from the layout, for example, the setText call fails and
            // lands here; the row is still returned, partly filled.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }

        return rowView;

    }

}
