/*
 * Shows a list of estacionamientos, each built from its form's fields paired with the answers
 * stored for that form and that estacionamiento. Incomplete items are listed before complete ones.
 * loadDataForFragment must run before the list can show anything: loadFragment binds nothing while
 * dataSource is still null, so onActivityCreated only shows items loaded earlier and refreshList
 * reloads and rebinds later. Row taps and delete-icon taps come back through
 * onAdapterActionReceived and are passed on to the registered listener. The export, import and
 * clear buttons each finish by calling the activity's onBackPressed.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import es.telterex.adapters.SubvistaListadoPoisListAdapter;
import es.telterex.complex_operations.ExportComplexOperations;
import es.telterex.complex_operations.ImportComplexOperations;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.objects.UISubvistaCuadernoCampoItem;
import es.telterex.objects.UISubvistaListadoPoisItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Silences the lint warning raised by inflating the layout with a null parent in onCreateView.
 */
@SuppressLint("InflateParams")
public class SubvistaListadoPoisFragment extends Fragment implements IAdapterDependableActivity, View.OnClickListener{

	/**
	 * Optional receiver for row actions; while it is null, actions are handled here but not passed
	 * on.
	 */
	private IAdapterDependableActivity iAdapterDependableActivity;
	private ArrayList<UISubvistaListadoPoisItem> dataSource;
	String path;
	ArrayList<File> listFiles;
	/**
	 * Kept as the caller's own list reference, so deleting an item here also removes it from the
	 * caller's list.
	 */
	private ArrayList<DboEstacionamiento> estacionamientos;
	
	public void setiAdapterDependableActivity(IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, layout parameters declared on the layout's root element are not
		// applied.
		return inflater.inflate(R.layout.fragment_subvista_listado_pois, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.BT_fragment_subvista_listado_pois_exportar).setOnClickListener(this);
		getView().findViewById(R.id.BT_fragment_subvista_listado_pois_add).setOnClickListener(this);
		getView().findViewById(R.id.BT_fragment_subvista_listado_pois_limpiar).setOnClickListener(this);
		// Binds whatever dataSource already holds; if loadDataForFragment has not been called yet,
		// this does nothing.
		loadFragment();
	}
	
	/**
	 * Carga los items de la lista a partir de los estacionamientos, con las respuestas de cada uno.
	 */
	public void loadDataForFragment(ArrayList<DboEstacionamiento> estacionamientos) {
		this.estacionamientos = estacionamientos;
		// A null argument leaves dataSource exactly as it was, so the previous list stays on
		// screen.
		if(this.estacionamientos!=null){
			dataSource = new ArrayList<UISubvistaListadoPoisItem>();
			ArrayList<UISubvistaListadoPoisItem> poisIncompletos = new ArrayList<UISubvistaListadoPoisItem>();
			ArrayList<UISubvistaListadoPoisItem> poisCompletos = new ArrayList<UISubvistaListadoPoisItem>();
			for (final DboEstacionamiento estacionamiento : this.estacionamientos) {
				final UISubvistaListadoPoisItem item = new UISubvistaListadoPoisItem();
				item.setDboEstacionamiento(estacionamiento);
				// Cargar campos relacionados
				DbManagerCampo dbManagerCampo = new DbManagerCampo(this.getActivity());	
				// Fields are ordered by NM_ORDEN, so answers end up in form order; for a form code
				// of 7 the filter reads CD_FORMULARIO = '7'.
				ArrayList<Object> camposDbo = dbManagerCampo.getMany(
						String.format("%s = '%d'", "CD_FORMULARIO", estacionamiento.getCdFormulario()),
						String.format("%s ASC", "NM_ORDEN"));
				// Cargar respuestas relacionadas
				DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(this.getActivity());	
				// Matches both form and estacionamiento, e.g. form 7 and estacionamiento 3 give
				// CD_FORMULARIO = '7' AND CD_ESTACIONAMIENTO = 3.
				ArrayList<Object> respuestasDbo = dbManagerRespuesta.getMany(
						String.format("%s = '%d' AND %s = %d", 
								"CD_FORMULARIO", estacionamiento.getCdFormulario(),
								"CD_ESTACIONAMIENTO", estacionamiento.getCdEstacionamiento()), null);
				// Utilizar la respuesta relacionada para cargar los datos de respuesta
				if(camposDbo!=null && respuestasDbo!=null){
					// If either query returns null, the item keeps no answers but is still
					// classified and listed.
					for (Object oCampo : camposDbo) {				
						DboCampo cmp = (DboCampo)oCampo;
						for (Object oRespuesta : respuestasDbo) {
							DboRespuesta resp = (DboRespuesta)oRespuesta;
							// Only the first answer whose field code matches is used; the break
							// skips further answers for the same field, and a field with no answer
							// adds nothing.
							if (resp.getCdCampo() == cmp.getCdCampo()){
								UISubvistaCuadernoCampoItem respuesta = new UISubvistaCuadernoCampoItem(cmp, resp);
								item.getRespuestasEstacionamiento().add(respuesta);
								break;
							} 
						} 
					}
				}
				// Filtrar por validez
				if (item.isRespuestaCompletas()){ 
					// Classification relies entirely on the item's own completeness check over the
					// answers gathered above.
					poisCompletos.add(item);
				}
				else{
					poisIncompletos.add(item);
				}
			}
			// Add incompletas 1st
			for(UISubvistaListadoPoisItem pi : poisIncompletos)
				this.dataSource.add(pi);
			// Add completas @ 2nd
			for(UISubvistaListadoPoisItem pc : poisCompletos)
				this.dataSource.add(pc);
		}
	}
	
