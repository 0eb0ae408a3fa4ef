/*
 * Common contract of the table managers: insert, update and delete take a table object, while
 * getOne and getMany filter by a raw WHERE clause.
 */
package es.telterex.database;

import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public interface IDbManager {

	public Object insert(Object data)throws SQLiteException;
	
	public Object update(Object data)throws SQLiteException;
	
	public Object delete(Object data)throws SQLiteException;
	
	public Object getOne(String conditionalWhere)throws SQLiteException;
	
	public ArrayList<Object> getMany(String conditionalWhere, String sortString)throws SQLiteException;
	
}
