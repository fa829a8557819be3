/*
 * Saves one entry: pressing the button writes the typed value and observations to the local row,
 * reports the query's reply and closes with RESULT_OK.
 */
package belvilia.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import belvilia.tablas_entregas.ConsultasEntregas;

/**
 * Takes the value collected on a remission line and its observations, and stores them on the line
 * (extra iddetremision), which queues it for sync.
 */
public class ActivityValorRecaudadoEntregas extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_valor_recaudado_entregas);
		Button guardar = (Button) findViewById(R.id.buttonGuardarValor);
		guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					EditText textValor = (EditText) findViewById(R.id.editTextValor);
					EditText textObservaciones = (EditText) findViewById(R.id.editTextoObservaciones);
					// Integer.valueOf throws NumberFormatException when the extra iddetremision is
					// missing or not numeric. The catch then shows the error, and the screen stays
					// open with no result set.
					String respuesta = new ConsultasEntregas(ActivityValorRecaudadoEntregas.this).updateValorDetRemision(
							Integer.valueOf(getIntent().getStringExtra("iddetremision")),
							textValor.getText().toString(),
							textObservaciones.getText().toString());
					Toast.makeText(getApplicationContext(), "ACTUALIZADO " + respuesta, Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
