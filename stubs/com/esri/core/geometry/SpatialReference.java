// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a spatial reference known by its WKID.
package com.esri.core.geometry;

public class SpatialReference {

	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
