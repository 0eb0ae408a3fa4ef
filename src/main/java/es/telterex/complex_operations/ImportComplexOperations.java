/*
 * Lets the user pick an XML export in a folder browser dialog, converts it to JSON, shows its
 * export information for confirmation, and then writes its contents to the database on a
 * background task. The browser keeps the visited folders in directoryHistory: tapping a folder
 * pushes it and relists, and the up arrow pops it. A picked file goes through readXMLImportFile,
 * XML.toJSONObject and readAndShowExportInfoForValidation, whose Continue button starts
 * ImportXMLFileAsyncTask. That task builds one DboFormulario and its fields from the first place,
 * then inserts each place with its answers, pictures and sketches, and finally the tracks. Answers
 * find their field ids through insertedFields, which is filled earlier in the same import, and
 * showImportDialog must run first because it sets dialogView and dialog.
 */
package es.telterex.complex_operations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.adapters.FileManagerListAdapter;
import es.telterex.complex_operations.import_ops.PicturesImportOperations;
import es.telterex.complex_operations.import_ops.SketchesImportOperations;
import es.telterex.complex_operations.import_ops.TracksImportOperations;
import es.telterex.database.AppDbDateParser;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFormulario;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFormulario;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.FileHelper;
import es.telterex.ingeotab.R;
import es.telterex.objects.FileManagerItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * The context, the tag_ JSON keys and getScoordsForWkid used below are not declared here and come
 * from XMLComplexOperations.
 */
public class ImportComplexOperations extends XMLComplexOperations
{
    /*
     * PROPERTIES
     * */
    private ArrayList<DboCampo> insertedFields = new ArrayList<>();
    /**
     * Set by showImportDialog and reused by the click handlers and getFileList, so the picker
     * state lives on this instance between clicks.
     */
    private View dialogView;
    private FileManagerListAdapter listAdapter;
    private ListView fileListView;
    private String initialPath;
    /**
     * Stack of listed folders, with initialPath at the bottom and the folder on screen at the top.
     */
    private ArrayList<String> directoryHistory;
    /**
     * The picker dialog, kept so onPostExecute can close it after a completed import.
     */
    private AlertDialog dialog;

    /*
     * CONSTANTS
     * */
    public String PACKAGE = "es.telterex.ingeotab";
    public String NAME_FOLDER = "/IMPORTXML";

    /*
     * CALLBACK INTERFACE
     * */
    public interface IImportListener
    {
        void OnImportProgress();
        /**
         * Called on the UI thread from onPostExecute, only after a completed import.
         */
        void OnImportCompleted();
    }

    /*
     * CALLBACK REFERENCE
     * */
    private IImportListener iImportCompleted;

    /*
     * CONSTRUCTOR
     * */
    public ImportComplexOperations(Context context)
    {
        super(context);
    }

    /*
     * METHODS
     * */

