/*
 * Keeps a local SQLite store of fuel-station control records, plus vehicle and driver lookup
 * tables and a table of control images. Each control row carries three status columns: estadoenvio
 * for the record, estadoenviofirma for its signature and estadoenvioimagen for its vehicle image.
 * The write methods set a status to 1, the getDatos... methods read one row in a given state, the
 * update...Sincronizado methods set it to 0 and the ...Borrada/...Borrado methods set it to 2. The
 * count methods let a caller see how many rows remain in each state before it loops over them.
 * Every query or write method catches its own exceptions and signals failure through its return
 * value (0, -1, null or the exception text) instead of throwing.
 */
package eltetec.estaciones;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The four tables live in one database file. They are created in onCreate and rebuilt in
 * onUpgrade, so the table definitions in those two methods must stay identical.
 */
public class ConsultasControlEstaciones extends SQLiteOpenHelper{
    /**
     * Used both as the database file name and as the name of the control table, so the queries
     * that concatenate DB_NAME all target controlestaciones.
     */
    private static final String DB_NAME="controlestaciones";
    /**
     * Raising this number makes every existing install run onUpgrade, which drops and recreates
     * all four tables and loses their rows.
     */
    private static final int SCHEMA_VERSION=10;
    private SQLiteDatabase db;

    /**
     * Opening a writable database right away makes onCreate or onUpgrade run during construction
     * rather than on the first query, so an open failure surfaces here as an exception.
     */
    public ConsultasControlEstaciones(Context context){
        super(context,DB_NAME,null,SCHEMA_VERSION);//con esto se inicializa la BD
        db=this.getWritableDatabase();
    }

