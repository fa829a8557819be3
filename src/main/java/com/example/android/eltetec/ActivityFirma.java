/*
 * Captures a hand-drawn signature and returns it to the caller as a PNG file. onCreate reads
 * iddetremision and optional "x" and "y" extras, which size the SignatureView when they parse as
 * integers. The save button passes the view's bitmap to saveImage, which writes the file under the
 * app's external files directory, then finishes with the path as result data and the id as extra
 * "id". The clear button resets the view.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityFirma extends Activity {

	SignatureView signView;

	Button Save;

	Button clear;

	public String iddetremision;
	/**
	 * Requested width and height in pixels; a missing or non-numeric extra throws before
	 * assignment, leaving 0 and the layout size unchanged.
	 */
	public Integer tx = 0, ty = 0;

	File file;

	/**
	 * While false, errors from saving or clearing are only printed, never shown.
	 */
	private boolean toast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_firma);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#fff1582A")));
		Bundle parametros = this.getIntent().getExtras();
		signView = (SignatureView) findViewById(R.id.signature);

		if (parametros != null) {
			iddetremision = parametros.getString("iddetremision");
			try {
				tx = Integer.valueOf(parametros.getString("x"));
				signView.getLayoutParams().width = tx;
			} catch (Exception e) {
			}
			try {

				ty = Integer.valueOf(parametros.getString("y"));

				signView.getLayoutParams().height = ty;
			} catch (Exception e) {
			}

		}

		Save = (Button) findViewById(R.id.buttonGuardarFirma);

		Button limpiar = (Button) findViewById(R.id.buttonLimpiar);

		Save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					saveImage(signView.getSignature());

				} catch (Exception e) {
					e.printStackTrace();
					if (toast == true)
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		limpiar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					signView.clear();

				} catch (Exception e) {
					e.printStackTrace();
					if (toast == true)
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	final void saveImage(Bitmap signature) {

		Calendar c = Calendar.getInstance();
		// The name is precise to the minute, so saving the same id twice within one minute gives
		// the same name; the old file is then deleted and overwritten.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
		String date = sdf.format(c.getTime());

		String root = this.getApplicationContext().getExternalFilesDir(null)
				+ "/";
		File myDir = new File(root);
		if (!myDir.exists()) {
			myDir.mkdirs();
		}

		String fname = "firma_" + iddetremision + date + ".png";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 does not change the output.
			signature.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

			// return value to Controller
			Intent data = new Intent();
			// The result data is the plain file path wrapped in a Uri; the caller reads it with
			// getData and the id from extra "id".
			data.setData(Uri.parse(file.getPath()));
			data.putExtra("id", iddetremision);
			setResult(RESULT_OK, data);
			finish();

		} catch (Exception e) {
			// On a write failure no result is set and the activity stays open.
			e.printStackTrace();
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 40 to test.jpg in the external storage root and
	 * registers it with MediaStore; any throwable escapes unchanged through rethrow.
	 */
	final void saveImage2(Bitmap bitmap) {
		try {
			String fileName = "test.jpg";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			File sd = Environment.getExternalStorageDirectory();

			File f = new File(sd + File.separator + fileName);
			FileOutputStream fo = null;
			try {
				f.createNewFile();
				fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				MediaStore.Images.Media.insertImage(getContentResolver(),
						f.getAbsolutePath(), f.getName(),
						"My bitmap created by Android-er");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fo != null)
					try {
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} catch (Throwable ex) {

			throw rethrow(ex);
		}

	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, propagate unwrapped from a
	 * method that declares none.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex)
			throws T {
		throw (T) ex;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_firma, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
