/*
 * Covers coordinate text conversion and stored preferences. The first test sets a Spanish locale,
 * where the decimal separator is a comma. It checks that stored values read back with either
 * separator and that a WGS84 position projects to UTM zone 30N, both from text and from a GPS
 * location. The other tests read the preference defaults, then write and read back each kind of
 * setting: the online-mode listener, the coordinate system, the saved map state and the clinometer
 * values. Setup records the default locale and teardown restores it, so the locale change does not
 * reach other tests.
 */
package es.telterex.extras;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;

import com.esri.core.geometry.Point;

import es.telterex.TestSupport;
import es.telterex.interfaces.IOnlinePreferencesChanged;
import es.telterex.objects.HelperPoint;
import es.telterex.objects.HelperPointSCoordsInfo;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.MapState;
import es.telterex.objects.PRFClinometerStorableValues;
import es.telterex.objects.PRFClinometerValues;
import es.telterex.objects.UIScordinatesConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoordinatesRulesTest {

	private Context context;
	/**
	 * The default locale is captured before each test so that tearDown can put it back.
	 */
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		locale = Locale.getDefault();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/**
	 * Projected results come back as locale-formatted text, so a comma is swapped for a dot before
	 * parsing; for example "4474274,996" parses to 4474274.996.
	 */
	private static double number(String text) {
		return Double.parseDouble(text.replace(',', '.'));
	}

	@Test
	public void storedCoordinatesReadWithCommaOrDotAndProjectToUtm() {
		// With Spanish formatting, 40.416947 is written as "40,416947", which the next assertion
		// pins.
		Locale.setDefault(new Locale("es", "ES"));
		String stored = CoordinatesTransformationHelper.toDatabaseValue(40.416947);
		assertEquals("40,416947", stored);
		assertEquals(40.416947, CoordinatesTransformationHelper.fromDatabaseValue(stored), 1e-9);
		// Reading must also accept a dot separator, as in this value.
		assertEquals(-3.705717, CoordinatesTransformationHelper.fromDatabaseValue("-3.705717"), 1e-9);

		// System code 4 resolves to WKID 25830, as asserted next. The same position is given once
		// with commas and once with dots.
		HelperPointSCoordsInfo comma = CoordinatesTransformationHelper.coordinateToPoint("40,416947", "-3,705717", "657,000000", 4, context);
		HelperPointSCoordsInfo dot = CoordinatesTransformationHelper.coordinateToPoint("40.416947", "-3.705717", "657.000000", 4, context);
		assertEquals(25830, comma.getDboSCoordenadas().getWkid());
		// After projection, latitude holds the northing and longitude the easting, in metres; the
		// 0.01 tolerance is one centimetre.
		assertEquals(4474274.996, number(comma.getLatitude()), 0.01);
		assertEquals(440127.951, number(comma.getLongitude()), 0.01);
		assertEquals(657.0, number(comma.getAltiude()), 1e-9);
		// Both separators must give identical text, not just close numbers.
		assertEquals(comma.getLatitude(), dot.getLatitude());
		assertEquals(comma.getLongitude(), dot.getLongitude());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.416947);
		fix.setLongitude(-3.705717);
		fix.setAccuracy(3f);
		// The Location overload takes the target WKID directly, and the location's accuracy of 3
		// is expected to come through as the error value.
		HelperPoint utm = CoordinatesTransformationHelper.coordinateToPoint(fix, 25830);
		assertEquals(4474274.996, number(utm.getLatitude()), 0.01);
		assertEquals(440127.951, number(utm.getLongitude()), 0.01);
		assertEquals(3f, utm.getNmError(), 0);
	}

	@Test
	public void preferencesDefaults() {
		// With nothing stored, the expected defaults are online mode, sound on, the topographic
		// base map and system 1 (WGS84, WKID 4326).
		assertTrue(AppPreferences.getisOnlineConnection(context));
		assertTrue(AppPreferences.getSoundEnabled(context));
		assertEquals("MAPTYPE_TOPO", AppPreferences.getMapType(context));
		UIScordinatesConfiguration system = AppPreferences.getScoordinatesValue(context);
		assertEquals(1, system.getCdSCoordenadas());
		assertEquals(4326, system.getWkid());
		assertEquals("WGS84", system.getDsSCoordenas());
		assertNull(AppPreferences.getMapSavedState(context));
		AppPreferences preferences = new AppPreferences(context);
		// No calibration yet reads as null, while the locked clinometer values come back as an
		// object; the assertion sums its six fields and expects 0.
		assertNull(preferences.getClinometerCalibration());
		PRFClinometerStorableValues stored = preferences.getClinometerStoredValues();
		assertEquals(0f, stored.getvX() + stored.getvY() + stored.getvZ() + stored.getdX() + stored.getdY() + stored.getdZ(), 0);
	}

	@Test
	public void preferencesRoundTrip() {
		// The array slots let the anonymous listener record whether it ran and what the getter
		// returned at that moment. heard[1] being false shows the new value is stored before the
		// listener is called.
		final boolean[] heard = new boolean[2];
		AppPreferences.setiOnlinePreferencesChanged(new IOnlinePreferencesChanged() {
			@Override
			public void onPreferenceChange(boolean newPref) {
				heard[0] = true;
				heard[1] = AppPreferences.getisOnlineConnection(context);
			}
		});
		AppPreferences.setisOnlineConnection(context, false);
		assertTrue(heard[0]);
		assertFalse(heard[1]);
		assertFalse(AppPreferences.getisOnlineConnection(context));

		AppPreferences.setSoundEnabled(context, false);
		assertFalse(AppPreferences.getSoundEnabled(context));
		AppPreferences.setMapType(context, "MAPTYPE_STREET");
		assertEquals("MAPTYPE_STREET", AppPreferences.getMapType(context));

		UIScordinatesConfiguration utm = new UIScordinatesConfiguration();
		utm.setCdSCoordenadas(4);
		utm.setDsSCoordenas("ETRS89 UTM 30N");
		utm.setWkid(25830);
		AppPreferences.setScoordinatesValue(context, utm);
		UIScordinatesConfiguration read = AppPreferences.getScoordinatesValue(context);
		assertEquals(4, read.getCdSCoordenadas());
		assertEquals(25830, read.getWkid());
		assertEquals("ETRS89 UTM 30N", read.getDsSCoordenas());
		// The coordinate configuration is also Parcelable; writing it, rewinding to position 0 and
		// reading it back checks that the WKID survives.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(utm, 0);
		parcel.setDataPosition(0);
		assertEquals(25830, ((UIScordinatesConfiguration) parcel.readParcelable(getClass().getClassLoader())).getWkid());

		MapState state = new MapState();
		// Map state keeps the centre, scale and enabled maps with per-map opacity. Delta 0 in the
		// checks below expects these doubles back unchanged.
		state.setMapCenter(new Point(-412522.5, 4926594.25));
		state.setMapScale(72223.82);
		IgmeMap map = new IgmeMap();
		map.setDsMapa("Geológico");
		map.setOpacity(5);
		state.getEnabledMaps().add(map);
		AppPreferences.setMapSavedState(context, state);
		MapState saved = AppPreferences.getMapSavedState(context);
		assertEquals(-412522.5, saved.getMapCenter().getX(), 0);
		assertEquals(4926594.25, saved.getMapCenter().getY(), 0);
		assertEquals(72223.82, saved.getMapScale(), 0);
		assertEquals("Geológico", saved.getEnabledMaps().get(0).getDsMapa());
		assertEquals(5, saved.getEnabledMaps().get(0).getOpacity());

		AppPreferences preferences = new AppPreferences(context);
		// Arguments go in the order vX, vY, vZ, dX, dY, dZ, matching the getters compared below.
		preferences.storeClinometerCalibration(1.5f, -2.25f, 9.75f, 10f, -20f, 30f);
		PRFClinometerValues calibration = preferences.getClinometerCalibration();
		assertArrayEquals(new float[] { 1.5f, -2.25f, 9.75f, 10f, -20f, 30f }, new float[] { calibration.getvX(), calibration.getvY(),
				calibration.getvZ(), calibration.getdX(), calibration.getdY(), calibration.getdZ() }, 0);
		preferences.storeClinometerStoredValues(new PRFClinometerStorableValues(0.5f, 0.25f, -0.75f, 45f, 12.5f, -60f));
		PRFClinometerStorableValues locked = preferences.getClinometerStoredValues();
		assertArrayEquals(new float[] { 0.5f, 0.25f, -0.75f, 45f, 12.5f, -60f }, new float[] { locked.getvX(), locked.getvY(),
				locked.getvZ(), locked.getdX(), locked.getdY(), locked.getdZ() }, 0);
	}
}
