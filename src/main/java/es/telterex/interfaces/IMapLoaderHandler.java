package es.telterex.interfaces;

/**
 * Tells the implementer that a map load has ended, with which action ran and its result code.
 */
public interface IMapLoaderHandler 
{
	/**
	 * función que indica el final de la carga de un mapa
	 * @param act: actividad llamada
	 * @param errCode: código de resultado
	 */
	public void onActionFinished(int act, int errCode);
}
