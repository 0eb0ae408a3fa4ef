/*
 * Robolectric tests of the maps configuration screen: the catalogue of map services from the test
 * server at BASE with its database cache, importing a tile package from external storage,
 * estimating and downloading an offline base map through DownloadMapActivity, and listing and
 * deleting stored maps. Loading, copying and downloading finish asynchronously, so the tests poll
 * with await, which idles the main looper between checks for up to 20 seconds. Results are read
 * from the views, from the IGME_MAPA and IGME_CACHE_MAPSERVER tables through raw SQL in query and
 * count, and from files written under the app's folder in external storage. start must run first,
 * since the helpers use screen and activity.
 */
package es.telterex.ingeotab;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.esri.android.map.MapView;

import es.telterex.TestSupport;
import es.telterex.database.AppSQLiteHelper;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.fragments.AvailableMapsFragment;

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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class MapsConfigurationTest {

	/**
	 * Taken once per class; the expected stored URLs are built from it, so it must match the
	 * address the screen asks.
	 */
	private static final String BASE = TestSupport.mapsUrl();
	private Context context;
	/**
	 * Kept so tests can drive the lifecycle: pausing and resuming during a load, and destroying
	 * the screen during an import.
	 */
	private ActivityController<MapsConfigurationActivity> screen;
	private MapsConfigurationActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void catalogueListsServerServicesFiltersAndStoresTappedOne() throws Exception {
		start();
		// the screen left and resumed while the services load lists them all the same
		activity.findViewById(R.id.BT_workflow_solo_online).performClick();
		ShadowLooper.idleMainLooper();
		screen.pause().resume();
		AvailableMapsFragment catalogue = (AvailableMapsFragment) activity.getFragmentManager().findFragmentById(R.id.FL_available_maps);
		// The services must still appear once loading ends, even though the screen was paused and
		// resumed in between.
		awaitLoaded(catalogue);
		ExpandableListView list = (ExpandableListView) catalogue.getView().findViewById(R.id.ELV_available_maps);
		// tree renders each group as its label, then its children in brackets separated by commas,
		// then a space.
		assertEquals("Geologia[Mapa Litológico, Mapa Geológico 1:50.000] Hidrogeologia[Acuíferos de la Cuenca del Ebro] ", tree(list));

		((EditText) catalogue.getView().findViewById(R.id.ET_fragment_available_maps)).setText("EBRO");
		assertEquals("Hidrogeologia[Acuíferos de la Cuenca del Ebro] ", tree(list));

		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// The click goes to the flat list position of group 0, child 0 in the filtered list, which
		// is the only child left.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The map row is written in the background, so the test waits for exactly one row.
		await(() -> count("IGME_MAPA") == 1);
		// Columns come back joined with '|'; an online service is stored with size 0.
		assertEquals("Acuíferos de la Cuenca del Ebro|Permeabilidad de los materiales y delimitación de acuíferos de la demarcación del Ebro.|"
				+ BASE + "/Hidrogeologia/Acuiferos/MapServer|0", query("SELECT DS_MAPA, DS_DESCRIPCION, DS_URL, NM_SIZE FROM IGME_MAPA"));
		// After the choice the catalogue fragment leaves its frame and the stored list shows the
		// new map.
		assertFalse(activity.getFragmentManager().findFragmentById(R.id.FL_available_maps) instanceof AvailableMapsFragment);
		assertEquals(1, downloadedList().getAdapter().getCount());
	}

	@Test
	public void secondLoadReadsTheCacheAndRefreshRenewsIt() throws Exception {
		start();
		// The server is stopped so the catalogue load fails.
		TestSupport.stopMaps();
		try {
			activity.findViewById(R.id.BT_workflow_solo_online).performClick();
			ShadowLooper.idleMainLooper();
			Fragment failed = activity.getFragmentManager().findFragmentById(R.id.FL_available_maps);
			// On failure the progress bar goes away and the label shows the error message.
			await(() -> failed.getView().findViewById(R.id.PB_progress_fragment_available_maps).getVisibility() == View.GONE);
			assertEquals(context.getString(R.string.progress_dialog_available_maps_message_0E), text(activity, R.id.TV_progress_fragment_available_maps));
			cancel(failed);
		} finally {
			// mapsUrl is called again to restart the server; being in finally, it runs even if an
			// assertion above fails.
			TestSupport.mapsUrl();
		}
		// the failed answer is not served from the cache: the server is asked again
		cancel(openCatalogue());
		// The successful load leaves six cache rows.
		assertEquals(6, count("IGME_CACHE_MAPSERVER"));
		// The cached root listing is replaced by one naming only the Geologia folder; if the next
		// catalogue lists only that group, it was read from the cache rather than the server.
		db().execSQL("UPDATE IGME_CACHE_MAPSERVER SET DS_JSON_REST = ? WHERE DS_URL = ?",
				new Object[] { "{\"currentVersion\":10.22,\"folders\":[\"Geologia\"],\"services\":[]}", BASE + "/?f=json" });

		AvailableMapsFragment catalogue = openCatalogue();
		ExpandableListView list = (ExpandableListView) catalogue.getView().findViewById(R.id.ELV_available_maps);
		assertEquals("Geologia[Mapa Litológico, Mapa Geológico 1:50.000] ", tree(list));
		assertEquals(6, count("IGME_CACHE_MAPSERVER"));

		// Refresh asks the server again, so the Hidrogeologia group returns, while the count stays
		// at six, showing rows are replaced rather than added.
		catalogue.getView().findViewById(R.id.BT_refrescar_cache).performClick();
		awaitLoaded(catalogue);
		assertTrue(tree(list).contains("Hidrogeologia"));
		cancel(catalogue);

		// A later open reads the renewed cache and still lists the refreshed groups.
		list = (ExpandableListView) openCatalogue().getView().findViewById(R.id.ELV_available_maps);
		assertTrue(tree(list).contains("Hidrogeologia"));
		assertEquals(6, count("IGME_CACHE_MAPSERVER"));
	}

	@Test
	public void importedTilePackageIsCopiedAndStored() throws Exception {
		// The package lies in a folder named after the app package on external storage, holding
		// 3000 zero bytes.
		File tpk = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/mine.tpk");
		tpk.getParentFile().mkdirs();
		byte[] bytes = new byte[3000];
		try (FileOutputStream out = new FileOutputStream(tpk)) {
			out.write(bytes);
		}
		start();
		activity.findViewById(R.id.BT_workflow_internal).performClick();
		pick("mine.tpk", "Hoja 559");
		// the file manager opened again and cancelled keeps the file chosen
		activity.findViewById(R.id.BT_workflow_mapas_primary).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.BT_filemanager_cancelar).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("mine.tpk", text(activity, R.id.TV_workflow_mapas_name));

		activity.findViewById(R.id.BT_workflow_aceptar).performClick();
		// The import ends when its loader layout is hidden.
		await(() -> activity.findViewById(R.id.RL_fragment_maps_workflow_loader).getVisibility() == View.GONE);

		DboMapa map = (DboMapa) new DbManagerMapas(context).getOne("DS_MAPA = 'Hoja 559'");
		// The copy is named after the map code, as primary_<code>.tpk under cache/primary, and
		// that path is stored as the map's URL.
		File copy = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/cache/primary/primary_" + map.getCdMapa() + ".tpk");
		assertEquals(copy.getAbsolutePath(), map.getDsUrl());
		assertEquals(2.0, map.getNmSize(), 0);
		assertEquals("Madrid", map.getDsDescripcion());
		// The copy must hold the same bytes as the picked file.
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
		assertEquals(1, downloadedList().getAdapter().getCount());
		// After the import the workflow returns to its first step.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LL_maps_workflow_step_01).getVisibility());

		// the screen is left before a second import ends: the map is stored all the same
		activity.findViewById(R.id.BT_workflow_internal).performClick();
		pick("mine.tpk", "Hoja 560");
		activity.findViewById(R.id.BT_workflow_aceptar).performClick();
		// Polled on the database rather than the views, since the screen is torn down next.
		while (count("IGME_MAPA WHERE DS_URL IS NOT NULL") < 2)
			Thread.sleep(20);
		Thread.sleep(200);
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** Picks the file in the file manager and names the map after it. */
	private void pick(String file, String name) {
		activity.findViewById(R.id.BT_workflow_mapas_primary).performClick();
		ShadowLooper.idleMainLooper();
		ListView files = (ListView) activity.findViewById(R.id.LV_fragment_filemanager);
		// Rows are read one by one until the label matches, so the file must be in the listing.
		int position = 0;
		while (!((TextView) files.getAdapter().getView(position, null, files).findViewById(R.id.TV_listitem_filemanager)).getText().toString().equals(file))
			position++;
		// The click passes no view; only the position picks the file.
		files.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(file, text(activity, R.id.TV_workflow_mapas_name));
		((EditText) activity.findViewById(R.id.ET_maps_workflow_step_02_map_name)).setText(name);
		((EditText) activity.findViewById(R.id.ET_maps_workflow_step_02_map_description)).setText("Madrid");
	}

	@Test
	public void offlineMapIsEstimatedDownloadedAndStored() throws Exception {
		start();
		activity.findViewById(R.id.BT_workflow_solo_esri).performClick();
		// Choosing an offline base map starts DownloadMapActivity, which is built here from the
		// same intent.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadMapActivity.class.getName(), request.getComponent().getClassName());
		ActivityController<DownloadMapActivity> downloadScreen = Robolectric.buildActivity(DownloadMapActivity.class, request).setup();
		ShadowLooper.idleMainLooper();
		MapView map = (MapView) downloadScreen.get().findViewById(R.id.MV_activity_download_map);
		// centerAt takes latitude then longitude.
		map.centerAt(40.4169, -3.7057, false);
		// 30 × 96 / 0.0254 ≈ 113,386, the scale at which one 96 dpi pixel covers 30 m on the
		// ground.
		map.setScale(30 * 96 / 0.0254, false);
		downloadScreen.get().findViewById(R.id.IV_activity_download_map_guardar).performClick();
		ShadowLooper.idleMainLooper();
		// the system recreates the screen: the panel keeps the area and the zoom levels
		DownloadMapActivity download = downloadScreen.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, download.findViewById(R.id.FL_download_map).getVisibility());

		((SeekBar) download.findViewById(R.id.SB_download_maps_workflow)).setProgress(1);
		assertEquals("10x (Z)", text(download, R.id.TV_download_maps_workflow_seek_value));
		assertTrue(((ToggleButton) download.findViewById(R.id.BT_workflow_mapas_topo)).isChecked());
		download.findViewById(R.id.BT_workflow_aceptar).performClick();
		// Accept first asks for a size estimate; the button is enabled again when the estimate is
		// shown, in KB.
		await(() -> download.findViewById(R.id.BT_workflow_aceptar).isEnabled());
		String estimate = text(download, R.id.TV_workflow_mapas_size);
		assertTrue(estimate, estimate.endsWith("KB"));

		((EditText) download.findViewById(R.id.ET_maps_workflow_step_02_map_name)).setText("Madrid topo");
		((EditText) download.findViewById(R.id.ET_maps_workflow_step_02_map_description)).setText("Niveles 9-10");
		download.findViewById(R.id.BT_workflow_aceptar).performClick();
		// The continue button is enabled once the download ends, with the topo progress at 100%.
		await(() -> download.findViewById(R.id.BT_workflow_download_maps_continuar).isEnabled());
		assertEquals("100%", text(download, R.id.TV_workflow_download_maps_topo_progress));
		download.findViewById(R.id.BT_workflow_download_maps_continuar).performClick();
		download.onBackPressed();

		DboMapa stored = (DboMapa) new DbManagerMapas(context).getOne("DS_MAPA = 'Madrid topo'");
		// The package is saved as topo_<code>.tpk under cache/basemap/topo, and that path is the
		// stored URL.
		File tpk = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/cache/basemap/topo/topo_" + stored.getCdMapa() + ".tpk");
		assertEquals(tpk.getAbsolutePath(), stored.getDsUrl());
		// The stored size, formatted with one decimal and KB, must equal the estimate the screen
		// showed, so both use the same unit and rounding. String.format uses the default locale.
		assertEquals(estimate, String.format("%.1fKB", stored.getNmSize()));
		// Read as ISO-8859-1 so each byte maps to one char; the file must record zoom levels 9 to
		// 10 and the topo service URL.
		String content = new String(Files.readAllBytes(tpk.toPath()), "ISO-8859-1");
		assertTrue(content, content.contains("minLevel=9\nmaxLevel=10\nurl=http://tiledbasemaps.arcgis.com/arcgis/rest/services/World_Topo_Map/MapServer"));

		// The download screen's result is handed back to the configuration screen, whose list then
		// shows the map.
		shadowOf(activity).receiveResult(request, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		assertEquals(1, downloadedList().getAdapter().getCount());
	}

	@Test
	public void storedMapsAreListedWithTheirTotalAndDeleted() throws Exception {
		// An empty file stands for the local map so the delete can be seen to remove it.
		File tpk = new File(Environment.getExternalStorageDirectory(), "stored.tpk");
		tpk.createNewFile();
		insert("Acuíferos", "http://127.0.0.1/gis/rest/services/Hidrogeologia/Acuiferos/MapServer", 0);
		insert("Base local", tpk.getAbsolutePath(), 2048);
		start();
		// Sizes are summed: 0 + 2048 = 2048, shown as "2.0MB", so the total divides by 1024.
		assertEquals("2.0MB", text(activity, R.id.TV_downloaded_maps_fragment));
		ListAdapter rows = downloadedList().getAdapter();
		assertEquals(2, rows.getCount());
		View local = rows.getView(1, null, downloadedList());
		assertEquals("Base local", ((TextView) local.findViewById(R.id.TV_listitem_downloaded_maps_name)).getText().toString());
		assertEquals("2.0MB", ((TextView) local.findViewById(R.id.TV_listitem_downloaded_maps_size)).getText().toString());
		// The online map's row, stored with size 0, hides its size label.
		assertEquals(View.GONE, rows.getView(0, null, downloadedList()).findViewById(R.id.TV_listitem_downloaded_maps_size).getVisibility());

		local.findViewById(R.id.IV_listitem_downloaded_maps).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(tpk.exists());
		assertEquals("Acuíferos", query("SELECT DS_MAPA FROM IGME_MAPA"));
		assertEquals(1, rows.getCount());
		assertEquals("0.0MB", text(activity, R.id.TV_downloaded_maps_fragment));

		// The online map, with no file behind it, is deleted in the same way, leaving the table
		// empty.
		rows.getView(0, null, downloadedList()).findViewById(R.id.IV_listitem_downloaded_maps).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, count("IGME_MAPA"));
		assertEquals(0, rows.getCount());
	}

	private void start() {
		// setup runs create, start and resume; idling the looper then runs the work they posted.
		screen = Robolectric.buildActivity(MapsConfigurationActivity.class).setup();
		activity = screen.get();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the online catalogue and waits until its services have loaded.
	 */
	private AvailableMapsFragment openCatalogue() throws InterruptedException {
		activity.findViewById(R.id.BT_workflow_solo_online).performClick();
		ShadowLooper.idleMainLooper();
		AvailableMapsFragment catalogue = (AvailableMapsFragment) activity.getFragmentManager().findFragmentById(R.id.FL_available_maps);
		awaitLoaded(catalogue);
		return catalogue;
	}

	private void awaitLoaded(Fragment catalogue) throws InterruptedException {
		// Loading is over when the catalogue's loader layout is hidden.
		await(() -> catalogue.getView().findViewById(R.id.RL_fragment_available_maps).getVisibility() == View.GONE);
	}

	private void cancel(Fragment catalogue) {
		catalogue.getView().findViewById(R.id.BT_Cancel).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String tree(ExpandableListView list) {
		// Views are built with no recycled view, so labels are read even for groups the list has
		// not laid out.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder tree = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			tree.append(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.TV_groupitem_available_maps)).getText()).append('[');
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				tree.append(c > 0 ? ", " : "").append(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.TV_childitem_available_maps)).getText());
			tree.append("] ");
		}
		return tree.toString();
	}

	private ListView downloadedList() {
		return (ListView) activity.findViewById(R.id.LV_downloaded_maps);
	}

	/**
	 * Takes a plain Activity so both the configuration and the download screens can use it.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void insert(String name, String url, double size) {
		DboMapa map = new DboMapa();
		map.setDsMapa(name);
		// The description is set to the name, since these rows need no separate text.
		map.setDsDescripcion(name);
		map.setDsUrl(url);
		map.setNmSize(size);
		new DbManagerMapas(context).insert(map);
	}

	private SQLiteDatabase db() {
		// Opened through the shared helper on each call.
		return AppSQLiteHelper.getInstance(context).openDatabase();
	}

	/**
	 * The argument is pasted after FROM, so it may carry a WHERE clause, as the import test does.
	 */
	private int count(String table) {
		return Integer.parseInt(query("SELECT COUNT(*) FROM " + table));
	}

	private String query(String sql) {
		// Returns only the first row, its columns joined with '|', and fails if there is no row;
		// the cursor is closed by try-with-resources.
		try (Cursor c = db().rawQuery(sql, null)) {
			assertTrue(c.moveToFirst());
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < c.getColumnCount(); i++)
				row.append('|').append(c.getString(i));
			return row.toString();
		}
	}

	/**
	 * Idles the main looper before the first check so already posted work runs, then checks every
	 * 20 ms and fails with "timed out" after 20 seconds.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper.idleMainLooper();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
