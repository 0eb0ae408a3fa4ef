/*
 * Edits the ordered fields of a field-notebook form, up to 20, and writes them to the database.
 * While fewer than 20 fields exist, the list ends with a placeholder item of code -1, drawn as an
 * add button. Add and delete clicks keep it at the end. Clicking a row marks it as the one being
 * edited and tells the activity; while a row is being edited, move, delete and add clicks do
 * nothing. commitChanguesToDatabase saves every field under a new form when there is no form or an
 * on-charge field was deleted. Otherwise it updates the current form in place.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.objects.UIFieldNotebookConfigurationItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class FieldNotebookConfigurationAdapter extends ArrayAdapter<UIFieldNotebookConfigurationItem> implements View.OnClickListener {
	//region Global Variables
	private IAdapterDependableActivity iAdapterDependableActivity;
	LayoutInflater inflater;
	/**
	 * Set by any delete of an on-charge field. It sends the next commit down the new-form path.
	 */
	private boolean anyOnChargeFieldDeleted = false;
	/**
	 * Position of the row being edited, or -1 when none.
	 */
	private int editingPosition = -1;
	/**
	 * Cap on real fields; the 21 in onClick is this cap plus the placeholder.
	 */
	private int maxFields = 20;
	/**
	 * Codes of deleted on-charge fields. The update path deletes these fields and their answers.
	 */
	private ArrayList<Integer> onChargeDeletedIds = new ArrayList<Integer>();

	public int getEditingPosition() {
		return editingPosition;
	}

	public void setEditingPosition(int editingPosition) {
		this.editingPosition = editingPosition;
	}

	public void setiAdapterDependableActivity(IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}
	//endregion

	//region Constructor
	public FieldNotebookConfigurationAdapter(Context context, int resource, List<UIFieldNotebookConfigurationItem> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The placeholder goes into the caller's list itself, so that list holds it too. With 20
		// or more fields none is added.
		if (objects.size() < maxFields) {
			UIFieldNotebookConfigurationItem toAddNewField = new UIFieldNotebookConfigurationItem();
			toAddNewField.setCdCampo(-1);
			objects.add(toAddNewField);
		}
	}
	//endregion

	//region Overrriden Method getView
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are set only on a new view because a recycled one keeps them. The tags below
		// change on every bind, as the view may now show another position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_configurar_cuaderno_campo, null);
			convertView.findViewById(R.id.BT_field_cuaderno_campo_item_arriba).setOnClickListener(this);
			convertView.findViewById(R.id.BT_field_cuaderno_campo_item_abajo).setOnClickListener(this);
			convertView.findViewById(R.id.BT_field_cuaderno_campo_item_borrar).setOnClickListener(this);
			convertView.findViewById(R.id.LL_field_cuaderno_campo_item).setOnClickListener(this);
			convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setOnClickListener(this);
			convertView.findViewById(R.id.LL_field_cuaderno_campo_item).setOnClickListener(this);
		}

		convertView.findViewById(R.id.BT_field_cuaderno_campo_item_arriba).setTag(position);
		convertView.findViewById(R.id.BT_field_cuaderno_campo_item_abajo).setTag(position);
		convertView.findViewById(R.id.BT_field_cuaderno_campo_item_borrar).setTag(position);
		convertView.findViewById(R.id.LL_field_cuaderno_campo_item).setTag(position);
		convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setTag(position);
		convertView.findViewById(R.id.LL_field_cuaderno_campo_item).setTag(position);

		UIFieldNotebookConfigurationItem item = getItem(position);
		((TextView)convertView.findViewById(R.id.TV_field_cuaderno_campo_item_count)).setText(String.format("%d/%d", position + 1, maxFields));
		if (item.getCdCampo() != -1) {
			if (item.isEditing()) {
				convertView.findViewById(R.id.RL_configurar_cuaderno_campo_contenido).setVisibility(View.GONE);
				convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setBackgroundResource(R.drawable.perfil_config_configurando);
				((TextView)convertView.findViewById(R.id.TV_field_cuaderno_campo_item_count)).setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				convertView.findViewById(R.id.RL_configurar_cuaderno_campo_contenido).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setVisibility(View.GONE);
				convertView.findViewById(R.id.BT_field_cuaderno_campo_item_arriba).setVisibility((position == 0) ? View.INVISIBLE : View.VISIBLE);
				// Down is hidden on the last field: the row before the placeholder, or the last row
				// when 20 fields leave no placeholder.
				convertView.findViewById(R.id.BT_field_cuaderno_campo_item_abajo).setVisibility((position == getCount() - 1 || getItem(position + 1).getCdCampo() == -1) ? View.INVISIBLE : View.VISIBLE);
				((TextView)convertView.findViewById(R.id.TV_field_cuaderno_campo_item_label)).setText(item.getDsLabel());
				((TextView)convertView.findViewById(R.id.TV_field_cuaderno_campo_item_field)).setText(item.getDsClave());
			}
		} else {
			// The content block is hidden again here because a recycled view may have been a field
			// row.
			convertView.findViewById(R.id.RL_configurar_cuaderno_campo_contenido).setVisibility(View.GONE);
			convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.RL_configurar_cuaderno_campo_imagen_item).setBackgroundResource(R.drawable.perfil_config_bto_anadir_selector);
			((TextView)convertView.findViewById(R.id.TV_field_cuaderno_campo_item_count)).setTextColor(getContext().getResources().getColor(R.color.yelow));
		}
		return convertView;
	}
	//endregion

	//region public method onClick
	@Override
	public void onClick(View v) {
		// Every clickable view carries its row position as a tag, set in getView.
		int viewPosition = (Integer)v.getTag();
		int viewId = v.getId();
		if (viewId == R.id.LL_field_cuaderno_campo_item) {
			// Only one row is in the editing state at a time, so the previous one is cleared
			// first.
			if (editingPosition != -1) {
				getItem(editingPosition).setEditing(false);
			}

			editingPosition = viewPosition;
			getItem(viewPosition).setEditing(true);
			// No null check here, so a listener must be set before any row is clicked.
			iAdapterDependableActivity.onAdapterActionReceived(viewId, viewPosition);
		}
		// The first branch has just set editingPosition, so a row click never also runs these.
		if (editingPosition == -1) {
			if (viewId == R.id.BT_field_cuaderno_campo_item_arriba) {
				UIFieldNotebookConfigurationItem currentItem = getItem(viewPosition);
				// Swaps orders with the row above. A row at 2 with order 2 gets 1, the row above
				// gets 2, and the item is reinserted at 1.
				currentItem.setNmOrden(currentItem.getNmOrden() - 1);
				UIFieldNotebookConfigurationItem itemAbove = getItem(viewPosition - 1);
				itemAbove.setNmOrden(viewPosition);
				remove(currentItem);
				insert(currentItem, viewPosition - 1);
			}
			// Mirror of moving up. A row at 2 with order 2 gets 3, the row below gets 2, and the
			// item is reinserted at 3.
			if (viewId == R.id.BT_field_cuaderno_campo_item_abajo) {
				UIFieldNotebookConfigurationItem currentItem = getItem(viewPosition);
				currentItem.setNmOrden(currentItem.getNmOrden() + 1);
				UIFieldNotebookConfigurationItem itemBelow = getItem(viewPosition + 1);
				itemBelow.setNmOrden(viewPosition);
				remove(currentItem);
				insert(currentItem, viewPosition + 1);
			}
			if (viewId == R.id.BT_field_cuaderno_campo_item_borrar) {
				UIFieldNotebookConfigurationItem item = getItem(viewPosition);
				// Only on-charge fields are remembered for the commit; other fields just leave the
				// list.
				if (item.isOnCharge()) {
					anyOnChargeFieldDeleted = true;
					onChargeDeletedIds.add(item.getCdCampo());
				}
				remove(getItem(viewPosition));
				// With 20 fields there was no placeholder; the freed place gets it back.
				if (getItem(getCount() - 1).getCdCampo() != -1) {
					UIFieldNotebookConfigurationItem toAddNewField = new UIFieldNotebookConfigurationItem();
					toAddNewField.setCdCampo(-1);
					add(toAddNewField);
				}
			}
			if (viewId == R.id.RL_configurar_cuaderno_campo_imagen_item && iAdapterDependableActivity != null) {
				// Inserts the new field before the placeholder. With 3 fields plus the
				// placeholder, editingPosition becomes 3, the new item lands at 3 and the
				// placeholder moves to 4.
				if (getCount() < 21) {
					UIFieldNotebookConfigurationItem newItem = new UIFieldNotebookConfigurationItem();
					newItem.setEditing(true);
					editingPosition = getCount() - 1;
					insert(newItem, getCount() - 1);
					// With 19 fields the insert makes 21 rows, so the placeholder is dropped and
					// the list holds exactly 20 fields.
					if (getCount() == 21) {
						remove(getItem(getCount() - 1));
					}
					iAdapterDependableActivity.onAdapterActionReceived(viewId, viewPosition);
				}
			}
		}
	}
	//endregion

	//region public method
	public boolean commitChanguesToDatabase(DboFormulario currentForm) {
		boolean result = false;
		// New-form path, taken when there is no current form or an on-charge field was deleted.
		// Every real field is inserted under a freshly inserted form; the old form's rows are not
		// touched.
		if (anyOnChargeFieldDeleted || currentForm == null) {
			// A count of 1 is the placeholder alone, meaning no fields. Then a non-cancelable
			// dialog is shown and false is returned.
			if (getCount() > 1) {
				DboFormulario formulario = new DboFormulario();
				formulario.setFcAlta(Calendar.getInstance());
				DbManagerFormulario dbFormulario = new DbManagerFormulario(getContext());
				// The object that insert returns supplies the form code stamped on each field.
				formulario = (DboFormulario)dbFormulario.insert(formulario);
				DbManagerCampo dbCampo = new DbManagerCampo(getContext());
				for (int i = 0; i < getCount(); i++) {
					UIFieldNotebookConfigurationItem item = getItem(i);
					// Skips the placeholder.
					if (item.getCdCampo() != -1) {
						item.setCdFormulario(formulario.getCdFormulario());
						dbCampo.insert(item);
					}
				}
				result = true;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setTitle(R.string.notebook_configuration_new_title);
				dialog.setMessage(R.string.notebook_configuration_new_message);
				dialog.setCancelable(false);
				dialog.setNegativeButton(R.string.notebook_configuration_button_text, null);
				dialog.show();
			}
		} else {
			// Update path. It has the same rule that a lone placeholder shows a dialog and returns
			// false.
			if (getCount() > 1) {
				DbManagerCampo dbCampo = new DbManagerCampo(getContext());
				if (onChargeDeletedIds.size() > 0) {
					for (int i = 0; i < onChargeDeletedIds.size(); i++) {
						DbManagerRespuesta dbRespuesta = new DbManagerRespuesta(getContext());
						// Answers whose CD_CAMPO matches the deleted field are removed first. The
						// field itself is then deleted through a DboCampo carrying only its code.
						ArrayList<Object> respuestasCampo = dbRespuesta.getMany(String.format("%s = %d", "CD_CAMPO", onChargeDeletedIds.get(i)), null);
						if (respuestasCampo != null && respuestasCampo.size() > 0) {
							for (Object respuestaCampo : respuestasCampo) {
								dbRespuesta.delete(respuestaCampo);
							}
						}
						DboCampo campo = new DboCampo();
						campo.setCdCampo(onChargeDeletedIds.get(i));
						dbCampo.delete(campo);
					}
				}
				for (int i = 0; i < getCount(); i++) {
					UIFieldNotebookConfigurationItem item = getItem(i);
					if (item.getCdCampo() != -1) {
						// Fields not on charge are inserted. Each then gets one empty DboRespuesta
						// per DboEstacionamiento of the form, linked to the inserted field's code.
						if (!item.isOnCharge()) {
							item.setCdFormulario(currentForm.getCdFormulario());
							DboCampo insertedCampo = (DboCampo)dbCampo.insert(item);
							DbManagerEstacionamiento dbEstacionamiento = new DbManagerEstacionamiento(getContext());
							// Queried by the form code just set on the item.
							ArrayList<Object> estacionamientos = dbEstacionamiento.getMany(String.format("%s = %d", "CD_FORMULARIO", item.getCdFormulario()), null);
							if (estacionamientos != null && estacionamientos.size() > 0) {
								DbManagerRespuesta dbRespuesta = new DbManagerRespuesta(getContext());
								for (Object oEstacionamiento : estacionamientos) {
									DboRespuesta respuesta = new DboRespuesta();
									respuesta.setCdCampo(insertedCampo.getCdCampo());
									respuesta.setCdEstacionamiento(((DboEstacionamiento)oEstacionamiento).getCdEstacionamiento());
									respuesta.setCdFormulario(insertedCampo.getCdFormulario());
									dbRespuesta.insert(respuesta);
								}
							}
						} else {
							// On-charge fields already exist, so they are updated with their
							// current values instead of inserted.
							dbCampo.update(item);
						}
					}
				}
				result = true;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setTitle(R.string.notebook_configuration_update_title);
				dialog.setMessage(R.string.notebook_configuration_update_message);
				dialog.setCancelable(false);
				dialog.setNegativeButton(R.string.notebook_configuration_button_text, null);
				dialog.show();
			}
		}
		return result;
	}
	//endregion
}
