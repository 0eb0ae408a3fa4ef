/*
 * Robolectric tests of exporting, importing and erasing field data, driven through the point
 * list's buttons and dialogs in FieldNotebookActivity. setUp resets static state, turns GPS on and
 * fills the database with SQL: one form with two fields, one point answering both, a photo and a
 * sketch backed by real files, a map, and a track with two points. Export is checked by searching
 * the written XML for elements and by comparing the copied image bytes. Import is checked by
 * reading rows back after an erase. Erase is checked by counting rows per table and by checking
 * that the files are gone.
 */
package es.telterex.complex_operations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import es.telterex.TestSupport;
import es.telterex.database.AppSQLiteHelper;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.R;
import es.telterex.objects.FileManagerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * The qualifiers choose a large landscape screen, so the activity inflates the layouts for that
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class ExportImportTest {

	/**
	 * Fixed bytes used as the content of the photo and the sketch. Every copy is compared byte for
	 * byte against this array.
	 */
	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

	private Context context;
	private SQLiteDatabase db;
	private File app;

	@Before
	public void setUp() throws Exception {
		// Clears singletons first, so the database helper opens the database of this test's
		// application.
		TestSupport.resetSingletons();
		TestSupport.gps(true);
		context = RuntimeEnvironment.getApplication();
		db = AppSQLiteHelper.getInstance(context).openDatabase();
		// The app's folder on external storage, named after the package. Exports go to EXPORT
		// inside it, and the test files are written here.
		app = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		app.mkdirs();
		// A form with a multi-list and a text field, a point answering "A,C" and "granito & mica" with a photo and a sketch taken in the app, a map and a track.
		db.execSQL("INSERT INTO IGME_FORMULARIO (FC_ALTA) VALUES ('01-06-2024 10:00:00')");
		// Field 1 is type 4 with list A,B,C and field 2 is type 1 with no list. NM_ORDEN 2 puts
		// roca after minerales in ordered queries.
		db.execSQL("INSERT INTO IGME_CAMPO (CD_FORMULARIO, CD_TIPO_CAMPO, DS_CLAVE, DS_LABEL, NM_ORDEN, IS_REQUERIDO, DS_VALORES_LISTA) VALUES (1, 4, 'minerales', 'Minerales', 1, 1, 'A,B,C'), (1, 1, 'roca', 'Roca', 2, 0, NULL)");
		db.execSQL("INSERT INTO IGME_ESTACIONAMIENTO (CD_FORMULARIO, CD_SISTEMA_COORDENADAS, COORDS_X, COORDS_Y, COORDS_Z, FC_ESTACIONAMIENTO, NM_ERROR) VALUES (1, 1, '40.416947', '-3.705717', '657.00', '02-06-2024 11:30:00', 5)");
		// Columns by position are form, point, field and answer. The ampersand must come out
		// escaped on export.
		db.execSQL("INSERT INTO IGME_RESPUESTA VALUES (1, 1, 1, 'A,C'), (1, 1, 2, 'granito & mica')");
		// DS_URL holds the URI of a real file, so export can copy it and erase can delete it.
		db.execSQL("INSERT INTO IGME_FOTO_ESTACIONAMIENTO (CD_ESTACIONAMIENTO, DS_URL, DS_DESCRIPCION) VALUES (1, ?, 'afloramiento')", new Object[] { jpeg("IGME_1_7.JPG") });
		// The angle brackets in this description must appear escaped in the XML.
		db.execSQL("INSERT INTO IGME_CROQUIS_ESTACIONAMIENTO (CD_ESTACIONAMIENTO, DS_URL, DS_DESCRIPCION) VALUES (1, ?, 'corte <N-S>')", new Object[] { jpeg("IGME_1_8.JPG") });
		db.execSQL("INSERT INTO IGME_MAPA (DS_MAPA, DS_URL) VALUES ('Geologico', 'http://127.0.0.1/MapServer')");
		db.execSQL("INSERT INTO IGME_TRACK (FC_INICIO, FC_FIN, DS_TRACK) VALUES ('02-06-2024 09:00:00', '02-06-2024 10:00:00', 'ruta')");
		db.execSQL("INSERT INTO IGME_TRACK_POI (CD_TRACK, CD_SISTEMA_COORDENADAS, COORDS_X, COORDS_Y, COORDS_Z, FC_REGISTRO) VALUES (1, 1, '40.1', '-3.1', '600.00', '02-06-2024 09:10:00'), (1, 1, '40.2', '-3.2', '610.00', '02-06-2024 09:20:00')");
	}

	@Test
	public void exportWritesTheXmlWithCopiesOfPhotosAndSketches() throws Exception {
		Activity activity = openList();
		activity.findViewById(R.id.BT_fragment_subvista_listado_pois_exportar).performClick();
		// Export asks for confirmation first. Confirming writes the file and closes the activity.
		confirm();

		assertTrue(activity.isFinishing());
		// Only names made of EXPORT_, digits and .xml match, so the PICTURES and SKETCHES folders
		// are not counted.
		File[] exported = new File(app, "EXPORT").listFiles((dir, name) -> name.matches("EXPORT_\\d+\\.xml"));
		assertEquals(1, exported.length);
		String xml = new String(Files.readAllBytes(exported[0].toPath()), "UTF-8");
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		File picture = new File(app, "EXPORT/PICTURES/PICTURE_1.JPG");
		File sketch = new File(app, "EXPORT/SKETCHES/SKETCH_1.JPG");
		// Each element is searched as plain text. For example, the answer A,C must become two
		// value elements, A and C, and the ampersand must appear as &amp;.
		for (String element : new String[] { "<filename>" + exported[0].getName() + "</filename>",
				"<application>" + context.getPackageName() + "</application>",
				"<application-version>" + version + "</application-version>",
				"<timestamp>02-06-2024 11:30:00</timestamp>", "<latitude>40.416947</latitude>", "<longitude>-3.705717</longitude>",
				"<accuracy>5</accuracy>", "<wkid>4326</wkid>", "<name>minerales</name>", "<type>4</type>",
				"<value>A</value>", "<value>C</value>", "<value>granito &amp; mica</value>",
				"<description>afloramiento</description><filename>" + picture.getAbsolutePath() + "</filename>",
				"<description>corte &lt;N-S&gt;</description><filename>" + sketch.getAbsolutePath() + "</filename>",
				"<start-time>02-06-2024 09:00:00</start-time>", "<latitude>40.2</latitude>" })
			assertTrue(element, xml.contains(element));
		// split yields one more piece than there are matches, so 4 pieces means exactly three
		// value elements: A, C and the text answer.
		assertEquals(3, xml.split("<value>").length - 1);
		assertArrayEquals(JPEG, Files.readAllBytes(picture.toPath()));
		assertArrayEquals(JPEG, Files.readAllBytes(sketch.toPath()));
	}

	@Test
	public void importBringsBackAnExportAndAcceptsAPlaceWithOneField() throws Exception {
		new ExportComplexOperations(context).doExport();
		// Exports directly and then erases, so the import starts with no points while form 1 is
		// still present.
		new ExportComplexOperations(context).eraseUserData();
		String exported = new File(app, "EXPORT").list((dir, name) -> name.endsWith(".xml"))[0];

		importThroughList("EXPORT", exported);
		// Import adds a new form instead of reusing form 1, so there are two forms and form 2
		// carries the list values.
		assertEquals("2|A,B,C", row("SELECT COUNT(*), (SELECT DS_VALORES_LISTA FROM IGME_CAMPO WHERE CD_FORMULARIO = 2 AND DS_CLAVE = 'minerales') FROM IGME_FORMULARIO"));
		// The point comes back under form 2 with its coordinates, error and timestamp unchanged.
		assertEquals("2|40.416947|-3.705717|657.00|5|02-06-2024 11:30:00", row("SELECT CD_FORMULARIO, COORDS_X, COORDS_Y, COORDS_Z, NM_ERROR, FC_ESTACIONAMIENTO FROM IGME_ESTACIONAMIENTO"));
		assertEquals("minerales|4|Minerales|A,C;roca|1|Roca|granito & mica", row("SELECT c.DS_CLAVE, c.CD_TIPO_CAMPO, c.DS_LABEL, r.DS_RESPUESTA"
				+ " FROM IGME_RESPUESTA r JOIN IGME_CAMPO c ON c.CD_CAMPO = r.CD_CAMPO AND c.CD_FORMULARIO = 2 ORDER BY c.NM_ORDEN"));
		// Imported images are placed directly in the app folder, under the names used in the
		// export.
		File picture = new File(app, "PICTURE_1.JPG");
		File sketch = new File(app, "SKETCH_1.JPG");
		assertEquals("afloramiento|" + picture.getAbsolutePath(), row("SELECT DS_DESCRIPCION, DS_URL FROM IGME_FOTO_ESTACIONAMIENTO"));
		assertEquals("corte <N-S>|" + sketch.getAbsolutePath(), row("SELECT DS_DESCRIPCION, DS_URL FROM IGME_CROQUIS_ESTACIONAMIENTO"));
		assertArrayEquals(JPEG, Files.readAllBytes(picture.toPath()));
		assertArrayEquals(JPEG, Files.readAllBytes(sketch.toPath()));
		// The track keeps its start and end times and both of its points.
		assertEquals("02-06-2024 09:00:00|02-06-2024 10:00:00|2", row("SELECT FC_INICIO, FC_FIN, (SELECT COUNT(*) FROM IGME_TRACK_POI p WHERE p.CD_TRACK = t.CD_TRACK) FROM IGME_TRACK t"));

		// Erases again, then imports hand-written XML: uno.xml has one point with a field Color
		// and two identical tracks of one location each.
		new ExportComplexOperations(context).eraseUserData();
		String track = "<track><start-time>03-06-2024 13:00:00</start-time><end-time>03-06-2024 14:00:00</end-time><locations><location>"
				+ "<latitude>41.6</latitude><longitude>-4.3</longitude><altitude>710</altitude></location></locations></track>";
		String uno = "<ingeotab><export-info><filename>uno.xml</filename><timestamp>03-06-2024 12:00:00</timestamp>"
				+ "<application-version>1</application-version><database-version>2</database-version></export-info>"
				+ "<export-data><places><place><timestamp>03-06-2024 12:00:00</timestamp><location><latitude>41.5</latitude>"
				+ "<longitude>-4.25</longitude><altitude>700</altitude><accuracy>3</accuracy><user-coordinates><wkid>25830</wkid></user-coordinates></location>"
				+ "<fields><field><name>color</name><type>1</type><desc_name>Color</desc_name><order>1</order><required>true</required>"
				+ "<value>gris</value></field></fields></place></places><tracks>" + track + track + "</tracks></export-data></ingeotab>";
		write("uno.xml", uno);
		// malo.xml has no altitude for its point and labels the field Tono. It is imported first
		// and must end with a toast naming altitude.
		write("malo.xml", uno.replace("<altitude>700</altitude>", "").replace("Color", "Tono"));
		importThroughList("malo.xml", "uno.xml");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("altitude"));
		// Only uno.xml's two tracks of one point each remain, which shows that malo.xml added no
		// tracks.
		assertEquals("2|2", counts("IGME_TRACK", "IGME_TRACK_POI"));
		// The point gets form code 4 and coordinate system code 4 for wkid 25830. The label is
		// Color, so the Tono label from malo.xml reached no field.
		assertEquals("4|41.5|4|Color|gris", row("SELECT e.CD_FORMULARIO, e.COORDS_X, e.CD_SISTEMA_COORDENADAS, c.DS_LABEL, r.DS_RESPUESTA FROM IGME_ESTACIONAMIENTO e"
				+ " JOIN IGME_RESPUESTA r ON r.CD_ESTACIONAMIENTO = e.CD_ESTACIONAMIENTO AND r.CD_FORMULARIO = e.CD_FORMULARIO JOIN IGME_CAMPO c ON c.CD_CAMPO = r.CD_CAMPO"));
	}

	@Test
	public void eraseRemovesFieldDataAndKeepsFormsAndMaps() {
		Activity activity = openList();
		activity.findViewById(R.id.BT_fragment_subvista_listado_pois_limpiar).performClick();
		confirm();

		assertTrue(activity.isFinishing());
		assertEquals("0|0|0|0|0|0", counts("IGME_ESTACIONAMIENTO", "IGME_RESPUESTA", "IGME_FOTO_ESTACIONAMIENTO", "IGME_CROQUIS_ESTACIONAMIENTO", "IGME_TRACK", "IGME_TRACK_POI"));
		assertFalse(new File(app, "IGME_1_7.JPG").exists());
		assertFalse(new File(app, "IGME_1_8.JPG").exists());
		assertEquals("1|2|1", counts("IGME_FORMULARIO", "IGME_CAMPO", "IGME_MAPA"));
	}

	private Activity openList() {
		// The list action opens the activity on the point list, which holds the export, erase and
		// import buttons.
		Intent intent = new Intent(context, FieldNotebookActivity.class).setAction(FieldNotebookActivity.INTENT_ACTION_LIST_POI);
		Activity activity = Robolectric.buildActivity(FieldNotebookActivity.class, intent).setup().get();
		// Runs work posted during setup, so the list is shown before any button is clicked.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void confirm() {
		// Presses the positive button of the newest dialog, then runs the work that posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks the files through the list's import button and its picker, continues and waits for each import; the last closes the list. */
	private void importThroughList(String... names) throws InterruptedException {
		Activity activity = openList();
		activity.findViewById(R.id.BT_fragment_subvista_listado_pois_add).performClick();
		ListView files = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.LV_dif_files);
		for (String name : names) {
			int i = 0;
			// Precondition: the name must be an entry in the picker's list.
			while (!((FileManagerItem) files.getAdapter().getItem(i)).getFilename().equals(name))
				i++;
			files.performItemClick(null, i, i);
			ShadowLooper.idleMainLooper();
			// A folder name such as EXPORT only opens that folder in the picker. Only .xml files
			// lead to a confirmation.
			if (!name.endsWith(".xml"))
				continue;
			// The toast count taken before confirming shows later whether this import ended with a
			// message.
			int toasts = ShadowToast.shownToastCount();
			confirm();
			// Waits for the import by idling the looper every 20 ms, for up to 10 s, until the
			// activity finishes or a new toast appears.
			for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end; Thread.sleep(20))
				ShadowLooper.idleMainLooper();
		}
		// Checked once after all files, so an earlier file may fail with a toast as long as the
		// last one closes the list.
		assertTrue(activity.isFinishing());
	}

	/** The query's rows, columns joined with "|" and rows with ";". */
	private String row(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext())
			for (int i = 0; i < cursor.getColumnCount(); i++)
				text.append(i > 0 ? "|" : cursor.isFirst() ? "" : ";").append(cursor.getString(i));
		cursor.close();
		return text.toString();
	}

	private String counts(String... tables) {
		StringBuilder text = new StringBuilder();
		for (String table : tables)
			text.append(text.length() > 0 ? "|" : "").append(DatabaseUtils.queryNumEntries(db, table));
		return text.toString();
	}

	private String jpeg(String name) throws Exception {
		// Returned as a file URI string, the form setUp stores in DS_URL.
		return "" + android.net.Uri.fromFile(write(name, JPEG));
	}

	private File write(String name, Object content) throws Exception {
		File file = new File(app, name);
		FileOutputStream out = new FileOutputStream(file);
		// Strings are written as UTF-8. Any other content must be a byte array.
		out.write(content instanceof String ? ((String) content).getBytes("UTF-8") : (byte[]) content);
		out.close();
		return file;
	}
}
