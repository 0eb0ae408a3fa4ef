// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a failed geometry operation (unchecked).
package com.esri.core.geometry;

public class GeometryException extends RuntimeException {

	public GeometryException(String message) {
		super(message);
	}
}
