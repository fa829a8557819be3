package belvilia.customlist_entregas;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import belvilia.tablas_entregas.TProducto_entregas;

/**
 * Adapter that draws one row per product with its name, code and format.
 */
public class CustomListAdapterProducto extends ArrayAdapter<TProducto_entregas> {

    private ArrayList<TProducto_entregas> listaproducto = new ArrayList<>();
    private final Activity context;
    private TProducto_entregas producto = new TProducto_entregas();

    public CustomListAdapterProducto(Activity context, ArrayList<TProducto_entregas> listaproductot)
    {
        // The same list object is passed to ArrayAdapter, so the positions given to getView index
        // listaproducto.
        super(context, R.layout.list_row_productos_entregas, listaproductot);
        this.context = context;
        this.listaproducto = listaproductot;
    }

    //override metodo getView de la clase ArrayAdapter
    @Override
    public View getView(int position,View view,ViewGroup parent) {

        //obtiene el inflador(generador de layout XML)
        LayoutInflater inflater =context.getLayoutInflater();

        //inflar vista a travez de la instrucción rowview (sera la fila)
        View rowView = inflater.inflate(R.layout.list_row_productos_entregas,null,true);

        //Obtener elementos dentro de la fila con findviewbyid (enlace entre xml y java)

        TextView txtProducto = (TextView) rowView.findViewById(R.id.itemProducto);
        TextView txtCodigo = (TextView) rowView.findViewById(R.id.textViewCodigo);
        TextView txtFormato = (TextView) rowView.findViewById(R.id.textViewFormato);

        //se obtiene el producto de la posición actual de la lista
        producto = listaproducto.get(position);
        txtProducto.setText(producto.getProducto());
        txtCodigo.setText(producto.getCodigo());
        txtFormato.setText(producto.getFormato());


        return rowView;

    }

}
