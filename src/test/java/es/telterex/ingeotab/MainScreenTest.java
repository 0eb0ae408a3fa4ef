/*
 * Robolectric tests of the main map screen: the fragments placed in its frames, the status bar and
 * centring after a GPS fix in the chosen coordinate system, the prompt when GPS is off, the
 * two-tap distance tool, and a tap on empty map clearing the selection. Map coordinates are
 * converted by hand with spherical Mercator formulas on radius EARTH, which holds as long as the
 * map view uses that projection. tap sends a down and an up event and then waits past the
 * double-tap timeout, so each gesture is taken as a single tap.
 */
package es.telterex.ingeotab;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerSCoordenadas;
import es.telterex.database_objects.DboSCoordenadas;
import es.telterex.extras.AppPreferences;
import es.telterex.extras.MyTouchListener;
import es.telterex.fragments.CompassFragment;
import es.telterex.fragments.LayersTooltipFragment;
import es.telterex.fragments.MainFragment;
import es.telterex.fragments.MapViewFragment;
import es.telterex.fragments.MapsListFragment;
import es.telterex.fragments.TracksTooltipFragment;
import es.telterex.objects.UIScordinatesConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class MainScreenTest {

	/**
	 * Sphere radius in metres for the Mercator formulas: x = R times longitude in radians, y = R
	 * times ln tan(pi/4 + latitude/2). For longitude -3.5986 this gives x of about -400,595 m.
	 */
	private static final double EARTH = 6378137;

	@Before
	public void setUp() throws Exception {
		// GPS is not set here: start turns it on, while the GPS-off test sets it off before
		// building the activity.
		TestSupport.resetSingletons();
	}

	private MainActivity start() {
		TestSupport.gps(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static MapView map(MainActivity activity) {
		return activity.mainFragment.getMapViewFragment().mapView;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The number in a status text, whatever the decimal separator. */
	private static double number(MainActivity activity, int id) {
		// Keeps only digits, commas, dots and minus signs, then turns a comma into a dot; a label
		// such as "37,177°" becomes 37.177.
		return Double.parseDouble(text(activity, id).replaceAll("[^0-9,.-]", "").replace(',', '.'));
	}

	/** A finger down and up on the map, then the wait that makes it a single tap. */
	private static void tap(MapView map, float x, float y) {
		// Both events share the same down time; the up comes 50 ms later at the same spot.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// With a double-tap timeout of 300 ms the looper advances 400 ms, long enough for the
		// pending single-tap confirmation to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	@Test
	public void startShowsTheMapScreenWithItsFragments() {
		MainActivity activity = start();
		FragmentManager fm = activity.getFragmentManager();
		assertTrue(fm.findFragmentById(R.id.FL_content_frame) instanceof MainFragment);
		assertTrue(fm.findFragmentById(R.id.FL_brujula) instanceof CompassFragment);
		assertTrue(fm.findFragmentById(R.id.FL_tracks_tooltip) instanceof TracksTooltipFragment);
		assertTrue(fm.findFragmentById(R.id.FL_map_view) instanceof MapViewFragment);
		assertTrue(fm.findFragmentById(R.id.FL_layers_tooltip) instanceof LayersTooltipFragment);
		assertTrue(fm.findFragmentById(R.id.FL_maps_list) instanceof MapsListFragment);
	}

	@Test
	public void gpsFixShowsOwnPositionInTheChosenSystemAndCentresOnIt() {
		MainActivity activity = start();
		// Latitude 37.1773 and longitude -3.5986 appear rounded to three decimals as 37.177 and
		// -3.599, and the 4.6 m accuracy as "5m".
		TestSupport.fix(37.1773, -3.5986, 738, 4.6f);
		assertEquals(37.177, number(activity, R.id.TV_main_status_latitud), 1e-9);
		assertEquals(-3.599, number(activity, R.id.TV_main_status_longitud), 1e-9);
		assertEquals(738.0, number(activity, R.id.TV_main_status_altitud), 1e-9);
		assertEquals("5m", text(activity, R.id.TV_main_status_error));
		// Without a chosen system the status shows WKID 4326.
		assertEquals("4326", text(activity, R.id.TV_main_status_scoord));

		// The system with WKID 25830 is read from the database and saved in preferences; the same
		// fix then shows its northing in the latitude label and its easting in the longitude
		// label, each within half a metre.
		DboSCoordenadas utm30 = (DboSCoordenadas) new DbManagerSCoordenadas(activity).getOne("WKID = 25830");
		UIScordinatesConfiguration chosen = new UIScordinatesConfiguration();
		chosen.setCdSCoordenadas(utm30.getCdSCoordenadas());
		chosen.setDsSCoordenas(utm30.getDsSCoordenas());
		chosen.setWkid(utm30.getWkid());
		AppPreferences.setScoordinatesValue(activity, chosen);
		TestSupport.fix(37.1773, -3.5986, 738, 4.6f);
		assertEquals(4114708.87, number(activity, R.id.TV_main_status_latitud), 0.5);
		assertEquals(446862.58, number(activity, R.id.TV_main_status_longitud), 0.5);
		assertEquals("25830", text(activity, R.id.TV_main_status_scoord));

		View centerMe = activity.findViewById(R.id.BT_center_me_main);
		// The centre button is visible once a fix is known; the centre it sets is the fix in
		// Mercator metres, within half a metre.
		assertEquals(View.VISIBLE, centerMe.getVisibility());
		centerMe.performClick();
		Point center = map(activity).getCenter();
		assertEquals(EARTH * Math.toRadians(-3.5986), center.getX(), 0.5);
		assertEquals(EARTH * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(37.1773) / 2)), center.getY(), 0.5);
	}

	@Test
	public void gpsOffAsksToTurnItOnAndOpensTheLocationSettings() {
		// GPS is reported as off before the activity is built, so creating it raises the enable
		// prompt.
		TestSupport.gps(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.main_request_enable_gps), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button must start the system location settings screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
	}

	@Test
	public void twoTapsMeasureTheGeodesicDistance() {
		MainActivity activity = start();
		MapView map = map(activity);
		// a measure started, then the tool switched off and on again, leaves nothing behind
		activity.findViewById(R.id.BT_getEscale).performClick();
		tap(map, 100, 100);
		activity.findViewById(R.id.BT_getEscale).performClick();
		activity.findViewById(R.id.BT_getEscale).performClick();
		// Two screen points around the centre, first 150 px left and 80 px up, then 120 px right
		// and 60 px down.
		float[] taps = { map.getWidth() / 2f - 150, map.getHeight() / 2f - 80, map.getWidth() / 2f + 120, map.getHeight() / 2f + 60 };
		double[] lat = new double[2], lon = new double[2];
		for (int i = 0; i < 2; i++) {
			// Each screen point is turned into a map point before it is tapped and inverted with
			// lon = deg(x/R), lat = deg(atan(sinh(y/R))).
			Point p = map.toMapPoint(taps[2 * i], taps[2 * i + 1]);
			lon[i] = Math.toDegrees(p.getX() / EARTH);
			lat[i] = Math.toDegrees(Math.atan(Math.sinh(p.getY() / EARTH)));
			tap(map, taps[2 * i], taps[2 * i + 1]);
			// The label stays empty after the first tap and is filled only after the second.
			assertEquals(i == 0, text(activity, R.id.TV_escale).isEmpty());
		}
		float[] expected = new float[1];
		// Location.distanceBetween gives the distance on the WGS84 ellipsoid in metres, the
		// reference value for the label.
		Location.distanceBetween(lat[0], lon[0], lat[1], lon[1], expected);
		String shown = text(activity, R.id.TV_escale);
		assertTrue(shown, shown.endsWith(" km"));
		double km = Double.parseDouble(shown.replace(" km", "").replace(',', '.'));
		// Tolerance is 10 m plus a thousandth of the distance: for 5,000 m that is 0.01 + 0.005 =
		// 0.015 km.
		assertEquals(expected[0] / 1000, km, 0.01 + expected[0] / 1e6);
	}

	@Test
	public void tapOnEmptyMapHidesTheCalloutAndClearsTheSelection() {
		// One point is seeded before start so the map fragment loads it into its layer.
		TestSupport.point(RuntimeEnvironment.getApplication(), 1);
		MainActivity activity = start();
		MapViewFragment fragment = activity.mainFragment.getMapViewFragment();
		MapView map = fragment.mapView;
		// The map's touch listener is the one holding the selected graphic id.
		MyTouchListener touch = (MyTouchListener) shadowOf(map).getOnTouchListener();
		int id = fragment.estacionamientos.get(0).getGrapichId();
		// Tapping the point's own screen position selects its graphic.
		Point onPoi = map.toScreenPoint((Point) fragment.layerEstacionamientos.getGraphic(id).getGeometry());
		tap(map, (float) onPoi.getX(), (float) onPoi.getY());
		assertEquals(id, touch.selectedGraphicId);
		// The layer holds four graphics while a point is selected and one once the selection is
		// cleared.
		assertEquals(4, fragment.layerEstacionamientos.getGraphicIDs().length);
		// The callout is shown by hand so the next tap can be seen to hide it.
		map.getCallout().show(map.getCenter(), null);

		// The tap lands 40 px from the bottom-left corner, away from the seeded point.
		tap(map, 40, map.getHeight() - 40);
		assertFalse(map.getCallout().isShowing());
		// An id of -1 means nothing is selected.
		assertEquals(-1, touch.selectedGraphicId);
		assertEquals(1, fragment.layerEstacionamientos.getGraphicIDs().length);
	}
}
