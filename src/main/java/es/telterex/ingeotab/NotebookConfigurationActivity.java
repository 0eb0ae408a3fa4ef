/*
 * Edits the fields of a stored form: the rows sit in a list adapter, and one edit panel (key,
 * label, required toggle, type spinner and values list) works on the row at the adapter's editing
 * position. Row taps come back through onAdapterActionReceived, which fills and unlocks the panel.
 * The add button validates the panel and writes it into that row, the clear button drops an
 * unsaved row, and confirm writes all rows to the database and then leaves. enableEditing,
 * saveFormFieldToAdapter and disableEditing all rely on the adapter's editing position, which
 * disableEditing resets to -1 while a locker view covers the panel again.
 */
package es.telterex.ingeotab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.telterex.adapters.FieldNotebookConfigurationAdapter;
import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerTipoCampo;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboTipoCampo;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.objects.UIFieldNotebookConfigurationItem;

import java.util.ArrayList;

public class NotebookConfigurationActivity extends Activity
        implements AdapterView.OnItemSelectedListener, IAdapterDependableActivity, View.OnClickListener {
    /**
     * Holds the field rows and the editing position that the panel works on.
     */
    FieldNotebookConfigurationAdapter adapter;
    /**
     * Form whose fields are edited; it is null if none is stored, and then it is passed to the
     * commit as is.
     */
    DboFormulario formulario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notebook_configuration);

        findViewById(R.id.BT_configurar_cuaderno_anadir).setOnClickListener(this);
        findViewById(R.id.BT_configurar_cuaderno_limpiar).setOnClickListener(this);
        findViewById(R.id.BT_configurar_cuaderno_confirmar_todo).setOnClickListener(this);
        findViewById(R.id.BT_configurar_cuaderno_descartar_todo).setOnClickListener(this);

        loadCampos();
        loadTiposCampo();

    }

    private void loadCampos(){
        // Asks the form manager for one form with a null condition; if none comes back, the list
        // stays empty.
        formulario = (DboFormulario) new DbManagerFormulario(this).getOne(null);
        ArrayList<UIFieldNotebookConfigurationItem> camposFormulario = new ArrayList<>();
        if (formulario != null) {
            DbManagerCampo dbManagerCampo = new DbManagerCampo(this);
            // Builds the condition as text, e.g. form code 7 gives CD_FORMULARIO = '7', and the
            // rows come sorted by NM_ORDEN so they show in their saved order.
            ArrayList<Object> camposDbo = dbManagerCampo.getMany(
                    String.format("%s = '%d'",
                            "CD_FORMULARIO",
                            formulario.getCdFormulario()),
                    String.format(
                            "%s ASC",
                            "NM_ORDEN"));

            // A null result leaves the list empty instead of failing.
            if (camposDbo != null){
                for (Object item: camposDbo
                     ) {
                    camposFormulario.add(new UIFieldNotebookConfigurationItem((DboCampo)item));
                }
            }
        }
        ListView listaCampos = (ListView) findViewById(R.id.LV_cuaderno_campo_campos);
        adapter = new FieldNotebookConfigurationAdapter(this, 0, camposFormulario);
        // Registers this activity so taps on rows come back to onAdapterActionReceived.
        adapter.setiAdapterDependableActivity(this);
        listaCampos.setAdapter(adapter);
    }

    private void loadTiposCampo(){
        Spinner spinnerTipoCampos = (Spinner)findViewById(R.id.S_configurar_cuaderno_tipo_campo);
        ArrayList<DboTipoCampo> tipoCampos = new ArrayList<>();
        // Loads every field type, with no condition and no ordering.
        ArrayList<Object> items = new DbManagerTipoCampo(this).getMany(null, null);
        for (Object item: items
             ) {
            tipoCampos.add((DboTipoCampo)item);
        }
        FieldTypeSpinnerAdapter adapterTipoCampos = new FieldTypeSpinnerAdapter(this, 0, tipoCampos);
        spinnerTipoCampos.setAdapter(adapterTipoCampos);
        spinnerTipoCampos.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Field types 3 and 4 are lists and need the values list field
        findViewById(R.id.ET_configurar_cuaderno_lista_valores).setVisibility(id == FieldTypeSpinnerAdapter.FIELDTYPE_SIMPLE_LIST || id == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    @Override
    public void onAdapterActionReceived(int actionableViewId, int position) {
        if (actionableViewId == R.id.RL_configurar_cuaderno_campo_imagen_item) {
            // Gives a blank panel, with type text, for the row at the adapter's editing position.
            enableEditing();
        }
        if (actionableViewId == R.id.LL_field_cuaderno_campo_item){
            // The position argument is not used; the row comes from the adapter's editing
            // position, which must already point at the tapped row.
            UIFieldNotebookConfigurationItem item = adapter.getItem(adapter.getEditingPosition());
            // enableEditing clears the panel first, and the lines below then load the row's values
            // into it.
            enableEditing();
            ((EditText)findViewById(R.id.ET_configurar_cuaderno_clave)).setText(item.getDsClave());
            ((EditText)findViewById(R.id.ET_configurar_cuaderno_label)).setText(item.getDsLabel());
            ((ToggleButton)findViewById(R.id.TB_configurar_cuaderno_requerido)).setChecked(item.isRequerido());
            ((Spinner)findViewById(R.id.S_configurar_cuaderno_tipo_campo)).setSelection(getSpinnerItemIdPosition(item.getCdTipoCampo()));
            // enableEditing hid the values field, so list types must show it again before filling
            // it.
            if (item.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_SIMPLE_LIST || item.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST){
                ((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setVisibility(View.VISIBLE);
                ((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setText(item.getDsValoresLista());
            }
            ((TextView)findViewById(R.id.TV_cuaderno_campo_numero_campo)).setText(String.format("%d", adapter.getEditingPosition() + 1));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.BT_configurar_cuaderno_anadir) {
            // An invalid panel saves nothing and stays open for correction.
            if (onFormFieldValidate()) {
                saveFormFieldToAdapter();
                disableEditing();
                adapter.notifyDataSetChanged();
            }
        }
        if (view.getId() == R.id.BT_configurar_cuaderno_limpiar){
            // Only a row that is neither on charge nor already added is dropped; stored or saved
            // rows stay in the list. Editing ends first, while the row can still be looked up.
            UIFieldNotebookConfigurationItem item = adapter.getItem(adapter.getEditingPosition());
            disableEditing();
            if (!item.isOnCharge() && !item.isAlreadyAdded()) {
                adapter.remove(item);
            }
        }
        if (view.getId() == R.id.BT_configurar_cuaderno_confirmar_todo){
            try {
                // Leaves only when the commit reports true; a database error keeps the screen open
                // and shows a dialog.
                if (adapter.commitChanguesToDatabase(formulario)) {
                    onBackPressed();
                }
            } catch (SQLiteException e){
                showInfoDialog(R.string.dialog_boton_Aceptar);
            }
        }
        if (view.getId() == R.id.BT_configurar_cuaderno_descartar_todo){
            // Leaves without a commit, so changes that live only in the adapter are not stored.
            onBackPressed();
        }
    }

    private void showInfoDialog(int messageStringId) {

        // Get reference to builder class.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The message depends on whether the panel passes validation now: valid asks to save the
        // fields, invalid asks to complete them.
        if (onFormFieldValidate()){
            dialogBuilder.setMessage(R.string.alert_notebook_save_fields);
        } else {
            dialogBuilder.setMessage(R.string.alert_notebook_complete_fields);
        }

        // The button has no action of its own; pressing it just dismisses the dialog.
        dialogBuilder.setPositiveButton(R.string.BT_Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Get reference to the alert dialog.
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Valid means key and label are not empty and, for list types only, the values list is not
     * empty: a text field with key a and label b passes, while a simple list with no values fails.
     */
    private boolean onFormFieldValidate(){
        boolean validated;
        //Campos clave and label are required -> Is there anything on their TextViews?
        if (((EditText)findViewById(R.id.ET_configurar_cuaderno_clave)).getText().length() == 0) validated = false;
        else if (((EditText)findViewById(R.id.ET_configurar_cuaderno_label)).getText().length() == 0) validated = false;
        else {
            //Tipo campo Lista Simple or Lista Multiple needs the field Lista de valores completed
            int spinnerSelectedId = (int)((Spinner) findViewById(R.id.S_configurar_cuaderno_tipo_campo)).getSelectedItemId();
            if (spinnerSelectedId == FieldTypeSpinnerAdapter.FIELDTYPE_SIMPLE_LIST || spinnerSelectedId == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST) {
                if (((EditText) findViewById(R.id.ET_configurar_cuaderno_lista_valores)).getText().length() == 0)
                    validated = false;
                else validated = true;
            } else validated = true;
        }
        return validated;
    }

    private void saveFormFieldToAdapter(){
        // Writes the panel into the row at the editing position; the panel must be open on a valid
        // row.
        UIFieldNotebookConfigurationItem item = adapter.getItem(adapter.getEditingPosition());
        item.setDsClave(((EditText) findViewById(R.id.ET_configurar_cuaderno_clave)).getText().toString());
        item.setDsLabel(((EditText)findViewById(R.id.ET_configurar_cuaderno_label)).getText().toString());
        item.setRequerido(((ToggleButton)findViewById(R.id.TB_configurar_cuaderno_requerido)).isChecked());
        int spinnerSelectedId = (int)((Spinner) findViewById(R.id.S_configurar_cuaderno_tipo_campo)).getSelectedItemId();
        if (spinnerSelectedId == FieldTypeSpinnerAdapter.FIELDTYPE_SIMPLE_LIST || spinnerSelectedId == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST) {
            item.setDsValoresLista(((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).getText().toString());
        } else {
            // Non-list types store an empty values list, so text left over from an earlier list
            // type is not kept.
            item.setDsValoresLista("");
        }
        item.setCdTipoCampo(spinnerSelectedId);
        // Marks the row as added, so the clear button will no longer remove it.
        item.setAlreadyAdded(true);
        // The saved order follows the list position: the row at index 2 gets order 2.
        item.setNmOrden(adapter.getEditingPosition());
    }

    private void enableEditing(){
        ((EditText) findViewById(R.id.ET_configurar_cuaderno_clave)).setText("");
        ((EditText)findViewById(R.id.ET_configurar_cuaderno_label)).setText("");
        ((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setText("");
        ((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setVisibility(View.GONE);
        ((ToggleButton)findViewById(R.id.TB_configurar_cuaderno_requerido)).setChecked(false);
        ((Spinner)findViewById(R.id.S_configurar_cuaderno_tipo_campo)).setSelection(getSpinnerItemIdPosition(FieldTypeSpinnerAdapter.FIELDTYPE_TEXT));
        // Hiding the locker view lets the user use the panel.
        findViewById(R.id.V_configurar_cuaderno_locker).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.TV_cuaderno_campo_numero_campo)).setText(String.format("%d", adapter.getEditingPosition() + 1));
    }

    /**
     * Must run while a row is being edited, because it reads the row at the editing position
     * before resetting it.
     */
    private void disableEditing(){
        ((EditText) findViewById(R.id.ET_configurar_cuaderno_clave)).setText("");
        ((EditText)findViewById(R.id.ET_configurar_cuaderno_label)).setText("");
        ((EditText)findViewById(R.id.ET_configurar_cuaderno_lista_valores)).setText("");
        ((ToggleButton)findViewById(R.id.TB_configurar_cuaderno_requerido)).setChecked(false);
        ((TextView)findViewById(R.id.TV_cuaderno_campo_numero_campo)).setText(String.format("%d", 0));
        ((Spinner)findViewById(R.id.S_configurar_cuaderno_tipo_campo)).setSelection(getSpinnerItemIdPosition(FieldTypeSpinnerAdapter.FIELDTYPE_TEXT));
        // The locker view covers the panel again until the next row is chosen.
        findViewById(R.id.V_configurar_cuaderno_locker).setVisibility(View.VISIBLE);
        adapter.getItem(adapter.getEditingPosition()).setEditing(false);
        // -1 marks that no row is being edited.
        adapter.setEditingPosition(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a field type code to its spinner position by a linear scan over all entries; with codes
     * 1, 2, 3, 4 and a code of 3 it returns 2.
     */
    private int getSpinnerItemIdPosition(int itemId){
        int finalSpinnerSelectedPosition = -1;
        Spinner spinner = ((Spinner)findViewById(R.id.S_configurar_cuaderno_tipo_campo));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Keeps the last match and returns -1 when no entry has the code; each spinner item
            // must be a DboTipoCampo.
            if (((DboTipoCampo) spinner.getAdapter().getItem(i)).getCdTipoCampo() == itemId) finalSpinnerSelectedPosition = i;
        }
        return finalSpinnerSelectedPosition;
    }
}
