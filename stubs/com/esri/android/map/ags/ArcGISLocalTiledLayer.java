// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a tile package on disk; it draws no tiles.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;
import com.esri.core.tasks.tilecache.ExportTileCacheTask;

public class ArcGISLocalTiledLayer extends Layer {

	/** Half the width of the Web Mercator world, in metres. */
	private static final double WORLD = 20037508.342789244;

	/** The full extent is the one written in the package, or the whole world when it cannot be read. */
	public ArcGISLocalTiledLayer(String path) {
		super(path);
		Envelope e = ExportTileCacheTask.readPackageExtent(path);
		fullExtent = e != null ? e : new Envelope(-WORLD, -WORLD, WORLD, WORLD);
	}
}
