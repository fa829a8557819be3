/*
 * Builds a data-entry form at runtime from a JSON definition whose "r" array lists typed entries,
 * keeps each field's current answer in sTable under the field's id, and saves the answers as one
 * JSON object with keys "v" plus id through consultas. Menu actions lead through popup_list_view:
 * a blank form of a chosen type is built by iniciarFormulario, or a saved row is reopened by
 * iniciarFormulario and then llenarFormulario, which finds each view by the id the builders gave
 * it. Photo, signature and image-inspection buttons start other activities, and onActivityResult
 * writes their results into sTable and saves at once. The json, idformulario, id_ and contenedor
 * fields carry the current form between these calls.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import com.eltetec.instalacion.ActivityFotos;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TFecha;
import eltetec.tablas.TFirmas;
import eltetec.tablas.TFormularios;
import eltetec.tablas.TImagenes;
import eltetec.tablas.TTipoFormularios;

public class ActivityFormulario extends Activity {

    /**
     * Vertical container that receives every generated view; the menu empties it before another
     * form is built.
     */
    LinearLayout containerLayout;
    /**
     * json holds the definition of the form on screen, set by popup cases 0 and 1, and both
     * iniciarFormulario and llenarFormulario parse it, so it must be set before either runs.
     */
    String json,json2;
    /**
     * Text of the field with id 1000; it is saved with the row and shown beside the row id when
     * saved forms are listed.
     */
    String contenedor;
    Button button;
    Context context;
    /**
     * Answers by field id, the only source guardar_formulario reads; radio groups store under the
     * group's id, not a radio id.
     */
    public Hashtable<Integer, String> sTable = new Hashtable<Integer, String>();
    /**
     * Raw items JSON text of each list field, kept so it can be parsed when the field gains focus.
     */
    public Hashtable<Integer, String> sListas = new Hashtable<Integer, String>();
    static int totalEditTexts = 0;
    private AlertDialog.Builder builderSingle;
    /**
     * Set in onCreate; every database read and write in this activity goes through it.
     */
    public static ConsultasAsignacion consultas;
    /**
     * Form type id, taken from the chosen type or the reopened row; saved with each row and used
     * to fetch the definition again when reopening.
     */
    Integer idformulario;
    /**
     * Row id of the saved form as text; "-1" marks a form not yet saved, and each save replaces it
     * with the value returned by the insert call.
     */
    String id_ = "-1";
    private Utils utils;
    String[] vchildren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only wiring happens here; no form is shown until a menu action picks one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_formulario);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
        consultas = new ConsultasAsignacion(this);
        utils = new Utils(getApplicationContext());
        containerLayout = (LinearLayout)findViewById(R.id.linearlayout);
        button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               }});
    }

    /**
     * Copies saved answers, an object such as {"v5":"ABC"}, into views that iniciarFormulario has
     * already built; sTable is cleared first, so only the restored values and the ones the views'
     * listeners record remain.
     */
    private void llenarFormulario(String jsonFormulario) {
        sTable.clear();
        JSONObject savedValues=null;
        // If the saved text does not parse, savedValues stays null, every per-field read below
        // throws inside its own empty catch, and the fields stay as built.
        try{
            savedValues = new JSONObject(jsonFormulario);
        }catch(Exception ex){ Toast.makeText(getApplicationContext(), ex.toString(),Toast.LENGTH_LONG).show();}

        // Walks the same definition entries in the same order as iniciarFormulario, so each
        // entry's id finds the view made for it.
        try {
            // Creating JSONObject from String
            JSONObject jsonObjRecv = new JSONObject(json);
            // Creating JSONArray from JSONObject
            JSONArray jsonArray = jsonObjRecv.getJSONArray("r");

            for (int i=0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String tipo = jsonObject.getString("type");
                if (tipo.equals("editText")) {
                    try {
                        Integer id = jsonObject.getInt("id");
                        EditText mEdit   = (EditText)findViewById(id);
                        // A missing "v"+id key throws JSONException into the empty catch and
                        // leaves this field unchanged; the same holds for every type below.
                        mEdit.setText(savedValues.getString("v"+id));
                        addHashTable(id,savedValues.getString("v"+id));
                    }catch (Exception ex){}
                }
                if (tipo.equals("list")) {
                    try {
                        Integer id = jsonObject.getInt("id");
                        EditText mEdit   = (EditText)findViewById(id);
                        mEdit.setText(savedValues.getString("v" + id));
                        addHashTable(id,savedValues.getString("v"+id));
                    }catch (Exception ex){}
                }
                if (tipo.equals("cbox")) {
                    try {
                        Integer id = jsonObject.getInt("id");
                        // Wraps the items text in an object so it parses as an array, e.g.
                        // [{"valor":"SI"},{"valor":"NO"}] gives two entries and two radios to
                        // check.
                        JSONObject mainObject = new JSONObject("{ items:" + jsonObject.getString("items") + "}");
                        JSONArray cast = mainObject.getJSONArray("items");
                        for (int j = 0; j < cast.length(); j++) {
                            try {
                                // Rebuilds the radio id as addcBox set it: field 7, option 2 gives
                                // 7 + 2 * 10000 = 20007.
                                RadioButton mRadio = (RadioButton)findViewById(id+(j+1)*10000);
                                utils.saveFile("Radio valor "+ mRadio.getText());
                                // Matches by shown text; a radio whose text equals the saved value
                                // is checked and the rest are unchecked.
                                if(mRadio.getText().equals(savedValues.getString("v"+id))){
                                    utils.saveFile("Igual "+mRadio.getText());
                                    mRadio.setChecked(true);
                                }else{
                                    mRadio.setChecked(false);
                                }
                            }catch(Exception ex){ utils.saveFile("Error Radio "+ex.toString());}
                        }
                    }catch (Exception ex){}
                }
                // A button has no view to fill, so its stored value (photo path, signature file
                // name or request 54 array) goes straight back into sTable; getString turns a
                // saved array back into its text, so the next save writes it unquoted again.
                if (tipo.equals("button")) {
                   try {
                       Integer id = jsonObject.getInt("id");
                       addHashTable(id,savedValues.getString("v"+id));
                    }catch (Exception ex){}
                }

                // Setting the text fires the TextWatcher added in addFecha, which records the
                // value in sTable; the same happens for hora.
                if (tipo.equals("fecha")) {
                    try {
                        Integer id = jsonObject.getInt("id");
                        EditText mEdit   = (EditText)findViewById(id);
                        mEdit.setText(savedValues.getString("v" + id));
                    }catch (Exception ex){}
                }
                if (tipo.equals("hora")) {
                    try {
                        Integer id = jsonObject.getInt("id");
                        EditText mEdit   = (EditText)findViewById(id);
                        mEdit.setText(savedValues.getString("v" + id));
                    }catch (Exception ex){}
                }

            }
        }

        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Creates one view per definition entry in array order, with the entry's "type" choosing the
     * builder; unknown types are skipped. A builder catches its own JSONException and skips only
     * that entry, but a bad "r" array or a missing "type" stops the loop here and shows a toast.
     */
    private void iniciarFormulario() {
        try {
            // Creating JSONObject from String
            JSONObject jsonObjRecv = new JSONObject(json);
            // Creating JSONArray from JSONObject
            JSONArray jsonArray = jsonObjRecv.getJSONArray("r");

            for (int i=0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String tipo = jsonObject.getString("type");
                if (tipo.equals("textView")) {
                    addTextView(jsonObject);
                }
                if (tipo.equals("editText")) {
                    addEditText(jsonObject);
                }
                if (tipo.equals("cbox")) {
                    addcBox(jsonObject);
                }
                if (tipo.equals("button")) {
                    addButton(jsonObject);
                }
                if (tipo.equals("list")) {
                    addList(jsonObject);
                }
                if (tipo.equals("fecha")) {
                    addFecha(jsonObject);
                }
                if (tipo.equals("hora")) {
                    addHora(jsonObject);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
        }

    }






    /**
     * Date field: TFecha receives this field and a second EditText, the field starts with the text
     * of fecha.getTextViewfecha() and records it, and releasing a touch opens the date picker.
     */
    private void addFecha(JSONObject datos) {
        final EditText editText = new EditText(getBaseContext());
        // Only handed to TFecha; it is never added to the layout.
        final EditText editTextH = new EditText(getBaseContext());
        try {
            final Integer id = datos.getInt("id");
            final TFecha fecha = new TFecha(this, editText, editTextH);
            editText.setId(id);
            editText.setText(fecha.getTextViewfecha().getText());
            addHashTable(id, editText.getText().toString());
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.LEFT);
            editText.setBackgroundColor(Color.parseColor("#d6d8de"));
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acting only on ACTION_UP opens one picker per tap, and returning true
                    // consumes every touch event, so the field's own touch handling does not run
                    // and the value changes through the picker.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fecha.showDatePickerDialog();
                    }
                    return true;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Records the full current text under the field id on every change, including
                    // changes made by the picker or by llenarFormulario.
                    if (!s.equals("")) {
                        addHashTable(id, s.toString());
                    }


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLayout.addView(editText, layoutParams);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Hour field built like addFecha, with the EditText roles in the TFecha constructor swapped
     * and showTimePickerDialog(true) on release.
     */
    private void addHora(JSONObject datos) {
        final EditText editText = new EditText(getBaseContext());
        final EditText editTextF = new EditText(getBaseContext());
        try {
            final Integer id = datos.getInt("id");
            // Here the visible field is the second argument and the spare EditText the first, the
            // reverse of addFecha.
            final TFecha fecha = new TFecha(this, editTextF, editText);
            editText.setId(id);
            editText.setText(fecha.getTextViewhora().getText());
            addHashTable(id, editText.getText().toString());
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.LEFT);
            editText.setBackgroundColor(Color.parseColor("#d6d8de"));
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        fecha.showTimePickerDialog(true);
                    }
                    return true;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.equals("")) {
                        addHashTable(id, s.toString());
                    }


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLayout.addView(editText, layoutParams);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Button whose "action" picks the activity to start: FOTO uses request 51, FIRMA request 52
     * and IMAGENT request 54, each passing the field id as text so onActivityResult can store the
     * result under it. A missing "action" or "text" throws before the button is added.
     */
    private void addButton(JSONObject datos) {
        final Button button = new Button(getBaseContext());
        try {
            final Integer id = datos.getInt("id");
            final String action = datos.getString("action");
            button.setText(datos.getString("text"));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.parseColor("#fff1582A"));
            final JSONObject iDatos = datos;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(action.equals("FOTO")){
                        // Crear Intent
                        Intent intentFotos = new Intent(ActivityFormulario.this, ActivityFotos.class);
                        // Image name derived from the field id, e.g. id 12 gives FORM_12.
                        String nombreImagen="FORM_"+Integer.toString(id);
                        intentFotos.putExtra("nombre_imagen", nombreImagen );
                        intentFotos.putExtra("tipo_imagen", "Formulario");
                        intentFotos.putExtra("id_imagen",String.valueOf(id));
                        startActivityForResult(intentFotos, 51);
                    }
                    if(action.equals("FIRMA")){
                        // Crear Intent
                        Intent intent = new Intent(ActivityFormulario.this, ActivityFirma.class);
                        intent.putExtra("iddetremision",String.valueOf(id));
                        try {
                            // x and y are optional; if one is missing its extra is left out and
                            // the activity still starts.
                            intent.putExtra("x", String.valueOf(iDatos.getString("x")));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        try {
                            intent.putExtra("y", String.valueOf(iDatos.getString("y")));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        startActivityForResult(intent, 52);
                    }
                    if(action.equals("IMAGENT")){
                        // Crear Intent
                        Intent intent = new Intent(ActivityFormulario.this, ActivityImagenInspeccion.class);
                        intent.putExtra("iddetremision",String.valueOf(id));

                        try {
                            // items and nimagen share one try, so a missing items also leaves
                            // nimagen out.
                            intent.putExtra("items", String.valueOf(iDatos.getString("items") ));
                            intent.putExtra("nombreimagen", String.valueOf(iDatos.getString("nimagen") ));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        try {
                            intent.putExtra("frase", String.valueOf(iDatos.getString("frase")));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        startActivityForResult(intent, 54);
                    }
                    // Darkens the button on every click, whatever the action is and whether or not
                    // a result ever arrives.
                    button.setBackgroundColor(Color.DKGRAY);
                }});
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Set margins
            layoutParams.setMargins(10,10,10,10);
            containerLayout.addView(button,layoutParams);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Free-text field whose input is upper-cased by InputFilter.AllCaps and recorded in sTable on
     * every change.
     */
    private void addEditText(JSONObject datos) {
        final EditText editText = new EditText(getBaseContext());
        try {
            final Integer id = datos.getInt("id");
            editText.setId(id);
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.LEFT);
            editText.setText("");
            editText.setBackgroundColor(Color.parseColor("#d6d8de"));
            editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.equals("")) {
                        addHashTable(id, s.toString());
                        // Field id 1000 also copies its text into contenedor, which
                        // guardar_formulario saves with the row.
                        if(id==1000) contenedor =s.toString();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            containerLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void pop(){
        Toast.makeText(getApplicationContext(),"Touch",Toast.LENGTH_LONG).show();
    }

    /**
     * List field: focusing it opens a picker built from the stored items; it has no TextWatcher,
     * so text typed by hand is not recorded and only a picked option reaches sTable.
     */
    private void addList(JSONObject datos) {
        final EditText editText = new EditText(getBaseContext());

        try {
            final Integer id = datos.getInt("id");
            editText.setId(id);
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.LEFT);
            editText.setText("");
            editText.setBackgroundColor(Color.parseColor("#ffffcc"));
            editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            // The items are kept here; focusing the field offers them (cargar_lista) and the pick
            // is recorded in popup_list_view case 3.
            sListas.put(datos.getInt("id"), datos.getString("items"));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus does nothing; only gaining focus opens the picker.
                    if (!hasFocus) return;
                    try {
                        // Each item must be an object with a "valor" string; a missing key aborts
                        // with a toast and no picker appears.
                        JSONArray cast = new JSONObject("{ items:" + sListas.get(id) + "}").getJSONArray("items");
                        String[] lista = new String[cast.length()];
                        for (int j = 0; j < cast.length(); j++) lista[j] = cast.getJSONObject(j).getString("valor");
                        cargar_lista(lista);
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
                    }
                }
            });
            containerLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }



    /**
     * Static label from "text"; it gets no id and records nothing in sTable.
     */
    private void addTextView(JSONObject datos) {


        final TextView textView = new TextView(getBaseContext());

        try {
            textView.setText(datos.getString("text"));
            textView.setTextColor(Color.BLACK);
            containerLayout.addView(textView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }


    /**
     * Radio group laid out horizontally with one radio per item "valor"; a missing "items" or "id"
     * throws before the group is added.
     */
    private void addcBox(JSONObject datos) {

        final TextView textView = new TextView(getBaseContext());
        try {
            JSONObject mainObject = new JSONObject("{ items:" + datos.getString("items") + "}");
            final Integer id = datos.getInt("id");
            JSONArray cast = mainObject.getJSONArray("items");
            textView.setTextColor(Color.BLACK);
            JSONObject item;
            RadioButton rb[] = new RadioButton[cast.length()];
            RadioGroup rg = new RadioGroup(getBaseContext()); //create the RadioGroup
            rg.setOrientation(RadioGroup.HORIZONTAL);
            rg.setGravity(Gravity.CENTER);
            for (int i = 0; i < cast.length(); i++) {
                item = cast.getJSONObject(i);

                rb[i] = new RadioButton(getBaseContext());
                rb[i].setTextColor(Color.BLACK);
                // Radio ids encode the field id: id + option number * 10000
                rb[i].setId(id + (i + 1) * 10000);
                rb[i].setText(item.getString("valor"));
                rg.addView(rb[i]);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is a radio id, so the lookup goes through the activity views
                    // and only the radio's text is stored.
                    RadioButton rb = ((RadioButton) findViewById(checkedId));
                    // The group's own field id: the radio id also carries the option number, which
                    // takes two digits from the tenth option on
                    addHashTable(id, rb.getText().toString());

                }
            });


            containerLayout.addView(rg,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }



    /**
     * put replaces any earlier value for the id; Hashtable throws NullPointerException for a null
     * key or value, and the empty catch then leaves the previous entry in place.
     */
    public void addHashTable(Integer index, String valor) {
        try {
            this.sTable.put(index, valor);
        } catch(Exception ex) {}
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_formulario, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true at the end; any other item goes to the superclass.
        int id = item.getItemId();

        // Clears views, answers and contenedor, then opens the type list; id_ becomes "-1" so the
        // next save starts a new row.
        if (id == R.id.action_nuevo) {
            containerLayout.removeAllViews();
            sTable.clear();
            contenedor = null;
            cargar_lista_formularios();
            id_="-1";
        }else if (id == R.id.action_cargar) {
            containerLayout.removeAllViews();
            contenedor = null;
            cargar_formularios();
            // Runs right after the dialog is shown, before any pick; popup case 1 later overwrites
            // id_ with the reopened row's id.
            id_="-1";
        }else if (id == R.id.action_guardar) {
            try {
                // guardar_formulario throws if id_ is not numeric; the toast reports it and the
                // form stays unsaved.
                guardar_formulario();

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show(); }

        }else if (id == R.id.action_eliminar_formulario) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("Esta seguro que quiere borrar todos los Formularios?");
                // consultas.delFormularios runs only when "SI" is pressed.
                alertDialog.setButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        consultas.delFormularios();
                    }
                });
                alertDialog.show();

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }
        }else {
            return super.onOptionsItemSelected(item);
        }


        return true;
    }

    /**
     * Builds the JSON text by hand. A value that is a JSON array of objects, as produced by the
     * request 54 result, is inserted unquoted; everything else, such as typed text "[ABC] DEF", is quoted.
     * Example: {5:"ABC", 7:"[{\"a\":1}]"} gives {"v5":"ABC","v7":[{"a":1}]}, in either key order.
     */
    private void guardar_formulario(){
        Enumeration<Integer> e = sTable.keys();
        // A comma goes before every entry except the first, using i as the count of entries
        // written, e.g. three answers give two commas.
        String salida = "{";
        Integer i=0;
        while (e.hasMoreElements()) {
            if(i>0){
                salida +=",";
            }
            Object clave = e.nextElement();
            Object valor = sTable.get(clave);
            // Only a whole JSON array of objects, as request 54 gives, is already JSON; the parser
            // would also take "[ABC] DEF" or "[ABC]", reading past or into typed text
            boolean arreglo = false;
            try {
                JSONTokener lector = new JSONTokener(String.valueOf(valor));
                Object leido = lector.nextValue();
                arreglo = leido instanceof JSONArray && !lector.more();
                for (int k = 0; arreglo && k < ((JSONArray) leido).length(); k++) {
                    arreglo = ((JSONArray) leido).get(k) instanceof JSONObject;
                }
            } catch (JSONException ex) {}
            if(arreglo){
                // Writes the key as "v" plus the field id, e.g. "v7", so llenarFormulario can find
                // it again.
                salida += "\""+"v"+clave+"\":"+valor;
            }else{
                salida += "\""+"v"+clave+"\":"+JSONObject.quote(String.valueOf(valor));
            }

            i++;
        }
        salida+="}";

        // The row carries the answers text, contenedor, the form type id and id_ as its row id;
        // contenedor may be null if field 1000 was never filled.
        TFormularios formulario = new TFormularios();
        // Integer.valueOf throws NumberFormatException for non-numeric id_; every caller catches
        // it.
        formulario.setId(Integer.valueOf(id_));
        formulario.setJson(salida);
        formulario.setContenedor(contenedor);
        formulario.setIdformulario(idformulario);
        // The returned value becomes id_ and is sent as the row id on the next save of this form.
        id_ = consultas.insertVerificandoFormularios(formulario);
        Toast.makeText(getApplicationContext(), "Guardado "+id_ ,Toast.LENGTH_LONG).show();
    }

    /**
     * Lists the form type names for popup option 0, which passes the chosen name back to
     * consultas.getFormulario.
     */
    private void cargar_lista_formularios(){
        try {
            ArrayList<String> listaFormularios = new ArrayList<String>();
            listaFormularios = consultas.getTipoFormularios();
            String[] children = new String[listaFormularios.size()];
            for (int i = 0; i < listaFormularios.size(); i++) {
                children[i] = listaFormularios.get(i);
            }
            popup_list_view(children,"Formularios",this, 0);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a list field's options as popup option 3; the pick is written into whichever field
     * holds focus.
     */
    private void cargar_lista(String[] lista){
        try {
            popup_list_view(lista,"Opciones",this, 3);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists saved rows as "id,contenedor" for popup option 1, which parses the id back out of that
     * text.
     */
    private void cargar_formularios(){
        try {
            ArrayList<TFormularios> listaFormularios = new ArrayList<TFormularios>();
            listaFormularios = consultas.getFormularios();
            String[] children = new String[listaFormularios.size()];
            for (int i = 0; i < listaFormularios.size(); i++) {
                TFormularios formulario = listaFormularios.get(i);
                String contenedor = "";
                try {
                    contenedor = formulario.getContenedor();
                }catch (Exception ex){}
                // String concatenation turns a null contenedor into "null", e.g. "15,null".
                children[i] = formulario.getId()+","+contenedor;
            }
            popup_list_view(children,"Formularios",this, 1);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * opcion selects the action for the picked entry: 0 starts a blank form of the chosen type, 1
     * reopens a saved form, 3 writes the picked option into the focused list field and records it.
     */
    public void popup_list_view(String[] children,String titulo,Context context, final Integer opcion) {
        // builderSingle is replaced on each call; only the last dialog's builder is kept.
        builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);


        // Clicking an entry runs the selected action, and an AlertDialog closes after an item is
        // clicked.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(children);
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
            }});
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String strName = arrayAdapter.getItem(which);
                switch(opcion){
                    case 0:
                        TTipoFormularios tipoFormularios = new TTipoFormularios();
                        // Loads the chosen type's definition and builds its views into the
                        // container that the nuevo action emptied.
                        tipoFormularios = consultas.getFormulario(strName);
                        json = tipoFormularios.getFormulario();
                        idformulario = tipoFormularios.getIdformulario();
                        iniciarFormulario();
                        break;
                    case 1:
                        // Takes the text before the first comma, e.g. "15,A,B" gives "15", so
                        // commas inside contenedor do not affect the id.
                        String idForm = strName.substring(0,strName.indexOf(","));
                        Toast.makeText(getApplicationContext(),"Formulario "+idForm,Toast.LENGTH_SHORT).show();
                        TFormularios formulario = new TFormularios();
                        formulario = consultas.getUnFormulario(idForm);
                        String jsonForm = formulario.getJson();
                        idformulario = formulario.getIdformulario();
                        // Taking the row id here makes a later save send the reopened row's id.
                        id_ = String.valueOf(formulario.getId());
                        TTipoFormularios tipoFormulario = new TTipoFormularios();
                        tipoFormulario = consultas.getFormularioId(idformulario);
                        json = tipoFormulario.getFormulario();
                        // Views must exist before llenarFormulario looks them up by id, so this
                        // order cannot change.
                        iniciarFormulario();
                        llenarFormulario(jsonForm);
                        break;
                    case 3:
                        // The list field that opened this dialog by gaining focus is expected to
                        // still hold focus when the option is picked.
                        EditText mLista = (EditText) containerLayout.findFocus();
                        mLista.setText(strName);
                        addHashTable(mLista.getId(), strName);
                        break;
                }
            }
        });
        builderSingle.show();
    }



    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
            // Each request code matches one button action, and a non-OK result is ignored.
            switch(requestCode) {
            case (51): {
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // ActivityFotos returns the photo path and echoes the type and field id
                        // sent by addButton.
                        String path = data.getStringExtra("path");
                        String tipo_imagen = data.getStringExtra("tipo_imagen");
                        data.getStringExtra("nombre_imagen");
                        String id_imagen = data.getStringExtra("id_imagen");

                        // Guardar foto en tabla
                        if (path.length() > 0) {
                            addHashTable(Integer.valueOf(id_imagen),path);
                            // Saves at once, so the photo path is persisted with the form answers
                            // and a new form has its row before the image is linked to it.
                            guardar_formulario();
                            Location location=utils.getLastKnownLocation();
                            TImagenes imagenesNovedad = new TImagenes();
                            imagenesNovedad.setImagen(path);
                            imagenesNovedad.setIdviaje("0");
                            imagenesNovedad.setDettipo(tipo_imagen);
                            imagenesNovedad.setContenedor("NA");
                            // Links the image to the saved form row.
                            imagenesNovedad.setIdsincro(Integer.valueOf(id_));
                            imagenesNovedad.setTipo("FORMULARIO");
                            // Without a last known location the image is stored at 0.0, 0.0 and
                            // the user is asked to turn on GPS.
                            if(location==null){
                                imagenesNovedad.setLatitud(0.0);
                                imagenesNovedad.setLongitud(0.0);
                                Toast.makeText(getApplicationContext(), "Encienda su gps",
                                        Toast.LENGTH_SHORT).show();
                            }else {
                                imagenesNovedad.setLatitud(location.getLatitude());
                                imagenesNovedad.setLongitud(location.getLongitude());
                            }
                            consultas.insertImagen(imagenesNovedad, 0);
                        }

                        // Passes the result URI text and the saved row id to utils.saveFile; any
                        // exception above is passed to it instead and shown as a toast.
                        utils.saveFile(data.getDataString()+" FORMULARIO "+id_);
                    } catch (Exception e) {
                        utils.saveFile(e.toString());
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                }break;
            case(52) : {
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        Toast.makeText(getApplicationContext(), "PATH FIRMA"+data.getDataString(), Toast.LENGTH_SHORT).show();

                        TFirmas firmas = new TFirmas();
                        // The signature activity returns the field id in "id" and the file
                        // location as the result data string.
                        String ids = data.getStringExtra("id");
                        String path = data.getDataString();
                        firmas.setPath_firma(path);
                        // The signature record's idsincro is the field id, not the row id.
                        firmas.setIdsincro(Integer.valueOf(ids));
                        Toast.makeText(getApplicationContext(), consultas.insertFirmas(firmas), Toast.LENGTH_SHORT).show();
                        // Only the part after the last "/" is stored, e.g. "a/b/c.png" gives
                        // "c.png".
                        String filename = path.substring(path.lastIndexOf("/") + 1);
                        addHashTable(Integer.valueOf(ids),filename);
                        guardar_formulario();
                    }catch (Exception ex){}
                }

            }break;
            case(54) : {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String ids = data.getStringExtra("id");
                        // Wraps tnovedades in brackets and turns every * into a double quote, e.g.
                        // {*a*:1} gives [{"a":1}], which guardar_formulario then writes unquoted
                        // as an array.
                        String datos = "["+data.getStringExtra("tnovedades")+"]";
                        datos = datos.replace("*","\"");
                        addHashTable(Integer.valueOf(ids),datos);
                        guardar_formulario();
                    } catch (Exception ex) {
                    }
                }

            }break;
        }
    }

}