    public void showImportDialog(IImportListener importCompletedListener)
    {
        // onPostExecute closes the picker and notifies this listener after a completed import,
        // only when it is non-null.
        iImportCompleted = importCompletedListener;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Seleccione el archivo XML a importar:");
        // A null listener makes "Volver" just close the picker.
        builder.setNegativeButton("Volver", null);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Must be inflated before getFileList runs, because getFileList writes the current path
        // into a view of this layout.
        dialogView = layoutInflater.inflate(R.layout.dialog_import_file, null);

        // Root of the browser, and the one entry the up arrow never removes.
        initialPath = FileHelper.getApplicationPath(context);

        directoryHistory = new ArrayList<>();
        directoryHistory.add(initialPath);

        listAdapter = new FileManagerListAdapter(context, 0, getFileList(initialPath));
        fileListView = (ListView) dialogView.findViewById(R.id.LV_dif_files);
        fileListView.setAdapter(listAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The adapter is replaced on every folder change, so the item is read from the
                // current adapter field, not from a captured one.
                FileManagerItem item = (FileManagerItem) listAdapter.getItem(position);

                if (item.isDirectory())
                {
                    // Pushed before relisting so the up arrow can return here; with two or more
                    // entries the arrow is shown.
                    directoryHistory.add(item.getPath());
                    listAdapter = new FileManagerListAdapter(
                            context, 0, getFileList(item.getPath()));
                    fileListView.setAdapter(listAdapter);

                    dialogView.findViewById(R.id.IV_dif_folder_up).setVisibility(View.VISIBLE);
                }
                else
                {
                    // The picker stays open while the file is validated and imported, so a failed
                    // import can be retried with another file.
                    importXMLFile(item.getPath());
                }
            }
        });

        dialogView.findViewById(R.id.IV_dif_folder_up).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The size guard keeps initialPath in the stack. Example: [root, root/a, root/a/b]
                // pops to list root/a, then pops to list root, where the size is 1 and the arrow
                // is hidden.
                if(directoryHistory.size() > 1)
                {
                    directoryHistory.remove(directoryHistory.size() - 1);

                    String lastPath = directoryHistory.get(directoryHistory.size() - 1);
                    listAdapter = new FileManagerListAdapter(
                            context, 0, getFileList(lastPath));
                    fileListView.setAdapter(listAdapter);

                    if(directoryHistory.size() == 1)
                        dialogView.findViewById(R.id.IV_dif_folder_up).setVisibility(View.INVISIBLE);
                }
            }
        });

        builder.setView(dialogView);
        dialog = builder.show();
    }

    private ArrayList<FileManagerItem> getFileList(String path)
    {
        ((TextView) dialogView.findViewById(R.id.TV_dif_path)).setText(path);

        ArrayList<FileManagerItem> itemList = new ArrayList<>();

        File tempFile = new File(path.replace("file:///", ""));

        // A path that is not a directory, or a folder that cannot be listed, yields an empty list.
        if(tempFile.isDirectory())
        {
            File[] fileList = tempFile.listFiles();

            // listFiles returns null when the folder cannot be read, which is treated here as an
            // empty folder.
            for (File f : fileList != null ? fileList : new File[0])
            {
                if(f.isDirectory())
                {
                    FileManagerItem item = new FileManagerItem(
                            f.getName(), f.getAbsolutePath(), true);
                    itemList.add(item);
                }
                else if(f.getAbsolutePath().toLowerCase().contains(".xml"))
                {
                    // Files are kept when ".xml" appears anywhere in the path, ignoring case:
                    // "a.XML" and "b.xml.bak" are both listed, "c.txt" is not.
                    FileManagerItem item = new FileManagerItem(
                            f.getName(), f.getAbsolutePath(), false);
                    itemList.add(item);
                }
            }
        }

        return itemList;
    }

    /**
     * Lines are appended with no separator, so line breaks are dropped from the XML text. Any
     * failure to open or read prints the stack trace and returns null.
     */
    private String readXMLImportFile(String absolutePath)
    {
        String content = null;
        try
        {
            //create a file input stream with the given path
            FileInputStream fileInputStream = new FileInputStream(absolutePath);
            //construct an input stream reader from the last one
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            //create a buffered reader with the input stream reader
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            //we create a string builder
            StringBuilder sb = new StringBuilder();
            //we create a receptor for a possible line
            String mLine;
            //get the first line from the bufferedReader
            mLine = bufferedReader.readLine();
            //while there are lines
            while (mLine != null)
            {
                //we append the line to the string builder
                sb.append(mLine);
                //we skip to the following lines
                mLine = bufferedReader.readLine();
            }
            bufferedReader.close();
            //keep the content of the file
            content = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return content;
    }

    private void importXMLFile(String absolutePath)
    {
        // Any failure while reading or parsing is printed and shown to the user, and nothing is
        // imported.
        try
        {
            // The XML text is turned into nested JSONObjects; an element that appears several
            // times becomes a JSONArray, and one that appears once becomes a JSONObject, which the
            // import code below handles both ways.
            JSONObject jsonImport = XML.toJSONObject(readXMLImportFile(absolutePath));
            Log.v("INGEOTAB", jsonImport.toString());

            // The root element must be <ingeotab>; getJSONObject throws when it is absent, which
            // lands in the catch below.
            JSONObject ingeotab = jsonImport.getJSONObject("ingeotab");

            if(ingeotab != null)
                readAndShowExportInfoForValidation(ingeotab);
            else
                throw new Exception("Formato de importación incorrecto: <ingeotab>");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "No ha sido posible importar el archivo: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the four export_info values before any dialog is shown, so a missing one throws to
     * importXMLFile and the user sees a toast instead. Continue starts the import; Cancel leaves
     * the picker open.
     */
    private void readAndShowExportInfoForValidation(final JSONObject ingeotab) throws Exception
    {
        JSONObject exportInfo = ingeotab.getJSONObject(tag_export_info);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Información de Importación");
        String format = "";
        format += String.format("\nNombre de Archivo: %s",exportInfo.getString(tag_filename));
        format += String.format("\nFecha de generación: %s",exportInfo.getString(tag_timestamp));
        format += String.format("\nVersión de aplicación: %s",exportInfo.getString(tag_application_version));
        format += String.format("\nVersión de BBDD: %s",exportInfo.getString(tag_database_version));
        builder.setMessage(format);
        builder.setCancelable(true);

        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    dialog.dismiss();
                    // The task is started from this click handler on the UI thread, and the full
                    // <ingeotab> object is passed on because the task reads export_data from it.
                    new ImportXMLFileAsyncTask().execute(ingeotab);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    /**
     * Inserts a new DboFormulario stamped with the current time first, because each field needs
     * the id from the object insert returns. Every inserted field is added to insertedFields so
     * answers can later be linked by name.
     */
    private DboFormulario translateToDboFormulario(JSONArray fieldArray) throws Exception
    {
        DboFormulario dboFormulario = new DboFormulario();
        dboFormulario.setFcAlta(Calendar.getInstance());

        DbManagerFormulario dbManagerForm = new DbManagerFormulario(context);
        DboFormulario dboFormularioInserted = (DboFormulario) dbManagerForm.insert(dboFormulario);

        DbManagerCampo dbManagerCampo = new DbManagerCampo(context);

        for (int i=0; i<fieldArray.length(); i++)
        {
            DboCampo dboCampo = translateToDboCampo(fieldArray.getJSONObject(i));
            dboCampo.setCdFormulario(dboFormularioInserted.getCdFormulario());
            insertedFields.add((DboCampo)dbManagerCampo.insert(dboCampo));
        }

        return dboFormularioInserted;
    }

    /**
     * The field key comes from "name" and the rest from the tag_ keys. The value list is optional;
     * any other missing key throws and ends the whole import.
     */
    private DboCampo translateToDboCampo(JSONObject field) throws Exception
    {
        DboCampo dboCampo = new DboCampo();

        dboCampo.setDsClave(field.getString("name"));
        dboCampo.setDsLabel(field.getString(tag_desc_name));
        dboCampo.setNmOrden(field.getInt(tag_order));
        dboCampo.setCdTipoCampo(field.getInt(tag_type));
        dboCampo.setRequerido(field.getBoolean(tag_required));
        if (field.has(tag_valuelist))
            dboCampo.setDsValoresLista(field.getString(tag_valuelist));

        return dboCampo;
    }

    /**
     * Reads the place time through AppDbDateParser and maps the wkid of user_coordinates to a
     * coordinate system with getScoordsForWkid. X comes from latitude, Y from longitude and Z from
     * altitude, and accuracy is read as an int; any missing key throws.
     */
    private DboEstacionamiento translateToDboEstacionamiento(JSONObject place) throws Exception
    {
        DboEstacionamiento dboEstacionamiento = new DboEstacionamiento();
        dboEstacionamiento.setFcEstacionamiento(
                AppDbDateParser.parseSQLiteDateString(place.getString(tag_timestamp))
        );
        dboEstacionamiento.setCdSistemaCoordenadas(getScoordsForWkid(
                place
                        .getJSONObject(tag_location)
                        .getJSONObject(tag_user_coordinates)
                        .getInt(tag_wkid)
        ));
        dboEstacionamiento.setCoordsX(
                place
                        .getJSONObject(tag_location)
                        .getString(tag_latitude)
        );
        dboEstacionamiento.setCoordsY(
                place
                        .getJSONObject(tag_location)
                        .getString(tag_longitude)
        );
        dboEstacionamiento.setCoordsZ(
                place
                        .getJSONObject(tag_location)
                        .getString(tag_altitude)
        );
        dboEstacionamiento.setNmError(
                place
                        .getJSONObject(tag_location)
                        .getInt(tag_accuracy)
        );

        return dboEstacionamiento;
    }

    /**
     * Variant for a place with a single <field>, which XML.toJSONObject yields as an object rather
     * than an array; otherwise it does the same inserts as the array form.
     */
    private DboFormulario translateToDboFormulario(JSONObject fieldObject) throws Exception
    {
        DboFormulario dboFormulario = new DboFormulario();
        dboFormulario.setFcAlta(Calendar.getInstance());

        DbManagerFormulario dbManagerForm = new DbManagerFormulario(context);
        DboFormulario dboFormularioInserted = (DboFormulario) dbManagerForm.insert(dboFormulario);

        DbManagerCampo dbManagerCampo = new DbManagerCampo(context);

        DboCampo dboCampo = translateToDboCampo(fieldObject);
        dboCampo.setCdFormulario(dboFormularioInserted.getCdFormulario());
        insertedFields.add((DboCampo)dbManagerCampo.insert(dboCampo));

        return dboFormularioInserted;
    }

    /**
     * A type 5 response is coordinates. With x=1, y=2, z=3 it is stored as "X:1 Y:2 Z:3 ",
     * including the trailing space. Any other type stores "value" as is, and several values (a
     * multi-list answer) joined with ",".
     */
    private DboRespuesta translateToDboRespuesta(JSONObject responseJsonObject) throws Exception
    {
        DboRespuesta response = new DboRespuesta();

        if(responseJsonObject.getInt(tag_type) != FieldTypeSpinnerAdapter.FIELDTYPE_CLINO)
        {
            // A non-null array means the value element was repeated. Example: values "a", "b", "c"
            // give "a,b,c"; a single value is read with getString.
            JSONArray values = responseJsonObject.optJSONArray(tag_value);
            String value = values == null ? responseJsonObject.getString(tag_value) : "";
            for (int i = 0; values != null && i < values.length(); i++)
                value += (i == 0 ? "" : ",") + values.getString(i);
            response.setDsRespuesta(value);
        }
        else
        {
            String txtXCoord = "X:" + responseJsonObject.getString(tag_value_x) + " ";
            String txtYCoord = "Y:" + responseJsonObject.getString(tag_value_y) + " ";
            String txtZCoord = "Z:" + responseJsonObject.getString(tag_value_z) + " ";

            response.setDsRespuesta(txtXCoord + txtYCoord + txtZCoord);
        }

        // Stores -1 when no field of this import has the answer's name.
        response.setCdCampo(locateCdCampoWithFieldName(responseJsonObject.getString("name")));

        return response;
    }

    /**
     * Returns the first field whose key equals the name, or -1 if none matches. insertedFields is
     * cleared at the start of each import, so only the fields of this import are searched.
     */
    private int locateCdCampoWithFieldName(String name)
    {
        for (DboCampo field :
                insertedFields)
        {
            if (field.getDsClave().equals(name))
                return field.getCdCampo();
        }
        return -1;
    }

    /**
     * Runs all database writes off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread around doInBackground, and the ImportProgress result carries success or the error
     * message.
     */
    private class ImportXMLFileAsyncTask extends AsyncTask<JSONObject, ImportProgress, ImportProgress>
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            // Not cancelable, so the user cannot dismiss it while rows are still being written.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected ImportProgress doInBackground(JSONObject... jsonObject)
        {
            try
            {
                JSONObject exportData = jsonObject[0].getJSONObject(tag_export_data);

                if(exportData != null)
                {
                    // One <place> arrives as an object and several as an array; the single object
                    // is wrapped so the loop below handles both.
                    JSONArray places = exportData.getJSONObject(tag_places).optJSONArray(tag_place);

                    if(places == null)
                    {
                        places = new JSONArray();

                        JSONObject place = exportData.getJSONObject(tag_places).optJSONObject(tag_place);
                        places.put(place);
                    }

                    // Cleared before the fields are inserted, so a repeated import on the same
                    // instance only matches against this import's fields.
                    insertedFields.clear();
                    // The form is built from the first place's fields only, and answers of every
                    // place are matched to them by name. With no place at all, get(0) throws and
                    // the import fails with that message.
                    JSONObject firstFields = ((JSONObject) places.get(0)).getJSONObject(tag_fields);
                    DboFormulario dboFormularioInserted = firstFields.optJSONArray(tag_field) != null
                            ? translateToDboFormulario(firstFields.getJSONArray(tag_field))
                            : translateToDboFormulario(firstFields.getJSONObject(tag_field));

                    for (int i=0; i<places.length(); i++)
                    {
                        JSONObject placeJSONObject = (JSONObject) places.get(i);

                        // Each place is inserted before its answers, because the answers, pictures
                        // and sketches need its generated id.
                        DboEstacionamiento dboEstacionamiento = translateToDboEstacionamiento(placeJSONObject);
                        dboEstacionamiento.setCdFormulario(dboFormularioInserted.getCdFormulario());
                        DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(context);
                        DboEstacionamiento insertedEstacionamiento = (DboEstacionamiento) dbManagerEstacionamiento.insert(dboEstacionamiento);

                        // Same array-or-object handling as for places: several <field> elements
                        // give an array, a single one gives an object.
                        JSONArray fields = ((JSONObject) places.get(i)).getJSONObject(tag_fields).optJSONArray(tag_field);

                        if(fields != null)
                        {
                            for (int j = 0; j < fields.length(); j++)
                            {
                                DboRespuesta response = translateToDboRespuesta(fields.getJSONObject(j));
                                response.setCdEstacionamiento(insertedEstacionamiento.getCdEstacionamiento());
                                response.setCdFormulario(dboFormularioInserted.getCdFormulario());

                                DbManagerRespuesta responseDbManager = new DbManagerRespuesta(context);
                                responseDbManager.insert(response);
                            }
                        }
                        else
                        {
                            JSONObject field = ((JSONObject) places.get(i)).getJSONObject(tag_fields).optJSONObject(tag_field);

                            DboRespuesta response = translateToDboRespuesta(field);
                            response.setCdEstacionamiento(insertedEstacionamiento.getCdEstacionamiento());
                            response.setCdFormulario(dboFormularioInserted.getCdFormulario());

                            DbManagerRespuesta responseDbManager = new DbManagerRespuesta(context);
                            responseDbManager.insert(response);
                        }

                        /*Import Pictures*/
                        new PicturesImportOperations(context).Import(insertedEstacionamiento, placeJSONObject);

                        /*Import Sketches*/
                        new SketchesImportOperations(context).Import(insertedEstacionamiento, placeJSONObject);
                    }

                    // Runs after all places are written; a failure here is only logged and does
                    // not mark the import as failed.
                    try
                    {
                        TracksImportOperations tracksImportOperations = new TracksImportOperations(context);
                        tracksImportOperations.Import(exportData);
                    }
                    catch (Exception e)
                    {
                        Log.i("INGEOTAB", "No ha sido posible importar los Tracks.");
                    }
                }

                // Progress 100 is what ImportProgress treats as completed.
                return new ImportProgress(100, "Importación Completada");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception above ends the import with -1 and the message; this method does
                // not undo the rows inserted before the failure.
                return new ImportProgress(-1, e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(ImportProgress... values)
        {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0].getProgress());
            progressDialog.setMessage(values[0].getMessage());
        }

        @Override
        protected void onPostExecute(ImportProgress importResult)
        {
            super.onPostExecute(importResult);
            // A failed import shows its message and leaves the picker open. Only a completed one
            // closes it and notifies the listener.
            progressDialog.dismiss();

            // When no listener was given, a completed import leaves the picker open as well, since
            // the dismiss call is inside this branch.
            if(!importResult.isCompleted())
                Toast.makeText(context, "No ha sido posible importar el archivo: " + importResult.getMessage(), Toast.LENGTH_LONG).show();
            else if(iImportCompleted != null)
            {
                dialog.dismiss();
                iImportCompleted.OnImportCompleted();
            }
        }
    }

    /**
     * Result of the import task: completed is derived from progress, so 100 means success and any
     * other value, such as -1, means failure.
     */
    private class ImportProgress
    {
        private boolean completed = false;
        private int progress;
        private String message;

        public ImportProgress(int progress, String message)
        {
            this.progress = progress;
            this.message = message;
            completed = (progress == 100);
        }

        public int getProgress()
        {
            return progress;
        }

        public boolean isCompleted()
        {
            return completed;
        }

        public String getMessage()
        {
            return message;
        }
    }
}
