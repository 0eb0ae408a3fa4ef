package es.telterex.objects;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO con los valores del clinómetro y su representación json
 */
@SuppressLint("DefaultLocale")
public class PRFClinometerValues 
{

	private float vX;
	public float getvX() {
		return vX;
	}
	public void setvX(float vX) {
		this.vX = vX;
	}
	private float vY;
	public float getvY() {
		return vY;
	}
	public void setvY(float vY) {
		this.vY = vY;
	}
	private float vZ;
	public float getvZ() {
		return vZ;
	}
	public void setvZ(float vZ) {
		this.vZ = vZ;
	}
	private float dX;
	public float getdX() {
		return dX;
	}
	public void setdX(float dX) {
		this.dX = dX;
	}
	private float dY;
	public float getdY() {
		return dY;
	}
	public void setdY(float dY) {
		this.dY = dY;
	}
	private float dZ;
	public float getdZ() {
		return dZ;
	}
	public void setdZ(float dZ) {
		this.dZ = dZ;
	}

	/**
	 * Constructor del DTO a partir del JSON, enviado como string
	 * @param json: un string conteniendo el objeto PRFClinometerValues en forma de Json
	 * @throws JSONException 
	 */
	public PRFClinometerValues(
			String json) throws JSONException 
	{
		// optDouble gives NaN for a missing or non-numeric key, so absent values become Float.NaN
		// rather than throwing.
		JSONObject jsonObject = new JSONObject(json);
		this.vX = (float)jsonObject.optDouble("vX");
		this.vY = (float)jsonObject.optDouble("vY");
		this.vZ = (float)jsonObject.optDouble("vZ");
		this.dX = (float)jsonObject.optDouble("dX");
		this.dY = (float)jsonObject.optDouble("dY");
		this.dZ = (float)jsonObject.optDouble("dZ");

	}

	public PRFClinometerValues(
			float vX, 
			float vY, 
			float vZ, 
			float dX,
			float dY, 
			float dZ) 
	{
		super();
		this.vX = vX;
		this.vY = vY;
		this.vZ = vZ;
		this.dX = dX;
		this.dY = dY;
		this.dZ = dZ;
	}

	/**
	 * Serializa el objeto en formato Json
	 * @return string de texto conteniendo el objeto PRFClinometerValues en formato Json
	 */
	public String toJson()
	{
		// Keys are written without quotes; org.json's JSONObject, used by the String constructor,
		// still accepts them.
		String template = "{vX:%s, vY:%s, vZ:%s, dX:%s, dY:%s, dZ:%s}";
		// %.2f uses the default locale, so the comma is replaced to keep valid JSON numbers. For
		// example, 1.5f in a Spanish locale gives "1,50", which becomes "1.50".
		String vX = String.format("%.2f", this.vX);
		vX = vX.replace(		"," , 
								"."
						); 
		String vY = String.format("%.2f", this.vY);
		vY = vY.replace(		"," , 
								"."
						); 
		String vZ = String.format("%.2f", this.vZ);
		vZ = vZ.replace(		"," , 
								"."
						); 
		String dX = String.format("%.2f", this.dX);
		dX = dX.replace(		"," , 
								"."
						); 
		String dY = String.format("%.2f", this.dY);
		dY = dY.replace(		"," , 
								"."
						); 
		String dZ = String.format("%.2f", this.dZ);
		dZ = dZ.replace(		"," , 
								"."
						); 
		return String.format(template, vX, vY, vZ, dX, dY, dZ);
	}

}
