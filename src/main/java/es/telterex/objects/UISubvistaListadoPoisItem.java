/*
 * Groups a DboEstacionamiento with a graphic id and its list of campo/respuesta pairs, and decides
 * whether the required answers are filled in. The list starts empty and can be replaced by the
 * setter.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboEstacionamiento;

import java.util.ArrayList;

public class UISubvistaListadoPoisItem 
{
	
	private int grapichId;
	
	public int getGrapichId() {
		return grapichId;
	}


	public void setGrapichId(int grapichId) {
		this.grapichId = grapichId;
	}
	
	
	/**
	 * Returns false as soon as a required campo has a null or empty answer text. An empty list
	 * gives true, and a null list gives false.
	 */
	public boolean isRespuestaCompletas()
	{
		boolean completas = false;
		if(this.respuestas != null)
		{
			
			for(UISubvistaCuadernoCampoItem item : this.respuestas)
			{
				// A null answer ends the check in the first clause, so length() is never called on
				// null. getCampo() must be non-null for every item, while getRespuesta() is read
				// only for required ones. Example: a required campo answered "" returns false.
				if((item.getCampo().isRequerido() && item.getRespuesta().getDsRespuesta() == null)
						|| (item.getCampo().isRequerido() && item.getRespuesta().getDsRespuesta().length() == 0))
				{
				
					return false;
				
				}

			}
			
			completas = true;
			
		}
		
		return completas;
		
	}

	private DboEstacionamiento dboEstacionamiento;
	
	public DboEstacionamiento getDboEstacionamiento() {
		return dboEstacionamiento;
	}

	public void setDboEstacionamiento(
			DboEstacionamiento dboEstacionamiento) {
		this.dboEstacionamiento = dboEstacionamiento;
	}


	private ArrayList<UISubvistaCuadernoCampoItem> respuestas = 
			new ArrayList<UISubvistaCuadernoCampoItem>();

	public ArrayList<UISubvistaCuadernoCampoItem> getRespuestasEstacionamiento() {
		return respuestas;
	}

	public void setRespuestasEstacionamiento(
			ArrayList<UISubvistaCuadernoCampoItem> respuestasEstacionamiento) {
		this.respuestas = respuestasEstacionamiento;
	}

}
