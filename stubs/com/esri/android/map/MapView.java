// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): the map view; it keeps the map state (Web Mercator centre and scale, layers) and draws no tiles.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

public class MapView extends ViewGroup {

	/** Metres per pixel at level 0 of the 256-pixel Web Mercator tiling; each level halves it. */
	private static final double LEVEL0_RESOLUTION = 156543.03392804097;
	/** Scale = resolution * DPI / metres per inch. */
	private static final double SCALE_PER_RESOLUTION = 96 / 0.0254;
	private static final int MAX_LEVEL = 19;

	private final SpatialReference spatialReference = SpatialReference.create(102100);
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout();
	private Layer basemap;
	private double centerX, centerY, scale = scaleOf(0);
	private boolean initPosted, loaded;
	private OnStatusChangedListener statusListener;
	private OnZoomListener zoomListener;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new MapOnTouchListener(context, this));
	}

	private static double scaleOf(int level) {
		return LEVEL0_RESOLUTION / (1 << level) * SCALE_PER_RESOLUTION;
	}

	/** INITIALIZED goes to the listener once, on the main thread, after the first layout. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!initPosted) {
			initPosted = true;
			post(() -> {
				loaded = true;
				if (statusListener != null)
					statusListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
			});
		}
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		zoomListener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public double getScale() {
		return scale;
	}

	/** Map units (metres) per pixel. */
	public double getResolution() {
		return scale / SCALE_PER_RESOLUTION;
	}

	/** The scale of zoom level 0. */
	public double getMinScale() {
		return scaleOf(0);
	}

	/** The scale of the deepest zoom level. */
	public double getMaxScale() {
		return scaleOf(MAX_LEVEL);
	}

	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	/** The visible area. */
	public Polygon getExtent() {
		double w = getWidth() / 2.0 * getResolution(), h = getHeight() / 2.0 * getResolution();
		Polygon p = new Polygon();
		p.startPath(new Point(centerX - w, centerY - h));
		p.lineTo(new Point(centerX - w, centerY + h));
		p.lineTo(new Point(centerX + w, centerY + h));
		p.lineTo(new Point(centerX + w, centerY - h));
		return p;
	}

	/** The map point under the screen pixel; null until the map is initialized. */
	public Point toMapPoint(float screenX, float screenY) {
		if (!loaded)
			return null;
		return new Point(centerX + (screenX - getWidth() / 2.0) * getResolution(), centerY - (screenY - getHeight() / 2.0) * getResolution());
	}

	public Point toScreenPoint(Point mapPoint) {
		return new Point(getWidth() / 2.0 + (mapPoint.getX() - centerX) / getResolution(), getHeight() / 2.0 - (mapPoint.getY() - centerY) / getResolution());
	}

	private double clampScale(double s) {
		return Math.max(getMaxScale(), Math.min(getMinScale(), s));
	}

	private void setView(double x, double y, double newScale) {
		setView(x, y, newScale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Every scale change goes through here, between the zoom listener's pre and post actions. */
	private void setView(double x, double y, double newScale, float pivotX, float pivotY) {
		newScale = clampScale(newScale);
		boolean zoom = newScale != scale && zoomListener != null;
		double factor = scale / newScale;
		if (zoom)
			zoomListener.preAction(pivotX, pivotY, factor);
		centerX = x;
		centerY = y;
		scale = newScale;
		invalidate();
		if (zoom)
			zoomListener.postAction(pivotX, pivotY, factor);
	}

	/** Zooms by the factor (above 1 zooms in), keeping the map point under the screen pivot in place. */
	void zoom(double factor, float pivotX, float pivotY) {
		double s = clampScale(scale / factor), k = s / scale, r = getResolution();
		double px = centerX + (pivotX - getWidth() / 2.0) * r, py = centerY - (pivotY - getHeight() / 2.0) * r;
		setView(px + (centerX - px) * k, py + (centerY - py) * k, s, pivotX, pivotY);
	}

	/** Moves the map with a drag of dx, dy screen pixels. */
	void pan(float dx, float dy) {
		setView(centerX - dx * getResolution(), centerY + dy * getResolution(), scale);
	}

	public void centerAt(Point center, boolean animated) {
		setView(center.getX(), center.getY(), scale);
	}

	/** Centres on a WGS84 latitude and longitude. */
	public void centerAt(double latitude, double longitude, boolean animated) {
		centerAt(GeometryEngine.project(longitude, latitude, spatialReference), animated);
	}

	public void setScale(double scale, boolean animated) {
		setView(centerX, centerY, scale);
	}

	public void zoomToScale(Point center, double scale) {
		setView(center.getX(), center.getY(), scale);
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0, false);
	}

	public void setExtent(Geometry geometry, int padding) {
		setExtent(geometry, padding, false);
	}

	/** Fits the geometry's envelope into the view less padding pixels on each side. */
	public void setExtent(Geometry geometry, int padding, boolean animated) {
		Envelope e = new Envelope();
		geometry.queryEnvelope(e);
		if (e.isEmpty())
			return;
		double r = Math.max(e.getWidth() / Math.max(1, getWidth() - 2 * padding), e.getHeight() / Math.max(1, getHeight() - 2 * padding));
		setView(e.getCenter().getX(), e.getCenter().getY(), r * SCALE_PER_RESOLUTION);
	}

	/** Puts the online basemap of the type at the bottom (index 0) and goes to the options' centre and zoom level, if any. */
	public boolean setMapOptions(MapOptions options) {
		if (basemap == null)
			basemap = new Layer(null) {
			};
		basemap.setName(options.mapType.name());
		if (!layers.contains(basemap))
			addLayer(basemap, 0);
		if (options.zoom >= 0)
			zoomToScale(GeometryEngine.project(options.centerLng, options.centerLat, spatialReference), scaleOf(options.zoom));
		return true;
	}

	public int addLayer(Layer layer) {
		return addLayer(layer, layers.size());
	}

	/** Inserts the layer at the index (0 is the bottom); a null layer is ignored. */
	public int addLayer(Layer layer, int index) {
		if (layer == null)
			return -1;
		index = Math.max(0, Math.min(layers.size(), index));
		layers.add(index, layer);
		layer.added(this);
		invalidate();
		return index;
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
		invalidate();
	}

	/** All layers in draw order, the bottom first. */
	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}

	/** The layer made from the URL or file path, or null. */
	public Layer getLayerByURL(String url) {
		for (Layer l : layers)
			if (url != null && url.equals(l.getUrl()))
				return l;
		return null;
	}

	public Callout getCallout() {
		return callout;
	}

	/** A bitmap of the view as drawn. */
	public Bitmap getDrawingMapCache(float x, float y, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-x, -y);
		draw(canvas);
		return bitmap;
	}

	public boolean enableWrapAround(boolean enable) {
		return true;
	}

	public void pause() {
	}

	public void unpause() {
	}
}
