/*
 * Drives a two-step screen for adding maps. The first step offers an internal import, a list of
 * online maps, a download activity and a file picker; the internal choice fades in a second step
 * with name, description and file fields. The file picker reports back through onFileSelected,
 * which tags the chosen path onto the picker button and shows its last segment as a label. Accept
 * copies the form into fields, validates them and starts CreateMapFromImport, which inserts the
 * map, copies the file and updates the row in the background before the form is reset. The host
 * activity must be a MapsConfigurationActivity, because results are handled by casting to it.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.FileHelper;
import es.telterex.extras.Utils;
import es.telterex.ingeotab.DownloadMapActivity;
import es.telterex.ingeotab.MapsConfigurationActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IFileSelectListener;
import es.telterex.widgets.CustomTextView;

import java.io.File;

@SuppressLint("InflateParams")
public class MapsWorkflowFragment extends Fragment implements View.OnClickListener, IFileSelectListener {

	/**
	 * Outer listener, called with a button id and a null path when the form is cancelled or a map
	 * is created.
	 */
	IFileSelectListener listener;
	/**
	 * Request code for DownloadMapActivity; onActivityResult reloads the downloaded maps for it
	 * whatever the result code.
	 */
	public static final int REQUESTED_MAP_CODE = 951357842;

	FileManagerFragment fileManagerFragment;
	AvailableMapsFragment availableMapsFragment;

	public CustomTextView ctvFile;
	public EditText nameET, descriptionET;

	/**
	 * Copied from the form on accept and read later by createMapFromImport on the background
	 * thread; nameFile holds the label text, not the full path.
	 */
	public String name, description, nameFile;

	public void setIFileSelectListener(IFileSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_maps_workflow, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wired here because getView() only returns the inflated layout once onCreateView has
		// finished.
		getView().findViewById(R.id.BT_workflow_internal).setOnClickListener(
				this);
		getView().findViewById(R.id.BT_workflow_solo_online)
				.setOnClickListener(this);
		getView().findViewById(R.id.BT_workflow_solo_esri).setOnClickListener(
				this);
		getView().findViewById(R.id.BT_workflow_mapas_primary)
				.setOnClickListener(this);
		getView().findViewById(R.id.BT_workflow_aceptar).setOnClickListener(
				this);
		getView().findViewById(R.id.BT_workflow_cancelar).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BT_workflow_internal) {
			// Step 02 is made transparent before it is shown, so the animation fades it in from
			// zero instead of flashing at full opacity.
			getView().findViewById(R.id.LL_maps_workflow_step_02)
					.setAlpha(0.0f);
			getView().findViewById(R.id.LL_maps_workflow_step_02)
					.setVisibility(View.VISIBLE);

			getView().findViewById(R.id.LL_maps_workflow_step_01)
					.animate().alpha(0.0f);
			getView().findViewById(R.id.LL_maps_workflow_step_02)
					.animate().alpha(1.0f);

			getView().findViewById(R.id.LL_maps_workflow_step_01)
					.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.BT_workflow_solo_online) {

			// Each click creates a new AvailableMapsFragment and adds it to FL_available_maps
			// through the activity's fragment manager.
			availableMapsFragment = new AvailableMapsFragment();
			getActivity().getFragmentManager().beginTransaction()
					.add(R.id.FL_available_maps, availableMapsFragment)
					.commit();
		}
		if (v.getId() == R.id.BT_workflow_solo_esri) {

			Intent intent = new Intent(getActivity(),
					DownloadMapActivity.class);
			intent.putExtra("REQUESTED_MAP",
					new Gson().toJson(""));
			// Started from the fragment so that the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, REQUESTED_MAP_CODE);

		}
		if (v.getId() == R.id.BT_workflow_mapas_primary) {

			// The id given here comes back as origin in onFileSelected, which stores the chosen
			// path as this button's tag for createMapFromImport to read.
			fileManagerFragment = FileManagerFragment.newInstance(v.getId());
			fileManagerFragment.setIFileSelectedListener(this);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.FL_fragment_maps_workflow_filemanager,
							fileManagerFragment).commit();
			getView().findViewById(R.id.FL_fragment_maps_workflow_filemanager)
					.setAlpha(0.0f);
			getView().findViewById(R.id.FL_fragment_maps_workflow_filemanager)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.FL_fragment_maps_workflow_filemanager)
					.animate().alpha(1.0f);
		}
		if (v.getId() == R.id.BT_workflow_cancelar) {
			if (listener != null) {
				listener.onFileSelected(v.getId(), null);
			}
			goBackToWorkFlowStep01();
		}
		if (v.getId() == R.id.BT_workflow_aceptar) {

			// Views and values are kept in fields so that validateFields can set errors on the
			// views and the background task can read the text.
			nameET = (EditText) getView().findViewById(
					R.id.ET_maps_workflow_step_02_map_name);
			descriptionET = (EditText) getView().findViewById(
					R.id.ET_maps_workflow_step_02_map_description);
			name = nameET.getText().toString();
			description = descriptionET.getText().toString();
			ctvFile = (CustomTextView) getView().findViewById(
					R.id.TV_workflow_mapas_name);
			nameFile = ctvFile.getText().toString();
			validateFields(name, description, nameFile, v);
			
		}
	}

	/**
	 * Checks name, then description, then the file label, and reports only the first failure. The
	 * task starts only when all three pass, and it gets the pressed button id, which becomes
	 * invocatorId.
	 */
	private void validateFields(String name, String description,
			String nameFile, View v) {
		if (!Utils.isValidSizeEdittext(name)){
			nameET.setError(getResources().getString(R.string.seterrorloadmap));
			}else {
				if (!Utils.isValidSizeEdittext(description)){
					descriptionET.setError(getResources().getString(R.string.seterrorloadmap));		
				}else{
					if (!Utils.isValidString(nameFile)){
			Utils.showToast(getActivity(), getResources().getString(R.string.seterrorloadmap1), Toast.LENGTH_SHORT);
				}else{
					new CreateMapFromImport().execute(v.getId());
					}
				}
			}
	}

	/**
	 * Reverses the step change and empties the name, description and file label shown on step 02.
	 */
	private void goBackToWorkFlowStep01() {
		getView().findViewById(R.id.LL_maps_workflow_step_01).setAlpha(
				0.0f);
		getView().findViewById(R.id.LL_maps_workflow_step_01)
				.setVisibility(View.VISIBLE);

		getView().findViewById(R.id.LL_maps_workflow_step_02)
				.animate().alpha(0.0f);
		getView().findViewById(R.id.LL_maps_workflow_step_01)
				.animate().alpha(1.0f);

		getView().findViewById(R.id.LL_maps_workflow_step_02)
				.setVisibility(View.GONE);
		((EditText) getView().findViewById(
				R.id.ET_maps_workflow_step_02_map_description)).setText("");
		((EditText) getView().findViewById(
				R.id.ET_maps_workflow_step_02_map_name)).setText("");
		((CustomTextView) getView().findViewById(
				R.id.TV_workflow_mapas_name)).setText("");
	}

	/**
	 * Origin is either the id the file manager was created with or the file manager's own cancel
	 * id. In both cases the overlay is hidden and the file manager is removed, so
	 * fileManagerFragment must already have been set by the picker button.
	 */
	@Override
	public void onFileSelected(int origin, String filePath) {
		// A cancel from the file manager keeps any path tagged earlier, and its label.
		if (origin != R.id.BT_filemanager_cancelar) {
			getView().findViewById(origin).setTag(filePath);
		}
		getView().findViewById(R.id.FL_fragment_maps_workflow_filemanager)
				.animate().alpha(0.0f);
		getView().findViewById(R.id.FL_fragment_maps_workflow_filemanager)
				.setVisibility(View.GONE);
		CustomTextView ctvname = (CustomTextView) getView().findViewById(
				R.id.TV_workflow_mapas_name);
		// The label shows the part after the last slash, so "/sdcard/maps/city.tif" becomes
		// "city.tif". A path with no slash is shown whole, because lastIndexOf gives -1 and
		// substring then starts at 0.
		if (filePath != null) {
			ctvname.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
		} else if (origin != R.id.BT_filemanager_cancelar) {
			ctvname.setText("");
		}
		getFragmentManager().beginTransaction().remove(fileManagerFragment)
				.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers the reload, including a cancelled download.
		if (requestCode == REQUESTED_MAP_CODE) {
			MapsConfigurationActivity activityConf = (MapsConfigurationActivity) getActivity();
			activityConf.reloadDataDownloadedMapsFragment();
		}
	}

	/**
	 * Runs inside doInBackground and does nothing unless a path was tagged on the picker button.
	 * The map is inserted first because the code generated by that insert names the copied file in
	 * the primary cache. Returns true only when the final update returns a row.
	 */
	private boolean createMapFromImport() {
		boolean mapCreated = false;
		if (getView().findViewById(R.id.BT_workflow_mapas_primary).getTag() != null) {
			DbManagerMapas dbManagerMapas = new DbManagerMapas(getActivity());
			DboMapa mapa = new DboMapa();
			mapa.setDsDescripcion(description);
			mapa.setDsMapa(name);
			mapa = (DboMapa) dbManagerMapas.insert(mapa);

			if (!name.isEmpty() && !description.isEmpty() && !nameFile.isEmpty()) {
				String inputFilePath = (String) getView().findViewById(R.id.BT_workflow_mapas_primary).getTag();
				File movedFile = FileHelper.copyFile(inputFilePath,
						FileHelper.getPrimaryCachePath(getActivity()),
						FileHelper.getFilenameForPrimary(mapa.getCdMapa()));
				mapa.setDsUrl(movedFile.getAbsolutePath());
				// Adds the file size in whole kilobytes with integer division, so 1,500,000 bytes
				// add 1464 to the stored size.
				mapa.setNmSize(mapa.getNmSize() + (movedFile.length() / 1024));
				mapa = (DboMapa) dbManagerMapas.update(mapa);
				if (mapa != null) {
					mapCreated = true;
				}
			}
		}
		return mapCreated;
	}

	/**
	 * Shows the loader on the UI thread and runs createMapFromImport off it. It then hides the
	 * loader and, on success, notifies the listener, reloads the list and resets the form.
	 */
	private class CreateMapFromImport extends AsyncTask<Integer, String, Boolean> {

		int invocatorId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getView().findViewById(R.id.RL_fragment_maps_workflow_loader)
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			invocatorId = params[0];
			return createMapFromImport();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The screen was left while the map was stored, so there is no form to update.
			if (getView() == null)
				return;
			getView().findViewById(R.id.RL_fragment_maps_workflow_loader)
					.setVisibility(View.GONE);
			// On failure only the loader is hidden, so the entered values stay for another try.
			if (result) {
				if (listener != null) {
					listener.onFileSelected(invocatorId, null);
				}
				MapsConfigurationActivity activityConf = (MapsConfigurationActivity) getActivity();
				activityConf.reloadDataDownloadedMapsFragment();
				goBackToWorkFlowStep01();
			}
		}

	}

}
