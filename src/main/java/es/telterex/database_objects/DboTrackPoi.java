package es.telterex.database_objects;

import java.util.Calendar;

/**
 * Domain object to interact with the track_poi table on the database
 */
public class DboTrackPoi {
	private int cdPoi;
	private Calendar fcRegistro;
	private String coordsX;
	private String coordsY;
	private String coordsZ;
	private int cdSistemaCoordenadas;
	private int cdTrack;
	
	public DboTrackPoi(){}
	/**
	 * Sets only the coordinates; cdPoi, cdTrack and cdSistemaCoordenadas stay 0 and fcRegistro
	 * stays null until their setters run.
	 */
	public DboTrackPoi(String x,String y,String z){
		this.coordsX=x;
		this.coordsY=y;
		this.coordsZ=z;
	}
	/**
	 * @return the cdPoi
	 */
	public int getCdPoi() {
		return cdPoi;
	}
	/**
	 * @param cdPoi the cdPoi to set
	 */
	public void setCdPoi(int cdPoi) {
		this.cdPoi = cdPoi;
	}
	/**
	 * @return the fcRegistro
	 */
	public Calendar getFcRegistro() {
		return fcRegistro;
	}
	/**
	 * @param date the fcRegistro to set
	 */
	public void setFcRegistro(Calendar date) {
		this.fcRegistro = date;
	}
	/**
	 * @return the coordsX
	 */
	public String getCoordsX() {
		return coordsX;
	}
	/**
	 * @param coordsX the coordsX to set
	 */
	public void setCoordsX(String coordsX) {
		this.coordsX = coordsX;
	}
	/**
	 * @return the coordsY
	 */
	public String getCoordsY() {
		return coordsY;
	}
	/**
	 * @param coordsY the coordsY to set
	 */
	public void setCoordsY(String coordsY) {
		this.coordsY = coordsY;
	}
	/**
	 * @return the coordsZ
	 */
	public String getCoordsZ() {
		return coordsZ;
	}
	/**
	 * @param coordsZ the coordsZ to set
	 */
	public void setCoordsZ(String coordsZ) {
		this.coordsZ = coordsZ;
	}
	/**
	 * @return the cdSistemaCoordenadas
	 */
	public int getCdSistemaCoordenadas() {
		return cdSistemaCoordenadas;
	}
	/**
	 * @param cdSistemaCoordenadas the cdSistemaCoordenadas to set
	 */
	public void setCdSistemaCoordenadas(int cdSistemaCoordenadas) {
		this.cdSistemaCoordenadas = cdSistemaCoordenadas;
	}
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

}
