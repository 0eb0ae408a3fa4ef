/*
 * Lists parking records, one row each, showing a completeness icon, coordinates converted for
 * display, and the record's date and time. Both the trash icon and the whole row carry the row
 * position as their tag. A row tap is forwarded straight to the optional listener. A trash tap
 * opens a confirmation dialog, deletes the record through EstacionamientosComplexOperations, and
 * then tells the listener which position was deleted. This adapter never calls remove itself, so
 * the row disappears only if the listener reloads the data.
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

import es.telterex.complex_operations.EstacionamientosComplexOperations;
import es.telterex.database.AppDbDateParser;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.objects.HelperPointSCoordsInfo;
import es.telterex.objects.UISubvistaListadoPoisItem;

import java.util.List;

/*
 * 
 * ADAPTER DEL SUBVISTA DE LISTADO DE ESTACIONAMIENTOS
 * 
 * */
@SuppressLint("InflateParams")
public class SubvistaListadoPoisListAdapter extends
		ArrayAdapter<UISubvistaListadoPoisItem> implements View.OnClickListener {

	LayoutInflater inflater;
	/**
	 * Optional receiver of row taps and deletions. While it is null, a row tap does nothing and a
	 * deletion still happens without any notification.
	 */
	IAdapterDependableActivity iAdapterDependableActivity;

	public void setIAdapterDependableActivity(
			IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}

	public SubvistaListadoPoisListAdapter(Context context, int resource,
			List<UISubvistaListadoPoisItem> objects) {
		super(context, resource, objects);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_subvista_listado_pois, null);

		UISubvistaListadoPoisItem item = getItem(position);

		((ImageView) convertView
				.findViewById(R.id.IV_listitem_subvista_listado_pois_icono))
				.setImageResource((item.isRespuestaCompletas()) ? R.drawable.cuaderno_listado_ico : R.drawable.cuaderno_listado_inacabado_ico);

		// The stored X/Y/Z and coordinate system code are converted on every bind into the
		// latitude, longitude and altitude strings shown below.
		final HelperPointSCoordsInfo point = CoordinatesTransformationHelper.coordinateToPoint(item.getDboEstacionamiento().getCoordsX(),
				item.getDboEstacionamiento().getCoordsY(), item.getDboEstacionamiento().getCoordsZ(), item.getDboEstacionamiento().
				getCdSistemaCoordenadas(), getContext());
		
		((TextView) convertView.findViewById( R.id.TV_listitem_subvista_listado_pois_latitude)).setText(point.getLatitude());
		((TextView) convertView.findViewById( R.id.TV_listitem_subvista_listado_pois_longitude)).setText(point.getLongitude());
		((TextView) convertView.findViewById( R.id.TV_listitem_subvista_listado_pois_altitude)).setText(point.getAltiude());

		((TextView) convertView.findViewById(R.id.TV_listitem_subvista_listado_pois_fecha)).setText(AppDbDateParser.toDateString(item.getDboEstacionamiento().getFcEstacionamiento()));

		((TextView) convertView.findViewById(R.id.TV_listitem_subvista_listado_pois_hora)).setText(AppDbDateParser.toTimeString(item.getDboEstacionamiento().getFcEstacionamiento()));
		
		// Listeners and tags are set again on every bind, because a recycled view would otherwise
		// keep the position of the row it showed before.
		convertView.findViewById(R.id.IV_listitem_subvista_listado_pois_ico_basurita).setOnClickListener(this);
		convertView.findViewById(R.id.LL_listitem_subvista_listado_pois).setOnClickListener(this);
		
		convertView.findViewById(R.id.IV_listitem_subvista_listado_pois_ico_basurita).setTag(position);
		convertView.findViewById(R.id.LL_listitem_subvista_listado_pois).setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Both clickable views are tagged in getView, so every click that reaches here can read a
		// position.
		final int position = (Integer) v.getTag();

		if (v.getId() == R.id.IV_listitem_subvista_listado_pois_ico_basurita) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

			dialogBuilder.setTitle(R.string.fragment_subvista_listado_pois_dialog_borrar_title);

			dialogBuilder.setMessage(R.string.fragment_subvista_listado_pois_dialog_borrar_message);
			
			dialogBuilder.setNegativeButton(R.string.dialog_boton_cancelar, null);

			dialogBuilder.setPositiveButton(R.string.dialog_boton_confirmar,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is looked up when confirm is pressed, so the item
							// deleted is whichever one sits at that index at that moment.
							UISubvistaListadoPoisItem item = getItem(position);
							EstacionamientosComplexOperations.deteleEstacionamiento(item, getContext());
							if (iAdapterDependableActivity != null) {
								// The listener gets the deleted position after the record is
								// removed from storage.
								iAdapterDependableActivity.onAdapterActionReceived(
										R.id.IV_listitem_subvista_listado_pois_ico_basurita,position);
							}
						}
					});
	
			dialogBuilder.show();

		}
		
		if (v.getId() == R.id.LL_listitem_subvista_listado_pois) {
			if (iAdapterDependableActivity != null) {
				// A row tap passes the row position, not a database key.
				iAdapterDependableActivity.onAdapterActionReceived(R.id.LL_listitem_subvista_listado_pois, position);
			}
		}

	}

}
