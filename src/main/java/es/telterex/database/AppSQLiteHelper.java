/*
 * Shares one SQLiteOpenHelper and one reference-counted SQLiteDatabase connection among all
 * callers of the database named in DbConstants. Callers get the helper from getInstance and pair
 * each openDatabase with a closeDatabase. Schema creation and upgrades run SQL scripts read from
 * the app assets and split at every semicolon.
 */
package es.telterex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.telterex.extras.AppLogHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

public class AppSQLiteHelper extends SQLiteOpenHelper {
	private static Context context;
	private static AtomicInteger mOpenCounter = new AtomicInteger(); 
	private static AppSQLiteHelper mInstance = null; 
	private static SQLiteDatabase mDatabase; 

	public static synchronized AppSQLiteHelper getInstance(Context contexto) 
	{ 
		// The stored context is replaced on every call, even after the instance exists, and
		// readFileFromAssets uses the last one stored.
		context = contexto;
	    if (mInstance == null) 
	    { 
	        mInstance = new AppSQLiteHelper(context); 
	    } 
	    return mInstance; 
	} 
	
	public synchronized SQLiteDatabase openDatabase() 
	{ 
		 // Only the call that moves the count from 0 to 1 opens the connection; three opens give
		 // counts 1, 2 and 3 but one getWritableDatabase call.
		 if(mOpenCounter.incrementAndGet() == 1) 
		 { 
		     // Opening new database 
		     mDatabase = getWritableDatabase(); 
		 } 
		     return mDatabase; 
	} 
	public synchronized void closeDatabase() 
	{ 
		 // The connection closes only when the count returns to 0, so two opens need two closes.
		 if(mOpenCounter.decrementAndGet() == 0) 
		 { 
			    // Closing database 
			    mDatabase.close();
		 } 
	} 

	private AppSQLiteHelper(Context context)
	{
		super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	   /*****************************
		* Creación de repositorio *
		***************************/
		AppLogHandler.putLogDebug(this.toString() + "> onCreate");
		
		// Creación del esquema
		String sqlScript = readFileFromAssets("INGEOTAB_Create.sql");   
		Log.i("sqlScript",sqlScript);      
		// The script lines are joined with no separator, so a line break alone never ends a
		// statement; each statement must end in a semicolon.
		for (String script : sqlScript.split(";"))
		{               
			db.execSQL(script);
		}              
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/********************************
	    * Actualización de repositorio *
	    ********************************/
		AppLogHandler.putLogDebug(this.toString() + "> onUpgrade");
		
		// Proceso de actualización
		String sqlScript = readFileFromAssets("INGEOTAB_Update.sql");             
		for (String script : sqlScript.split(";")) 
		{                            
			db.execSQL(script);                            
		} 
	}
	
	private String readFileFromAssets(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader br=null;
		
		try 
		{
		   br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
	
		   String temp;
		   while ((temp = br.readLine()) != null)
		   {
		       sb.append(temp);
		   }
		} 
		catch (IOException e) 
		{
		   // On a read error the text gathered so far is returned, which may be empty.
		   e.printStackTrace();
		} 
		finally 
		{
		   try 
		   {
			   if(br!=null)
				   br.close();
		   } 
		   catch (IOException e) 
		   {
		       e.printStackTrace();
		   }
		}
		
		Log.i("sb",sb.toString());
		
		return sb.toString();
	}

}
