// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): one legend entry of a map service layer.
package com.esri.core.map;

import android.graphics.Bitmap;

public class Legend {

	private final String label;
	private final Bitmap image;

	public Legend(String label, Bitmap image) {
		this.label = label;
		this.image = image;
	}

	public String getLabel() {
		return label;
	}

	public Bitmap getImage() {
		return image;
	}
}
