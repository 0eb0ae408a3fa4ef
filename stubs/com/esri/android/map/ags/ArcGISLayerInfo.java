// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): one layer of a map service, with its legend.
package com.esri.android.map.ags;

import java.util.List;

import com.esri.core.map.Legend;

public class ArcGISLayerInfo {

	private final int id;
	private final String name;
	private final List<Legend> legend;

	ArcGISLayerInfo(int id, String name, List<Legend> legend) {
		this.id = id;
		this.name = name;
		this.legend = legend;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Legend> getLegend() {
		return legend;
	}
}
