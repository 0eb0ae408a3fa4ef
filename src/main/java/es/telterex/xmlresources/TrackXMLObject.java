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

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public ArrayList<LocationXMLObject> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<LocationXMLObject> locations) {
        this.locations = locations;
    }
}
