// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): licensing; the client id is kept, never checked.
package com.esri.android.runtime;

public class ArcGISRuntime {

	private static String clientId;

	private ArcGISRuntime() {
	}

	public static void setClientId(String id) {
		clientId = id;
	}
}
