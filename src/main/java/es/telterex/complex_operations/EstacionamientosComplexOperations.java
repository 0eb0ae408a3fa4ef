package es.telterex.complex_operations;

import android.content.Context;
import android.net.Uri;

import es.telterex.database.DbConstants;
import es.telterex.database.DbManagerCampo;
import es.telterex.database.DbManagerCroquis;
import es.telterex.database.DbManagerEstacionamiento;
import es.telterex.database.DbManagerFoto;
import es.telterex.database.DbManagerRespuesta;
import es.telterex.database_objects.DboCampo;
import es.telterex.database_objects.DboCroquis;
import es.telterex.database_objects.DboEstacionamiento;
import es.telterex.database_objects.DboFoto;
import es.telterex.database_objects.DboRespuesta;
import es.telterex.extras.AppLogHandler;
import es.telterex.objects.UISubvistaCuadernoCampoItem;
import es.telterex.objects.UISubvistaListadoPoisItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper para operar con múltiples tablas a la vez en operaciones relacionadas con los estacionamientos
 */
public class EstacionamientosComplexOperations
{
    /**
     * Este método permite eliminar el estacionamiento almacenado en la bases de datos, junto con sus elementos asociados
     * @param uiSubvistaListadoPoisItem
     * Información del estacionamiento
     * @param applicationContext
     * Contexto de la aplicación
     */
    public static void deteleEstacionamiento(UISubvistaListadoPoisItem uiSubvistaListadoPoisItem, Context applicationContext)
    {
        // A null item is ignored. Dependent rows go first and the parking record goes last,
        // because the photo and sketch queries below still read its code from
        // getDboEstacionamiento.
        if(uiSubvistaListadoPoisItem != null)
        {
            // Primero las respuestas
            DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(applicationContext);
            ArrayList<Object> respuestasEstacionamiento = dbManagerRespuesta.getMany(String.format("%s = %d", DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO, uiSubvistaListadoPoisItem.getDboEstacionamiento().getCdEstacionamiento()), null);
            if(respuestasEstacionamiento != null)
            {
                for(Object respuestaAEliminar: respuestasEstacionamiento)
                    dbManagerRespuesta.delete(respuestaAEliminar);
            }

            // Las fotos del estacionamiento
            DbManagerFoto dbManagerFoto = new DbManagerFoto(applicationContext);
            ArrayList<Object> fotosEstacionamiento = dbManagerFoto.getMany(String.format("%s = %d", DbConstants.TABLE_FOTO_COLUMN_CD_ESTACIONAMIENTO, uiSubvistaListadoPoisItem.getDboEstacionamiento().getCdEstacionamiento()), null);
            if(fotosEstacionamiento != null)
            {
                // Se recorren todas las fotos eliminando la url del sistema de ficheros y el registro de la base de datos, por este orden para no perder
                // la referencia del path del fichero
                File fileFotoEliminar = null;
                for(Object objetoDboFoto: fotosEstacionamiento)
                {
                    // Eliminar el archivo del sistema
                    fileFotoEliminar = new File(Uri.decode(((DboFoto)objetoDboFoto).getDsUrl().replace("file://", "")));
                    // A missing file is only logged, and so is a failed File.delete. In both cases
                    // the database record below is still deleted.
                    if(fileFotoEliminar.exists())
                    {
                        if(!fileFotoEliminar.delete())
                            AppLogHandler.putLogInfo(String.format("No se ha podido eliminar la foto: %s", fileFotoEliminar.getAbsolutePath()));
                    }
                    else
                        AppLogHandler.putLogInfo(String.format("No se ha encontrado la foto: %s", fileFotoEliminar.getAbsolutePath()));

                    // Eliminar el registro de la base de datos
                    dbManagerFoto.delete(objetoDboFoto);
                }
            }

            // Los croquis del estacionamiento
            DbManagerCroquis dbManagerCroquis = new DbManagerCroquis(applicationContext);
            // Sketches follow the same rules as photos. A missing or undeletable file is logged
            // and the record is still deleted.
            ArrayList<Object> croquisEstacionamiento = dbManagerCroquis.getMany(String.format("%s = %d", DbConstants.TABLE_CROQUIS_COLUMN_CD_ESTACIONAMIENTO, uiSubvistaListadoPoisItem.getDboEstacionamiento().getCdEstacionamiento()), null);
            if(croquisEstacionamiento != null)
            {
                // Se recorren todas los croquis eliminando la url del sistema de ficheros y el registro de la base de datos, por este orden para no perder
                // la referencia del path del fichero
                File fileCroquisEliminar = null;
                for(Object objectoDboCroquis: croquisEstacionamiento)
                {
                    // Eliminar el archivo del sistema
                    fileCroquisEliminar = new File(Uri.decode(((DboCroquis)objectoDboCroquis).getDsUrl().replace("file://", "")));
                    if(fileCroquisEliminar.exists())
                    {
                        if(!fileCroquisEliminar.delete())
                            AppLogHandler.putLogInfo(String.format("No se ha podido eliminar el croquis: %s", fileCroquisEliminar.getAbsolutePath()));
                    }
                    else
                        AppLogHandler.putLogInfo(String.format("No se ha encontrado el croquis: %s", fileCroquisEliminar.getAbsolutePath()));

                    // Eliminar el registro de la base de datos
                    dbManagerCroquis.delete(objectoDboCroquis);
                }
            }

            // Ahora ya se puede borrar el estacionamiento propiamente dicho
            DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(applicationContext);
            dbManagerEstacionamiento.delete(uiSubvistaListadoPoisItem.getDboEstacionamiento());
        }
    }

