/*
 * Saves DboCroquis objects as rows of the IGME_CROQUIS_ESTACIONAMIENTO table and reads them back.
 * Each row holds a description, a URL and a CD_ESTACIONAMIENTO value. The methods follow the same
 * open, map and check steps as the other managers, with one difference: getOne sorts its matches
 * by descending key.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboCroquis;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * DbManagerCroquis implementa los metodos de la base de datos de la entidad DboCroquis
 * 
 */
public class DbManagerCroquis implements IDbManager 
{

	/**
	 * Miembros privados de la clase
	 */
	private Context context;
	
	/**
	 * Constructor que recibe el Contexto
	 * @param context Context
	 */
	public DbManagerCroquis(Context context)
	{
		// Only used to get the AppSQLiteHelper instance whenever a method runs.
		this.context = context;
	}
	

	@Override
	public Object insert(Object toInsert) throws SQLiteException
	{
		
		// Throws ClassCastException for anything but a DboCroquis. CD_CROQUIS is not put into the
		// values; it comes from the row id after the insert.
		DboCroquis croquis = (DboCroquis) toInsert;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para insertar
		ContentValues values = new ContentValues();
		values.put("DS_DESCRIPCION", croquis.getDsDescripcion());
		values.put("DS_URL", croquis.getDsUrl());
		values.put("CD_ESTACIONAMIENTO", croquis.getCdEstacionamiento());

		// Insertamos el registro en la base de datos
		long insertedRowPrimaryKey = dbConn.insert("IGME_CROQUIS_ESTACIONAMIENTO", null, values);

		// Comprobamos que no fue un error
		if (insertedRowPrimaryKey == -1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error insertando la foto");

		// A row id of -1 means the insert failed. Otherwise the long id is narrowed to int and
		// stored as the object's key.
		croquis.setCdCroquis((int)insertedRowPrimaryKey);
		return croquis;
	}

	@Override
	public Object update(Object toUpdate) throws SQLiteException 
	{
		
		DboCroquis croquis = (DboCroquis) toUpdate;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para actualizar
		ContentValues values = new ContentValues();
		values.put("DS_DESCRIPCION", croquis.getDsDescripcion());
		values.put("DS_URL", croquis.getDsUrl());
		values.put("CD_ESTACIONAMIENTO", croquis.getCdEstacionamiento());

		// Condicion del update
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CROQUIS_COLUMN_CD_CROQUIS);
		// The key is bound as decimal text to the ? placeholder. Exactly one affected row passes
		// the check; 0 rows (an unknown key) or more than one go to the exception handler.
		String[] whereArgs = { String.format("%d", croquis.getCdCroquis()) };

		// Updateamos el registro en la base de datos
		int result = dbConn.update("IGME_CROQUIS_ESTACIONAMIENTO", values, whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error actualizando la Foto");

		// Returns the object it was given, without reading the row again.
		return croquis;
	}

	
	@Override
	public Object delete(Object toDelete) throws SQLiteException 
	{
		DboCroquis croquis = (DboCroquis) toDelete;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Condicion del delete
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CROQUIS_COLUMN_CD_CROQUIS);
		// Only CD_CROQUIS picks the row to delete; the other fields are ignored.
		String[] whereArgs = { String.format("%d", croquis.getCdCroquis()) };

		// Borramos el registro en la base de datos
		int result = dbConn.delete("IGME_CROQUIS_ESTACIONAMIENTO", whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error eliminando la foto");

		return croquis;
	}

	@Override
	public Object getOne(String whereClause) throws SQLiteException
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Columns are read back by name, so their order here does not matter.
		String[] campos = { "CD_CROQUIS", "DS_DESCRIPCION",	"DS_URL", "CD_ESTACIONAMIENTO" };
		String groupBy = null;
		String having = null;

		// This query always sorts by CD_CROQUIS descending, so when several rows match, the one
		// with the highest key is returned. Matches with keys 3, 7 and 5 give 7. The whereClause
		// is raw SQL with no selection arguments.
		Cursor cursor = dbConn.query("IGME_CROQUIS_ESTACIONAMIENTO", campos, whereClause, null, groupBy, having, "CD_CROQUIS DESC");

		// No matching row gives null; the cursor is closed on both branches.
		if (cursor.moveToFirst()) {

			DboCroquis croquis = new DboCroquis();
			
			croquis.setCdCroquis(cursor.getInt(cursor.getColumnIndex("CD_CROQUIS")));
			croquis.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
			croquis.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
			croquis.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));

			
			cursor.close();

			return croquis;

		} else {
			cursor.close();
			return null;
		}
	}

	@Override
	public ArrayList<Object> getMany(String whereClause, String orderBy) throws SQLiteException
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		String[] campos = { "CD_CROQUIS", "DS_DESCRIPCION",	"DS_URL", "CD_ESTACIONAMIENTO" };
		String groupBy = null;
		String having = null;
		
		// The orderBy string comes from the caller unchanged; null leaves the order to SQLite.
		Cursor cursor = dbConn.query("IGME_CROQUIS_ESTACIONAMIENTO", campos, whereClause, null, groupBy, having, orderBy);

		// An empty result returns null, not an empty list, so callers must check for null.
		if (cursor.moveToFirst()) {

			ArrayList<Object> arrCroquis = new ArrayList<Object>();

			// The first row is already under the cursor, so it is read before moveToNext is first
			// called.
			do {
				
				DboCroquis croquis = new DboCroquis();
				
				croquis.setCdCroquis(cursor.getInt(cursor.getColumnIndex("CD_CROQUIS")));
				croquis.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
				croquis.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
				croquis.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));

				arrCroquis.add(croquis);
	
				

			} while (cursor.moveToNext());

			cursor.close();
			return arrCroquis;
		} 
		else 
		{
			cursor.close();
			return null;
		}
	}
}
