// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): projections through proj4j and geodesic distances through GeographicLib.
package com.esri.core.geometry;

import java.util.HashMap;
import java.util.Map;

import net.sf.geographiclib.Geodesic;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;

public class GeometryEngine {

	private static final Map<Integer, CoordinateReferenceSystem> CRS = new HashMap<Integer, CoordinateReferenceSystem>();

	private GeometryEngine() {
	}

	/** The EPSG code proj4j knows the WKID by: the Esri Web Mercator 102100 is EPSG:3857. */
	private static int epsg(SpatialReference sr) {
		return sr.getID() == 102100 ? 3857 : sr.getID();
	}

	private static synchronized CoordinateReferenceSystem crs(int epsg) {
		CoordinateReferenceSystem crs = CRS.get(epsg);
		if (crs == null) {
			crs = new CRSFactory().createFromName("EPSG:" + epsg);
			CRS.put(epsg, crs);
		}
		return crs;
	}

	/** Projects the geometry vertex by vertex; an envelope becomes the box around its projected corners. */
	public static Geometry project(Geometry geometry, SpatialReference inputSR, SpatialReference outputSR) {
		if (geometry == null)
			throw new GeometryException("Cannot project a null geometry");
		Geometry out = geometry.copy();
		if (epsg(inputSR) == epsg(outputSR) || out.isEmpty())
			return out;
		try {
			CoordinateTransform t = new CoordinateTransformFactory().createTransform(crs(epsg(inputSR)), crs(epsg(outputSR)));
			if (out instanceof Point) {
				return project(t, (Point) out);
			} else if (out instanceof Envelope) {
				Envelope e = (Envelope) out, box = new Envelope();
				box.merge(project(t, new Point(e.getXMin(), e.getYMin())));
				box.merge(project(t, new Point(e.getXMin(), e.getYMax())));
				box.merge(project(t, new Point(e.getXMax(), e.getYMin())));
				box.merge(project(t, new Point(e.getXMax(), e.getYMax())));
				return box;
			}
			for (Point p : ((MultiVertexGeometry) out).points)
				project(t, p);
			return out;
		} catch (Proj4jException e) {
			throw new GeometryException("Cannot project from " + inputSR.getID() + " to " + outputSR.getID() + ": " + e.getMessage());
		}
	}

	private static Point project(CoordinateTransform t, Point p) {
		ProjCoordinate c = t.transform(new ProjCoordinate(p.getX(), p.getY()), new ProjCoordinate());
		p.setX(c.x);
		p.setY(c.y);
		return p;
	}

	/** Projects a WGS84 longitude and latitude (4326) into sr. */
	public static Point project(double longitude, double latitude, SpatialReference sr) {
		return (Point) project(new Point(longitude, latitude), SpatialReference.create(4326), sr);
	}

	/** The distance between two points along the WGS84 ellipsoid, in the given unit. */
	public static double geodesicDistance(Geometry geometry1, Geometry geometry2, SpatialReference sr, LinearUnit unit) {
		SpatialReference wgs84 = SpatialReference.create(4326);
		Point p1 = (Point) project(geometry1, sr, wgs84);
		Point p2 = (Point) project(geometry2, sr, wgs84);
		return Geodesic.WGS84.Inverse(p1.getY(), p1.getX(), p2.getY(), p2.getX()).s12 / unit.metres;
	}
}
