package es.telterex;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import es.telterex.database.AppSQLiteHelper;
import es.telterex.extras.AppPreferences;
import es.telterex.objects.IgmeMapCollection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Clears the app's static singletons, which outlive one Robolectric application. */
public final class TestSupport {

	public static void resetSingletons() throws Exception {
		set(AppSQLiteHelper.class, "mInstance", null);
		set(AppSQLiteHelper.class, "mDatabase", null);
		((AtomicInteger) get(AppSQLiteHelper.class, "mOpenCounter")).set(0);
		set(IgmeMapCollection.class, "instance", null);
		set(AppPreferences.class, "iOnlinePreferencesChanged", null);
	}

	/** Turns the GPS provider on or off, as the device's settings would. */
	public static LocationManager gps(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return manager;
	}

	/** Delivers a GPS fix to the registered listeners 16 s after the last, as a device asked for 15 s intervals would. */
	public static Location fix(double latitude, double longitude, double altitude, float accuracy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps(true)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
		return location;
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
