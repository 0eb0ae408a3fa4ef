/*
 * Drives adding, selecting, moving, deleting, listing and browsing points across the main map
 * screen and the field notebook, checking the database rows, files and map graphics each action
 * leaves. Each test calls form() first, because point() stores one answer per field of that form.
 * mainMap builds the main screen and keeps its controller, so a test can pause and stop it while a
 * notebook opens and later bring it back with backToMain. Map gestures are raw touch events sent
 * to the MapView at screen positions found by projecting latitude and longitude into the map's
 * spatial reference. Stored coordinates keep latitude in the X column and longitude in Y.
 */
package es.telterex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import es.telterex.TestSupport;
import es.telterex.adapters.SubvistaListadoPoisListAdapter;
import es.telterex.database.AppSQLiteHelper;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFoto;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFoto;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.UISubvistaListadoPoisItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static es.telterex.extras.CoordinatesTransformationHelper.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Points (estacionamientos): add, select, move, delete, list and browse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class PointsTest {

	/**
	 * A reference position; points are placed at small offsets from it.
	 */
	static final double LAT = 40.4169473, LON = -3.7057172;
	Context context;
	/**
	 * Opened through AppSQLiteHelper's shared instance; count() queries it directly.
	 */
	SQLiteDatabase db;
	int form;
	/**
	 * Set by mainMap; backToMain and every pause().stop() call need it set first.
	 */
	ActivityController<MainActivity> mainScreen;

	@Before
	public void setUp() throws Exception {
		// The reset comes before openDatabase, so the helper instance is created fresh for each
		// test.
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		db = AppSQLiteHelper.getInstance(context).openDatabase();
		TestSupport.gps(true);
	}

	@Test
	public void addAtGpsFixStoresPointWithEmptyAnswersAndOpensNotebookOnIt() {
		form = form(2);
		// The older point makes the new id predictable as older + 1; it also has to stay on the
		// map after the add.
		int older = point(LAT - 1, LON);
		Activity main = mainMap().getActivity();
		// Altitude 657 and accuracy 5.7 have to arrive before the add button is pressed.
		TestSupport.fix(LAT, LON, 657, 5.7f);
		main.findViewById(R.id.BT_main_add_poi).performClick();

		DboEstacionamiento added = stored(older + 1);
		// Coordinates go through toDatabaseValue when stored, so they are read back with
		// fromDatabaseValue; the 5.7 accuracy is stored as 5.
		assertEquals(LAT, fromDatabaseValue(added.getCoordsX()), 1e-6);
		assertEquals(LON, fromDatabaseValue(added.getCoordsY()), 1e-6);
		assertEquals(657, fromDatabaseValue(added.getCoordsZ()), 1e-6);
		assertEquals(5, added.getNmError());
		assertEquals(form, added.getCdFormulario());
		int cd = added.getCdEstacionamiento();
		// One answer row per form field, each with a null DS_RESPUESTA: 2 for the 2-field form.
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "IGME_RESPUESTA", "CD_ESTACIONAMIENTO = ? AND CD_FORMULARIO = ? AND DS_RESPUESTA IS NULL", new String[] { "" + cd, "" + form }));

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FieldNotebookActivity.INTENT_ACTION_ADD_POI, intent.getAction());
		// The main screen is paused and stopped, as it would be behind the notebook, before the
		// notebook is built.
		mainScreen.pause().stop();
		FieldNotebookFragment notebook = notebook(intent);
		// The notebook opens with the new point selected, its form sub-view in the item-menu frame
		// and the map centred on it.
		assertEquals(cd, notebook.poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());
		assertSame(notebook.subvistaCuadernoCampoFragment, notebook.getFragmentManager().findFragmentById(R.id.FL_cuaderno_campo_item_menu));
		assertCentred(notebook.mapViewFragment, LAT, LON);

		MapViewFragment map = backToMain();
		// Back on the main screen the map holds two markers, the older point and the new one.
		assertEquals(2, map.layerEstacionamientos.getGraphicIDs().length);
		assertDrawnAt(map, cd, LAT, LON);
	}

	@Test
	public void longPressStoresPointAtPressedPlaceAndDrawsItsMarker() {
		form = form(1);
		point(LAT, LON);
		MapViewFragment map = mainMap();
		// The press lands at a screen point projected from an offset position, so the stored point
		// should convert back to that position.
		double lat = LAT + 0.0005, lon = LON - 0.0007;
		Point pressed = screen(map, lat, lon);
		longPress(map, pressed);

		DboEstacionamiento added = stored(2);
		// Coordinates are checked to 1e-5 because they pass through screen pixels; the new marker
		// must be drawn within 1 pixel of the press.
		assertEquals(lat, fromDatabaseValue(added.getCoordsX()), 1e-5);
		assertEquals(lon, fromDatabaseValue(added.getCoordsY()), 1e-5);
		assertEquals(1, count("IGME_RESPUESTA", added.getCdEstacionamiento()));
		Point at = map.mapView.toScreenPoint((Point) map.layerEstacionamientos.getGraphic(item(map, added.getCdEstacionamiento()).getGrapichId()).getGeometry());
		assertEquals(pressed.getX(), at.getX(), 1);
		assertEquals(pressed.getY(), at.getY(), 1);
	}

	@Test
	public void tapOnPointShowsTooltipWhoseEditOpensNotebookOnIt() {
		form = form(1);
		int cd = point(LAT, LON);
		point(LAT + 0.001, LON + 0.001);
		MapViewFragment map = mainMap();
		tap(map, screen(map, LAT, LON));
		// Two markers plus the three tooltip buttons that button() picks.
		assertEquals(5, map.layerEstacionamientos.getGraphicIDs().length);
		tap(map, button(map, 0));

		Intent intent = shadowOf(map.getActivity()).getNextStartedActivity();
		assertEquals(FieldNotebookActivity.INTENT_ACTION_EDIT_POI, intent.getAction());
		assertEquals(cd, intent.getIntExtra(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID, -1));
		mainScreen.pause().stop();
		// The notebook opened from the tooltip shows the tapped point selected and centred.
		assertSelectedAndCentred(notebook(intent), cd, LAT);
	}

	@Test
	public void dragOfTooltipMoveButtonStoresNewPosition() {
		form = form(1);
		int cd = point(LAT, LON);
		MapViewFragment map = mainMap();
		Point at = screen(map, LAT, LON);
		tap(map, at);
		// The move button is dragged by (60, 40); the point is expected under its old marker
		// position shifted by the same amount, not under the button.
		drag(map, button(map, 1), 60, 40);
		assertStoredAt(cd, map, at.getX() + 60, at.getY() + 40);
	}

	@Test
	public void notebookMoveButtonAndDragStoreNewPosition() {
		form = form(1);
		int cd = point(LAT, LON);
		mainMap();
		mainScreen.pause().stop();
		FieldNotebookFragment notebook = notebook(edit(cd));
		MapViewFragment map = notebook.mapViewFragment;
		// The notebook's move button is pressed, and then the marker itself is dragged by (50,
		// -30).
		notebook.getView().findViewById(R.id.BT_cuaderno_campo_desplazar).performClick();
		Point at = screen(map, LAT, LON);
		drag(map, at, 50, -30);
		assertStoredAt(cd, map, at.getX() + 50, at.getY() - 30);
		// When the main map is brought back, it draws the marker at the stored coordinates.
		assertDrawnAt(backToMain(), cd, fromDatabaseValue(stored(cd).getCoordsX()), fromDatabaseValue(stored(cd).getCoordsY()));
	}

	@Test
	public void deleteFromMapNotebookAndListTakesAnswersPhotosAndSketches() throws Exception {
		form = form(2);
		// Three points, each with a photo and a sketch; only kept must survive.
		int kept = point(LAT - 0.01, LON), fromList = point(LAT + 0.01, LON), fromNotebook = point(LAT + 0.005, LON);
		File[] keptFiles = media(kept), listFiles = media(fromList), notebookFiles = media(fromNotebook);

		// from the tooltip of a point just added by a long press
		MapViewFragment map = mainMap();
		longPress(map, screen(map, LAT, LON));
		// The long-pressed point takes the next id after the last one inserted.
		int fromMap = fromNotebook + 1;
		File[] mapFiles = media(fromMap);
		// The long-pressed point gets one empty answer per field of the 2-field form.
		assertEquals(2, count("IGME_RESPUESTA", fromMap));
		// Tooltip button 2 deletes. Afterwards the map holds the three remaining markers and no
		// tooltip buttons.
		tap(map, button(map, 2));
		confirm();
		assertGone(fromMap, mapFiles);
		assertNull(item(map, fromMap));
		assertEquals(3, map.layerEstacionamientos.getGraphicIDs().length);

		mainScreen.pause().stop();
		FieldNotebookFragment notebook = notebook(edit(fromNotebook));
		// The notebook's delete button removes the point it was opened on.
		notebook.getView().findViewById(R.id.BT_cuaderno_campo_borrar).performClick();
		confirm();
		assertGone(fromNotebook, notebookFiles);

		notebook = notebook(new Intent(context, FieldNotebookActivity.class).setAction(FieldNotebookActivity.INTENT_ACTION_LIST_POI));
		ListView list = (ListView) notebook.getActivity().findViewById(R.id.LV_fragment_subvista_listado_pois_completos);
		// In list mode each row has a trash icon; row() builds the row view for the given point.
		row(list, fromList).findViewById(R.id.IV_listitem_subvista_listado_pois_ico_basurita).performClick();
		confirm();
		assertGone(fromList, listFiles);
		assertNull(item(notebook.mapViewFragment, fromList));
		backToMain();
		// Back on the main map, only kept is still drawn.
		assertEquals(1, map.layerEstacionamientos.getGraphicIDs().length);
		assertNotNull(item(map, kept));

		assertEquals(2, count("IGME_RESPUESTA", kept));
		// Counts are never negative, so a product of 1 means exactly one photo row and one sketch
		// row remain.
		assertEquals(1, count("IGME_FOTO_ESTACIONAMIENTO", kept) * count("IGME_CROQUIS_ESTACIONAMIENTO", kept));
		assertTrue(keptFiles[0].exists() && keptFiles[1].exists());
	}

	@Test
	public void listShowsAllPointsAndListSliderAndCentreBrowseThem() {
		form = form(1);
		int first = point(LAT, LON), second = point(LAT + 0.01, LON);
		point(LAT + 0.02, LON);
		int none = TestSupport.point(context, form).getCdEstacionamiento(); // no answers stored
		Activity main = mainMap().getActivity();
		main.findViewById(R.id.BT_main_list_poi).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FieldNotebookActivity.INTENT_ACTION_LIST_POI, intent.getAction());

		FieldNotebookFragment notebook = notebook(intent);
		Activity activity = notebook.getActivity();
		ListView list = (ListView) activity.findViewById(R.id.LV_fragment_subvista_listado_pois_completos);
		// The list has 4 entries, including the point with no answer rows.
		assertEquals(4, list.getAdapter().getCount());
		// The point slider is hidden in list mode.
		assertEquals(View.GONE, activity.findViewById(R.id.FL_cuaderno_campo_slider_pois).getVisibility());

		row(list, second).findViewById(R.id.LL_listitem_subvista_listado_pois).performClick();
		idleMainLooper();
		assertSelectedAndCentred(notebook, second, LAT + 0.01);
		assertSame(notebook.subvistaCuadernoCampoFragment, notebook.getFragmentManager().findFragmentById(R.id.FL_cuaderno_campo_item_menu));

		// From second, next selects first, and the point button returns the selection to second.
		activity.findViewById(R.id.BT_pois_superior_next_poi).performClick();
		assertSelectedAndCentred(notebook, first, LAT);
		activity.findViewById(R.id.IV_pois_superior_poi).performClick();
		assertSelectedAndCentred(notebook, second, LAT + 0.01);

		// The map is moved 1 degree away; pressing centre must bring it back to the selected
		// point.
		notebook.mapViewFragment.mapView.centerAt(LAT - 1, LON, false);
		activity.findViewById(R.id.BT_cuaderno_campo_centrar).performClick();
		assertSelectedAndCentred(notebook, second, LAT + 0.01);
		// Opening the notebook on the point without answers still selects it and centres on LAT,
		// LON.
		assertSelectedAndCentred(notebook(edit(none)), none, LAT);
	}

	int form(int fields) {
		// Adds the given number of fields to a new form, all of type 1 and named c1, c2 and so on;
		// 0 gives a form with no fields.
		int f = TestSupport.form(context).getCdFormulario();
		for (int i = 1; i <= fields; i++)
			TestSupport.field(context, f, 1, "c" + i, "C" + i, i, null);
		return f;
	}

	/** A point of the form with one empty answer per field, as the app stores it. */
	int point(double lat, double lon) {
		DboEstacionamiento p = new DboEstacionamiento();
		// The date is the current time, Z is 0 and the coordinate system is 1; the form field must
		// already be set by form().
		p.setFcEstacionamiento(Calendar.getInstance());
		p.setCoordsX(toDatabaseValue(lat));
		p.setCoordsY(toDatabaseValue(lon));
		p.setCoordsZ(toDatabaseValue(0));
		p.setCdSistemaCoordenadas(1);
		p.setCdFormulario(form);
		// insert fills in the point's id, which the answers below and the return value use.
		new DbManagerEstacionamiento(context).insert(p);
		for (Object c : new DbManagerCampo(context).getMany("CD_FORMULARIO = " + form, null))
			TestSupport.answer(context, form, ((DboCampo) c).getCdCampo(), p.getCdEstacionamiento());
		return p.getCdEstacionamiento();
	}

	DboEstacionamiento stored(int cd) {
		return (DboEstacionamiento) new DbManagerEstacionamiento(context).getOne("CD_ESTACIONAMIENTO = " + cd);
	}

	long count(String table, int cd) {
		// Counts rows of any table keyed by CD_ESTACIONAMIENTO for the point.
		return DatabaseUtils.queryNumEntries(db, table, "CD_ESTACIONAMIENTO = ?", new String[] { "" + cd });
	}

	MapViewFragment mainMap() {
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		idleMainLooper();
		return mainScreen.get().mainFragment.getMapViewFragment();
	}

	/** The main screen comes back to the front, as when the notebook closes. */
	MapViewFragment backToMain() {
		// A stopped activity comes back through restart, start and resume, in that order.
		mainScreen.restart().start().resume();
		idleMainLooper();
		return mainScreen.get().mainFragment.getMapViewFragment();
	}

	static void assertDrawnAt(MapViewFragment map, int cd, double lat, double lon) {
		// Projects the marker from the map's spatial reference to WGS 84 (4326), where Y is
		// latitude and X is longitude; if the point has no list item, item() returns null and this
		// throws.
		Point drawn = (Point) GeometryEngine.project(map.layerEstacionamientos.getGraphic(item(map, cd).getGrapichId()).getGeometry(), map.mapView.getSpatialReference(), SpatialReference.create(4326));
		assertEquals(lat, drawn.getY(), 1e-6);
		assertEquals(lon, drawn.getX(), 1e-6);
	}

	FieldNotebookFragment notebook(Intent intent) {
		Activity a = Robolectric.buildActivity(FieldNotebookActivity.class, intent).setup().get();
		idleMainLooper();
		// The notebook fragment sits in FL_content_frame of the notebook activity.
		return (FieldNotebookFragment) a.getFragmentManager().findFragmentById(R.id.FL_content_frame);
	}

	static Point screen(MapViewFragment map, double lat, double lon) {
		// project takes longitude first, as x, then latitude.
		return map.mapView.toScreenPoint((Point) GeometryEngine.project(lon, lat, map.mapView.getSpatialReference()));
	}

	void assertSelectedAndCentred(FieldNotebookFragment notebook, int cd, double lat) {
		assertEquals(cd, notebook.poisSuperiorFragment.getSelectedEstacionamiento().getCdEstacionamiento());
		assertCentred(notebook.mapViewFragment, lat, LON);
	}

	static void assertCentred(MapViewFragment map, double lat, double lon) {
		MapView mapView = map.mapView;
		Point centre = (Point) GeometryEngine.project(mapView.getCenter(), mapView.getSpatialReference(), SpatialReference.create(4326));
		assertEquals(lat, centre.getY(), 1e-5);
		assertEquals(lon, centre.getX(), 1e-5);
	}

	/** A photo and a sketch of the point, files and rows. */
	File[] media(int cd) throws Exception {
		// Files go in <external storage>/<package>/IGME_<cd>_1.JPG and _2.JPG; the assertion fails
		// if a file of either name already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		dir.mkdirs();
		File photo = new File(dir, "IGME_" + cd + "_1.JPG"), sketch = new File(dir, "IGME_" + cd + "_2.JPG");
		assertTrue(photo.createNewFile() && sketch.createNewFile());
		DboFoto f = new DboFoto();
		f.setCdEstacionamiento(cd);
		f.setDsUrl(photo.getAbsolutePath());
		new DbManagerFoto(context).insert(f);
		DboCroquis k = new DboCroquis();
		k.setCdEstacionamiento(cd);
		k.setDsUrl(sketch.getAbsolutePath());
		new DbManagerCroquis(context).insert(k);
		return new File[] { photo, sketch };
	}

	void assertGone(int cd, File[] files) {
		// The point's row, answers, photos and sketches must all count zero, with the table named
		// in the failure message, and both files must be deleted.
		for (String table : new String[] { "IGME_ESTACIONAMIENTO", "IGME_RESPUESTA", "IGME_FOTO_ESTACIONAMIENTO", "IGME_CROQUIS_ESTACIONAMIENTO" })
			assertEquals(table, 0, count(table, cd));
		assertFalse(files[0].exists() || files[1].exists());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}

	static View row(ListView list, int cd) {
		// Finds the adapter position of the point and asks the adapter for a new view there, not
		// for an attached child; returns null when the point is not listed.
		SubvistaListadoPoisListAdapter adapter = (SubvistaListadoPoisListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getDboEstacionamiento().getCdEstacionamiento() == cd)
				return adapter.getView(i, null, list);
		return null;
	}

	void assertStoredAt(int cd, MapViewFragment map, double x, double y) {
		// Turns the expected screen position into a map point and then into WGS 84, then compares
		// its latitude with the X column and its longitude with Y.
		Point expected = (Point) GeometryEngine.project(map.mapView.toMapPoint((float) x, (float) y), map.mapView.getSpatialReference(), SpatialReference.create(4326));
		assertEquals(expected.getY(), fromDatabaseValue(stored(cd).getCoordsX()), 1e-5);
		assertEquals(expected.getX(), fromDatabaseValue(stored(cd).getCoordsY()), 1e-5);
	}

	static UISubvistaListadoPoisItem item(MapViewFragment map, int cd) {
		// Searches the fragment's own list of points; returns null when the point is not on that
		// map.
		for (UISubvistaListadoPoisItem item : map.estacionamientos)
			if (item.getDboEstacionamiento().getCdEstacionamiento() == cd)
				return item;
		return null;
	}

	Intent edit(int cd) {
		return new Intent(context, FieldNotebookActivity.class).setAction(FieldNotebookActivity.INTENT_ACTION_EDIT_POI).putExtra(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID, cd);
	}

	/** A tooltip button (0 edit, 1 move, 2 delete): the last three graphics added. */
	static Point button(MapViewFragment map, int k) {
		// Relies on getGraphicIDs listing graphics in the order they were added: k = 0, 1 and 2
		// pick the third-last, second-last and last.
		int[] ids = map.layerEstacionamientos.getGraphicIDs();
		return map.mapView.toScreenPoint((Point) map.layerEstacionamientos.getGraphic(ids[ids.length - 3 + k]).getGeometry());
	}

	static void drag(MapViewFragment map, Point from, float dx, float dy) {
		// Down, a move halfway, a move to the end and up at the end; the main looper is then
		// idled.
		touch(map.mapView, MotionEvent.ACTION_DOWN, from);
		touch(map.mapView, MotionEvent.ACTION_MOVE, new Point(from.getX() + dx / 2, from.getY() + dy / 2));
		Point to = new Point(from.getX() + dx, from.getY() + dy);
		touch(map.mapView, MotionEvent.ACTION_MOVE, to);
		touch(map.mapView, MotionEvent.ACTION_UP, to);
		idleMainLooper();
	}

	static void touch(MapView view, int action, Point at) {
		// Down time and event time are both the current uptime, with no meta state.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) at.getX(), (float) at.getY(), 0));
	}

	static void longPress(MapViewFragment map, Point at) {
		touch(map.mapView, MotionEvent.ACTION_DOWN, at);
		// Advances the looper clock by one second with the finger still down, past the platform's
		// long-press timeout, before lifting.
		idleMainLooper(1, TimeUnit.SECONDS);
		touch(map.mapView, MotionEvent.ACTION_UP, at);
	}

	static void tap(MapViewFragment map, Point at) {
		touch(map.mapView, MotionEvent.ACTION_DOWN, at);
		touch(map.mapView, MotionEvent.ACTION_UP, at);
		// Idling one second after lifting lets any delayed tap handling, such as a wait for a
		// possible second tap, run before the test looks.
		idleMainLooper(1, TimeUnit.SECONDS);
	}
}
