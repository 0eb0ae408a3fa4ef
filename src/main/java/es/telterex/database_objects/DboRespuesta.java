package es.telterex.database_objects;

/**
 * Domain object to interact with the respuesta table on the database
 */
public class DboRespuesta {
	/**
	 * equals and hashCode come from Object, so two instances with the same three ids are still
	 * different entries in a set or map.
	 */
	private int cdFormulario;
	private int cdEstacionamiento;
	private int cdCampo;
	private String dsRespuesta;
	
	/**
	 * @return the dsRespuesta
	 */
	public String getDsRespuesta() {
		return dsRespuesta;
	}
	/**
	 * @param dsRespuesta the dsRespuesta to set
	 */
	public void setDsRespuesta(String dsRespuesta) {
		this.dsRespuesta = dsRespuesta;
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
	/**
	 * @return the cdCampo
	 */
	public int getCdCampo() {
		return cdCampo;
	}
	/**
	 * @param cdCampo the cdCampo to set
	 */
	public void setCdCampo(int cdCampo) {
		this.cdCampo = cdCampo;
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
