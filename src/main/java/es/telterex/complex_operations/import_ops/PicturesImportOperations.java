package es.telterex.complex_operations.import_ops;

import android.content.Context;
import android.os.Environment;

import es.telterex.complex_operations.XMLComplexOperations;
import es.telterex.database.DbManagerFoto;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicturesImportOperations extends XMLComplexOperations {

    public PicturesImportOperations(Context context) {
        super(context);
    }

    /**
     * Import the picture items an link them to the place.
     * @param place Place where the pictures are linked
     * @param jsonPlace Piece of JSON document with the pictures info
     */
    public void Import(DboEstacionamiento place, JSONObject jsonPlace) throws Exception {
        // Get and import the picture info
        JSONObject jsonPicturesParent = jsonPlace.optJSONObject(tag_pictures);

        if (jsonPicturesParent != null && jsonPicturesParent.length() > 0) {
            // Check if there are are more than one picture
            Object json = jsonPicturesParent.get(tag_picture);

            if (json instanceof JSONArray) {
                // More than on picture
                JSONArray jsonPictures = (JSONArray) json;

                if (jsonPictures != null) {
                    for (int index = 0; index < jsonPictures.length(); index++) {
                        JSONObject jsonPicture = (JSONObject) jsonPictures.get(index);

                        DboFoto dboFoto = translateToDboPicture(jsonPicture);
                        if (dboFoto != null) {
                            dboFoto.setCdEstacionamiento(place.getCdEstacionamiento());

                            // Insert the pictures in the database
                            new DbManagerFoto(this.context).insert(dboFoto);
                        }
                    }
                }
                else {
                    // Only one picture
                    JSONObject jsonPicture = jsonPlace.getJSONObject(tag_pictures).optJSONObject(tag_picture);

                    DboFoto dboFoto = translateToDboPicture(jsonPicture);
                    if (dboFoto != null) {
                        dboFoto.setCdEstacionamiento(place.getCdEstacionamiento());

                        // Insert the picture in the database
                        new DbManagerFoto(this.context).insert(dboFoto);
                    }

                }
            }
            else if (json instanceof JSONObject){
                // Only one picture
                JSONObject jsonPicture = jsonPlace.getJSONObject(tag_pictures).optJSONObject(tag_picture);

                DboFoto dboFoto = translateToDboPicture(jsonPicture);
                if (dboFoto != null) {
                    dboFoto.setCdEstacionamiento(place.getCdEstacionamiento());

                    // Insert the picture in the database
                    new DbManagerFoto(this.context).insert(dboFoto);
                }

            }
        }// There are pictures

    }

    /**
     * Translate the items to the right model
     * @param jsonObject Json object to translate.
     * @return Return a new picture item, null otherwise.
     */
    private DboFoto translateToDboPicture(JSONObject jsonObject) {
        DboFoto dboFoto = null;
        try {
            dboFoto = new DboFoto();
            dboFoto.setDsDescripcion(jsonObject.optString(tag_description));
            String finalUrl = copyFile(jsonObject.optString(tag_filename));
            dboFoto.setDsUrl(finalUrl);
        }
        catch (Exception ex){
            ex.printStackTrace();
            dboFoto = null;
        }

        return dboFoto;
    }

    /**
     * Get the temporal file for the taken photo
     * @return Return the new file
     */
    private File getTempPhotoFile() {
        File imageFolder = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if(!imageFolder.exists()){
            imageFolder.mkdir();
        }

        Random rand = new Random();
        String nombre = String.format("PICTURE_%d.JPG", rand.nextInt(9999));
        return new File(imageFolder, nombre);
    }

    /**
     * Copy the file to relevant folder
     * @param photoPath Path of the file to copy
     * @return Absolute path of the copied file
     */
    private String copyFile(String photoPath) throws Exception {
        File oriPhoto = new File(photoPath);
        if (isInsideDataDir(oriPhoto)) {
            throw new IOException("Picture not accessible: " + photoPath);
        }
        File destPhoto = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/" + oriPhoto.getName());

        try (InputStream in = new FileInputStream(oriPhoto);
             OutputStream out = new FileOutputStream(destPhoto)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        return destPhoto.getAbsolutePath();
    }

    private boolean isInsideDataDir(File file) throws IOException {
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dataDir);
    }

}
