/*
 * Maps DboMapCacheItem objects to rows of the map server cache table behind the untyped IDbManager
 * interface. Each operation gets the shared connection from AppSQLiteHelper.openDatabase and
 * builds ContentValues or a WHERE clause from DbConstants column names. Insert, update and delete
 * return the item passed in, while getOne and getMany build new items from a Cursor. When no row
 * matches, both getOne and getMany return null.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboMapCacheItem;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

public class DbManagerCacheMapServer implements IDbManager {

	private Context context;

	public DbManagerCacheMapServer(Context context)
	{
		this.context = context;
	}
	
	@Override
	public Object insert(Object toInsert) throws SQLiteException {
		// The argument has to be a DboMapCacheItem; any other type fails this cast with
		// ClassCastException.
		DboMapCacheItem mapCacheItem = (DboMapCacheItem) toInsert;
		
		// Obtenemos el acceso a la BBDD
        SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

        // Creamos el contenedor con los valores
        ContentValues values = new ContentValues();
        // The key column is not put, so the database supplies it.
        values.put(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL, mapCacheItem.getDsUrl());
        values.put(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST, mapCacheItem.getDsJsonCache());

        // Intentamos la inserción de la cache
        long insertedRowPrimaryKey = db.insert(DbConstants.TABLE_CACHE_MAPSERVER, null, values);
        
        // Generación de la excepción 
        if(insertedRowPrimaryKey == -1)
		{
        		// SQLiteDatabase.insert reports a failed write by returning -1 instead of
        		// throwing.
        		AppExceptionHandler.createDatabaseException("Error insertando la cache");
		}
		
        // Asignación del ID generado
		mapCacheItem.setCdKey((int)insertedRowPrimaryKey);
        
        // The object passed in is returned, now holding the returned row id cast from long to int.
        return mapCacheItem;
	}

	@Override
	public Object update(Object toUpdate) throws SQLiteException {
		DboMapCacheItem mapCacheItem = (DboMapCacheItem) toUpdate;
		
		// Obtenemos el acceso a la BBDD
        SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();

        // Creamos el contenedor con los valores
        ContentValues values = new ContentValues();
        // The key is written with its own value, and the WHERE below matches that same key, so the
        // row keeps its key.
        values.put(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER, mapCacheItem.getCdKey());
        values.put(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL, mapCacheItem.getDsUrl());
        values.put(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST, mapCacheItem.getDsJsonCache());

        // Definición del campo a editar
        String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER);

		// Argumento para la coincidencia del WHERE
        String[] whereArgs = { String.format("%d", mapCacheItem.getCdKey()) };        
		
        // Despacho de la actualización
        int affectedRows = db.update(DbConstants.TABLE_CACHE_MAPSERVER, values, whereClause, whereArgs);
		
        // Exactly one changed row is expected; 0 means no row had this key.
        if(affectedRows != 1)
        {
        		AppExceptionHandler.createDatabaseException("Error actualizando la cache");
        }
        
        return mapCacheItem;
	}

	@Override
	public Object delete(Object toDelete) throws SQLiteException {
		DboMapCacheItem mapCacheItem = (DboMapCacheItem) toDelete;
		
		// Obtenemos el acceso a la BBDD
        SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();
        
        // Definición del campo del WHERE
        String whereClause = String.format(" %s = ? ", DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER);

		// Argumento para la coincidencia del WHERE
        String[] whereArgs = { String.format("%d", mapCacheItem.getCdKey()) };
        
		// Despacho del borrado
        int affectedRows = db.delete(DbConstants.TABLE_CACHE_MAPSERVER, whereClause, whereArgs);
        
        // As in update, any count other than one deleted row, such as 0 for a key already removed,
        // leads to the error call.
        if(affectedRows != 1)
        {
        		AppExceptionHandler.createDatabaseException("Error eliminando la cache");
        }
        
        return mapCacheItem;
	}

	@Override
	public Object getOne(String where) throws SQLiteException {
		// Obtenemos el acceso a la BBDD
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();
    		
    		// Campos a recuperar
    		String[] columns = {
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER,
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL,
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST};
    		
    		// Despacho de la consulta
    		Cursor c = db.query(DbConstants.TABLE_CACHE_MAPSERVER, columns, where, null, null, null, null);
    		
    		// Tratamiento del resultado
    		DboMapCacheItem mapCacheItem;
    		
    		// The where text is raw SQL passed with no bound arguments, so values must already be
    		// in it, for example "CD_MAPSERVER = 3"; if several rows match, only the first is
    		// read.
    		if (c.moveToFirst()) 
    		{
			mapCacheItem = new DboMapCacheItem();
			// Columns are looked up by name, so their order in the columns array does not matter.
			mapCacheItem.setCdKey(c.getInt(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER)));
			mapCacheItem.setDsUrl(c.getString(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL)));
			mapCacheItem.setDsJsonCache(c.getString(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST)));
	
			c.close();
    		}	
    		else
    		{
    			// The cursor is closed on both branches before returning.
    			c.close();
    			mapCacheItem = null;
    		}
    		
    		return mapCacheItem;
	}

	@Override
	public ArrayList<Object> getMany(String where, String orderby) throws SQLiteException {
		// Obtenemos el acceso a la BBDD
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();
    		
    		// Campos a recuperar
    		String[] columns = {
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER,
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL,
    				DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST};
    		
    		// Despacho de la consulta
    		Cursor c = db.query(DbConstants.TABLE_CACHE_MAPSERVER, columns, where, null, null, null, orderby);
    		
    		// Tratamiento del resultado
    		ArrayList<Object> listaMapCacheItem;
    		
    		// Returns null rather than an empty list when nothing matches, so callers check for
    		// null before iterating; orderby is raw ORDER BY text, and null leaves the order to
    		// SQLite.
    		if (c.moveToFirst()) 
    		{
    			listaMapCacheItem = new ArrayList<Object>();
    			DboMapCacheItem mapCacheItem;
    			
    			// A do-while is needed because moveToFirst already placed the cursor on the first
    			// row, which a plain while on moveToNext would skip.
    			do
    			{
        			mapCacheItem = new DboMapCacheItem();
    				mapCacheItem.setCdKey(c.getInt(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER)));
    				mapCacheItem.setDsUrl(c.getString(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_URL)));
    				mapCacheItem.setDsJsonCache(c.getString(c.getColumnIndex(DbConstants.TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST)));
    				
    				listaMapCacheItem.add(mapCacheItem);
    			}
    			while(c.moveToNext());
	
    			c.close();
    		}	
    		else
    		{
    			c.close();
    			listaMapCacheItem = null;
    		}
    		
    		return listaMapCacheItem;
	}

}
