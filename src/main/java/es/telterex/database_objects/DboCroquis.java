package es.telterex.database_objects;

/**
 * Domain object to interact with the croquis table on the database
 */
public class DboCroquis {
	/**
	 * Zero until set. cdEstacionamiento holds the same kind of id as DboEstacionamiento, but
	 * nothing here enforces the link.
	 */
	private int cdCroquis;
	private int cdEstacionamiento;
	private String dsDescripcion;
	/**
	 * Stored as given; nothing here checks that it is a URL or a path.
	 */
	private String dsUrl;
	/**
	 * @return the cdCroquis
	 */
	public int getCdCroquis() {
		return cdCroquis;
	}
	/**
	 * @param cdCroquis the cdCroquis to set
	 */
	public void setCdCroquis(int cdCroquis) {
		this.cdCroquis = cdCroquis;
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
