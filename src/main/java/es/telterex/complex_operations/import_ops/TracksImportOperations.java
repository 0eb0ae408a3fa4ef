/*
 * Reads the tracks section of a parsed export document and stores each track, then its points,
 * through DbManagerTrack and DbManagerTrackPoi. The JSON can hold "track" and "location" either as
 * an array or as a single object, so both shapes are handled. Each track is inserted first, and
 * the key of the returned row becomes the foreign key of its points.
 */
package es.telterex.complex_operations.import_ops;

import android.content.Context;

import es.telterex.complex_operations.XMLComplexOperations;
import es.telterex.database.AppDbDateParser;
import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;

import org.json.JSONArray;
import org.json.JSONObject;

public class TracksImportOperations extends XMLComplexOperations {

    public TracksImportOperations(Context context) {
        super(context);
    }

    /**
     * Import the track items and their points.
     * @param exportData_jsonObj Piece of JSON document with the tracks info
     */
    public void Import(JSONObject exportData_jsonObj)throws Exception{
        // getJSONObject throws when the "tracks" key is absent, which aborts the import;
        // optJSONArray returns null when "track" holds a single object rather than an array.
        JSONArray tracks = exportData_jsonObj.getJSONObject(tag_tracks).optJSONArray(tag_track);

        // An empty array also goes to the else branch, where optJSONObject returns null for an
        // array, so nothing is imported.
        if (tracks != null && tracks.length() > 0){
            for (int index = 0; index < tracks.length(); index++){
                JSONObject jsonTrack = (JSONObject) tracks.get(index);
                DboTrack track = translateToDboTrack(jsonTrack);

                // Save the track to the database
                DboTrack savedTrack = (DboTrack) new DbManagerTrack(this.context).insert(track);

                // Save all the tracks points. A single location comes as an object.
                JSONArray locations = jsonTrack.getJSONObject(tag_locations).optJSONArray(tag_location);
                // A lone location object is wrapped in a one-element array so the loop below
                // handles both shapes; if "location" is missing, getJSONObject throws.
                if (locations == null)
                    locations = new JSONArray().put(jsonTrack.getJSONObject(tag_locations).getJSONObject(tag_location));
                if (locations != null && locations.length() > 0){
                    for (int indexL = 0; indexL < locations.length(); indexL++){
                        JSONObject jsonLocation = (JSONObject) locations.get(indexL);
                        DboTrackPoi dboPoi = translateToDboTrackPoi(jsonLocation);
                        // The key comes from the row returned by insert, not from the parsed JSON,
                        // so each point points at the track row just created.
                        dboPoi.setCdTrack(savedTrack.getCdTrack());

                        // Save the point in the database
                        new DbManagerTrackPoi(this.context).insert(dboPoi);
                    }
                }
            }
        }
        else{
            // It is possible that there is only one track.
            JSONObject jsonTrack = exportData_jsonObj.getJSONObject(tag_tracks).optJSONObject(tag_track);

            // Null when "track" is absent or holds something other than an object, in which case
            // nothing is saved.
            if (jsonTrack != null) {
                DboTrack track = translateToDboTrack(jsonTrack);

                // Save the track to the database
                DboTrack savedTrack = (DboTrack) new DbManagerTrack(this.context).insert(track);

                // Save all the tracks points
                try {
                    // A single location comes as an object.
                    JSONArray locations = jsonTrack.getJSONObject(tag_locations).optJSONArray(tag_location);
                    if (locations == null)
                        locations = new JSONArray().put(jsonTrack.getJSONObject(tag_locations).getJSONObject(tag_location));
                    if (locations != null && locations.length() > 0) {
                        for (int indexL = 0; indexL < locations.length(); indexL++) {
                            JSONObject jsonLocation = (JSONObject) locations.get(indexL);
                            DboTrackPoi dboPoi = translateToDboTrackPoi(jsonLocation);
                            dboPoi.setCdTrack(savedTrack.getCdTrack());

                            // Save the point in the database
                            new DbManagerTrackPoi(this.context).insert(dboPoi);
                        }
                    }
                } catch (Exception ex) {
                    // A failure here is printed and swallowed, so the track row already inserted
                    // stays, holding any points saved before the error; in the multi-track branch
                    // the same errors propagate to the caller instead.
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Every imported track gets the fixed name "Imported track"; getString throws when start-time
     * or end-time is missing, and that aborts the whole Import call.
     */
    private DboTrack translateToDboTrack(JSONObject jsonObject) throws Exception{
        DboTrack dboTrack = new DboTrack();

        dboTrack.setTrackName("Imported track");
        dboTrack.setFcInicio(AppDbDateParser.parseSQLiteDateString(jsonObject.getString(tag_start_time)));
        dboTrack.setFcFin(AppDbDateParser.parseSQLiteDateString(jsonObject.getString(tag_end_time)));

        return dboTrack;
    }


    private DboTrackPoi translateToDboTrackPoi(JSONObject jsonObject) throws Exception{
        DboTrackPoi dboTrackPoi = new DboTrackPoi();

        // Latitude maps to X, longitude to Y and altitude to Z, all stored as strings; getString
        // throws if any of the three is missing.
        dboTrackPoi.setCoordsX(jsonObject.getString(tag_latitude));
        dboTrackPoi.setCoordsY(jsonObject.getString(tag_longitude));
        dboTrackPoi.setCoordsZ(jsonObject.getString(tag_altitude));
        // The coordinate-system code is always 1, so any user-coordinates or wkid data on a
        // location is not read here.
        dboTrackPoi.setCdSistemaCoordenadas(1);

        return dboTrackPoi;
    }

}
