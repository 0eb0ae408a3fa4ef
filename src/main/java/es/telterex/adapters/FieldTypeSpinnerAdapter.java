/*
 * Binds field-type records to a spinner and shows each record's description in one row layout. The
 * closed spinner (getView) and its open list (getDropDownView) both fill rows through handleView
 * and then apply their own colours. Item ids come from the records' type codes rather than from
 * row positions.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.telterex.database_objects.DboTipoCampo;
import es.telterex.ingeotab.R;

import java.util.List;

/**
 * Rows are inflated with no parent view, and this suppression covers the lint warning for that.
 */
@SuppressLint("InflateParams")
public class FieldTypeSpinnerAdapter extends ArrayAdapter<DboTipoCampo> {

    public static int FIELDTYPE_TEXT = 1;
    public static int FIELDTYPE_NUMERIC = 2;
    public static int FIELDTYPE_SIMPLE_LIST = 3;
    public static int FIELDTYPE_MULTI_LIST = 4;
    public static int FIELDTYPE_CLINO = 5;
    public static int FIELDTYPE_COMPASS = 6;

    LayoutInflater inflater;

    public FieldTypeSpinnerAdapter(Context context, int resource, List<DboTipoCampo> objects) {
        super(context, resource, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // The id is the record's type code, so a spinner's selected item id is that code and not
        // the row index.
        return this.getItem(position).getCdTipoCampo();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows get white text on blue with the icon hidden. All three settings are
        // applied on each call, so a reused row never keeps the closed-spinner style.
        View view = handleView(position, convertView, parent);

        ((TextView)view.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo)).setTextColor(this.getContext().getResources().getColor(R.color.white));
        view.findViewById(R.id.IV_listitem_configurar_cuaderno_campo_tipo_campo).setVisibility(View.INVISIBLE);
        view.setBackgroundResource(R.color.marvelous_blue);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This mirrors the drop-down styling with black text on white and the icon shown, so the
        // closed spinner looks different from its open list.
        View view = handleView(position, convertView, parent);

        ((TextView)view.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo)).setTextColor(this.getContext().getResources().getColor(R.color.black));
        view.findViewById(R.id.IV_listitem_configurar_cuaderno_campo_tipo_campo).setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.color.white);

        return view;
    }

    // PRIVATE METHODS

    private View handleView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, and only the text is bound here, so each caller must
        // apply its own colours, icon visibility and background.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_configurar_cuaderno_campo_tipo_campo, null);

        ((TextView)convertView.findViewById(R.id.TV_listitem_configurar_cuaderno_campo_tipo_campo)).setText(getItem(position).getDsTipoCampo());

        return convertView;
    }
}
