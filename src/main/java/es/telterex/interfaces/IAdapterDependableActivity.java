package es.telterex.interfaces;

/**
 * Receives an action from an adapter: the id of the view that was used and the row position or
 * item code that goes with it.
 */
public interface IAdapterDependableActivity {

	/**
	 * Función donde recibir el resultado de las peticiones de información
	 * @param actionableViewId: id de la vista pulsada
	 * @param position: posición o código del elemento
	 */
	void onAdapterActionReceived(int actionableViewId, int position);
}
