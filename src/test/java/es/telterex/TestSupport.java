/*
 * Shared helpers for Robolectric tests. They reset the app's static state through reflection,
 * drive the shadowed GPS provider, and run one local map server per JVM whose address is published
 * in a system property. They also insert forms, points, fields and answers through the app's
 * database managers. resetSingletons is meant to run before each test so that each test gets a
 * fresh database helper, map collection and no online listener.
 */
package es.telterex;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import es.telterex.database.AppSQLiteHelper;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppPreferences;
import es.telterex.objects.IgmeMapCollection;

import mapserver.MapServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Clears the app's static singletons, which outlive one Robolectric application. */
public final class TestSupport {

	/**
	 * The open counter is zeroed in place rather than replaced, so get must find a non-null
	 * AtomicInteger in that field.
	 */
	public static void resetSingletons() throws Exception {
		set(AppSQLiteHelper.class, "mInstance", null);
		set(AppSQLiteHelper.class, "mDatabase", null);
		((AtomicInteger) get(AppSQLiteHelper.class, "mOpenCounter")).set(0);
		set(IgmeMapCollection.class, "instance", null);
		set(AppPreferences.class, "iOnlinePreferencesChanged", null);
	}

	/** Turns the GPS provider on or off, as the device's settings would. */
	public static LocationManager gps(boolean on) {
		// Fetched from the current Robolectric application on each call, so it belongs to the
		// running test.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return manager;
	}

	/** Delivers a GPS fix to the registered listeners 16 s after the last, as a device asked for 15 s intervals would. */
	public static Location fix(double latitude, double longitude, double altitude, float accuracy) {
		// Moves the main looper's clock forward before the fix is built, so the elapsed realtime
		// recorded below carries the advanced time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Calling gps(true) also switches the provider back on, so a fix is delivered even after
		// gps(false).
		shadowOf(gps(true)).simulateLocation(location);
		// Runs the listener callbacks posted to the main looper before the fix is returned.
		ShadowLooper.idleMainLooper();
		return location;
	}

	/**
	 * Null while no server is running. It is shared by every test in the JVM.
	 */
	private static MapServer mapServer;

	/** One map server for the JVM, started again on its port after stopMaps: HttpConstants reads the property once. */
	public static String mapsUrl() {
		try {
			String url = System.getProperty("ingeotab.maps.url");
			if (mapServer == null) {
				// A URL already in the property supplies the port, so a restart after stopMaps
				// listens where HttpConstants already points. With no URL, port 0 is passed and
				// the real port is read back from the server.
				mapServer = MapServer.start(url == null ? 0 : URI.create(url).getPort(), new File("stubs/mapserver/services"));
				// Publishes the port the server actually uses, so later reads of the property get
				// the live address.
				System.setProperty("ingeotab.maps.url", "http://127.0.0.1:" + mapServer.getPort() + "/gis/rest/services");
			}
			return System.getProperty("ingeotab.maps.url");
		} catch (Exception e) {
			// Checked failures are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The map server stops answering until the next mapsUrl(). */
	public static void stopMaps() {
		// Makes sure a server exists, so mapServer is never null on the next line.
		mapsUrl();
		mapServer.stop();
		// Cleared so that the next mapsUrl starts a new server on the saved port.
		mapServer = null;
	}

	/** A form created now. */
	public static DboFormulario form(Context context) {
		DboFormulario form = new DboFormulario();
		// The creation time is the only value set before the insert.
		form.setFcAlta(Calendar.getInstance());
		new DbManagerFormulario(context).insert(form);
		return form;
	}

	/** A point of the form taken now in Madrid, in coordinate system 1. */
	public static DboEstacionamiento point(Context context, int cdFormulario) {
		DboEstacionamiento point = new DboEstacionamiento();
		point.setFcEstacionamiento(Calendar.getInstance());
		// X holds the latitude and Y the longitude, both as strings.
		point.setCoordsX("40.416947");
		point.setCoordsY("-3.705717");
		point.setCoordsZ("657.00");
		point.setCdSistemaCoordenadas(1);
		point.setCdFormulario(cdFormulario);
		new DbManagerEstacionamiento(context).insert(point);
		return point;
	}

	/**
	 * Inserts a field of the given form with its type code, key, label, order and list values,
	 * then returns the object that was inserted.
	 */
	public static DboCampo field(Context context, int cdFormulario, int type, String key, String label, int order, String values) {
		DboCampo field = new DboCampo();
		field.setCdFormulario(cdFormulario);
		field.setCdTipoCampo(type);
		field.setDsClave(key);
		field.setDsLabel(label);
		field.setNmOrden(order);
		field.setDsValoresLista(values);
		new DbManagerCampo(context).insert(field);
		return field;
	}

	/** An empty answer of the point to the field. */
	public static void answer(Context context, int cdFormulario, int cdCampo, int cdEstacionamiento) {
		DboRespuesta answer = new DboRespuesta();
		answer.setCdFormulario(cdFormulario);
		answer.setCdCampo(cdCampo);
		answer.setCdEstacionamiento(cdEstacionamiento);
		// No answer text is set, so the row carries only the form, field and point codes.
		new DbManagerRespuesta(context).insert(answer);
	}

	/**
	 * Reads a static field by name, private ones included. The null argument selects the static
	 * value.
	 */
	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Writes a static field by name, private ones included.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
