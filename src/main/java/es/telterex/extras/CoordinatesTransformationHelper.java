package es.telterex.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.esri.core.geometry.CoordinateConversion;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import es.telterex.database.DbManagerSCoordenadas;
import es.telterex.database_objects.DboSCoordenadas;
import es.telterex.objects.HelperPoint;
import es.telterex.objects.HelperPointSCoordsInfo;

public class CoordinatesTransformationHelper {

    /**
     * Builds the decimal-degree text that CoordinateConversion.decimalDegreesToPoint parses. For
     * example, 40.4 and -3.7 give "40.400000N 3.700000W": the hemisphere letter carries the sign,
     * so the number is written without it. %f keeps six decimals. The comma-to-dot replace keeps
     * the decimal separator a dot under locales that write a comma.
     */
    private static String getCoordinatesFormatedString(double latitude, double longitude){
        StringBuilder humanReadable = new StringBuilder();
        humanReadable.append(String.format("%f",Math.abs(latitude)).replace(',', '.'));
        humanReadable.append(latitude >= 0 ? "N" : "S");
        humanReadable.append(String.format(" %f",Math.abs(longitude)).replace(',', '.'));
        humanReadable.append(longitude >= 0 ? "E" : "W");
        return humanReadable.toString();
    }

    /**
     * Convierte un punto de WGS84 en coordenadas de un sistema de referencia espacial.
     * @param location la localizaci&oacute;n GPS de partida
     * @param wkidTarget WKID del SR deseado
     */
    public static HelperPoint coordinateToPoint(Location location, int wkidTarget){
        // The target system comes straight from the caller's WKID.
        SpatialReference srEnd= SpatialReference.create(wkidTarget);

        String coords = getCoordinatesFormatedString(location.getLatitude(),location.getLongitude());
        Point projectedLocation = CoordinateConversion.decimalDegreesToPoint(coords,srEnd);

        Log.i("INGEOTAB",String.format("CoordinateConversion.decimalDegreesToPoint > Origin: %s Projected: %fN f%E",coords,projectedLocation.getX(),projectedLocation.getY()));

        HelperPoint newPoint;
        // If the projection yields an empty point, the WGS84 degrees are kept, so the result may
        // be in either system.
        if (!projectedLocation.isEmpty()){
            newPoint = new HelperPoint();
            newPoint.setLatitude(projectedLocation.getY());
            newPoint.setLongitude(projectedLocation.getX());
            newPoint.setAltiude(location.getAltitude());
            newPoint.setNmError(location.getAccuracy());
        }else {
            newPoint = new HelperPoint();
            newPoint.setLatitude(location.getLatitude());
            newPoint.setLongitude(location.getLongitude());
            newPoint.setAltiude(location.getAltitude());
            newPoint.setNmError(location.getAccuracy());
        }

        return newPoint;
    }

    /**
     * Convierte un punto de WGS84 en coordenadas de un sistema de referencia espacial.
     * @param location la localizaci&oacute;n GPS de partida
     * @param cdSistemaCoordenadas c&oacute;digo interno del SR deseado
     * @param context el <code>Context</code> para adaptar el <code>DboSCoordenadas</code>
     * @return un HelperPointSCoordsInfo con informaci&oacute;n del punto y el SC
     */
    public static HelperPointSCoordsInfo coordinateToPoint(Location location, int cdSistemaCoordenadas, Context context) {
        //obtener el SC
        DbManagerSCoordenadas dbManagerSCoordenadas = new DbManagerSCoordenadas(context);
        // Looks up the coordinate system row by its internal code. Its WKID drives the projection,
        // and the row is attached to the result.
        DboSCoordenadas dboSCoordenadas = (DboSCoordenadas)dbManagerSCoordenadas.getOne(String.format("%s = %d","CD_SISTEMA_COORDENADAS",cdSistemaCoordenadas));

        SpatialReference srEnd= SpatialReference.create(dboSCoordenadas.getWkid());

        String coords = getCoordinatesFormatedString(location.getLatitude(),location.getLongitude());
        Point projectedLocation = CoordinateConversion.decimalDegreesToPoint(coords,srEnd);

        Log.i("INGEOTAB", String.format("CoordinateConversion.decimalDegreesToPoint > Origin: %s Projected: %fN f%E", coords, projectedLocation.getX(), projectedLocation.getY()));

        HelperPointSCoordsInfo newPoint = new HelperPointSCoordsInfo();
        // An empty projection falls back to the unprojected degrees, as in the other overload.
        if (!projectedLocation.isEmpty()){
            newPoint.setLatitude(projectedLocation.getY());
            newPoint.setLongitude(projectedLocation.getX());
        }else {
            newPoint.setLatitude(location.getLatitude());
            newPoint.setLongitude(location.getLongitude());
        }
        // Altitude is copied unchanged in both branches. Only the horizontal coordinates are
        // projected.
        newPoint.setAltiude(location.getAltitude());
        newPoint.setDboSCoordenadas(dboSCoordenadas);

        return newPoint;
    }

    /**
     * Entry point for coordinates stored as text. The strings are parsed by fromDatabaseValue, so
     * a comma or a dot decimal separator both work.
     */
    public static HelperPointSCoordsInfo coordinateToPoint(String latitud, String longitud, String altitud, int cdSistemaCoordenadas, Context context) {
        Location locationFromStrings = dbStoredCoordinatesToLocation(latitud,longitud,altitud);
        return coordinateToPoint(locationFromStrings,cdSistemaCoordenadas,context);
    }

    /**
     * Uses the default locale, so 40.4 may be stored as "40.400000" or "40,400000".
     * fromDatabaseValue reads both.
     */
    @SuppressLint("DefaultLocale")
    public static String toDatabaseValue(double coordenada){
        return String.format("%f",coordenada);
    }

    /**
     * Replaces every comma with a dot before parsing, so "40,400000" reads as 40.4. Null input
     * throws NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public static double fromDatabaseValue(String coordenadaStored){
        String coordenadaLimpia = coordenadaStored.replace(",",".");
        return Double.parseDouble(coordenadaLimpia);
    }

    private static Location dbStoredCoordinatesToLocation(String latitud, String longitud, String altitud){
        // Tagged with the GPS provider although built from stored values. Only latitude, longitude
        // and altitude are set.
        Location insertedAsString = new Location(LocationManager.GPS_PROVIDER);
        insertedAsString.setLatitude(CoordinatesTransformationHelper.fromDatabaseValue(latitud));
        insertedAsString.setLongitude(CoordinatesTransformationHelper.fromDatabaseValue(longitud));
        insertedAsString.setAltitude(CoordinatesTransformationHelper.fromDatabaseValue(altitud));
        return insertedAsString;
    }

}
