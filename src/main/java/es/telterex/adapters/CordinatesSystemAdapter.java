/*
 * Shows coordinate-system records in a view that has a closed form and a drop-down list. Both
 * forms use the same row, which handleView builds with the record's description. The closed view
 * gets black text on white with its arrow shown. Each drop-down entry gets white text on blue with
 * the arrow hidden. Item ids come from the record's code, not its position.
 */
package es.telterex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.telterex.database_objects.DboSCoordenadas;
import es.telterex.ingeotab.R;

import java.util.List;

public class CordinatesSystemAdapter extends ArrayAdapter<DboSCoordenadas> {
	//region global Variables
	LayoutInflater inflater;
	//endregion

	//region Constructors
	public CordinatesSystemAdapter(Context context, int resource, List<DboSCoordenadas> objects) {
		super(context, resource, objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	//endregion

	//region overriden method getItemId
	@Override
	public long getItemId(int position) {
		// The id is the record's code, so a selected id maps straight to a coordinate system. Two
		// records sharing a code give equal ids.
		return getItem(position).getCdSCoordenadas();
	}
	//endregion

	//region overriden methods getDropDownView and getView
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View retorno = handleView(position, convertView, parent);
		TextView text = (TextView)retorno.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo);
		// Colour, arrow and background are set on every call because a recycled row may still
		// carry the other style.
		text.setTextColor(getContext().getResources().getColor(R.color.white));
		View arrow = retorno.findViewById(R.id.IV_listitem_configurar_cuaderno_campo_tipo_campo);
		arrow.setVisibility(View.INVISIBLE);
		retorno.setBackgroundResource(R.color.marvelous_blue);
		return retorno;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retorno = handleView(position, convertView, parent);
		TextView text = (TextView)retorno.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo);
		text.setTextColor(getContext().getResources().getColor(R.color.black));
		View arrow = retorno.findViewById(R.id.IV_listitem_configurar_cuaderno_campo_tipo_campo);
		arrow.setVisibility(View.VISIBLE);
		retorno.setBackgroundResource(R.color.white);
		return retorno;
	}

	/**
	 * Shared by both views. It inflates only when there is nothing to reuse and sets only the
	 * text; styling is left to the caller.
	 */
	private View handleView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_configurar_cuaderno_campo_tipo_campo, null);
		}
		TextView text = (TextView)convertView.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo);
		text.setText(getItem(position).getDsSCoordenas());
		return convertView;
	}
	//endregion
}
