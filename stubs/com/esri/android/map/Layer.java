// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): base of the map layers.
package com.esri.android.map;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;

public abstract class Layer {

	private final String url;
	private String name;
	private float opacity = 1;
	private boolean visible = true;
	private double minScale, maxScale;
	private boolean initialized;
	private OnStatusChangedListener listener;
	/** In the map's spatial reference; null while unknown. */
	protected Envelope fullExtent;
	/** The map view the layer was first added to. */
	MapView map;

	protected Layer(String url) {
		this.url = url;
	}

	void added(MapView mapView) {
		if (map == null) {
			map = mapView;
			initialize(mapView);
		}
	}

	/** Runs when the layer is first added to a map view; this layer is ready at once. */
	protected void initialize(MapView mapView) {
		notifyStatus(STATUS.INITIALIZED);
	}

	/** Tells the listener on the main thread. */
	protected void notifyStatus(final STATUS status) {
		new Handler(Looper.getMainLooper()).post(() -> {
			initialized |= status == STATUS.INITIALIZED;
			if (listener != null)
				listener.onStatusChanged(this, status);
		});
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.listener = listener;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** The URL or file path the layer was made from (null for a graphics layer). */
	public String getUrl() {
		return url;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}
}
