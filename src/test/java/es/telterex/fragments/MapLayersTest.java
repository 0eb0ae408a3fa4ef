/*
 * Tests the map layers on the main screen: enabling, disabling and deleting maps from the maps
 * list, reordering layers and setting their opacity, cycling the base map type, and restoring the
 * enabled maps, centre and scale. Maps are seeded through DbManagerMapas, and local maps are
 * written as small tile-package text files in external storage. start builds the activity and
 * waits until the MapView is loaded, and waitFor sleeps and idles until an online layer
 * initialises. IgmeMapCollection holds the enabled maps; pushing, removing or changing opacity
 * through it shows up in the current MapView's layers. Resetting singletons between phases stands
 * for a new process.
 */
package es.telterex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Point;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class MapLayersTest {

	/**
	 * Online service URL, used for the map that becomes a dynamic layer.
	 */
	private static final String SERVICE = TestSupport.mapsUrl() + "/Geologia/MAGNA50/MapServer";
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void mapsAreEnabledDisabledAndDeletedFromTheList() throws Exception {
		// One local map and one online map are stored before the screen starts, so the list loads
		// both.
		DboMapa local = localMap("Hoja 559", -450000);
		DboMapa online = map("MAGNA50", SERVICE);
		MainActivity activity = start().get();
		MapView mapView = mapView(activity);
		activity.findViewById(R.id.BT_show_listado_mapas).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.FL_maps_list).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.LV_maps);
		assertEquals(2, list.getAdapter().getCount());

		// Rows are built fresh from the adapter, and clicking a row's container turns its map on.
		row(list, 0).findViewById(R.id.RL_listitem_maps).performClick();
		row(list, 1).findViewById(R.id.RL_listitem_maps).performClick();
		// A local path becomes a local tiled layer, and a service URL becomes a dynamic map
		// service layer.
		assertTrue(mapView.getLayerByURL(local.getDsUrl()) instanceof ArcGISLocalTiledLayer);
		Layer service = mapView.getLayerByURL(online.getDsUrl());
		assertTrue(service instanceof ArcGISDynamicMapServiceLayer);
		waitFor(service);
		// The check waits for the service to initialise; -790000 is the expected centre X, with a
		// tolerance of 1.
		assertEquals("the map zooms to the service", -790000, mapView.getCenter().getX(), 1);
		// The title counts the enabled maps, here 2.
		assertEquals("2 " + activity.getString(R.string.fragment_map_list_mapas_activos),
				((TextView) activity.findViewById(R.id.TV_fragment_main_maps_list_title)).getText().toString());

		// Clicking an enabled row again disables it and removes its layer.
		row(list, 1).findViewById(R.id.RL_listitem_maps).performClick();
		assertNull(mapView.getLayerByURL(online.getDsUrl()));

		// Deleting asks for confirmation. Pressing the positive button is expected to remove the
		// row, the tile file and the layer, leaving one map in the list.
		row(list, 0).findViewById(R.id.LL_fragment_maps_map_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(new DbManagerMapas(context).getOne("CD_MAPA = " + local.getCdMapa()));
		assertFalse(new File(local.getDsUrl()).exists());
		assertNull(mapView.getLayerByURL(local.getDsUrl()));
		assertEquals(1, list.getAdapter().getCount());

		// The header image hides the maps panel.
		activity.findViewById(R.id.IV_fragment_maps_list_header).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.FL_maps_list).getVisibility());
	}

	@Test
	public void layersAreReorderedAndTheirOpacitySet() throws Exception {
		// The lower map is pushed first, so its layer sits below the upper one in the MapView's
		// layer array.
		IgmeMap lower = new IgmeMap(localMap("Hoja 533", -500000));
		IgmeMap upper = new IgmeMap(localMap("Hoja 534", -400000));
		MainActivity activity = start().get();
		MapView mapView = mapView(activity);
		IgmeMapCollection.getInstance().pushMap(lower);
		IgmeMapCollection.getInstance().pushMap(upper);
		Layer lowerLayer = mapView.getLayerByURL(lower.getDsUrl()), upperLayer = mapView.getLayerByURL(upper.getDsUrl());
		assertTrue(index(mapView, lowerLayer) < index(mapView, upperLayer));

		activity.findViewById(R.id.BT_layers).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.FL_layers_tooltip).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.LV_fragment_layer_tooltip);
		// rows show the top layer first
		row(list, 1).findViewById(R.id.LL_listitem_layers_tooltip_text_container).performClick();
		row(list, 1).findViewById(R.id.IV_listitem_layers_tooltip_arrow_up).performClick();
		assertTrue(index(mapView, lowerLayer) > index(mapView, upperLayer));
		// After the move the lower map is on top, so row 0 is now that map, and its down arrow
		// restores the first order.
		row(list, 0).findViewById(R.id.IV_listitem_layers_tooltip_arrow_down).performClick();
		assertTrue(index(mapView, lowerLayer) < index(mapView, upperLayer));

		SeekBar seekBar = (SeekBar) row(list, 1).findViewById(R.id.SB_listitem_layers_tooltip);
		// The listener is called directly with fromUser true, as a user drag would do. Progress 4
		// gives opacity 0.4, so the bar runs in tenths, and only row 1's layer changes.
		seekBar.setProgress(4);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4, true);
		assertEquals(0.4f, lowerLayer.getOpacity(), 1e-6);
		assertEquals(1f, upperLayer.getOpacity(), 1e-6);
	}

	@Test
	public void basemapTypeCyclesOnlineAndItsButtonIsHiddenOffline() throws Exception {
		MainActivity activity = start().get();
		View button = activity.findViewById(R.id.BT_change_basemap);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Each click moves to the next base map type, starting from the topographic default; layer
		// 0 is the base map.
		String[] layers = { "SATELLITE", "STREETS", "TOPO" }, types = { "MAPTYPE_SATELLITE", "MAPTYPE_STREET", "MAPTYPE_TOPO" };
		for (int i = 0; i < 3; i++) {
			button.performClick();
			assertEquals(layers[i], mapView(activity).getLayer(0).getName());
			assertEquals(types[i], AppPreferences.getMapType(activity));
		}

		// Offline mode is stored and the singletons are reset, so the new screen starts offline
		// and hides the base map button.
		AppPreferences.setisOnlineConnection(context, false);
		TestSupport.resetSingletons();
		assertEquals(View.GONE, start().get().findViewById(R.id.BT_change_basemap).getVisibility());
	}

	@Test
	public void mapPositionAndEnabledMapsAreKeptWhenTheScreenIsReopened() throws Exception {
		DboMapa local = localMap("Hoja 559", -450000);
		DboMapa online = map("MAGNA50", SERVICE);
		ActivityController<MainActivity> screen = start();
		IgmeMap localMap = new IgmeMap(local);
		IgmeMapCollection.getInstance().pushMap(localMap);
		IgmeMapCollection.getInstance().pushMap(new IgmeMap(online));
		// Full teardown of the first screen; the singletons stay, as within one process.
		screen.pause().stop().destroy();

		// the same process: the new list shows the enabled maps, and only the new screen follows them
		screen = start();
		MainActivity activity = screen.get();
		activity.findViewById(R.id.BT_show_listado_mapas).performClick();
		ListView list = (ListView) activity.findViewById(R.id.LV_maps);
		// The first item is the local map, still checked through the shared collection.
		assertTrue(((IgmeMap) list.getAdapter().getItem(0)).isChecked());
		assertEquals("2 " + activity.getString(R.string.fragment_map_list_mapas_activos),
				((TextView) activity.findViewById(R.id.TV_fragment_maps_maps_list_title)).getText().toString());
		row(list, 0).findViewById(R.id.RL_listitem_maps).performClick();
		assertNull(mapView(activity).getLayerByURL(local.getDsUrl()));
		row(list, 0).findViewById(R.id.RL_listitem_maps).performClick();
		assertNotNull(mapView(activity).getLayerByURL(local.getDsUrl()));
		// Opacity 3 is read back as 0.3 after the reset, so the value is kept in tenths and
		// survives the singleton reset.
		IgmeMapCollection.getInstance().changeOpacity((IgmeMap) list.getAdapter().getItem(0), 3);
		screen.pause().stop().destroy();

		// a new process: the enabled maps come back, each zooming the map to itself
		TestSupport.resetSingletons();
		screen = start();
		MapView mapView = mapView(screen.get());
		assertEquals(0.3f, mapView.getLayerByURL(local.getDsUrl()).getOpacity(), 1e-6);
		waitFor(mapView.getLayerByURL(online.getDsUrl()));
		IgmeMapCollection.getInstance().removeMap(new IgmeMap(local));
		// Centre and scale are set without animation, so they are in place before the screen
		// closes.
		mapView.centerAt(new Point(-420000, 4850000), false);
		mapView.setScale(50000, false);
		screen.pause().stop().destroy();

		// offline: the online map is skipped, the centre and scale come back
		TestSupport.resetSingletons();
		AppPreferences.setisOnlineConnection(context, false);
		mapView = mapView(start().get());
		assertNull(mapView.getLayerByURL(online.getDsUrl()));
		assertEquals(-420000, mapView.getCenter().getX(), 1);
		assertEquals(4850000, mapView.getCenter().getY(), 1);
		assertEquals(50000, mapView.getScale(), 1);
	}

	/**
	 * After setup, the looper is idled up to 20 times until the MapView reports it is loaded, and
	 * the test fails if it never does.
	 */
	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MapView mapView = mapView(controller.get());
		for (int i = 0; i < 20 && !mapView.isLoaded(); i++)
			ShadowLooper.idleMainLooper();
		assertTrue(mapView.isLoaded());
		return controller;
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper so that
	 * callbacks posted during the layer's initialisation run.
	 */
	private static void waitFor(Layer layer) throws InterruptedException {
		for (int i = 0; i < 100 && !layer.isInitialized(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(layer.isInitialized());
	}

	/**
	 * Reaches the MapView through the activity's mainFragment field and its map view fragment.
	 */
	private static MapView mapView(MainActivity activity) {
		return activity.mainFragment.getMapViewFragment().getMapView();
	}

	/**
	 * Gives the layer's position in the MapView's layer array, where 0 is the base map at the
	 * bottom; -1 if the layer is absent.
	 */
	private static int index(MapView mapView, Layer layer) {
		return Arrays.asList(mapView.getLayers()).indexOf(layer);
	}

	/**
	 * Builds a new row view on each call, so clicks go to listeners bound to the current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A tile package in the stand-in's format, 200 km wide from x. */
	private DboMapa localMap(String name, double x) throws Exception {
		// Spaces become underscores in the file name, so "Hoja 559" becomes Hoja_559.tpk in
		// external storage.
		File file = new File(Environment.getExternalStorageDirectory(), name.replace(' ', '_') + ".tpk");
		FileWriter writer = new FileWriter(file);
		// The extent runs from x to x+200000 and from 4700000 to 4900000 in WKID 102100, with only
		// zoom level 0; for example, x=-450000 gives -450000 to -250000.
		writer.write("wkid=102100\nxmin=" + x + "\nymin=4700000\nxmax=" + (x + 200000) + "\nymax=4900000\nminLevel=0\nmaxLevel=0\nurl=\n");
		writer.close();
		return map(name, file.getAbsolutePath());
	}

	private DboMapa map(String name, String url) {
		DboMapa map = new DboMapa();
		map.setDsMapa(name);
		map.setDsDescripcion(name);
		map.setDsUrl(url);
		map.setCenterLat("0.0");
		map.setCenterLng("0.0");
		map.setCenterZoom("");
		// insert returns the stored object, which is cast back so its assigned key can be used by
		// later lookups.
		return (DboMapa) new DbManagerMapas(context).insert(map);
	}
}
