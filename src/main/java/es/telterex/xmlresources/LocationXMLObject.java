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
}
