package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.telterex.database.DbManagerCroquis;
import es.telterex.database_objects.DboCroquis;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.io.File;
import java.util.List;

/*
    ADAPTER DEL GRID DE CROQUIS EN SUBVISTA FOTOS
 */

@SuppressLint("InflateParams")
public class SubvistaCroquisGridAdapter extends ArrayAdapter<DboCroquis> implements View.OnClickListener {

    // INTERFACES

    IAdapterDependableActivity iAdapterDependableActivity;

    public void setiAdapterDependableActivity(IAdapterDependableActivity iAdapterDependableActivity) {
        this.iAdapterDependableActivity = iAdapterDependableActivity;
    }

    // ATRIBUTOS

    LayoutInflater inflater;


    /**
     * Constructor del adapter
     * @param context Contexto donde es instanciado el adapter
     * @param resource RESOURCE - sin uso
     * @param objects Lista de croquis a mostrar
     * @param cdEstacionamiento Identificador del estacionamiento sobre el que se trabaja, para poder generar el croquis placeholder
     */

    public SubvistaCroquisGridAdapter(Activity context, int resource, List<DboCroquis> objects, int cdEstacionamiento) {
        super(context, resource, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inserto el objeto placeholder (el 1º de todos)
        DboCroquis croquis = new DboCroquis();
        // A placeholder with code -1 is added at index 0 and acts as the "add sketch" cell.
        // getView recognises it by that code, so real sketches must never use -1.
        croquis.setCdCroquis(-1);
        croquis.setCdEstacionamiento(cdEstacionamiento);
        // Inserted after super(), so the placeholder always comes before the supplied sketches.
        // Adapter positions include it: the first real sketch is at position 1.
        insert(croquis, 0);
    }

    /**
     * Generador del view del adapter
     * @param position Posicion que corresponde el view a crear
     * @param convertView Reutilizacion
     * @param parent RESOURCE - sin uso
     * @return Referencia al View generado
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_subvista_croquis, null);

        DboCroquis croquis = getItem(position);
        // The placeholder hides the photo and delete icon, enables only the add action, and clears
        // the delete tag. A reused view therefore keeps no listener or position from a real
        // sketch.
        if (croquis.getCdCroquis() == -1) {
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setVisibility(View.GONE);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_photo).setVisibility(View.GONE);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_ico_nota).setOnClickListener(this);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setOnClickListener(null);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setTag(null);
            ((TextView)convertView.findViewById(R.id.TV_llistitem_subvista_croquis_texto)).setText(R.string.fragment_subvista_fotos_anadir_croquis);
        }
        else {
            // Real sketches drop the add listener, in case this view was last used for the
            // placeholder.
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_ico_nota).setOnClickListener(null);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_photo).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.TV_llistitem_subvista_croquis_texto)).setText(croquis.getDsDescripcion());
            ((ImageView)convertView.findViewById(R.id.IV_listitem_subvista_croquis_photo)).setImageURI(Uri.parse(croquis.getDsUrl()));
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setOnClickListener(this);
            // The delete tag holds the adapter position, placeholder included, and is read back in
            // onClick.
            convertView.findViewById(R.id.IV_listitem_subvista_croquis_borrar).setTag(position);
        }

        return convertView;
    }


    /**
     * Evento de click
     * @param v Referencia al View que provoca el evento
     */

    @Override
    public void onClick(View v) {
        // The add request goes to the activity only if one was registered. The second argument is
        // always 0.
        if (v.getId() == R.id.IV_listitem_subvista_croquis_ico_nota && iAdapterDependableActivity != null)
            iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_listitem_subvista_croquis_ico_nota,0);

        // El usuario ha pulsado sobre el botón de borrar croquis
        if (v.getId() == R.id.IV_listitem_subvista_croquis_borrar) {
            // Only real sketches have a delete listener and an integer tag, so the placeholder
            // never reaches this cast. The sketch is taken now, so a second dialog for the same
            // row finds it already gone from the grid on confirm.
            final DboCroquis croquis = getItem((Integer)v.getTag());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.fragment_subvista_fotos_dialog_borrar_foto_title);
            dialogBuilder.setMessage(R.string.fragment_subvista_fotos_dialog_borrar_foto_message);
            dialogBuilder.setNegativeButton(R.string.dialog_boton_cancelar, null);
            dialogBuilder.setPositiveButton(R.string.dialog_boton_confirmar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getPosition(croquis) == -1)
                        return;

                    File file = new File(Uri.parse(croquis.getDsUrl()).getPath());
                    // A file that is already missing counts as deleted. If the delete fails, the
                    // database row and the grid cell are both kept.
                    if (!file.exists() || file.delete()) {

                        // Una vez borrado el archivo físico (o si ya no existía), procedo a borrarlo de la DB
                        DbManagerCroquis dbManagerCroquis = new DbManagerCroquis(getContext());
                        // The row is removed from the database before the cell is removed from the
                        // grid, so the grid only drops a sketch once its stored record is gone.
                        dbManagerCroquis.delete(croquis);
                        remove(croquis);
                    }
                }
            });
            dialogBuilder.show();
        }
    }
}
