/*
 * Keeps the delivery app's local SQLite data in one file: trip assignments, images, catalogs,
 * remisiones with their detail and sub-detail rows, novelties, products, returns and QR codes.
 * onCreate builds the tables, and onUpgrade drops and rebuilds them. Server data arrives through
 * the insert methods; several of them count existing rows with a verificar* query and then update
 * or insert. Work done on the device sets an estado or upload flag, and a sync loop fetches one
 * pending row with LIMIT 1, sends it, then calls the matching update so the next fetch returns the
 * following row.
 */
package belvilia.tablas_entregas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One helper serves every table. getWritableDatabase and getReadableDatabase hand back the
 * helper's cached connection, so the methods below share a single connection however they obtain
 * it.
 */
public class ConsultasEntregas extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file when it first
     * opens it. A fresh file runs onCreate, and a file with a lower stored number runs onUpgrade,
     * which rebuilds every table.
     */
    private static final int SCHEMA_VERSION=7;
    /**
     * Name of the single file that holds every table. Any helper built with this name works on the
     * same data.
     */
    private static final String DB_NAME="entregas";
    /**
     * Field initializers run right after super(...) returns, so constructing this class already
     * opens the file and runs onCreate or onUpgrade if they are needed. iniciarBD is the only
     * method that uses this field; the others fetch the connection again.
     */
    private SQLiteDatabase db=getWritableDatabase();

    /**
     * Passing null as the factory gives the default cursors. super(...) does not open the database
     * itself; the field initializer above does that.
     */
    public ConsultasEntregas(Context context){
        super(context,DB_NAME,null,SCHEMA_VERSION);
    }

    /**
     * Inserts without an existence check, unlike insertVerificando. It writes 14 columns and
     * leaves out color_cabina, color_contenedor and estado, so those take whatever the asignacion
     * DDL defines. SQLiteDatabase.insert returns -1 when a constraint rejects the row instead of
     * throwing, and that result is dropped, so the caller gets no sign of a lost row.
     */
    public void insert(TAsignacion_entregas formulario){
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idviaje",formulario.getIdviaje());
            values.put("conductor",formulario.getConductor());
            values.put("contenedor",formulario.getContenedor());
            values.put("placa",formulario.getPlaca());
            values.put("celular",formulario.getCelular());
            values.put("trailer",formulario.getTrailer());
            values.put("unidad",formulario.getUnidad());
            values.put("sellosmecanicos",formulario.getSellosmecanicos());
            values.put("sellounidad",formulario.getSellounidad());
            values.put("fecha_instalacion",formulario.getFecha_instalacion());
            values.put("tamcontenedor",formulario.getTamcontenedor());
            values.put("tiporeporte",formulario.getTiporeporte());
            values.put("transporte",formulario.getTransporte());
            values.put("marcavehiculo",formulario.getMarcavehiculo());

            db.insert("asignacion",null,values);
            // This closes the helper's cached connection, the same object the other methods
            // receive. The helper opens a fresh one on the next getWritableDatabase or
            // getReadableDatabase call.
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }

    /**
     * Counts the asignacion rows holding this contenedor, so the result can exceed 1 when the
     * value repeats. For example, two rows with "ABC1" return 2. An error is printed and returns
     * 0, which callers read as "not present".
     */
    public int verificarContenedor(String contenedor){
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM asignacion WHERE contenedor = ?;";
            // With a null contenedor, String.valueOf yields the text "null", so only a row whose
            // contenedor is literally that text would match.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(contenedor)});
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }


    /**
     * Upserts by contenedor and writes 17 columns, including the estado that the caller supplies.
     * If the container exists and opcion is 0, the row is overwritten. If it exists and opcion is
     * anything else, nothing is written, yet "CORRECTO" still comes back. A thrown exception
     * returns its text instead.
     */
    public String insertVerificando(TAsignacion_entregas formulario,Integer opcion){
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idviaje",formulario.getIdviaje());
            values.put("conductor",formulario.getConductor());
            values.put("contenedor",formulario.getContenedor());
            values.put("placa",formulario.getPlaca());
            values.put("celular",formulario.getCelular());
            values.put("trailer",formulario.getTrailer());
            values.put("unidad",formulario.getUnidad());
            values.put("sellosmecanicos",formulario.getSellosmecanicos());
            values.put("sellounidad",formulario.getSellounidad());
            values.put("fecha_instalacion",formulario.getFecha_instalacion());
            values.put("color_cabina",formulario.getColor_cabina());
            values.put("color_contenedor",formulario.getColor_contenedor());
            values.put("estado",formulario.getEstado());
            values.put("tamcontenedor",formulario.getTamcontenedor());
            values.put("tiporeporte",formulario.getTiporeporte());
            values.put("transporte",formulario.getTransporte());
            values.put("marcavehiculo",formulario.getMarcavehiculo());


            // The existence test runs on the same shared connection. For example, an existing
            // "ABC1" with opcion 1 skips both branches. A null opcion reaches the unboxing in
            // opcion==0 only when the container exists, and the NullPointerException it throws is
            // then returned as text.
            if(verificarContenedor(formulario.getContenedor())>0){
                if(opcion==0){
                    sql_modified=" contenedor = ?";
                    // The WHERE matches every row with this contenedor, so duplicates are all
                    // overwritten with the same values. The count of changed rows is not checked.
                    long fila = db.update("asignacion", values, sql_modified, new String[]{String.valueOf(formulario.getContenedor())});
                }
            }else{
                db.insert("asignacion",null,values);
            }
            // Reached after either branch or neither, and also after an insert that returned -1,
            // so "CORRECTO" confirms only that no exception was thrown.
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }


    /**
     * Loads every asignacion row just to read the cursor's count. The result is the same as
     * getCantidadContenedoresRegistrados, except that errors here are printed before 0 is
     * returned.
     */
    public int cantidadRegistros() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM asignacion";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }


    /**
     * Builds one map per row with keys "_id" and "name", the name holding the contenedor text.
     * There is no try block, so a missing table or column throws to the caller, because
     * getColumnIndex returns -1 and getString then fails.
     */
    public ArrayList<HashMap<String,String>> getListaContenedoresTotal(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery="SELECT * FROM asignacion";
        ArrayList<HashMap<String,String>> contenedoresList=new ArrayList<>();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if (cursor.moveToFirst()){
            do{
                HashMap<String,String> contenedores=new HashMap<>();
                contenedores.put("_id",cursor.getString(cursor.getColumnIndex("_id")));
                contenedores.put("name",cursor.getString(cursor.getColumnIndex("contenedor")));
                contenedoresList.add(contenedores);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * Returns the contenedor values sorted as text, one entry per row, so a repeated container
     * appears more than once. An empty table gives an empty list.
     */
    public ArrayList<String> getListaContenedores(){
        SQLiteDatabase db=this.getReadableDatabase();

        String selectQuery= "SELECT contenedor FROM asignacion ORDER by contenedor";

        ArrayList<String> contenedoresList = new ArrayList<String>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                contenedoresList.add(cursor.getString(cursor.getColumnIndex("contenedor")));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * Prefix search. For example, "AB" becomes the pattern "AB%", which matches "AB12" and "ABC"
     * but not "XAB". SQLite's LIKE ignores ASCII case by default. A % or _ typed by the user acts
     * as a wildcard.
     */
    public ArrayList<String> getListaContenedores(String contenedor){
        SQLiteDatabase db=this.getReadableDatabase();

        String selectQuery= "SELECT contenedor FROM asignacion WHERE contenedor like ? ORDER by contenedor";

        ArrayList<String> contenedoresList = new ArrayList<String>();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor+"%"});

        if (cursor.moveToFirst()) {
            do {
                contenedoresList.add(cursor.getString(cursor.getColumnIndex("contenedor")));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * If several rows share the contenedor, each pass of the loop overwrites the fields, so the
     * last row the cursor returns wins. With no match, the object comes back as its constructor
     * left it. Neither the row id nor estado is copied.
     */
    public TAsignacion_entregas getDatosAsignacion(String contenedor){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM asignacion WHERE contenedor = ?";
        TAsignacion_entregas datos=new TAsignacion_entregas();
        Cursor cursor=db.rawQuery(selectQuery,new String[]{String.valueOf(contenedor)});
        if(cursor.moveToFirst()){
            do{
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                datos.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                datos.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));
                datos.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
                datos.setSellosmecanicos(cursor.getString(cursor.getColumnIndex("sellosmecanicos")));
                datos.setSellounidad(cursor.getString(cursor.getColumnIndex("sellounidad")));
                datos.setFecha_instalacion(cursor.getString(cursor.getColumnIndex("fecha_instalacion")));
                datos.setTrailer(cursor.getString(cursor.getColumnIndex("trailer")));
                datos.setColor_contenedor(cursor.getString(cursor.getColumnIndex("color_contenedor")));
                datos.setColor_cabina(cursor.getString(cursor.getColumnIndex("color_cabina")));
                datos.setMarcavehiculo(cursor.getString(cursor.getColumnIndex("marcavehiculo")));
                datos.setTamcontenedor(cursor.getString(cursor.getColumnIndex("tamcontenedor")));
                datos.setTiporeporte(cursor.getString(cursor.getColumnIndex("tiporeporte")));
                datos.setTransporte(cursor.getString(cursor.getColumnIndex("transporte")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Picks one asignacion row with estado 1 (pending upload). Unlike getDatosAsignacion it copies
     * _id, which updateAsignacionSincronizada needs to mark the row as sent. When nothing is
     * pending, the returned object is unfilled rather than null, so callers must test a field such
     * as the id.
     */
    public TAsignacion_entregas getDatosAsignacionSincronizacion(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM asignacion WHERE estado = '1' LIMIT 1";
        TAsignacion_entregas datos=new TAsignacion_entregas();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                datos.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                datos.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));
                datos.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
                datos.setSellosmecanicos(cursor.getString(cursor.getColumnIndex("sellosmecanicos")));
                datos.setSellounidad(cursor.getString(cursor.getColumnIndex("sellounidad")));
                datos.setFecha_instalacion(cursor.getString(cursor.getColumnIndex("fecha_instalacion")));
                datos.setTrailer(cursor.getString(cursor.getColumnIndex("trailer")));
                datos.setColor_contenedor(cursor.getString(cursor.getColumnIndex("color_contenedor")));
                datos.setColor_cabina(cursor.getString(cursor.getColumnIndex("color_cabina")));
                datos.setMarcavehiculo(cursor.getString(cursor.getColumnIndex("marcavehiculo")));
                datos.setTamcontenedor(cursor.getString(cursor.getColumnIndex("tamcontenedor")));
                datos.setTiporeporte(cursor.getString(cursor.getColumnIndex("tiporeporte")));
                datos.setTransporte(cursor.getString(cursor.getColumnIndex("transporte")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }


    /**
     * Counts the rows with estado 1, the same rows that getDatosAsignacionSincronizacion walks. An
     * error gives 0 without a trace.
     */
    public int getCantidadAsignacionSinSincronizacion(){
        int cantidad=0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM asignacion WHERE estado = '1'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            cantidad=0;
        }
        return cantidad;
    }

    /**
     * Counts every asignacion row whatever its estado. An error gives 0.
     */
    public int getCantidadContenedoresRegistrados(){
        int cantidad=0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM asignacion ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            cantidad=0;
        }
        return cantidad;
    }

    /**
     * Sets estado to 2, which takes the row out of the estado-1 queue read by
     * getDatosAsignacionSincronizacion and getCantidadAsignacionSinSincronizacion. A null id
     * becomes the text 'null', matches no row, and still returns "CORRECTO". The quoted id is
     * compared against _id with SQLite's type conversion.
     */
    public String updateAsignacionSincronizada(Integer id){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("estado","2");
            long filas = db.update("asignacion", values," _id= '"+id+"'",null);
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }



    /**
     * Writes only contenedor and imagen, so estado gets the imagenes table's DDL default. Errors
     * are printed and not reported to the caller.
     */
    public void insertImagen(TImagenes_entregas imagenes) {
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("contenedor",imagenes.getContenedor());
            values.put("imagen",imagenes.getImagen());
            db.insert("imagenes",null,values);
            db.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Counts every row in imagenes, whether uploaded or not.
     */
    public int cantidadImagenes() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM imagenes";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * updateImagen sets estado to 1, which removes a row from this count. Rows inserted by
     * insertImagen count here only if the DDL default for estado is 0.
     */
    public int getCantidadImagenesSinSincronizar() { //cantidad de imagenes sin sincronizar
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM imagenes WHERE estado=0";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Returns every stored imagen value. There is no ORDER BY, so SQL does not fix the order, and
     * exceptions are not caught.
     */
    public ArrayList<String> getListaImagenes(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT imagen FROM imagenes ";
        ArrayList<String> imagenesList = new ArrayList<String>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                imagenesList.add(cursor.getString(cursor.getColumnIndex("imagen")));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return imagenesList;
    }

    /**
     * Returns "" when this contenedor has no image.
     */
    public String getImagen(String contenedor) {
        // With LIMIT 1 the loop body runs at most once. Without an ORDER BY, which matching row
        // comes back is not fixed by SQL.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM imagenes WHERE contenedor = ? LIMIT 1";
        TImagenes_entregas datos = new TImagenes_entregas();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contenedor)});
        String imagen ="";
        if (cursor.moveToFirst()) {
            do {
                datos.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
                imagen = cursor.getString(cursor.getColumnIndex("imagen"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imagen;
    }

    /**
     * Matches rows by the imagen text itself, so every row that stores the same string is marked
     * with estado 1 together. That takes them out of the estado 0 queue read by
     * getImagenParaSubir.
     */
    public String updateImagen(String imagen){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("estado","1");
            long filas = db.update("imagenes", values," imagen = ?",new String[]{String.valueOf(imagen)});
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }
    /**
     * posicion is zero-based among this container's images. For example, with three rows, 2 gives
     * the third and 3 makes moveToPosition fail; getString then throws a
     * CursorIndexOutOfBoundsException to the caller. The row order is not fixed by an ORDER BY.
     */
    public String getImagen(String contenedor,int posicion) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM imagenes WHERE contenedor = ?";
        TImagenes_entregas datos = new TImagenes_entregas();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contenedor)});
        cursor.moveToPosition(posicion);
        String imagen = cursor.getString(cursor.getColumnIndex("imagen"));
        cursor.close();
        return imagen;
    }

    /**
     * Returns null both when no image is waiting and on any exception. Otherwise only imagen and
     * contenedor are filled in. The upload loop is: call this, send the image, then call
     * updateImagen(imagen) so the next call moves to another row, and stop on null.
     */
    public TImagenes_entregas getImagenParaSubir() {
        TImagenes_entregas datos=null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM imagenes WHERE estado='0'  LIMIT 1";
            datos = new TImagenes_entregas();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                datos.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                cursor.close();
            }else{
                cursor.close();
                datos=null;
            }
        }catch (Exception ex){
            datos =null;
        }
        return datos;
    }




    /**
     * Rewrites fecha on every row of syncro; crearTablasT seeds that table with one row. SQLite's
     * current_timestamp is UTC in the form "YYYY-MM-DD HH:MM:SS".
     */
    public String updateSyncro(){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE syncro SET fecha = current_timestamp";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Reads fecha from the first syncro row. The result of moveToFirst is not checked, so an empty
     * table makes getString throw to the caller. The value is either the seed from
     * TSyncro_entregas.INSERT_FECHA or the UTC stamp from updateSyncro.
     */
    public String getFechaSync(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM syncro LIMIT 1";
        TSyncro_entregas datos=new TSyncro_entregas();
        Cursor cursor=db.rawQuery(selectQuery,null);
        String fecha="";
            cursor.moveToFirst();
            fecha =cursor.getString(cursor.getColumnIndex("fecha"));
        cursor.close();
        return fecha;
    }


    /**
     * Adds one catalog row. insert returns -1 rather than throwing when a constraint rejects the
     * row, so "CORRECTO" can come back for a row that was not stored.
     */
    public String insertTransporte(TTransporte_entregas transporte) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idtransporte",transporte.getId());
            values.put("transporte",transporte.getTransporte());
            db.insert("transporte",null,values);
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Returns the transport names sorted as text. An empty table gives an empty list; null comes
     * back only when an exception is thrown.
     */
    public ArrayList<String> getTransporte(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM transporte ORDER BY transporte";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("transporte")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }


    /**
     * Same pattern as insertTransporte: an exception returns its text, and a rejected insert still
     * returns "CORRECTO".
     */
    public String insertColorCabina(TColorCabina_entregas colorcabina) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idcolorcabina",colorcabina.getId());
            values.put("colorcabina",colorcabina.getColorcabina());
            db.insert("colorcabina",null,values);
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Sorted cabin colours; an empty list when none are stored, and null on an exception.
     */
    public ArrayList<String> getColorCabina(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM colorcabina ORDER BY colorcabina";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("colorcabina")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }



    /**
     * Same pattern as the other catalog inserts: an exception returns its text, and a rejected
     * insert still returns "CORRECTO".
     */
    public String insertMarcaVehiculo(TMarcaVehiculo_entregas marcavehiculo) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idmarcavehiculo",marcavehiculo.getId());
            values.put("marcavehiculo",marcavehiculo.getMarcavehiculo());
            db.insert("marcavehiculo",null,values);
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Returns vehicle brands sorted as text; null only on an exception.
     */
    public ArrayList<String> getMarcavehiculo(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM marcavehiculo ORDER BY marcavehiculo";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("marcavehiculo")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    //Verificar si existe remision
    public int verificarRemision(int idremision){
        // idremision is the INTEGER PRIMARY KEY, so the count is 0 or 1. The quoted text '5' is
        // converted to 5 before it is compared, because the column has integer affinity.
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM remision WHERE idremision = '"+idremision+"';";
            Cursor cursor = db.rawQuery(query, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }

    //insert para remision
    public String insertRemisiones(TRemision_entregas remision, Integer opcion) {
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idremision", remision.getIdremision());
            values.put("remision", remision.getRemision());
            values.put("fecha",remision.getFecha());
            values.put("placa",remision.getPlaca());
            values.put("estado",remision.getEstado()); //para saber si ya fue o no sincronizada la remision

            if(verificarRemision(remision.getIdremision())>0){
                if(opcion==0){
                    sql_modified=" idremision = '"+remision.getIdremision()+"'";
                    long fila = db.update("remision", values, sql_modified, null);
                }
            }else{
                db.insert("remision",null,values);
            }
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }

    //Listar remisiones para lista
    public ArrayList<TRemision_entregas> getListRemisiones(){
        // Sorts by the remision text, so "10" comes before "9". Only idremision, remision, fecha
        // and placa are copied; estado is not.
        ArrayList<TRemision_entregas> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM remision ORDER BY remision";
            registros=new ArrayList<TRemision_entregas>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    TRemision_entregas remision = new TRemision_entregas();
                    remision.setIdremision(cursor.getInt(cursor.getColumnIndex("idremision")));
                    remision.setRemision(cursor.getString(cursor.getColumnIndex("remision")));
                    remision.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                    remision.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    registros.add(remision);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }


    //Listar remisiones
    public ArrayList<String> getRemisiones(){
        // Same rows and order as getListRemisiones, reduced to the remision text.
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM remision ORDER BY remision";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("remision")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    /**
     * Counts every remision row; an error is printed and returns 0.
     */
    public int cantidadRemisiones() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM remision";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Returns 0 or 1 because iddetremision is the primary key.
     */
    public int verificarDetRemision(int iddetremision){
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM detremision WHERE iddetremision = '"+iddetremision+"';";
            Cursor cursor = db.rawQuery(query, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }

    /**
     * Upserts a delivery line by iddetremision. A new row takes the onCreate defaults for the
     * columns not listed, such as path_firma '', estado_upload_firma 0 and estado_upload_documento
     * 0. With opcion 0 an update changes only the 12 listed columns, so valor, observaciones,
     * fecha_visita, the validation coordinates and the upload paths keep their local values.
     * estado and estadoentregado, however, are replaced by the incoming copy.
     */
    public String insertDetRemisiones(TDetRemision_entregas detremision, Integer opcion) {
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("iddetremision", detremision.getIddetremision());
            values.put("idremision", detremision.getIdremision());
            values.put("idcliente", detremision.getIdcliente());
            values.put("cliente",detremision.getCliente());
            values.put("nombrecliente",detremision.getNombrecliente());
            values.put("estado",detremision.getEstado());
            values.put("dircliente",detremision.getDircliente());
            values.put("latitud",detremision.getLatitud());
            values.put("longitud",detremision.getLongitud());
            values.put("vendedor",detremision.getVendedor());
            values.put("pedido",detremision.getPedido());
            values.put("estadoentregado",detremision.getEstadoentregado());

            if(verificarDetRemision(detremision.getIddetremision())>0){
                if(opcion==0){
                    sql_modified=" iddetremision = '"+detremision.getIddetremision()+"'";
                    long fila = db.update("detremision", values, sql_modified, null);
                }
            }else{
                db.insert("detremision",null,values);
            }
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }

    //verificar si exite SunDetRemision
    public int verificarSubDetRemision(int idsubdet){
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM subdet WHERE idsubdet = '"+idsubdet+"';";
            Cursor cursor = db.rawQuery(query, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }

    /**
     * Counts every subdet row; an error is printed and returns 0.
     */
    public int cantidadSubDetRemisiones() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM subdet";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * getReadableDatabase returns the writable database unless it can only be opened read-only, so
     * the DELETE works. Rows with a change not yet sent (estado 1, or a firma or documento still
     * waiting for upload) are kept; every other row is removed. Exceptions come back as text
     * without a stack trace.
     */
    public String delDetRemisiones(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM detremision WHERE estado <> 1 AND estado_upload_firma <> 1 AND estado_upload_documento <> 1";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }
    /**
     * Deletes every sub-detail row whatever its parent's state. delDetRemisiones keeps the pending
     * detremision rows, but their subdet rows are gone until they are loaded again.
     */
    public String delSubDetRemisiones(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM subdet";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }

    //Consulta para obtener los detalles de la remision
    public ArrayList<TSubDet_entregas> getSubDetRemisiones(Integer iddetremision, Integer opcion){
        ArrayList<TSubDet_entregas> registros =null;
        TSubDet_entregas item ;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery  ="";
            switch (opcion){
                case 0: //por id
                    selectQuery="SELECT *  FROM subdet WHERE iddetremision = '"+iddetremision+"'";
                    break;
            }
            registros=new ArrayList<TSubDet_entregas>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    item=new TSubDet_entregas();
                    item.setCantidad(cursor.getInt(cursor.getColumnIndex("cantidad")));
                    item.setProducto(cursor.getString(cursor.getColumnIndex("producto")));
                    registros.add(item);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    /**
     * Upserts by idsubdet. opcion 0 overwrites an existing row; any other opcion leaves it as it
     * is but returns "CORRECTO" all the same.
     */
    public String insertSubDetRemisiones(TSubDet_entregas subdetremision, Integer opcion) {
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("iddetremision", subdetremision.getIddetremision());
            values.put("iditem", subdetremision.getIditem());
            values.put("producto",subdetremision.getProducto());
            values.put("cantidad",subdetremision.getCantidad());
            values.put("idsubdet",subdetremision.getIdsubdet());
            if(verificarSubDetRemision(subdetremision.getIdsubdet())>0){
                if(opcion==0){
                    sql_modified=" idsubdet = '"+subdetremision.getIdsubdet()+"'";
                    long fila = db.update("subdet", values, sql_modified, null);
                }
            }else{
                db.insert("subdet",null,values);
            }
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }

    /**
     * Contains search. For example, "ana" becomes "%ana%", which matches "Mariana". Only
     * nombrecliente is returned, once per matching row, so a client with three lines appears three
     * times.
     */
    public ArrayList<String> getDetRemisiones(String nombrecliente){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery  ="SELECT *  FROM detremision WHERE nombrecliente LIKE ?  ORDER BY nombrecliente";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{"%"+nombrecliente+"%"});
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("nombrecliente")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    /**
     * One pattern is bound three times to search nombrecliente, pedido and cliente. opcion 1 keeps
     * only lines with estadoentregado 0; any other opcion adds no filter. An empty busqueda gives
     * "%%", which matches every row whose searched columns are not NULL. The result is a list of
     * detail objects; null comes back only on an exception.
     */
    public ArrayList<TDetRemision_entregas> getListDetRemisiones(String busqueda, Integer opcion){
        ArrayList<TDetRemision_entregas> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String sqladd ="";
            switch (opcion){
                case 1: //activos
                    sqladd=" and estadoentregado = 0 ";
                    break;
            }
            // The parentheses make the added estadoentregado filter apply to all three LIKE
            // branches; without them the AND would bind only to cliente LIKE. The trailing space
            // in the ") " literal keeps ORDER BY separate when sqladd is empty.
            String selectQuery  ="SELECT *  FROM detremision WHERE (nombrecliente LIKE ? or pedido  LIKE ?  or cliente  LIKE ?) "
                    +sqladd+"ORDER BY nombrecliente";
            String patron="%"+busqueda+"%";
            registros=new ArrayList<TDetRemision_entregas>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{patron,patron,patron});
            if(cursor.moveToFirst()){
                do {
                    TDetRemision_entregas detremision= new TDetRemision_entregas();
                    detremision.setNombrecliente(cursor.getString(cursor.getColumnIndex("nombrecliente")));
                    detremision.setPedido(cursor.getString(cursor.getColumnIndex("pedido")));
                    detremision.setDircliente(cursor.getString(cursor.getColumnIndex("dircliente")));
                    detremision.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
                    detremision.setIdcliente(cursor.getInt(cursor.getColumnIndex("idcliente")));
                    detremision.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
                    detremision.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                    detremision.setValor(cursor.getInt(cursor.getColumnIndex("valor")));
                    detremision.setEstadoentregado(cursor.getInt(cursor.getColumnIndex("estadoentregado")));

                    registros.add(detremision);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }



    //Consulta para obtener los detalles de la remision
    public TDetRemision_entregas getDetRemisiones(Integer iddetremision, Integer opcion){
        // opcion 0 looks a line up by id. opcion 1 takes the next line whose signature is waiting
        // (estado_upload_firma 1), and opcion 2 the next one whose document is waiting. With no
        // match, an unfilled object is returned rather than null, so callers should check a field
        // such as iddetremision. null means an exception was thrown.
        TDetRemision_entregas registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery  ="";
            switch (opcion){
                case 0: //por id
                    selectQuery="SELECT *  FROM detremision WHERE iddetremision = '"+iddetremision+"'";
                    break;
                case 1: //por estado de subida siguiente de la imagen
                    selectQuery="SELECT *  FROM detremision WHERE estado_upload_firma = '1' LIMIT 1";
                    break;
                case 2: //por estado de subida siguiente del documento
                    selectQuery="SELECT *  FROM detremision WHERE estado_upload_documento = '1' LIMIT 1";
                    break;
            }
            registros=new TDetRemision_entregas();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.setNombrecliente(cursor.getString(cursor.getColumnIndex("nombrecliente")));
                    registros.setPedido(cursor.getString(cursor.getColumnIndex("pedido")));
                    registros.setDircliente(cursor.getString(cursor.getColumnIndex("dircliente")));
                    registros.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
                    registros.setIdcliente(cursor.getInt(cursor.getColumnIndex("idcliente")));
                    registros.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
                    registros.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                    registros.setValor(cursor.getInt(cursor.getColumnIndex("valor")));
                    registros.setEstadoentregado(cursor.getInt(cursor.getColumnIndex("estadoentregado")));
                    registros.setPath_firma(cursor.getString(cursor.getColumnIndex("path_firma")));
                    registros.setPath_documento(cursor.getString(cursor.getColumnIndex("path_documento")));
                    registros.setCodigo_ingresado(cursor.getString(cursor.getColumnIndex("codigo_ingresado")));
                    registros.setQr_ingresado(cursor.getString(cursor.getColumnIndex("qr_ingresado")));
                    registros.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));

                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }




    /**
     * Fetches one novelty image with estado 2, the value insertImagenNovedad writes.
     * updateNovedadEntregaUpload then sets 3 so the next call moves on. With nothing pending the
     * object comes back unfilled.
     */
    public TImagenesNovedad getImagenUpload(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM imagenesnovedad  WHERE estado= '2' LIMIT 1";
        TImagenesNovedad imagenesNovedad=new TImagenesNovedad();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                imagenesNovedad.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
                imagenesNovedad.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                imagenesNovedad.setIdnovedad(cursor.getInt(cursor.getColumnIndex("idnovedad")));
                imagenesNovedad.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return imagenesNovedad;
    }


    /**
     * Stamps fecha_visita with UTC current_timestamp, stores the delivery result in
     * estadoentregado, and sets estado 1 so getDatosDetRemisionSincronizacion will pick up the
     * line. A null estado is stored as the text "null" because of String.valueOf.
     */
    public String updateEstadoDetRemision(int iddetremision, String estado){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET fecha_visita= current_timestamp, estadoentregado = ?, estado='1' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(estado)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Same as the two-argument overload, but also stores the validation coordinates as text, in
     * the order latitud, longitud, estado to match the three placeholders.
     */
    public String updateEstadoDetRemision(int iddetremision, String estado, String latitud, String longitud){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET latitud_validacion = ?,longitud_validacion = ?,fecha_visita= current_timestamp, estadoentregado = ?, estado='1' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(latitud), String.valueOf(longitud), String.valueOf(estado)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Sets estado 2, taking the line out of the sync queue; delDetRemisiones may then delete it.
     * The success text here is "OK " with a trailing space, so a plain equality test against "OK"
     * does not match it.
     */
    public String updateEstadoDetRemisionSync(int iddetremision){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  estado='2' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query);
            res="OK ";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * valor is an integer column, so text such as "1500" is stored as the number 1500. Setting
     * estado 1 queues the line, and getDatosDetRemisionSincronizacion will send valor and
     * observaciones with it.
     */
    public String updateValorDetRemision(int iddetremision, String valor, String observaciones){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  valor = ?, observaciones = ?, estado = '1'  WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(valor), String.valueOf(observaciones)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Stores the signature path and sets estado_upload_firma to 1, which makes the line visible to
     * getDetRemisiones(id, 1). estado is not touched, so this call alone does not queue the line
     * for the data sync.
     */
    public String updatePathFirmaDetRemision(int iddetremision, String valor){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  path_firma = ?, estado_upload_firma = '1' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(valor)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Changes only qr_ingresado. The value is sent later by getDatosDetRemisionSincronizacion once
     * some other update has set estado to 1.
     */
    public String updateQRDetRemision(int iddetremision, String valor){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  qr_ingresado = ? WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(valor)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }
    /**
     * Changes only codigo_ingresado and leaves every sync flag as it is.
     */
    public String updateCodigoDetRemision(int iddetremision, String valor){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  codigo_ingresado = ? WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(valor)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }



    /**
     * Stores the document path and sets estado_upload_documento to 1, so getDetRemisiones(id, 2)
     * will return the line for upload.
     */
    public String updatePathDocumentoDetRemision(int iddetremision, String valor){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  path_documento = ?, estado_upload_documento = '1' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query, new Object[]{String.valueOf(valor)});
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }


    /**
     * Counts every detremision row, whether pending or synced.
     */
    public int cantidadDetRemisiones() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM detremision";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Counts the lines whose parent remision carries this text. If two remision rows share the
     * text, the lines of both are counted. Lines whose parent row was removed by delRemisiones are
     * not counted.
     */
    public int cantidadDetRemisiones(String remision) {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT d.iddetremision FROM detremision d JOIN remision r ON r.idremision = d.idremision WHERE r.remision = ?";
            Cursor cursor=db.rawQuery(query,new String[]{remision});
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Creates only remision and detremision, through the field connection, using the same DDL as
     * onCreate. If the tables already exist, SQLite's "table already exists" error comes back as
     * text and nothing changes; if only detremision exists, remision is created before the second
     * statement fails.
     */
    public String iniciarBD(){
        String res;
        try{
            String tempTable="create table remision" +
                    "(" +
                    "idremision integer primary key," +
                    "remision text DEFAULT '',"+
                    "fecha DATE,"+
                    "estado integer," +
                    "fecha_legalizacion DATETIME," +
                    "placa text DEFAULT ''"+
                    ");";
            db.execSQL(tempTable);
            tempTable="create table detremision" +
                    "(" +
                    "iddetremision integer primary key," +
                    "idremision integer,"+
                    "idcliente integer,"+
                    "cliente text DEFAULT '',"+
                    "nombrecliente text DEFAULT '',"+
                    "dircliente text DEFAULT '',"+
                    "latitud text DEFAULT '0',"+
                    "longitud text DEFAULT '0',"+
                    "latitud_validacion text DEFAULT '0',"+
                    "longitud_validacion text DEFAULT '0',"+
                    "vendedor text DEFAULT '',"+
                    "pedido text DEFAULT '',"+
                    "fecha_visita DATETIME," +
                    "valor integer," +
                    "estado integer DEFAULT 0," +
                    "estadoentregado integer DEFAULT 0,"+
                    "path_firma text DEFAULT '',"+
                    "path_documento text DEFAULT '',"+
                    "validacion_codigo text DEFAULT '',"+
                    "validacion_qr text DEFAULT '',"+
                    "codigo_ingresado text DEFAULT '',"+
                    "qr_ingresado text DEFAULT '',"+
                    "estado_validacion_codigo integer DEFAULT 0,"+
                    "estado_validacion_qr integer DEFAULT 0,"+
                    "estado_upload_documento integer DEFAULT 0,"+
                    "estado_upload_firma integer DEFAULT 0,"+
                    "observaciones text DEFAULT ''"+
                    ");";

            db.execSQL(tempTable);

            res="OK";
        }catch (Exception ex){
            res=ex.toString();
        }
        return res;
    }

    /**
     * Returns the next line with estado 1, filled only with the fields needed for upload. The loop
     * is: call this, send, then call updateEstadoDetRemisionSync with the id, which sets 2. When
     * nothing is pending the object is unfilled.
     */
    public TDetRemision_entregas getDatosDetRemisionSincronizacion(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM detremision WHERE estado = '1' LIMIT 1";
        TDetRemision_entregas datos=new TDetRemision_entregas();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                datos.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                datos.setFecha_visita(cursor.getString(cursor.getColumnIndex("fecha_visita")));
                datos.setValor(cursor.getInt(cursor.getColumnIndex("valor")));
                datos.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
                datos.setEstadoentregado(cursor.getInt(cursor.getColumnIndex("estadoentregado")));
                datos.setLatitud_val(cursor.getString(cursor.getColumnIndex("latitud_validacion")));
                datos.setLongitud_val(cursor.getString(cursor.getColumnIndex("longitud_validacion")));
                datos.setQr_ingresado(cursor.getString(cursor.getColumnIndex("qr_ingresado")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Counts every novelty catalog row; an error is printed and returns 0.
     */
    public int cantidadNovedadesEntregas() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM novedades";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Upserts a novelty by idnovedad. opcion 0 overwrites an existing row; other values keep it as
     * it is while still returning "CORRECTO".
     */
    public String insertNovedades(TNovedades_entregas novedad, Integer opcion) {
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idnovedad", novedad.getIdnovedad());
            values.put("codigo", novedad.getCodigo());
            values.put("novedad", novedad.getNovedad());
            values.put("observacion",novedad.getObservacion());

            if(verificarNovedad(novedad.getIdnovedad())>0){
                if(opcion==0){
                    sql_modified=" idnovedad = '"+novedad.getIdnovedad()+"'";
                    long fila = db.update("novedades", values, sql_modified, null);
                }
            }else{
                db.insert("novedades",null,values);
            }
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }
    /**
     * Returns 0 or 1 because idnovedad is the primary key.
     */
    public int verificarNovedad(int idnovedad){
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM novedades WHERE idnovedad = '"+idnovedad+"';";
            Cursor cursor = db.rawQuery(query, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }

    /**
     * Returns the novelty texts sorted. These texts are the keys that insertDetNovedadRemision and
     * getIdNovedad look up, so two novelties with the same text resolve to one id.
     */
    public ArrayList<String> getNovedades(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM novedades ORDER BY novedad";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("novedad")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }


    /**
     * Upserts a product by iditem. opcion 0 overwrites the seven columns of an existing row; other
     * values leave it as it is.
     */
    public String insertProductos(TProducto_entregas producto, Integer opcion) {
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("iditem", producto.getIditem());
            values.put("formato", producto.getFormato());
            values.put("producto", producto.getProducto());
            values.put("codigo",producto.getCodigo());
            values.put("pacasxcaja",producto.getPacasxcaja());
            values.put("unidadesxcaja",producto.getUnidadesxcaja());
            values.put("unidadesxpaca",producto.getUnidadesxpaca());

            if(verificarProducto(producto.getIditem())>0){
                if(opcion==0){
                    sql_modified=" iditem = '"+producto.getIditem()+"'";
                    long fila = db.update("producto", values, sql_modified, null);
                }
            }else{
                db.insert("producto",null,values);
            }
            sql_modified="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }
    /**
     * Returns 0 or 1 because iditem is the primary key.
     */
    public int verificarProducto(int iditem){
        int cantidad=0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT  * FROM producto WHERE iditem = '"+iditem+"';";
            Cursor cursor = db.rawQuery(query, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;

    }

    /**
     * Returns product names sorted as text; null only on an exception.
     */
    public ArrayList<String> getProductos(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM producto ORDER BY producto";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("producto")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    //Devuelve la primera novedad de remision pendiente de sincronizar
    public TDetNovedadRemision_entregas getDatosDetNovedadRemision(){
        // Records are pending while estado is 0; updateEstadoDetNovedadRemision sets 1. When no
        // record is pending, an unfilled object comes back.
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM detnovedadremision WHERE estado = '0' LIMIT 1";
        TDetNovedadRemision_entregas datos=new TDetNovedadRemision_entregas();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                datos.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                datos.setIdnovedad(cursor.getInt(cursor.getColumnIndex("idnovedad")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                datos.setIddetnovedadremision(cursor.getInt(cursor.getColumnIndex("iddetnovedadremision")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * The scalar subquery maps the novelty text to its id. If no text matches, SQLite stores NULL
     * in idnovedad; if several match, it takes the first row it finds. last_insert_rowid() reads
     * the id of the new autoincrement row on this same connection, and it is returned as text,
     * such as "7". An exception returns its text instead, so callers must tell a number from an
     * error message.
     */
    public String insertDetNovedadRemision(String novedad, String iddetremision){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="INSERT INTO detnovedadremision(idnovedad,iddetremision,fecha,estado) VALUES ((SELECT idnovedad FROM novedades  WHERE novedad = ?),?, current_timestamp, '0' )";
            db.execSQL(query, new Object[]{String.valueOf(novedad), String.valueOf(iddetremision)});
            Cursor c = db.rawQuery("select last_insert_rowid() ", null);
            long ID = 0;
            if (c.moveToFirst()) {             // Move to first row
                ID = c.getLong(0);                  // Get id
            }
            res=String.valueOf(ID);
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Sets estado 1 on one record, which takes it out of the estado 0 queue read by
     * getDatosDetNovedadRemision.
     */
    public String updateEstadoDetNovedadRemision(int iddetnovedadremision){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detnovedadremision SET  estado = '1' WHERE iddetnovedadremision='"+iddetnovedadremision+"';";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Sets estado_upload_documento to 2 after an upload, so getDetRemisiones(id, 2) moves to the
     * next line. The success text is "OK CONSULTA", which differs from the "OK" returned by the
     * sibling methods.
     */
    public String updateEstadoDocumentoDetRemision(int iddetremision){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  estado_upload_documento = '2' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query);
            res="OK CONSULTA";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Sets estado_upload_firma to 2 after an upload, so getDetRemisiones(id, 1) returns the next
     * waiting signature.
     */
    public String updateEstadoFirmaDetRemision(int iddetremision) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE detremision SET  estado_upload_firma = '2' WHERE iddetremision='"+iddetremision+"';";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Moves a novelty image from 2 (pending) to 3, taking it out of getImagenUpload's queue.
     */
    public String updateNovedadEntregaUpload(int id) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE imagenesnovedad SET  estado = '3' WHERE _id='"+id+"';";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Matches the pattern against codigo or producto. For example, "45" finds both codigo "A45"
     * and a name containing "45". Only iditem, codigo, formato and producto are copied into each
     * item.
     */
    public ArrayList<TProducto_entregas> getListProductos(String busqueda){
        ArrayList<TProducto_entregas> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery  ="SELECT *  FROM producto WHERE codigo LIKE ? or producto  LIKE ? ORDER BY producto";
            String patron="%"+busqueda+"%";
            registros=new ArrayList<TProducto_entregas>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{patron,patron});
            if(cursor.moveToFirst()){
                do {
                    TProducto_entregas producto= new TProducto_entregas();
                    producto.setIditem(cursor.getInt(cursor.getColumnIndex("iditem")));
                    producto.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
                    producto.setFormato(cursor.getString(cursor.getColumnIndex("formato")));
                    producto.setProducto(cursor.getString(cursor.getColumnIndex("producto")));
                    registros.add(producto);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    /**
     * Counts every product row; an error is printed and returns 0.
     */
    public int cantidadProductos() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM producto";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * Returns -1 when no novelty has this exact text. With LIMIT 1 and no ORDER BY, duplicate
     * texts resolve to whichever row SQLite returns first.
     */
    public int getIdNovedad(String novedad) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT idnovedad  FROM novedades WHERE novedad = ? LIMIT 1";
        TDetRemision_entregas datos = new TDetRemision_entregas();
        int respuesta = -1;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(novedad)});
        if (cursor.moveToFirst()) {
            do {
                respuesta = cursor.getInt(cursor.getColumnIndex("idnovedad"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return respuesta;
    }


    /**
     * Sets estado 2 on a return, which takes it out of the estado 0 queue read by
     * getDatosDevolucion.
     */
    public String updateEstadoDevolucion(int iddevolucion){
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE devolucion SET  estado = '2' WHERE iddevolucion='"+iddevolucion+"';";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Formats the device's local time, while current_timestamp elsewhere gives UTC.
     * devolucion.fecha therefore holds local time, and fecha_visita holds UTC.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Queues a return with estado "0". Setting fecha explicitly overrides the column's
     * CURRENT_TIMESTAMP default. iddevolucion is left out, so SQLite assigns the next rowid. "OK"
     * also comes back when insert returned -1.
     */
    public String insertDevolucion(TDevolucion_entregas devolucion){
        String sql_modified = "";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idnovedad", devolucion.getIdnovedad());
            values.put("cantidad", devolucion.getCantidad());
            values.put("tipo", devolucion.getIdtipo());
            values.put("idproducto", devolucion.getIdproducto());
            values.put("iddetremision", devolucion.getIddetremision());
            values.put("estado", "0");
            values.put("fecha", getDateTime());

            db.insert("devolucion",null,values);
            db.close();
            sql_modified="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            sql_modified=ex.toString();
        }
        return sql_modified;
    }


    /**
     * Fetches one return with estado 0 for upload; updateEstadoDevolucion then sets 2. With
     * nothing pending, the object comes back unfilled.
     */
    public TDevolucion_entregas getDatosDevolucion(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM devolucion WHERE estado = '0' LIMIT 1";
        TDevolucion_entregas datos=new TDevolucion_entregas();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                datos.setIddevolucion(cursor.getInt(cursor.getColumnIndex("iddevolucion")));
                datos.setIdnovedad(cursor.getInt(cursor.getColumnIndex("idnovedad")));
                datos.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                datos.setCantidad(cursor.getInt(cursor.getColumnIndex("cantidad")));
                datos.setIdtipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                datos.setIdproducto(cursor.getInt(cursor.getColumnIndex("idproducto")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }
    /**
     * Counts every return row, whether sent or not.
     */
    public int cantidadDevolucion() {
        int cantidad = 0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String query ="SELECT  * FROM devolucion";
            Cursor cursor=db.rawQuery(query,null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return cantidad;
    }

    /**
     * busqueda holds an iddetremision as text; the integer column converts it before comparing.
     * Only cantidad, idproducto and tipo are copied into each item.
     */
    public ArrayList<TDevolucion_entregas> getListDevoluciones(String busqueda){
        ArrayList<TDevolucion_entregas> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery  ="SELECT *  FROM devolucion WHERE iddetremision = ?";
            registros=new ArrayList<TDevolucion_entregas>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{String.valueOf(busqueda)});
            if(cursor.moveToFirst()){
                do {
                    TDevolucion_entregas devolucion= new TDevolucion_entregas();
                    devolucion.setCantidad(cursor.getInt(cursor.getColumnIndex("cantidad")));
                    devolucion.setIdproducto(cursor.getInt(cursor.getColumnIndex("idproducto")));
                    devolucion.setIdtipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                    registros.add(devolucion);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }


    /**
     * The table name is pasted into the SQL, and rows with estado 1 are counted. In this class 1
     * is the pending marker for asignacion and detremision. devolucion rows are written here only
     * with 0 or 2, and imagenesnovedad rows with 2 or 3, so those tables do not report their
     * pending rows here. An unknown table gives 0.
     */
    public int getCantidadSinSincronizacion(String name_table){
        int cantidad=0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM "+name_table+" WHERE estado = '1'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            cantidad = cursor.getCount();
            cursor.close();
        }catch (Exception ex){
            cantidad=0;
        }
        return cantidad;
    }


    /**
     * Writes estado 2, which queues the image for getImagenUpload; the column's DDL default of 0
     * is overridden.
     */
    public void insertImagenNovedad(TImagenesNovedad imagenes) {
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idnovedad",imagenes.getIdnovedad());
            values.put("imagen",imagenes.getImagen());
            values.put("iddetremision",imagenes.getIddetremision());
            values.put("estado",2);
            db.insert("imagenesnovedad",null,values);
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Removes every remision row whatever its estado. The detremision rows kept by
     * delDetRemisiones may then point to a missing idremision until the data is reloaded.
     */
    public String delRemisiones(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM remision";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }
    /**
     * Empties the novelty catalog. detnovedadremision rows keep their idnovedad values, while
     * getIdNovedad returns -1 until the catalog is reloaded.
     */
    public String delNovedadesEntregas(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM novedades";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }
    /**
     * Empties the product catalog; getListProductos and getProductos return empty lists until it
     * is reloaded.
     */
    public String delProductosEntregas(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM producto";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }


    /**
     * Moves a QR record from 0 (pending) to 2, taking it out of getDatosQRSinSincronizar's queue.
     */
    public String updateQRUpload(int id) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="UPDATE qr SET  estado = '2' WHERE idqr= '"+id+"';";
            db.execSQL( query);
            res="OK";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }
    /**
     * Queues a QR code with estado 0. idqr is left out, so SQLite assigns the next rowid. Errors
     * come back as text without a trace.
     */
    public String insertQRRemision(TCodigosQR qrremision) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("qr",qrremision.getQr());
            values.put("iddetremision",qrremision.getIddetremision());
            values.put("estado",0);
            db.insert("qr",null,values);
            db.close();
            res="OK";
        }catch (Exception ex){
            res=ex.toString();
        }
        return res;
    }

    /**
     * Fetches one QR record with estado 0. With nothing pending the object comes back unfilled.
     */
    public TCodigosQR getDatosQRSinSincronizar(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery= "SELECT *  FROM qr WHERE estado = '0' LIMIT 1";
        TCodigosQR datos=new TCodigosQR();
        Cursor cursor=db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                datos.setIddetremision(cursor.getInt(cursor.getColumnIndex("iddetremision")));
                datos.setQr(cursor.getString(cursor.getColumnIndex("qr")));
                datos.setIdqr(cursor.getInt(cursor.getColumnIndex("idqr")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * tipoentrega is UNIQUE, so inserting a text already present makes insert return -1, yet
     * "CORRECTO" still comes back.
     */
    public String insertTipoFinalizacion(TTipo_finalizacion tipo_finalizacion) {
        String res="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("idtipoentrega",tipo_finalizacion.getId());
            values.put("tipoentrega",tipo_finalizacion.getTipoentrega());
            db.insert("tipofinalizacion",null,values);
            res="CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            res=ex.toString();
        }
        return res;
    }

    /**
     * Empties the finalization catalog before it is reloaded.
     */
    public String delTipoFinalizacion(){
        String res="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM tipofinalizacion";
            db.execSQL(delQuery);
            res="OK";
        }catch(Exception ex){
            res=ex.toString();
        }
        return res;
    }

    /**
     * There is no ORDER BY, so SQL does not fix the order of the returned texts.
     */
    public ArrayList<String> getTipoFinalizacion(){
        ArrayList<String> registros =null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM tipofinalizacion";
            registros=new ArrayList<String>();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do {
                    registros.add(cursor.getString(cursor.getColumnIndex("tipoentrega")));
                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            registros=null;
        }
        return registros;
    }

    /**
     * Because tipoentrega is UNIQUE, at most one row matches. The method returns -1 when the text
     * is absent.
     */
    public int getIdTipoEstadoEntrega(String estadoEntrega) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT idtipoentrega  FROM tipofinalizacion WHERE tipoentrega = ? LIMIT 1";
        int respuesta = -1;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(estadoEntrega)});
        if (cursor.moveToFirst()) {
            do {
                respuesta = cursor.getInt(cursor.getColumnIndex("idtipoentrega"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return respuesta;
    }

    //Crea las tablas cuando se crea la base de datos
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is new. If a statement fails, the remaining ones are skipped and
        // the exception is swallowed. SQLiteOpenHelper then still records the new version, so a
        // partial schema is not retried on later opens.
        try {
            String qry = "";
            qry = "create table remision(idremision integer primary key,remision text DEFAULT '',fecha DATE,estado integer,fecha_legalizacion DATETIME,placa text DEFAULT '');";
            db.execSQL(qry);
            // Three state columns drive the sync of a delivery line: estado 1 means data is
            // waiting and 2 means it was sent; estado_upload_firma and estado_upload_documento go
            // from 0 (nothing) to 1 (waiting) to 2 (uploaded). The '0' text defaults for the
            // coordinates mean "not captured".
            qry = "create table detremision(iddetremision integer primary key,idremision integer,idcliente integer,cliente text DEFAULT '',nombrecliente text DEFAULT '',dircliente text DEFAULT '',latitud text DEFAULT '0',longitud text DEFAULT '0',latitud_validacion text DEFAULT '0',longitud_validacion text DEFAULT '0',vendedor text DEFAULT '',pedido text DEFAULT '',fecha_visita DATETIME,valor integer,estado integer DEFAULT 0,estadoentregado integer DEFAULT 0,path_firma text DEFAULT '',path_documento text DEFAULT '',validacion_codigo text DEFAULT '',validacion_qr text DEFAULT '',codigo_ingresado text DEFAULT '',qr_ingresado text DEFAULT '',estado_validacion_codigo integer DEFAULT 0,estado_validacion_qr integer DEFAULT 0,estado_upload_documento integer DEFAULT 0,estado_upload_firma integer DEFAULT 0,observaciones text DEFAULT '');";
            db.execSQL(qry);
            qry = "create table novedades(idnovedad integer primary key,codigo integer,novedad text,observacion text);";
            db.execSQL(qry);
            // AUTOINCREMENT gives each record a new id that insertDetNovedadRemision returns
            // through last_insert_rowid().
            qry = "create table detnovedadremision(iddetnovedadremision integer primary key autoincrement,iddetremision integer,idnovedad integer,fecha DATETIME,estado integer);";
            db.execSQL(qry);
            qry = "create table producto(iditem integer primary key,formato text DEFAULT '',codigo text DEFAULT '',producto text DEFAULT '',pacasxcaja integer,unidadesxcaja integer,unidadesxpaca integer);";
            db.execSQL(qry);

            // iddevolucion has no AUTOINCREMENT, so SQLite assigns max(rowid)+1 and an id freed by
            // a delete can be reused.
            qry = "create table devolucion(iddevolucion integer primary key,iddetremision integer,idnovedad integer,idproducto integer,tipo integer,cantidad integer,fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0);";
            db.execSQL(qry);
            // The estado default is 0, but insertImagenNovedad writes 2 and the upload marks it 3.
            qry = "create table imagenesnovedad(_id integer primary key autoincrement,iddetremision integer,idnovedad integer,imagen text,estado integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(qry);

            // Autoincrement here only matters when idsubdet is left out, because
            // insertSubDetRemisiones always supplies it.
            qry = "create table subdet(idsubdet integer primary key autoincrement,iditem integer,producto text,cantidad integer,iddetremision integer);";
            db.execSQL(qry);
            // idqr becomes the rowid when insertQRRemision leaves it out.
            qry = "create table qr(idqr integer primary key,iddetremision integer,qr text,estado integer DEFAULT 0);";
            db.execSQL(qry);

            // UNIQUE on tipoentrega keeps getIdTipoEstadoEntrega's lookup by text unambiguous.
            qry = "create table tipofinalizacion(idtipoentrega integer primary key,tipoentrega text UNIQUE);";
            db.execSQL(qry);

            // Runs last, so a failure in any statement above also skips these tables.
            crearTablasT(db);

        } catch (Exception ignored) {

        }
    }

    /**
     * asignacion, imagenes, syncro and the catalogs take their DDL from their T*_entregas
     * classes; syncro gets the one row that getFechaSync reads.
     */
    private void crearTablasT(SQLiteDatabase db) {
        db.execSQL(TAsignacion_entregas.CREATE_TABLE);
        db.execSQL(TImagenes_entregas.CREATE_TABLE);
        db.execSQL(TSyncro_entregas.CREATE_TABLE);
        // The seed row needs syncro to exist, so it follows CREATE_TABLE. updateSyncro and
        // getFechaSync both depend on this row.
        db.execSQL(TSyncro_entregas.INSERT_FECHA);
        db.execSQL(TTransporte_entregas.CREATE_TABLE);
        db.execSQL(TColorCabina_entregas.CREATE_TABLE);
        db.execSQL(TMarcaVehiculo_entregas.CREATE_TABLE);
    }

    //Elimina y vuelve a crear las tablas al cambiar la version de la base de datos
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any raise of SCHEMA_VERSION lands here, and oldVersion is never read. All sixteen tables
        // are dropped and recreated, so every local row is lost, including rows still waiting to be
        // synchronized. Lowering the version never reaches this method, because SQLiteOpenHelper's
        // default onDowngrade throws.
        try {

            String qry = "";
            // IF EXISTS lets the drops succeed whichever tables a given earlier version had.
            qry = "DROP TABLE IF EXISTS remision;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS detremision;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS novedades;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS detnovedadremision;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS producto;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS devolucion;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS imagenesnovedad;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS subdet;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS qr;";
            db.execSQL(qry);
            qry = "DROP TABLE IF EXISTS tipofinalizacion;";
            db.execSQL(qry);
            // These statements come from the T*_entregas classes, matching the DDL that
            // crearTablasT runs afterwards.
            qry = TAsignacion_entregas.DROP_TABLE;
            db.execSQL(qry);
            qry = TImagenes_entregas.DROP_TABLE;
            db.execSQL(qry);
            qry = TSyncro_entregas.DROP_TABLE;
            db.execSQL(qry);
            qry = TTransporte_entregas.DROP_TABLE;
            db.execSQL(qry);
            qry = TColorCabina_entregas.DROP_TABLE;
            db.execSQL(qry);
            qry = TMarcaVehiculo_entregas.DROP_TABLE;
            db.execSQL(qry);

            // These statements repeat onCreate's text one for one, so a column change must be made
            // in both methods, or fresh installs and upgraded devices will end up with different
            // schemas.
            qry = "create table remision(idremision integer primary key,remision text DEFAULT '',fecha DATE,estado integer,fecha_legalizacion DATETIME,placa text DEFAULT '');";
            db.execSQL(qry);
            qry = "create table detremision(iddetremision integer primary key,idremision integer,idcliente integer,cliente text DEFAULT '',nombrecliente text DEFAULT '',dircliente text DEFAULT '',latitud text DEFAULT '0',longitud text DEFAULT '0',latitud_validacion text DEFAULT '0',longitud_validacion text DEFAULT '0',vendedor text DEFAULT '',pedido text DEFAULT '',fecha_visita DATETIME,valor integer,estado integer DEFAULT 0,estadoentregado integer DEFAULT 0,path_firma text DEFAULT '',path_documento text DEFAULT '',validacion_codigo text DEFAULT '',validacion_qr text DEFAULT '',codigo_ingresado text DEFAULT '',qr_ingresado text DEFAULT '',estado_validacion_codigo integer DEFAULT 0,estado_validacion_qr integer DEFAULT 0,estado_upload_documento integer DEFAULT 0,estado_upload_firma integer DEFAULT 0,observaciones text DEFAULT '');";
            db.execSQL(qry);
            qry = "create table novedades(idnovedad integer primary key,codigo integer,novedad text,observacion text);";
            db.execSQL(qry);
            qry = "create table detnovedadremision(iddetnovedadremision integer primary key autoincrement,iddetremision integer,idnovedad integer,fecha DATETIME,estado integer);";
            db.execSQL(qry);
            qry = "create table producto(iditem integer primary key,formato text DEFAULT '',codigo text DEFAULT '',producto text DEFAULT '',pacasxcaja integer,unidadesxcaja integer,unidadesxpaca integer);";
            db.execSQL(qry);
            qry = "create table devolucion(iddevolucion integer primary key,iddetremision integer,idnovedad integer,idproducto integer,tipo integer,cantidad integer,fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0);";
            db.execSQL(qry);
            qry = "create table imagenesnovedad(_id integer primary key autoincrement,iddetremision integer,idnovedad integer,imagen text,estado integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(qry);
            qry = "create table subdet(idsubdet integer primary key autoincrement,iditem integer,producto text,cantidad integer,iddetremision integer);";
            db.execSQL(qry);
            qry = "create table qr(idqr integer primary key,iddetremision integer,qr text,estado integer DEFAULT 0);";
            db.execSQL(qry);
            qry = "create table tipofinalizacion(idtipoentrega integer primary key,tipoentrega text UNIQUE);";
            db.execSQL(qry);
            // Recreates the class-defined tables and puts the syncro seed row back, because the
            // drop above removed it.
            crearTablasT(db);

        } catch (Exception ignored) {

        }
    }

}
