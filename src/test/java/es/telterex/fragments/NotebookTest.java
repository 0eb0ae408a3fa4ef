/*
 * Drives the field notebook's point form, clinometer and compass under Robolectric on a large
 * landscape screen, feeding sensor events and reading back both the views and the stored answers.
 * Each test starts from setUp, which resets shared singletons, registers an accelerometer and an
 * orientation sensor, and stores one form with six fields of types 1 to 6 plus one answer row per
 * field for a single point. The helpers open the notebook on that point, pick a form row, send a
 * sensor event and idle the main looper, so posted UI work has run before any assertion.
 */
package es.telterex.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppPreferences;
import es.telterex.ingeotab.FieldNotebookActivity;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-12: the form of a point, the clinometer and the compass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land", shadows = NotebookTest.ReadySurfaceView.class)
public class NotebookTest {

	/** A device's surface is ready to draw on once shown; Robolectric's never gives a canvas. */
	@Implements(SurfaceView.class)
	public static class ReadySurfaceView extends ShadowSurfaceView {
		/**
		 * Each lockCanvas call returns a canvas over a fresh 200 by 200 bitmap, so drawing code
		 * that locks the surface has something to paint on; getHolder returns this same holder
		 * every time for a given shadow.
		 */
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	private Context context;
	private ShadowSensorManager sensors;
	/**
	 * These are the sensors that sense() sends events through; they are added to the sensor
	 * manager in setUp, before any activity is built and registers its listeners.
	 */
	private Sensor accelerometer, orientation;
	/**
	 * Id of the single point made in setUp; openNotebook edits it and answer() reads its rows.
	 */
	private int point;
	// CD_CAMPO of the fields, by type 1..6 (rows 0..5 of the form)
	private final int[] fields = new int[7];

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		TestSupport.gps(true);
		// a tablet held in its natural (landscape) orientation: no axis swap
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		// The shadow sensor manager lets the test add sensors and push events to whatever
		// listeners the screens register.
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(accelerometer);
		sensors.addSensor(orientation);

		// The form and the point come first because every field and answer row below refers to
		// their ids.
		int form = TestSupport.form(context).getCdFormulario();
		point = TestSupport.point(context, form).getCdEstacionamiento();
		for (int type = 1; type <= 6; type++) {
			// Types 3 and 4 get the option list "A, B ,C" with uneven spaces;
			// formAnswersOfEachKindAreStored expects the picks stored as "B" and "A,C", so the
			// options must come out trimmed. The other types get an empty option list.
			fields[type] = TestSupport.field(context, form, type, "f" + type, "Field " + type, type, type == 3 || type == 4 ? "A, B ,C" : "").getCdCampo();
			// One answer row per field for the point; answer() later reads its DS_RESPUESTA back.
			TestSupport.answer(context, form, fields[type], point);
		}
	}

