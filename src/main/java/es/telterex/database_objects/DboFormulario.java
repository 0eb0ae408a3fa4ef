package es.telterex.database_objects;

import java.util.Calendar;

/**
 * Domain object to interact with the formulario table on the database
 */
public class DboFormulario {
	private int cdFormulario;
	/**
	 * Stored by reference and null until set, so changing the returned Calendar changes this
	 * object too.
	 */
	private Calendar fcAlta;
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
	 * @return the fcAlta
	 */
	public Calendar getFcAlta() {
		return fcAlta;
	}
	/**
	 * @param fcAlta the fcAlta to set
	 */
	public void setFcAlta(Calendar fcAlta) {
		this.fcAlta = fcAlta;
	}
	

}
