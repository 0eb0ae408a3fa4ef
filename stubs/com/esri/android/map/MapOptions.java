// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): the online basemap type, with an optional WGS84 centre and zoom level.
package com.esri.android.map;

public class MapOptions {

	public enum MapType {
		TOPO, STREETS, SATELLITE
	}

	final MapType mapType;
	final double centerLat, centerLng;
	/** The Web Mercator zoom level, or -1 to keep the centre and scale. */
	final int zoom;

	public MapOptions(MapType mapType) {
		this(mapType, 0, 0, -1);
	}

	public MapOptions(MapType mapType, double centerLat, double centerLng, int zoom) {
		this.mapType = mapType;
		this.centerLat = centerLat;
		this.centerLng = centerLng;
		this.zoom = zoom;
	}
}
