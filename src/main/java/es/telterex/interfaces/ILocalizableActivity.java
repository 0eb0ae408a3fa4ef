package es.telterex.interfaces;

import android.location.Location;

/**
 * 
 * Esta interfaz debe de ser implementada por
 * todas las actividades que quieran ser procesadas al
 * llegar una localizacion
 * 
 */
public interface ILocalizableActivity
{
	
	/**
	 * función en la que recibir la localizacion
	 * @param loc, la localizacion capturada
	 */
	void onLocationChanged(
			final Location loc);

}
