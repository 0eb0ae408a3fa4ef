/*
 * Ten-second timeout and map server URL templates on a base address that the ingeotab.maps.url
 * system property can replace; each %s takes a folder or service path.
 */
package es.telterex.http_operations;

/**
 * Constantes de la conexión http con el servidor de mapas
 *
 */
public class HttpConstants 
{
	public static final int CONNECTION_TIMEOUT = 1000*10;
	private static final String BASE = System.getProperty("ingeotab.maps.url", "http://mapas.telterex.es/gis/rest/services");
	public static final String URL_MAPS_FOLDER_SERVICE_MAPSERVER = BASE + "/%s/MapServer?f=json";
	public static final String URL_MAP_SERVER = BASE + "/%s/MapServer";
	public static final String URL_MAPS_FOLDERS = BASE + "/?f=json";
	public static final String URL_MAPS_FOLDER_SERVICES = BASE + "/%s?f=json";
}
