/*
 * Robolectric tests of track recording and the track list, run on a large landscape screen
 * configuration. Each test resets shared state and reports GPS as on, may seed tracks and their
 * points straight through the database managers with track, then builds the activity and taps the
 * tracking button in start. Recording is driven by simulated fixes from TestSupport.fix. Results
 * are read back from the track and point rows, from the sound pool's playbacks (reached by
 * reflection), and from the map fragment's track layer and extent, compared against points
 * projected with onMap.
 */
package es.telterex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import static es.telterex.extras.CoordinatesTransformationHelper.fromDatabaseValue;
import static es.telterex.extras.CoordinatesTransformationHelper.toDatabaseValue;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers make resources resolve as on a 1280 by 800 dp extra-large landscape screen, so
 * every test sees the same layout variant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class TracksTest {

	/**
	 * Set by start; points, map and soundPool dereference it, so they only work after start has
	 * run.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so instances shared across tests start fresh.
		TestSupport.resetSingletons();
		// GPS is reported as on before the activity is built; MainScreenTest shows that with GPS
		// off the screen opens a dialog asking to turn it on instead.
		TestSupport.gps(true);
	}

	private void start() {
		// setup drives the activity through create, start and resume; idling the main looper then
		// runs the work those steps posted, before the tracking button is tapped.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.BT_tracking).performClick();
	}

	/**
	 * latLon holds latitude and longitude pairs, so an odd count fails on latLon[i + 1] and no
	 * values gives a track without points. An unfinished track keeps a null end date. It inserts
	 * with the application context, so it can run before start.
	 */
	private DboTrack track(String name, boolean finished, double... latLon) {
		DboTrack track = new DboTrack();
		track.setFcInicio(Calendar.getInstance());
		track.setFcFin(finished ? Calendar.getInstance() : null);
		track.setTrackName(name);
		new DbManagerTrack(RuntimeEnvironment.getApplication()).insert(track);
		for (int i = 0; i < latLon.length; i += 2) {
			DboTrackPoi poi = new DboTrackPoi();
			// The points are keyed by the code read from the track after its insert.
			poi.setCdTrack(track.getCdTrack());
			poi.setCdSistemaCoordenadas(1);
			poi.setFcRegistro(Calendar.getInstance());
			// Latitude goes into X and longitude into Y, the same layout the recording test reads
			// back from real fixes.
			poi.setCoordsX(toDatabaseValue(latLon[i]));
			poi.setCoordsY(toDatabaseValue(latLon[i + 1]));
			// Every seeded point gets the same altitude.
			poi.setCoordsZ(toDatabaseValue(600));
			new DbManagerTrackPoi(RuntimeEnvironment.getApplication()).insert(poi);
		}
		return track;
	}

	private ArrayList<Object> points(int cdTrack) {
		// Rows come back in CD_POI order, which is the order they were inserted. After a delete
		// the manager returns null rather than an empty list, as the delete test asserts.
		return new DbManagerTrackPoi(activity).getMany("CD_TRACK = " + cdTrack, "CD_POI");
	}

	private MapViewFragment map() {
		return activity.mainFragment.getMapViewFragment();
	}

	@Test
	public void recordsFixesAsPointsOfTheOpenTrackUntilStopped() throws Exception {
		start();
		// The tap in start must have opened the tracks tooltip for the record button to be
		// reachable.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.FL_tracks_tooltip).getVisibility());
		View record = activity.findViewById(R.id.BT_RecordList);

		// The first tap opens a new track with an empty end date and the default new-track title.
		record.performClick();
		DboTrack open = (DboTrack) new DbManagerTrack(activity).getOne("FC_FIN = ''");
		assertEquals(activity.getString(R.string.track_title_new_track), open.getTrackName());
		// Arguments are latitude, longitude, altitude and accuracy, the order MainScreenTest reads
		// them back in the status bar.
		TestSupport.fix(40.41, -3.70, 650, 5);
		// The first sound plays once its sample has loaded; later ones play at once.
		assertEquals(0, shadowOf(soundPool()).getResourcePlaybacks(R.raw.sound_track_pos_saved).size());
		shadowOf(soundPool()).notifyResourceLoaded(R.raw.sound_track_pos_saved, true);
		TestSupport.fix(40.42, -3.68, 660, 5);

		ArrayList<Object> points = points(open.getCdTrack());
		assertEquals(2, points.size());
		DboTrackPoi first = (DboTrackPoi) points.get(0);
		assertEquals(40.41, fromDatabaseValue(first.getCoordsX()), 1e-6);
		assertEquals(-3.70, fromDatabaseValue(first.getCoordsY()), 1e-6);
		assertEquals(650, fromDatabaseValue(first.getCoordsZ()), 1e-6);
		// The recorded point takes the coordinate system code from preferences, not the fixed 1
		// that the track helper writes.
		assertEquals(AppPreferences.getScoordinatesValue(activity).getCdSCoordenadas(), first.getCdSistemaCoordenadas());
		// Worked count: the load notice plays the sound held back for the first fix, and the
		// second fix plays at once, giving two.
		assertEquals(2, shadowOf(soundPool()).getResourcePlaybacks(R.raw.sound_track_pos_saved).size());

		// The recorded line is looked up in the layer by the graphic id the map fragment keeps for
		// its first track.
		Polyline line = (Polyline) map().layerTracks.getGraphic(map().tracks.get(0).getTrackGraphicId()).getGeometry();
		assertEquals(2, line.getPointCount());
		// The second vertex is the last fix projected into the map's spatial reference, within a
		// thousandth of a map unit.
		assertEquals(onMap(40.42, -3.68).getX(), line.getPoint(1).getX(), 1e-3);

		// A second tap closes the open track; the later fix must then add no point.
		record.performClick();
		DboTrack stopped = (DboTrack) new DbManagerTrack(activity).getOne("CD_TRACK = " + open.getCdTrack());
		assertNotNull(stopped.getFcFin());
		TestSupport.fix(40.43, -3.66, 670, 5);
		assertEquals(2, points(open.getCdTrack()).size());
	}

	@Test
	public void aTrackLeftOpenByAnEarlierRunIsStoppedByTheFirstTap() {
		DboTrack open = track("Abierta", false, 40.41, -3.70);
		start();
		activity.findViewById(R.id.BT_RecordList).performClick();
		assertNotNull(((DboTrack) new DbManagerTrack(activity).getOne("CD_TRACK = " + open.getCdTrack())).getFcFin());
		assertEquals(1, new DbManagerTrack(activity).getMany(null, null).size());
	}

	@Test
	public void listsZoomsToRenamesDeletesAndCloses() {
		// Both tracks get two points, so after the delete the surviving track must still have its
		// two.
		DboTrack done = track("Barranco", true, 40.41, -3.70, 40.43, -3.66);
		DboTrack open = track("Cumbre", false, 42.0, -1.0, 42.1, -1.1);
		start();
		activity.findViewById(R.id.BT_TrackList).performClick();
		ShadowLooper.idleMainLooper();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DL_drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.START));
		ListView list = (ListView) activity.findViewById(R.id.LV_track_content);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are found by track code, not by position, since the list order is not part of what
		// is tested.
		View doneRow = row(list, done), openRow = row(list, open);
		assertEquals("Barranco", ((TextView) doneRow.findViewById(R.id.CTV_TrackName)).getText().toString());
		assertEquals("Cumbre", ((TextView) openRow.findViewById(R.id.CTV_TrackName)).getText().toString());
		// The unfinished track shows no delete icon.
		assertNotEquals(View.VISIBLE, openRow.findViewById(R.id.IV_deleteTrack).getVisibility());

		doneRow.findViewById(R.id.IV_trackitem).performClick();
		Envelope extent = new Envelope();
		map().getMapView().getExtent().queryEnvelope(extent);
		// Zooming to the finished track must cover both of its points but not the other track,
		// which lies far away at 42, -1.
		assertTrue(covers(extent, 40.41, -3.70) && covers(extent, 40.43, -3.66));
		assertFalse(covers(extent, 42.0, -1.0));

		doneRow.findViewById(R.id.CTV_TrackName).performClick();
		// The rename dialog's view is the name field itself, so setting its text and confirming
		// stores the new name.
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Barranco norte");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Barranco norte", ((DboTrack) new DbManagerTrack(activity).getOne("CD_TRACK = " + done.getCdTrack())).getTrackName());

		doneRow.findViewById(R.id.IV_deleteTrack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The delete is confirmed through the dialog; the track row and its points go, while the
		// other track's points stay.
		assertNull(new DbManagerTrack(activity).getOne("CD_TRACK = " + done.getCdTrack()));
		assertNull(points(done.getCdTrack()));
		assertEquals(2, points(open.getCdTrack()).size());
		assertEquals(1, list.getAdapter().getCount());
		// The map fragment drops the deleted track from its list as well as from the adapter.
		assertEquals(1, map().tracks.size());
		assertEquals(3, map().layerTracks.getGraphicIDs().length);

		activity.findViewById(R.id.BT_track_list_close).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
		// Once closed, the drawer no longer contains the list view at all.
		assertNull(activity.findViewById(R.id.LV_track_content));
	}

	/**
	 * Scans the adapter for the row with the track's code and builds a fresh view for it with no
	 * recycled view, so clicks on it run the adapter's own listeners. An AssertionError naming the
	 * track is thrown if it is missing.
	 */
	private View row(ListView list, DboTrack track) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (((DboTrack) adapter.getItem(i)).getCdTrack() == track.getCdTrack())
				return adapter.getView(i, null, list);
		throw new AssertionError(track.getTrackName());
	}

	private Point onMap(double lat, double lon) {
		// GeometryEngine.project takes x then y, so longitude goes first; it projects geographic
		// coordinates into the map view's spatial reference.
		return (Point) GeometryEngine.project(lon, lat, map().getMapView().getSpatialReference());
	}

	/**
	 * Bounds are inclusive: a point exactly on an edge of the envelope counts as covered.
	 */
	private boolean covers(Envelope e, double lat, double lon) {
		Point p = onMap(lat, lon);
		return p.getX() >= e.getXMin() && p.getX() <= e.getXMax() && p.getY() >= e.getYMin() && p.getY() <= e.getYMax();
	}

	/**
	 * Reads the private soundPool field of the tooltip's sound manager by reflection, so the
	 * shadow can count playbacks and report the sample loaded. Renaming that field breaks these
	 * tests.
	 */
	private SoundPool soundPool() throws Exception {
		Field field = es.telterex.extras.SoundManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(activity.mainFragment.tracksTooltipFragment.soundManager);
	}
}