    /**
     * Este método devuelve el listado de estacionamientos almacenado en la base de datos
     * @param applicationContext
     * Contexto de la aplicacion
     * @return
     * Lista de estacionamientos en formato <b>UISubvistaListadoPoisItem</b>
     */
    public static ArrayList<UISubvistaListadoPoisItem> getEstacionamientos(Context applicationContext)
    {
        ArrayList<UISubvistaListadoPoisItem> estacionamientos = new ArrayList<>();

        // Obtenemos primero el listado de estacionamientos
        DbManagerEstacionamiento dbManagerEstacionamiento = new DbManagerEstacionamiento(applicationContext);
        // There is no filter and no ordering, so items follow the order the table returns. A null
        // result still yields an empty list, never null.
        ArrayList<Object> estacionamientosDbo = dbManagerEstacionamiento.getMany(null, null);
        if(estacionamientosDbo != null)
        {
            // Ahora recorreos cadas estacionamiento para obtener sus campos y sus respuestas
            DboEstacionamiento dboEstacionamiento;
            DbManagerCampo dbManagerCampo;
            ArrayList<Object> camposDbo;
            DboCampo campoDbo;
            DbManagerRespuesta dbManagerRespuesta;
            ArrayList<Object> respuestasDbo;
            DboRespuesta respuestaDbo;
            UISubvistaListadoPoisItem newItem;
            for(Object item: estacionamientosDbo)
            {
                dboEstacionamiento = (DboEstacionamiento)item;

                // Crear el nuevo item
                newItem = new UISubvistaListadoPoisItem();
                newItem.setDboEstacionamiento(dboEstacionamiento);

                // Obtener de la base de datos los campos de este tipo de estacionamiento, ordenados
                dbManagerCampo = new DbManagerCampo(applicationContext);
                // Fields come in NM_ORDEN ascending order, so responses are appended to the item
                // in field order, not in the order the response query returns them.
                camposDbo = dbManagerCampo.getMany(String.format("%s = '%d'", DbConstants.TABLE_CAMPO_COLUMN_CD_FORMULARIO, dboEstacionamiento.getCdFormulario()), String.format("%s ASC", DbConstants.TABLE_CAMPO_COLUMN_NM_ORDEN));

                // Obtener de la base de datos las respuestas a este estacionamiento
                dbManagerRespuesta = new DbManagerRespuesta(applicationContext);
                // Responses are filtered by both the form code and the parking code. Fields are
                // filtered by the form code only.
                respuestasDbo = dbManagerRespuesta.getMany(String.format("%s = '%d' AND %s = %d", DbConstants.TABLE_RESPUESTA_COLUMN_CD_FORMULARIO, dboEstacionamiento.getCdFormulario(), DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO, dboEstacionamiento.getCdEstacionamiento()), null);

                // Cruzar los resultados de los campos y las respuestas
                if(camposDbo != null && respuestasDbo != null)
                {
                    for(Object oCampo: camposDbo)
                    {
                        campoDbo = (DboCampo)oCampo;

                        for(Object oRespuesta: respuestasDbo)
                        {
                            respuestaDbo = (DboRespuesta)oRespuesta;

                            // Only the first response matching a field is taken, because of the
                            // break below. A field with no response adds nothing, so the item's
                            // list can be shorter than the field list.
                            if(respuestaDbo.getCdCampo() == campoDbo.getCdCampo())
                            {
                                newItem.getRespuestasEstacionamiento().add(new UISubvistaCuadernoCampoItem(campoDbo, respuestaDbo));
                                break;
                            }
                        }
                    }
                }

                // Every parking is added, even one whose form has no fields or no answers.
                estacionamientos.add(newItem);
            }
        }

        return estacionamientos;
    }

    /**
     * Este método devuelve el valor de la respuesta obtenida para un estacionamiento
     * @param context
     * Contexto de la aplicacion
     * @param cdEstacionamientoDbo
     * Código del estacionamiento a buscas
     * @return
     * Valor de la respuesta
     */
    public static String getFirstFieldContentForEstacionamiento(Context context, int cdEstacionamientoDbo)
    {
        DbManagerRespuesta dbManagerRespuesta = new DbManagerRespuesta(context);
        // This takes whichever single response getOne returns for the parking code. No field order
        // is applied here.
        DboRespuesta dboRespuesta = (DboRespuesta) dbManagerRespuesta.getOne(String.format("%s = %d", DbConstants.TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO, cdEstacionamientoDbo));

        return dboRespuesta.getDsRespuesta();
    }
}
