package es.telterex.database_objects;

/**
 * Domain object to interact with the sistema_coordenadas table on the database
 */
public class DboSCoordenadas {
	private int cdSCoordenadas;
	private String dsSCoordenas;
	/**
	 * Plain int with no range check. It is 0 when never set, and this class cannot tell that apart
	 * from a stored 0.
	 */
	private int wkid;
	/**
	 * @return the cdSCoordenadas
	 */
	public int getCdSCoordenadas() {
		return cdSCoordenadas;
	}
	/**
	 * @param cdSCoordenadas the cdSCoordenadas to set
	 */
	public void setCdSCoordenadas(int cdSCoordenadas) {
		this.cdSCoordenadas = cdSCoordenadas;
	}
	/**
	 * @return the dsSCoordenas
	 */
	public String getDsSCoordenas() {
		return dsSCoordenas;
	}
	/**
	 * @param dsSCoordenas the dsSCoordenas to set
	 */
	public void setDsSCoordenas(String dsSCoordenas) {
		this.dsSCoordenas = dsSCoordenas;
	}
	/**
	 * @return the wkid
	 */
	public int getWkid() {
		return wkid;
	}
	/**
	 * @param wkid the wkid to set
	 */
	public void setWkid(int wkid) {
		this.wkid = wkid;
	}
	

}
