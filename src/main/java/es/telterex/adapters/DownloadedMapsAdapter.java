/*
 * Lists downloaded maps with name, description, size and an online or offline icon, and lets each
 * row delete its map after the user confirms. The constructor sums the sizes of the given maps.
 * Each confirmed delete subtracts from that sum, so getAmountSize follows the maps still listed.
 * The delete image carries its row position as a tag. The confirm handler reads the position back,
 * asks MapsComplexOperations to delete the map, then drops the row and tells the listening
 * activity if one is set.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.telterex.complex_operations.MapsComplexOperations;
import es.telterex.database_objects.DboMapa;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class DownloadedMapsAdapter extends ArrayAdapter<DboMapa> implements View.OnClickListener {
	private IAdapterDependableActivity iAdapterDependableActivity;
	/**
	 * Sum of getNmSize over the listed maps, in the same unit that getView divides by 1024 to show
	 * MB.
	 */
	private double amountSize;
	LayoutInflater layoutInflater;
	public void setiAdapterDependableActivity(IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}
	public double getAmountSize() {
		return amountSize;
	}

	public DownloadedMapsAdapter(Context context, int resource, int textViewResourceId, List<DboMapa> objects) {
		super(context, resource, textViewResourceId, objects);
		for (DboMapa mapa : objects) {
			amountSize += mapa.getNmSize();
		}
		layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listitem_downloaded_maps, null);
		}
		DboMapa mapa = getItem(position);
		((TextView)convertView.findViewById(R.id.TV_listitem_downloaded_maps_name)).setText(mapa.getDsMapa());
		((TextView)convertView.findViewById(R.id.TV_listitem_downloaded_maps_description)).setText(mapa.getDsDescripcion());
		// Example: a size of 2560 gives 2.5, printed with one decimal as 2.5MB.
		double mbSize = mapa.getNmSize() / 1024.0;
		((TextView)convertView.findViewById(R.id.TV_listitem_downloaded_maps_size)).setText(String.format("%.1fMB", mbSize));
		// With no cache the size is hidden and the online icon shown. The else branch makes the
		// size visible again, because a recycled row may have hidden it.
		if (!mapa.hasCache()) {
			convertView.findViewById(R.id.TV_listitem_downloaded_maps_size).setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.IV_listitem_downloaded_maps_mode)).setImageResource(R.drawable.perfil_config_mapas_list_icon_online);
		} else {
			convertView.findViewById(R.id.TV_listitem_downloaded_maps_size).setVisibility(View.VISIBLE);
			((ImageView)convertView.findViewById(R.id.IV_listitem_downloaded_maps_mode)).setImageResource(R.drawable.perfil_config_mapas_list_icon_offline);
		}
		convertView.findViewById(R.id.IV_listitem_downloaded_maps).setOnClickListener(this);
		// Rewritten on every bind, so a recycled row's image points at the map it now shows.
		convertView.findViewById(R.id.IV_listitem_downloaded_maps).setTag(position);
		return convertView;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.IV_listitem_downloaded_maps) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(R.string.dialog_mapa_delete_title);
			dialog.setMessage(R.string.dialog_mapa_delete_message);
			dialog.setCancelable(true);
			dialog.setNegativeButton(R.string.dialog_boton_cancelar, null);
			dialog.setPositiveButton(R.string.dialog_boton_Aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					boolean deleted = MapsComplexOperations.deleteMap(getItem((Integer)v.getTag()).getCdMapa(), getContext());
					// Only a successful delete changes the total and the list; on failure the row
					// stays.
					if (deleted) {
						// Subtracted before remove, while getItem at this position still returns
						// the deleted map.
						amountSize -= getItem((Integer)v.getTag()).getNmSize();
						remove(getItem((Integer)v.getTag()));
						if (iAdapterDependableActivity != null) {
							// Always sent with position 0, whichever row went, so the activity
							// learns only that a delete happened.
							iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_listitem_downloaded_maps, 0);
						}
					}
				}
			});
			dialog.show();
		}
	}
}
