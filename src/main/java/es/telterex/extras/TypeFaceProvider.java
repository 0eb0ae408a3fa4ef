package es.telterex.extras;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Loads raw font resources once and keeps them by resource id.
 */
public class TypeFaceProvider {

	private static TypeFaceProvider instance;
	private final HashMap<Integer, Typeface> fonts = new HashMap<Integer, Typeface>();

	public static synchronized TypeFaceProvider getInstance() {
		if (instance == null)
			instance = new TypeFaceProvider();
		return instance;
	}

	/**
	 * Copies the raw resource to the cache folder and loads it from there. Returns null when it
	 * cannot be read as a font.
	 */
	public synchronized Typeface getFontFromRes(int resourceId, Context ctx) {
		Typeface tf = fonts.get(resourceId);
		if (tf == null) {
			try {
				File file = new File(ctx.getCacheDir(), "font_" + resourceId);
				InputStream is = ctx.getResources().openRawResource(resourceId);
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = is.read(buffer)) > 0)
					os.write(buffer, 0, read);
				os.close();
				is.close();
				tf = Typeface.createFromFile(file);
				fonts.put(resourceId, tf);
			} catch (Exception e) {
				AppLogHandler.putLogError(e);
			}
		}
		return tf;
	}
}
