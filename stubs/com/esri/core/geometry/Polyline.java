// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a line of one or more paths.
package com.esri.core.geometry;

public class Polyline extends MultiPath {

	@Override
	public Geometry copy() {
		return copyPathsTo(new Polyline());
	}
}
