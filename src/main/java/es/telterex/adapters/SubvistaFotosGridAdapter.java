/*
 * Shows the photos of one parking record (the cdEstacionamiento passed in) as a grid, with an
 * extra "add photo" cell always placed first. getView draws that placeholder cell and the real
 * photo cells differently. Its camera icon only reports the tap to the optional listener. Each
 * real photo has a delete icon tagged with its adapter position. onClick reads that position, asks
 * for confirmation, and then removes the photo from disk, from the database and from this adapter,
 * in that order.
 */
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

import es.telterex.database.DbManagerFoto;
import es.telterex.database_objects.DboFoto;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.io.File;
import java.util.List;

/*
 * 
 * ADAPTER DEL SUBVISTA DE FOTOGRAFIAS
 * 
 * */
@SuppressLint("InflateParams")
public class SubvistaFotosGridAdapter extends ArrayAdapter<DboFoto>
		implements View.OnClickListener {

	LayoutInflater inflater;
	/**
	 * Optional receiver of the camera tap. While it is null, taps on the placeholder's camera icon
	 * do nothing.
	 */
	IAdapterDependableActivity iAdapterDependableActivity;

	public void setiAdapterDependableActivity(
			IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}

	public SubvistaFotosGridAdapter(Activity context, int resource,
			List<DboFoto> objects, int cdEstacionamiento) {
		super(context, resource, objects);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A cdFoto of -1 marks the placeholder. Inserting it at index 0 shifts every real photo
		// one position down, so a list of 3 photos yields 4 cells, with the photos at positions 1
		// to 3.
		DboFoto foto = new DboFoto();
		foto.setCdFoto(-1);
		foto.setCdEstacionamiento(cdEstacionamiento);
		this.insert(foto, 0);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled views may have shown the other kind of cell, so each branch below resets
		// visibility, listeners and tags rather than relying on the layout's defaults.
		if (convertView == null)
			convertView = inflater.inflate(
					R.layout.listitem_subvista_fotos, null);

		DboFoto item = getItem(position);


		// Placeholder cell: hide the photo and delete icon and show the "add photo" text.
		if (item.getCdFoto() == -1) {

			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setVisibility(View.GONE);
			
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_photo)
					.setVisibility(View.GONE);

			convertView.findViewById(
					R.id.IV_listitem_subvista_fotos_ico_camera)
					.setOnClickListener(this);

			// Clearing the listener and tag stops a recycled view from keeping a delete button
			// that points at a stale position.
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setOnClickListener(null);
			
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setTag(null);

			((TextView) convertView.findViewById(R.id.TV_listitem_subvista_fotos_texto))
					.setText(R.string.fragment_subvista_fotos_anadir_foto);

		} else {
			
			// Real photo cells must not open the camera, even if this view was the placeholder
			// before.
			convertView.findViewById(
					R.id.IV_listitem_subvista_fotos_ico_camera)
					.setOnClickListener(null);
			
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_photo)
					.setVisibility(View.VISIBLE);

			((TextView) convertView.findViewById(R.id.TV_listitem_subvista_fotos_texto))
					.setText(item.getDsDescripcion());

			((ImageView) convertView
					.findViewById(R.id.IV_listitem_subvista_fotos_photo))
					.setImageURI(Uri.parse(item.getDsUrl()));
			
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setOnClickListener(this);
			
			// The tag is the adapter position, which already includes the placeholder offset.
			// onClick passes it straight back to getItem.
			convertView.findViewById(R.id.IV_listitem_subvista_fotos_borrar)
					.setTag(position);

		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.IV_listitem_subvista_fotos_ico_camera){
			if (iAdapterDependableActivity != null) {
				// The camera action carries no row, so 0 is sent as the argument.
				iAdapterDependableActivity.onAdapterActionReceived(
						R.id.IV_listitem_subvista_fotos_ico_camera, 0);
			}
		}
		
		
		if (v.getId() == R.id.IV_listitem_subvista_fotos_borrar) {

			// The photo is taken when the dialog opens, so a second dialog for the same row finds
			// it already gone from the grid on confirm.
			final DboFoto item = getItem((Integer) v.getTag());

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getContext());

			dialogBuilder
					.setTitle(R.string.fragment_subvista_fotos_dialog_borrar_foto_title);

			dialogBuilder
					.setMessage(R.string.fragment_subvista_fotos_dialog_borrar_foto_message);
			
			dialogBuilder.setNegativeButton(R.string.dialog_boton_cancelar, null);

			dialogBuilder.setPositiveButton(R.string.dialog_boton_confirmar,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// getPosition returns -1 once the photo is no longer in this adapter,
							// for example after an earlier dialog for the same row already deleted
							// it. Stopping here avoids deleting it a second time.
							if (getPosition(item) == -1) {
								return;
							}

							// Only the path part of the stored URI is used to find the file on
							// disk.
							File file = new File(Uri.parse(item.getDsUrl()).getPath());

							boolean deletedFromDisk = false;

							// A file that is already missing counts as deleted, so its database
							// row can still be cleaned up. If delete() returns false, nothing else
							// changes and the photo stays in the grid.
							if (file.exists()) {
								if (file.delete()) {
									deletedFromDisk = true;
								}
							} else {
								deletedFromDisk = true;
							}

							// The database row and the grid cell are removed only after the file
							// is gone. remove() also redraws the grid.
							if (deletedFromDisk) {
								DbManagerFoto dbManagerFoto = new DbManagerFoto(
										getContext());
								dbManagerFoto.delete(item);

								remove(item);
							}
						}
					});

			dialogBuilder.show();

		}

	}

}
