/*
 * Sends the app's debug, info, verbose and error messages to the Android log under one shared tag.
 */
package es.telterex.extras;

import android.util.Log;

public class AppLogHandler {

	private static final String TAG = "INGEOTAB";

	public static void putLogDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void putLogInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void putLogVerbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void putLogError(Exception e) {
		// String.valueOf turns a null exception message into the text "null", and the exception is
		// passed along so its stack trace is logged too.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
