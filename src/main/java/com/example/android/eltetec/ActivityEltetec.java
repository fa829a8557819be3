/*
 * Shows the app's main menu: each module tile turns gray while pressed and white on release, and
 * the release opens a screen. Most tiles open ActivityLogin with a resource id string, and pass
 * the same number as the request code. The map tile and the notifications button open their
 * screens directly. A long press on the version text switches the base URL between two servers,
 * and setGlobal copies the chosen URL into the Global application object. The URL is first copied
 * there in onCreate, before any tile can be used.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import osmnavigator.MapActivity;

import eltetec.pushnot.ActivityNotificaciones;

import belvilia.actividades.ActivityLogin;

public class ActivityEltetec extends Activity implements LocationListener {
	/**
	 * Base URL of the current server, starting on the public one. It lives in this instance, so a
	 * recreated activity starts over here, and its onCreate writes this default back into Global.
	 */
	private String url = "http://www.tracker-portal.example/smart/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eltetec);
		setGlobal();
		final LinearLayout linearEntregas = (LinearLayout) findViewById(R.id.linearEntregas);
		// Returning true for every event, ACTION_DOWN included, keeps the gesture delivered to
		// this listener, so the ACTION_UP that opens the module arrives. Other actions such as
		// moves fall through the switch unchanged.
		linearEntregas.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearEntregas.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP:
					linearEntregas.setBackgroundColor(Color.WHITE);
					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						// The extra and the request code carry the same number. For example, this
						// tile sends "1002" with code 1002, and the other tiles follow the pattern
						// with 1001, 1007, 1003, 1004 and 1006.
						refresh.putExtra("idrecurso", "1002");
						startActivityForResult(refresh, 1002);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
				return true;
			}
		});

		final LinearLayout linearAsignacion = (LinearLayout) findViewById(R.id.linearLayoutAsignacion);

		linearAsignacion.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearAsignacion.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearAsignacion.setBackgroundColor(Color.WHITE);
					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						refresh.putExtra("idrecurso", "1001");
						startActivityForResult(refresh, 1001);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});

		final LinearLayout linearModuloRecibo = (LinearLayout) findViewById(R.id.linearLayoutRecibo);

		linearModuloRecibo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearModuloRecibo.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearModuloRecibo.setBackgroundColor(Color.WHITE);

					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						refresh.putExtra("idrecurso", "1007");
						startActivityForResult(refresh, 1007);
					} catch (Exception ex) {
						ex.printStackTrace();

						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});

		final LinearLayout linearInspecciones = (LinearLayout) findViewById(R.id.linearLayoutInspecciones);

		linearInspecciones.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearInspecciones.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearInspecciones.setBackgroundColor(Color.WHITE);
					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						refresh.putExtra("idrecurso", "1003");
						startActivityForResult(refresh, 1003);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});

		final LinearLayout linearPlataforma = (LinearLayout) findViewById(R.id.linearLayoutPlataforma);

		linearPlataforma.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearPlataforma.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearPlataforma.setBackgroundColor(Color.WHITE);
					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						refresh.putExtra("idrecurso", "1004");
						startActivityForResult(refresh, 1004);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});

		final LinearLayout linearVCar = (LinearLayout) findViewById(R.id.linearLayoutVCar);
		linearVCar.setVisibility(View.GONE); // Oculta el boton
		// Unlike the other tiles, this listener checks no action and sets no colour. It calls
		// startActivity for each touch event it gets, with no login step.
		linearVCar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;

				refresh = new Intent(ActivityEltetec.this,
						ActivityFormulario.class);
				startActivity(refresh);

				return true;
			}
		});

		final LinearLayout linearCEstacion = (LinearLayout) findViewById(R.id.linearLayoutCEstaciones);
		linearCEstacion.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearCEstacion.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearCEstacion.setBackgroundColor(Color.WHITE);

					try {
						refresh = new Intent(ActivityEltetec.this,
								ActivityLogin.class);
						refresh.putExtra("idrecurso", "1006");
						startActivityForResult(refresh, 1006);
					} catch (Exception ex) {
						ex.printStackTrace();

						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});

		final LinearLayout linearMapa = (LinearLayout) findViewById(R.id.linearLayoutMapa);
		// Follows the same press and release pattern as the module tiles, but it opens MapActivity
		// with startActivity. No resource id is sent and no result is requested.
		linearMapa.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent refresh;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					linearMapa.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP: {
					linearMapa.setBackgroundColor(Color.WHITE);

					try {
						refresh = new Intent(ActivityEltetec.this,
								MapActivity.class);

						startActivity(refresh);
					} catch (Exception ex) {
						ex.printStackTrace();

						Toast.makeText(getApplicationContext(), ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

				}
					break;
				}
				return true;
			}
		});
		// para notificaciones
		Button push = (Button) findViewById(R.id.buttonPush);
		// Uses a plain click listener, so the Button's own pressed state gives the feedback and no
		// colour is set by hand.
		push.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(ActivityEltetec.this,
							ActivityNotificaciones.class);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), ex.toString(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		// Una pulsacion larga alterna entre el servidor publico y el interno
		TextView version = (TextView) findViewById(R.id.textViewVersion);
		version.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Any URL that is not the public one counts as internal, so each long press flips
				// to the other server. The new value is shown in a toast.
				if(url.contains("http://www.tracker-portal.example/smart/"))
				{
				url = "http://10.107.2.55:8089/contenedores/smart/";
				}
				else
				{
					url = "http://www.tracker-portal.example/smart/";
				}
				Toast.makeText(getApplicationContext(),url,
						Toast.LENGTH_SHORT).show();
				// Without this call only the field changes, and screens that read the base URL
				// from Global would keep using the old server.
				setGlobal();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}

	/**
	 * Left empty, so location updates do not change this screen.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * Runs when a provider this activity listens to is turned off. It opens the system location
	 * settings so the user can turn it back on, then shows a toast.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
		Toast.makeText(getBaseContext(), "Gps está apagado ",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only shows a toast; no settings screen is opened and no other state changes.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(getBaseContext(), "Gps encendido ", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Publishes url to the application object so it is shared beyond this activity. It is called
	 * once from onCreate and again after each server toggle.
	 */
	public void setGlobal() {
		try {
			// The cast succeeds only when the manifest declares Global as the application class.
			// Otherwise the ClassCastException is caught below and shown as an error toast, and
			// the shared URL stays unchanged.
			Global globalVariable = (Global) getApplicationContext();
			globalVariable.setUrlBase(url);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Error " + ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
