// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): the map view's pop-up; it keeps only whether it is shown.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {

	private boolean showing;

	Callout() {
	}

	public void show(Point location, View content) {
		showing = true;
	}

	public void hide() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}
}
