package es.telterex.interfaces;

/**
 * Called each time the online/offline setting changes, with the new value.
 */
public interface IOnlinePreferencesChanged 
{
	/**
	 * función lanzada cada vez que se cambie el setting de online/offline
	 * @param newPref: nuevo valor de la preferencia
	 */
	void onPreferenceChange(boolean newPref);
}
