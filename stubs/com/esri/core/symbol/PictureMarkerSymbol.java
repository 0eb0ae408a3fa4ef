// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a point drawn as a picture.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/** The picture's intrinsic width in pixels. */
	public float getWidth() {
		return drawable.getIntrinsicWidth();
	}

	public float getHeight() {
		return drawable.getIntrinsicHeight();
	}
}
