/*
 * Checks the legend panel against a map service reached over the network. A saved map state with
 * one enabled online map is stored before the main screen opens, the legend button lists that map,
 * and choosing it shows the server's legend labels. Because the legend arrives asynchronously, the
 * test polls with real sleeps while idling the main looper, for up to twenty seconds. The texts
 * helper joins one view's text from each adapter row with bars, so a whole list is compared in one
 * assertion.
 */
package es.telterex.fragments;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.MapState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class LegendTest {

	/**
	 * Base address of the map services; the MAGNA 50 service path is appended to it.
	 */
	private static final String BASE = TestSupport.mapsUrl();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@Test
	public void legendOfAnEnabledOnlineMapListsTheServersLabels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DboMapa row = new DboMapa();
		row.setDsMapa("MAGNA 50");
		row.setDsDescripcion("Geología");
		row.setDsUrl(BASE + "/Geologia/MAGNA50/MapServer");
		new DbManagerMapas(context).insert(row);
		MapState state = new MapState();
		ArrayList<IgmeMap> maps = new ArrayList<IgmeMap>();
		maps.add(new IgmeMap(row));
		state.setEnabledMaps(maps);
		state.setMapCenter(new Point(-412000, 4926000));
		state.setMapScale(500000);
		// Saving the state before the activity is built makes the screen start with this map
		// already enabled.
		AppPreferences.setMapSavedState(context, state);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.BT_legend).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.LV_legend_map_list);
		assertEquals("MAGNA 50", texts(list, R.id.TV_legend_map_list));

		// Position 0 is the only map in the list; choosing it opens that map's legend.
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("MAGNA 50", ((TextView) activity.findViewById(R.id.TV_legend_map_name)).getText().toString());
		ListView legend = (ListView) activity.findViewById(R.id.LV_legend);
		// Wall-clock deadline; the loop ends early once the legend list gets an adapter.
		long end = System.currentTimeMillis() + 20000;
		while (legend.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// The expected labels must appear in exactly this order.
		assertEquals("Cuaternario|Neógeno|Jurásico|Falla normal", texts(legend, R.id.TV_layer_legend_item_layout));
	}

	private static String texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			texts.append(i > 0 ? "|" : "").append(((TextView) adapter.getView(i, null, list).findViewById(id)).getText());
		return texts.toString();
	}
}
