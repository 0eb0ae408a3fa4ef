package es.telterex.xmlresources;

/**
 * <p>Clase modelo con un croquis del estacionamiento.</p>
 */
public class SketchesXMLObject {

    private String description;
    private String filename;
}
