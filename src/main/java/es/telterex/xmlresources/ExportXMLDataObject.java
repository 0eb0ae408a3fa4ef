package es.telterex.xmlresources;

import java.util.ArrayList;

/**
 * <p>La clase modelo que contiene los datos que se van a cargar o que se han guardado.</p>
 */
public class ExportXMLDataObject {

    /**
     * Contiene los datos de todos los estacionamientos que se exportan.
     */
    ArrayList<PlaceXMLObject> places;

    /**
     * Contiene los datos de todos los recorridos que se exportan.
     */
    ArrayList<TrackXMLObject> tacks;

    /**
     * Leaves both lists null.
     */
    public ExportXMLDataObject () {

    }

    /**
     * Stores the given lists by reference; the getters return those same lists, so changes made
     * through them are seen here.
     */
    public ExportXMLDataObject(ArrayList<PlaceXMLObject> places, ArrayList<TrackXMLObject> tacks) {
        this.places = places;
        this.tacks = tacks;
    }

    public ArrayList<PlaceXMLObject> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<PlaceXMLObject> places) {
        this.places = places;
    }

    public ArrayList<TrackXMLObject> getTacks() {
        return tacks;
    }

    public void setTacks(ArrayList<TrackXMLObject> tacks) {
        this.tacks = tacks;
    }


}
