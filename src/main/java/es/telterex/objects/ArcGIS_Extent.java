package es.telterex.objects;

/**
 * Initial extent of a service, in the units of its wkid.
 */
public class ArcGIS_Extent {

	private double xmin;
	private double ymin;
	private double xmax;
	private double ymax;
	private int wkid;

	public ArcGIS_Extent(double xmin, double ymin, double xmax, double ymax, int wkid) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
		this.wkid = wkid;
	}
}
