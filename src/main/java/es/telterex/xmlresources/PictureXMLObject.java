package es.telterex.xmlresources;

/**
 * <p>Clase modelo con una fotografía del estacionamiento.</p>
 */
public class PictureXMLObject {

    private String description;
    private String filename;
}
