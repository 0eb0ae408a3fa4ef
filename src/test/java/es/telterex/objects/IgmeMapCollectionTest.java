/*
 * Tests IgmeMapCollection with a listener that records each callback as the event and map code,
 * such as remove 2. setUp pushes maps 1, 2 and 3, then clears the record, so each test sees only
 * its own events. The tests check that pushing a present map does nothing, that removal matches on
 * the map code, that reordering moves one place and stops at the ends, and that opacity changes
 * only pushed maps.
 */
package es.telterex.objects;

import es.telterex.TestSupport;
import es.telterex.database_objects.DboMapa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IgmeMapCollectionTest {

	private IgmeMapCollection maps;
	private final List<String> events = new ArrayList<String>();
	private final IgmeMap a = map(1), b = map(2), c = map(3);

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		maps = IgmeMapCollection.getInstance();
		maps.addListener(new IgmeMapCollection.IBindableCollection() {
			public void onMapPushed(IgmeMap m) { events.add("push " + m.getCdMapa()); }
			public void onMapRemoved(IgmeMap m) { events.add("remove " + m.getCdMapa()); }
			public void onMapForward(IgmeMap m) { events.add("forward " + m.getCdMapa()); }
			public void onMapBackward(IgmeMap m) { events.add("backward " + m.getCdMapa()); }
			public void onMapOpacityChanged(IgmeMap m) { events.add("opacity " + m.getCdMapa()); }
		});
		maps.pushMap(a);
		maps.pushMap(b);
		maps.pushMap(c);
		events.clear();
	}

	@Test
	public void pushIgnoresTheSameMapAndRemoveMatchesOnItsCode() {
		maps.pushMap(b);
		IgmeMap copyOfB = map(2);
		// A different object with code 2 still removes b.
		maps.removeMap(copyOfB);
		assertEquals(Arrays.asList(a, c), maps.getEnabledMaps());
		assertEquals(Arrays.asList("remove 2"), events);
		maps.reset();
		assertTrue(maps.getEnabledMaps().isEmpty());
		// Reset reports each remaining map in list order.
		assertEquals(Arrays.asList("remove 2", "remove 1", "remove 3"), events);
	}

	@Test
	public void reorderMovesOnePlaceAndStopsAtTheEnds() {
		maps.forwardMap(c);
		maps.backwardMap(a);
		// Starting from a, b, c, moving c forward gives a, c, b, and moving a backward gives c, a,
		// b.
		assertEquals(Arrays.asList(c, a, b), maps.getEnabledMaps());
		maps.forwardMap(c);
		maps.backwardMap(b);
		// A map already at the front or end stays put, and no event is reported.
		assertEquals(Arrays.asList(c, a, b), maps.getEnabledMaps());
		assertEquals(Arrays.asList("forward 3", "backward 1"), events);
	}

	@Test
	public void opacityChangesOnlyAPushedMap() {
		maps.changeOpacity(b, 4);
		// Map 4 was never pushed, so no event is reported for it.
		maps.changeOpacity(map(4), 2);
		assertEquals(4, b.getOpacity());
		assertEquals(Arrays.asList("opacity 2"), events);
	}

	private static IgmeMap map(int code) {
		DboMapa row = new DboMapa();
		row.setCdMapa(code);
		row.setDsUrl("/maps/" + code + ".tpk");
		return new IgmeMap(row);
	}
}
