/*
 * Holds a point as ready-to-show text. The coordinate setters take doubles and store them through
 * String.format in the default locale. Latitude and longitude get three decimals and altitude two.
 * The float error value is kept as given.
 */
package es.telterex.objects;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class HelperPoint 
{
	private String latitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) 
	{
		// Rounds to three decimals, so 40.41678 becomes "40.417". In a locale that writes decimals
		// with a comma it becomes "40,417".
		this.latitude = String.format("%.3f", latitude);
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(
			double longitude)
	{
		this.longitude = String.format("%.3f", longitude);
	}

	/**
	 * @return the altiude
	 */
	public String getAltiude()
	{
		return altiude;
	}

	/**
	 * @param altiude the altiude to set
	 */
	public void setAltiude(double altiude) 
	{
		this.altiude = String.format("%.2f", altiude);
	}

	public float getNmError() 
	{
		return nmError;
	}

	public void setNmError(
			float nmError) 
	{
		this.nmError = nmError;
	}

	private String longitude;

	private String altiude;

	private float nmError;

}
