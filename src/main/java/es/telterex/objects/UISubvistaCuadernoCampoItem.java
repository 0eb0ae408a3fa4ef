/*
 * Pairs a DboCampo with its DboRespuesta, both stored and returned as passed.
 * UISubvistaListadoPoisItem reads these pairs when it checks required entries.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboRespuesta;

public class UISubvistaCuadernoCampoItem {

	DboCampo campo;

	public DboCampo getCampo() {
		return campo;
	}

	public void setCampo(
			DboCampo campo) {
		this.campo = campo;
	}

	DboRespuesta respuesta;

	public DboRespuesta getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(
			DboRespuesta respuesta) {
		this.respuesta = respuesta;
	}

	/**
	 * Constructor
	 * @param campo
	 * @param respuesta
	 */
	public UISubvistaCuadernoCampoItem(
			DboCampo campo, 
			DboRespuesta respuesta) 
	{
		this.campo		=	campo;
		this.respuesta	=	respuesta;
	}



}
