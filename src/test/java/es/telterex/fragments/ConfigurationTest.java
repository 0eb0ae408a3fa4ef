/*
 * Drives the main screen's configuration drawer and checks that each control writes the matching
 * preference and that the rest of the screen reacts. Each test resets singletons and turns GPS on,
 * seeds any rows it needs, builds the activity with start, and opens the drawer with openDrawer.
 * It idles the main looper after clicks so that posted work runs before assertions. The coordinate
 * system spinner, the online/offline toggle that filters the maps list, the sound toggle and the
 * about screen are covered.
 */
package es.telterex.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.AcercaDeActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers select a 1280x800 dp extra-large landscape configuration, so the tablet layout
 * resources are used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class ConfigurationTest {

	private Context context;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		TestSupport.gps(true);
	}

	/**
	 * setup takes MainActivity through create, start and resume; idling the looper then runs any
	 * work it posted.
	 */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the configuration drawer with the settings button of the main screen. */
	private View openDrawer() {
		activity.findViewById(R.id.BT_preferencias).performClick();
		ShadowLooper.idleMainLooper();
		return activity.findViewById(R.id.FL_content_drawer);
	}

	private void closeDrawer(View drawer) {
		drawer.findViewById(R.id.BT_configuracion_close).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chosenCoordinateSystemIsKeptAndUsedForNewPoints() {
		// A form with one field is seeded before the activity starts, so the screen loads with it.
		TestSupport.field(context, TestSupport.form(context).getCdFormulario(), 1, "litologia", "Litología", 0, null);
		start();

		View drawer = openDrawer();
		Spinner spinner = (Spinner) drawer.findViewById(R.id.S_configurar_coordenada);
		// Spinner item ids carry system codes, so the loop finds the row whose id is 4 (WKID
		// 25830); position stays -1 if there is none.
		int position = -1;
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemIdAtPosition(i) == 4)
				position = i;
		spinner.setSelection(position);
		// Idling lets the selection callback run before the stored preference is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(25830, AppPreferences.getScoordinatesValue(context).getWkid());
		closeDrawer(drawer);

		// A GPS location is delivered after the drawer closes. The status bar then shows the
		// chosen WKID, and the added point records system code 4.
		TestSupport.fix(40.4169473, -3.7057172, 657, 5f);
		assertEquals("25830", ((TextView) activity.findViewById(R.id.TV_main_status_scoord)).getText().toString());
		activity.findViewById(R.id.BT_main_add_poi).performClick();
		// With no filter, the one point just added is read back.
		DboEstacionamiento point = (DboEstacionamiento) new DbManagerEstacionamiento(context).getOne(null);
		assertEquals(4, point.getCdSistemaCoordenadas());
	}

	@Test
	public void offlineTheMapsListShowsOnlyLocalMaps() {
		DbManagerMapas maps = new DbManagerMapas(context);
		maps.insert(map("Geológico", "http://mapas.telterex.es/gis/rest/services/Geologia/MapServer"));
		maps.insert(map("Local", "/sdcard/es.telterex.ingeotab/local.tpk"));
		start();
		ListView list = (ListView) activity.findViewById(R.id.LV_maps);
		// While online, both the service map and the local file map are listed.
		assertEquals(2, list.getAdapter().getCount());

		View drawer = openDrawer();
		drawer.findViewById(R.id.TB_OnOffline).performClick();
		assertFalse(AppPreferences.getisOnlineConnection(context));
		// The adapter is read again after the toggle; only the map with a local path remains.
		ListAdapter shown = list.getAdapter();
		assertEquals(1, shown.getCount());
		assertEquals("Local", ((IgmeMap) shown.getItem(0)).getDsMapa());

		drawer.findViewById(R.id.TB_OnOffline).performClick();
		assertTrue(AppPreferences.getisOnlineConnection(context));
		assertEquals(2, list.getAdapter().getCount());
	}

	/**
	 * Only the name, description and URL are set; the insert is left to the caller.
	 */
	private DboMapa map(String name, String url) {
		DboMapa map = new DboMapa();
		map.setDsMapa(name);
		map.setDsDescripcion(name);
		map.setDsUrl(url);
		return map;
	}

	@Test
	public void trackSoundSettingIsKept() {
		start();
		View drawer = openDrawer();
		ToggleButton sounds = (ToggleButton) drawer.findViewById(R.id.TB_Sounds);
		// Sound starts enabled, matching the default preference.
		assertTrue(sounds.isChecked());
		sounds.performClick();
		assertFalse(AppPreferences.getSoundEnabled(context));
		closeDrawer(drawer);

		// On reopening, the drawer must show the stored off state in the toggle.
		drawer = openDrawer();
		sounds = (ToggleButton) drawer.findViewById(R.id.TB_Sounds);
		assertFalse(sounds.isChecked());
		sounds.performClick();
		assertTrue(AppPreferences.getSoundEnabled(context));
	}

	@Test
	public void aboutScreenShowsNameAndVersion() {
		start();
		openDrawer().findViewById(R.id.BT_acerca_de).performClick();
		// Robolectric records the started intent instead of launching it, so the about activity is
		// then built by hand from that intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcercaDeActivity.class.getName(), intent.getComponent().getClassName());

		AcercaDeActivity about = Robolectric.buildActivity(AcercaDeActivity.class, intent).setup().get();
		assertEquals(context.getString(R.string.app_name), ((TextView) about.findViewById(R.id.TV_acerca_de_name)).getText().toString());
		// The version text is expected as the version name followed by the code in parentheses.
		assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.TV_acerca_de_version)).getText().toString());
	}
}
