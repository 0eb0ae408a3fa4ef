/*
 * Drives track recording from a tooltip with two buttons: one opens the track list and the other
 * starts or stops recording. The track field is the shared state, and a non-null track means
 * recording is active. On creation, a stored track with an empty or null FC_FIN is picked up as an
 * unfinished recording. startSavingLocation inserts a new track, saveThisLocation appends a track
 * point for each location passed in, and stopSavingLocation stamps the end time and clears the
 * state. savingTrack is set only by startSavingLocation, so a track resumed at creation still
 * records points while isSavingTrack returns false.
 */
package es.telterex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;
import es.telterex.extras.AppLogHandler;
import es.telterex.extras.AppPreferences;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.extras.SoundManager;
import es.telterex.ingeotab.MainActivity;
import es.telterex.ingeotab.R;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class TracksTooltipFragment extends Fragment implements View.OnClickListener {
	
	private DboTrack track;
	SoundManager soundManager;
	
	private boolean savingTrack;
	public boolean isSavingTrack() { return savingTrack; }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tracks_tooltip, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		getView().findViewById(R.id.BT_TrackList).setOnClickListener(this);
		getView().findViewById(R.id.BT_RecordList).setOnClickListener(this);
		
		DbManagerTrack dbManagerTrack = new DbManagerTrack(getActivity());
		// A null or empty FC_FIN marks a track whose recording was never stopped; it is resumed
		// and shown with the recording icon.
		track = (DboTrack)dbManagerTrack.getOne(String.format("%s is null or %s = ''", "FC_FIN", "FC_FIN"));
		if(track!=null){
			((ImageView)getView().findViewById(R.id.BT_RecordList)).setImageResource(R.drawable.mapa_bto_tracking_tooltip_bto_tracking_deco);
		}
		
		soundManager = new SoundManager(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BT_TrackList:
			((MainActivity)getActivity()).openTracks();
			break;
		case R.id.BT_RecordList:
			// The same button toggles recording, based only on whether a track is currently held.
			if(track==null)
				startSavingLocation();
			else
				stopSavingLocation();
			break;

		default:
			break;
		}
	}
	
	public void startSavingLocation(){
		// The guard keeps a second track from being inserted while one is open.
		if(track==null){
			AppLogHandler.putLogInfo("TracksTooltipFragment > startSavingLocation");
			
			((ImageView)getView().findViewById(R.id.BT_RecordList)).setImageResource(R.drawable.mapa_bto_tracking_tooltip_bto_tracking_deco);
			
			savingTrack = true;
			track = new DboTrack();
			track.setFcInicio(Calendar.getInstance());
			track.setTrackName(getString(R.string.track_title_new_track));
			DbManagerTrack dbManagerTrack = new DbManagerTrack(getActivity());
			// saveThisLocation looks the track up by getCdTrack, so the object returned by insert
			// decides which track later points attach to.
			track = (DboTrack) dbManagerTrack.insert(track); 
		}
	}
	public void saveThisLocation(Location location){
		if (track != null) {
			AppLogHandler.putLogInfo("TracksTooltipFragment > saveThisLocation");
			DbManagerTrack dbManagerTrack = new DbManagerTrack(getActivity());
			// Re-reading the row on every location means that if the track no longer exists, track
			// becomes null, the point is dropped and the next button press starts a new track.
			track = (DboTrack) dbManagerTrack.getOne(String.format("%s = %d", "CD_TRACK", track.getCdTrack()));
			if (track != null) {
				// Generate new Track POI
				DboTrackPoi dboTrackPoi = new DboTrackPoi();
				dboTrackPoi.setCdTrack(track.getCdTrack());
				dboTrackPoi.setCdSistemaCoordenadas(AppPreferences.getScoordinatesValue(getActivity()).getCdSCoordenadas());
				dboTrackPoi.setFcRegistro(Calendar.getInstance());
				// Latitude is stored as X, longitude as Y and altitude as Z, each converted with
				// toDatabaseValue.
				dboTrackPoi.setCoordsX(CoordinatesTransformationHelper.toDatabaseValue(location.getLatitude()));
				dboTrackPoi.setCoordsY(CoordinatesTransformationHelper.toDatabaseValue(location.getLongitude()));
				dboTrackPoi.setCoordsZ(CoordinatesTransformationHelper.toDatabaseValue(location.getAltitude()));
				// Save new POI
				DbManagerTrackPoi dbManagerTrackPoi = new DbManagerTrackPoi(getActivity());
				dbManagerTrackPoi.insert(dboTrackPoi);
				// The confirmation sound plays only when the sound preference is enabled.
				if (AppPreferences.getSoundEnabled(getActivity())) {
					soundManager.playNotification(R.raw.sound_track_pos_saved);
				}
			}
		}
	}
	public void stopSavingLocation(){		
		AppLogHandler.putLogInfo("TracksTooltipFragment > stopSavingLocation");
		
		((ImageView)getView().findViewById(R.id.BT_RecordList)).setImageResource(R.drawable.mapa_bto_tracking_tooltip_bto_traking_selector);
		
		if(track!=null){
			DbManagerTrack dbManagerTrack = new DbManagerTrack(getActivity());
			// The end time is written before the state is cleared, so the resume query in
			// onActivityCreated will no longer find this track.
			track.setFcFin(Calendar.getInstance());
			dbManagerTrack.update(track);
			track = null;
			savingTrack = false;
		}
	}

}
