package es.telterex.xmlresources;

import java.util.Calendar;

/**
 * <p>Clase modelo con la información del xml.</p>
 */
public class XmlObject {

    /**
     * Nombre del fichero.
     */
    private String filename;

    /**
     * Fecha/hora de CUANDO se creó
     */
    private Calendar timestamp;

    /**
     * Nombre de la aplicación de la que se exportan los datos.
     */
    private String application;

    /**
     * Versión de la aplicación de la que se exportan los datos.
     */
    private String application_version;

    /**
     * Versión de la base de datos.
     */
    private int database_version;

    /**
     * Datos que se exportan.
     */
    private ExportXMLDataObject exportDataObject;

    /**
     * Leaves the strings, timestamp and data null and database_version 0.
     */
    public XmlObject(){

    }

    /**
     * Every value is stored as given; the Calendar and the data object are kept by reference, not
     * copied.
     */
    public XmlObject(String filename, Calendar timestamp, String application, String application_version, int database_version, ExportXMLDataObject exportDataObject) {
        this.filename = filename;
        this.timestamp = timestamp;
        this.application = application;
        this.application_version = application_version;
        this.database_version = database_version;
        this.exportDataObject = exportDataObject;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    /**
     * Calendar is mutable and kept by reference, so later changes to it show up here.
     */
    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getApplication_version() {
        return application_version;
    }

    public void setApplication_version(String application_version) {
        this.application_version = application_version;
    }

    public int getDatabase_version() {
        return database_version;
    }

    /**
     * Plain int with no range check; 0 is also what an unset version reads.
     */
    public void setDatabase_version(int database_version) {
        this.database_version = database_version;
    }

    public ExportXMLDataObject getExportDataObject() {
        return exportDataObject;
    }

    public void setExportDataObject(ExportXMLDataObject exportDataObject) {
        this.exportDataObject = exportDataObject;
    }
}
