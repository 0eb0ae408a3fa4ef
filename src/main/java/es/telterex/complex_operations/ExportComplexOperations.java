package es.telterex.complex_operations;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import es.telterex.adapters.FieldTypeSpinnerAdapter;
import es.telterex.database.AppDbDateParser;
import es.telterex.database.DbConstants;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFoto;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database.DbManagerTrack;
import es.telterex.database.DbManagerTrackPoi;
import es.telterex.database.IDbManager;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFoto;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.database_objects.DboTrack;
import es.telterex.database_objects.DboTrackPoi;
import es.telterex.extras.CoordinatesTransformationHelper;
import es.telterex.ingeotab.R;
import es.telterex.objects.HelperPointSCoordsInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.XML;

/**
 * Las funciones expuesta por esta clase permiten exportar el estado de la base de datos a un archivo. Además
 * proporciona la operación para resetear la base de datos, eliminando todos los registros y los datos almacenados
 * localmente los cuales se asocian a estos registros
 */
public class ExportComplexOperations extends XMLComplexOperations
{
    /**
     * Constructor
     * @param context
     * Contexto de la aplicación
     */
    public ExportComplexOperations(Context context)
    {
        super(context);
    }

    /**
     * Esta función genera el archivo de exportación con todos los lugares, track, respuestas, fotos y croquis
     * almacenados en la base de datos. El resultado se almacenará en un archivo de la carpeta <b>./EXPORT</b>
     * con el nombre <b>EXPORT_(RANDOM).xml</b>
     */
    public void doExport()
    {
        // 1. Obtener la plantilla y un archivo temporal
        String exportContentOriginal = readFileFromAssets(fileBlock_Main);
        // The file is chosen before any block is built because its name is written into the
        // export-info block.
        File exportFile = getTempFile();

        // 2. Generar todos los bloques
        String blockExportInfo = getBlock_ExportInfo(exportFile.getName());
        String blockPlaces = getBlock_Places();
        String blockTracks = getBlock_Tracks();
        // Each placeholder is replaced by its block. An empty block removes the placeholder.
        String exportContent = exportContentOriginal.replace(fileParam_exportInfo, blockExportInfo).replace(fileParam_places, blockPlaces).replace(fileParam_tracks, blockTracks);

        // 3. Escribir todo al archivo. Notificar
        if(writeContentToFile(exportFile, exportContent))
            Toast.makeText(context, R.string.dialog_export_exportar_fin, Toast.LENGTH_SHORT).show();
    }

    /**
     * Esta función elimina todos los registros de la base de datos, así como los ficheros de sistema asociados a fotografías
     * y croquis que haya almacenados, dejando la aplicación como se instaló.
     */
    public void eraseUserData()
    {
        // No eliminar las coordenadas seleccionadas. Tampoco SQLITE_SEQUENCE, para no introducir lógica adicional

        // Eliminar todos los croquis (referencia al fichero y registro)
        eraseAllFrom(new DbManagerCroquis(context));
        // Eliminar todas las fotografías (referencia al fichero y registro)
        eraseAllFrom(new DbManagerFoto(context));
        // Eliminar todas las respuestas
        eraseAllFrom(new DbManagerRespuesta(context));
        // Eliminar todos los estacionamientos
        eraseAllFrom(new DbManagerEstacionamiento(context));

        // Eliminar todos los miniPOI de los track
        // TODO Habría que eliminar también las fotos de las POI de los tracks
        eraseAllFrom(new DbManagerTrackPoi(context));
        // Eliminar todos los track
        eraseAllFrom(new DbManagerTrack(context));
    }

