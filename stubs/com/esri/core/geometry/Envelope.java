// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): an axis-aligned rectangle; empty until given coordinates.
package com.esri.core.geometry;

/**
 * Coordinates stay NaN while empty, so getWidth and getHeight give NaN then; setCoords orders each
 * pair, and copy, queryEnvelope and merge(Envelope) all build through merge(Point).
 */
public class Envelope extends Geometry {

	private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = Math.min(xmin, xmax);
		this.ymin = Math.min(ymin, ymax);
		this.xmax = Math.max(xmin, xmax);
		this.ymax = Math.max(ymin, ymax);
	}

	public void setEmpty() {
		xmin = ymin = xmax = ymax = Double.NaN;
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public double getWidth() {
		return xmax - xmin;
	}

	public double getHeight() {
		return ymax - ymin;
	}

	public Point getCenter() {
		return isEmpty() ? new Point() : new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	/** Grows this envelope to hold the point (an empty point changes nothing). */
	public void merge(Point p) {
		if (p.isEmpty())
			return;
		if (isEmpty())
			setCoords(p.getX(), p.getY(), p.getX(), p.getY());
		else
			setCoords(Math.min(xmin, p.getX()), Math.min(ymin, p.getY()), Math.max(xmax, p.getX()), Math.max(ymax, p.getY()));
	}

	public void merge(Envelope e) {
		if (!e.isEmpty()) {
			merge(new Point(e.xmin, e.ymin));
			merge(new Point(e.xmax, e.ymax));
		}
	}

	@Override
	public Geometry copy() {
		Envelope e = new Envelope();
		e.merge(this);
		return e;
	}

	@Override
	public boolean isEmpty() {
		return Double.isNaN(xmin);
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		env.merge(this);
	}
}
