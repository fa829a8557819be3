/*
 * Lets the user type a code and hands it back to the activity that started this screen, then
 * closes. The typed text is carried as the data URI of a result intent sent with RESULT_OK. The
 * caller in ActivityControlRemisiones reads it back with getDataString() and stores it on the
 * delivery record.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetec.instalacion.R;

public class ActivityCodigo extends Activity {

	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_activity_codigo);

	      
	        this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
	        
	        // This catch covers only looking up the button and attaching the listener; exceptions
	        // thrown later inside onClick are not caught here.
	        try{
	          	
	        Button botonAceptar = (Button) findViewById(R.id.buttonAceptar);
	        
	        botonAceptar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
				
							// The field is looked up at click time, so whatever the user has typed
							// at that moment is returned.
							EditText textCodigo=(EditText)findViewById(R.id.editTextCodigoA);
							
							
							  	Intent data=new Intent();
		                        // The raw text is wrapped with Uri.parse and not checked, so an
		                        // empty field returns an empty data string to the caller.
		                        data.setData(Uri.parse(textCodigo.getText().toString())); 
			             			setResult(Activity.RESULT_OK,data);
			            			finish();
			            			
						
					}
				});
	        
	        }catch(Exception e){
	        	Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
	        }
	    }
	
}
