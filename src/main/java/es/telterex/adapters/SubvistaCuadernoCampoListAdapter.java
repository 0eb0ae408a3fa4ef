/*
 * Shows one list row per field, pairing the field's definition with its stored answer and choosing
 * the widget by field type. Text and numeric fields get an editable box whose text is saved to the
 * database on every change. Clinometer and compass fields get a box that cannot be typed in; a tap
 * sends an "ACTION_REQUIRED" broadcast with the action and row position. applyReceivedValues later
 * formats the reading into that row's answer, stores it and redraws. Simple and multi lists get a
 * spinner backed by SubvistaCuadernoCampoSpinnerAdapter. The shared EditText listeners find their
 * row through keyed tags set during binding.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppLogHandler;
import es.telterex.ingeotab.R;
import es.telterex.objects.UIFieldListItem;
import es.telterex.objects.UISubvistaCuadernoCampoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance serves as the click listener for reading boxes and the editor action
 * listener for text boxes in every row, so both callbacks rely on the tags each bind sets.
 */
@SuppressLint("InflateParams")
public class SubvistaCuadernoCampoListAdapter extends ArrayAdapter<UISubvistaCuadernoCampoItem> implements View.OnClickListener, TextView.OnEditorActionListener {

	LayoutInflater inflater;
	InputMethodManager inputMethodManager;
	/**
	 * Keys for View.setTag(int, Object), which let one EditText carry its requested action, its
	 * row position and its text watcher. setTag throws unless the key's top byte is at least 2;
	 * here 123456789 >>> 24 = 7.
	 */
	private final int tag_action = 123456789;
	/**
	 * Holds the row index as an Integer; saveData and onClick unbox it, so it must be set before
	 * any listener on the box can fire.
	 */
	private final int tag_position = 123456788;
	/**
	 * Holds the watcher currently attached to the box, so the next bind of a recycled row can
	 * detach it.
	 */
	private final int tag_watcher = 123456787;
	public SubvistaCuadernoCampoListAdapter(Context context, int resource, List<UISubvistaCuadernoCampoItem> objects) {
		super(context, resource, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_subvista_cuaderno_campo, null);
		}
    	
    	DboCampo campo = getItem(position).getCampo();
    	DboRespuesta respuesta = getItem(position).getRespuesta();
    	    	
