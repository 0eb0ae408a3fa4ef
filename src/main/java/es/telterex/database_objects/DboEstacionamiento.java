package es.telterex.database_objects;

import java.util.Calendar;

/**
 * Domain object to interact with the estacionamiento table on the database
 */
public class DboEstacionamiento {
	private int cdEstacionamiento;
	private int cdFormulario;
	/**
	 * Coordinates are kept as text, so nothing here parses them or checks range or precision;
	 * empty or malformed values pass through unchanged.
	 */
	private String coordsX;
	private String coordsY;
	private String coordsZ;
	private int cdSistemaCoordenadas;
	/**
	 * Calendar is mutable and stored by reference, so the getter returns the same instance and a
	 * caller that changes it also changes this object.
	 */
	private Calendar fcEstacionamiento;
	/**
	 * Plain int with no range check, and 0 when never set.
	 */
	private int nmError;
	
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
	/**
	 * @return the fcEstacionamiento
	 */
	public Calendar getFcEstacionamiento() {
		return fcEstacionamiento;
	}
	/**
	 * @param fcEstacionamiento the fcEstacionamiento to set
	 */
	public void setFcEstacionamiento(Calendar fcEstacionamiento) {
		this.fcEstacionamiento = fcEstacionamiento;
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
	 * @return the nmError
	 */
	public int getNmError() {
		return nmError;
	}
	/**
	 * @param nmError the nmError to set
	 */
	public void setNmError(int nmError) {
		this.nmError = nmError;
	}
	/**
	 * @return the cdFormulario
	 */
	public int getCdFormulario() {
		return cdFormulario;
	}
	/**
	 * @param cdFormulario the cdFormulario to set
	 */
	public void setCdFormulario(int cdFormulario) {
		this.cdFormulario = cdFormulario;
	}
	
	

}
