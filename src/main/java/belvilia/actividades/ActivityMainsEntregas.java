package belvilia.actividades;

import android.app.Activity;
import android.os.Bundle;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Main screen of the Entregas module (1002).
 */
public class ActivityMainsEntregas extends Activity {
	/** Shared by the entregas screens that post with HttpClient (ActivityDetRemisionesEntregas). */
	public static DefaultHttpClient httpclient = new DefaultHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Entregas");
	}
}
