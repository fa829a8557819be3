package belvilia.customlist_entregas;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import belvilia.CustomOnClickEntregas;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TDetRemision_entregas;

/**
 * Adapter that draws one row per remission detail, with buttons that act on that detail.
 */
public class CustomListAdapter extends ArrayAdapter<TDetRemision_entregas> {

    private ArrayList<TDetRemision_entregas> detRemisiones = new ArrayList<>();
    private final Activity context;
    private TDetRemision_entregas remision = new TDetRemision_entregas();

    public CustomListAdapter(Activity context, ArrayList<TDetRemision_entregas> detRemisionesl)
    {
        super(context, R.layout.list_row_entregas, detRemisionesl);
        this.context = context;
        // The same list object goes to ArrayAdapter, so each position given to getView indexes
        // this list.
        this.detRemisiones = detRemisionesl;
    }

    /**
     * Sets the detail to state "1" and shows the query's reply next to the id. Any failure is
     * shown as a toast instead of thrown, including a null id failing when it is unboxed.
     */
    public void CustomOnClickListener(Integer iddetRemision)
    {
        try
        {
            ConsultasEntregas consulta = new ConsultasEntregas(this.context);
            String respuesta = consulta.updateEstadoDetRemision(iddetRemision, "1");
            Toast.makeText(this.context, respuesta + " " + Integer.toString(iddetRemision),Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex)
        {
            Toast.makeText(this.context, ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    //override metodo getView de la clase ArrayAdapter
    @Override
    public View getView(int position,View view,ViewGroup parent) {

        //obtiene el inflador(generador de layout XML)
        LayoutInflater inflater =context.getLayoutInflater();

        //inflar vista a travez de la instrucción rowview (sera la fila)
        View rowView = inflater.inflate(R.layout.list_row_entregas,null,true);

        //Obtener elementos dentro de la fila con findviewbyid (enlace entre xml y java)

        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        TextView extratxt = (TextView) rowView.findViewById(R.id.textView1);
        TextView dirCliente = (TextView) rowView.findViewById(R.id.textViewDireccion);
        TextView cliente = (TextView) rowView.findViewById(R.id.textViewIdCliente);
        TextView estado = (TextView) rowView.findViewById(R.id.textViewEstado);
        ImageView imagen = (ImageView) rowView.findViewById(R.id.imageViewEstado);
        final EditText textValor = (EditText) rowView.findViewById(R.id.editTextValor);

        //se obtiene la remisión de la posición actual de la lista

        remision = detRemisiones.get(position);

        txtTitle.setText(remision.getNombrecliente());
        extratxt.setText("Pedido " + remision.getPedido());
        dirCliente.setText(remision.getDircliente());
        cliente.setText(remision.getCliente());
        // Shows estado, id and delivered state together. For example, estado 1, id 42 and not
        // delivered gives "1 42-0". Numbers are turned into text first because setText with an int
        // looks up a resource id.
        estado.setText(Integer.toString(remision.getEstado()) + " " + Integer.toString(remision.getIddetremision()) + "-" + Integer.toString(remision.getEstadoentregado()));
        try
        {
            // Any exception while reading the value leaves the field showing "0".
            textValor.setText(Integer.toString(remision.getValor()));
        }catch (Exception ex)
        {
            textValor.setText("0");
        }

        final Button botonIr = (Button) rowView.findViewById(R.id.buttonIr);

        // Verificar el estado de la remision para cambiar la imagen
        try
        {
            // Defaults are set first so each check below only overrides them. Later checks win, so
            // a delivered detail shows green even when estado is 1.
            botonIr.setVisibility(View.VISIBLE);
            imagen.setVisibility(View.INVISIBLE);
            if (remision.getEstado() == 1)
            {
                botonIr.setVisibility(View.INVISIBLE);
                imagen.setVisibility(View.VISIBLE);
                imagen.setImageResource(R.drawable.arrow_yellow);
            }

            if (remision.getEstado() == 2)
            {
                botonIr.setVisibility(View.INVISIBLE);
                imagen.setVisibility(View.VISIBLE);
                imagen.setImageResource(R.drawable.arrow_green);
            }

            if (remision.getEstadoentregado() > 0)
            {
                botonIr.setVisibility(View.INVISIBLE);
                imagen.setVisibility(View.VISIBLE);
                imagen.setImageResource(R.drawable.arrow_green);
            }

        }
        catch(Exception ex)
        {
            // If a check throws, the image is hidden and the button keeps whatever visibility it
            // already had.
            imagen.setVisibility(View.INVISIBLE);
        }

        //asocia el click de la caja de dialogo de cambio de estado en el intent

        botonIr.setOnClickListener(new CustomOnClickEntregas(context, remision.getIddetremision(), botonIr, Integer.toString(remision.getValor()), 1));

        //asocia el click del boton de reportar novedad en la caja de dialogo

        Button botonNovedad = (Button) rowView.findViewById(R.id.buttonNovedad);
        // These listeners differ only in their last argument (1 to 4), and all of them receive
        // botonIr.
        botonNovedad.setOnClickListener(new CustomOnClickEntregas(context, remision.getIddetremision(), botonIr, Integer.toString(remision.getValor()),2));

        // asocia el click del imagebutton para el cambio de valor de recaudo
        ImageButton botonValor = (ImageButton) rowView.findViewById(R.id.imageButtonValorRecaudado);
        botonValor.setOnClickListener(new CustomOnClickEntregas(context, remision.getIddetremision(), botonIr, Integer.toString(remision.getValor()),3));

        //Asocia el click del botón para ir a la interfaz de productos
        Button botonIrDetalle = (Button) rowView.findViewById(R.id.buttonIr);
        botonIrDetalle.setOnClickListener(new CustomOnClickEntregas(context, remision.getIddetremision(), botonIr, Integer.toString(remision.getValor()),4));


        return rowView;

    }

}
