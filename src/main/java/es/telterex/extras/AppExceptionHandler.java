package es.telterex.extras;

import android.database.sqlite.SQLiteException;

public class AppExceptionHandler {

	/**
	 * Always throws, so a failed write never goes on with an invalid key.
	 */
	public static void createDatabaseException(String message) throws SQLiteException {
		throw new SQLiteException(message);
	}
}
