// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a set of points.
package com.esri.core.geometry;

public class MultiPoint extends MultiVertexGeometry {

	public void add(Point point) {
		points.add((Point) point.copy());
	}

	@Override
	public Geometry copy() {
		return copyPointsTo(new MultiPoint());
	}
}
