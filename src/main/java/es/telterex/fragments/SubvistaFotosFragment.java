/*
 * Lists the photos saved for one station in a grid and adds new ones with the camera. The camera
 * icon on a grid item asks the camera app to write a full image to a fresh JPEG file. The result
 * is shown in a full-screen preview dialog. OK saves a DboFoto row with the typed description and
 * the file URI and adds it to the grid; cancel deletes the file. mCurrentPhotoUri links the
 * launch, the result and both dialog buttons.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import es.telterex.adapters.SubvistaFotosGridAdapter;
import es.telterex.database.DbManagerFoto;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFoto;
import es.telterex.extras.AppLogHandler;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("InflateParams")
public class SubvistaFotosFragment extends Fragment implements IAdapterDependableActivity, View.OnClickListener,
		IPoisSuperiorSelectionHandler {

	private final int REQUEST_IMAGE_CAPTURE = 123456785;
	/**
	 * Station key that filters the grid, is stored in new rows and appears in file names. It is 0
	 * until set.
	 */
	private int cdEstacionamiento;
	View dialogView;
	Dialog dialog;
	SubvistaFotosGridAdapter adapter;
	Bitmap imageBitmap;
	/**
	 * Set when the camera is launched, and read by onActivityResult and by both preview buttons.
	 */
	Uri mCurrentPhotoUri;

	public SubvistaFotosFragment() {

	}

	public void setCdEstacionamiento(int cdEstacionamiento) {

		this.cdEstacionamiento = cdEstacionamiento;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subvista_fotos, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadPhotos();
	}

	/**
	 * The where clause is built as text, for example "CD_ESTACIONAMIENTO = 42". A null result
	 * gives an empty grid. Each call replaces the adapter and registers this fragment as its
	 * listener.
	 */
	private void loadPhotos() {
		DbManagerFoto dbManagerFoto = new DbManagerFoto(getActivity());
		ArrayList<Object> items = dbManagerFoto.getMany(String.format("%s = %d", "CD_ESTACIONAMIENTO", cdEstacionamiento), null);
		ArrayList<DboFoto> fotos = new ArrayList<DboFoto>();
		if (items != null) {
			for (Object item : items) {
				fotos.add((DboFoto) item);
			}
		}
		GridView GV_fragment_subvista_fotos = (GridView) getView().findViewById(R.id.GV_fragment_subvista_fotos);
		adapter = new SubvistaFotosGridAdapter(getActivity(), 0, fotos, cdEstacionamiento);
		GV_fragment_subvista_fotos.setAdapter(adapter);

		adapter.setiAdapterDependableActivity(this);
	}

	@Override
	public void onAdapterActionReceived(int actionableViewId, int position) {
		// Only the camera icon is handled, and position is ignored.
		if (actionableViewId == R.id.IV_listitem_subvista_fotos_ico_camera) {

			try {
				File file = getTempFile();
				mCurrentPhotoUri = Uri.fromFile(file);

				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to this file, which is why
				// the result is read from mCurrentPhotoUri and not from the returned intent. If no
				// camera app resolves, nothing starts.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
				if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
				}

			} catch (Exception ex) {
				AppLogHandler.putLogError(ex);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			try {

				// The full image is decoded from the written file. On any exception no dialog is
				// shown and the error is logged.
				imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mCurrentPhotoUri);
				if (imageBitmap != null) {
					dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_preview_foto, null);
					((ImageView) dialogView.findViewById(R.id.IV_dialog_preview_foto)).setImageBitmap(imageBitmap);
					dialogView.findViewById(R.id.IV_dialog_preview_bto_cancelar).setOnClickListener(this);
					dialogView.findViewById(R.id.IV_dialog_preview_bto_ok).setOnClickListener(this);
					dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialog.setContentView(dialogView);
					dialog.show();
				}
			} catch (Exception ex) {
				AppLogHandler.putLogError(ex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel dismisses the preview, frees the bitmap and deletes the file the camera wrote, so
		// no row or image is kept.
		if (v.getId() == R.id.IV_dialog_preview_bto_cancelar) {
			dialog.dismiss();
			imageBitmap.recycle();

			File photo = new File(mCurrentPhotoUri.getPath());
			photo.delete();
		}

		// The row stores the description from the dialog and the file URI string. The dialog is
		// dismissed only after the insert returns, so it stays open if anything throws.
		if (v.getId() == R.id.IV_dialog_preview_bto_ok) {
			try {

				imageBitmap.recycle();

				DboFoto foto = new DboFoto();
				foto.setCdEstacionamiento(cdEstacionamiento);
				foto.setDsDescripcion(((EditText) dialog.findViewById(R.id.ET_dialog_preview_foto)).getText().toString());
				foto.setDsUrl("" + mCurrentPhotoUri);

				DbManagerFoto dbManagerFoto = new DbManagerFoto(getActivity());
				// The inserted row is added straight to the adapter without reloading the grid.
				adapter.add((DboFoto) dbManagerFoto.insert(foto));

				dialog.dismiss();
			} catch (Exception ex) {
				AppLogHandler.putLogError(ex);
			}

		}
	}

	/**
	 * Same naming scheme as the sketches: IGME_<cdEstacionamiento>_<0..9998>.JPG in a folder named
	 * after the package. A name already taken is drawn again.
	 */
	private File getTempFile() {
		File path = new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		File file;
		do {
			file = new File(path, String.format("IGME_%d_%d.JPG", cdEstacionamiento, new Random().nextInt(9999)));
		} while (file.exists());
		return file;
	}

	@Override
	public void onSelectedPoiChanged(DboEstacionamiento estacionamiento) {
		// The key is always updated. The grid reloads only when the view exists; otherwise
		// onActivityCreated loads it later.
		cdEstacionamiento = estacionamiento.getCdEstacionamiento();
		if (getView() != null) {
			loadPhotos();
		}
	}

}
