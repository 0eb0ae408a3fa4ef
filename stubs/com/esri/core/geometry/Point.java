// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a point; empty while it has no coordinates.
package com.esri.core.geometry;

public class Point extends Geometry {

	private double x = Double.NaN;
	private double y = Double.NaN;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public Geometry copy() {
		return new Point(x, y);
	}

	@Override
	public boolean isEmpty() {
		return Double.isNaN(x) || Double.isNaN(y);
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		env.merge(this);
	}
}
