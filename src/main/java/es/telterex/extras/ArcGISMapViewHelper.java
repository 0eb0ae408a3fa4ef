package es.telterex.extras;

import android.content.Context;
import android.view.MotionEvent;

import com.esri.android.map.MapView;

/**
 * Handles taps on empty map for the search points. No code creates search points yet, so a tap
 * only closes the map's callout.
 */
public class ArcGISMapViewHelper {

	private MapView mapView;

	public ArcGISMapViewHelper(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	public void proccessClick(MotionEvent event) {
		mapView.getCallout().hide();
	}
}
