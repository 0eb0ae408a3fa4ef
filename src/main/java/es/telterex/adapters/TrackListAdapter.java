/*
 * Lists tracks, showing each start date and time and the editable name. A track whose end date is
 * set also shows its end data and a delete icon. A track with no end date shows a different icon
 * and hides both the end data and the delete action. Three views in each row are clickable. The
 * delete icon removes the track's points and then the track itself. The track icon passes the
 * track's database code to the optional listener. The name opens a rename dialog that saves the
 * new name. Each handler reads the row position from the tag of the view that was tapped.
 */
package es.telterex.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.telterex.database.AppDbDateParser;
import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database_objects.DboTrack;
import es.telterex.ingeotab.R;
import es.telterex.interfaces.IAdapterDependableActivity;
import es.telterex.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends ArrayAdapter<DboTrack> implements View.OnClickListener{
	
	LayoutInflater inflater;
	/**
	 * Optional receiver of track-icon taps and deletions. When it is null, those taps still delete
	 * or do nothing, but no one is told.
	 */
	IAdapterDependableActivity iAdapterDependableActivity;
	
	public void setiAdapterDependableActivity(
			IAdapterDependableActivity iAdapterDependableActivity) {
		this.iAdapterDependableActivity = iAdapterDependableActivity;
	}
	
	public TrackListAdapter(Context context, int resource, List<DboTrack> objects) {
		super(context, resource, objects);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_track, null);

		DboTrack track = getItem(position);
		
		((TextView) convertView.findViewById(R.id.TV_listitem_track_start_date)).setText(AppDbDateParser.toDateString(track.getFcInicio()));
		((TextView) convertView.findViewById(R.id.TV_listitem_track_start_time)).setText(AppDbDateParser.toTimeString(track.getFcInicio()));
		
		// A non-null end date marks a finished track. Only finished tracks get a working delete
		// button.
		if(track.getFcFin()!=null){
			convertView.findViewById(R.id.LL_lisitem_track_datos_fin).setVisibility(View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.IV_trackitem)).setImageResource(R.drawable.mapa_bto_tracking_tooltip_bto_tracking);
			
			((TextView) convertView.findViewById(R.id.TV_listitem_track_end_date)).setText(AppDbDateParser.toDateString(track.getFcFin()));
			((TextView) convertView.findViewById(R.id.TV_listitem_track_end_time)).setText(AppDbDateParser.toTimeString(track.getFcFin()));
			
			convertView.findViewById(R.id.IV_deleteTrack).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.IV_deleteTrack).setOnClickListener(this);
			
		}else{
			((ImageView) convertView.findViewById(R.id.IV_trackitem)).setImageResource(R.drawable.mapa_bto_tracking_tooltip_bto_tracking_deco);
			convertView.findViewById(R.id.LL_lisitem_track_datos_fin).setVisibility(View.GONE);
			// INVISIBLE, unlike GONE, keeps the icon's space, so the row layout stays the same
			// width for open and finished tracks.
			convertView.findViewById(R.id.IV_deleteTrack).setVisibility(View.INVISIBLE);
			// Clears the listener that a recycled view may still have from a finished track.
			convertView.findViewById(R.id.IV_deleteTrack).setOnClickListener(null);
		}
		
		// The track icon is clickable in both states.
		convertView.findViewById(R.id.IV_trackitem).setOnClickListener(this);
		convertView.findViewById(R.id.IV_trackitem).setTag(position);
		
		CustomTextView cTextView = (CustomTextView) convertView.findViewById(R.id.CTV_TrackName);
		
		cTextView.setOnClickListener(this);
		cTextView.setTag(position);
		
		cTextView.setText(track.getTrackName());
		
		
		// The tag is set even when the delete icon is hidden, so the row is fully rebound either
		// way.
		convertView.findViewById(R.id.IV_deleteTrack).setTag(position);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
	
		
		
		if(v.getId()==R.id.IV_deleteTrack){
			final int position = (Integer) v.getTag();
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.dialog_track_delete_title);
			builder.setMessage(R.string.dialog_track_delete_message);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.dialog_boton_cancelar, null);
			builder.setPositiveButton(R.string.dialog_boton_Aceptar, new DialogInterface.OnClickListener() {
				        
				        @Override
				        public void onClick(DialogInterface dialog,
				                        int which) {
				        		// The track is looked up by position when OK is pressed, not when
				        		// the dialog opened.
				        		DboTrack track = getItem(position);
				         		DbManagerTrackPoi dbTrackPois = new DbManagerTrackPoi(getContext());
				         		// Builds a selection such as "CD_TRACK = 7" for a track whose code
				         		// is 7, and fetches every point stored for that track.
				         		ArrayList<Object> pois = dbTrackPois.getMany(String.format("%s = %d", "CD_TRACK", track.getCdTrack()), null);
				         		// A null result is treated as having no points, and the code goes
				         		// on to delete the track.
				         		if(pois!=null){
				         			// The track's points are deleted one by one before the track
				         			// row, so no points are left that refer to a deleted track.
				         			for (Object object : pois) {
										dbTrackPois.delete(object);
									}
				         		}
				         		DbManagerTrack dbTrack = new DbManagerTrack(getContext());
				         		dbTrack.delete(track);
				         		// Removes the track from the adapter, which redraws the list.
				         		remove(track);
				         		if (iAdapterDependableActivity != null) {
				         			// Deletion sends 0, not the position or track code. The
				         			// listener only learns that a track was deleted.
				         			iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_deleteTrack, 0);
				                }
				        }
				});
			
			builder.show();
		}
		
		if(v.getId()==R.id.IV_trackitem){
			int position = (Integer) v.getTag();			
			if (iAdapterDependableActivity != null) {
				// Unlike the other actions, a track-icon tap sends the track's database code
				// rather than its row position.
				iAdapterDependableActivity.onAdapterActionReceived(R.id.IV_trackitem, 
						getItem(position).getCdTrack());
			}
		}
		
		
		if(v.getId()==R.id.CTV_TrackName){
			final int position = (Integer) v.getTag();			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.dialog_trackname);

			// Set up the input
			final EditText input = new EditText(getContext());
			// Specify the type of input expected
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {  
			    	DboTrack dboTrack = getItem(position);
			    	// The adapter's own DboTrack instance is renamed and saved, so
			    	// notifyDataSetChanged redraws the row with the new name. An empty entry is
			    	// saved as an empty name.
			    	dboTrack.setTrackName(input.getText().toString());
			    	DbManagerTrack dbManagerTrack = new DbManagerTrack(getContext());
			    	dbManagerTrack.update(dboTrack);
			    	notifyDataSetChanged();
			    }
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        // Cancel closes the dialog without changing the track or the database.
			        dialog.cancel();
			    }
			});

			builder.show();
		}
		
		
	}

	
	

}
