package es.telterex.database_objects;

/**
 * Domain object to interact with the foto table on the database
 */
public class DboFoto {
	/**
	 * Same fields as DboCroquis, but the two classes share no type, so code written for one cannot
	 * accept the other.
	 */
	private int cdFoto;
	private String dsDescripcion;
	/**
	 * Stored as given, with no URL or path check.
	 */
	private String dsUrl;
	private int cdEstacionamiento;
	/**
	 * @return the cdFoto
	 */
	public int getCdFoto() {
		return cdFoto;
	}
	/**
	 * @param cdFoto the cdFoto to set
	 */
	public void setCdFoto(int cdFoto) {
		this.cdFoto = cdFoto;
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
	 * @return the cdEstacionamiento
	 */
	public int getCdEstacionamiento() {
		return cdEstacionamiento;
	}
	/**
	 * @param cdEstacionamiento the cdEstacionamiento to set
	 */
	public void setCdEstacionamiento(int cdEstacionamiento) {
		this.cdEstacionamiento = cdEstacionamiento;
	}

}
