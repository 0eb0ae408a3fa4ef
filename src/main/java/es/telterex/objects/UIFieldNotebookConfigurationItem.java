/*
 * Extends DboCampo with flags used while configuring fields: editing, isOnCharge and alreadyAdded.
 * The no-argument constructor leaves all three false.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboCampo;

public class UIFieldNotebookConfigurationItem extends DboCampo {

	private boolean editing;
	public boolean isEditing() {
		return editing;
	}
	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public UIFieldNotebookConfigurationItem()
	{

		super();

	}
	
	private boolean isOnCharge;

	private boolean alreadyAdded;

	/**
	 * Copies the DboCampo values one by one through setters. It sets isOnCharge to true and
	 * editing to false, while alreadyAdded stays false until set.
	 */
	public UIFieldNotebookConfigurationItem(
			DboCampo campo) 
	{
		
		super();
		
		this.isOnCharge = true;
		this.setCdCampo(campo.getCdCampo());
		this.setCdFormulario(campo.getCdFormulario());
		this.setCdTipoCampo(campo.getCdTipoCampo());
		this.setDsClave(campo.getDsClave());
		this.setDsLabel(campo.getDsLabel());
		this.setDsValoresLista(campo.getDsValoresLista());
		this.setEditing(false);
		this.setNmOrden(campo.getNmOrden());
		this.setRequerido(campo.isRequerido());
		
	}
	
	public boolean isOnCharge() {
		return isOnCharge;
	}

	public void setOnCharge(
			boolean isOnCharge) {
		this.isOnCharge = isOnCharge;
	
	}
	
	public boolean isAlreadyAdded()
	{
		return this.alreadyAdded;
	}
	
	public void setAlreadyAdded(
			boolean added)
	{
		
		this.alreadyAdded = added;
		
	}



}
