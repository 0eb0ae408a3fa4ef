package es.telterex.xmlresources;

/**
 * <p>Clase modelo con la localización de un estacionamiento o de un punto de recorrido.</p>
 */
public class LocationXMLObject {

    private String latitude;
    private String longitude;
    private String altitude;
    private int accuracy;
    private int wkid;
    private String wkidLatitude;
    private String wkidLongitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getWkid() {
        return wkid;
    }

    public void setWkid(int wkid) {
        this.wkid = wkid;
    }

    public String getWkidLatitude() {
        return wkidLatitude;
    }

    public void setWkidLatitude(String wkidLatitude) {
        this.wkidLatitude = wkidLatitude;
    }

    public String getWkidLongitude() {
        return wkidLongitude;
    }

    public void setWkidLongitude(String wkidLongitude) {
        this.wkidLongitude = wkidLongitude;
    }
}
