// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a unit of measure known by its WKID.
package com.esri.core.geometry;

public abstract class Unit {

	private final int wkid;

	Unit(int wkid) {
		this.wkid = wkid;
	}

	public int getID() {
		return wkid;
	}

	/** Only the metre (9001) is known. */
	public static Unit create(int wkid) {
		if (wkid == 9001)
			return new LinearUnit(9001, 1.0);
		throw new IllegalArgumentException("Unknown unit " + wkid);
	}
}