	/** Opens the notebook on the point as the map tooltip's edit action does; the form is shown. */
	private FieldNotebookActivity openNotebook() {
		Intent intent = new Intent(context, FieldNotebookActivity.class);
		intent.setAction(FieldNotebookActivity.INTENT_ACTION_EDIT_POI);
		intent.putExtra(FieldNotebookActivity.INTENT_EXTRA_EDIT_POI_ID, point);
		// setup() runs create, start and resume; idling the looper afterwards lets work posted
		// during start-up run before the list is read.
		FieldNotebookActivity activity = Robolectric.buildActivity(FieldNotebookActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private View row(FieldNotebookActivity activity, int type) {
		ListView list = (ListView) activity.findViewById(R.id.LV_subvista_cuaderno_campo);
		// getChildAt indexes only the attached rows, so all six fields must be on screen for type
		// 1 to map to child 0, type 6 to child 5.
		assertEquals(6, list.getChildCount());
		return list.getChildAt(type - 1);
	}

	private String answer(int type) {
		// Reads the stored text for the field of the given type, e.g. type 3 looks up fields[3];
		// the cast needs getOne to find a row, which setUp provides for every field.
		return ((DboRespuesta) new DbManagerRespuesta(context).getOne(String.format("CD_ESTACIONAMIENTO = %d AND CD_CAMPO = %d", point, fields[type]))).getDsRespuesta();
	}

	private void sense(Sensor sensor, float... values) {
		// The event goes to the listeners registered for this sensor; idling afterwards lets any
		// UI update posted by a listener reach the views.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static float degrees(View root, int id) {
		// Readings carry a trailing degree sign, e.g. "6.34°" parses to 6.34; any other text makes
		// parseFloat throw NumberFormatException.
		return Float.parseFloat(((TextView) root.findViewById(id)).getText().toString().replace("°", ""));
	}

	@Test
	public void formAnswersOfEachKindAreStored() {
		FieldNotebookActivity activity = openNotebook();
		((EditText) row(activity, 1).findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText("granito");
		((EditText) row(activity, 2).findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText("12.5");
		Spinner simple = (Spinner) row(activity, 3).findViewById(R.id.S_listitem_subvista_cuaderno_campo);
		// Clicking the label at drop-down position 1 picks the single option "B"; the answer is
		// written with no save step.
		simple.getAdapter().getDropDownView(1, null, simple).findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label).performClick();
		Spinner multi = (Spinner) row(activity, 4).findViewById(R.id.S_listitem_subvista_cuaderno_campo);
		SpinnerAdapter options = multi.getAdapter();
		// On the multi-choice field, the checkbox of option 0 and the label of option 2 both tick
		// an option, together giving the stored "A,C".
		options.getDropDownView(0, null, multi).findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox).performClick();
		options.getDropDownView(2, null, multi).findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label).performClick();

		// Answers are read straight from the database after the views change, so each kind of
		// field has to save as it is edited.
		assertEquals("granito", answer(1));
		assertEquals("12.5", answer(2));
		assertEquals("B", answer(3));
		assertEquals("A,C", answer(4));
	}

	@Test
	public void aRecycledRowKeepsOneWatcherAndAsClinoFieldSavesNoWaitingText() {
		FieldNotebookActivity activity = openNotebook();
		ListView list = (ListView) activity.findViewById(R.id.LV_subvista_cuaderno_campo);
		View view = row(activity, 1);
		EditText text = (EditText) view.findViewById(R.id.ET_listitem_subvista_cuaderno_campo);
		// Scrolling binds the text row's view to the numeric field and back, then to the clino field.
		list.getAdapter().getView(1, view, list);
		// Rebinding the same view to position 1 and then back to 0 must leave exactly one text
		// watcher; any watcher left over from an earlier binding would still be attached.
		list.getAdapter().getView(0, view, list);
		assertEquals(1, shadowOf(text).getWatchers().size());
		// Position 4 is the type 5 clino field. Tapping its text opens the clinometer, and binding
		// again while it waits for a reading must store nothing, so the answer stays null.
		list.getAdapter().getView(4, view, list);
		tap(text);
		list.getAdapter().getView(4, view, list);
		assertNull(answer(5));
	}

	@Test
	public void lockedClinometerReadingLandsInTheClinoField() {
		FieldNotebookActivity activity = openNotebook();
		tap(row(activity, 5).findViewById(R.id.ET_listitem_subvista_cuaderno_campo));
		// Gravity (1, 2, 9) gives X = 6.34 and Y = 12.53 degrees, matching atan(1/9) and
		// atan(2/9).
		sense(accelerometer, 1f, 2f, 9f);
		View clino = activity.findViewById(R.id.FL_content_drawer);
		assertEquals(6.34, degrees(clino, R.id.TV_clinometro_axis_x), 0.05);
		assertEquals(12.53, degrees(clino, R.id.TV_clinometro_axis_y), 0.05);

		tap(clino.findViewById(R.id.BT_clinometro_bloqueo));
		// Locking writes all three axes to the clino field; 14.04 equals sqrt(6.34² + 12.53²).
		assertEquals(String.format("X:%.2f Y:%.2f Z:%.2f", 6.34f, 12.53f, 14.04f), answer(5));
	}

	@Test
	public void clinometerCalibrationIsKeptForTheNextOpening() {
		// The clinometer is first opened and calibrated from the main screen, then checked in a
		// separate notebook.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		tap(main.findViewById(R.id.BT_clinometro));
		sense(accelerometer, 1f, 2f, 9f);
		assertEquals(6.34, degrees(main.findViewById(R.id.FL_content_drawer), R.id.TV_clinometro_axis_x), 0.05);
		tap(main.findViewById(R.id.BT_calibrar_clinometro));
		// Calibrating stores the current X reading, 6.34, as the offset in the app preferences.
		assertEquals(6.34, new AppPreferences(context).getClinometerCalibration().getdX(), 0.01);
		tap(main.findViewById(R.id.BT_clinometro_close));

		FieldNotebookActivity notebook = openNotebook();
		tap(notebook.findViewById(R.id.BT_cuaderno_campo_clinometro));
		sense(accelerometer, 1f, 2f, 9f);
		View clino = notebook.findViewById(R.id.FL_content_drawer);
		// Fed the same (1, 2, 9), the notebook's clinometer reads 0 on both axes, so it picks the
		// offset up from preferences after the main screen's clinometer is closed.
		assertEquals(0, degrees(clino, R.id.TV_clinometro_axis_x), 0.05);
		assertEquals(0, degrees(clino, R.id.TV_clinometro_axis_y), 0.05);
	}

	@Test
	public void calibrationOnANaturallyPortraitDeviceCentresTheBubble() {
		// A quarter-turn display rotation, unlike setUp's ROTATION_0; calibrating and then reading
		// the same event must still leave zero on both stored axes.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		tap(main.findViewById(R.id.BT_clinometro));
		sense(accelerometer, 1f, 2f, 9f);
		tap(main.findViewById(R.id.BT_calibrar_clinometro));
		sense(accelerometer, 1f, 2f, 9f);
		tap(main.findViewById(R.id.BT_clinometro_bloqueo));
		assertEquals(0, new AppPreferences(context).getClinometerStoredValues().getvX(), 0.01);
		assertEquals(0, new AppPreferences(context).getClinometerStoredValues().getvY(), 0.01);
	}

	@Test
	public void levelModeShowsTheTiltOfTheXAxis() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		tap(main.findViewById(R.id.BT_clinometro));
		// (1, 9, 0) has no Z component, with the device standing on an edge, and the level image
		// is shown; the X tilt is again atan(1/9) = 6.34.
		sense(accelerometer, 1f, 9f, 0f);
		View clino = main.findViewById(R.id.FL_content_drawer);
		assertEquals(View.VISIBLE, clino.findViewById(R.id.IV_clinometro_level).getVisibility());
		assertEquals(6.34, degrees(clino, R.id.TV_clinometro_axis_x), 0.05);
	}

	@Test
	public void lockedCompassHeadingLandsInTheCompassField() {
		FieldNotebookActivity activity = openNotebook();
		View compass = activity.findViewById(R.id.FL_cuaderno_campo_brujula);
		sense(orientation, 100f, 0f, 0f);
		// Heading 100 is shown as "100°" with the sector letter "E".
		assertEquals("100°", ((TextView) compass.findViewById(R.id.TV_brujula_grados)).getText().toString());
		assertEquals("E", ((TextView) compass.findViewById(R.id.TV_brujula_orientacion)).getText().toString());

		// Tapping the compass field (type 6) makes it the target; locking at 123.6 stores "124",
		// rounded to the nearest degree.
		tap(row(activity, 6).findViewById(R.id.ET_listitem_subvista_cuaderno_campo));
		sense(orientation, 123.6f, 0f, 0f);
		tap(compass.findViewById(R.id.TB_brujula_locker));
		assertEquals("124", answer(6));
		sense(orientation, 200f, 0f, 0f);
		// Once locked, a new heading of 200 must leave the display at the locked value.
		assertEquals("124°", ((TextView) compass.findViewById(R.id.TV_brujula_grados)).getText().toString());
	}
}
