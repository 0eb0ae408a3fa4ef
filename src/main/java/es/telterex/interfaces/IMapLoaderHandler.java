package es.telterex.interfaces;

/**
 * Tells the implementer that the maps list has loaded, with how many maps are active and how many
 * are available.
 */
public interface IMapLoaderHandler 
{
	/**
	 * función que indica el final de la carga de un mapa
	 * @param mapasActivos: número de mapas activos
	 * @param mapasDisponibles: número de mapas disponibles
	 */
	public void onActionFinished(int mapasActivos, int mapasDisponibles);
}
