package es.telterex.database_objects;

/**
 * Domain object to interact with the campo table on the database
 */
public class DboCampo {
	/**
	 * The ids and nmOrden start at 0 and isRequerido at false until set, so an unset object looks
	 * the same as one loaded with those values.
	 */
	private int cdCampo;
	private int cdFormulario;
	private String dsClave;
	private String dsLabel;
	private boolean isRequerido;
	/**
	 * Holds a value of the kind kept in DboTipoCampo.cdTipoCampo; nothing here checks that such a
	 * row exists.
	 */
	private int cdTipoCampo;
	private int nmOrden;
	
	/**
	 * Kept as one raw string; this class does no splitting or format check on it.
	 */
	private String dsValoresLista;

	/**
	 * @return the cd_campo
	 */
	public int getCdCampo() {
		return cdCampo;
	}

	/**
	 * @param cdCampo the cd_campo to set
	 */
	public void setCdCampo(int cdCampo) {
		this.cdCampo = cdCampo;
	}

	/**
	 * @return the ds_clave
	 */
	public String getDsClave() {
		return dsClave;
	}

	/**
	 * @param dsClave the ds_clave to set
	 */
	public void setDsClave(String dsClave) {
		this.dsClave = dsClave;
	}

	/**
	 * @return the is_requerido
	 */
	public boolean isRequerido() {
		return isRequerido;
	}

	/**
	 * @param isRequerido the is_requerido to set
	 */
	public void setRequerido(boolean isRequerido) {
		this.isRequerido = isRequerido;
	}

	/**
	 * @return the cd_tipo_campo
	 */
	public int getCdTipoCampo() {
		return cdTipoCampo;
	}

	/**
	 * @param cdTipoCampo the cd_tipo_campo to set
	 */
	public void setCdTipoCampo(int cdTipoCampo) {
		this.cdTipoCampo = cdTipoCampo;
	}

	/**
	 * @return the cd_formulario
	 */
	public int getCdFormulario() {
		return cdFormulario;
	}

	/**
	 * @param cdFormulario the cd_formulario to set
	 */
	public void setCdFormulario(int cdFormulario) {
		this.cdFormulario = cdFormulario;
	}

	/**
	 * @return the nmOrden
	 */
	public int getNmOrden() {
		return nmOrden;
	}

	/**
	 * @param nmOrden the nmOrden to set
	 */
	public void setNmOrden(int nmOrden) {
		this.nmOrden = nmOrden;
	}

	/**
	 * @return the dsLabel
	 */
	public String getDsLabel() {
		return dsLabel;
	}

	/**
	 * @param dsLabel the dsLabel to set
	 */
	public void setDsLabel(String dsLabel) {
		this.dsLabel = dsLabel;
	}

	/**
	 * @return the dsValoresLista
	 */
	public String getDsValoresLista() {
		return dsValoresLista;
	}

	/**
	 * @param dsValoresLista the dsValoresLista to set
	 */
	public void setDsValoresLista(String dsValoresLista) {
		this.dsValoresLista = dsValoresLista;
	}
	
	

}
