/*
 * Exercises the SQLite layer under Robolectric. The helper singleton opens a database whose schema
 * and seed rows are checked, and the point and answer managers insert, update, query and delete
 * rows. Each test first resets the shared singletons through the test support helper.
 */
package es.telterex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.TestSupport;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboRespuesta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void schemaIsCreatedFromTheAssetsWithItsSeeds() {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(context).openDatabase();
		Cursor types = db.rawQuery("SELECT CD_TIPO_CAMPO FROM IGME_CAT_TIPO_CAMPO ORDER BY CD_TIPO_CAMPO", null);
		// Six field types are expected among the seed rows, so changing the seed assets changes
		// this count.
		assertEquals(6, types.getCount());
		types.close();
		Cursor wgs84 = db.rawQuery("SELECT WKID FROM IGME_CAT_SISTEMA_COORDENADAS WHERE CD_SISTEMA_COORDENADAS = 1", null);
		assertTrue(wgs84.moveToFirst());
		// Coordinate system code 1 is seeded with WKID 4326, the EPSG code for WGS84.
		assertEquals(4326, wgs84.getInt(0));
		wgs84.close();
	}

	@Test
	public void pointWithAnswersGoesThroughItsManagers() {
		DbManagerEstacionamiento points = new DbManagerEstacionamiento(context);
		DboEstacionamiento point = TestSupport.point(context, 1);
		// A positive key is taken as proof that the point was stored and given an identifier.
		assertTrue(point.getCdEstacionamiento() > 0);

		point.setCoordsX("41.000000");
		points.update(point);
		// getOne takes a raw SQL WHERE clause built from the key and returns an untyped object,
		// hence the cast.
		DboEstacionamiento stored = (DboEstacionamiento) points.getOne("CD_ESTACIONAMIENTO = " + point.getCdEstacionamiento());
		assertEquals("41.000000", stored.getCoordsX());

		DbManagerRespuesta answers = new DbManagerRespuesta(context);
		DboRespuesta answer = new DboRespuesta();
		answer.setCdEstacionamiento(point.getCdEstacionamiento());
		answer.setCdFormulario(1);
		answer.setCdCampo(3);
		// The answer is inserted first so the following update has a row to change. Its key fields
		// tie it to the point, form 1 and field 3.
		answers.insert(answer);
		answer.setDsRespuesta("granito");
		answers.update(answer);
		ArrayList<Object> found = answers.getMany("CD_ESTACIONAMIENTO = " + point.getCdEstacionamiento(), null);
		assertEquals(1, found.size());
		assertEquals("granito", ((DboRespuesta) found.get(0)).getDsRespuesta());

		answers.delete(answer);
		points.delete(point);
		// After deletion, both managers report no match as null rather than as an empty list or
		// object.
		assertNull(answers.getMany("CD_ESTACIONAMIENTO = " + point.getCdEstacionamiento(), null));
		assertNull(points.getOne("CD_ESTACIONAMIENTO = " + point.getCdEstacionamiento()));
	}

	/**
	 * Updating a point whose key has no row is expected to raise SQLiteException rather than
	 * change nothing.
	 */
	@Test(expected = SQLiteException.class)
	public void updateOfAMissingPointRaises() {
		DboEstacionamiento missing = new DboEstacionamiento();
		missing.setCdEstacionamiento(999);
		missing.setFcEstacionamiento(Calendar.getInstance());
		new DbManagerEstacionamiento(context).update(missing);
	}
}
