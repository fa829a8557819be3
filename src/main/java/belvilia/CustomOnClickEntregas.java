/*
 * Handles the taps on one delivery button, with the branch fixed by the `opcion` value given at
 * construction. Option 1 asks for confirmation and then shows the finalization types read through
 * ConsultasEntregas. Choosing one stores a new state with the current GPS position, hides the
 * button and finishes the hosting activity. Options 2 to 4 each start a child activity for a
 * result, passing the remission detail id as a string. Errors are shown as short toasts instead of
 * being thrown.
 */
package belvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import belvilia.actividades.ActivityControlRemisiones;
import belvilia.actividades.ActivityNovedadesEntregas;
import belvilia.actividades.ActivityValorRecaudadoEntregas;
import belvilia.tablas_entregas.ConsultasEntregas;

/**
 * Implementacion de la logica de todos los clicks de los botones de belvilia
 * 
 */
public class CustomOnClickEntregas implements View.OnClickListener{
    /**
     * The hosting activity: it is the dialog context, it starts the child activities for a result,
     * and it is finished after a state update.
     */
    private final Activity context;
    /**
     * Created in the constructor; if that fails a toast is shown and the field stays null.
     */
    private ConsultasEntregas consultasEntregas;
	/**
	 * Remission detail id, sent to child activities as a decimal string and used as the key of the
	 * state update.
	 */
	private final int iddetremision;
	private final Button boton;
	private final String valor;
	/**
	 * Chooses the branch in onClick; values outside 1 to 4 make a tap do nothing.
	 */
	private final int opcion;
	/**
	 * Each ACTION_ value is sent both as the "opcion" extra and as the request code, so a returned
	 * result can be matched to the screen that produced it.
	 */
	private static final int ACTION_NOVEDADES = 20;
	private static final int ACTION_FINALIZAR = 25;
    private static final int ACTION_DETALLE_REMISION = 27;
    /**
     * Assigned again on every call to getLastKnownLocation.
     */
    LocationManager mLocationManager;
	private AlertDialog.Builder builderSingle;
	public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * Obtener ubicacion actual
     * @return
     *      ubicacion actual
     */
    private Location getLastKnownLocation() {
        // Asks every enabled provider for its cached fix and keeps the one with the smallest
        // accuracy radius. For example, fixes of 30 m and 12 m give the 12 m one. Returns null
        // when no enabled provider holds a fix.
        mLocationManager = (LocationManager)context.getSystemService( android.content.Context.LOCATION_SERVICE );
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
           Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
           }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
               bestLocation = l;
            }
        }
        return bestLocation;
    }
	
	@Override
	public void onClick(View v) {
		try{
			
		// Option 1 only opens dialogs; the state change happens later, in their callbacks.
		switch (opcion) {
		
		case 1:
			//mensaje de confirmacion y seleccion del tipo de finalizacion de la entrega
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			// Setting Dialog Message
			alertDialog.setMessage("Esta seguro?");
			// Only a positive button is set, so the type list appears only after "SI" is tapped.
			alertDialog.setButton("SI", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> listaTipos = new ArrayList<String>();
					listaTipos = consultasEntregas.getTipoFinalizacion();
                    String[] children = listaTipos.toArray(new String[listaTipos.size()]);

                    // The trailing 0 routes a pick in the popup to actualizarEstadoRemision.
                    popup_list_view(children,"Certificacion Entrega",context,0);

					
				}
			});
			alertDialog.show();
			break;

		case 2:
			//Novedad de la entrega
			Intent intent = new Intent(context, ActivityNovedadesEntregas.class);
            intent.putExtra("opcion",ACTION_NOVEDADES);
            intent.putExtra("iddetremision",Integer.toString(iddetremision));
            context.startActivityForResult(intent, ACTION_NOVEDADES);
			break;
		
		case 3:
			Intent intentValor = new Intent(context, ActivityValorRecaudadoEntregas.class);
            intentValor.putExtra("opcion",ACTION_FINALIZAR);
            intentValor.putExtra("iddetremision",Integer.toString(iddetremision));
            context.startActivityForResult(intentValor, ACTION_FINALIZAR);
			break;
        case 4:
            Intent intentFinalizarRemision  = new Intent(context, ActivityControlRemisiones.class);
            intentFinalizarRemision.putExtra("opcion",ACTION_DETALLE_REMISION);
            intentFinalizarRemision.putExtra("iddetremision",Integer.toString(iddetremision));
            context.startActivityForResult(intentFinalizarRemision, ACTION_DETALLE_REMISION);
            // Shown right after the child activity is started, not after it returns.
            Toast.makeText(context, "Opcion 4", Toast.LENGTH_SHORT).show();
            break;
		}
		
		} catch (Exception e) {
			// Covers only the synchronous work of each branch; dialog callbacks run later, outside
			// this try.
			Toast.makeText(context,e.toString() , Toast.LENGTH_SHORT).show();
		}
	
	}
	
	public CustomOnClickEntregas(final Activity context, final int iddetremision, final Button boton, final String valor, final int opcion) {
		this.iddetremision = iddetremision;
		this.context = context;
		this.boton = boton;
		this.valor = valor;
		this.opcion = opcion;
		try {
            consultasEntregas = new ConsultasEntregas(this.context);
		} catch (Exception e) {
			Toast.makeText(this.context, e.toString(), Toast.LENGTH_SHORT).show();
        }

	}


	/**
	 * actualiza el estado de la novedad de la remision
	 * @param opcion
     */
	private void actualizarEstadoRemision(String opcion){
		try{
            // Stays 1 when the type lookup below throws.
            Integer tipo_entrega = 1;
			ConsultasEntregas consulta = new ConsultasEntregas(context);
            // With no fix, getLastKnownLocation returns null and getLatitude throws. The toast
            // asks for GPS, and the update still runs with "0.0" for both coordinates.
            Double latitud = 0.0;
            Double longitud = 0.0;
            try {
                Location location = this.getLastKnownLocation();
                latitud = location.getLatitude();
                longitud = location.getLongitude();
            } catch (Exception e) {
                Toast.makeText(context, "Active su GPS", Toast.LENGTH_SHORT).show();
            }

            try {
                // Maps the chosen type text to its id; a failure here is ignored silently.
                tipo_entrega = consulta.getIdTipoEstadoEntrega(opcion);
            } catch (Exception e) {

            }

            //actualiza el estado de la remision con el tipo de entrega seleccionado
            consulta.updateEstadoDetRemision( iddetremision,String.valueOf(tipo_entrega),String.valueOf(latitud),String.valueOf(longitud));
            //desaparece el boton de finalizar
            boton.setVisibility(View.INVISIBLE);
            //cierra el activity
            context.finish();
        }
        catch (Exception e) {
            // A failure in the lookup setup or the update stops the method before the button is
            // hidden and the activity is finished.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * metodo para mostrar los datos de una lista en forma de popup
	 * @param children listado de los items
	 * @param titulo titulo del popup
	 * @param context
	 */
	public void popup_list_view(String[] children,String titulo,Context context,final Integer opcion){
		// Overwritten on each call; only the latest builder is kept.
		builderSingle = new AlertDialog.Builder(context);
		builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);
        // Items are added in array order, so the clicked index `which` gives back the same string.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        		context,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(children);
        // Cancelling closes the popup without any state change.
        builderSingle.setNegativeButton("cancel",
                     new DialogInterface.OnClickListener() { @Override
                	public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();} }
        );

        builderSingle.setAdapter( arrayAdapter, new DialogInterface.OnClickListener() {
                   @Override
                      	public void onClick(DialogInterface dialog, int which) {
                   String strName = arrayAdapter.getItem(which);

                   // Only opcion 0 acts; other values just close the dialog, as happens for any
                   // item tap in a list dialog.
                   switch (opcion) {
				case 0:
					try {
						// actualizarEstadoRemision already catches its own errors, so this catch
						// is rarely reached.
						actualizarEstadoRemision(strName);
					} catch (Exception e) {
					}
					break;
				}


                   }
                  });
        builderSingle.show();
	}
}
