package es.telterex.database_objects;

import java.util.Calendar;

/**
 * 
 * Domain object to interact with the tracks table on the database
 */
public class DboTrack {
	private int cdTrack;
	/**
	 * Both Calendars are stored by reference and are null until set; nothing here keeps fcFin
	 * after fcInicio or requires fcFin to be present.
	 */
	private Calendar fcInicio;
	private Calendar fcFin;
	private String trackName;
	
	/**
	 * @return the cdTrack
	 */
	public int getCdTrack() {
		return this.cdTrack;
	}
	/**
	 * @param cdTrack the cdTrack to set
	 */
	public void setCdTrack(int cdTrack) {
		this.cdTrack = cdTrack;
	}
	/**
	 * @return the fcInicio
	 */
	public Calendar getFcInicio() {
		return this.fcInicio;
	}
	/**
	 * @param fcInicio the fcInicio to set
	 */
	public void setFcInicio(Calendar fcInicio) {
		this.fcInicio = fcInicio;
	}
	/**
	 * @return the fcFin
	 */
	public Calendar getFcFin() {
		return this.fcFin;
	}
	/**
	 * @param fcFin the fcFin to set
	 */
	public void setFcFin(Calendar fcFin) {
		this.fcFin = fcFin;
	}
	/**
	 * @return the trackName
	 */
	public String getTrackName() {
		return this.trackName;
	}
	/**
	 * @param trackName the trackName to set
	 */
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	

}
