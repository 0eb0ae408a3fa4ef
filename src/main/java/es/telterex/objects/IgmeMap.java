/*
 * Wraps a DboMapa with map-view state: whether it is selected, whether it is checked, and an
 * opacity. The copying constructor takes the DboMapa values one by one through setters. It starts
 * the map unchecked and unselected, at opacity 10.
 */
package es.telterex.objects;

import es.telterex.database_objects.DboMapa;

public class IgmeMap extends DboMapa
{
	private boolean selected;
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(
			boolean selected) {
		this.selected = selected;
	}

	private boolean isChecked;
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Stored as given; no range is checked here.
	 */
	private int opacity;
	public int getOpacity() {
		return this.opacity;
	}
	
	
	public void setOpacity(int newOpacity) {
		
		this.opacity = newOpacity;
		
	}
	
	public IgmeMap()
	{
		
	}
	
	public IgmeMap(DboMapa mapa)
	{
		this.setCdMapa(mapa.getCdMapa());
		this.setCenterLat(mapa.getCenterLat());
		this.setCenterLng(mapa.getCenterLng());
		this.setCenterZoom(mapa.getCenterZoom());
		this.setDsDescripcion(mapa.getDsDescripcion());
		this.setDsMapa(mapa.getDsMapa());
		this.setNmSize(mapa.getNmSize());
		this.setDsUrl(mapa.getDsUrl());
		
		this.setChecked(false);
		this.setOpacity(10);
		this.setSelected(false);

	}

}
