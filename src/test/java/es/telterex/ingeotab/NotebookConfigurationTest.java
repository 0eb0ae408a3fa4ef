/*
 * Drives the notebook configuration screen under Robolectric on a large landscape screen by
 * clicking its list rows and buttons as a user would, then reads back the form and field rows
 * stored in the database. The helpers open the activity, click a view of a row built by the list
 * adapter, fill the edit form, and add a field by clicking the last row. Every click idles the
 * main looper so that posted work runs before the next step. The tests cover adding one field of
 * each type, editing, reordering and deleting stored fields, the 20-row limit, and the checks on
 * the edit form.
 */
package es.telterex.ingeotab;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import es.telterex.TestSupport;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class NotebookConfigurationTest {

	private Context context;
	private NotebookConfigurationActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		TestSupport.gps(true);
	}

	private void open(Intent intent) {
		// setup() takes the activity through create, start and resume. Idling afterwards runs
		// anything it posted on the way, before the test reads its views.
		activity = Robolectric.buildActivity(NotebookConfigurationActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
	}

	private ListAdapter fields() {
		return ((ListView) activity.findViewById(R.id.LV_cuaderno_campo_campos)).getAdapter();
	}

	/** Clicks a view of the list row at position, as bound by the adapter. */
	private void click(int position, int viewId) {
		ListView list = (ListView) activity.findViewById(R.id.LV_cuaderno_campo_campos);
		// The adapter builds a fresh row view for the 0-based position instead of using the one on
		// screen, so the click reaches whatever listener the adapter bound on that view.
		list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Fills the edit form; null leaves a text box as it is. */
	private void fill(String key, String label, int type, String values, boolean required) {
		if (key != null)
			((EditText) activity.findViewById(R.id.ET_configurar_cuaderno_clave)).setText(key);
		if (label != null)
			((EditText) activity.findViewById(R.id.ET_configurar_cuaderno_label)).setText(label);
		Spinner types = (Spinner) activity.findViewById(R.id.S_configurar_cuaderno_tipo_campo);
		// The spinner is matched on item id, not position, so type must be the id its adapter
		// gives the wanted field type. If no id matches, the selection stays as it was; if several
		// match, the last one wins.
		for (int i = 0; i < types.getCount(); i++)
			if (types.getItemIdAtPosition(i) == type)
				types.setSelection(i);
		// Work posted on the new selection runs here, before the list of values is written, so
		// that work cannot act after the text below is set.
		ShadowLooper.idleMainLooper();
		if (values != null)
			((EditText) activity.findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setText(values);
		((ToggleButton) activity.findViewById(R.id.TB_configurar_cuaderno_requerido)).setChecked(required);
	}

	private void addField(String key, String label, int type, String values, boolean required) {
		// A new field is started from the list's last row. With no fields the list holds only that
		// row, so the position is 0; the form is then filled and confirmed with the add button.
		click(fields().getCount() - 1, R.id.RL_configurar_cuaderno_campo_imagen_item);
		fill(key, label, type, values, required);
		click(R.id.BT_configurar_cuaderno_anadir);
	}

	private DboFormulario currentForm() {
		// No condition is given; the tests take the row returned as the form the screen works on.
		return (DboFormulario) new DbManagerFormulario(context).getOne(null);
	}

	private ArrayList<Object> storedFields(DboFormulario form) {
		// The numeric form code is concatenated into the filter. Ordering by NM_ORDEN makes
		// describe list the fields in their stored order.
		return new DbManagerCampo(context).getMany("CD_FORMULARIO = " + form.getCdFormulario(), "NM_ORDEN ASC");
	}

	private String describe(ArrayList<Object> stored) {
		StringBuilder text = new StringBuilder();
		for (Object item : stored) {
			DboCampo field = (DboCampo) item;
			// Each field becomes order:key/label/type/values/required, joined by single spaces; a
			// required type 1 field at order 0 with no list reads 0:litologia/Litología/1//true.
			text.append(String.format("%d:%s/%s/%d/%s/%s ", field.getNmOrden(), field.getDsClave(), field.getDsLabel(),
					field.getCdTipoCampo(), field.getDsValoresLista(), field.isRequerido()));
		}
		return text.toString().trim();
	}

	@Test
	public void fieldsOfEachTypeAreAddedAndStoredAsTheForm() {
		// Opening the notebook screen from the main screen's preferences must start
		// NotebookConfigurationActivity, and that captured intent opens it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.BT_preferencias).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.BT_configurar_cuaderno).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NotebookConfigurationActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);

		addField("litologia", "Litología", 1, null, true);
		addField("potencia", "Potencia", 2, null, false);
		addField("color", "Color", 3, "rojo,gris", true);
		addField("minerales", "Minerales", 4, "cuarzo,mica,feldespato", false);
		addField("buzamiento", "Buzamiento", 5, null, false);
		addField("direccion", "Dirección", 6, null, false);
		// Six added fields plus the trailing row used to add another give 7 rows.
		assertEquals(7, fields().getCount());
		click(R.id.BT_configurar_cuaderno_confirmar_todo);

		assertTrue(activity.isFinishing());
		// Orders run 0 to 5 in the order the fields were added, and only types 3 and 4 keep their
		// entered lists.
		assertEquals("0:litologia/Litología/1//true 1:potencia/Potencia/2//false 2:color/Color/3/rojo,gris/true "
				+ "3:minerales/Minerales/4/cuarzo,mica,feldespato/false 4:buzamiento/Buzamiento/5//false "
				+ "5:direccion/Dirección/6//false", describe(storedFields(currentForm())));
	}

	@Test
	public void storedFieldsAreEditedReorderedAndDeleted() {
		DboFormulario form = new DboFormulario();
		Calendar created = Calendar.getInstance();
		// An older form whose dd-MM-yyyy text sorts after today's.
		created.set(2024, Calendar.DECEMBER, 31);
		form.setFcAlta(created);
		new DbManagerFormulario(context).insert(form);
		String[] keys = { "litologia", "potencia", "color" };
		for (int i = 0; i < keys.length; i++)
			TestSupport.field(context, form.getCdFormulario(), i + 1, keys[i], keys[i], i, i == 2 ? "rojo,gris" : "");
		DboEstacionamiento point = new DboEstacionamiento();
		point.setFcEstacionamiento(Calendar.getInstance());
		point.setCdFormulario(form.getCdFormulario());
		point.setCdSistemaCoordenadas(1);
		// A point tied to the form; after saving, the form must still have exactly one answer for
		// it, pointing at the field added last.
		new DbManagerEstacionamiento(context).insert(point);
		open(null);

		// Clicking row 0 loads its key into the edit form. The fill below passes null for the key,
		// so it keeps litologia and changes only the label, type and required flag.
		click(0, R.id.LL_field_cuaderno_campo_item);
		assertEquals("litologia", ((EditText) activity.findViewById(R.id.ET_configurar_cuaderno_clave)).getText().toString());
		fill(null, "Litología", 1, null, true);
		click(R.id.BT_configurar_cuaderno_anadir);
		// Moving row 2 up swaps it with row 1: litologia, color, potencia, as orders 0 to 2 show
		// below.
		click(2, R.id.BT_field_cuaderno_campo_item_arriba);
		addField("direccion", "Dirección", 6, null, false);
		click(R.id.BT_configurar_cuaderno_confirmar_todo);

		assertTrue(activity.isFinishing());
		// The form code is unchanged, so these edits keep the same form row.
		assertEquals(form.getCdFormulario(), currentForm().getCdFormulario());
		assertEquals("0:litologia/Litología/1//true 1:color/color/3/rojo,gris/false 2:potencia/potencia/2//false "
				+ "3:direccion/Dirección/6//false", describe(storedFields(form)));
		ArrayList<Object> answers = new DbManagerRespuesta(context).getMany("CD_ESTACIONAMIENTO = " + point.getCdEstacionamiento(), null);
		assertEquals(1, answers.size());
		// The one answer points at the field stored fourth, direccion.
		assertEquals(((DboCampo) storedFields(form).get(3)).getCdCampo(), ((DboRespuesta) answers.get(0)).getCdCampo());

		open(null);
		// Deleting row 1 removes color.
		click(1, R.id.BT_field_cuaderno_campo_item_borrar);
		click(R.id.BT_configurar_cuaderno_confirmar_todo);
		assertTrue(activity.isFinishing());
		DboFormulario newForm = currentForm();
		// After a delete the confirmed form is a new row with a new code. The kept fields keep
		// orders 0, 2 and 3, leaving order 1 unused.
		assertNotEquals(form.getCdFormulario(), newForm.getCdFormulario());
		assertEquals("0:litologia/Litología/1//true 2:potencia/potencia/2//false 3:direccion/Dirección/6//false",
				describe(storedFields(newForm)));
	}

	@Test
	public void aFullFormHasNoDownOnItsLastFieldAndADeleteBringsBackTheAddRow() {
		int form = TestSupport.form(context).getCdFormulario();
		for (int i = 0; i < 20; i++)
			TestSupport.field(context, form, 1, "f" + i, "f" + i, i, "");
		open(null);
		ListView list = (ListView) activity.findViewById(R.id.LV_cuaderno_campo_campos);
		// With 20 fields the count is 20, so a full list has no trailing add row, and the last
		// field's down button is hidden.
		assertEquals(20, fields().getCount());
		assertEquals(View.INVISIBLE, fields().getView(19, null, list).findViewById(R.id.BT_field_cuaderno_campo_item_abajo).getVisibility());

		click(19, R.id.BT_field_cuaderno_campo_item_borrar);
		assertEquals(20, fields().getCount());
		// Deleting the last field keeps 20 rows because the add row returns, seen as an item whose
		// code is -1.
		assertEquals(-1, ((DboCampo) fields().getItem(19)).getCdCampo());
	}

	@Test
	public void clearingANewTwentiethFieldDropsIt() {
		int form = TestSupport.form(context).getCdFormulario();
		for (int i = 0; i < 19; i++)
			TestSupport.field(context, form, 1, "f" + i, "f" + i, i, "");
		open(null);
		// Nineteen fields plus the add row make 20 rows. Clicking that row starts a twentieth
		// field; clearing it leaves 19 rows and shows the locker view again.
		click(19, R.id.RL_configurar_cuaderno_campo_imagen_item);
		assertEquals(20, fields().getCount());
		click(R.id.BT_configurar_cuaderno_limpiar);
		assertEquals(19, fields().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.V_configurar_cuaderno_locker).getVisibility());
	}

	@Test
	public void fieldFormValidation() {
		open(null);
		click(R.id.BT_configurar_cuaderno_confirmar_todo);
		assertFalse(activity.isFinishing());
		// Confirming with no fields keeps the activity open and shows a dialog titled with
		// notebook_configuration_new_title.
		assertEquals(context.getString(R.string.notebook_configuration_new_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		View locker = activity.findViewById(R.id.V_configurar_cuaderno_locker);
		// Each of the next three adds lacks the key, the label, or the list for type 3. The locker
		// stays GONE after each one, while a clear or a valid add makes it VISIBLE.
		addField("", "Color", 3, "rojo", false);
		assertEquals(View.GONE, locker.getVisibility());
		fill("color", "", 3, "rojo", false);
		click(R.id.BT_configurar_cuaderno_anadir);
		assertEquals(View.GONE, locker.getVisibility());
		fill("color", "Color", 3, "", false);
		click(R.id.BT_configurar_cuaderno_anadir);
		assertEquals(View.GONE, locker.getVisibility());
		click(R.id.BT_configurar_cuaderno_limpiar);
		assertEquals(View.VISIBLE, locker.getVisibility());
		// Nothing was added, so only the add row is listed.
		assertEquals(1, fields().getCount());

		// A complete type 4 entry is accepted: the locker shows, the list has two rows, and
		// confirming now finishes.
		addField("color", "Color", 4, "rojo,gris", false);
		assertEquals(View.VISIBLE, locker.getVisibility());
		assertEquals(2, fields().getCount());
		click(R.id.BT_configurar_cuaderno_confirmar_todo);
		assertTrue(activity.isFinishing());
	}
}
