package eltetec.estaciones;

import java.util.ArrayList;

/**
 * Lists the local drivers, filtered by name as the user types, and returns the chosen driver's
 * numeric idconductor as the result's data string.
 */
public class ListaConductoresControlEstaciones extends ListaVehiculosControlEstaciones {

	@Override
	protected ArrayList<String> buscar(String filtro) {
		ArrayList<String> items = new ArrayList<String>();
		valores = new ArrayList<String>();
		for (TConductores conductor : consultasControlEstaciones.getListaConductores(filtro)) {
			items.add(conductor.getNombres());
			valores.add(String.valueOf(conductor.getIdconductor()));
		}
		return items;
	}
}
