// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a geometry kept as a list of vertices.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiVertexGeometry extends Geometry {

	final List<Point> points = new ArrayList<Point>();

	public int getPointCount() {
		return points.size();
	}

	public Point getPoint(int index) {
		return (Point) points.get(index).copy();
	}

	@Override
	public boolean isEmpty() {
		return points.isEmpty();
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		for (Point p : points)
			env.merge(p);
	}

	/** Copies the vertices into target and returns it. */
	<T extends MultiVertexGeometry> T copyPointsTo(T target) {
		for (Point p : points)
			target.points.add((Point) p.copy());
		return target;
	}
}
