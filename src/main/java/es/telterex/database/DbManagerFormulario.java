package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboFormulario;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Implementacion del Gestor de Accesos al almacen de datos del objeto DboFormulario
 */
public class DbManagerFormulario implements IDbManager {

	/* Atributos */
	private Context context;

	/**
	 * Constructor
	 */
	public DbManagerFormulario(Context context) {
		this.context = context;
	}

	/**
	 * Stores only the creation date and copies the generated row id back into the same object,
	 * which is also what is returned. The id is narrowed to int, so keys must stay within int
	 * range.
	 */
	@Override
	public Object insert(Object objGeneric) throws SQLiteException {
		DboFormulario objectToInsert = (DboFormulario) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		cv.put("FC_ALTA", AppDbDateParser.parseCalendarSQLiteDateStrig(objectToInsert.getFcAlta()));

		// Ejecucion de sentencia INSERT
		long primaryKeyFromInserted = db.insert("IGME_FORMULARIO", null, cv);
		// SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
		if (primaryKeyFromInserted == -1) {
			AppExceptionHandler.createDatabaseException("Error insertando el Formulario");
		}

		// Obtencion de la clave primaria generada
		objectToInsert.setCdFormulario((int) primaryKeyFromInserted);

		return objectToInsert;
	}

	/**
	 * Rewrites FC_ALTA of the row whose CD_FORMULARIO equals the object's key.
	 */
	@Override
	public Object update(Object objGeneric) throws SQLiteException {
		DboFormulario objectToUpdate = (DboFormulario) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		cv.put("FC_ALTA", AppDbDateParser.parseCalendarSQLiteDateStrig(objectToUpdate.getFcAlta()));

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToUpdate.getCdFormulario())
		};
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_FORMULARIO_COLUMN_CD_FORMULARIO);

		// Ejecucion de sentencia UPDATE
		int updatedRows = db.update("IGME_FORMULARIO", cv, whereStatement, whereArgs);
		// Exactly one row must change. No match and more than one match both take the error path.
		if (updatedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error actualizando el Formulario");
		}

		return objectToUpdate;
	}

	@Override
	public Object delete(Object objGeneric) throws SQLiteException {
		DboFormulario objectToDelete = (DboFormulario) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToDelete.getCdFormulario())
		};
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_FORMULARIO_COLUMN_CD_FORMULARIO);

		// Ejecucion de sentencia DELETE
		int deletedRows = db.delete("IGME_FORMULARIO", whereStatement, whereArgs);
		if (deletedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error eliminando el formulario");
		}

		return objectToDelete;
	}

	/**
	 * The where text is used as given, with no bound arguments, and null selects every row. Only
	 * the first row is mapped, so with CD_FORMULARIO DESC this is the newest matching form.
	 */
	@Override
	public Object getOne(String whereStatement) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_FORMULARIO",
			"FC_ALTA"
		};
		// FC_ALTA text (dd-MM-yyyy) does not sort in time order; the autoincrement key does.
		String orderBy = String.format("%s DESC", DbConstants.TABLE_FORMULARIO_COLUMN_CD_FORMULARIO);

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_FORMULARIO", columnsToGet, whereStatement, null, null, null, orderBy);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			final DboFormulario dboFormulario = new DboFormulario();
			dboFormulario.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
			dboFormulario.setFcAlta(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_ALTA"))));
			cursor.close();
			return dboFormulario;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Returns null rather than an empty list when nothing matches. A null order leaves the row
	 * order up to SQLite.
	 */
	@Override
	public ArrayList<Object> getMany(String whereStatement, String orderStatement) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_FORMULARIO",
			"FC_ALTA"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_FORMULARIO", columnsToGet, whereStatement, null, null, null, orderStatement);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			final ArrayList<Object> rsDboFormulario = new ArrayList<>();
			do {
				final DboFormulario dboFormulario = new DboFormulario();
				dboFormulario.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
				dboFormulario.setFcAlta(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_ALTA"))));
				rsDboFormulario.add(dboFormulario);
			} while (cursor.moveToNext());
			cursor.close();
			return rsDboFormulario;
		} else {
			cursor.close();
			return null;
		}
	}
}
