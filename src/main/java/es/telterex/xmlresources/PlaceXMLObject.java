/*
 * Groups everything recorded for one parking stop: when it was saved, its location, the answers to
 * its form fields, and its photo and sketch lists. Both constructors only assign, and each getter
 * returns the stored reference, so lists handed in or read out are shared, not copied, and changes
 * made through them show up in this object.
 */
package es.telterex.xmlresources;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>Clase modelo con la información del estacionamiento.</p>
 */
public class PlaceXMLObject {

    /**
     * Datos de localización del estacionamiento
     */
    private LocationXMLObject locationXMLObject;

    /**
     * Timestamp de cuando se grabó el estacionamiento.
     */
    private Calendar timestamp;

    /**
     * Respuestas a las preguntas del estacionamiento.
     */
    private ArrayList<FieldXMLObject> fieldXMLObject;

    /**
     * Array con los objetos de fotografías.
     */
    private ArrayList<PictureXMLObject> pictureXMLObjects;

    /**
     * Array con los objetos de bocetos.
     */
    private ArrayList<SketchesXMLObject> sketchesXMLObjects;

    /**
     * Leaves every property null, including the three lists, so callers must check or set them
     * before iterating.
     */
    public PlaceXMLObject() {

    }

    /**
     * The parameter order puts timestamp before location, unlike the field declaration order, so
     * positional callers must follow this signature.
     */
    public PlaceXMLObject(Calendar timestamp, LocationXMLObject locationXMLObject, ArrayList<FieldXMLObject> fieldXMLObject,
                          ArrayList<PictureXMLObject> pictureXMLObjects, ArrayList<SketchesXMLObject> sketchesXMLObjects) {
        this.timestamp = timestamp;
        this.locationXMLObject = locationXMLObject;
        this.fieldXMLObject = fieldXMLObject;
        this.pictureXMLObjects = pictureXMLObjects;
        this.sketchesXMLObjects = sketchesXMLObjects;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    /**
     * The Calendar is kept by reference, so later changes to the caller's instance alter this
     * timestamp too.
     */
    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public LocationXMLObject getLocationXMLObject() {
        return locationXMLObject;
    }

    public void setLocationXMLObject(LocationXMLObject locationXMLObject) {
        this.locationXMLObject = locationXMLObject;
    }

    public ArrayList<FieldXMLObject> getFieldXMLObject() {
        return fieldXMLObject;
    }

    public void setFieldXMLObject(ArrayList<FieldXMLObject> fieldXMLObject) {
        this.fieldXMLObject = fieldXMLObject;
    }

    public ArrayList<SketchesXMLObject> getSketchesXMLObjects() {
        return sketchesXMLObjects;
    }

    public void setSketchesXMLObjects(ArrayList<SketchesXMLObject> sketchesXMLObjects) {
        this.sketchesXMLObjects = sketchesXMLObjects;
    }

    public ArrayList<PictureXMLObject> getPictureXMLObjects() {
        return pictureXMLObjects;
    }

    public void setPictureXMLObjects(ArrayList<PictureXMLObject> pictureXMLObjects) {
        this.pictureXMLObjects = pictureXMLObjects;
    }
}
