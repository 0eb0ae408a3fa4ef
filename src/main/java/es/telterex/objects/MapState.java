/*
 * Snapshot of a map view: the enabled IgmeMap list, the center as an ArcGIS Point, and the scale.
 * The list starts empty, while the center stays null and the scale zero until they are set.
 */
package es.telterex.objects;

import com.esri.core.geometry.Point;

import java.util.ArrayList;

public class MapState {

	private ArrayList<IgmeMap> enabledMaps = new ArrayList<IgmeMap>();
	private Point mapCenter;
	private double mapScale;
	
	public ArrayList<IgmeMap> getEnabledMaps(){
		return enabledMaps;
	}
	
	public void setEnabledMaps(
			ArrayList<IgmeMap> enabledMaps) {
		this.enabledMaps = enabledMaps;
	}
	
	public Point getMapCenter() {
		return mapCenter;
	}
	
	public void setMapCenter(
			Point mapCenter) {
		this.mapCenter = mapCenter;
	}
	
	public double getMapScale() {
		return mapScale;
	}
	
	public void setMapScale(
			double mapScale) {
		this.mapScale = mapScale;
	}
	
}
