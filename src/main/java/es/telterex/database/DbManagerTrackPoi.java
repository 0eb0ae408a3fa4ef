/*
 * Stores and reads the points recorded along a track in IGME_TRACK_POI and maps them to and from
 * DboTrackPoi. Each point has a registration date, X, Y and Z coordinates, a coordinate system
 * code and the code of its track. insert gets the generated CD_POI from SQLite and sets it on the
 * object passed in. update and delete find the row by that same CD_POI, so they need an object
 * that was inserted or read first. The CD_TRACK and CD_SISTEMA_COORDENADAS columns share their
 * names with the code columns read from IGME_TRACK and IGME_CAT_SISTEMA_COORDENADAS.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboTrackPoi;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Gestor de la base de datos para el Track Poi.
 * 
 */
public class DbManagerTrackPoi implements IDbManager {

    /**
     * Context used to reach AppSQLiteHelper on every call.
     */
    private Context context;

    /**
     * Constructor para el gestor de base de datos del Track Poi.
     * 
     * @param mContext
     *            contexto de la base de datos
     */
    public DbManagerTrackPoi(final Context mContext) {
        context = mContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#insert(java.lang.Object)
     */
    @Override
    public Object insert(final Object data) throws SQLiteException {
        // For input that is not a DboTrackPoi, the cast fails before the database is opened.
        // CD_POI is left out of the values so that SQLite generates it.
        final DboTrackPoi mObject = (DboTrackPoi) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        final ContentValues contentValues = new ContentValues();

        // The date is converted with the same AppDbDateParser method that DbManagerTrack uses, so
        // dates in both tables share one stored format.
        contentValues.put("FC_REGISTRO", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcRegistro()));
        contentValues.put("COORDS_X", mObject.getCoordsX());
        contentValues.put("COORDS_Y", mObject.getCoordsY());
        contentValues.put("COORDS_Z", mObject.getCoordsZ());
        contentValues.put("CD_SISTEMA_COORDENADAS", mObject.getCdSistemaCoordenadas());
        contentValues.put("CD_TRACK", mObject.getCdTrack());

        final long newRowId = database.insert("IGME_TRACK_POI", null, contentValues);

        // insert reports failure by returning -1 rather than by throwing, so this return value is
        // the only error signal.
        if (newRowId == -1) {
            AppExceptionHandler
            .createDatabaseException("Error insertando el Track Poi");
        }

        // The long row id is narrowed to int and stays exact only within int range. The returned
        // instance now carries the generated CD_POI.
        mObject.setCdPoi((int) newRowId);
        return mObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#update(java.lang.Object)
     */
    @Override
    public Object update(final Object data) throws SQLiteException {
        final DboTrackPoi mObject = (DboTrackPoi) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        final ContentValues contentValues = new ContentValues();

        // CD_POI is set to the value that the WHERE clause matches, so the key does not change.
        // Every other column is overwritten with whatever the object's getters return, including
        // fields that were never set.
        contentValues.put("CD_POI", mObject.getCdPoi());
        contentValues.put("FC_REGISTRO", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcRegistro()));
        contentValues.put("COORDS_X", mObject.getCoordsX());
        contentValues.put("COORDS_Y", mObject.getCoordsY());
        contentValues.put("COORDS_Z", mObject.getCoordsZ());
        contentValues.put("CD_SISTEMA_COORDENADAS", mObject.getCdSistemaCoordenadas());
        contentValues.put("CD_TRACK", mObject.getCdTrack());

        // The id is bound as a string argument; for example, cdPoi 42 gives {"42"} for the single
        // ? placeholder.
        final String[] args = { String.format("%d", mObject.getCdPoi()) };

        final int updatedRowNumber = database.update("IGME_TRACK_POI",
                contentValues, String.format(" %s = ? ", DbConstants.TABLE_TRACK_POI_COLUMN_CD_POI), args);

        // Exactly one row must change. A count of 0 means no point with that CD_POI exists.
        if (updatedRowNumber != 1) {
            AppExceptionHandler
                    .createDatabaseException("Error actualizando el Track Poi");
        }

        return mObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#delete(java.lang.Object)
     */
    @Override
    public Object delete(final Object data) throws SQLiteException {
        final DboTrackPoi mObject = (DboTrackPoi) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        // Only CD_POI identifies the row to delete; the object's other fields play no part.
        final String[] args = { String.format("%d", mObject.getCdPoi()) };

        final int deletedRowNumber = database.delete("IGME_TRACK_POI",
                String.format(" %s = ? ", DbConstants.TABLE_TRACK_POI_COLUMN_CD_POI), args);

        // Zero rows deleted means the id was not found, and that case is reported just like a
        // count above one.
        if (deletedRowNumber != 1) {
            AppExceptionHandler
            .createDatabaseException("Error eliminando el Track Poi");
        }

        return mObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#getOne(java.lang.String)
     */
    @Override
    public Object getOne(final String conditionalWhere)
            throws SQLiteException {

        // Returns the first point matching conditionalWhere, for example "CD_TRACK = 5", or null
        // if none matches.
        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_TRACK_POI";
        final String orderByString = null;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_POI", "FC_REGISTRO", "COORDS_X",
                "COORDS_Y", "COORDS_Z", "CD_SISTEMA_COORDENADAS", "CD_TRACK" };

        DboTrackPoi mTransitObject = null;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        if (cursor.moveToFirst()) {
            mTransitObject = new DboTrackPoi();
            
            mTransitObject.setCdPoi(cursor.getInt(cursor.getColumnIndex("CD_POI")));
            mTransitObject.setFcRegistro(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_REGISTRO"))));
            // Coordinates are read with getString, so the object receives their text form whatever
            // the column held.
            mTransitObject.setCoordsX(cursor.getString(cursor.getColumnIndex("COORDS_X")));
            mTransitObject.setCoordsY(cursor.getString(cursor.getColumnIndex("COORDS_Y")));
            mTransitObject.setCoordsZ(cursor.getString(cursor.getColumnIndex("COORDS_Z")));
            mTransitObject.setCdSistemaCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
            mTransitObject.setCdTrack(cursor.getInt(cursor.getColumnIndex("CD_TRACK")));

            cursor.close();

        } else {
            cursor.close();
        }

        return mTransitObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see es.telterex.database.IDbManager#getMany(java.lang.String,
     * java.lang.String)
     */
    @Override
    public ArrayList<Object> getMany(final String conditionalWhere,
            final String sortString) throws SQLiteException {

        // Returns all matching points, or null rather than an empty list when nothing matches. For
        // example, getMany("CD_TRACK = 5", "FC_REGISTRO") gives the points of track 5 in
        // registration order.
        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_TRACK_POI";
        final String orderByString = sortString;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_POI", "FC_REGISTRO", "COORDS_X",
                "COORDS_Y", "COORDS_Z", "CD_SISTEMA_COORDENADAS", "CD_TRACK" };

        DboTrackPoi mTransitObject;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy,
                havingString, orderByString);

        if (cursor.moveToFirst()) {
            final ArrayList<Object> arrayList = new ArrayList<Object>();
            // The do-while keeps the first row, on which moveToFirst has already placed the
            // cursor.
            do {
                mTransitObject = new DboTrackPoi();
                mTransitObject.setCdPoi(cursor.getInt(cursor.getColumnIndex("CD_POI")));
                mTransitObject.setFcRegistro(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_REGISTRO"))));
                mTransitObject.setCoordsX(cursor.getString(cursor.getColumnIndex("COORDS_X")));
                mTransitObject.setCoordsY(cursor.getString(cursor.getColumnIndex("COORDS_Y")));
                mTransitObject.setCoordsZ(cursor.getString(cursor.getColumnIndex("COORDS_Z")));
                mTransitObject.setCdSistemaCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
                mTransitObject.setCdTrack(cursor.getInt(cursor.getColumnIndex("CD_TRACK")));

                arrayList.add(mTransitObject);
            } while (cursor.moveToNext());
            cursor.close();

            return arrayList;
        } else {
            cursor.close();
        }
        return null;
    }
}
