/*
 * Saves DboEstacionamiento objects as rows of the IGME_ESTACIONAMIENTO table and reads them back.
 * Each row holds a date, three coordinates, a coordinate-system code, an NM_ERROR number and a
 * CD_FORMULARIO value. The date is the one field that is converted: AppDbDateParser turns it into
 * SQLite date text on write and parses it back on read. The coordinates are read back with
 * getString. Each method opens the database through the AppSQLiteHelper instance obtained with the
 * context, and the write methods return the object they were given.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Clase Logica del programa Provee acceso a la base de datos
 * 
 */
public class DbManagerEstacionamiento implements IDbManager
{

	/**
	 * The context is kept only to get the AppSQLiteHelper instance whenever a method runs.
	 */
	private Context context;

	public DbManagerEstacionamiento(Context context)
	{
		this.context = context;
	}

	@Override
	public Object insert(Object toInsert) throws SQLiteException
	{
		// Throws ClassCastException for any other type. CD_ESTACIONAMIENTO is not put into the
		// values and is filled in from the row id after the insert.
		DboEstacionamiento estacionamiento = (DboEstacionamiento) toInsert;
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para insertar
		ContentValues values = new ContentValues();
		// The date is written as text made by parseCalendarSQLiteDateStrig, and the read methods
		// turn it back with parseSQLiteDateString. Both conversions must keep the same text
		// format, or a row that is read back will not match what was written.
		values.put("FC_ESTACIONAMIENTO", AppDbDateParser.parseCalendarSQLiteDateStrig(estacionamiento.getFcEstacionamiento()));
		values.put("COORDS_X", estacionamiento.getCoordsX());
		values.put("COORDS_Y", estacionamiento.getCoordsY());
		values.put("COORDS_Z", estacionamiento.getCoordsZ());
		values.put("CD_SISTEMA_COORDENADAS", estacionamiento.getCdSistemaCoordenadas());
		values.put("NM_ERROR", estacionamiento.getNmError());
		values.put("CD_FORMULARIO", estacionamiento.getCdFormulario());

		// Insertamos el registro en la base de datos
		long insertedRowPrimaryKey = dbConn.insert("IGME_ESTACIONAMIENTO", null, values);

		// Comprobamos que no fue un error
		if (insertedRowPrimaryKey == -1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error insertando el Estacionamiento");

		// SQLiteDatabase.insert gives -1 on failure, otherwise the new row id, which is narrowed
		// to int for the key. Row id 9 becomes CD_ESTACIONAMIENTO 9.
		estacionamiento.setCdEstacionamiento((int)insertedRowPrimaryKey);
		return estacionamiento;
	}

	@Override
	public Object update(Object objectToUpdate) throws SQLiteException
	{
		DboEstacionamiento estacionamiento = (DboEstacionamiento) objectToUpdate;
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para actualizar
		ContentValues values = new ContentValues();
		// Every column, including the date and CD_FORMULARIO, is written again. An object loaded
		// earlier therefore overwrites the whole row, not just the fields that changed.
		values.put("FC_ESTACIONAMIENTO", AppDbDateParser.parseCalendarSQLiteDateStrig(estacionamiento.getFcEstacionamiento()));
		values.put("COORDS_X", estacionamiento.getCoordsX());
		values.put("COORDS_Y", estacionamiento.getCoordsY());
		values.put("COORDS_Z", estacionamiento.getCoordsZ());
		values.put("CD_SISTEMA_COORDENADAS", estacionamiento.getCdSistemaCoordenadas());
		values.put("NM_ERROR", estacionamiento.getNmError());
		values.put("CD_FORMULARIO", estacionamiento.getCdFormulario());
		
		

		// Condicion del update
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_ESTACIONAMIENTO_COLUMN_CD_ESTACIONAMIENTO);
		// The key goes in as decimal text for the ? placeholder. Exactly one updated row passes
		// the check; 0 (no row with that key) or any other count goes to the exception handler.
		String[] whereArgs = { String.format("%d", estacionamiento.getCdEstacionamiento()) };

		// Updateamos el registro en la base de datos
		int result = dbConn.update("IGME_ESTACIONAMIENTO", values, whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error actualizando el Estacionamiento");

		// The same object is returned, not a fresh read of the row.
		return estacionamiento;
	}

	@Override
	public Object delete(Object objectToDelete) throws SQLiteException
	{
		DboEstacionamiento estacionamiento = (DboEstacionamiento) objectToDelete;
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Condicion del delete
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_ESTACIONAMIENTO_COLUMN_CD_ESTACIONAMIENTO);
		// Only the key selects the row; the object's other fields are not used for the delete.
		String[] whereArgs = { String.format("%d", estacionamiento.getCdEstacionamiento()) };

		// Borramos el registro en la base de datos
		int result = dbConn.delete("IGME_ESTACIONAMIENTO", whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error eliminando el Estacionamiento");

		return estacionamiento;
	}

	@Override
	public Object getOne(String whereClause) throws SQLiteException
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Columns are read by name, so this order does not have to match the insert order. The
		// whereClause is raw SQL with null selection arguments, and a null clause matches every
		// row.
		String[] campos = { "CD_ESTACIONAMIENTO", "FC_ESTACIONAMIENTO",	"COORDS_X", "COORDS_Y", "COORDS_Z", "CD_SISTEMA_COORDENADAS", "NM_ERROR", "CD_FORMULARIO" };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = dbConn.query("IGME_ESTACIONAMIENTO", campos, whereClause, null, groupBy, having, orderBy);

		// There is no ORDER BY, so if several rows match, the first one SQLite returns is used. No
		// match gives null.
		if (cursor.moveToFirst()) {

			DboEstacionamiento estacionamiento = new DboEstacionamiento();
			
			estacionamiento.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
			// The stored date text is parsed back with the counterpart of the conversion used on
			// insert and update.
			estacionamiento.setFcEstacionamiento(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_ESTACIONAMIENTO"))));
			estacionamiento.setCoordsX(cursor.getString(cursor.getColumnIndex("COORDS_X")));
			estacionamiento.setCoordsY(cursor.getString(cursor.getColumnIndex("COORDS_Y")));
			estacionamiento.setCoordsZ(cursor.getString(cursor.getColumnIndex("COORDS_Z")));
			estacionamiento.setCdSistemaCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
			estacionamiento.setNmError(cursor.getInt(cursor.getColumnIndex("NM_ERROR")));
			estacionamiento.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
			
			// The cursor is closed on this branch and on the empty branch before the method
			// returns.
			cursor.close();

			return estacionamiento;

		} 
		else 
		{
			cursor.close();
			return null;
		}
	}

	@Override
	public ArrayList<Object> getMany(String whereClause, String orderBy) throws SQLiteException
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		String[] campos = { "CD_ESTACIONAMIENTO", "FC_ESTACIONAMIENTO",	"COORDS_X", "COORDS_Y", "COORDS_Z", "CD_SISTEMA_COORDENADAS", "NM_ERROR", "CD_FORMULARIO" };

		String groupBy = null;
		String having = null;
		
		// The orderBy string is passed straight to the query; null leaves the row order to SQLite.
		Cursor cursor = dbConn.query("IGME_ESTACIONAMIENTO", campos, whereClause, null, groupBy, having, orderBy);

		// No rows gives null rather than an empty list, so callers must check for null. The
		// elements are DboEstacionamiento objects typed as Object.
		if (cursor.moveToFirst()) {

			ArrayList<Object> arrEstacionamientos = new ArrayList<Object>();

			// moveToFirst has already placed the cursor on the first row, so the do-while reads it
			// before advancing. It ends when moveToNext returns false.
			do {
				DboEstacionamiento estacionamiento = new DboEstacionamiento();

				estacionamiento.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
				estacionamiento.setFcEstacionamiento(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_ESTACIONAMIENTO"))));
				estacionamiento.setCoordsX(cursor.getString(cursor.getColumnIndex("COORDS_X")));
				estacionamiento.setCoordsY(cursor.getString(cursor.getColumnIndex("COORDS_Y")));
				estacionamiento.setCoordsZ(cursor.getString(cursor.getColumnIndex("COORDS_Z")));
				estacionamiento.setCdSistemaCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
				estacionamiento.setNmError(cursor.getInt(cursor.getColumnIndex("NM_ERROR")));
				estacionamiento.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
				
				arrEstacionamientos.add(estacionamiento);
	
				

			} while (cursor.moveToNext());

			// The cursor is closed once every row has been copied into the list.
			cursor.close();
			return arrEstacionamientos;
		} 
		else 
		{
			cursor.close();
			return null;
		}
	}
	
}
