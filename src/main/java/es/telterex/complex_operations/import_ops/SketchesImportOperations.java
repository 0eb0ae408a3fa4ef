package es.telterex.complex_operations.import_ops;

import android.content.Context;
import android.os.Environment;

import es.telterex.complex_operations.XMLComplexOperations;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboEstacionamiento;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SketchesImportOperations extends XMLComplexOperations {

    public SketchesImportOperations(Context context) {
        super(context);
    }

    /**
     * Import the sketch items an link them to the place.
     * @param place Place where the sketches are linked
     * @param jsonPlace Piece of JSON document with the sketches info
     */
    public void Import(DboEstacionamiento place, JSONObject jsonPlace) throws Exception {
        JSONObject jsonSketchesParent = jsonPlace.optJSONObject(tag_sketches);

        if (jsonSketchesParent != null && jsonSketchesParent.length() > 0) {
            // Check if there are are more than one sketch
            Object json = jsonSketchesParent.get(tag_sketch);

            if (json instanceof JSONArray) {
                // More than one sketch
                JSONArray jsonSketches = (JSONArray) json;
                if (jsonSketches != null) {
                    for (int index = 0; index < jsonSketches.length(); index++) {
                        JSONObject jsonSketch = (JSONObject) jsonSketches.get(index);
                        DboCroquis dboCroquis = translateToDboCroquis(jsonSketch);

                        if(dboCroquis != null) {
                            dboCroquis.setCdEstacionamiento(place.getCdEstacionamiento());

                            // Insert the sketches in the database
                            new DbManagerCroquis(this.context).insert(dboCroquis);
                        }
                    }
                }
                else{
                    // Only one sketch
                    JSONObject jsonSketch = jsonPlace.getJSONObject(tag_sketches).optJSONObject(tag_sketch);
                    DboCroquis dboCroquis = translateToDboCroquis(jsonSketch);
                    if (dboCroquis != null) {
                        dboCroquis.setCdEstacionamiento(place.getCdEstacionamiento());

                        // Insert the sketch in the database
                        new DbManagerCroquis(this.context).insert(dboCroquis);
                    }
                }
            }
            else if (json instanceof JSONObject){
                // Only one sketch
                JSONObject jsonSketch = jsonPlace.getJSONObject(tag_sketches).optJSONObject(tag_sketch);
                DboCroquis dboCroquis = translateToDboCroquis(jsonSketch);
                if (dboCroquis != null) {
                    dboCroquis.setCdEstacionamiento(place.getCdEstacionamiento());

                    // Insert the sketch in the database
                    new DbManagerCroquis(this.context).insert(dboCroquis);
                }

            }

        }
    }

    /**
     * Translate the items to the right model
     * @param jsonObject Json object to translate.
     * @return Return a new sketch item, null otherwise.
     */
    private DboCroquis translateToDboCroquis(JSONObject jsonObject) {
        DboCroquis dboCroquis = null;

        try {
            dboCroquis = new DboCroquis();
            dboCroquis.setDsDescripcion(jsonObject.optString(tag_description));
            String finalUrl = copyFile(jsonObject.optString(tag_filename));
            dboCroquis.setDsUrl(finalUrl);
        }
        catch (Exception ex){
            ex.printStackTrace();
            dboCroquis = null;
        }

        return dboCroquis;
    }

    /**
     * Copy the file to relevant folder
     * @param sketchPath Path of the file to copy
     * @return Absolute path of the copied file
     */
    private String copyFile(String sketchPath) throws Exception {
        File oriSketch = new File(sketchPath);
        if (isInsideDataDir(oriSketch)) {
            throw new IOException("Sketch not accessible: " + sketchPath);
        }
        File destSketch = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/" + oriSketch.getName());

        try (InputStream in = new FileInputStream(oriSketch);
             OutputStream out = new FileOutputStream(destSketch)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        return destSketch.getAbsolutePath();
    }

    private boolean isInsideDataDir(File file) throws IOException {
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dataDir);
    }

}
