// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): the tile export of a tiled map service, made locally; nothing is fetched and the credentials are not checked.
package com.esri.core.tasks.tilecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Properties;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

/**
 * The tile package written is a Properties text file: a comment line, then wkid=102100, xmin, ymin,
 * xmax, ymax (Web Mercator), minLevel, maxLevel and url (the source service).
 */
public class ExportTileCacheTask {

	/** Average size of one 256-pixel tile, used for the estimate. */
	static final long AVERAGE_TILE_BYTES = 20 * 1024;
	/** Half the width of the Web Mercator world, in metres. */
	private static final double ORIGIN = 20037508.342789244;

	private final String url;

	public ExportTileCacheTask(String url, UserCredentials credentials) {
		this.url = url;
	}

	/** Calls back on a background thread with the estimated size in bytes (a Long). */
	public void estimateTileCacheSize(final ExportTileCacheParameters params, final CallbackListener<Long> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Envelope e = webMercatorExtent(params);
					long tiles = 0;
					for (int level = params.minLevel; !e.isEmpty() && level <= params.maxLevel; level++) {
						int n = 1 << level;
						double size = 2 * ORIGIN / n;
						tiles += (long) (tile(e.getXMax() + ORIGIN, size, n) - tile(e.getXMin() + ORIGIN, size, n) + 1)
								* (tile(ORIGIN - e.getYMin(), size, n) - tile(ORIGIN - e.getYMax(), size, n) + 1);
					}
					callback.onCallback(tiles * AVERAGE_TILE_BYTES);
				} catch (RuntimeException ex) {
					callback.onError(ex);
				}
			}
		}).start();
	}

	/** Index of the tile holding the offset from the world's edge, within 0..n-1. */
	private static int tile(double offset, double size, int n) {
		return (int) Math.max(0, Math.min(n - 1, Math.floor(offset / size)));
	}

	private static Envelope webMercatorExtent(ExportTileCacheParameters params) {
		Envelope e = new Envelope();
		GeometryEngine.project(params.areaOfInterest, params.outSpatialReference, SpatialReference.create(102100)).queryEnvelope(e);
		return e;
	}

	/**
	 * Writes the tile package to path + ".part", renames it to path, then calls back on a
	 * background thread: statusCallback with "EXECUTING" and "COMPLETED", callback with the path.
	 */
	public void generateTileCache(final ExportTileCacheParameters params, final CallbackListener<String> statusCallback, final CallbackListener<String> callback, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					statusCallback.onCallback("EXECUTING");
					Envelope e = webMercatorExtent(params);
					File part = new File(path + ".part");
					Writer w = new OutputStreamWriter(new FileOutputStream(part), "ISO-8859-1");
					try {
						w.write("# Tile package of the ArcGIS Runtime stand-in (stubs/): extent in Web Mercator, no tiles\n"
								+ "wkid=102100\nxmin=" + plain(e.getXMin()) + "\nymin=" + plain(e.getYMin())
								+ "\nxmax=" + plain(e.getXMax()) + "\nymax=" + plain(e.getYMax())
								+ "\nminLevel=" + params.minLevel + "\nmaxLevel=" + params.maxLevel + "\nurl=" + url + "\n");
					} finally {
						w.close();
					}
					if (!part.renameTo(new File(path)))
						throw new IOException("Cannot rename " + part + " to " + path);
					statusCallback.onCallback("COMPLETED");
					callback.onCallback(path);
				} catch (Exception ex) {
					callback.onError(ex);
				}
			}
		}).start();
	}

	private static String plain(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}

	/** Reads the extent (Web Mercator) of a tile package written in this format, or null when it cannot. */
	public static Envelope readPackageExtent(String path) {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			return new Envelope(Double.parseDouble(p.getProperty("xmin")), Double.parseDouble(p.getProperty("ymin")),
					Double.parseDouble(p.getProperty("xmax")), Double.parseDouble(p.getProperty("ymax")));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
