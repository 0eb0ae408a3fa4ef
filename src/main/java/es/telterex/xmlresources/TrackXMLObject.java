package es.telterex.xmlresources;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>Clase modelo con un recorrido y sus puntos.</p>
 */
public class TrackXMLObject {

    private Calendar startTime;
    private Calendar endTime;
    private ArrayList<LocationXMLObject> locations;
}
