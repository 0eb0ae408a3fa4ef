/*
 * Lists map layers in reverse order of the backing list and lets the user pick one layer to
 * adjust. Each row stores its display position as a tag on its clickable views. The adapter is
 * itself the click and seek-bar listener and turns those tags back into maps through the reversed
 * getItem. Only the selected row shows reorder arrows and an opacity seek bar with listeners
 * attached. Reordering and opacity changes go to the shared IgmeMapCollection, and the list is
 * redrawn after each change.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import es.telterex.ingeotab.R;
import es.telterex.objects.IgmeMap;
import es.telterex.objects.IgmeMapCollection;

import java.util.List;

@SuppressLint("InflateParams")
public class LayersTooltipListAdapter extends ArrayAdapter<IgmeMap> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    LayoutInflater inflater;

    public LayersTooltipListAdapter(Context context, int resource, List<IgmeMap> objects) {
        super(context, resource, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Display positions count from the end of the backing list: with three maps, row 0 shows the
     * last one and row 2 the first. Inherited ArrayAdapter methods that work on the list directly
     * still use backing-list indexes.
     */
    @Nullable
    @Override
    public IgmeMap getItem(int position) {
        return super.getItem(getCount() - 1 - position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_layers_tooltip, null);

        IgmeMap currentMap = getItem(position);

        // The text area selects the layer, and unlike the arrows and seek bar it gets this
        // listener on every row.
        convertView.findViewById(R.id.LL_listitem_layers_tooltip_text_container).setOnClickListener(this);

        TextView opacity_percentage = ((TextView)convertView.findViewById(R.id.TV_listitem_layer_tooltip_opacity_percentage));
        TextView order = ((TextView)convertView.findViewById(R.id.TV_listitem_layer_tooltip_order));
        TextView title = ((TextView)convertView.findViewById(R.id.TV_listitem_layer_tooltip_title));
        TextView description = ((TextView)convertView.findViewById(R.id.TV_listitem_layer_tooltip_description));
        SeekBar seekbar = ((SeekBar)convertView.findViewById(R.id.SB_listitem_layers_tooltip));
        LinearLayout arrows = ((LinearLayout)convertView.findViewById(R.id.LL_listitem_layers_tooltip_order));
        ImageView arrow_up = ((ImageView)convertView.findViewById(R.id.IV_listitem_layers_tooltip_arrow_up));
        ImageView arrow_down = ((ImageView)convertView.findViewById(R.id.IV_listitem_layers_tooltip_arrow_down));


        // Opacity is shown as ten times the stored value, so an opacity of 7 reads "70%". The same
        // raw value drives the seek bar.
        opacity_percentage.setText(String.format("%d%%", currentMap.getOpacity() * 10));
        // Order labels count from 1 in display order, so the top row reads "1".
        order.setText(String.format("%d", position + 1));
        title.setText(currentMap.getDsMapa());
        description.setText(currentMap.getDsDescripcion());
        seekbar.setProgress(currentMap.getOpacity());

        // Tags hold the display position so onClick and onProgressChanged can find the map. They
        // are rewritten on each bind because recycled views move between positions.
        convertView.findViewById(R.id.LL_listitem_layers_tooltip_text_container).setTag(position);
        seekbar.setTag(position);
        arrow_up.setTag(position);
        arrow_down.setTag(position);

        // With one layer neither arrow shows. Otherwise the top row hides the up arrow and the
        // bottom row hides the down arrow, so with three rows only row 1 shows both.
        if (getCount() == 1) {
            arrow_up.setVisibility(View.INVISIBLE);
            arrow_down.setVisibility(View.INVISIBLE);
        }
        else {
            if (position == 0) {
                arrow_up.setVisibility(View.INVISIBLE);
                arrow_down.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                arrow_up.setVisibility(View.VISIBLE);
                arrow_down.setVisibility(View.INVISIBLE);
            } else {
                arrow_up.setVisibility(View.VISIBLE);
                arrow_down.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached only for the selected row and cleared otherwise. This way a
        // recycled view that was once selected cannot reorder or fade another layer.
        if (currentMap.isSelected()) {
            opacity_percentage.setBackgroundResource(R.drawable.mapa_bto_layers_tooltip_bg_opacidad_activo);
            opacity_percentage.setTextColor(getContext().getResources().getColor(R.color.gray_01));
            order.setTextColor(getContext().getResources().getColor(R.color.yelow));
            title.setTextColor(getContext().getResources().getColor(R.color.yelow));
            description.setTextColor(getContext().getResources().getColor(R.color.yelow));
            arrows.setVisibility(View.VISIBLE);
            seekbar.setVisibility(View.VISIBLE);
            arrow_up.setOnClickListener(this);
            arrow_down.setOnClickListener(this);
            seekbar.setOnSeekBarChangeListener(this);
        }
        else {
            opacity_percentage.setBackgroundResource(R.drawable.mapa_bto_layers_tooltip_bg_opacidad);
            opacity_percentage.setTextColor(getContext().getResources().getColor(R.color.gray_especial));
            order.setTextColor(getContext().getResources().getColor(R.color.gray_especial));
            title.setTextColor(getContext().getResources().getColor(R.color.white));
            description.setTextColor(getContext().getResources().getColor(R.color.gray_especial));
            arrows.setVisibility(View.INVISIBLE);
            seekbar.setVisibility(View.INVISIBLE);
            arrow_up.setOnClickListener(null);
            arrow_down.setOnClickListener(null);
            seekbar.setOnSeekBarChangeListener(null);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener got an Integer tag in getView, so the cast holds.
        int pos = (Integer)v.getTag();

        if (v.getId() == R.id.LL_listitem_layers_tooltip_text_container) {
            // Clearing every map before selecting the tapped one leaves exactly one layer
            // selected.
            for (int i = 0; i < getCount(); i++)
                getItem(i).setSelected(false);
            getItem(pos).setSelected(true);
            notifyDataSetChanged();
        }
        // Both arrows hand the row's map to the shared collection. The list is then rebound, since
        // order labels and arrow visibility depend on position.
        if (v.getId() == R.id.IV_listitem_layers_tooltip_arrow_up) {
            IgmeMapCollection.getInstance().backwardMap(getItem(pos));
            notifyDataSetChanged();
        }
        if (v.getId() == R.id.IV_listitem_layers_tooltip_arrow_down) {
            IgmeMapCollection.getInstance().forwardMap(getItem(pos));
            notifyDataSetChanged();
        }
    }

    /*
        SEEKBAR
     */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change opacity. The setProgress call in getView reports fromUser as
        // false, so binding a recycled row that still has this listener never writes back to the
        // collection.
        if (fromUser) {
            int pos = (Integer)seekBar.getTag();
            IgmeMapCollection.getInstance().changeOpacity(getItem(pos), progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The list is redrawn once when the drag ends, not on each step, which refreshes the
        // percentage label to the new opacity.
        notifyDataSetChanged();
    }
}