    /**
     * Esta función elimina todos los elementos almacenados para un modelo de base de datos en particular
     * @param dbManager
     * Modelo de base de datos que se desea limpiar
     */
    private void eraseAllFrom(IDbManager dbManager)
    {
        // 1. Obtener todos los elementos del modelo
        DboFoto currentFoto;
        DboCroquis currentCroquis;
        // Every table is queried with no filter. A null result deletes nothing.
        ArrayList<Object> todos = dbManager.getMany(null, null);

        // 2. Eliminar todos los elementos uno a uno. Por una parte el archivo físico y luego el registro
        if(todos != null)
        {
            File currentFileToDelete;
            for(Object item: todos)
            {
                // Eliminar el archivo del sistema solamente para los Croquis y Fotos
                if(dbManager instanceof DbManagerFoto)
                {
                    // Only photo and sketch rows own files. The result of File.delete is not
                    // checked, and the record is removed regardless.
                    currentFoto = (DboFoto)item;
                    currentFileToDelete = new File(Uri.decode(currentFoto.getDsUrl().replace("file://", "")));
                    currentFileToDelete.delete();
                }
                if(dbManager instanceof DbManagerCroquis)
                {
                    currentCroquis = (DboCroquis)item;
                    currentFileToDelete = new File(Uri.decode(currentCroquis.getDsUrl().replace("file://", "")));
                    currentFileToDelete.delete();
                }

                // Eliminar el registro de la base de datos
                dbManager.delete(item);
            }
        }
    }

