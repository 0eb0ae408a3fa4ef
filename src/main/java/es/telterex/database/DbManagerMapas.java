/*
 * Stores and reads DboMapa records in the IGME_MAPA table, converting between the object's getters
 * and setters and one row of columns. Every method asks the AppSQLiteHelper singleton for the
 * database through the stored context and runs a single statement. An insert row id of -1, or a
 * write that touches a number of rows other than one, is passed to AppExceptionHandler. CD_MAPA is
 * the row key: insert leaves it to the database and copies the returned row id into the object,
 * while update and delete match on it. The two read methods share one column list and one
 * row-to-object mapping, and both return null when no row matches.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Implementacion del Gestor de Accesos al almacen de datos del objeto DboMapa
 */
public class DbManagerMapas implements IDbManager {

	/* Atributos */
	private Context context;

	/**
	 * Constructor
	 */
	public DbManagerMapas(Context context) {
		// Kept only to reach the shared AppSQLiteHelper instance on each call; no database handle
		// is held between calls.
		this.context = context;
	}

	@Override
	public Object insert(Object objGeneric) throws SQLiteException {
		DboMapa objectToInsert = (DboMapa) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		// CD_MAPA is not put, so the database chooses the key. Update writes these same seven
		// columns, so both paths must be changed together.
		cv.put("DS_MAPA", objectToInsert.getDsMapa());
		cv.put("DS_DESCRIPCION", objectToInsert.getDsDescripcion());
		cv.put("NM_SIZE", objectToInsert.getNmSize());
		cv.put("DS_URL", objectToInsert.getDsUrl());
		cv.put("CENTER_LAT", objectToInsert.getCenterLat());
		cv.put("CENTER_LNG", objectToInsert.getCenterLng());
		cv.put("CENTER_ZOOM", objectToInsert.getCenterZoom());

		// Ejecucion de sentencia INSERT
		long primaryKeyFromInserted = db.insert("IGME_MAPA", null, cv);
		// SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
		if (primaryKeyFromInserted == -1) {
			AppExceptionHandler.createDatabaseException("Error insertando el Mapa");
		}

		// Obtencion de la clave primaria generada
		objectToInsert.setCdMapa((int) primaryKeyFromInserted);

		// The same instance is returned, now carrying its key, so the caller can pass it straight
		// to update or delete.
		return objectToInsert;
	}

	@Override
	public Object update(Object objGeneric) throws SQLiteException {
		DboMapa objectToUpdate = (DboMapa) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		cv.put("DS_MAPA", objectToUpdate.getDsMapa());
		cv.put("DS_DESCRIPCION", objectToUpdate.getDsDescripcion());
		cv.put("NM_SIZE", objectToUpdate.getNmSize());
		cv.put("DS_URL", objectToUpdate.getDsUrl());
		cv.put("CENTER_LAT", objectToUpdate.getCenterLat());
		cv.put("CENTER_LNG", objectToUpdate.getCenterLng());
		cv.put("CENTER_ZOOM", objectToUpdate.getCenterZoom());

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToUpdate.getCdMapa())
		};
		// The id is bound, not spliced into the SQL: getCdMapa() 5 gives whereArgs {"5"} for the
		// single placeholder.
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_MAPA_COLUMN_CD_MAPA);

		// Ejecucion de sentencia UPDATE
		int updatedRows = db.update("IGME_MAPA", cv, whereStatement, whereArgs);
		// A count of 0 means no map has this CD_MAPA.
		if (updatedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error actualizando el mapa");
		}

		return objectToUpdate;
	}

	@Override
	public Object delete(Object objGeneric) throws SQLiteException {
		DboMapa objectToDelete = (DboMapa) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToDelete.getCdMapa())
		};
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_MAPA_COLUMN_CD_MAPA);

		// Ejecucion de sentencia DELETE
		int deletedRows = db.delete("IGME_MAPA", whereStatement, whereArgs);
		// As with update, 0 deleted rows means the key was not found.
		if (deletedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error eliminando el mapa");
		}

		return objectToDelete;
	}

	/**
	 * No ORDER BY is given here, so when the raw whereStatement matches several maps the one
	 * returned follows SQLite's scan order. The clause has no bound arguments, and null matches
	 * every row.
	 */
	@Override
	public Object getOne(String whereStatement) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_MAPA",
			"DS_MAPA",
			"DS_DESCRIPCION",
			"NM_SIZE",
			"DS_URL",
			"DS_PRIMARY_CACHE",
			"CENTER_LAT",
			"CENTER_LNG",
			"CENTER_ZOOM"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_MAPA", columnsToGet, whereStatement, null, null, null, null);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			final DboMapa dboMapa = new DboMapa();
			// Indexes are looked up by column name, so the order of columnsToGet does not matter
			// to the mapping.
			dboMapa.setCdMapa(cursor.getInt(cursor.getColumnIndex("CD_MAPA")));
			dboMapa.setDsMapa(cursor.getString(cursor.getColumnIndex("DS_MAPA")));
			dboMapa.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
			// NM_SIZE is read as an int, while CENTER_LAT, CENTER_LNG and CENTER_ZOOM are read
			// back as text.
			dboMapa.setNmSize(cursor.getInt(cursor.getColumnIndex("NM_SIZE")));
			dboMapa.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
			dboMapa.setCenterLat(cursor.getString(cursor.getColumnIndex("CENTER_LAT")));
			dboMapa.setCenterLng(cursor.getString(cursor.getColumnIndex("CENTER_LNG")));
			dboMapa.setCenterZoom(cursor.getString(cursor.getColumnIndex("CENTER_ZOOM")));
			cursor.close();
			return dboMapa;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * orderBy is sent as the ORDER BY text; null leaves the row order to SQLite.
	 */
	@Override
	public ArrayList<Object> getMany(String whereStatement, String orderBy) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_MAPA",
			"DS_MAPA",
			"DS_DESCRIPCION",
			"NM_SIZE",
			"DS_URL",
			"DS_PRIMARY_CACHE",
			"CENTER_LAT",
			"CENTER_LNG",
			"CENTER_ZOOM"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_MAPA", columnsToGet, whereStatement, null, null, null, orderBy);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			// The list exists only when there is a first row, so no match yields null rather than
			// an empty list.
			final ArrayList<Object> rsDboMapa = new ArrayList<>();
			do {
				final DboMapa dboMapa = new DboMapa();
				dboMapa.setCdMapa(cursor.getInt(cursor.getColumnIndex("CD_MAPA")));
				dboMapa.setDsMapa(cursor.getString(cursor.getColumnIndex("DS_MAPA")));
				dboMapa.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
				dboMapa.setNmSize(cursor.getInt(cursor.getColumnIndex("NM_SIZE")));
				dboMapa.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
				dboMapa.setCenterLat(cursor.getString(cursor.getColumnIndex("CENTER_LAT")));
				dboMapa.setCenterLng(cursor.getString(cursor.getColumnIndex("CENTER_LNG")));
				dboMapa.setCenterZoom(cursor.getString(cursor.getColumnIndex("CENTER_ZOOM")));
				rsDboMapa.add(dboMapa);
			} while (cursor.moveToNext());
			// The cursor is closed on both branches before returning.
			cursor.close();
			return rsDboMapa;
		} else {
			cursor.close();
			return null;
		}
	}
}
