/*
 * Lists the stored tracks, newest first by FC_INICIO, and sends row actions and the close button
 * to the host activity. The host must be a MainActivity, since each action casts getActivity() to
 * it. The list is loaded in onViewCreated, before onActivityCreated wires up the close button.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import es.telterex.adapters.TrackListAdapter;
import es.telterex.database.DbManagerTrack;
import es.telterex.database_objects.DboTrack;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TracksListFragment extends Fragment implements View.OnClickListener, IAdapterDependableActivity {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_track_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		getView().findViewById(R.id.BT_track_list_close).setOnClickListener(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadDataSource();
	}
	
	public void loadDataSource(){
		ArrayList<DboTrack> tracks = new ArrayList<DboTrack>();
		DbManagerTrack dbManagerTrack = new DbManagerTrack(getActivity());
		// No filter is passed, and rows are ordered by FC_INICIO descending so the most recent
		// track comes first.
		ArrayList<Object> objects = dbManagerTrack.getMany(null, String.format("%s DESC", "FC_INICIO"));
		// Only a null result shows the no-tracks message; an empty non-null result binds an
		// adapter with no rows.
		if(objects != null){
			for (Object object : objects) {
				tracks.add((DboTrack)object);
			}
			// Cargar lista
			TrackListAdapter adapter = new TrackListAdapter(getActivity(), 0, tracks);
			// Registering the fragment makes the adapter's item taps arrive in
			// onAdapterActionReceived.
			adapter.setiAdapterDependableActivity(this);
			((ListView)getView().findViewById(R.id.LV_track_content)).setAdapter(adapter);
		}else{
			getView().findViewById(R.id.LV_track_content).setVisibility(View.GONE);
			getView().findViewById(R.id.TV_fragment_track_list_notracks).setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.BT_track_list_close){
			((MainActivity)getActivity()).closeTracks();
		}
	}

	@Override
	public void onAdapterActionReceived(int actionableViewId, int position) {
		// A tap on the track icon passes the row position to the activity; the delete action only
		// refreshes the map's tracks and does not reload this list.
		if(actionableViewId == R.id.IV_trackitem){
			((MainActivity)getActivity()).notifyMainFragmentToNavigateToTrack(position);
		}else if(actionableViewId == R.id.IV_deleteTrack){
			((MainActivity)getActivity()).mainFragment.getMapViewFragment().refreshTracks();
		}
	}
}
