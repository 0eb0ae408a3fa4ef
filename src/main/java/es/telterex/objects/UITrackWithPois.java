/*
 * Bundles a DboTrack with its list of DboTrackPoi entries and the id of the graphic drawn for it.
 * trackPoi is null until set, and trackGraphicId is package-visible.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;

import java.util.ArrayList;

public class UITrackWithPois 
{
	
	int trackGraphicId;
	
	public int getTrackGraphicId() {
		return this.trackGraphicId;
	}
	public void setTrackGraphicId(
			int trackGraphicId) {
		this.trackGraphicId = trackGraphicId;
	}
	private DboTrack track;
	public DboTrack getTrack() {
		return track;
	}
	public void setTrack(
			DboTrack track) {
		this.track = track;
	}
	private ArrayList<DboTrackPoi> trackPoi;
	public ArrayList<DboTrackPoi> getTrackPoi() {
		return trackPoi;
	}
	public void setTrackPoi(
			ArrayList<DboTrackPoi> trackPoi) {
		this.trackPoi = trackPoi;
	}
	

}
