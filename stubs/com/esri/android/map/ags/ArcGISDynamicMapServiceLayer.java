// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a map server's layer; it reads the service's JSON and draws no images.
package com.esri.android.map.ags;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Legend;

/**
 * Both JSON reads share the read helper: initialize fills fullExtent on a new thread and reports
 * through notifyStatus, while retrieveLegendInfo runs on the caller's thread and sets layers only
 * after every entry has parsed, so a failure leaves the previous array.
 */
public class ArcGISDynamicMapServiceLayer extends Layer {

	private ArcGISLayerInfo[] layers;

	public ArcGISDynamicMapServiceLayer(String url) {
		super(url);
	}

	/** Reads the full extent from url?f=json off the main thread, then reports INITIALIZED, or INITIALIZATION_FAILED. */
	@Override
	protected void initialize(final MapView mapView) {
		new Thread(() -> {
			try {
				JSONObject json = read(getUrl() + "?f=json").getJSONObject("fullExtent");
				Envelope e = new Envelope(json.getDouble("xmin"), json.getDouble("ymin"), json.getDouble("xmax"), json.getDouble("ymax"));
				Envelope extent = new Envelope();
				GeometryEngine.project(e, SpatialReference.create(json.getJSONObject("spatialReference").getInt("wkid")), mapView.getSpatialReference()).queryEnvelope(extent);
				fullExtent = extent;
				notifyStatus(STATUS.INITIALIZED);
			} catch (Exception ex) {
				notifyStatus(STATUS.INITIALIZATION_FAILED);
			}
		}).start();
	}

	private static JSONObject read(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		} finally {
			c.disconnect();
		}
	}

	/** Blocking: reads url/legend?f=json into getLayers(). Returns false on any error. */
	public boolean retrieveLegendInfo() {
		try {
			JSONArray json = read(getUrl() + "/legend?f=json").getJSONArray("layers");
			ArcGISLayerInfo[] infos = new ArcGISLayerInfo[json.length()];
			for (int i = 0; i < infos.length; i++) {
				JSONObject layer = json.getJSONObject(i);
				JSONArray entries = layer.getJSONArray("legend");
				List<Legend> legend = new ArrayList<Legend>();
				for (int j = 0; j < entries.length(); j++) {
					JSONObject entry = entries.getJSONObject(j);
					byte[] image = Base64.decode(entry.getString("imageData"), Base64.DEFAULT);
					legend.add(new Legend(entry.getString("label"), BitmapFactory.decodeByteArray(image, 0, image.length)));
				}
				infos[i] = new ArcGISLayerInfo(layer.getInt("layerId"), layer.getString("layerName"), legend);
			}
			layers = infos;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The service's layers, filled by retrieveLegendInfo (null before). */
	public ArcGISLayerInfo[] getLayers() {
		return layers;
	}
}
