package es.telterex.http_objects;

/**
 * "initialExtent" of a map service, filled by Gson. spatialReference stays null when the JSON has
 * none.
 */
public class HttpIgmeServiceExtent 
{
	private double xmin;
	private double ymin;
	private double xmax;
	private double ymax;
	private SpatialReference spatialReference;
	
	public double getXmin() {
		return xmin;
	}
	public double getYmin() {
		return ymin;
	}
	public double getXmax() {
		return xmax;
	}
	public double getYmax() {
		return ymax;
	}
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
	
	public static class SpatialReference 
	{
		private int wkid;
		
		public int getWkid() {
			return wkid;
		}
	}
}
