/*
 * Stores vehicle records keyed by plate, plus a lookup table that maps state names to numeric ids,
 * in an on-device SQLite database. The estadoenvio column tracks sending: a new row defaults to 0
 * (pending). updateEstado resolves a state name through getEstado and sets the row back to 0.
 * getDatosVCarSincronizacion picks one pending row, and updateEstadoVCarPlacaSincronizado marks a
 * plate as sent (1). Any schema version change drops and recreates both tables.
 */
package rastreo.servicio_rastreo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ConsultasVcar extends SQLiteOpenHelper {

	private static final String DB_NAME = "vcar";
	private static final int SCHEMA_VERSION = 3;
	/**
	 * Opened as writable by the constructor; the methods below use their own local handles
	 * instead.
	 */
	private SQLiteDatabase db;	
	
	public ConsultasVcar(Context context) {
		super(context, "vcar",null, SCHEMA_VERSION);
		db = this.getWritableDatabase();
	}	

	/**
	 * Returns the number of rows for the plate. Because placa is the primary key, this is 0 or 1.
	 * Any exception also yields 0.
	 */
	public int verificarVehiculo(String placa) {
		int verificado = 0;
		try {
			String selectQuery = "SELECT  * FROM vcar WHERE placa = ?;";
			SQLiteDatabase db1 = this.getReadableDatabase();
			Cursor cursor = db1.rawQuery(selectQuery, new String[] { String.valueOf(placa) });
    		verificado=cursor.getCount();
    		cursor.close();
		} catch (Exception e) {
			verificado = 0;
			e.printStackTrace();
		}
		return verificado;
	}
	
	/**
	 * If the plate exists, the update only applies while estadoenvio is '1'. A row still pending
	 * (0) keeps its state, and update affects zero rows. A new row is inserted with estadoenvio
	 * defaulting to 0.
	 */
	public void insertVCar(TVcar vcar) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("placa", vcar.getPlaca());
			values.put("idestado", vcar.getIdestado());
				if (verificarVehiculo(vcar.getPlaca()) > 0)
				{
					long count = db.update("vcar", values, "placa = ? AND estadoenvio = '1'" , new String[] { String.valueOf(vcar.getPlaca()) });
				}
				else
				{
					  db.insert("vcar", null, values);	 
				}
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	/**
	 * Only placa and idestado are copied into each TVcar; estadoenvio and fecha are not read.
	 */
	public ArrayList<TVcar> getListaVCar() {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM vcar";
		ArrayList<TVcar> listaO = new ArrayList<TVcar>();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				
				TVcar o = new TVcar();
				
				o.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
				o.setIdestado(cursor.getInt(cursor.getColumnIndex("idestado")));
				
				listaO.add(o);
			} while (cursor.moveToNext());
		}
		cursor.close();	
		return listaO;
	}
	
	public int getCantidadVCar() {
		int cantidad = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT *  FROM vcar ";
			Cursor cursor = db.rawQuery(selectQuery, null);
			cantidad=cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			cantidad = 0;
		}
		return cantidad;
	}
	
	/**
	 * Only existing plates are updated; an unknown plate is not inserted, yet "OK" is still
	 * returned. An unknown state name resolves to id 0 through getEstado. Returns the exception
	 * text on failure.
	 */
	public String updateEstado(String placa,String estado) {
		String salida;
		try {
		 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idestado",getEstado(estado));
		// Resetting to 0 makes the row pending again, so getDatosVCarSincronizacion can pick it
		// up.
		values.put("estadoenvio", "0");
		if (this.verificarVehiculo(placa)>0) {
		long count =db.update("vcar", values , "placa = ?", new String[] { String.valueOf(placa) });
		}
		db.close();
		salida="OK";
		} catch (Exception e) {
		 
		e.printStackTrace();
		salida = e.toString();
		}
		return salida;
	}

	/**
	 * With LIMIT 1 the loop body runs at most once. If no row is pending, the returned TVcar is
	 * freshly constructed with no setter called, so callers must tell that case apart.
	 */
	public TVcar getDatosVCarSincronizacion() {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT *  FROM vcar WHERE estadoenvio = '0' LIMIT 1";
		
		TVcar datos = new TVcar();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {

				 
				datos.setIdestado(cursor.getInt(cursor.getColumnIndex("idestado")));
				datos.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return datos;
	}

	/**
	 * Resolves the plate's idestado to its state name with a subquery. Returns "" when the plate
	 * or the id has no match, and the exception text on error.
	 */
	public String getEstadoVCar(String placa) {
		String estado ="";
		 
		try {
			SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT estado FROM tipoestadovcar WHERE idestado=(SELECT idestado FROM vcar WHERE placa = ? LIMIT 1)";
 
		
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(placa) });
		if (cursor.moveToFirst()) {
			do {

				 
				estado = cursor.getString(cursor.getColumnIndex("estado"));

			} while (cursor.moveToNext());
		}
		cursor.close();
		} catch (Exception e) {
			estado= e.toString();
		}
		return estado;
	}

	/**
	 * Setting estadoenvio to '1' lets insertVCar update this plate again. The returned text
	 * includes the SQL after "OK ".
	 */
	public String updateEstadoVCarPlacaSincronizado(String placa) {
		String salida;
		try {
		 
		SQLiteDatabase db = this.getWritableDatabase();
		String updateQuery="UPDATE vcar SET  estadoenvio = '1' WHERE placa=?;";
		db.execSQL(updateQuery, new Object[] { String.valueOf(placa) }); 
		salida="OK " + updateQuery;
		} catch (Exception e) {
		e.printStackTrace();
		salida = e.toString();
		}
		return salida;
	}
	
	public int getCantidadTiposEstadosVcar() {
		int cantidad = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT *  FROM tipoestadovcar ";
			Cursor cursor = db.rawQuery(selectQuery, null);
			cantidad=cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			cantidad = 0;
		}
		return cantidad;
	}    
	
	/**
	 * Returns an empty list when there are no rows, but null if any exception occurs.
	 */
	public ArrayList<String> getTiposEstadosVcar() {
		ArrayList<String> salida = null;
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT  estado FROM tipoestadovcar ORDER BY estado";
			salida = new ArrayList<String>();
			 
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {					 
					salida.add(cursor.getString(cursor.getColumnIndex("estado")));
		
				} while (cursor.moveToNext());
			}
		
		} catch (Exception e) {
 
			salida= null;
		}
		return salida;
	}
	
	/**
	 * SQLiteDatabase.insert reports a conflict on the primary key or the UNIQUE estado as -1
	 * rather than throwing. A duplicate therefore still returns "CORRECTO".
	 */
	public String insertTipoEstadoVCar(TTipoEstadoVcar tipoestadovcar) {
		String salida;
		try {
		 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idestado", tipoestadovcar.getId());
		values.put("estado",tipoestadovcar.getEstado());
		 

		db.insert("tipoestadovcar", null , values);
		salida="CORRECTO";
		} catch (Exception e) {
		 
		e.printStackTrace();
		salida = e.toString();
		}
		
		return salida;
	} 
	
	/**
	 * Removes every state row without touching vcar rows, so existing idestado values may then
	 * match nothing.
	 */
	public String delTipoEstadosVCar() {
		String salida;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String delQuery = "DELETE  FROM tipoestadovcar";
			db.execSQL(delQuery);
			salida="OK";
		} catch (Exception e) {
			salida= e.toString();
		}
		return salida;
	}
	
	public String delVCar() {
		String salida;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String delQuery = "DELETE  FROM vcar";
			db.execSQL(delQuery);
			salida="OK";
		} catch (Exception e) {
			salida= e.toString();
		}
		return salida;
	}
	
 

	/**
	 * An unmatched name leaves the cursor empty, so moveToFirst is false and getInt throws. The
	 * catch then returns 0. For example, "unknown" gives 0.
	 */
	public int getEstado(String estado) {
		Integer salida;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery="SELECT  idestado FROM tipoestadovcar WHERE estado = ?;";
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(estado) });
			cursor.moveToFirst();
			salida= cursor.getInt(cursor.getColumnIndex("idestado"));
			cursor.close();
		} catch (Exception e) {
			salida= 0;
			
			e.printStackTrace();
		}
		return salida;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear tablas
		try {
			// Each CREATE sits in its own try, so a failure on one table does not stop creation of
			// the other.
			db.execSQL("create table vcar(placa text primary key,idestado integer,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
		} catch (Exception e) {
		}
		try {
			db.execSQL("create table tipoestadovcar(idestado integer primary key,estado text UNIQUE);");
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,int newVersion) {
		// Actualizar BD

		try {
			sqLiteDatabase.execSQL("DROP table vcar;");
			sqLiteDatabase.execSQL("create table vcar(placa text primary key,idestado integer,estadoenvio integer DEFAULT 0,fecha DATETIME DEFAULT CURRENT_TIMESTAMP);");
		} catch (Exception e) {
		}
		try {
			sqLiteDatabase.execSQL("DROP table tipoestadovcar;");
			sqLiteDatabase.execSQL("create table tipoestadovcar(idestado integer primary key,estado text UNIQUE);");
		} catch (Exception e) {
		}
	}
}
