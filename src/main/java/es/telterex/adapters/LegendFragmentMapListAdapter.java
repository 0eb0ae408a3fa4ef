package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;

import java.util.List;

/**
 * One row per map, showing its name. The resource passed in is the row's TextView id, not a
 * layout, so getView always inflates its own row.
 */
@SuppressLint("InflateParams")
public class LegendFragmentMapListAdapter extends ArrayAdapter<IgmeMap> {

	LayoutInflater inflater;

	public LegendFragmentMapListAdapter(Context context, int resource, List<IgmeMap> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_legend_map_list, null);
		((TextView) convertView.findViewById(R.id.TV_legend_map_list)).setText(getItem(position).getDsMapa());
		return convertView;
	}
}
