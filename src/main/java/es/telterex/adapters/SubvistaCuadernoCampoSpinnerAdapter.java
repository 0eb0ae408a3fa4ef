/*
 * Shows one list field's options in a spinner and keeps the field's answer in step with the
 * checked options. The closed spinner shows a summary. For a single list it is the checked option.
 * For a multi list it is a "nothing" text, the one checked option, or a "checked" text when two or
 * more are checked. Dropdown rows show each option, with a checkbox for multi lists. Checkbox
 * changes or label taps update the items' checked flags, join the checked texts into a comma list,
 * store it via DbManagerRespuesta and redraw.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import es.telterex.database.DbManagerRespuesta;
import es.telterex.ingeotab.R;
import es.telterex.objects.UIFieldListItem;

import java.util.List;

@SuppressLint("InflateParams")
public class SubvistaCuadernoCampoSpinnerAdapter extends ArrayAdapter<UIFieldListItem> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	LayoutInflater inflater;
	/**
	 * Fixed at construction; decides whether dropdown rows show checkboxes and whether a tap
	 * toggles one option or replaces the selection.
	 */
	boolean isMulti;

	public SubvistaCuadernoCampoSpinnerAdapter(Context context, int resource, List<UIFieldListItem> objects, boolean isMulti) {
		super(context, resource, objects);
		this.isMulti = isMulti;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_subvista_cuaderno_campo_spinner, null);
		}

		// En la versión de "vista mostrada" no aparecer CheckBox
		convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox).setVisibility(View.GONE);
		// Single Select
		if (!isMulti) {			
			// The first checked option found sets the label.
			for (int iLoop = 0; iLoop < this.getCount(); iLoop++) {				
				UIFieldListItem item = this.getItem(iLoop);
				if (item.isChecked()) {
					((TextView) convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label)).setText(item.getText());
					break;
				}
			}
		}
		else {
			// Multi Select
			int checked = 0;
			for (int iLoop = 0; iLoop < this.getCount(); iLoop++) {				
				if (this.getItem(iLoop).isChecked()) {
					checked++;
				}				
			}
			if (checked == 0) {
				((TextView) convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label)).setText(R.string.fragment_subvista_cuaderno_campo_multi_list_nada);
			}
			else if (checked  == 1) {
				// Reached only when exactly one option is checked, so this loop sets the label
				// once.
				for (int iLoop = 0; iLoop < this.getCount(); iLoop++) {				
					if (this.getItem(iLoop).isChecked()) {
						((TextView) convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label)).setText(this.getItem(iLoop).getText());
					}				
				}								
			}
			else {
				((TextView) convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label)).setText(R.string.fragment_subvista_cuaderno_campo_multi_list_checked);
			}
		}		

		return convertView;
	}	

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_subvista_cuaderno_campo_spinner, null);
		}

		UIFieldListItem item = getItem(position);		
		((TextView) convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label)).setText(item.getText());

		// The checkbox is hidden for single lists, where a label tap makes the choice.
		convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox).setVisibility(isMulti ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox).setTag(position);
		((CheckBox)convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox)).setOnCheckedChangeListener(null);
		((CheckBox)convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox)).setChecked(item.isChecked());
		((CheckBox)convertView.findViewById(R.id.CB_listitem_subvista_configurar_cuaderno_spinner_checkbox)).setOnCheckedChangeListener(isMulti ? this : null);

		convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label).setTag(position);
		convertView.findViewById(R.id.TV_listitem_subvista_configurar_cuaderno_spinner_label).setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checked flag is set before the answer is rebuilt, so the stored text includes this
		// change. Example: with A checked among A, B and C, checking C stores "A,C".
		int position = (Integer) buttonView.getTag();
		UIFieldListItem item = this.getItem(position);
		item.setChecked(isChecked);		
		item.getRespuesta().setDsRespuesta(getListSelectedValues());		
		DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getContext());		
		dbManagerRespuesta.update(item.getRespuesta());
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		UIFieldListItem item = this.getItem(position);
		if (isMulti) {
			// A throwaway button carries the tapped row's position tag, so a label tap reuses
			// onCheckedChanged with the opposite state. The real checkbox catches up when
			// notifyDataSetChanged redraws.
			CompoundButton compoundButton = new CompoundButton(this.getContext()){};
			compoundButton.setTag(v.getTag());
			onCheckedChanged(compoundButton, !item.isChecked());
		}
		else {
			// Tapping the option already checked does nothing, so a single selection can be
			// changed but not cleared. Tapping another option unchecks all, then checks it: with B
			// checked, tapping C stores "C".
			boolean finalChecked = item.isChecked() ? false : true;
			if (finalChecked) {
				for (int iLoop = 0; iLoop < this.getCount(); iLoop++) {				
					this.getItem(iLoop).setChecked(false);
				}					 
				item.setChecked(finalChecked);
				item.getRespuesta().setDsRespuesta(getListSelectedValues());		
				DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getContext());		
				dbManagerRespuesta.update(item.getRespuesta());
				super.notifyDataSetChanged();
			}								
		}

	}

	/**
	 * Joins checked option texts in list order with "," and no spaces, the form containsRespuesta
	 * splits. Example: "Arena" and "Grava" checked give "Arena,Grava"; none checked gives "".
	 */
	private String getListSelectedValues() {
		String finalValues = "";			
		for (int iLoop = 0; iLoop < this.getCount(); iLoop++) {
			if (this.getItem(iLoop).isChecked()) {
				if (finalValues.length() == 0) {
					finalValues += String.format("%s",this.getItem(iLoop).getText());
				}
				else {
					finalValues += String.format(",%s",this.getItem(iLoop).getText());
				}
			}
		}		
		return finalValues;
	}

}
