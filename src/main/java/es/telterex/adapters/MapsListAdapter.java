/*
 * Lists available maps with a name, description, size and check mark, and offers deletion on each
 * row. Tapping a row toggles whether the map is checked and adds it to or removes it from the
 * shared IgmeMapCollection. Tapping delete asks for confirmation, then deletes the map through
 * MapsComplexOperations. Only if that succeeds is the map dropped from both the adapter and the
 * collection. Rows carry their position as a view tag for the click handler.
 */
package es.telterex.adapters;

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
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;
import es.telterex.widgets.CustomTextView;

import java.util.List;

public class MapsListAdapter extends ArrayAdapter<IgmeMap> implements View.OnClickListener {

    // INTERFACES

    private IAdapterDependableActivity iAdapterDependableActivity;

    public void setiAdapterDependableActivity(IAdapterDependableActivity iAdapterDependableActivity) {
        this.iAdapterDependableActivity = iAdapterDependableActivity;
    }

    // ATTRIBUTES

    LayoutInflater layoutInflater;

    /*
        CONSTRUCTOR
     */

    public MapsListAdapter(Context context, int resource, int textViewResourceId, List<IgmeMap> objects) {
        super(context, resource, textViewResourceId, objects);

        layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
        GET VIEW
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.listitem_maps, null);

        IgmeMap currentMap = getItem(position);

        final TextView title = (CustomTextView)convertView.findViewById(R.id.CTV_fragment_maps_map_text_title);
        final TextView description = (CustomTextView)convertView.findViewById(R.id.CTV_fragment_maps_map_text_description);
        final TextView size = (CustomTextView)convertView.findViewById(R.id.TV_listitem_maps_size);
        final ImageView check = (ImageView)convertView.findViewById(R.id.IV_fragment_maps_check);

        // Pongo valores a los campos
        title.setText(currentMap.getDsMapa());
        description.setText(currentMap.getDsDescripcion());
        // A size of 0 hides the label. Otherwise the value is divided by 1024 and shown with one
        // decimal, so 1536 reads "1.5MB". Visibility is set in both branches because rows are
        // recycled.
        if (currentMap.getNmSize() == 0)
            size.setVisibility(View.GONE);
        else {
            size.setVisibility(View.VISIBLE);
            size.setText(String.format("%.1fMB", currentMap.getNmSize() / 1024.0));
        }

        // Check
        if (currentMap.isChecked()) {
            // Checked rows get yellow text and the check-on image, unchecked rows white and gray
            // text with the check-off image. Both branches set all three views so a recycled row
            // is fully restyled.
            title.setTextColor(getContext().getResources().getColor(R.color.yelow));
            description.setTextColor(getContext().getResources().getColor(R.color.yelow));
            check.setImageResource(R.drawable.mapa_bto_listado_de_mapas_check_on);
        }
        else {
            title.setTextColor(getContext().getResources().getColor(R.color.white));
            description.setTextColor(getContext().getResources().getColor(R.color.gray_especial));
            check.setImageResource(R.drawable.mapa_bto_listado_de_mapas_check_off);
        }

        // Seteo on click listeners
        convertView.findViewById(R.id.RL_listitem_maps).setTag(position);
        convertView.findViewById(R.id.LL_fragment_maps_map_delete).setTag(position);
        convertView.findViewById(R.id.RL_listitem_maps).setOnClickListener(this);
        convertView.findViewById(R.id.LL_fragment_maps_map_delete).setOnClickListener(this);

        return convertView;
    }

    /*
        ON CLICK
     */

    @Override
    public void onClick(View v) {
        // Both clickable views received an Integer tag in getView, so the cast holds.
        final int position = (Integer)v.getTag();

        if (v.getId() == R.id.RL_listitem_maps) {
            IgmeMap map = getItem(position);
            // The flag is flipped first and the list redrawn, then the collection follows the new
            // state: checked maps are pushed and unchecked ones removed.
            map.setChecked(!map.isChecked());
            notifyDataSetChanged();
            if (map.isChecked())
                IgmeMapCollection.getInstance().pushMap(getItem(position));
            else
                IgmeMapCollection.getInstance().removeMap(getItem(position));
        }
        if (v.getId() == R.id.LL_fragment_maps_map_delete) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.dialog_mapa_delete_title);
            dialog.setMessage(R.string.dialog_mapa_delete_message);
            // Cancelling, or dismissing with back or an outside tap, closes the dialog without
            // touching the map.
            dialog.setCancelable(true);
            dialog.setNegativeButton(R.string.dialog_boton_cancelar, null);
            dialog.setPositiveButton(R.string.dialog_boton_confirmar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The map is looked up by the position captured when delete was tapped, at the
                    // moment the user confirms.
                    IgmeMap map = getItem(position);
                    // The adapter and the collection change only when deleteMap returns true, so a
                    // failed delete leaves the row in place.
                    if (MapsComplexOperations.deleteMap(map.getCdMapa(), getContext())) {
                        remove(map);
                        IgmeMapCollection.getInstance().removeMap(map);
                    }
                }
            });
            dialog.show();
        }
    }
}
