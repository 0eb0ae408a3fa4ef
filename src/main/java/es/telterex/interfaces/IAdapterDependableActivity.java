package es.telterex.interfaces;

/**
 * Receives the outcome of a requested action; errCode tells the implementer how that action ended.
 */
public interface IAdapterDependableActivity {

	/**
	 * Función donde recibir el resultado de las peticiones de información
	 * @param act: actividad llamada
	 * @param errCode: código de resultado
	 */
	void onAdapterActionReceived(int act, int errCode);
}
