package es.telterex.database_objects;

/**
 * Domain object to interact with the tipo_campo table on the database
 */
public class DboTipoCampo {
	/**
	 * DboCampo.cdTipoCampo holds this id as a copied value, so changing it here does not update
	 * any DboCampo.
	 */
	private int cdTipoCampo;
	private String dsTipoCampo;
	/**
	 * @return the cdTipoCampo
	 */
	public int getCdTipoCampo() {
		return cdTipoCampo;
	}
	/**
	 * @param cdTipoCampo the cdTipoCampo to set
	 */
	public void setCdTipoCampo(int cdTipoCampo) {
		this.cdTipoCampo = cdTipoCampo;
	}
	/**
	 * @return the dsTipoCampo
	 */
	public String getDsTipoCampo() {
		return dsTipoCampo;
	}
	/**
	 * @param dsTipoCampo the dsTipoCampo to set
	 */
	public void setDsTipoCampo(String dsTipoCampo) {
		this.dsTipoCampo = dsTipoCampo;
	}
	

}
