package es.telterex.objects;

import org.json.JSONException;

/**
 * Valores del clinómetro bloqueados en pantalla, con la misma representación json que
 * PRFClinometerValues
 */
public class PRFClinometerStorableValues extends PRFClinometerValues 
{

	public PRFClinometerStorableValues(String json) throws JSONException 
	{
		super(json);
	}

	public PRFClinometerStorableValues(float vX, float vY, float vZ, float dX, float dY, float dZ) 
	{
		super(vX, vY, vZ, dX, dY, dZ);
	}

}