    /**
     * Esta función genera el bloque <b>export info</b> para el archivo de exportación
     * @param filename
     * Nombre del archivo temporal para la exportación
     * @return
     * Bloque <b>export info</b>
     */
    private String getBlock_ExportInfo(String filename)
    {
        String content = readFileFromAssets(fileBlock_ExportInfo);

        // Any exception stops the replacements at the step where it occurred and leaves the later
        // placeholders in the returned text. getPackageInfo declares a checked exception for an
        // unknown package.
        try
        {
            content = content.replace(fileParam_filename, filename);
            content = content.replace(fileParam_timestamp, AppDbDateParser.parseCalendarSQLiteDateStrig(Calendar.getInstance()));
            content = content.replace(fileParam_applicationVersion, "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            content = content.replace(fileParam_application, context.getPackageName());
            // The database version written is the schema version the app opens, DATABASE_VERSION.
            content = content.replace(fileParam_databaseVersion, "" + DbConstants.DATABASE_VERSION);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Esta funcón genera todos los bloques <b>place</b> necesarios para el archivo de exportación
     * @return
     * Bloques <b>place</b> disponibles en la base de datos
     */
    private String getBlock_Places()
    {
        StringBuilder places = new StringBuilder();

        // Para cada uno de los puntos
        DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(context);
        // Places are exported in FC_ESTACIONAMIENTO ascending order, each followed by a newline.
        // No rows gives an empty string.
        ArrayList<Object> estacionamientos = dbManagerEstacionamiento.getMany(null, String.format("%s ASC", DbConstants.TABLE_ESTACIONAMIENTO_COLUMN_FC_ESTACIONAMIENTO));
        if(estacionamientos != null)
        {
            for(Object item: estacionamientos)
            {
                places.append(getBlock_Place((DboEstacionamiento)item));
                places.append("\n");
            }
        }

        return places.toString();
    }

    /**
     * Esta función genera un bloque <b>place</b> para un punto de interés concreto asociado a un
     * estacionamiento
     * @param dboEstacionamiento
     * Estacionamiento para el bloque a generar
     * @return
     * Bloques <b>place</b> que complemente al estacionamiento proporcionado
     */
    private String getBlock_Place(DboEstacionamiento dboEstacionamiento)
    {
        String placeBlockTemplate = readFileFromAssets(fileBlock_Place);

        // Los datos comunes
        String dbFechaPlace = AppDbDateParser.parseCalendarSQLiteDateStrig(dboEstacionamiento.getFcEstacionamiento());
        placeBlockTemplate = placeBlockTemplate.replace(fileParam_timestamp, dbFechaPlace);

        // El bloque loccation
        String blockLocation = getBlock_Location(dboEstacionamiento.getCoordsX(), dboEstacionamiento.getCoordsY(), dboEstacionamiento.getCoordsZ(), dboEstacionamiento.getNmError(), dboEstacionamiento.getCdSistemaCoordenadas());
        // coordsX fills #latitude and coordsY fills #longitude. The parking's NmError is written
        // as the accuracy.
        placeBlockTemplate = placeBlockTemplate.replace(fileParam_location, blockLocation);

        // Bloque fields
        String blockFields = getBlock_Fields(dboEstacionamiento);
        placeBlockTemplate = placeBlockTemplate.replace(fileParam_fields, blockFields);

        // Bloque pictures
        String blockPictures = getBlock_Pictures(dboEstacionamiento);
        placeBlockTemplate = placeBlockTemplate.replace(fileParam_pictures, blockPictures);

        // Bloque sketches
        String blockSketches = getBlock_Sketches(dboEstacionamiento);
        placeBlockTemplate = placeBlockTemplate.replace(fileParam_sketches, blockSketches);

        return placeBlockTemplate;
    }

    /**
     * Esta función genera los bloques <b>fields</b> a partir de las respuestas existentes al estacionamiento
     * @param dboEstacionamiento
     * Estacionamiento para el bloque a generar
     * @return
     * Bloques <b>fields</b> que complemente al estacionamiento proporcionado
     */
    private String getBlock_Fields(DboEstacionamiento dboEstacionamiento)
    {
        StringBuilder fieldContentBuilder = new StringBuilder();

        // 1. Para cada una de las respuestas
        DbManagerCampo dbManagerCampo = new DbManagerCampo(context);
        DboCampo currentDboCampo;
        DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(context);
        // Responses are filtered only by parking code, not by form. Each response produces one
        // field block, in query order.
        ArrayList<Object> respuestas = dbManagerRespuesta.getMany(String.format("%s = %d", DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO, dboEstacionamiento.getCdEstacionamiento()), null);
        if(respuestas != null)
        {
            for(Object item: respuestas)
            {
                // Recuperamos el bloque de la plantilla
                String originalFieldContent = readFileFromAssets(fileBlock_Field);

                // Añadimos esta respuesta
                DboRespuesta itemDboRespuesta = (DboRespuesta)item;
                // The field definition is looked up once per response by CD_CAMPO, and its key
                // becomes the field name.
                currentDboCampo = (DboCampo)dbManagerCampo.getOne(String.format("%s = %d", DbConstants.TABLE_CAMPO_COLUMN_CD_CAMPO, itemDboRespuesta.getCdCampo()));
                originalFieldContent = originalFieldContent.replace(fileParam_fieldName, XML.escape(currentDboCampo.getDsClave()));

                // El resto de la información del campo no programado para copiar a cada iteracion
                String extraInfoFielValue = "";
                // Every field type writes this metadata before its value, because each branch
                // below appends to this same string.
                extraInfoFielValue += String.format("<type>%s</type>\n", currentDboCampo.getCdTipoCampo());
                extraInfoFielValue += String.format("<desc_name>%s</desc_name>\n", XML.escape("" + currentDboCampo.getDsLabel()));
                extraInfoFielValue += String.format("<order>%s</order>\n", currentDboCampo.getNmOrden());
                extraInfoFielValue += String.format("<required>%s</required>\n", currentDboCampo.isRequerido());
                extraInfoFielValue += String.format("<valuelist>%s</valuelist>\n", XML.escape("" + currentDboCampo.getDsValoresLista()));

                // Comprobar el tipo de campo para escribir el valor
                if(currentDboCampo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_CLINO)
                {
                    // XXX El campo Clino debe separar la información recuperada en X, Y y Z
                    String clinoEntry = "";
                    // Answers without "X:", including null ones, export all three axes as N/A.
                    if(itemDboRespuesta.getDsRespuesta() != null && itemDboRespuesta.getDsRespuesta().contains("X:"))
                    {
                        // Clino answers are stored as "X:…Y:…Z:…". For example, "X:12Y:-3Z:45"
                        // becomes "12;-3;45" and splits into x=12, y=-3, z=45.
                        String[] splitClinoTemp = itemDboRespuesta.getDsRespuesta().replace("X:","").replace("Y:", ";").replace("Z:", ";").split(";");
                        clinoEntry = String.format("<x>%s</x>\n<y>%s</y>\n<z>%s</z>", splitClinoTemp[0], splitClinoTemp[1], splitClinoTemp[2]);
                        originalFieldContent = originalFieldContent.replace(fileParam_fieldValue, extraInfoFielValue + clinoEntry);
                    }
                    else
                    {
                        clinoEntry = String.format("<x>%s</x>\n<y>%s</y>\n<z>%s</z>", "N/A", "N/A", "N/A");
                        originalFieldContent = originalFieldContent.replace(fileParam_fieldValue, extraInfoFielValue + clinoEntry);
                    }
                }
                else if(currentDboCampo.getCdTipoCampo() == FieldTypeSpinnerAdapter.FIELDTYPE_MULTI_LIST)
                {
                    // XXX Los campos multi lista permite seleccionar varios valores separados por (,) todos ellos
                    // deben ser exportados como valores simples
                    if(itemDboRespuesta.getDsRespuesta() != null && itemDboRespuesta.getDsRespuesta().length() > 0)
                    {
                        // Each ,-separated choice becomes its own <value> element. For example,
                        // "a,b,c" gives three elements, appended after the field metadata.
                        String[] valores = itemDboRespuesta.getDsRespuesta().split(",");
                        String valorIndividual = "";
                        for(String val: valores)
                        {
                            valorIndividual = String.format("<value>%s</value>\n", XML.escape(val));
                            extraInfoFielValue += valorIndividual;
                        }
                        originalFieldContent = originalFieldContent.replace(fileParam_fieldValue, extraInfoFielValue);
                    }
                    else
                    {
                        // An empty or null multi-list answer still produces one empty
                        // <value></value> element.
                        extraInfoFielValue += String.format("<value>%s</value>", XML.escape(itemDboRespuesta.getDsRespuesta() != null ? itemDboRespuesta.getDsRespuesta() : ""));
                        originalFieldContent = originalFieldContent.replace(fileParam_fieldValue, extraInfoFielValue);
                    }
                }
                else
                {
                    // A null answer is written as an empty value rather than the text "null".
                    extraInfoFielValue += String.format("<value>%s</value>", XML.escape(itemDboRespuesta.getDsRespuesta() != null ? itemDboRespuesta.getDsRespuesta() : ""));
                    originalFieldContent = originalFieldContent.replace(fileParam_fieldValue, extraInfoFielValue);
                }

                fieldContentBuilder.append(originalFieldContent);
                fieldContentBuilder.append("\n");
            }
        }

        return fieldContentBuilder.toString();
    }

    /**
     * Esta función genera los bloques <b>pictures</b> a partir de los registros de fotos existentes en la base de datos.
     * Como efecto se copia el fichero original del dispositivo y se prepara la ruta de esta copia.
     * @param dboEstacionamiento
     * Estacionamiento para el bloque a generar
     * @return
     * Bloques <b>pictures</b> que complemente al estacionamiento proporcionado
     */
    private String getBlock_Pictures(DboEstacionamiento dboEstacionamiento)
    {
        StringBuilder picturesBuilder = new StringBuilder();

        // Obtener todas las fotos de un estacionamiento
        DbManagerFoto dbManagerFoto = new DbManagerFoto(context);
        ArrayList<Object> pictures = dbManagerFoto.getMany(String.format("%s = %d", DbConstants.TABLE_FOTO_COLUMN_CD_ESTACIONAMIENTO, dboEstacionamiento.getCdEstacionamiento()), null);
        if(pictures != null)
        {
            // Obtener y copia el fichero, generando el bloque para cada una
            String pictureBlockOriginal;
            DboFoto itemDboFoto;
            for(Object item: pictures)
            {
                // The template is reread for every photo because replace consumes the placeholder.
                // Reusing one copy would leave later items without it.
                pictureBlockOriginal = readFileFromAssets(fileBlock_Picture);
                itemDboFoto = (DboFoto)item;
                pictureBlockOriginal = pictureBlockOriginal.replace(fileParam_description, XML.escape(itemDboFoto.getDsDescripcion()));
                // The file copy happens here, as a side effect of building the block. The absolute
                // path of the copy, not the stored URL, goes into #filename.
                pictureBlockOriginal = pictureBlockOriginal.replace(fileParam_filename, movePhotoForExport(itemDboFoto));
                picturesBuilder.append(pictureBlockOriginal);
                picturesBuilder.append("\n");
            }
        }

        return picturesBuilder.toString();
    }

    /**
     * Esta función genera los bloques <b>sketches</b> a partir de los registros de croquis existentes en la base de datos.
     * Como efecto se copia el fichero original del dispositivo y se prepara la ruta de esta copia.
     * @param dboEstacionamiento
     * Estacionamiento para el bloque a generar
     * @return
     * Bloques <b>sketches</b> que complemente al estacionamiento proporcionado
     */
    private String getBlock_Sketches(DboEstacionamiento dboEstacionamiento)
    {
        StringBuilder sketchesBuilder = new StringBuilder();

        // Obtener todas los croquis de un estacionamiento
        DbManagerCroquis dbManagerCroquis = new DbManagerCroquis(context);
        ArrayList<Object> sketches = dbManagerCroquis.getMany(String.format("%s = %d", DbConstants.TABLE_CROQUIS_COLUMN_CD_ESTACIONAMIENTO, dboEstacionamiento.getCdEstacionamiento()), null);
        if(sketches != null)
        {
            // Obtener y copia el fichero, generando el bloque para cada una
            String sketchBlockOriginal;
            DboCroquis itemDboCroquis;
            for(Object item: sketches)
            {
                sketchBlockOriginal = readFileFromAssets(fileBlock_Sketch);
                itemDboCroquis = (DboCroquis)item;
                sketchBlockOriginal = sketchBlockOriginal.replace(fileParam_description, XML.escape(itemDboCroquis.getDsDescripcion()));
                // The sketch is copied as a side effect, and the path of the copy is written into
                // #filename.
                sketchBlockOriginal = sketchBlockOriginal.replace(fileParam_filename, moveSketchForExport(itemDboCroquis));
                sketchesBuilder.append(sketchBlockOriginal);
                sketchesBuilder.append("\n");
            }
        }

        return sketchesBuilder.toString();
    }

    /**
     * Esta función generará todos los bloques <b>track</b> para el archivo de exportación
     * @return
     * Bloques <b>track</b> disponibles en la base de datos
     */
    private String getBlock_Tracks()
    {
        StringBuilder tracks = new StringBuilder();
        // Para cada uno de los track
        DbManagerTrack dbManagerTrack = new DbManagerTrack(context);
        // Tracks are exported in FC_INICIO ascending order, each followed by a newline.
        ArrayList<Object> trackList = dbManagerTrack.getMany(null, String.format("%s ASC", DbConstants.TABLE_TRACK_COLUMN_FC_INICIO));
        if(trackList != null)
        {
            String blockTrack;
            DboTrack itemDboTrack;
            for(Object item: trackList)
            {
                // The track template is reread for each track because replace consumes its
                // placeholders.
                blockTrack = readFileFromAssets(fileBlock_Track);
                itemDboTrack = (DboTrack)item;
                // Start and end times use the same SQLite date format as the place timestamps.
                blockTrack = blockTrack.replace(fileParam_startTime, AppDbDateParser.parseCalendarSQLiteDateStrig(itemDboTrack.getFcInicio()));
                blockTrack = blockTrack.replace(fileParam_endTime, AppDbDateParser.parseCalendarSQLiteDateStrig(itemDboTrack.getFcFin()));
                blockTrack = blockTrack.replace(fileParam_locations, getBlock_TrackLocations(itemDboTrack.getCdTrack()));


                // TODO Las fotos hay que copiarlas al directorio

                tracks.append(blockTrack);
                tracks.append("\n");
            }
        }

        return tracks.toString();
    }

    /**
     * Esta función generará todos los bloques <b>location</b> con las posiciones de los puntos de interés de un track concreto.
     * @param cd_track
     * Identificador del track
     * @return
     * Bloque <b>locations</b> con todos los bloques <b>location</b> del track
     */
    private String getBlock_TrackLocations(int cd_track)
    {
        StringBuilder trackLocations = new StringBuilder();

        // Para cada uno de los minipuntos
        DbManagerTrackPoi dbManagerTrackPoi = new DbManagerTrackPoi(context);
        // Only this track's points are included, in CD_POI ascending order.
        ArrayList<Object> itemsTrackPoi = dbManagerTrackPoi.getMany(String.format("%s = %d", DbConstants.TABLE_TRACK_POI_COLUMN_CD_TRACK, cd_track), String.format("%s ASC", DbConstants.TABLE_TRACK_POI_COLUMN_CD_POI));
        if(itemsTrackPoi != null)
        {
            DboTrackPoi itemDboTrackPoi;

            for(Object item: itemsTrackPoi)
            {
                itemDboTrackPoi = (DboTrackPoi)item;
                // Track points have no accuracy, so 0 is written. coordsX goes into the latitude
                // parameter and coordsY into longitude, the same as for places.
                trackLocations.append(getBlock_Location(itemDboTrackPoi.getCoordsX(), itemDboTrackPoi.getCoordsY(), itemDboTrackPoi.getCoordsZ(), 0, itemDboTrackPoi.getCdSistemaCoordenadas()));
                trackLocations.append("\n");
            }
        }

        return trackLocations.toString();
    }

    /**
     * Esta función internamente genera un bloque <b>location</b> con la información geolocalizada de un punto
     * @param latitude
     * Latitud
     * @param longitude
     * Longitud
     * @param altitude
     * Altitud
     * @param accuracy
     * Precisión
     * @param cdSistemaCoordenadas
     * Identificados del Sistema de coordenadas
     * @return
     * Bloque <b>location</b> con la información geolocalizada del punto
     */
    private String getBlock_Location(String latitude, String longitude, String altitude, int accuracy, int cdSistemaCoordenadas)
    {
        // 1. Recuperar el bloque <b>location</b>
        String blockLocation = readFileFromAssets(fileBlock_Location);

        // 2. Asignar los atributos de longitud, latitud y altitud
        blockLocation = blockLocation.replace(fileParam_latitude, latitude).replace(fileParam_longitude, longitude).replace(fileParam_altitude, altitude);

        // 3. Accuracy
        blockLocation = blockLocation.replace(fileParam_accuracy, "" + accuracy);



        // 4. El resto de atributos. Obtener el punto transformado y completar con:
        // user_wkid -> WKID del sistema de coordenadas del punto transformado
        HelperPointSCoordsInfo point = CoordinatesTransformationHelper.coordinateToPoint(latitude, longitude, altitude, cdSistemaCoordenadas, context);
        // The transformed point supplies the WKID and the converted coordinates. The untransformed
        // values stay in #latitude, #longitude and #altitude.
        blockLocation = blockLocation.replace(fileParam_wkid, "" + point.getDboSCoordenadas().getWkid());
        // wkid_latitude -> Latitud del punto transformado
        blockLocation = blockLocation.replace(fileParam_user_latitude, point.getLatitude());
        // wkid_longitude -> Longitud del punto transformado
        blockLocation = blockLocation.replace(fileParam_user_longitude, point.getLongitude());

        return blockLocation;
    }

    /**
     * Esta función genera un archivo temporal
     * @return
     * Archivo temporal para almacenar el resultado de la exportación
     */
    private File getTempFile()
    {
        File extFolder = new File(Environment.getExternalStorageDirectory(), String.format("%s/EXPORT", context.getPackageName()));
        if(!extFolder.exists())
            extFolder.mkdir();

        // nextInt(9999) returns 0 to 9998, so names range from EXPORT_0.xml to EXPORT_9998.xml.
        return new File(extFolder, String.format("EXPORT_%d.xml", new Random().nextInt(9999)));
    }

    /**
     * Función que obtiene archivo temporal de una foto
     * @param cdFoto
     * Código de la fotografía
     * @return
     * Archivo temporal en el subdirectorio <b>/EXPORT/PICTURES</b> de la copia
     */
    private File getTempPhotoFile(int cdFoto)
    {
        File extFolder = new File(Environment.getExternalStorageDirectory(), String.format("%s/EXPORT/PICTURES", context.getPackageName()));
        if(!extFolder.exists())
            extFolder.mkdir();

        // The name depends only on the photo code, so repeated exports overwrite the same copy.
        // For example, code 17 always gives PICTURE_17.JPG.
        return new File(extFolder, String.format("PICTURE_%d.JPG", cdFoto));
    }

    /**
     * Función que obtiene archivo temporal de un croquis
     * @param cdCroquis
     * Código del croquis
     * @return
     * Archivo temporal en el subdirectorio <b>/EXPORT/SKETCHES</b> para la copia del croquis
     */
    private File getTempSketchFile(int cdCroquis)
    {
        File extFolder = new File(Environment.getExternalStorageDirectory(), String.format("%s/EXPORT/SKETCHES", context.getPackageName()));
        if(!extFolder.exists())
            extFolder.mkdir();

        // The name depends only on the sketch code. For example, code 5 always gives SKETCH_5.JPG.
        return new File(extFolder, String.format("SKETCH_%d.JPG", cdCroquis));
    }

    // Implementación rápida para copia de archivos
    private static void copyFile(File src, File dst)
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try
        {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // A single transferFrom copies from position 0 up to the source size. The
            // FileOutputStream has already truncated dst.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Each channel is closed in its own try, so a failure while closing one still lets the
            // other be closed.
            if (inChannel != null)
            {
                try
                {
                    inChannel.close();
                }
                catch (IOException e)
                {
                }
            }

            if (outChannel != null)
            {
                try
                {
                    outChannel.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Esta función genera una copia de la fotografía encontrada en sistema local para moverla a una una
     * carpeta auxiliar a la base de datos
     * @param dboFoto
     * Información almacenada de la fotografía
     * @return
     * Archivo temporal donde se almacena la copia de la fotografía
     */
    private String movePhotoForExport(DboFoto dboFoto)
    {
        // Obtener el fichero de la foto
        File oriPhoto = new File(Uri.decode(dboFoto.getDsUrl().replace("file://", "")));

        // Preparar el archivo de la copia
        File copyPhoto = getTempPhotoFile(dboFoto.getCdFoto());

        // Copiar la información
        copyFile(oriPhoto, copyPhoto);

        // The stored URL is percent-decoded before use, so %20 becomes a space. The returned value
        // is the copy's absolute path.
        return copyPhoto.getAbsolutePath();
    }

    /**
     * Función que mueve un croquis a la carpeta temporal de exportación. Obtiene la url del croquis
     * y obtiene la ruta temporal del fichero.
     * @param dboCroquis
     * Datos del croquis a exportar
     * @return
     * Ruta de la copia del croquis en la carpeta /EXPORT/SKETCHES
     */
    private String moveSketchForExport(DboCroquis dboCroquis)
    {
        // Obtener el fichero del Croquis
        File oriSketch = new File(Uri.decode(dboCroquis.getDsUrl().replace("file://", "")));

        // Preparar el archivo temporal para la copia
        File copySketch = getTempSketchFile(dboCroquis.getCdCroquis());

        // Copiar el dibujo
        copyFile(oriSketch, copySketch);

        // The stored URL is percent-decoded the same way as for photos, and the copy's absolute
        // path is returned.
        return copySketch.getAbsolutePath();
    }

    // Implementación rápida para leer un archivo en assets
    private String readFileFromAssets(String filename)
    {
        StringBuffer buf = new StringBuffer();
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            String str;

            // readLine drops line terminators, so the template comes back as one line with its
            // lines joined directly. Templates must not rely on line breaks.
            while ((str = in.readLine()) != null)
            {
                buf.append(str);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return buf.toString();
    }

    private boolean writeContentToFile(File exportFile, String content)
    {
        boolean success = false;

        try
        {
            // FileOutputStream truncates an existing file. getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(exportFile)))
            {
                bos.write(content.getBytes());
            }

            // This is reached only when both the write and the close succeed. Only then does
            // doExport show the toast.
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }
}
