// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): reads decimal-degree text into a point.
package com.esri.core.geometry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoordinateConversion {

	/** Latitude then longitude, each a number followed by its hemisphere letter, e.g. "40.400000N -3.700000W". */
	private static final Pattern DECIMAL_DEGREES = Pattern.compile("\\s*[+-]?(\\d+(?:\\.\\d*)?)\\s*([NS])\\s+[+-]?(\\d+(?:\\.\\d*)?)\\s*([EW])\\s*", Pattern.CASE_INSENSITIVE);

	private CoordinateConversion() {
	}

	/**
	 * Each number's magnitude is signed by its letter (S and W negative), whatever sign it is
	 * written with. Returns the point projected into sr, or an empty point when the text cannot be
	 * read or the WKID is unknown.
	 */
	public static Point decimalDegreesToPoint(String coordinates, SpatialReference sr) {
		Matcher m = DECIMAL_DEGREES.matcher(coordinates == null ? "" : coordinates);
		if (!m.matches())
			return new Point();
		double latitude = Double.parseDouble(m.group(1)) * (m.group(2).equalsIgnoreCase("S") ? -1 : 1);
		double longitude = Double.parseDouble(m.group(3)) * (m.group(4).equalsIgnoreCase("W") ? -1 : 1);
		if (latitude > 90 || longitude > 180 || latitude < -90 || longitude < -180)
			return new Point();
		try {
			return GeometryEngine.project(longitude, latitude, sr);
		} catch (GeometryException e) {
			return new Point();
		}
	}
}
