package es.telterex.database_objects;

/**
 * Domain object to interact with the mapa table on the database
 */
public class DboMapa {
	private int cdMapa;
	private String dsDescripcion;
	private String dsMapa;
	private double nmSize;
	private String dsUrl;
	/**
	 * Center values are strings; this class does no numeric parsing or range check on them.
	 */
	private String centerLat;
	private String centerLng;
	private String centerZoom;
	/**
	 * @return the cdMapa
	 */
	public int getCdMapa() {
		return cdMapa;
	}
	/**
	 * @param cdMapa the cdMapa to set
	 */
	public void setCdMapa(int cdMapa) {
		this.cdMapa = cdMapa;
	}
	/**
	 * @return the dsMapa
	 */
	public String getDsMapa() {
		return dsMapa;
	}
	/**
	 * @param dsMapa the dsMapa to set
	 */
	public void setDsMapa(String dsMapa) {
		this.dsMapa = dsMapa;
	}
	/**
	 * @return the dsDescripcion
	 */
	public String getDsDescripcion() {
		return dsDescripcion;
	}
	/**
	 * @param dsDescripcion the dsDescripcion to set
	 */
	public void setDsDescripcion(String dsDescripcion) {
		this.dsDescripcion = dsDescripcion;
	}
	/**
	 * @return the nmSize
	 */
	public double getNmSize() {
		return nmSize;
	}
	/**
	 * @param nmSize the nmSize to set
	 */
	public void setNmSize(double nmSize) {
		this.nmSize = nmSize;
	}
	/**
	 * @return the dsUrl
	 */
	public String getDsUrl() {
		return dsUrl;
	}
	/**
	 * @param dsUrl the dsUrl to set
	 */
	public void setDsUrl(String dsUrl) {
		this.dsUrl = dsUrl;
	}
	/**
	 * @return the centerLat
	 */
	public String getCenterLat() {
		return centerLat;
	}
	/**
	 * @param centerLat the centerLat to set
	 */
	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}
	/**
	 * @return the centerLng
	 */
	public String getCenterLng() {
		return centerLng;
	}
	/**
	 * @param centerLng the centerLng to set
	 */
	public void setCenterLng(String centerLng) {
		this.centerLng = centerLng;
	}
	/**
	 * @return the centerZoom
	 */
	public String getCenterZoom() {
		return centerZoom;
	}
	/**
	 * @param centerZoom the centerZoom to set
	 */
	public void setCenterZoom(String centerZoom) {
		this.centerZoom = centerZoom;
	}
	
	/**
	 * @return true if the map url points to a local copy rather than an http resource
	 */
	public boolean hasCache(){
		return !dsUrl.toLowerCase().contains("http");
	}
	
	
}
