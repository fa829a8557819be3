package osmnavigator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the offline map screen of the osmnavigator library, which cannot be had here. It
 * draws no map: it only lists the position and the unit data it is given as extras (latitud,
 * longitud, contenedor, localizacion, velocidad, rumbo, unidad, bateria, fecha), and opens with
 * no extras as well.
 */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder texto = new StringBuilder("Mapa");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new String[]{"latitud", "longitud", "contenedor", "localizacion",
                    "velocidad", "rumbo", "unidad", "bateria", "fecha"}) {
                if (extras.getString(key) != null) {
                    texto.append("\n").append(key).append(": ").append(extras.getString(key));
                }
            }
        }
        TextView view = new TextView(this);
        view.setText(texto.toString());
        setContentView(view);
    }
}
