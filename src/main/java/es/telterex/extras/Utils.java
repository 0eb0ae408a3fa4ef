/*
 * Small static helpers: finding the device's natural orientation, checking that text has content,
 * and showing a toast.
 */
package es.telterex.extras;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

public class Utils {

	/**
	 * Natural orientation of the device: the current one, or the other one when the display is
	 * rotated by 90 or 270 degrees.
	 */
	public static int getDeviceDefaultOrientation(Context ctx) {
		int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int orientation = ctx.getResources().getConfiguration().orientation;
		boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		// Example: a tablet in landscape at ROTATION_0 gives true != false, so landscape, while a
		// phone turned to landscape at ROTATION_90 gives true != true, so portrait.
		if ((orientation == Configuration.ORIENTATION_LANDSCAPE) != rotated)
			return Configuration.ORIENTATION_LANDSCAPE;
		return Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isValidSizeEdittext(String text) {
		// Text made only of spaces counts as empty here, unlike in isValidString.
		return text != null && text.trim().length() > 0;
	}

	public static boolean isValidString(String text) {
		return text != null && text.length() > 0;
	}

	public static void showToast(Context ctx, String text, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}
}
