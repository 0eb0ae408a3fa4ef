// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): an area bounded by one or more rings.
package com.esri.core.geometry;

public class Polygon extends MultiPath {

	@Override
	public Geometry copy() {
		return copyPathsTo(new Polygon());
	}
}