    /**
     * Counts control rows whose record status is 1. The count comes from the cursor's row count of
     * a SELECT *. An exception also yields 0, so a caller cannot tell an error from an empty
     * queue.
     */
    public int getCantidadSinSincronizacion(){
        int total=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvio = '1'";
            Cursor cursor=db.rawQuery(selectQuery,null);
            total= cursor.getCount();
            cursor.close();

        }catch (Exception e){
            total=0;
        }
        return total;
    }

    /**
     * Counts rows whose signature status is 1, which updateFirmaControl sets. Returns 0 both when
     * none exist and on error.
     */
    public int getCantidadSinSincronizacionFirmas(){
        int total=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenviofirma = '1'";
            Cursor cursor=db.rawQuery(selectQuery,null);
            total= cursor.getCount();
            cursor.close();

        }catch (Exception e){
            total=0;
        }
        return total;
    }

    /**
     * Counts rows whose signature status is 0. That value is the column default as well as the
     * value set by updateControlFirmaSincronizado, so rows that never received a signature are
     * counted too.
     */
    public int getCantidadSinBorrarFirmas(){
        int total=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenviofirma = '0'";
            Cursor cursor=db.rawQuery(selectQuery,null);
            total= cursor.getCount();
            cursor.close();

        }catch (Exception e){
            total=0;
        }
        return total;
    }

    /**
     * Counts rows whose image status is 1, the value updateImagenVehiculoControl writes.
     */
    public int getCantidadSinSincronizacionImagenVehiculo(){
        int total=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvioimagen = '1'";
            Cursor cursor=db.rawQuery(selectQuery,null);
            total= cursor.getCount();
            cursor.close();

        }catch (Exception e){
            total=0;
        }
        return total;
    }

    /**
     * Counts rows whose image status is 0. Rows that never had an image also hold 0 through the
     * column default, so they are included.
     */
    public int getCantidadImagenSubidaVehiculo(){
        int total=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvioimagen = '0'";
            Cursor cursor=db.rawQuery(selectQuery,null);
            total= cursor.getCount();
            cursor.close();

        }catch (Exception e){
            total=0;
        }
        return total;
    }

    /**
     * Returns one control row still marked 1 in estadoenvio, with all fields copied. When no row
     * matches, the new object is returned without any setter called. On an exception, the returned
     * object carries the exception text in placa instead of being null, unlike the sibling
     * getters.
     */
    public TControlEstaciones getDatosControlSincronizacion(){
        TControlEstaciones datos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvio = '1' LIMIT 1";
            datos=new TControlEstaciones();
            Cursor cursor=db.rawQuery(selectQuery,null);
            // LIMIT 1 means this loop body runs at most once; the do/while only copies the single
            // row.
            if(cursor.moveToFirst()){
                do{
                    datos.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    datos.setImagen_vehiculo(cursor.getString(cursor.getColumnIndex("imagen_vehiculo")));
                    datos.setFirma(cursor.getString(cursor.getColumnIndex("firma")));
                    datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                    datos.setGalones(cursor.getDouble(cursor.getColumnIndex("galones")));
                    datos.setKilometraje(cursor.getInt(cursor.getColumnIndex("kilometraje")));
                    datos.setHorometro(cursor.getInt(cursor.getColumnIndex("horometro")));
                    datos.setIdconductor(cursor.getInt(cursor.getColumnIndex("idconductor")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            // The placa field is reused here to carry the exception text back to the caller.
            datos=new TControlEstaciones();
            datos.setPlaca(e.toString());
        }
        return datos;
    }

    /**
     * Fetches one row with a pending signature and copies only id, placa, firma and fecha. Returns
     * an object with no setter called when nothing is pending, and null on an exception.
     */
    public TControlEstaciones getDatosControlFirmaSincronizacion(){
        TControlEstaciones datos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenviofirma = '1' LIMIT 1";
            datos=new TControlEstaciones();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do{
                    datos.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    datos.setFirma(cursor.getString(cursor.getColumnIndex("firma")));
                    datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            datos=null;
        }
        return datos;
    }

    /**
     * Fetches one row whose signature status is 0, with the same four fields as the
     * pending-signature query. Because 0 is also the column default, the row found may have no
     * signature at all.
     */
    public TControlEstaciones getDatosFirmasSinBorrar(){
        TControlEstaciones datos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenviofirma = '0' LIMIT 1";
            datos=new TControlEstaciones();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do{
                    datos.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    datos.setFirma(cursor.getString(cursor.getColumnIndex("firma")));
                    datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            datos=null;
        }
        return datos;
    }

    /**
     * Fetches one row with a pending vehicle image and copies id, placa, imagen_vehiculo and
     * fecha. Returns null on an exception, and an object with no setter called when none is
     * pending.
     */
    public TControlEstaciones getDatosControlImagenVehiculoSincronizacion(){
        TControlEstaciones datos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvioimagen = '1' LIMIT 1";
            datos=new TControlEstaciones();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do{
                    datos.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    datos.setImagen_vehiculo(cursor.getString(cursor.getColumnIndex("imagen_vehiculo")));
                    datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            datos=null;
        }
        return datos;
    }

    /**
     * Fetches one row whose image status is 0. Any row that never got an image also matches
     * through the column default.
     */
    public TControlEstaciones getDatosImagenesVehiculoYaSincronizadas(){
        TControlEstaciones datos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM "+DB_NAME+" WHERE estadoenvioimagen = '0' LIMIT 1";
            datos=new TControlEstaciones();
            Cursor cursor=db.rawQuery(selectQuery,null);
            if(cursor.moveToFirst()){
                do{
                    datos.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    datos.setImagen_vehiculo(cursor.getString(cursor.getColumnIndex("imagen_vehiculo")));
                    datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            datos=null;
        }
        return datos;
    }

    /**
     * Marks the record of the given id as sent by setting estadoenvio to 0. The returned message
     * is the same whether or not a row matched, since the update count is stored in rows but not
     * checked.
     */
    public String updateControlSincronizado (Integer id) {
        String salida="NO";
        long rows;
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("estadoenvio","0");
            // The id is quoted in the WHERE text, for example id= '5'. SQLite compares it against
            // the integer key.
            rows=db.update(DB_NAME,valores,"id= '"+id+"'",null);
            salida="CORRECTO Sincronizacion Control";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return  salida;
    }

    /**
     * Sets the signature status of the given id to 0, so it leaves the pending-signature queue and
     * enters the one read by getDatosFirmasSinBorrar.
     */
    public String updateControlFirmaSincronizado (Integer id) {
        String salida="NO";
        long rows;
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("estadoenviofirma","0");
            rows=db.update(DB_NAME,valores,"id= '"+id+"'",null);
            salida="CORRECTO Sincronizacion Firma Control";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return  salida;
    }

    /**
     * Sets the signature status to 2, which takes the row out of both the 1 and 0 signature
     * queries.
     */
    public String updateFirmaBorrada (Integer id) {
        String salida="NO";
        long rows;
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("estadoenviofirma","2");
            rows=db.update(DB_NAME,valores,"id= '"+id+"'",null);
            salida="CORRECTO Sincronizacion Firma Borrada";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return  salida;
    }

    /**
     * Sets the image status of the given id to 0. The row then moves from the pending-image query
     * to getDatosImagenesVehiculoYaSincronizadas.
     */
    public String updateControlImagenVehiculoSincronizado (Integer id) {
        String salida="NO";
        long rows;
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("estadoenvioimagen","0");
            rows=db.update(DB_NAME,valores,"id= '"+id+"'",null);
            salida="CORRECTO Sincronizacion Imagen Vehiculo Control";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return  salida;
    }

    /**
     * Sets the image status to 2, taking the row out of both image queries. The success text
     * matches the one from updateControlImagenVehiculoSincronizado.
     */
    public String updateControlImagenVehiculoBorrado (Integer id) {
        String salida="NO";
        long rows;
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("estadoenvioimagen","2");
            rows=db.update(DB_NAME,valores,"id= '"+id+"'",null);
            salida="CORRECTO Sincronizacion Imagen Vehiculo Control";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return  salida;
    }

    /**
     * Returns how many vehicles are stored, or 0 on error.
     */
    public int cantidadRegistrosVehiculos(){
        int count=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String countQuery="SELECT  * FROM vehiculoscontrol";
            Cursor cursor=db.rawQuery(countQuery,null);
            count=cursor.getCount();
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            count=0;
        }
        return count;
    }

    /**
     * Returns how many driver rows are stored. Duplicates are counted, because the table has no
     * key.
     */
    public int cantidadRegistrosConductores(){
        int count=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String countQuery="SELECT  * FROM conductores";
            Cursor cursor=db.rawQuery(countQuery,null);
            count=cursor.getCount();
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            count=0;
        }
        return count;
    }

    /**
     * Counts vehicles with exactly this plate. The plate is passed as a bound argument rather than
     * concatenated into the SQL.
     */
    public int verificarVehiculo(String vehiculo){
       int count=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String countQuery="SELECT  * FROM vehiculoscontrol WHERE placa = ?;";
            Cursor cursor=db.rawQuery(countQuery,new String[]{String.valueOf(vehiculo)});
            count=cursor.getCount();
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            count=0;
        }
        return count;
    }

    /**
     * Upserts a vehicle keyed by plate. It calls verificarVehiculo first, updates the matching
     * rows when the count is above 0, and inserts otherwise. For example, plate ABC123 already
     * stored with company E01 returns "OK  UPDATE ABC123 E01".
     */
    public String insertVehiculosControl(TVehiculosControl vehiculosControl){
            String salida="";
            String opcion="";
            long rows;
        try{
            SQLiteDatabase Database=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("placa",vehiculosControl.getPlaca());
            valores.put("codigo_empresa",vehiculosControl.getCodigo_empresa());
            // The vehicle table has no unique constraint, so this lookup is what keeps a second
            // insert from creating a duplicate plate.
            if(verificarVehiculo(vehiculosControl.getPlaca())>0){
                rows=Database.update("vehiculoscontrol", valores, "placa = ?",new String[]{String.valueOf(vehiculosControl.getPlaca())});
                opcion=" UPDATE ";
            }else{
                Database.insert("vehiculoscontrol",null,valores);
                opcion=" INSERT ";
            }

            // Closes the helper's database connection. The next getWritableDatabase or
            // getReadableDatabase call reopens it.
            Database.close();
            salida="OK "+opcion+vehiculosControl.getPlaca()+" "+vehiculosControl.getCodigo_empresa();

        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();

        }
        return salida;
    }

    /**
     * Inserts a driver without checking for an existing row. Calling it twice with the same
     * idconductor stores two rows, so callers that reload the list clear it first with
     * delConductorControl.
     */
    public String insertConductoresControl(TConductores conductoresControl){
        String salida="";
        String opcion="";
        try{
            SQLiteDatabase Database=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("idconductor",conductoresControl.getIdconductor());
            valores.put("nombres",conductoresControl.getNombres());
            valores.put("pin",conductoresControl.getPin());
            Database.insert("conductores",null,valores);
            opcion=" INSERT ";
            Database.close();
            salida="OK "+opcion+conductoresControl.getNombres();

        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();

        }
        return salida;
    }

    /**
     * Deletes every vehicle row and returns "DEL OK", or the exception text on failure.
     */
    public String delVehiculoControl(){
        String salida="";
            try{
                SQLiteDatabase db=this.getReadableDatabase();
                String delQuery="DELETE  FROM vehiculoscontrol";
                db.execSQL(delQuery);
                salida="DEL OK";
            }catch (Exception e){
                salida=e.toString();
            }
        return salida;
    }

    /**
     * Deletes every driver row; the returned text tells a caller which table succeeded.
     */
    public String delConductorControl(){
        String salida="";
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String delQuery="DELETE  FROM conductores";
            db.execSQL(delQuery);
            salida="DEL OK CONDUCTORES";
        }catch (Exception e){
            salida=e.toString();
        }
        return salida;
    }

    /**
     * Lists vehicles whose company code or plate contains var, sorted by plate. Returns an empty
     * list when nothing matches and null on an exception.
     */
    public ArrayList<TVehiculosControl> getListaVehiculos(String var){
        ArrayList<TVehiculosControl> listaVehiculos=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM vehiculoscontrol WHERE codigo_empresa like ? or placa like ?  ORDER BY placa";
            // Wraps the text in wildcards. "12" becomes %12%, which matches plate ABC123; an empty
            // var gives %% and matches every row with a non-null plate or code. A null var turns
            // into the literal text null through string concatenation.
            String patron="%"+var+"%";
            listaVehiculos=new ArrayList<TVehiculosControl>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{patron,patron});
            if(cursor.moveToFirst()){
                do{
                    TVehiculosControl vehiculosControl=new TVehiculosControl();
                    vehiculosControl.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    vehiculosControl.setCodigo_empresa(cursor.getString(cursor.getColumnIndex("codigo_empresa")));
                    listaVehiculos.add(vehiculosControl);

                }while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            listaVehiculos=null;
        }
        return listaVehiculos;
    }

    /**
     * Lists drivers whose names contain the given text, ordered by name, copying name, pin and id.
     * Returns null on an exception.
     */
    public ArrayList<TConductores> getListaConductores(String nombres){
        ArrayList<TConductores> listaConductores=null;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT *  FROM conductores WHERE nombres like ? ORDER BY nombres";
            listaConductores=new ArrayList<TConductores>();
            Cursor cursor=db.rawQuery(selectQuery,new String[]{"%"+nombres+"%"});
            if(cursor.moveToFirst()){
                do{
                    TConductores conductores=new TConductores();
                    conductores.setNombres(cursor.getString(cursor.getColumnIndex("nombres")));
                    conductores.setPin(cursor.getString(cursor.getColumnIndex("pin")));
                    conductores.setIdconductor(cursor.getInt(cursor.getColumnIndex("idconductor")));
                    listaConductores.add(conductores);

                }while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            listaConductores=null;
        }
        return listaConductores;
    }

    /**
     * Returns how many control rows have this id. Because id is the primary key the result is 0 or
     * 1, and it decides between update and insert in the three control writers.
     */
    public int verificarIdControl(String idcontrol){
        int count=0;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String countQuery="SELECT  * FROM "+DB_NAME+" WHERE id = ?;";
            Cursor cursor=db.rawQuery(countQuery,new String[]{String.valueOf(idcontrol)});
            count=cursor.getCount();
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            count=0;
        }
        return count;
    }

    /**
     * Upserts the main control fields keyed by id and always sets estadoenvio back to 1, so an
     * edited record is queued again. On update, firma, imagen_vehiculo, their statuses and fecha
     * keep their values. On insert, the omitted columns take the table defaults, including
     * CURRENT_TIMESTAMP for fecha.
     */
    public String insertControl(TControlEstaciones control){
        String salida="";
        String opcion="";
        long rows;
        try{
            SQLiteDatabase Database=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("placa",control.getPlaca());
            valores.put("kilometraje",control.getKilometraje());
            valores.put("galones",control.getGalones());
            valores.put("horometro",control.getHorometro());
            valores.put("idconductor",control.getIdconductor());
            valores.put("estadoenvio",1);
            valores.put("id",control.getId());
            // The existence check runs before the write because Database.insert on an existing
            // primary key would fail instead of replacing the row.
            if(verificarIdControl(String.valueOf(control.getId()))>0){
                rows=Database.update(DB_NAME, valores, "id = '"+control.getId()+"'",null);
                opcion=" UPDATE ";
            }else{
                Database.insert(DB_NAME,null,valores);
                opcion=" INSERT ";
            }

            Database.close();
            salida="OK Control "+opcion;

        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();

        }
        return salida;
    }

    /**
     * Stores a signature for the control id and sets both estadoenvio and estadoenviofirma to 1,
     * so the record and its signature are both queued. If the id is new, a row is inserted with
     * only placa, firma and the flags set; the fuel fields then take their defaults.
     */
    public String updateFirmaControl(TControlEstaciones control){
        String salida="";
        String opcion="";
        long rows;
        try{
            SQLiteDatabase Database=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("placa",control.getPlaca());
            valores.put("firma",control.getFirma());
            valores.put("estadoenvio",1);
            valores.put("estadoenviofirma",1);
            valores.put("id",control.getId());
            if(verificarIdControl(String.valueOf(control.getId()))>0){
                rows=Database.update(DB_NAME, valores, "id = '"+control.getId()+"'",null);
                opcion=" UPDATE ";
            }else{
                Database.insert(DB_NAME,null,valores);
                opcion=" INSERT ";
            }

            Database.close();
            salida="OK Control Firma "+opcion+" "+control.getId();

        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();

        }
        return salida;
    }

    /**
     * Stores the vehicle image for the control id and sets estadoenvio and estadoenvioimagen to 1.
     * Like updateFirmaControl, it inserts a mostly default row when the id does not exist yet.
     */
    public String updateImagenVehiculoControl(TControlEstaciones control){
        String salida="";
        String opcion="";
        long rows;
        try{
            SQLiteDatabase Database=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("placa",control.getPlaca());
            valores.put("imagen_vehiculo",control.getImagen_vehiculo());
            valores.put("estadoenvio",1);
            valores.put("estadoenvioimagen",1);
            valores.put("id",control.getId());
            if(verificarIdControl(String.valueOf(control.getId()))>0){
                rows=Database.update(DB_NAME, valores, "id = '"+control.getId()+"'",null);
                opcion=" UPDATE ";
            }else{
                Database.insert(DB_NAME,null,valores);
                opcion=" INSERT ";
            }

            Database.close();
            salida="OK Control Imagen "+opcion+" "+control.getId();

        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();

        }
        return salida;
    }

    /**
     * Returns the largest control id, for example 7 when ids 0, 3 and 7 exist, or -1 on an
     * exception. MAX returns a single row even on an empty table, so moveToFirst is not checked.
     */
    public int maxControl(){
        int numero=-1;
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            String selectQuery="SELECT  MAX(id) FROM "+DB_NAME;
            Cursor cursor=db.rawQuery(selectQuery,null);
            cursor.moveToFirst();
            numero=cursor.getInt(0);
            cursor.close();
        }catch (Exception e){
            numero=-1;
        }
        return numero;
    }

    /**
     * Appends one image row for a control. The opcion argument is written into the estado column,
     * and _id and fecha are filled in by the table. The connection is closed afterwards.
     */
    public String insertImagen(TImagenesControlEstaciones imagenes, Integer opcion){
        String salida="";
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues valores=new ContentValues();
            valores.put("idcontrol",imagenes.getIdControl());
            valores.put("imagen",imagenes.getImagen());
            // The value is passed as text; the integer column affinity stores a numeric string
            // such as "1" as the integer 1.
            valores.put("estado",String.valueOf(opcion));
            db.insert("imagenescontrol",null,valores);
            db.close();
            salida="OK Imagen";
        }catch (Exception e){
            e.printStackTrace();
            salida=e.toString();
        }
        return salida;
    }



    /**
     * Creates the four tables on a fresh install. Any failure is swallowed, so a broken statement
     * leaves the later tables uncreated without an error reaching the caller.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        try {
            db.execSQL("create table vehiculoscontrol(placa text,codigo_empresa text);");
            // Column defaults define each row's starting state: record status 1, and signature and
            // image status 0.
            db.execSQL("create table controlestaciones(id integer primary key,placa text,imagen_vehiculo text,galones real DEFAULT 0.0,kilometraje integer DEFAULT 0,horometro integer DEFAULT 0,idconductor integer DEFAULT 0,firma text,estadoenvio integer DEFAULT 1,estadoenviofirma integer DEFAULT 0,estadoenvioimagen integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            db.execSQL("create table imagenescontrol(_id integer primary key autoincrement,idcontrol integer,imagen text,estado integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            db.execSQL("create table conductores(idconductor integer,nombres text,pin text);");
            // Builds a control record with id 0 and an empty plate and hands it to insertControl
            // as an initial row. The result string is not checked.
            TControlEstaciones tcontrol=new TControlEstaciones();
            tcontrol.setPlaca("");
            tcontrol.setKilometraje(0);
            tcontrol.setGalones(0.0);
            tcontrol.setId(0);
            insertControl(tcontrol);

        }catch (Exception e){

        }
    }

    /**
     * Drops and recreates every table regardless of oldVersion and newVersion, so all stored data
     * is discarded and the id 0 row from onCreate is not added again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion){
        // Each table has its own try block, so an error on one table does not stop the others from
        // being rebuilt.
        try{
            db.execSQL("DROP table controlestaciones;");
            db.execSQL("create table controlestaciones(id integer primary key,placa text,imagen_vehiculo text,galones real DEFAULT 0.0,kilometraje integer DEFAULT 0,horometro integer DEFAULT 0,idconductor integer DEFAULT 0,firma text,estadoenvio integer DEFAULT 1,estadoenviofirma integer DEFAULT 0,estadoenvioimagen integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        }catch (Exception e){

        }
        try{
            db.execSQL("DROP table vehiculoscontrol;");
            db.execSQL("create table vehiculoscontrol(placa text,codigo_empresa text);");
        }catch (Exception e){

        }
        try{
            db.execSQL("DROP table imagenescontrol;");
            db.execSQL("create table imagenescontrol(_id integer primary key autoincrement,idcontrol integer,imagen text,estado integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        }catch (Exception e){

        }
        try{
            db.execSQL("DROP table conductores;");
            db.execSQL("create table conductores(idconductor integer,nombres text,pin text);");
        }catch (Exception e){

        }
    }
}
