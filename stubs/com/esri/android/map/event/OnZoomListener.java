// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): told before and after every change of the map scale.
package com.esri.android.map.event;

public interface OnZoomListener {

	/** factor is the old scale over the new one (above 1 when zooming in); the pivot is in screen pixels. */
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
