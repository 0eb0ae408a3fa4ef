/*
 * Saves DboCampo objects as rows of the IGME_CAMPO SQLite table and turns rows back into DboCampo
 * objects. Every method opens the database through the AppSQLiteHelper instance obtained with the
 * stored context. The write methods build ContentValues from the object's getters. The read
 * methods run a query and copy each cursor row into a new DboCampo through its setters, looking
 * columns up by name. Insert, update and delete return the object they were given, and insert
 * first fills in its generated key.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboCampo;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Clase DbManagerCampo que implementa la interfaz IDbManager
 * 
 */
public class DbManagerCampo implements IDbManager
{

	/**
	 * Miembros de DbManagerCampo
	 */
	private Context context;
	
	/**
	 * Constructor que recibe el contexto la actividad
	 * @param context Context
	 */
	public DbManagerCampo(Context context)
	{
		// The context is used only to get the AppSQLiteHelper instance at the start of each
		// method; no connection is kept in a field between calls.
		this.context = context;
	}
	
	@Override
	public Object insert(Object toInsert) throws SQLiteException 
	{
		// The cast throws ClassCastException for anything but a DboCampo. CD_CAMPO is not put into
		// the values; it is set afterwards from the row id that insert returns.
		DboCampo campo = (DboCampo) toInsert;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para insertar
		ContentValues values = new ContentValues();
		values.put("DS_CLAVE", campo.getDsClave());
		values.put("DS_LABEL", campo.getDsLabel());
		// The boolean is put as a Boolean, which SQLite stores as 1 or 0; the read methods turn it
		// back into a boolean by comparing with 1.
		values.put("IS_REQUERIDO", campo.isRequerido());
		values.put("CD_TIPO_CAMPO", campo.getCdTipoCampo());
		values.put("DS_VALORES_LISTA", campo.getDsValoresLista());
		values.put("NM_ORDEN", campo.getNmOrden());
		values.put("CD_FORMULARIO", campo.getCdFormulario());

		// Insertamos el registro en la base de datos
		long insertedRowPrimaryKey = dbConn.insert("IGME_CAMPO", null, values);

		// Comprobamos que no fue un error
		if (insertedRowPrimaryKey == -1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error insertando el Campo");

		// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise. That long is
		// narrowed to int, so row id 42 becomes CD_CAMPO 42.
		campo.setCdCampo((int)insertedRowPrimaryKey);
		return campo;
	}

	@Override
	public Object update(Object objectToUpdate) throws SQLiteException 
	{
		DboCampo campo = (DboCampo) objectToUpdate;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Para actualizar
		ContentValues values = new ContentValues();

		values.put("DS_CLAVE", campo.getDsClave());
		values.put("DS_LABEL", campo.getDsLabel());
		values.put("IS_REQUERIDO", campo.isRequerido());
		values.put("CD_TIPO_CAMPO", campo.getCdTipoCampo());
		values.put("DS_VALORES_LISTA", campo.getDsValoresLista());
		values.put("NM_ORDEN", campo.getNmOrden());
		values.put("CD_FORMULARIO", campo.getCdFormulario());
				
		// Condicion del update
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CAMPO_COLUMN_CD_CAMPO);
		// The key is bound to the ? placeholder as decimal text, so CD_CAMPO 15 becomes the
		// argument "15". Only a count of exactly one updated row passes the check. A count of 0,
		// meaning no row has that key, goes to the exception handler, and so does any count above
		// 1.
		String[] whereArgs = { String.format("%d", campo.getCdCampo()) };

		// Updateamos el registro en la base de datos
		int result = dbConn.update("IGME_CAMPO", values, whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error actualizando el Campo");

		// The caller's object is returned as it was given, not read back from the table.
		return campo;
	}
	
	@Override
	public Object delete(Object objectToDelete) throws SQLiteException 
	{
		DboCampo campo = (DboCampo) objectToDelete;

		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Condicion del delete
		String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CAMPO_COLUMN_CD_CAMPO);
		// Only the key of the object is used to pick the row; its other fields play no part in the
		// delete.
		String[] whereArgs = { String.format("%d", campo.getCdCampo()) };

		// Borramos el registro en la base de datos
		int result = dbConn.delete("IGME_CAMPO", whereClause, whereArgs);

		// Comprobamos que no fue un error
		if (result != 1) // EXCEPTION
			AppExceptionHandler.createDatabaseException("Error eliminando el Campo");

		return campo;
	}

