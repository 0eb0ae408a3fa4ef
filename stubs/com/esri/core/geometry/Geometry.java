// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): base of every geometry.
package com.esri.core.geometry;

public abstract class Geometry {

	public abstract Geometry copy();

	public abstract boolean isEmpty();

	/** Fills env with this geometry's bounding box (empty when the geometry is). */
	public abstract void queryEnvelope(Envelope env);
}