    	// INVISIBLE rather than GONE keeps the marker's space in the layout, so labels stay
    	// aligned whether or not a field is required.
    	convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_required).setVisibility(campo.isRequerido() ? View.VISIBLE : View.INVISIBLE);
    	((TextView)convertView.findViewById(R.id.TV_listitem_subvista_cuaderno_campo_label)).setText(campo.getDsLabel());
    	// The watcher of an earlier bind is removed, so a recycled row saves only through the one
    	// its text or numeric branch adds now.
    	EditText recycledText = (EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo);
    	// On a freshly inflated row this tag has not been set yet.
    	recycledText.removeTextChangedListener((TextWatcher)recycledText.getTag(tag_watcher));

    	// Free text field: an editable box whose every change is written to the answer and the
    	// database.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_TEXT) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_texto);
    		// Declared final so the anonymous watcher below can reach this box.
    		final EditText ETlistItem = ((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo));
    		ETlistItem.setInputType(InputType.TYPE_CLASS_TEXT);
    		// Each onTextChanged saves the whole current text and runs a database update, so
    		// typing "abc" performs three updates.
    		TextWatcher watcher = new TextWatcher() {
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	saveData(ETlistItem);
			    }
    			@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			};
    		ETlistItem.addTextChangedListener(watcher);
    		ETlistItem.setTag(tag_watcher, watcher);
    		// The position must be tagged before setText runs. setText fires the new watcher, and
    		// saveData reads this tag; without it, the loaded text would be written into whichever
    		// item the recycled box served before. As it stands, the loaded answer is saved once
    		// back to its own item.
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position,position);
    		// Lets a touch focus the box and open the keyboard; the reading branches turn this
    		// off.
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setFocusableInTouchMode(true);
    		// Clears the listener that a reading branch may have set on this recycled box, so a
    		// tap no longer sends a broadcast.
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setOnClickListener(null);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText(respuesta.getDsRespuesta());
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position, position);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setImeOptions(EditorInfo.IME_ACTION_DONE);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setOnEditorActionListener(this);
		}

    	// Same wiring as the text branch, but the keyboard accepts digits and a decimal point.
    	// Only one branch matches a given type, so the watcher removed above stays detached unless
    	// added again here.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_NUMERIC) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_number);
    		final EditText ETlistItem = ((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo));
    		ETlistItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    		TextWatcher watcher = new TextWatcher() {
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	saveData(ETlistItem);
			    }
    			@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			};
    		ETlistItem.addTextChangedListener(watcher);
    		ETlistItem.setTag(tag_watcher, watcher);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position,position);    		
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setFocusableInTouchMode(true);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setOnClickListener(null);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText(respuesta.getDsRespuesta());
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position, position);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setImeOptions(EditorInfo.IME_ACTION_DONE);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setOnEditorActionListener(this);
		}
    	
    	// Clinometer field: the box only shows the stored reading. No watcher is added here, so
    	// setText below displays the value without saving it.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_clinometro);
    		// onClick reads this tag to learn which reading to request and which waiting text to
    		// show.
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_action,FieldTypeSpinnerAdapter.FIELDTYPE_CLINO);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position,position);
    		// With touch focus disabled, a tap reaches onClick instead of opening the keyboard.
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setFocusableInTouchMode(false);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setInputType(InputType.TYPE_CLASS_TEXT);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setOnClickListener(this);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText(respuesta.getDsRespuesta());
		}
    	
    	// Compass field, wired the same way as the clinometer with its own action tag and icon.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_brujula);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_action,FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setTag(tag_position,position);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setFocusableInTouchMode(false);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setInputType(InputType.TYPE_CLASS_TEXT);
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setOnClickListener(this);
    		((EditText)convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo)).setText(respuesta.getDsRespuesta());
		}

    	// Simple list: the text box is hidden and the spinner shown, with single selection.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_SIMPLE_LIST) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_dropdown);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);    		
    		// A new spinner adapter is built on every bind, from the field's option list and the
    		// current answer.
    		fillListSpinner(convertView,campo,false,respuesta);
		}

    	// Multi list: same as the simple list, but the spinner allows several checked options.
    	if (campo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST) {
    		convertView.findViewById(R.id.ET_listitem_subvista_cuaderno_campo).setVisibility(View.GONE);
    		((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_cuaderno_campo_ico)).setImageResource(R.drawable.cuaderno_editar_imput_bto_dropdown);
    		convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo).setVisibility(View.VISIBLE);    		
    		fillListSpinner(convertView,campo,true,respuesta);
		}

    	
        return convertView;
    }

	/**
	 * Handles taps on reading boxes only. The broadcast carries the action and row position so a
	 * later reading can be matched to its row through applyReceivedValues.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ET_listitem_subvista_cuaderno_campo) {
			AppLogHandler.putLogVerbose("onClick > ET_listitem_subvista_cuaderno_campo");
			int requestAction = (Integer) v.getTag(tag_action);
			int itemPosition = (Integer)v.getTag(tag_position);
			Intent broadcastIntent = new Intent("ACTION_REQUIRED");
			broadcastIntent.putExtra("ACTION", requestAction);
			broadcastIntent.putExtra("POSITION", itemPosition);
			getContext().sendBroadcast(broadcastIntent);
			if (requestAction == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO) {
				// The waiting text changes only the in-memory answer; nothing is saved until
				// applyReceivedValues stores a real reading. notifyDataSetChanged redraws the row
				// so the box shows it.
				getItem(itemPosition).getRespuesta().setDsRespuesta(getContext().getResources().getString(R.string.fragment_subvista_cuaderno_campo_clino_waiting));
				notifyDataSetChanged();
			}
			if (requestAction == FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS) {
				getItem(itemPosition).getRespuesta().setDsRespuesta(getContext().getResources().getString(R.string.fragment_subvista_cuaderno_campo_compass_waiting));
				notifyDataSetChanged();
			}

		}
	}
		
	/**
	 * Builds the spinner items from the field's comma-separated options. Each option is trimmed
	 * and marked checked when the stored answer contains it. The same answer object is passed to
	 * every item, so the spinner adapter writes the selection into it. Example: options "Arena,
	 * Grava" with answer "Grava" give "Arena" unchecked and "Grava" checked.
	 */
	private void fillListSpinner(View convertView, DboCampo campo, boolean isMulti, DboRespuesta respuesta) {
		ArrayList<UIFieldListItem> fieldListItems = new ArrayList<UIFieldListItem>();
		// An empty option string splits into one empty option, not zero.
		String[] listValues = campo.getDsValoresLista().split(",");
		for (String value:listValues) {			
			fieldListItems.add(new UIFieldListItem(value.trim(),containsRespuesta(respuesta,value.trim()),respuesta));
		}
		Spinner spinner = (Spinner)convertView.findViewById(R.id.S_listitem_subvista_cuaderno_campo);
		SubvistaCuadernoCampoSpinnerAdapter adapter = new SubvistaCuadernoCampoSpinnerAdapter(this.getContext(),0,fieldListItems,isMulti);
		spinner.setAdapter(adapter);
	}

	/**
	 * Returns true when the value exactly matches one comma-separated part of the answer; the
	 * match is case-sensitive and the parts are not trimmed. A null answer returns false. Example:
	 * answer "Arena,Grava" and value "Grava" gives true, while "grava" gives false.
	 */
	private boolean containsRespuesta(DboRespuesta respuesta, String value){
		if (respuesta.getDsRespuesta() != null) {
			String[] respuestaValues = respuesta.getDsRespuesta().split(",");
			for (String respuestaValue:respuestaValues) {
				if (respuestaValue.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes a received reading into the answer at position, stores it and redraws; an action
	 * other than clinometer or compass changes nothing.
	 */
	public void applyReceivedValues(int position, int action, Object actionParameters) {
		if (action == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO) {
			// actionParameters must be a float[] of at least three values, shown to two decimals.
			// Example: {1.5f, -0.25f, 9.81f} gives "X:1.50 Y:-0.25 Z:9.81". String.format uses the
			// default locale, so the decimal separator follows it.
			getItem(position).getRespuesta().setDsRespuesta(String.format("X:%.2f Y:%.2f Z:%.2f", ((float[])actionParameters)[0],((float[])actionParameters)[1],((float[])actionParameters)[2]));
			DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getContext());
			dbManagerRespuesta.update(getItem(position).getRespuesta());
			notifyDataSetChanged();
		}
		if (action == FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS) {
			// actionParameters must be a Float or Double, which "%.0f" rounds to a whole number:
			// 123.6 becomes "124".
			getItem(position).getRespuesta().setDsRespuesta(String.format("%.0f", actionParameters));
			DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getContext());
			dbManagerRespuesta.update(getItem(position).getRespuesta());
			notifyDataSetChanged();
		}
	}

	/**
	 * v must be an EditText tagged with tag_position. Its full text replaces the item's answer and
	 * is stored at once.
	 */
	public void saveData(View v) {
		int itemPosition = (Integer)v.getTag(tag_position);
		UISubvistaCuadernoCampoItem item = getItem(itemPosition);
		item.getRespuesta().setDsRespuesta(((EditText)v).getText().toString());
		DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getContext());
		dbManagerRespuesta.update(item.getRespuesta());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
