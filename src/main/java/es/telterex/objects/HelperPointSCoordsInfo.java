/*
 * Extends HelperPoint with the DboSCoordenadas record that goes with the point, kept next to its
 * formatted coordinates.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboSCoordenadas;

public class HelperPointSCoordsInfo extends HelperPoint {

	private DboSCoordenadas dboSCoordenadas;

	public DboSCoordenadas getDboSCoordenadas() {
		return dboSCoordenadas;
	}

	public void setDboSCoordenadas(
			DboSCoordenadas dboSCoordenadas)
	{
		this.dboSCoordenadas = dboSCoordenadas;
	}

}