	@Override
	public Object getOne(String whereClause) throws SQLiteException 
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		// Columns are read by name, so the order of this array does not have to match the insert
		// order. The whereClause is used as raw SQL with null selection arguments, so values must
		// already be written into it. A null clause matches every row.
		String[] campos = { "CD_CAMPO", "DS_CLAVE", "DS_LABEL",	"IS_REQUERIDO", "CD_TIPO_CAMPO", "DS_VALORES_LISTA", "CD_FORMULARIO", "NM_ORDEN" };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = dbConn.query("IGME_CAMPO", campos, whereClause, null, groupBy, having, orderBy);

		// Without ORDER BY, if several rows match, the first row SQLite returns is used and the
		// rest are dropped. No match gives null.
		if (cursor.moveToFirst()) {

			DboCampo campo = new DboCampo();
			
			campo.setCdCampo(cursor.getInt(cursor.getColumnIndex("CD_CAMPO")));
			campo.setDsClave(cursor.getString(cursor.getColumnIndex("DS_CLAVE")));
			campo.setDsLabel(cursor.getString(cursor.getColumnIndex("DS_LABEL")));
			// Any stored value other than 1 reads as false.
			campo.setRequerido((cursor.getInt(cursor.getColumnIndex("IS_REQUERIDO")) == 1) ? true : false);
			campo.setCdTipoCampo(cursor.getInt(cursor.getColumnIndex("CD_TIPO_CAMPO")));
			campo.setDsValoresLista(cursor.getString(cursor.getColumnIndex("DS_VALORES_LISTA")));
			campo.setNmOrden(cursor.getInt(cursor.getColumnIndex("NM_ORDEN")));
			campo.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));

			// The cursor is closed on both branches before the method returns.
			cursor.close();

			return campo;

		} else {
			cursor.close();
			return null;
		}
	}

	@Override
	public ArrayList<Object> getMany(String whereClause, String orderBy) throws SQLiteException
	{
		SQLiteDatabase dbConn = AppSQLiteHelper.getInstance(context).openDatabase();

		String[] campos = { "CD_CAMPO", "DS_CLAVE", "DS_LABEL", "IS_REQUERIDO", "CD_TIPO_CAMPO", "DS_VALORES_LISTA", "CD_FORMULARIO", "NM_ORDEN" };

		String groupBy = null;
		String having = null;
		
		// The orderBy string is passed through as raw SQL; null leaves the row order to SQLite.
		Cursor cursor = dbConn.query("IGME_CAMPO", campos, whereClause, null, groupBy, having, orderBy);

		// No match gives null rather than an empty list, so callers must check for null before
		// looping. The list holds DboCampo objects typed as Object.
		if (cursor.moveToFirst()) {

			ArrayList<Object> arrCampos = new ArrayList<Object>();

			// moveToFirst has already placed the cursor on the first row, so the do-while reads
			// that row before moving on. It stops when moveToNext returns false after the last
			// row.
			do {
				DboCampo campo = new DboCampo();

				campo.setCdCampo(cursor.getInt(cursor.getColumnIndex("CD_CAMPO")));
				campo.setDsClave(cursor.getString(cursor.getColumnIndex("DS_CLAVE")));
				campo.setDsLabel(cursor.getString(cursor.getColumnIndex("DS_LABEL")));
				campo.setRequerido((cursor.getInt(cursor.getColumnIndex("IS_REQUERIDO")) == 1) ? true : false);
				campo.setCdTipoCampo(cursor.getInt(cursor.getColumnIndex("CD_TIPO_CAMPO")));
				campo.setDsValoresLista(cursor.getString(cursor.getColumnIndex("DS_VALORES_LISTA")));
				campo.setNmOrden(cursor.getInt(cursor.getColumnIndex("NM_ORDEN")));
				campo.setCdFormulario(cursor.getInt(cursor.getColumnIndex("CD_FORMULARIO")));
				
				arrCampos.add(campo);
	
				

			} while (cursor.moveToNext());

			cursor.close();
			return arrCampos;
		} 
		else 
		{
			cursor.close();
			return null;
		}
	}
	
}
