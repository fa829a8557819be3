/*
 * Adapter that draws each TNotificaciones as a two-line row from the platform's simple_list_item_2
 * layout. The top line shows the notification type in the fontStyle style. The bottom line shows
 * the text, the transaction id, the numeric estado and a label for that estado.
 * ActivityNotificaciones builds a new one on each refresh.
 */
package eltetec.pushnot;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import eltetec.tablas.TNotificaciones;

/**
 * Clase que llena la lista de notificaciones
 */
public class CustomListNotificaciones extends ArrayAdapter<TNotificaciones> {
    private ArrayList<TNotificaciones> listaNotificaciones=new ArrayList<TNotificaciones>();
    /**
     * Holds whichever item getView drew last; it is reassigned on every call.
     */
    private TNotificaciones notificaciones=new TNotificaciones();
    private final Activity context;

    public CustomListNotificaciones(Activity context,
                                    ArrayList<TNotificaciones> listaNotificaciones) {
        // The same list goes to the superclass, so the count it reports matches the indices used
        // in getView.
        super(context, android.R.layout.simple_list_item_2, listaNotificaciones);
        this.context = context;
        this.listaNotificaciones=listaNotificaciones;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent){

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView=null;

        rowView=inflater.inflate(android.R.layout.simple_list_item_2, null, true);

        try {

            TextView txtTipoNotificacion = (TextView) rowView.findViewById(android.R.id.text1);
            TextView txtDatos = (TextView) rowView.findViewById(android.R.id.text2);

            txtTipoNotificacion.setVisibility(View.VISIBLE);
            txtTipoNotificacion.setTextAppearance(getContext(), R.style.fontStyle);

            notificaciones = listaNotificaciones.get(position);

            // estado sets a label and a background for the second line: 0 is Recibido with no
            // color, 3 is Reservado on light green, 4 is Iniciado on light yellow and 5 is
            // Finalizado on light grey; any other value leaves the label empty.
            String estado="";
            if(notificaciones.getEstado()==0){
                estado="Recibido";
            }
            if(notificaciones.getEstado()==3){
                txtDatos.setBackgroundColor(Color.parseColor("#b9e9b9"));
                estado="Reservado";
            }
            if(notificaciones.getEstado()==4){
                txtDatos.setBackgroundColor(Color.parseColor("#f8f2ae"));
                estado="Iniciado";
            }
            if(notificaciones.getEstado()==5){
                txtDatos.setBackgroundColor(Color.parseColor("#eae9da"));
                estado="Finalizado";
            }

            txtTipoNotificacion.setText(notificaciones.getTipo_notificacion());

            // For example estado 3 with transaction 57 gives four lines: the notification text,
            // "57", "3" and "Reservado".
            txtDatos.setText(notificaciones.getNotificacion()+"\r\n"+notificaciones.getIdtransaccion()+"\r\n"+notificaciones.getEstado()+"\r\n"+estado);

        } catch (Exception e) {

            // On any failure the error is toasted and the row is still returned, possibly with
            // some text unset.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }

        return rowView;

    }
}
