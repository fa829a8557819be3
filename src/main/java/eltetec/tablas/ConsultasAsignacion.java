/*
 * Stores a field app's local data in one SQLite database: trip assignments keyed by container,
 * photos, GPS fixes, inspections, forms, signatures, incidents, appointments, notifications, radar
 * sightings, and catalog lists such as transports, cab colors, vehicle brands, clients and routes.
 * Several tables work as upload queues: rows are written with a pending estado, a
 * get...Sincronizacion or similar method reads one pending row with LIMIT 1, and an
 * update...Sincronizada method moves that row to another estado so the next read returns the next
 * row. Each method obtains its connection from getWritableDatabase or getReadableDatabase at call
 * time. Most catch exceptions and return a status string ("OK", "CORRECTO" or the exception text),
 * a zero count or a null list instead of throwing. onCreate builds every table, and onUpgrade
 * drops and rebuilds most of them.
 */
package eltetec.tablas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import rastreo.servicio_rastreo.GPSResources;
import rastreo.servicio_rastreo.TLocalizacion;

/**
 * One helper instance serves every table in the database, so insert, query and delete calls for
 * unrelated tables all go through the same open connection that the framework caches.
 */
public class ConsultasAsignacion extends SQLiteOpenHelper {
    /**
     * Name of the database file handed to SQLiteOpenHelper; a table inside it happens to use the
     * same name.
     */
    private static final String DB_NAME = "asignacion";
    /**
     * When this is higher than the version stored in an existing database file, the next open runs
     * onUpgrade, which drops and recreates the tables listed there and loses their rows.
     */
    private static final int SCHEMA_VERSION = 31;
    /**
     * Set once in the constructor; the methods below declare a local variable of the same name
     * from getWritableDatabase or getReadableDatabase, and that local is the one they use.
     */
    private SQLiteDatabase db;
    private GPSResources gpsResource;

    public ConsultasAsignacion(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
        // Opening the database in the constructor makes onCreate or onUpgrade run while the helper
        // is being built, before any query method is called.
        db = getWritableDatabase();
    }