	/**
	 * Needs the view to exist, because loadFragment looks up the ListView through getView().
	 */
	public void refreshList(ArrayList<DboEstacionamiento> estacionamientos){
		loadDataForFragment(estacionamientos);
		loadFragment();
	}
	
	@Override
	public void onAdapterActionReceived(int actionableViewId, int position) {
		// The item is read from the current adapter at the given position, removed from both
		// lists, and the list is rebound before the listener is told.
		if(actionableViewId == R.id.IV_listitem_subvista_listado_pois_ico_basurita){
			ListView listaCompletos = ((ListView)getView().findViewById(R.id.LV_fragment_subvista_listado_pois_completos));
			SubvistaListadoPoisListAdapter adapterCompletos = (SubvistaListadoPoisListAdapter) listaCompletos.getAdapter();
			UISubvistaListadoPoisItem item = adapterCompletos.getItem(position);
			this.estacionamientos.remove(item.getDboEstacionamiento());
			this.dataSource.remove(item);
			loadFragment();
			// The listener receives the estacionamiento code in the position argument, not the row
			// position.
			if(this.iAdapterDependableActivity!=null)
				this.iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_listitem_subvista_listado_pois_ico_basurita, item.getDboEstacionamiento().getCdEstacionamiento());
		}
		// A tap on a row is passed on with the estacionamiento code of the tapped item.
		if(actionableViewId == R.id.LL_listitem_subvista_listado_pois){
			ListView listaCompletos = ((ListView)getView().findViewById(R.id.LV_fragment_subvista_listado_pois_completos));
			SubvistaListadoPoisListAdapter adapterCompletos = (SubvistaListadoPoisListAdapter) listaCompletos.getAdapter();
			UISubvistaListadoPoisItem item = adapterCompletos.getItem(position);
			if(this.iAdapterDependableActivity!=null)
				this.iAdapterDependableActivity.onAdapterActionReceived(actionableViewId, item.getDboEstacionamiento().getCdEstacionamiento());
		}
	}
	
	private void loadFragment() {
		if(this.dataSource!=null){
			ListView listaCompletos = ((ListView)getView().findViewById(R.id.LV_fragment_subvista_listado_pois_completos));
	    	// A new adapter is built on every call, and registering this fragment on it routes row
	    	// actions back to onAdapterActionReceived.
	    	SubvistaListadoPoisListAdapter adapterCompletos = new SubvistaListadoPoisListAdapter(getActivity(), 0, dataSource);
	    	listaCompletos.setAdapter(adapterCompletos);
	    	adapterCompletos.setIAdapterDependableActivity(this);
	    	// INVISIBLE hides an empty list but keeps its space in the layout.
	    	listaCompletos.setVisibility(this.dataSource.size()==0 ? View.INVISIBLE : View.VISIBLE);			
		}
	}
	


	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.BT_fragment_subvista_listado_pois_exportar){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_export_title);
			builder.setMessage(R.string.dialog_export_exportar);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.dialog_boton_cancelar, null);
			builder.setPositiveButton(R.string.dialog_boton_confirmar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Export runs only after confirmation; cancelling or dismissing the
							// dialog does nothing.
							ExportComplexOperations exportComplexOperations = new ExportComplexOperations(getActivity());
							exportComplexOperations.doExport();
							getActivity().onBackPressed();
						}
					});
			builder.show();
		}
		
		if(v.getId()== R.id.BT_fragment_subvista_listado_pois_add){
			ImportComplexOperations importComplexOperations = new ImportComplexOperations(getActivity());
			importComplexOperations.showImportDialog(new ImportComplexOperations.IImportListener() {
				@Override
				public void OnImportProgress() {}
				@Override
				public void OnImportCompleted() {
					getActivity().onBackPressed();
				}
			});
		}
		
		if(v.getId()== R.id.BT_fragment_subvista_listado_pois_limpiar){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The clear dialog reuses the export title and differs only in its message.
			builder.setTitle(R.string.dialog_export_title);
			builder.setMessage(R.string.dialog_export_limpiar);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.dialog_boton_cancelar, null);
			builder.setPositiveButton(R.string.dialog_boton_confirmar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExportComplexOperations exportComplexOperations = new ExportComplexOperations(getActivity());
					// User data is erased only after confirmation.
					exportComplexOperations.eraseUserData();
					getActivity().onBackPressed();
				}});
			builder.show();
		}
		
	}
}
