/*
 * Persists DboRespuesta rows in IGME_RESPUESTA. A row is addressed by the combination of
 * CD_FORMULARIO, CD_CAMPO and CD_ESTACIONAMIENTO rather than by a generated key. Insert writes the
 * four values and returns the object unchanged. Update rewrites the row matching those three codes
 * and delete removes it; both expect exactly one affected row and pass any other count to
 * AppExceptionHandler. The reads map DS_RESPUESTA and the three codes back into new objects and
 * return null when nothing matches. All methods get the database from the AppSQLiteHelper
 * singleton through the stored context.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Implementacion del Gestor de Accesos al almacen de datos del objeto DboRespuesta
 */
public class DbManagerRespuesta implements IDbManager {

	/* Atributos */
	private Context context;

	/**
	 * Constructor
	 */
	public DbManagerRespuesta(Context context) {
		// Kept only to reach the shared AppSQLiteHelper instance on each call.
		this.context = context;
	}

	@Override
	public Object insert(Object objGeneric) throws SQLiteException {
		DboRespuesta objectToInsert = (DboRespuesta) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		// All four columns come from the object, including the three codes that later identify the
		// row for update and delete.
		cv.put("DS_RESPUESTA", objectToInsert.getDsRespuesta());
		cv.put("CD_FORMULARIO", objectToInsert.getCdFormulario());
		cv.put("CD_CAMPO", objectToInsert.getCdCampo());
		cv.put("CD_ESTACIONAMIENTO", objectToInsert.getCdEstacionamiento());

		// Ejecucion de sentencia INSERT
		long primaryKeyFromInserted = db.insert("IGME_RESPUESTA", null, cv);
		// Only failure is checked. The returned row id is not kept, because later calls find the
		// row by its three codes.
		if (primaryKeyFromInserted == -1) {
			AppExceptionHandler.createDatabaseException("Error insertando la Respuesta");
		}

		// The object comes back unchanged, since no generated value needs to be copied into it.
		return objectToInsert;
	}

	@Override
	public Object update(Object objGeneric) throws SQLiteException {
		DboRespuesta objectToUpdate = (DboRespuesta) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		cv.put("DS_RESPUESTA", objectToUpdate.getDsRespuesta());
		// The codes are also put in the SET list, but the WHERE clause requires them to equal
		// these same values, so only DS_RESPUESTA can actually change. Moving an answer to other
		// codes takes a delete followed by an insert.
		cv.put("CD_FORMULARIO", objectToUpdate.getCdFormulario());
		cv.put("CD_CAMPO", objectToUpdate.getCdCampo());
		cv.put("CD_ESTACIONAMIENTO", objectToUpdate.getCdEstacionamiento());

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToUpdate.getCdFormulario()),
			String.format("%d", objectToUpdate.getCdCampo()),
			String.format("%d", objectToUpdate.getCdEstacionamiento())
		};
		// The arguments must follow the placeholder order: form 3, field 7 and estacionamiento 12
		// give whereArgs {"3", "7", "12"}.
		String whereStatement = String.format(" %s = ? AND %s = ? AND %s = ? ", DbConstants.TABLE_RESPUESTA_COLUMN_CD_FORMULARIO, DbConstants.TABLE_RESPUESTA_COLUMN_CD_CAMPO, DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO);

		// Ejecucion de sentencia UPDATE
		int updatedRows = db.update("IGME_RESPUESTA", cv, whereStatement, whereArgs);
		// If several rows share the three codes, the count is above 1, and all of those rows have
		// already been updated when the error is reported.
		if (updatedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error actualizando la Respuesta");
		}

		return objectToUpdate;
	}

	@Override
	public Object delete(Object objGeneric) throws SQLiteException {
		DboRespuesta objectToDelete = (DboRespuesta) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToDelete.getCdFormulario()),
			String.format("%d", objectToDelete.getCdCampo()),
			String.format("%d", objectToDelete.getCdEstacionamiento())
		};
		String whereStatement = String.format(" %s = ? AND %s = ? AND %s = ? ", DbConstants.TABLE_RESPUESTA_COLUMN_CD_FORMULARIO, DbConstants.TABLE_RESPUESTA_COLUMN_CD_CAMPO, DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO);

		// Ejecucion de sentencia DELETE
		int deletedRows = db.delete("IGME_RESPUESTA", whereStatement, whereArgs);
		// A count above 1 likewise means every matching row was already deleted when the error is
		// reported.
		if (deletedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error eliminando la Respuesta");
		}

		return objectToDelete;
	}

	/**
	 * whereStatement is raw SQL with no bound arguments, and no ORDER BY is given, so with several
	 * matches the row returned follows SQLite's scan order. Null matches every row.
	 */
	@Override
	public Object getOne(String whereStatement) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"DS_RESPUESTA",
			"CD_FORMULARIO",
			"CD_CAMPO",
			"CD_ESTACIONAMIENTO"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_RESPUESTA", columnsToGet, whereStatement, null, null, null, null);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			final DboRespuesta dboRespuesta = new DboRespuesta();
			// Columns are looked up by name, so the mapping does not depend on the order of
			// columnsToGet.
			dboRespuesta.setDsRespuesta(cursor.getString(cursor.getColumnIndex("DS_RESPUESTA")));
			dboRespuesta.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
			dboRespuesta.setCdCampo(cursor.getInt(cursor.getColumnIndex("CD_CAMPO")));
			dboRespuesta.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
			cursor.close();
			return dboRespuesta;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * orderBy is sent as the ORDER BY text; null leaves the row order to SQLite.
	 */
	@Override
	public ArrayList<Object> getMany(String whereStatement, String orderBy) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"DS_RESPUESTA",
			"CD_FORMULARIO",
			"CD_CAMPO",
			"CD_ESTACIONAMIENTO"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_RESPUESTA", columnsToGet, whereStatement, null, null, null, orderBy);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			// The list is built only when the cursor has a first row, so callers get null, not an
			// empty list, for no matches.
			final ArrayList<Object> rsDboRespuesta = new ArrayList<>();
			do {
				final DboRespuesta dboRespuesta = new DboRespuesta();
				dboRespuesta.setDsRespuesta(cursor.getString(cursor.getColumnIndex("DS_RESPUESTA")));
				dboRespuesta.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
				dboRespuesta.setCdCampo(cursor.getInt(cursor.getColumnIndex("CD_CAMPO")));
				dboRespuesta.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
				rsDboRespuesta.add(dboRespuesta);
			} while (cursor.moveToNext());
			// The cursor is closed on both branches before returning.
			cursor.close();
			return rsDboRespuesta;
		} else {
			cursor.close();
			return null;
		}
	}
}