    // METODOS PARA LA TABLA ASIGNACION
    public void insert(TAsignacion formulario) {
        // A plain insert with no duplicate check on contenedor. Unlike insertVerificando it writes
        // neither the color columns nor estado, idruta, observacion or cliente, so those take the
        // table defaults (empty text and estado 0). Errors are only printed, and the caller gets
        // no result.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idviaje", formulario.getIdviaje());
            values.put("conductor", formulario.getConductor());
            values.put("contenedor", formulario.getContenedor());
            values.put("placa", formulario.getPlaca());
            values.put("celular", formulario.getCelular());
            values.put("trailer", formulario.getTrailer());
            values.put("unidad", formulario.getUnidad());
            values.put("sellosmecanicos", formulario.getSellosmecanicos());
            values.put("sellounidad", formulario.getSellounidad());
            values.put("fecha_instalacion", formulario.getFecha_instalacion());
            values.put("tamcontenedor", formulario.getTamcontenedor());
            values.put("tiporeporte", formulario.getTiporeporte());
            values.put("transporte", formulario.getTransporte());
            values.put("marcavehiculo", formulario.getMarcavehiculo());
            db.insert("asignacion", null, values);
            // This closes the helper's connection. Later methods obtain one again through
            // getWritableDatabase or getReadableDatabase.
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Empties the asignacion table. The result is "OK" or the exception text, so callers have to
     * compare against the literal "OK".
     */
    public String delAsignacionTodosViajes() {

        String result = "OK";
        try {
            // getReadableDatabase normally returns the same writable connection, which is why a
            // DELETE issued through it takes effect.
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "asignacion";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Empties the imagenes table and reports "OK" or the exception text, the same way
     * delAsignacionTodosViajes does.
     */
    public String delImagenesTodosViajes() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "imagenes";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Removes assignments older than one month, judged by the fecha column, which onCreate
     * defaults to the insert time. A row inserted 40 days ago is deleted; one inserted 20 days ago
     * stays.
     */
    public String delAsignacionViejas() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // CURRENT_TIMESTAMP and datetime('now') both produce UTC text in the form YYYY-MM-DD
            // HH:MM:SS, and text in that form orders chronologically, so the comparison works on
            // strings.
            String delQuery = "DELETE  FROM " + "asignacion"+ " WHERE fecha < datetime('now', '-1 month')";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Deletes every assignment whose contenedor equals the argument exactly; when there is no
     * match, nothing is removed and the result is still "OK".
     */
    public String delAsignacionContenedor(String contenedor) {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String delQuery = "DELETE  FROM " + "asignacion"+" WHERE contenedor = ?;";

            db.execSQL(delQuery, new Object[]{contenedor});
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Prefix delete: the argument followed by '%' is used as a LIKE pattern, so "ABC" removes ABC,
     * ABC1 and ABC-9. SQLite LIKE ignores ASCII case, any % or _ inside the argument act as
     * wildcards, and an empty argument matches every non-null contenedor.
     */
    public String delAsignacionContenedorSimilar(String contenedor) {

        String result = "OK";
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String delQuery = "DELETE  FROM " + "asignacion"+" WHERE contenedor like ? || '%';";

            db.execSQL(delQuery, new Object[]{contenedor});
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Removes photo rows older than one month by their fecha column, which defaults to the insert
     * time in UTC.
     */
    public String delImagenesViejas() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "imagenes"+ " WHERE fecha < datetime('now', '-1 month')";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Deletes the photo rows of one container. Only the database rows are removed; the image paths
     * they held are left as they are.
     */
    public String delImagenesContenedor(String contenedor) {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "imagenes"+ " WHERE contenedor = ?";
            db.execSQL(delQuery, new Object[]{contenedor});
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Returns how many assignment rows carry this exact contenedor. insertVerificando uses this to
     * choose between update and insert.
     */
    public int verificarContenedor(String contenedor) {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "asignacion"+" WHERE contenedor = ?;";
            Cursor cursor = db.rawQuery(countQuery, new String[]{contenedor});
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // A return inside finally delivers the count, or 0 when the query threw, and discards
            // any exception raised in the try block.
            return rows;
        }

    }

    /**
     * Upsert keyed by contenedor. With no existing row it inserts. With existing rows and opcion 0
     * it overwrites every row sharing that contenedor; with any other opcion it leaves them
     * untouched. Both paths return "CORRECTO".
     */
    public String insertVerificando(TAsignacion formulario,Integer opcion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row

            ContentValues values = new ContentValues();
            values.put("idviaje", formulario.getIdviaje());
            values.put("conductor", formulario.getConductor());
            values.put("contenedor", formulario.getContenedor());
            values.put("placa", formulario.getPlaca());
            values.put("celular", formulario.getCelular());
            values.put("trailer", formulario.getTrailer());
            values.put("unidad", formulario.getUnidad());
            values.put("sellosmecanicos", formulario.getSellosmecanicos());
            values.put("sellounidad", formulario.getSellounidad());
            values.put("fecha_instalacion", formulario.getFecha_instalacion());

            values.put("color_cabina", formulario.getColor_cabina());
            values.put("color_contenedor", formulario.getColor_contenedor());
            values.put("estado",formulario.getEstado());

            values.put("tamcontenedor", formulario.getTamcontenedor());
            values.put("tiporeporte", formulario.getTiporeporte());
            values.put("transporte", formulario.getTransporte());
            values.put("marcavehiculo", formulario.getMarcavehiculo());

            values.put("idruta", formulario.getIdruta());
            values.put("observacion",formulario.getObservacion());
            values.put("cliente",formulario.getCliente());

            // verificarContenedor runs its own query before the write. For example, cant 2 means
            // two rows share the container, and an update with opcion 0 rewrites both.
            int cant = verificarContenedor(formulario.getContenedor());
            if(cant>0){
                if(opcion == 0){
                    long rows = db.update("asignacion", values, " contenedor = ?", new String[]{formulario.getContenedor()});
                }

            }else {
                long rows = db.insert("asignacion", null, values);
            }

            // db.insert reports failure by returning -1 rather than throwing, and the update row
            // count is ignored, so "CORRECTO" also comes back when nothing was written.
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }

        return result;
    }

    /**
     * Stores the seal validation text and sets estado to 1, which puts the row into the set read
     * by getDatosAsignacionSincronizacion and counted by getCantidadAsignacionSinSincronizacion.
     */
    public String updateValidacionSellos(String contenedor,String validacion_sellos) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("validacionsellos",validacion_sellos);
            values.put("estado",1);

            // An empty contenedor skips the update but still returns "CORRECTO"; a null one throws
            // on length() and the exception text is returned.
            if(contenedor.length() >0){
                long rows = db.update("asignacion", values, " contenedor = ?", new String[]{contenedor});
            }
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }

        return result;
    }

    /**
     * Returns the idviaje of the matching assignment. The loop keeps overwriting the result, so
     * with duplicate containers the last row read wins; no match or an error gives "".
     */
    public String getIdViajeAsignacion(String contenedor) {
        String result = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM asignacion"+" WHERE  contenedor = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});

            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("idviaje"));
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){
            result = "";
        }

        return result;
    }

    /**
     * Counts every assignment row by materialising a full SELECT and reading getCount; errors
     * yield 0.
     */
    public int cantidadRegistrosAsignacion(){
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "asignacion";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }
    }

    /**
     * Formats a millisecond timestamp held in a double as yyyyMMddHHmmss in the device's default
     * time zone. The cast drops any fraction, so 1500.9 is treated as 1500 ms.
     */
    private String toDate(double fecha) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) fecha);
        Date d = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(d);
    }

    /**
     * Getting All Contenedores
     */
    public ArrayList<HashMap<String, String>> getListaContenedoresTotal() {
        // Returns one map per row with keys "_id" and "name", where "name" holds the contenedor.
        // The query has no ORDER BY, so the list follows whatever order SQLite returns.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "asignacion";
        ArrayList<HashMap<String, String>> contenedoresList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> contenedores = new HashMap<String, String>();
                contenedores.put("_id",
                        cursor.getString(cursor.getColumnIndex("_id")));
                contenedores.put("name",
                        cursor.getString(cursor.getColumnIndex("contenedor")));
                contenedoresList.add(contenedores);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * Returns all contenedor values sorted by text; duplicates stay in the list, and an empty
     * table gives an empty list.
     */
    public ArrayList<String> getListaContenedores() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT contenedor FROM " + "asignacion"  +" ORDER by contenedor";

        ArrayList<String> contenedoresList = new ArrayList<String>();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                contenedoresList.add(cursor.getString(cursor.getColumnIndex("contenedor")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * Same sorted list, limited to containers that start with the argument, using the same LIKE
     * prefix rule as delAsignacionContenedorSimilar.
     */
    public ArrayList<String> getListaContenedores(String contenedor) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT contenedor FROM " + "asignacion"+" WHERE contenedor like ? || '%'" +" ORDER by contenedor";

        ArrayList<String> contenedoresList = new ArrayList<String>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});

        if (cursor.moveToFirst()) {
            do {

                contenedoresList.add(cursor.getString(cursor.getColumnIndex("contenedor")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contenedoresList;
    }

    /**
     * Getting asignacion details
     */
    public TAsignacion getDatosAsignacion(String contenedor) {
        // Returns a new TAsignacion with no setters called when nothing matches, never null. When
        // several rows share the contenedor, the last one read wins. _id, estado and
        // validacionsellos are not copied.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "asignacion"+ " WHERE contenedor = ?";
        TAsignacion datos = new TAsignacion();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});

        if (cursor.moveToFirst()) {
            do {
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                datos.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                datos.setIdviaje(cursor.getString(cursor.getColumnIndex("idviaje")));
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
                datos.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                datos.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
                datos.setIdruta(cursor.getString(cursor.getColumnIndex("idruta")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Substring search: the argument is wrapped in '%' on both sides, so "12" finds ABC123 and
     * 12XY, and an empty argument returns every row. Each row gets its own TAsignacion with _id
     * set; estado and validacionsellos are not read.
     */
    public ArrayList<TAsignacion> getDatosAsignacionTodos(String var) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "asignacion"+ " WHERE contenedor like '%' || ? || '%'  ORDER BY contenedor";
        ArrayList<TAsignacion> listaAsignacion = new ArrayList<TAsignacion>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{var});
        if (cursor.moveToFirst()) {
            do {
               TAsignacion datos = new TAsignacion();
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                datos.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                datos.setIdviaje(cursor.getString(cursor.getColumnIndex("idviaje")));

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
                datos.setIdruta(cursor.getString(cursor.getColumnIndex("idruta")));
                datos.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                datos.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));

                listaAsignacion.add(datos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaAsignacion;
    }

    /**
     * Reads the next assignment waiting with estado 1. When none is waiting, the TAsignacion comes
     * back with no setters called rather than null. This reader copies validacionsellos but not
     * cliente.
     */
    public TAsignacion getDatosAsignacionSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        // estado is an integer column; comparing it with the text '1' still matches, because
        // SQLite converts the literal to the column's numeric affinity.
        String selectQuery = "SELECT *  FROM " + "asignacion"+ " WHERE estado = '1' LIMIT 1";
        TAsignacion datos = new TAsignacion();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                datos.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                datos.setIdviaje(cursor.getString(cursor.getColumnIndex("idviaje")));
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
                datos.setIdruta(cursor.getString(cursor.getColumnIndex("idruta")));
                datos.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                datos.setValidacion_sellos(cursor.getString(cursor.getColumnIndex("validacionsellos")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Counts assignments at estado 1, the same set getDatosAsignacionSincronizacion draws from;
     * query errors are swallowed and give 0.
     */
    public int getCantidadAsignacionSinSincronizacion() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "asignacion"+ " WHERE estado = '1'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {

        } finally {
            return rows;
        }
    }

    /**
     * Counts every assignment row regardless of estado, the same figure as
     * cantidadRegistrosAsignacion.
     */
    public int getCantidadContenedoresRegistrados() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "asignacion"+ " ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {

        } finally {
            return rows;
        }
    }

    /**
     * Sets estado 2 on one row. That drops it out of the estado-1 queue, so the next
     * getDatosAsignacionSincronizacion call returns another row. The cycle runs
     * updateValidacionSellos, then the read, then this update.
     */
    public String updateAsignacionSincronizada(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "2");

            // The id is placed in quotes; SQLite still matches '5' against the integer _id 5. A
            // null id becomes the text 'null' and updates nothing.
            long rows = db.update("asignacion", values, "_id" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    // METODOS PARA LA TABLA IMAGENES
    public String insertImagen(TImagenes imagenes, Integer opcion) {
        // Adds a photo row with estado set to opcion as text. getImagenParaSubir only picks estado
        // '0', so opcion 0 queues the photo for upload and other values keep it out of that queue.
        String result = "OK";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("contenedor", imagenes.getContenedor());
            values.put("imagen", imagenes.getImagen());
            values.put("idsincro", imagenes.getIdsincro());
            values.put("estado", String.valueOf(opcion));
            // Null optional fields are left out so the column defaults apply, except latitude and
            // longitude, which get "0.0" explicitly.
            if(imagenes.getIdviaje() != null) {
                values.put("idviaje", imagenes.getIdviaje());
            }
            if(imagenes.getTipo() != null) {
                values.put("tipo", imagenes.getTipo());
            }
            if (imagenes.getDettipo() != null) {
                values.put("dettipo", imagenes.getDettipo());
            }
            if (imagenes.getLatitud() != null) {
                values.put("latitud", imagenes.getLatitud());
            }else {
                values.put("latitud", "0.0");
            }
            if (imagenes.getLongitud() != null) {
                values.put("longitud", imagenes.getLongitud());
            }else {
                values.put("longitud", "0.0");
            }

            long rows = db.insert("imagenes", null, values);
            // Closes the helper's connection in the same way insert does; the next call reopens
            // it.
            db.close();
            result = "OK";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts all photo rows, whatever their estado.
     */
    public int cantidadImagenes() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "imagenes";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Counts photos still at estado 0, the same state getImagenParaSubir selects (that method
     * additionally requires the row to be older than 20 seconds).
     */
    public int getCantidadImagenesSinSincronizar() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "imagenes" + " WHERE estado=0";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }
    }

    /**
     * Returns the imagen column of every photo row, in no guaranteed order.
     */
    public ArrayList<String> getListaImagenes() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT imagen FROM " + "imagenes" + " ";
        ArrayList<String> imagenesList = new ArrayList<String>();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                imagenesList.add(cursor.getString(cursor.getColumnIndex("imagen")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imagenesList;
    }

    public String getImagen(String contenedor) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT *  FROM " + "imagenes"+ " LIMIT 1";
        TImagenes datos = new TImagenes();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String result;
        // The result stays "" when the table has no rows.
        result = "";
        if (cursor.moveToFirst()) {
            do {
                datos.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
                result = cursor.getString(cursor.getColumnIndex("imagen"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Sets estado 0 on every photo of the container, which makes them eligible for
     * getImagenParaSubir again once they are older than 20 seconds.
     */
    public String updateImagenUpload(String contenedor) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "0");
            long rows = db.update("imagenes", values, " contenedor" + " = ?", new String[]{contenedor});
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Moves photos at estado 2 back to 0 when their fecha is more than two minutes old. fecha is
     * the insert time, so age counts from insertion and not from the moment the row reached estado
     * 2.
     */
    public String updateImagenUploadDate() {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "UPDATE imagenes SET estado = '0' WHERE fecha < datetime('now', '-2 minutes') and estado = '2'; ";
            db.execSQL(query);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Marks the photo with this path as estado 1. That removes it from the upload queue and the
     * unsynced count, and lets getNovedadSinFotosParaSincronizar stop counting it.
     */
    public String updateImagen(String imagen) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "1");
            long rows = db.update("imagenes", values, " imagen" + " = ?", new String[]{imagen});
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Returns the path of the photo at a zero-based position among the container's photos, in
     * SQLite's row order. An out-of-range position leaves the cursor unpositioned, getString
     * throws, and the exception propagates because there is no try block.
     */
    public String getImagen(String contenedor, int posicion) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "imagenes" + " WHERE contenedor = ?";
        TImagenes datos = new TImagenes();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});
        cursor.moveToPosition(posicion);
        String imagen = cursor.getString(cursor.getColumnIndex("imagen"));
        cursor.close();
        return imagen;
    }

    /**
     * Returns the photo's fecha text, a space, then its estado, so a queued photo gives its
     * timestamp followed by " 0". Out-of-range positions throw, the same way they do in getImagen
     * with two arguments.
     */
    public String getFechaImagen(String contenedor, int posicion) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *, current_timestamp as f2  FROM " + "imagenes" + " WHERE contenedor = ?";
        TImagenes datos = new TImagenes();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});
        cursor.moveToPosition(posicion);
        String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
        fecha = fecha + " " + cursor.getString(cursor.getColumnIndex("estado"));
        cursor.close();
        return fecha;
    }

    /**
     * Deletes photo rows whose imagen equals the given path exactly.
     */
    public String delImagen(String pathImagen) {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "imagenes"+ " WHERE imagen = ?";

            db.execSQL(delQuery, new Object[]{pathImagen});
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Counts the photos of one container; on error the count stays 0.
     */
    public int getCantidadImagen(String contenedor) {
        int cantidad = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "imagenes"+ " WHERE contenedor = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{contenedor});
            cantidad = cursor.getCount();

        } catch (Exception ex) {

        }
        return cantidad;
    }

    /**
     * Returns the next photo to upload: estado 0 and inserted more than 20 seconds ago. It returns
     * null when no row qualifies or the query fails, so callers must check for null.
     */
    public TImagenes getImagenParaSubir() {
        TImagenes datos = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "imagenes"+ " WHERE estado='0' and fecha < datetime('now', '-20 seconds')  LIMIT 1";
            datos = new TImagenes();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                datos.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setIdviaje(cursor.getString(cursor.getColumnIndex("idviaje")));
                datos.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
                datos.setDettipo(cursor.getString(cursor.getColumnIndex("dettipo")));
                datos.setIdsincro(cursor.getInt(cursor.getColumnIndex("idsincro")));
                // latitude and longitude may be stored as the text "0.0"; getDouble converts that
                // to 0.0.
                datos.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
                datos.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                cursor.close();
            }else{
                cursor.close();
                datos = null;
            }

        } catch (Exception ex) {
            datos = null;
        }
        return datos;
    }

    /**
     * Sets fecha on every syncro row to the current UTC timestamp. onCreate seeds exactly one row,
     * so normally a single value is kept.
     */
    public String updateSyncro() {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "UPDATE syncro SET fecha = current_timestamp";
            db.execSQL(query);
            result = "OK";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Returns the stored sync timestamp from the first syncro row; on a fresh database that is the
     * value seeded in onCreate. If the table were empty, getString would throw and the exception
     * would propagate.
     */
    public String getFechaSync() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "syncro LIMIT 1";
        TSyncro datos = new TSyncro();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

         String fecha = cursor.getString(cursor.getColumnIndex("fecha"));

        cursor.close();
        return fecha;
    }

    // METODOS PARA LA TABLA TRANSPORTE
    public String insertTransporte(TTransporte transporte) {
        // transporte is UNIQUE, so inserting a name that already exists makes db.insert return -1,
        // yet the method still reports "CORRECTO". Refreshing the list therefore means calling
        // delTransportes first.
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idtransporte", transporte.getId());
            values.put("transporte", transporte.getTransporte());

            long rows = db.insert("transporte", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Transport names sorted alphabetically. An empty table gives an empty list and a query error
     * gives null.
     */
    public ArrayList<String> getTransporte() {
        ArrayList<String> transporteList = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "transporte"+" ORDER BY transporte";
            transporteList = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    transporteList.add(cursor.getString(cursor.getColumnIndex("transporte")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            transporteList = null;
            ;
        } finally {
            return transporteList;
        }
    }

    // METODOS PARA LA TABLA COLOR CABINA
    public String insertColorCabina(TColorCabina colorcabina) {
        // Cab color names are UNIQUE in the same way; a duplicate is silently not stored while
        // "CORRECTO" is returned.
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idcolorcabina", colorcabina.getId());
            values.put("colorcabina", colorcabina.getColorcabina());

            long rows = db.insert("colorcabina", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Cab colors sorted by name; empty list when the table is empty, null on error.
     */
    public ArrayList<String> getColorCabina() {
        ArrayList<String> tipolista = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "colorcabina"+" ORDER BY colorcabina";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipolista.add(cursor.getString(cursor.getColumnIndex("colorcabina")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
            ;
        } finally {
            return tipolista;
        }
    }

    // METODOS PARA LA TABLA MARCA VEHICULO
    public String insertMarcaVehiculo(TMarcaVehiculo marcavehiculo) {
        // Vehicle brand names are UNIQUE; a duplicate insert leaves the table unchanged and still
        // reports "CORRECTO".
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idmarcavehiculo", marcavehiculo.getId());
            values.put("marcavehiculo", marcavehiculo.getMarcavehiculo());

            long rows = db.insert("marcavehiculo", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * inspeccion is UNIQUE, so each inspection type name exists at most once. Its fotos and firmas
     * values are what getFotosTipoInspecciones and getFirmasTipoInspecciones read back.
     */
    public String insertTipoInspeccion(TTipoInspeccion tipoInspeccion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idtipoinspeccion", tipoInspeccion.getId());
            values.put("inspeccion", tipoInspeccion.getInspeccion());
            values.put("fotos", tipoInspeccion.getFotos());
            values.put("firmas", tipoInspeccion.getFirmas());

            long rows = db.insert("tipoinspeccion", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Stores a GPS fix. estado defaults to 0, which queues it for getRastreo, and fecha_movi
     * defaults to the insert time; the success text differs from the usual "CORRECTO".
     */
    public String insertLocalizacion(TLocalizacion localizacion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("latitud", localizacion.getLatitud());
            values.put("longitud", localizacion.getLongitud());
            values.put("velocidad", localizacion.getVelocidad());
            values.put("rumbo", localizacion.getRumbo());
            values.put("altura", localizacion.getAltura());
            values.put("fecha",localizacion.getFecha());
            values.put("precision", localizacion.getPrecision());
            values.put("bateria",localizacion.getBateria());

            long rows = db.insert("localizacion", null, values);

            result = "CORRECTO INS RASTREO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts every stored location fix, sent or not.
     */
    public int cantidadRegistrosRastreo(){
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "localizacion";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }
    }

    /**
     * Counts fixes still at estado 0, the queue getRastreo reads from.
     */
    public int cantidadRegistrosRastreoSinSubir(){
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "localizacion" + " WHERE estado=0";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }
    }

    /**
     * Builds the text frame for the oldest unsent fix. Its first field after "$" is the row id,
     * which the caller hands to updateRastreoSincronizada once the frame is sent. It returns ""
     * when nothing is pending and the exception text on error.
     */
    public String getRastreo(String imei,String battery,String event,String validity) {
        String result = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // id is an autoincrement key, so ORDER BY id with LIMIT 1 yields the earliest-inserted
            // pending fix.
            String selectQuery = "SELECT *  FROM " + "localizacion" + " WHERE estado = '0' " +"ORDER BY id" + " LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // comma-separated frame: $, id, imei, location fields, battery, dates
                    result = "$,"
                            + cursor.getString(cursor.getColumnIndex("id"))
                            + "," + imei + ","
                            + cursor.getString(cursor.getColumnIndex("latitud"))
                            + "," + cursor.getString(cursor.getColumnIndex("longitud"))
                            + "," + cursor.getString(cursor.getColumnIndex("velocidad"))
                            + "," + cursor.getString(cursor.getColumnIndex("rumbo"))
                            + "," + cursor.getString(cursor.getColumnIndex("altura"))
                            + "," + cursor.getString(cursor.getColumnIndex("precision"))
                            + "," + cursor.getString(cursor.getColumnIndex("bateria"))
                            + "," + cursor.getString(cursor.getColumnIndex("fecha"))
                            + "," + cursor.getString(cursor.getColumnIndex("fecha_movi"))
                           ;

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            result = ex.toString();
        }

        return result;
    }

    /**
     * Sets estado 1 on the fix with this id, taking it out of the estado-0 queue so getRastreo
     * moves to the next one.
     */
    public String updateRastreoSincronizada(String id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "1");

           long rows = db.update("localizacion", values, "id" + "= ?", new String[]{id});
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Vehicle brands sorted by name; empty list for an empty table, null on error.
     */
    public ArrayList<String> getMarcavehiculo() {
        ArrayList<String> tipolista = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "marcavehiculo"+" ORDER BY marcavehiculo";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipolista.add(cursor.getString(cursor.getColumnIndex("marcavehiculo")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
            ;
        } finally {
            return tipolista;
        }
    }

    /**
     * Counts inspection rows for this exact contenedor; insertInspeccionVerificando uses it to
     * choose update or insert.
     */
    public int verificarInspeccionContenedor(String contenedor) {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "inspecciones"+" WHERE contenedor = ?;";
            Cursor cursor = db.rawQuery(countQuery, new String[]{contenedor});
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Same upsert rule as insertVerificando, applied to inspecciones and keyed by contenedor.
     * opcion 0 overwrites existing rows, any other value leaves them, and estado comes from the
     * caller.
     */
    public String insertInspeccionVerificando(TInspecciones formulario, Integer opcion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row

            ContentValues values = new ContentValues();
            values.put("idviaje", formulario.getIdviaje());
            values.put("estado", formulario.getEstado());
            values.put("contenedor", formulario.getContenedor());
            values.put("fecha_inicial", formulario.getFecha_inicial());
            values.put("fecha_final", formulario.getFecha_final());
            values.put("tipo_inspeccion", formulario.getTipoinspeccion());
            values.put("json", formulario.getJson());

            int cant = verificarInspeccionContenedor(formulario.getContenedor());
            if(cant>0){
                if(opcion == 0){
                    long rows = db.update("inspecciones", values, " contenedor = ?", new String[]{formulario.getContenedor()});
                }

            }else {
                long rows = db.insert("inspecciones", null, values);
            }

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts every inspection row, whatever its estado; errors give 0.
     */
    public int getCantidadInspeccionSinSincronizacion() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "inspecciones" + " ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {

        } finally {
            return rows;
        }
    }

    /**
     * Reads the next inspection at estado 1. It returns an object with no fields set, not null,
     * when none is pending.
     */
    public TInspecciones getDatosInspeccionesSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "inspecciones"+ " WHERE estado = '1' LIMIT 1";
        TInspecciones datos = new TInspecciones();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setJson(cursor.getString(cursor.getColumnIndex("json")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                datos.setFecha_inicial(cursor.getString(cursor.getColumnIndex("fecha_inicial")));
                datos.setFecha_final(cursor.getString(cursor.getColumnIndex("fecha_final")));
                datos.setTipoinspeccion(cursor.getString(cursor.getColumnIndex("tipo_inspeccion")));
                datos.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Sets estado 2 and stores the idinspeccion assigned elsewhere, removing the row from the
     * estado-1 queue.
     */
    public String updateInspeccionSincronizada(Integer id, String idinspeccion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "2");
            values.put("idinspeccion", idinspeccion);

            long rows = db.update("inspecciones", values, "_id" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Inspection type names sorted alphabetically; null if the query fails.
     */
    public ArrayList<String> getTiposInspecciones() {
        ArrayList<String> tipolista ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  inspeccion" +" FROM " + "tipoinspeccion"+" ORDER BY inspeccion";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipolista.add(cursor.getString(cursor.getColumnIndex("inspeccion")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
        }
        return tipolista;
    }

    /**
     * inspeccion is UNIQUE, so at most one row matches. The result is that row's fotos value, ""
     * when the type is unknown, and null on error.
     */
    public String getFotosTipoInspecciones(String tipoInspeccion) {

            String result = "";
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT  fotos" +" FROM " + "tipoinspeccion"+ " WHERE inspeccion" + " = ?" +" ORDER BY fotos";

                Cursor cursor = db.rawQuery(selectQuery, new String[]{tipoInspeccion});
                if (cursor.moveToFirst()) {
                    do {

                        result = cursor.getString(cursor.getColumnIndex("fotos"));
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                result = null;
            }
            return result;

    }

    /**
     * Returns the firmas value for the type, with the same "" and null cases as
     * getFotosTipoInspecciones.
     */
    public String getFirmasTipoInspecciones(String tipoInspeccion) {

        String result = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  firmas" +" FROM " + "tipoinspeccion" + " WHERE inspeccion" + " = ?" + " ORDER BY fotos";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{tipoInspeccion});
            if (cursor.moveToFirst()) {
                do {

                    result = cursor.getString(cursor.getColumnIndex("firmas"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;

    }

    /**
     * Empties the cab color catalog. Because colorcabina is UNIQUE, clearing first lets a full
     * reload through insertColorCabina store every name again.
     */
    public String delColores() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "colorcabina";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Empties the transport catalog before a reload; the UNIQUE column would otherwise reject
     * names already present.
     */
    public String delTransportes() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "transporte";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Empties the inspection type catalog; inspeccion is UNIQUE, so a reload without this step
     * keeps the old fotos and firmas values.
     */
    public String delTipoInspecciones() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "tipoinspeccion";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Empties the vehicle brand catalog so it can be reloaded.
     */
    public String delMarcasVehiculos() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "marcavehiculo";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Appointment state names sorted alphabetically; null on error.
     */
    public ArrayList<String> getTiposEstadosCitas() {
        ArrayList<String> tipolista = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  estadocita" +" FROM " + "tipoestadocita"+" ORDER BY estadocita";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipolista.add(cursor.getString(cursor.getColumnIndex("estadocita")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
        } finally {
            return tipolista;
        }
    }

    /**
     * idtipoestado is the primary key and estadocita is UNIQUE, so a repeated id or name is not
     * stored, yet "CORRECTO" is returned.
     */
    public String insertTipoEstadoCita(TTipoEstadoCita tipoestadocita) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idtipoestado", tipoestadocita.getId());
            values.put("estadocita", tipoestadocita.getEstado());

            long rows = db.insert("tipoestadocita", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Empties the appointment state catalog.
     */
    public String delTipoEstadosCita() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "tipoestadocita";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Empties the novedades catalog, which insertDetNovedadAsignacion consults to turn a name into
     * idnovedad.
     */
    public String delTipoNovedadesAsignacion() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "novedades";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * idnovedad is the primary key, so inserting an id that already exists is rejected, yet
     * "CORRECTO" is returned.
     */
    public String insertNovedadAsignacion(TTipoNovedades_asignacion tiponovedad) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idnovedad", tiponovedad.getIdnovedad());
            values.put("novedad", tiponovedad.getNovedad());
            values.put("subtipo", tiponovedad.getSubtipo());

            long rows = db.insert("novedades", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Incident names for one subtipo, sorted. The number is put in quotes and matched through
     * integer affinity; a null subtipo becomes 'null' and yields an empty list.
     */
    public ArrayList<String> getNovedadesAsignacion(Integer subtipo) {
        ArrayList<String> tipolista ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "novedades"+ " WHERE subtipo = '" + subtipo + "' ORDER BY novedad";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    tipolista.add(cursor.getString(cursor.getColumnIndex("novedad")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
        }
        return tipolista;
    }

    /**
     * Records an incident for a trip and returns the new row's id as text, or the exception text
     * on failure.
     */
    public String insertDetNovedadAsignacion(String novedad, String idviaje, String observacion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // The nested SELECT turns the incident name into its idnovedad; an unknown name stores
            // NULL. New rows start at estado 2, which keeps them out of the estado-0 upload queue
            // until updateDetNovedadAsignacion runs.
            String sql = "INSERT INTO detnovedadasignacion(idnovedad,idviaje,fecha,observacion,estado) VALUES ((SELECT idnovedad FROM novedades"+ " WHERE novedad = ?),?, current_timestamp,?, '2' )";

            db.execSQL(sql, new Object[]{novedad, idviaje, observacion});
            // Keys grow with autoincrement, so right after the insert the maximum is the new row.
            // For example, with ids up to 4 the insert creates 5 and "5" is returned.
            Cursor c = db.rawQuery("select max(iddetnovedadasignacion) FROM  detnovedadasignacion", null);
            long iddetnovedadasignacion = 0;
            if (c.moveToFirst()) {
                iddetnovedadasignacion = c.getLong(0);

            }
            result = String.valueOf(iddetnovedadasignacion);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Returns the highest incident id as text. On an empty table MAX yields NULL, which getLong
     * reads as 0, so the result is "0".
     */
    public String maxDetNovedadAsignacion() {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("select max(iddetnovedadasignacion) FROM  detnovedadasignacion", null);
            long id = 0;
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            result = String.valueOf(id);
        }catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Replaces the observation and sets estado 0, which releases the incident to
     * getDatosNovedadesSincronizacion and its count.
     */
    public String updateDetNovedadAsignacion(String iddetnovedad, String observacion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "0");
            values.put("observacion", observacion);
            long rows = db.update("detnovedadasignacion", values, "iddetnovedadasignacion" + "= ?", new String[]{iddetnovedad});
            result = "OK UP DETNOVEDAD";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Reads the next incident at estado 0. The returned object has no setters called when none is
     * pending.
     */
    public TDetNovedadAsignacion getDatosNovedadesSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "detnovedadasignacion"+ " WHERE estado = '0' LIMIT 1";
        TDetNovedadAsignacion datos = new TDetNovedadAsignacion();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setIddetnovedadasignacion(cursor.getInt(cursor.getColumnIndex("iddetnovedadasignacion")));
                datos.setIdnovedad(cursor.getInt(cursor.getColumnIndex("idnovedad")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                datos.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                datos.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Reads one incident by id. The id is quoted and matched through integer affinity, and an
     * unknown id gives an object with no setters called.
     */
    public TDetNovedadAsignacion getDatosNovedad(Integer iddetnovedad) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "detnovedadasignacion"+ " WHERE iddetnovedadasignacion"+" = '" + iddetnovedad + "' ";
        TDetNovedadAsignacion datos = new TDetNovedadAsignacion();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setIddetnovedadasignacion(cursor.getInt(cursor.getColumnIndex("iddetnovedadasignacion")));
                datos.setIdnovedad(cursor.getInt(cursor.getColumnIndex("idnovedad")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                datos.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                datos.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Writes whatever estado the caller passes. getNovedadSinFotosParaSincronizar looks for estado
     * 1.
     */
    public String updateNovedadesSincronizada(String iddetnovedad, String estado) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", estado);

            long rows = db.update("detnovedadasignacion", values, "iddetnovedadasignacion" + "= ?", new String[]{iddetnovedad});
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts incidents at estado 0, the same set getDatosNovedadesSincronizacion reads from.
     */
    public int getCantidadNovedadesSinSincronizar() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "detnovedadasignacion" + " WHERE estado = '0'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
        } finally {

            return rows;
        }
    }

    public int getNovedadSinFotosParaSincronizar() {
        // Returns the id of the first incident at estado 1 when it has no photos left at estado 0,
        // linked through imagenes.idsincro. It returns -1 otherwise or on error. For example,
        // incident 9 with two photos at estado 0 gives -1, and after updateImagen sets both to 1
        // it gives 9.
        int cantidad = 0;
        int iddetnovedad = -1;
        try {
            // 1) verificando las novedades por sincronizar
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT iddetnovedadasignacion  FROM " + "detnovedadasignacion" + " WHERE estado = '1' LIMIT 1 ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                iddetnovedad = cursor.getInt(cursor.getColumnIndex("iddetnovedadasignacion"));
            }

            // 2) verificando si existen fotos para enviar
            if (iddetnovedad > 0) {
                // Photos are tied to the incident through idsincro. Only the first estado-1
                // incident is examined, so a later one is not tried while the first still has
                // photos pending.
                selectQuery = "SELECT * FROM " + "imagenes" + " WHERE estado = '0' and  idsincro = '" + iddetnovedad + "'";
                cursor = db.rawQuery(selectQuery, null);
                cantidad = cursor.getCount();
            } else {
                cantidad = 0;
            }
            //3) cerrando cursor
            cursor.close();

        } catch (Exception ex) {
            return -1;
        }
        // the novedad is only returned when it has no pending photos
        if (cantidad > 0) {
            iddetnovedad = -1;
        } else if (cantidad != 0) {
            iddetnovedad = -1;
        }
        return iddetnovedad;

    }

    /**
     * Empties the client catalog. getRutas and getIdRutas find clients by name, so routes stay
     * unreachable until clients are reloaded.
     */
    public String delClientes() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "clientes";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * idcliente is the key and cliente is UNIQUE, so a repeated id or name is not stored while
     * "CORRECTO" is still returned.
     */
    public String insertCliente(TClientes cliente) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idcliente", cliente.getId());
            values.put("cliente", cliente.getCliente());
            long rows = db.insert("clientes", null, values);
            result = "CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Client names sorted alphabetically; null if the query fails.
     */
    public ArrayList<String> getClientes() {

        ArrayList<String> clientesList;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "clientes"+ " ORDER BY cliente";
            clientesList = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    clientesList.add(cursor.getString(cursor.getColumnIndex("cliente")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            clientesList = null;
        }
        return clientesList;

    }

    /**
     * Empties the route catalog.
     */
    public String delRutas() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "rutas";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * rutas has no key or UNIQUE column, so loading the same route twice stores it twice.
     */
    public String insertRutas(TRutas ruta) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idruta", ruta.getId());
            values.put("ruta", ruta.getRuta());
            values.put("idcliente", ruta.getIdcliente());
            long rows = db.insert("rutas", null, values);
            result = "CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * The nested SELECT maps the client name to its idcliente. An unknown name makes it NULL, the
     * equality never holds, and the list comes back empty.
     */
    public ArrayList<String> getRutas(String cliente) {

        ArrayList<String> rutasList;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "rutas"+ " WHERE idcliente = (SELECT idcliente FROM clientes WHERE cliente = ? ) ORDER BY ruta";
            rutasList = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{cliente});
            if (cursor.moveToFirst()) {
                do {
                    rutasList.add(cursor.getString(cursor.getColumnIndex("ruta")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            rutasList = null;
        }
        return rutasList;

    }

    /**
     * Returns the idruta for a route name within a client, keeping the last row when several
     * match. It gives "" when none matches and the exception text on error.
     */
    public String getIdRutas(String cliente,String ruta) {

        String rutasid;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT idruta FROM " + "rutas"+ " WHERE  ruta = ?" +"  and idcliente = (SELECT idcliente FROM clientes WHERE cliente = ? )"+" ORDER BY ruta";
            rutasid = "";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{ruta, cliente});
            if (cursor.moveToFirst()) {
                do {
                    rutasid= cursor.getString(cursor.getColumnIndex("idruta"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            rutasid = ex.toString();
        }
        return rutasid;

    }

    /** The name of the client with this idcliente, null when there is none. */
    public String getCliente(String idcliente) {
        return getValor("SELECT cliente FROM clientes WHERE idcliente = ?", idcliente);
    }

    /** The idcliente of the client with this name, null when there is none. */
    public String getIdCliente(String cliente) {
        return getValor("SELECT idcliente FROM clientes WHERE cliente = ?", cliente);
    }

    /** The name of the route with this idruta, null when there is none. */
    public String getRuta(String idruta) {
        return getValor("SELECT ruta FROM rutas WHERE idruta = ?", idruta);
    }

    /** The first column of the query's first row for the value; null when there is none or the value is null. */
    private String getValor(String query, String valor) {
        String resultado = null;
        // rawQuery does not accept a null bind argument, so a null input returns null without
        // querying.
        if (valor != null) {
            Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{valor});
            if (cursor.moveToFirst()) {
                resultado = cursor.getString(0);
            }
            cursor.close();
        }
        return resultado;
    }

    /**
     * Counts appointments with this idcita; idcita is the primary key, so the count is 0 or 1.
     */
    public int verificarCita(Integer idcita) {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "citas"+" WHERE idcita = '" + idcita +"';";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Upsert on idcita. A new id is inserted; an existing one is overwritten only when opcion is
     * 0. The result is "CORRECTO" either way.
     */
    public String insertCitas(TCitas cita, Integer opcion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row

            ContentValues values = new ContentValues();
            values.put("idcita", cita.getId());
            values.put("datos", cita.getDatos());

            int cant = verificarCita(cita.getId());
            if(cant>0){
                if(opcion == 0){
                    long rows = db.update("citas", values, " idcita = '"+ cita.getId() +"'", null);
                }

            }else {
                long rows = db.insert("citas", null, values);
            }

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Returns every stored appointment as an id and data pair, in no guaranteed order.
     */
    public ArrayList<TCustomCitas> getListaCitas() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "citas";

        ArrayList<TCustomCitas> citasList = new ArrayList<TCustomCitas>();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                TCustomCitas cc = new TCustomCitas();
                cc.setIdCita(cursor.getString(cursor.getColumnIndex("idcita")));
                cc.setDatos(cursor.getString(cursor.getColumnIndex("datos")));
                citasList.add(cc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return citasList;
    }

    /**
     * Queues an appointment state change. estadoenvio defaults to 0, which
     * getCitasUpSincronizacion reads. A non-numeric idcita makes Integer.valueOf throw, and the
     * exception text is returned.
     */
    public String insertCitasUp(String estado, String idcita) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idcita", Integer.valueOf(idcita));
            values.put("estadocita", estado);

            long rows = db.insert("citasup", null, values);
            result = "CORRECTO";

        }catch (Exception ex){
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Reads the next queued change with estadoenvio 0; when none is queued it returns an object
     * with no setters called.
     */
    public TCitasUp getCitasUpSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "citasup"+ " WHERE estadoenvio = '0' LIMIT 1";
        TCitasUp datos = new TCitasUp();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setId(cursor.getInt(cursor.getColumnIndex("idcita")));
                datos.setEstado(cursor.getString(cursor.getColumnIndex("estadocita")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * citasup has no key, so this sets estadoenvio 2 on every queued change for the appointment at
     * once, not only the one just read.
     */
    public String updateCitaSincronizada(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estadoenvio", "2");

            long rows = db.update("citasup", values, "idcita" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts every citasup row, sent or not.
     */
    public int getCantidadCitasUP() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "citasup"+ " ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
        } finally {
            return rows;
        }
    }

    /**
     * Empties the citas table; rows in citasup are not touched.
     */
    public String delCitasUpTodos() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "citas";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * idnotificacion is the primary key, so a repeated notification is not stored. estado starts
     * at the default 0.
     */
    public String insertNotificacion(TNotificaciones notificacion) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idnotificacion", notificacion.getId());
            values.put("notificacion", notificacion.getNotificacion());
            values.put("idtransaccion", notificacion.getIdtransaccion());
            values.put("tipo_notificacion", notificacion.getTipo_notificacion());

            long rows = db.insert("notificaciones", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Sets estado 3 by notification id; the two trip updates below only act on rows already at 3
     * or 4.
     */
    public String updateNotificacionAceptada(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "3");

            long rows = db.update("notificaciones", values, "idnotificacion" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Moves notifications for a transaction from estado 3 to 4. A row still at 0 is left as it is,
     * so the order is accept first, then start.
     */
    public String updateNotificacionInicioDeViaje(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "4");

            long rows = db.update("notificaciones", values, "idtransaccion" + "= '" + id+"' and estado= '3'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Moves notifications for a transaction from estado 4 to 5; a row never set to 4 is left
     * unchanged.
     */
    public String updateNotificacionFinDeViaje(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "5");

            long rows = db.update("notificaciones", values, "idtransaccion" + "= '" + id+"' and estado= '4'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * All notifications, highest idnotificacion first.
     */
    public ArrayList<TNotificaciones> getListaNotificaciones() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "notificaciones" + " ORDER BY idnotificacion DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<TNotificaciones> listaNotificaciones = new ArrayList<TNotificaciones>();
        if (cursor.moveToFirst()) {
            do {
                TNotificaciones datos = new TNotificaciones();
                datos.setId(cursor.getInt(cursor.getColumnIndex("idnotificacion")));
                datos.setIdtransaccion(cursor.getInt(cursor.getColumnIndex("idtransaccion")));
                datos.setNotificacion(cursor.getString(cursor.getColumnIndex("notificacion")));
                datos.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
                datos.setTipo_notificacion(cursor.getString(cursor.getColumnIndex("tipo_notificacion")));
                listaNotificaciones.add(datos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaNotificaciones;
    }

    /**
     * Only notifications at estado 3. Once updateNotificacionInicioDeViaje moves one to 4, it
     * leaves this list.
     */
    public ArrayList<TNotificaciones> getListaNotificacionesViajesAceptados() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "notificaciones"+ " WHERE estado= '3'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<TNotificaciones> listaNotificaciones = new ArrayList<TNotificaciones>();
        if (cursor.moveToFirst()) {
            do {
                TNotificaciones datos = new TNotificaciones();
                datos.setId(cursor.getInt(cursor.getColumnIndex("idnotificacion")));
                datos.setIdtransaccion(cursor.getInt(cursor.getColumnIndex("idtransaccion")));
                datos.setNotificacion(cursor.getString(cursor.getColumnIndex("notificacion")));
                datos.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
                datos.setTipo_notificacion(cursor.getString(cursor.getColumnIndex("tipo_notificacion")));
                listaNotificaciones.add(datos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaNotificaciones;
    }

    /**
     * Empties the notifications table.
     */
    public String delNotificaciones() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "notificaciones";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * Deletes one notification by id; an unknown id deletes nothing and still returns "OK".
     */
    public String delNotificacion(Integer idnotificacion) {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "notificaciones" + " WHERE idnotificacion='" + idnotificacion + "';";

            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Queues a unit at estado 0 for getDatosRecuperadosSincronizacion. The table has no key, so a
     * repeated unit makes a second row.
     */
    public String insertRecuperados(String unidad) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row
            ContentValues values = new ContentValues();
            values.put("unidad", unidad);
            values.put("estado", 0);
            long rows = db.insert("recuperados", null, values);
            result = "CORRECTO";
        }catch (Exception ex){
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Returns the unidad of one row at estado 0, "" when none is waiting, and "ERROR" when the
     * query fails.
     */
    public String getDatosRecuperadosSincronizacion() {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT *  FROM " + "recuperados"+ " WHERE estado = '0' LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("unidad"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            result = "ERROR";
        }
        return result;
    }

    /**
     * Sets estado 1 on every row with this unidad, so duplicates queued for the same unit are all
     * cleared together.
     */
    public String updateRecuperadosSincronizada(String unidad) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "1");

            long rows = db.update("recuperados", values, "unidad" + "= ?", new String[]{unidad});
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    // Verificando si ya existe el viaje en la tabla radar
    public int verificarRadar(Integer idviaje) {
        // Counts radar rows for this trip; idviaje is the primary key, so the result is 0 or 1.
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "radar"+" WHERE idviaje = '" + idviaje +"';";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Upsert keyed by idviaje with no opcion switch: an existing trip is always overwritten.
     */
    public String insertVerificandoRadar(TRadar radar) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row
            ContentValues values = new ContentValues();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();

            values.put("idviaje", radar.getIdviaje());
            values.put("contenedor", radar.getContenedor());
            values.put("placavehiculo", radar.getPlacavehiculo());
            values.put("marca", radar.getMarca());
            values.put("fecha", radar.getFecha());
            values.put("color", radar.getColor());
            values.put("latitud", radar.getLatitud());
            values.put("longitud", radar.getLongitud());
            // fecha_registro is stamped from the device clock on every insert and update, so an
            // update resets the age that delRadar checks.
            values.put("fecha_registro", dateFormat.format(date));

            int cant = verificarRadar(radar.getIdviaje());
            long rows;
            if(cant>0){
                    rows = db.update("radar", values, " idviaje = '"+ radar.getIdviaje() +"'", null);
                result = "CORRECTO UPDATE";
            }else {
                rows = db.insert("radar", null, values);
                result = "CORRECTO INSERT";
            }
        }catch (Exception ex){
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Plate numbers of all radar rows, sorted; null on error.
     */
    public ArrayList<String> getRadar() {
        ArrayList<String> tipolista ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  placavehiculo" +" FROM " + "radar"+" ORDER BY placavehiculo";
            tipolista = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipolista.add(cursor.getString(cursor.getColumnIndex("placavehiculo")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipolista = null;
        }
        return tipolista;
    }

    /**
     * Starts at -1, so a failed query returns -1 and can be told apart from an empty table, which
     * gives 0.
     */
    public int cantidadRegistrosRadar() {
        int rows = -1;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "radar";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Every radar row as a TRadar; fecha_registro is not copied, and a query error gives null.
     */
    public ArrayList<TRadar> getListaRadar() {
        ArrayList<TRadar> listaRadar;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "radar";
            listaRadar = new ArrayList<TRadar>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TRadar radar = new TRadar();
                    radar.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));
                    radar.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                    radar.setPlacavehiculo(cursor.getString(cursor.getColumnIndex("placavehiculo")));
                    radar.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    radar.setMarca(cursor.getString(cursor.getColumnIndex("marca")));
                    radar.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                    radar.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
                    radar.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
                    listaRadar.add(radar);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            listaRadar = null;
        }
        return listaRadar;
    }

    /**
     * Finds a radar row by plate and keeps the last row when several match. With no match it
     * returns an empty TRadar, and on error null.
     */
    public TRadar getIdViajeRadar(String placa) {
        TRadar radar;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "radar"+ " WHERE  placavehiculo = ?";
            radar = new TRadar();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{placa});
            if (cursor.moveToFirst()) {
                do {
                    radar.setIdviaje(cursor.getInt(cursor.getColumnIndex("idviaje")));
                    radar.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                    radar.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                    radar.setFecha_registro(cursor.getString(cursor.getColumnIndex("fecha_registro")));
                    radar.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
                    radar.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            radar = null;
        }
        return radar;
    }

    /**
     * Deletes radar rows whose fecha_registro text sorts earlier than the current UTC time minus
     * 24 hours.
     */
    public String delRadar() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String delQuery = "DELETE  FROM " + "radar" + " WHERE fecha_registro < datetime('now','-24 hours' ) ";

            db.execSQL(delQuery);
            result = "OK DEL RADAR";
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    // METODOS PARA LOS FORMULARIOS
    public String delFormularios() {

        // Empties the formularios table, including rows still waiting at estado 1.
        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "formularios";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * Counts forms at estado 1, the set getDatosFormularioSincronizacion draws from.
     */
    public int getCantidadFormulariosSinSincronizacion() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "formularios" + " WHERE estado = '1'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {

        } finally {
            return rows;
        }
    }

    /**
     * Returns the highest form _id as text, or "0" on an empty table; insertVerificandoFormularios
     * uses it to report the id of a new row.
     */
    public String maxFormulario() {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("select max(_id) FROM  formularios", null);
            long id = 0;
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            result = String.valueOf(id);
        }catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts forms with this _id; the key makes the result 0 or 1.
     */
    public int verificarFormulario(Integer id) {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "formularios"+" WHERE _id = '" + id +"';";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }
    }

    /**
     * Saves a form and returns its _id as text. An id above 0 updates that row; otherwise a new
     * row is inserted. Both paths set estado 1, which queues the form again.
     */
    public String insertVerificandoFormularios(TFormularios formulario) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // creating the row

            ContentValues values = new ContentValues();
            values.put("idformulario", formulario.getIdformulario());
            values.put("json", formulario.getJson());
            values.put("contenedor", formulario.getContenedor());
            values.put("estado", "1");

            long rows;
            result = "";
            // For example, an id of 0 inserts a row; if the largest _id becomes 12, "12" is
            // returned, and a later save with id 12 updates that row and returns "12".
            if(formulario.getId()>0){
                rows = db.update("formularios", values, "_id " + " = '"+ formulario.getId() +"'", null);
                result = String.valueOf(formulario.getId());
            }else {
                rows = db.insert("formularios", null, values);
                result = maxFormulario();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Reads the next form at estado 1; when none is waiting the object has no setters called.
     */
    public TFormularios getDatosFormularioSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "formularios"+ " WHERE estado = '1' LIMIT 1";
        TFormularios datos = new TFormularios();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setIdformulario(cursor.getInt(cursor.getColumnIndex("idformulario")));
                datos.setJson(cursor.getString(cursor.getColumnIndex("json")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Reads one form by _id given as text; an unknown id returns an object with no setters called.
     */
    public TFormularios getUnFormulario(String idFormulario) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "formularios"+ " WHERE _id = ?;";
        TFormularios datos = new TFormularios();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{idFormulario});

        if (cursor.moveToFirst()) {
            do {
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setIdformulario(cursor.getInt(cursor.getColumnIndex("idformulario")));
                datos.setJson(cursor.getString(cursor.getColumnIndex("json")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    public ArrayList<TFormularios> getFormularios() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "formularios" + " ";
        ArrayList<TFormularios> listaFormularios = new ArrayList<TFormularios>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A new cursor sits before the first row, so moveToNext here lands on row 0 just as
        // moveToFirst would.
        if (cursor.moveToNext()) {
            do {
                TFormularios datos = new TFormularios();
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setIdformulario(cursor.getInt(cursor.getColumnIndex("idformulario")));
                datos.setJson(cursor.getString(cursor.getColumnIndex("json")));
                datos.setContenedor(cursor.getString(cursor.getColumnIndex("contenedor")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));

                listaFormularios.add(datos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaFormularios;
    }

    /**
     * Sets estado 0, which removes the form from the estado-1 queue and its count. Other tables
     * mark sent rows with 2; this one uses 0.
     */
    public String updateFormularioSincronizada(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "0");

            long rows = db.update("formularios", values, "_id" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    // TIPOS FORMULARIOS
    public String delTipoFormularios() {

        // Empties the form template catalog.
        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "tipoformulario";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    /**
     * idformulario is the primary key, so a template id that already exists is not stored again,
     * yet "CORRECTO" is returned.
     */
    public String insertTipoFormularios(TTipoFormularios tipoFormularios) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idformulario", tipoFormularios.getIdformulario());
            values.put("nombreformulario", tipoFormularios.getNombre_formulario());
            values.put("formulario", tipoFormularios.getFormulario());

            long rows = db.insert("tipoformulario", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Template names sorted alphabetically; null on error.
     */
    public ArrayList<String> getTipoFormularios() {
        ArrayList<String> tipoformlist ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "tipoformulario"+" ORDER BY nombreformulario";
            tipoformlist = new ArrayList<String>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    tipoformlist.add(cursor.getString(cursor.getColumnIndex("nombreformulario")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            tipoformlist = null;
        }
        return tipoformlist;
    }

    /**
     * Looks up a template by name. nombreformulario is not unique, so the last matching row wins.
     * No match gives an empty object and an error gives null.
     */
    public TTipoFormularios getFormulario(String nombre_formulario) {
        TTipoFormularios formularios;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  *" +"  FROM " + "tipoformulario"+" WHERE nombreformulario = ?;";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{nombre_formulario});

            formularios = new TTipoFormularios();
            if (cursor.moveToFirst()) {
                do {

                    formularios.setFormulario(cursor.getString(cursor.getColumnIndex("formulario")));
                    formularios.setIdformulario(cursor.getInt(cursor.getColumnIndex("idformulario")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            formularios = null;
        }
        return formularios;
    }

    /**
     * Looks up a template by id, quoted and matched through integer affinity; same empty-object
     * and null cases as getFormulario.
     */
    public TTipoFormularios getFormularioId(Integer id_formulario) {
        TTipoFormularios formularios;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  *" +"  FROM " + "tipoformulario"+" WHERE idformulario = '" + id_formulario+"';";
            Cursor cursor = db.rawQuery(selectQuery, null);

            formularios = new TTipoFormularios();
            if (cursor.moveToFirst()) {
                do {

                    formularios.setFormulario(cursor.getString(cursor.getColumnIndex("formulario")));
                    formularios.setIdformulario(cursor.getInt(cursor.getColumnIndex("idformulario")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            formularios = null;
        }
        return formularios;
    }

    /**
     * Stores a signature path at estado 1, queueing it for getDatosFirmasSincronizacion.
     */
    public String insertFirmas(TFirmas firmas) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idsincro", firmas.getIdsincro());
            values.put("firma", firmas.getPath_firma());
            values.put("estado", "1");

            long rows = db.insert("firmas", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Sets estado 0, taking the signature out of the estado-1 queue.
     */
    public String updateFirmaSincronizada(Integer id) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("estado", "0");
            long rows = db.update("firmas", values, "_id" + "= '" + id+"'", null);
            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Counts signatures still at estado 1.
     */
    public int getCantidadFirmasSinSincronizacion() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "firmas" + " WHERE estado = '1'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {

        } finally {
            return rows;
        }
    }

    /**
     * Reads the next signature at estado 1; idsincro is not copied, and with none waiting the
     * object has no setters called.
     */
    public TFirmas getDatosFirmasSincronizacion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + "firmas"+ " WHERE estado = '1' LIMIT 1";
        TFirmas datos = new TFirmas();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                datos.setPath_firma(cursor.getString(cursor.getColumnIndex("firma")));
                datos.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return datos;
    }

    /**
     * Counts transport catalog rows; errors give 0.
     */
    public int getCantidadTransportes() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "transporte";
            Cursor cursor = db.rawQuery(selectQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
        } finally {
            return rows;
        }
    }

    /**
     * Adds one unrecovered-unit record; the table has no key, so repeated records are kept.
     */
    public String insertSinRecuperar(TSinRecuperar sinRecuperar) {
        String result = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("unidad", sinRecuperar.getUnidad());
            values.put("fecha", sinRecuperar.getFecha());
            values.put("otros", sinRecuperar.getOtros());
            values.put("localizacion", sinRecuperar.getLocalizacion());
            values.put("latitud", sinRecuperar.getLatitud());
            values.put("longitud", sinRecuperar.getLongitud());

            long rows = db.insert("sinrecuperar", null, values);

            result = "CORRECTO";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = ex.toString();
        }
        return result;
    }

    /**
     * Empties the sinrecuperar table.
     */
    public String delSinRecuperar() {

        String result = "OK";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String delQuery = "DELETE  FROM " + "sinrecuperar";
            db.execSQL(delQuery);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * Every unrecovered-unit record in no guaranteed order; null when the query fails.
     */
    public ArrayList<TSinRecuperar> getListaSinRecuperar() {
        ArrayList<TSinRecuperar> sinRecuperarlist ;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT *  FROM " + "sinrecuperar";
            sinRecuperarlist = new ArrayList<TSinRecuperar>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TSinRecuperar sinRecuperar=new TSinRecuperar();

                    sinRecuperar.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")));
                    sinRecuperar.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                    sinRecuperar.setOtros(cursor.getString(cursor.getColumnIndex("otros")));
                    sinRecuperar.setLocalizacion(cursor.getString(cursor.getColumnIndex("localizacion")));
                    sinRecuperar.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
                    sinRecuperar.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));

                    sinRecuperarlist.add(sinRecuperar);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sinRecuperarlist = null;
        }
        return sinRecuperarlist;

    }

    /**
     * Counts unrecovered-unit records; errors give 0.
     */
    public int cantidadRegistrosSinRecuperar() {
        int rows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT  * FROM " + "sinrecuperar";
            Cursor cursor = db.rawQuery(countQuery, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return rows;
        }

    }

    /**
     * Runs only when the database file does not exist yet. The statements run in order inside one
     * try block, so an exception ends the sequence at that point and is discarded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // fecha defaults to the insert time, which delAsignacionViejas relies on. estado
            // defaults to 0, so an assignment joins the estado-1 queue only through
            // updateValidacionSellos.
            db.execSQL("create table asignacion(_id integer primary key autoincrement,idviaje text DEFAULT '',contenedor text DEFAULT '',unidad text DEFAULT '',conductor text DEFAULT '',placa text DEFAULT '',trailer text DEFAULT '',celular text DEFAULT '',sellosmecanicos text DEFAULT '',sellounidad text DEFAULT '',color_cabina text DEFAULT '',color_contenedor text DEFAULT '',tamcontenedor text DEFAULT '',transporte text DEFAULT '',marcavehiculo text DEFAULT '',tiporeporte text DEFAULT '',idruta text DEFAULT '',observacion text DEFAULT '',fecha_instalacion DATETIME DEFAULT CURRENT_TIMESTAMP,fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0,validacionsellos text DEFAULT '',cliente text DEFAULT '');");
            // estado defaults to 0, the state getImagenParaSubir selects, and fecha records the
            // insert time used by its 20-second check.
            db.execSQL("create table imagenes(_id integer primary key autoincrement,contenedor text,idviaje text DEFAULT '',tipo text DEFAULT '',dettipo text DEFAULT '',imagen text,estado integer DEFAULT 0,latitud double DEFAULT 0,longitud double DEFAULT 0,idsincro integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            // A single-column table with no key; the seed row at the end gives getFechaSync and
            // updateSyncro a row to work on.
            db.execSQL("create table syncro(fecha DATETIME);");
            db.execSQL("create table transporte(idtransporte integer primary key autoincrement,transporte text UNIQUE);");
            db.execSQL("create table colorcabina(idcolorcabina integer primary key autoincrement,colorcabina text UNIQUE);");
            db.execSQL("create table marcavehiculo(idmarcavehiculo integer primary key autoincrement,marcavehiculo text UNIQUE);");
            // This table's key is named id rather than _id; getRastreo and
            // updateRastreoSincronizada use that name.
            db.execSQL("create table localizacion(id integer primary key autoincrement,latitud text DEFAULT '',longitud text DEFAULT '',altura text DEFAULT '',rumbo text DEFAULT '',velocidad text DEFAULT '',precision text DEFAULT '',fecha text DEFAULT '',fecha_movi DATETIME DEFAULT CURRENT_TIMESTAMP,bateria text DEFAULT '',estado integer DEFAULT 0);");
            db.execSQL("create table inspecciones(_id integer primary key autoincrement,idviaje integer,idinspeccion integer DEFAULT 0,contenedor text DEFAULT '',json text DEFAULT '',fecha DATETIME DEFAULT CURRENT_TIMESTAMP,fecha_inicial DATETIME ,fecha_final DATETIME ,tipo_inspeccion text DEFAULT '',estado integer DEFAULT 0);");
            db.execSQL("create table tipoinspeccion(idtipoinspeccion integer ,fotos text ,firmas text ,inspeccion text UNIQUE);");
            db.execSQL("create table tipoestadocita(idtipoestado integer primary key,estadocita text UNIQUE);");
            db.execSQL("create table citas(idcita integer primary key,estadocita text,datos text,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            // citasup has no primary key, so several queued changes can share one idcita.
            db.execSQL("create table citasup(idcita integer ,estadocita text,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            db.execSQL("create table notificaciones(idnotificacion integer primary key,notificacion text,estado integer DEFAULT 0,idtransaccion integer DEFAULT 0,tipo_notificacion text,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            // recuperados declares no defaults, so insertRecuperados sets estado 0 itself.
            db.execSQL("create table recuperados(estado integer,unidad text);");
            db.execSQL("create table clientes(idcliente integer primary key autoincrement,cliente text UNIQUE);");
            db.execSQL("create table rutas(idruta integer,idcliente integer,ruta text);");
            db.execSQL("create table novedades(idnovedad integer primary key,subtipo integer,novedad text);");
            // fecha has no default here; insertDetNovedadAsignacion supplies current_timestamp.
            db.execSQL("create table detnovedadasignacion(iddetnovedadasignacion integer primary key autoincrement,idviaje integer,idnovedad integer,observacion text,fecha DATETIME,estado integer);");
            // idviaje is the primary key, matching the key insertVerificandoRadar uses for its
            // upsert.
            db.execSQL("create table radar(idviaje integer primary key,contenedor text,placavehiculo text DEFALUT '',marca text DEFALUT '',color text DEFALUT '',latitud double DEFAULT 0,longitud double DEFAULT 0,fecha DATETIME,fecha_registro DATETIME);");
            db.execSQL("create table formularios(_id integer primary key autoincrement,idformulario integer DEFAULT 0,json text DEFAULT '',contenedor text DEFAULT '',fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0);");
            db.execSQL("create table tipoformulario(idformulario integer primary key,nombreformulario text,formulario text);");
            db.execSQL("create table firmas(_id integer primary key autoincrement,firma text,estado integer DEFAULT 0,idsincro integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
            db.execSQL("create table sinrecuperar(unidad text,fecha text DEFALUT '',otros text DEFALUT '',localizacion text DEFALUT '',latitud double DEFAULT 0,longitud double DEFAULT 0);");
            // Seeds the single syncro row that getFechaSync reads and updateSyncro overwrites.
            db.execSQL("insert into syncro (fecha) values('2015/01/01 00:00')");
        } catch (Exception e) {

        }
    }

    /**
     * Runs whenever the stored version is below SCHEMA_VERSION, whatever oldVersion is. Each
     * statement has its own try, so one failure does not stop the rest. syncro, transporte,
     * marcavehiculo, localizacion and tipoinspeccion are not dropped and keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping asignacion discards every stored assignment, including those still waiting
            // at estado 1.
            db.execSQL("DROP TABLE IF EXISTS asignacion;");
        } catch (Exception e) {

        }
        try {
            // Must match the definition in onCreate, so that upgraded and freshly created
            // databases have the same columns.
            db.execSQL("create table asignacion(_id integer primary key autoincrement,idviaje text DEFAULT '',contenedor text DEFAULT '',unidad text DEFAULT '',conductor text DEFAULT '',placa text DEFAULT '',trailer text DEFAULT '',celular text DEFAULT '',sellosmecanicos text DEFAULT '',sellounidad text DEFAULT '',color_cabina text DEFAULT '',color_contenedor text DEFAULT '',tamcontenedor text DEFAULT '',transporte text DEFAULT '',marcavehiculo text DEFAULT '',tiporeporte text DEFAULT '',idruta text DEFAULT '',observacion text DEFAULT '',fecha_instalacion DATETIME DEFAULT CURRENT_TIMESTAMP,fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0,validacionsellos text DEFAULT '',cliente text DEFAULT '');");
        } catch (Exception e) {

        }

        try {
            // Dropping inspecciones discards inspections that have not been sent yet.
            db.execSQL("DROP TABLE IF EXISTS inspecciones");
        } catch (Exception ex) {

        }

        try {
            db.execSQL("create table inspecciones(_id integer primary key autoincrement,idviaje integer,idinspeccion integer DEFAULT 0,contenedor text DEFAULT '',json text DEFAULT '',fecha DATETIME DEFAULT CURRENT_TIMESTAMP,fecha_inicial DATETIME ,fecha_final DATETIME ,tipo_inspeccion text DEFAULT '',estado integer DEFAULT 0);");
        } catch (Exception ex) {

        }

        try {
            // Dropping imagenes removes every photo row, queued or not.
            db.execSQL("DROP TABLE IF EXISTS imagenes;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table imagenes(_id integer primary key autoincrement,contenedor text,idviaje text DEFAULT '',tipo text DEFAULT '',dettipo text DEFAULT '',imagen text,estado integer DEFAULT 0,latitud double DEFAULT 0,longitud double DEFAULT 0,idsincro integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");

        } catch (Exception e) {

        }

        try {
            // Appointment state catalog, dropped and recreated empty until it is reloaded.
            db.execSQL("DROP TABLE IF EXISTS tipoestadocita;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table tipoestadocita(idtipoestado integer primary key,estadocita text UNIQUE);");
        } catch (Exception e) {

        }

        try {
            // Stored appointments are dropped and the table recreated empty.
            db.execSQL("DROP TABLE IF EXISTS citas;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table citas(idcita integer primary key,estadocita text,datos text,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        } catch (Exception e) {

        }

        try {
            // Queued appointment changes are dropped along with the table.
            db.execSQL("DROP TABLE IF EXISTS citasup;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table citasup(idcita integer ,estadocita text,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        } catch (Exception e) {

        }

        try {
            // Notifications and their estado progress are lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS notificaciones;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table notificaciones(idnotificacion integer primary key,notificacion text,estado integer DEFAULT 0,idtransaccion integer DEFAULT 0,tipo_notificacion text,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        } catch (Exception e) {

        }

        try {
            // Cab color catalog recreated empty; transporte and marcavehiculo are not dropped
            // here.
            db.execSQL("DROP TABLE IF EXISTS colorcabina;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table colorcabina(idcolorcabina integer primary key autoincrement,colorcabina text UNIQUE);");
        } catch (Exception e) {

        }

        try {
            // Units queued for sync are dropped with the table.
            db.execSQL("DROP TABLE IF EXISTS recuperados;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table recuperados(estado integer,unidad text);");
        } catch (Exception e) {

        }

        try {
            // The client catalog is recreated empty, so getRutas and getIdRutas find nothing until
            // clients are loaded again.
            db.execSQL("DROP TABLE IF EXISTS clientes;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table clientes(idcliente integer primary key autoincrement,cliente text UNIQUE);");
        } catch (Exception e) {

        }

        try {
            // Routes are dropped and recreated alongside clients.
            db.execSQL("DROP TABLE IF EXISTS rutas;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table rutas(idruta integer,idcliente integer,ruta text);");
        } catch (Exception e) {

        }

        try {
            // The incident catalog is recreated empty, so insertDetNovedadAsignacion stores NULL
            // idnovedad until it is reloaded.
            db.execSQL("DROP TABLE IF EXISTS novedades");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table novedades(idnovedad integer primary key,subtipo integer,novedad text);");
        } catch (Exception e) {

        }

        try {
            // Recorded incidents, including those at estado 0 still waiting to be sent, are lost.
            db.execSQL("DROP TABLE IF EXISTS detnovedadasignacion");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table detnovedadasignacion(iddetnovedadasignacion integer primary key autoincrement,idviaje integer,idnovedad integer,observacion text,fecha DATETIME,estado integer);");
        } catch (Exception e) {

        }

        try {
            // Radar sightings are dropped and the table recreated empty.
            db.execSQL("DROP TABLE IF EXISTS radar;");
        } catch (Exception e) {

        }
        try {
            db.execSQL("create table radar(idviaje integer primary key,contenedor text,placavehiculo text DEFALUT '',marca text DEFALUT '',color text DEFALUT '',latitud double DEFAULT 0,longitud double DEFAULT 0,fecha DATETIME,fecha_registro DATETIME);");
        } catch (Exception e) {

        }

        try {
            // Saved forms, including those at estado 1 still waiting, are dropped.
            db.execSQL("DROP TABLE IF EXISTS formularios");
        } catch (Exception ex) {

        }

        try {
            db.execSQL("create table formularios(_id integer primary key autoincrement,idformulario integer DEFAULT 0,json text DEFAULT '',contenedor text DEFAULT '',fecha DATETIME DEFAULT CURRENT_TIMESTAMP,estado integer DEFAULT 0);");
        } catch (Exception ex) {

        }

        try {
            // Form templates are recreated empty until insertTipoFormularios reloads them.
            db.execSQL("DROP TABLE IF EXISTS tipoformulario;");
        } catch (Exception ex) {

        }

        try {
            db.execSQL("create table tipoformulario(idformulario integer primary key,nombreformulario text,formulario text);");
        } catch (Exception ex) {

        }

        try {
            // Queued signatures are dropped with the table.
            db.execSQL("DROP TABLE IF EXISTS firmas;");
        } catch (Exception ex) {

        }

        try {
            db.execSQL("create table firmas(_id integer primary key autoincrement,firma text,estado integer DEFAULT 0,idsincro integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
        } catch (Exception ex) {

        }

        try {
            // Unrecovered-unit records are dropped and the table recreated empty.
            db.execSQL("DROP TABLE IF EXISTS sinrecuperar;");
        } catch (Exception ex) {

        }

        try {
            db.execSQL("create table sinrecuperar(unidad text,fecha text DEFALUT '',otros text DEFALUT '',localizacion text DEFALUT '',latitud double DEFAULT 0,longitud double DEFAULT 0);");
        } catch (Exception ex) {

        }
    }
}
