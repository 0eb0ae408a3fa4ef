/*
 * Deletes a map record from the database, and when the map has a cache it first removes that cache
 * folder from disk. The record is only deleted if the folder removal succeeds; otherwise it is
 * kept. deleteRecursive walks the folder depth-first and logs each deleted entry.
 */
package es.telterex.complex_operations;

import android.content.Context;

import es.telterex.database.DbConstants;
import es.telterex.database.DbManagerMapas;
import es.telterex.database_objects.DboMapa;
import es.telterex.extras.AppLogHandler;

import java.io.File;

public class MapsComplexOperations
{
    /**
     * Returns true only when a row with cdMapa exists and was deleted. It returns false when no
     * row matches, or when the cache could not be fully removed, in which case some files may
     * already be gone.
     */
    public static boolean deleteMap(int cdMapa, Context context)
    {
        DbManagerMapas dbManagerMapas = new DbManagerMapas(context);
        DboMapa mapa = (DboMapa) dbManagerMapas.getOne(String.format("%s = %d",
                DbConstants.TABLE_MAPA_COLUMN_CD_MAPA, cdMapa));

        if(mapa != null)
        {
            if(!mapa.hasCache())
            {
                dbManagerMapas.delete(mapa);
                return true;
            }
            else
            {
                if(deleteRecursive(mapa.getDsUrl()))
                {
                    dbManagerMapas.delete(mapa);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean deleteRecursive(String cacheFolder)
    {
        // A null path or a folder that does not exist counts as success, so the record is still
        // deleted.
        if (cacheFolder != null)
        {
            File directory = new File(cacheFolder.replace("file:///", ""));

            if (directory.exists())
            {
                if(directory.isDirectory())
                {
                    String[] children = directory.list();
                    for (String aChildren : children)
                    {

                        if (deleteRecursive(cacheFolder + "/" + aChildren))
                        {
                            AppLogHandler.putLogVerbose(String.format("Directory > Deleted: %s", cacheFolder + "/" + aChildren));
                        }
                        else
                        {
                            // Stops at the first child that cannot be deleted, leaving the
                            // remaining children and this folder in place.
                            return false;
                        }
                    }

                    // the directory can only be removed once all its children are gone
                    if (!directory.delete())
                    {
                        return false;
                    }
                }
                else
                {
                    if(directory.delete())
                        AppLogHandler.putLogVerbose(String.format("Deleted: %s", cacheFolder));
                    else
                        return false;
                }
            }
        }

        return true;
    }
}
