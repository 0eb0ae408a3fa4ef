// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): graphics kept under ids, in draw order.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId;

	public GraphicsLayer() {
		super(null);
	}

	/** Returns the new graphic's id, never reused. */
	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	public void updateGraphic(int id, Symbol symbol) {
		Graphic g = graphics.get(id);
		if (g != null)
			graphics.put(id, new Graphic(g.getGeometry(), symbol));
	}

	public void updateGraphic(int id, Geometry geometry) {
		Graphic g = graphics.get(id);
		if (g != null)
			graphics.put(id, new Graphic(geometry, g.getSymbol()));
	}

	/** An unknown id (or -1) is ignored. */
	public void removeGraphic(int id) {
		graphics.remove(id);
	}

	public void removeAll() {
		graphics.clear();
	}

	/** Null for an unknown id. */
	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		return toArray(new ArrayList<Integer>(graphics.keySet()));
	}

	/** The ids of the graphics within tolerance screen pixels of the screen point, topmost first. */
	public int[] getGraphicIDs(float x, float y, int tolerance) {
		List<Integer> hits = new ArrayList<Integer>();
		if (map != null)
			for (Map.Entry<Integer, Graphic> e : graphics.entrySet())
				if (distance(e.getValue().getGeometry(), x, y) <= tolerance)
					hits.add(0, e.getKey());
		return toArray(hits);
	}

	private static int[] toArray(List<Integer> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i);
		return ids;
	}

	/** Screen distance to a line's segments, or to the geometry's bounding box. */
	private double distance(Geometry g, float x, float y) {
		double d = Double.POSITIVE_INFINITY;
		if (g instanceof MultiPath) {
			MultiPath m = (MultiPath) g;
			for (int p = 0; p < m.getPathCount(); p++) {
				int end = m.getPathEnd(p);
				for (int i = m.getPathStart(p); i < end; i++)
					d = Math.min(d, segment(x, y, map.toScreenPoint(m.getPoint(i)), map.toScreenPoint(m.getPoint(Math.min(i + 1, end - 1)))));
			}
			return d;
		}
		Envelope e = new Envelope();
		g.queryEnvelope(e);
		if (e.isEmpty())
			return d;
		Point a = map.toScreenPoint(new Point(e.getXMin(), e.getYMax())), b = map.toScreenPoint(new Point(e.getXMax(), e.getYMin()));
		return Math.hypot(Math.max(0, Math.max(a.getX() - x, x - b.getX())), Math.max(0, Math.max(a.getY() - y, y - b.getY())));
	}

	private static double segment(float x, float y, Point a, Point b) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / len));
		return Math.hypot(x - a.getX() - t * dx, y - a.getY() - t * dy);
	}
}
