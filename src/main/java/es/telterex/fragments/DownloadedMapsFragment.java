/*
 * Lists the maps stored in the local database and shows their combined size, which it refreshes
 * when the adapter reports an action. loadDownloadedMaps queries every record with "DS_MAPA" as
 * the second argument and casts each result to DboMapa. It registers this fragment as the
 * adapter's callback target, so onAdapterActionReceived can recompute the total label. The
 * adapter's total is divided by 1024 and shown as megabytes.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.telterex.adapters.DownloadedMapsAdapter;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DownloadedMapsFragment extends Fragment implements IAdapterDependableActivity, View.OnClickListener 
{
	/*****************************************************************************
	 * Properties
	 *****************************************************************************/
	DownloadedMapsAdapter adapter;
	
	/*****************************************************************************
	 * Fragment lifecycle methods
	 *****************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_downloaded_maps, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		getView().findViewById(R.id.BT_back).setOnClickListener(this);
		
		loadDownloadedMaps();
	}
	
	/*****************************************************************************
	 * Methods
	 *****************************************************************************/
	public void loadDownloadedMaps()
	{
		// Connection to local database
		DbManagerMapas dbManagerMapas = new DbManagerMapas(getActivity());
		
		// Load data from local database
		ListView listaMapas = (ListView) getView().findViewById(R.id.LV_downloaded_maps);
		ArrayList<DboMapa> downloadedMaps = new ArrayList<DboMapa>();
		// A null result leaves the list empty instead of failing.
		ArrayList<Object> result = dbManagerMapas.getMany("", "DS_MAPA");
		
		if (result != null)
			for (Object object : result)
				downloadedMaps.add((DboMapa) object);
		
		adapter = new DownloadedMapsAdapter(getActivity(), R.id.LV_downloaded_maps, 0, downloadedMaps);
		// The adapter reports actions on list items back through onAdapterActionReceived.
		adapter.setiAdapterDependableActivity(this);
		listaMapas.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		((TextView)getView().findViewById(R.id.TV_downloaded_maps_fragment)).setText(String.format("%.1fMB", adapter.getAmountSize()/1024.0));
	}
	
	@Override
	public void onAdapterActionReceived(int actionableViewId, int position) 
	{
		switch (actionableViewId) {
		// After an action on a row's image view, the total is read again from the adapter. For
		// example, 3072 shows "3.0MB".
		case R.id.IV_listitem_downloaded_maps:
			((TextView)getView().findViewById(R.id.TV_downloaded_maps_fragment)).setText(String.format("%.1fMB", adapter.getAmountSize()/1024.0)); 
			break;
		}			
	}
	
	/*****************************************************************************
	 * Listeners
	 *****************************************************************************/
	@Override
	public void onClick(View v) 
	{
		// Returns through the activity's own back handling.
		if (v.getId() == R.id.BT_back)
			getActivity().onBackPressed();
		
	}

	

}
