/*
 * Shows the field notebook for one station: a date and time header, and a list of the station's
 * form fields paired with their saved answers. Each onResume registers a receiver for
 * "ACTION_SUCCESS" broadcasts and reloads the list, and the matching onPause unregisters it. The
 * receiver passes clinometer or compass readings to the list adapter row given by POSITION. The
 * station comes from setEstacionamiento or onSelectedPoiChanged.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.adapters.SubvistaCuadernoCampoListAdapter;
import es.telterex.database.AppDbDateParser;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IPoisSuperiorSelectionHandler;
import es.telterex.objects.UISubvistaCuadernoCampoItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SubvistaCuadernoCampoFragment extends Fragment implements IPoisSuperiorSelectionHandler {

	BroadcastReceiver broadcastReceiver;
	/**
	 * Station whose form and answers are shown. While it is null, loadEstacionamiento does
	 * nothing.
	 */
	DboEstacionamiento estacionamiento;
	
	public SubvistaCuadernoCampoFragment () {
		
	}

	public void setEstacionamiento(DboEstacionamiento estacionamiento) {
		this.estacionamiento = estacionamiento;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subvista_cuaderno_campo, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new receiver is made on every resume, and the field keeps the one that is registered
		// so that onPause can unregister the same object.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The clinometer sends a float array in VALUES and the compass sends a single
				// float. The adapter is fetched fresh from the ListView each time, so it is always
				// the one set by the latest load.
				if(intent.getExtras().getInt("ACTION") == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO) {
					
						((SubvistaCuadernoCampoListAdapter) ((ListView) SubvistaCuadernoCampoFragment.this.getView().findViewById(R.id.LV_subvista_cuaderno_campo)).getAdapter())
						.applyReceivedValues(intent.getExtras().getInt("POSITION"), FieldTypeSpinnerAdapter.FIELDTYPE_CLINO, intent.getExtras().getFloatArray("VALUES"));
				}
				if(intent.getExtras().getInt("ACTION") == FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS) {
					
					((SubvistaCuadernoCampoListAdapter) ((ListView) SubvistaCuadernoCampoFragment.this.getView().findViewById(R.id.LV_subvista_cuaderno_campo)).getAdapter())
					.applyReceivedValues(intent.getExtras().getInt("POSITION"), FieldTypeSpinnerAdapter.FIELDTYPE_COMPASS, intent.getExtras().getFloat("VALUES"));
				}
			}
		};
		
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ACTION_SUCCESS"));
		
		
		// Reloading on each resume rebuilds the list from the database.
		loadEstacionamiento();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onSelectedPoiChanged(DboEstacionamiento estacionamiento) {
		this.estacionamiento = estacionamiento;
		loadEstacionamiento();

	}

	/**
	 * Does nothing until both the view and the station exist, so an early onSelectedPoiChanged
	 * only stores the station.
	 */
	private void loadEstacionamiento() {
		if (getView() != null) {
			if (estacionamiento != null) {
				
				((TextView)getView().findViewById(R.id.TV_subvista_cuaderno_campo_fecha)).setText(AppDbDateParser.toDateString(estacionamiento.getFcEstacionamiento()));
				((TextView)getView().findViewById(R.id.TV_subvista_cuaderno_campo_hora)).setText(String.format("%s h.", AppDbDateParser.toTimeString(estacionamiento.getFcEstacionamiento())));
				
				DbManagerCampo dbManagerCampo = new DbManagerCampo(getActivity());
				// The form's fields, ordered by NM_ORDEN ascending.
				ArrayList<Object> camposDbo = dbManagerCampo.getMany(String.format("%s = '%d'", "CD_FORMULARIO", estacionamiento.getCdFormulario()), String.format("%s ASC", "NM_ORDEN"));
				
				DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(getActivity());
				// Only the answers for this form and this station.
				ArrayList<Object> respuestasDbo = dbManagerRespuesta.getMany(String.format("%s = '%d' AND %s = %d", "CD_FORMULARIO", estacionamiento.getCdFormulario(), "CD_ESTACIONAMIENTO", estacionamiento.getCdEstacionamiento()), null);
				 
				ArrayList<UISubvistaCuadernoCampoItem> camposCuaderno = new ArrayList<UISubvistaCuadernoCampoItem>();
				
				// This if, which has no braces, governs the whole nested loop, so a null answer
				// set gives an empty list. A field appears only if it has an answer, and the first
				// matching answer is used. Example: fields 1, 2 and 3 with answers for 1 and 3
				// give two rows.
				if (respuestasDbo != null)
				for (Object oCampo : camposDbo) {
					DboCampo campo = (DboCampo) oCampo;
					for (Object oRespuesta : respuestasDbo) {
						DboRespuesta respuesta = (DboRespuesta) oRespuesta;
						if (respuesta.getCdCampo() == campo.getCdCampo()){
							
							camposCuaderno.add(new UISubvistaCuadernoCampoItem(campo, respuesta));
							
							break;	
						}
					}
				}
				
				// A new adapter is built on each load, replacing any readings applied to the
				// previous one.
				SubvistaCuadernoCampoListAdapter adapter = new SubvistaCuadernoCampoListAdapter(getActivity(), 0, camposCuaderno);
				((ListView)getView().findViewById(R.id.LV_subvista_cuaderno_campo)).setAdapter(adapter);
			}
		}
	}
}
