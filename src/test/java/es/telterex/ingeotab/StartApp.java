/*
 * Starts the main screen under Robolectric with GPS enabled and feeds it one GPS fix. Latitude,
 * longitude and altitude come from system properties, with fixed defaults. It then draws the
 * window into target/start.png and prints the text of the status fields, asserting nothing.
 */
package es.telterex.ingeotab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app in its host, Robolectric, as a device would (README, "Start").
 * mvn -B test -Dtest=StartApp [-Dlatitude=40.4169 -Dlongitude=-3.7057]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the activity is built, so the provider is already on during setup.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A property value that is not a number makes parseDouble throw NumberFormatException,
		// ending the run before any picture is taken.
		fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "40.4169473")));
		fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "-3.7057172")));
		fix.setAltitude(Double.parseDouble(System.getProperty("altitude", "657")));
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		// Idling after simulateLocation lets the listeners handle the fix before the window is
		// drawn.
		ShadowLooper.idleMainLooper();

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; with native graphics mode, draw renders
		// real pixels into it.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		int[] status = { R.id.TV_main_status_latitud, R.id.TV_main_status_longitud, R.id.TV_main_status_altitud,
				R.id.TV_main_status_error, R.id.TV_main_status_scoord };
		for (int id : status)
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) activity.findViewById(id)).getText());
		System.out.println("Picture of the window: " + file.getAbsolutePath());
	}
}
