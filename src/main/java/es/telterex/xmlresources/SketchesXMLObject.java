package es.telterex.xmlresources;

/**
 * <p>Clase modelo con un croquis del estacionamiento.</p>
 */
public class SketchesXMLObject {

    private String description;
    private String filename;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
