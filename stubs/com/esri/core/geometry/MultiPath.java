// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): vertices grouped into paths (a polyline's lines, a polygon's rings).
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends MultiVertexGeometry {

	final List<Integer> pathStarts = new ArrayList<Integer>();

	public void startPath(Point point) {
		pathStarts.add(points.size());
		points.add((Point) point.copy());
	}

	public void lineTo(Point point) {
		points.add((Point) point.copy());
	}

	public int getPathCount() {
		return pathStarts.size();
	}

	/** Index of the first vertex of the path. */
	public int getPathStart(int pathIndex) {
		return pathStarts.get(pathIndex);
	}

	/** Index one past the last vertex of the path. */
	public int getPathEnd(int pathIndex) {
		return pathIndex + 1 < pathStarts.size() ? pathStarts.get(pathIndex + 1) : points.size();
	}

	<T extends MultiPath> T copyPathsTo(T target) {
		target.pathStarts.addAll(pathStarts);
		return copyPointsTo(target);
	}
}
