// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): told when a map view or a layer is ready or has failed.
package com.esri.android.map.event;

public interface OnStatusChangedListener {

	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}
