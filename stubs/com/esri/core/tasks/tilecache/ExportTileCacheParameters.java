// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): what a tile export covers.
package com.esri.core.tasks.tilecache;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

public class ExportTileCacheParameters {

	final int minLevel;
	final int maxLevel;
	final Geometry areaOfInterest;
	final SpatialReference outSpatialReference;

	/** areaOfInterest is in outSpatialReference (the map's). */
	public ExportTileCacheParameters(boolean createAsTilePackage, int minLevelOfDetail, int maxLevelOfDetail, Geometry areaOfInterest, SpatialReference outSpatialReference) {
		this.minLevel = minLevelOfDetail;
		this.maxLevel = maxLevelOfDetail;
		this.areaOfInterest = areaOfInterest;
		this.outSpatialReference = outSpatialReference;
	}
}
