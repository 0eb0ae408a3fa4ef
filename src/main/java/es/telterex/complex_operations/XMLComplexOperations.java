/*
 * Holds the shared vocabulary for import and export of place and track data: template block file
 * names, strings beginning with "#", flattened tag paths, plain element names, and an Android
 * Context. Subclasses such as the track importer read the tag_ constants as keys while walking a
 * parsed JSON document, then save rows through database managers built from the stored context.
 * Every constant is a final instance field, so each subclass instance carries its own copy, and
 * none of them changes after construction. The one shared method turns a coordinate-system WKID
 * into the matching coordinate-system code from the database.
 */
package es.telterex.complex_operations;

import android.content.Context;

import es.telterex.database.DbConstants;
import es.telterex.database.DbManagerSCoordenadas;
import es.telterex.database_objects.DboSCoordenadas;

/**
 * Base class for the import operations; it has no abstract members, and subclasses add the actual
 * reading and saving.
 */
public class XMLComplexOperations {

    // File block names
    protected final String fileBlock_Main = "export_block_main.xml";
    protected final String fileBlock_ExportInfo = "export_block_export_info.xml";
    protected final String fileBlock_Place = "export_block_place.xml";
    protected final String fileBlock_Picture = "export_block_picture.xml";
    protected final String fileBlock_Sketch = "export_block_sketch.xml";
    protected final String fileBlock_Track = "export_block_track.xml";
    protected final String fileBlock_Location = "export_block_location.xml";
    protected final String fileBlock_Field = "export_block_field.xml";

    // File parameter names
    protected final String fileParam_filename = "#filename";
    protected final String fileParam_timestamp = "#timestamp";
    protected final String fileParam_application = "#application";
    protected final String fileParam_applicationVersion = "#application-version";
    protected final String fileParam_databaseVersion = "#database-version";
    protected final String fileParam_location = "#location";
    protected final String fileParam_latitude = "#latitude";
    protected final String fileParam_longitude = "#longitude";
    protected final String fileParam_altitude = "#altitude";
    protected final String fileParam_accuracy = "#accuracy";
    protected final String fileParam_fields = "#fields";
    protected final String fileParam_pictures = "#pictures";
    protected final String fileParam_sketches = "#sketches";
    protected final String fileParam_description = "#description";
    protected final String fileParam_startTime = "#start-time";
    protected final String fileParam_endTime = "#end-time";
    protected final String fileParam_locations = "#locations";
    protected final String fileParam_exportInfo = "#export-info";
    protected final String fileParam_places= "#places";
    protected final String fileParam_tracks= "#tracks";
    protected final String fileParam_fieldName= "#field_name";
    protected final String fileParam_fieldValue= "#field_value";
    protected final String fileParam_wkid= "#user-wkid";
    protected final String fileParam_user_latitude = "#wkid-latitude";
    protected final String fileParam_user_longitude = "#wkid-longitude";

    // XML tags for parsing the file
    protected final String currentTagIngeotab = "ingeotab";
    protected final String currentTagExportInfo = "exportinfo";
    protected final String currentTagExportData = "exportdata";
    protected final String currentTagPlaces = "places";
    protected final String currentTagPlacesPlace = "placesplace";
    protected final String currentTagPlacesPlaceLocation = "placesplacelocation";
    protected final String currentTagPlacesPlaceLocationUserCoordinate = "placesplacelocationusercoordinate";
    protected final String currentTagPlacesPlaceFields = "placesplacefields";
    protected final String currentTagPlacesPlaceFieldsField = "placesplacefieldsfield";
    protected final String currentTagPlacesPlacePictures = "placesplacepictures";
    protected final String currentTagPlacesPlacePicturesPicture = "placesplacepicturespicture";
    protected final String currentTagPlacesPlaceScketches = "placesplacescketches";
    protected final String currentTagPlacesPlaceScketchesSketchet = "placesplacescketchesssketchet";
    protected final String currentTagTracks = "tracks";
    protected final String currentTagTracksTrack = "trackstrack";
    protected final String currentTagTracksTrackLocations = "trackstracklocations";
    protected final String currentTagTracksTrackLocationsLocation = "trackstracklocationslocation";
    protected final String currentTagTracksTrackLocationUserCoordinate = "trackstracklocationusercoordinate";

    /**
     * Plain element or key names; the importers pass these to JSONObject get and opt calls one
     * level at a time, for example tag_tracks and then tag_track.
     */
    protected final String tag_export_info = "export-info";
    protected final String tag_filename = "filename";
    protected final String tag_timestamp = "timestamp";
    protected final String tag_application = "application";
    protected final String tag_application_version = "application-version";
    protected final String tag_database_version = "database-version";
    protected final String tag_export_data = "export-data";
    protected final String tag_places = "places";
    protected final String tag_place = "place";
    protected final String tag_locations = "locations";
    protected final String tag_location = "location";
    protected final String tag_latitude = "latitude";
    protected final String tag_longitude = "longitude";
    protected final String tag_altitude = "altitude";
    protected final String tag_accuracy = "accuracy";
    protected final String tag_user_coordinates = "user-coordinates";
    protected final String tag_wkid = "wkid";
    protected final String tag_fields = "fields";
    protected final String tag_field = "field";
    protected final String tag_value = "value";
    protected final String tag_valuelist = "valuelist";
    protected final String tag_type = "type";
    protected final String tag_desc_name = "desc_name";
    protected final String tag_order = "order";
    protected final String tag_required = "required";
    /**
     * The keys x, y and z sit beside latitude, longitude and altitude as a second set of three
     * coordinate key names.
     */
    protected final String tag_value_x = "x";
    protected final String tag_value_y = "y";
    protected final String tag_value_z = "z";
    protected final String tag_pictures = "pictures";
    protected final String tag_picture = "picture";
    protected final String tag_sketches = "sketches";
    protected final String tag_sketch = "sketch";
    protected final String tag_description = "description";
    protected final String tag_tracks = "tracks";
    protected final String tag_track = "track";
    protected final String tag_start_time = "start-time";
    protected final String tag_end_time = "end-time";


    /**
     * Set once by the constructor; getScoordsForWkid uses it to open the coordinate-system
     * manager, and subclasses use it to build their own database managers.
     */
    protected Context context;

    /**
     * Every subclass passes its Context up through this constructor, and nothing else sets the
     * context field.
     */
    public XMLComplexOperations(Context context){
        this.context = context;
    }

    /**
     * Get the system coords identifier for the wkid.
     * @param wkid Well-known identifier of the coordinate system
     * @return The system coords identifier, 1 if none is found
     */
    protected int getScoordsForWkid(int wkid) {
        // A new manager is built on each call, so repeated lookups open the database again each
        // time.
        DbManagerSCoordenadas dbManagerSCoordenadas = new DbManagerSCoordenadas(this.context);
        // Builds the filter by formatting the WKID as an integer, for example wkid 4326 gives
        // "<wkid column> = 4326", and casts the single row that getOne returns.
        DboSCoordenadas dboSCoordenadas = (DboSCoordenadas) dbManagerSCoordenadas.getOne(String.format("%s = %d", DbConstants.TABLE_SISTEMA_COORDENADAS_COLUMN_WKID, wkid));

        // When no row matches, the result falls back to code 1, the same coordinate-system code
        // the track importer sets on every point it creates.
        return dboSCoordenadas != null ? dboSCoordenadas.getCdSCoordenadas() : 1;

    }

}
