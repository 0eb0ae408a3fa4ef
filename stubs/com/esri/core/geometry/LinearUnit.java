// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a unit of length.
package com.esri.core.geometry;

public class LinearUnit extends Unit {

	final double metres;

	LinearUnit(int wkid, double metres) {
		super(wkid);
		this.metres = metres;
	}
}
