/*
 * One row of a choice list: a label, whether it is checked, and the DboRespuesta it goes with. The
 * label field is read and written through getText and setText.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboRespuesta;

public class UIFieldListItem 
{
	
	private String label;
	public String getText() {
		return label;
	}
	public void setText(
			String text) {
		this.label = text;
	}
	private DboRespuesta respuesta;
	public DboRespuesta getRespuesta() {
		return respuesta;
	}
	public void setRespuesta(
			DboRespuesta respuesta) {
		this.respuesta = respuesta;
	}
	private boolean checked;
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * All three values are stored as passed, with no null checks.
	 */
	public UIFieldListItem(String label, boolean isChecked, DboRespuesta respuesta)
	{
		this.label 		= label;
		this.checked 	= isChecked;
		this.respuesta	= respuesta;
	}


}
