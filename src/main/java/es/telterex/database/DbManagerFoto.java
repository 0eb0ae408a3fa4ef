/*
 * Maps DboFoto objects to rows of the IGME_FOTO_ESTACIONAMIENTO table and back through the
 * IDbManager operations. Each method gets the database from the AppSQLiteHelper singleton using
 * the stored context, builds ContentValues or a WHERE clause, runs one statement, and passes
 * unexpected results to AppExceptionHandler. Writes address a row by its CD_FOTO key, which insert
 * copies from the row id SQLite returns. An object must therefore have been inserted, or read
 * back, before update or delete can reach its row. Both reads return null rather than an empty
 * result when nothing matches.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboFoto;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Implementacion del Gestor de Accesos al almacen de datos del objeto DboFoto
 */
public class DbManagerFoto implements IDbManager {

	/* Atributos */
	private Context context;

	/**
	 * Constructor
	 */
	public DbManagerFoto(Context context) {
		// Kept only so that each operation can reach the shared AppSQLiteHelper instance; no
		// database handle is cached between calls and none is closed here.
		this.context = context;
	}

	@Override
	public Object insert(Object objGeneric) throws SQLiteException {
		DboFoto objectToInsert = (DboFoto) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		// CD_FOTO is not put, so the database assigns the key and insert hands it back as the row
		// id.
		cv.put("DS_DESCRIPCION", objectToInsert.getDsDescripcion());
		cv.put("DS_URL", objectToInsert.getDsUrl());
		cv.put("CD_ESTACIONAMIENTO", objectToInsert.getCdEstacionamiento());

		// Ejecucion de sentencia INSERT
		long primaryKeyFromInserted = db.insert("IGME_FOTO_ESTACIONAMIENTO", null, cv);
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
		if (primaryKeyFromInserted == -1) {
			AppExceptionHandler.createDatabaseException("Error insertando la foto");
		}

		// Obtencion de la clave primaria generada
		objectToInsert.setCdFoto((int) primaryKeyFromInserted);

		return objectToInsert;
	}

	@Override
	public Object update(Object objGeneric) throws SQLiteException {
		DboFoto objectToUpdate = (DboFoto) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de ContentValues
		ContentValues cv = new ContentValues();
		cv.put("DS_DESCRIPCION", objectToUpdate.getDsDescripcion());
		cv.put("DS_URL", objectToUpdate.getDsUrl());
		cv.put("CD_ESTACIONAMIENTO", objectToUpdate.getCdEstacionamiento());

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToUpdate.getCdFoto())
		};
		// The id is passed as a bound argument: getCdFoto() 42 gives whereArgs {"42"} for the
		// single placeholder.
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_FOTO_COLUMN_CD_FOTO);

		// Ejecucion de sentencia UPDATE
		int updatedRows = db.update("IGME_FOTO_ESTACIONAMIENTO", cv, whereStatement, whereArgs);
		// Exactly one row must change; 0 means no row has this CD_FOTO, as with an object that was
		// never inserted.
		if (updatedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error actualizando la Foto");
		}

		return objectToUpdate;
	}

	@Override
	public Object delete(Object objGeneric) throws SQLiteException {
		DboFoto objectToDelete = (DboFoto) objGeneric;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de CONDICION WHERE
		String[] whereArgs = {
			String.format("%d", objectToDelete.getCdFoto())
		};
		String whereStatement = String.format(" %s = ? ", DbConstants.TABLE_FOTO_COLUMN_CD_FOTO);

		// Ejecucion de sentencia DELETE
		int deletedRows = db.delete("IGME_FOTO_ESTACIONAMIENTO", whereStatement, whereArgs);
		// As in update, a count of 0 means the CD_FOTO was not found.
		if (deletedRows != 1) {
			AppExceptionHandler.createDatabaseException("Error eliminando la foto");
		}

		return objectToDelete;
	}

	/**
	 * whereStatement is raw SQL with no bound arguments, so any literal in it must already be
	 * quoted; null matches every row.
	 */
	@Override
	public Object getOne(String whereStatement) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_FOTO",
			"DS_DESCRIPCION",
			"DS_URL",
			"CD_ESTACIONAMIENTO"
		};
		// Sorting by descending CD_FOTO makes the first row read the matching photo with the
		// highest key when several rows match.
		String orderBy = String.format("%s DESC", DbConstants.TABLE_FOTO_COLUMN_CD_FOTO);

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_FOTO_ESTACIONAMIENTO", columnsToGet, whereStatement, null, null, null, orderBy);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			final DboFoto dboFoto = new DboFoto();
			// Column indexes are looked up by name, so the mapping does not depend on the order of
			// columnsToGet.
			dboFoto.setCdFoto(cursor.getInt(cursor.getColumnIndex("CD_FOTO")));
			dboFoto.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
			dboFoto.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
			dboFoto.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
			cursor.close();
			return dboFoto;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * orderStatement is sent as the ORDER BY text; null leaves the row order to SQLite.
	 */
	@Override
	public ArrayList<Object> getMany(String whereStatement, String orderStatement) throws SQLiteException {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

		// Definicion de Sentencias
		String[] columnsToGet = {
			"CD_FOTO",
			"DS_DESCRIPCION",
			"DS_URL",
			"CD_ESTACIONAMIENTO"
		};

		// Ejecucion de sentencia SELECT
		Cursor cursor = db.query("IGME_FOTO_ESTACIONAMIENTO", columnsToGet, whereStatement, null, null, null, orderStatement);

		// Returnar objeto o null
		if (cursor.moveToFirst()) {
			// The list is created only when the cursor has a first row, so callers get null, not
			// an empty list, when nothing matches.
			final ArrayList<Object> rsDboFoto = new ArrayList<>();
			do {
				final DboFoto dboFoto = new DboFoto();
				dboFoto.setCdFoto(cursor.getInt(cursor.getColumnIndex("CD_FOTO")));
				dboFoto.setDsDescripcion(cursor.getString(cursor.getColumnIndex("DS_DESCRIPCION")));
				dboFoto.setDsUrl(cursor.getString(cursor.getColumnIndex("DS_URL")));
				dboFoto.setCdEstacionamiento(cursor.getInt(cursor.getColumnIndex("CD_ESTACIONAMIENTO")));
				rsDboFoto.add(dboFoto);
			} while (cursor.moveToNext());
			// The cursor is closed on both branches before returning.
			cursor.close();
			return rsDboFoto;
		} else {
			cursor.close();
			return null;
		}
	}
}
