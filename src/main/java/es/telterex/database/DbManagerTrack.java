/*
 * Stores and reads recorded tracks in IGME_TRACK and maps them to and from DboTrack; each track
 * has a generated id, start and end dates, and a name. insert lets SQLite assign the id and writes
 * it back into the object passed in. update and delete find the row by that id, so an object must
 * come from insert or a query before it can be updated or deleted. Dates are converted with
 * AppDbDateParser in both directions, one method for storing and another for reading, and the two
 * must agree on the format. Each write checks its result and reports a mismatch through
 * AppExceptionHandler.
 */
package es.telterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboTrack;
import es.telterex.extras.AppExceptionHandler;

import java.util.ArrayList;

/**
 * Gestor de la base de datos para el track.
 * 
 * @see es.telterex.database.IDbManager
 * @see
 * es.telterex.database_objects.DboTrack
 */
public class DbManagerTrack implements IDbManager {
    /**
     * Context passed to AppSQLiteHelper on every call. The constructor sets it once.
     */
    private Context context;

    /**
     * Constructor para el gestor de base de datos del track.
     * 
     * @param mContext
     *            contexto donde se trabaja con la base de datos
     */
    public DbManagerTrack(final Context mContext) {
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
        // data must be a DboTrack; any other type fails this cast with a ClassCastException before
        // the database is opened. CD_TRACK is left out of the values so that SQLite assigns it.
        final DboTrack mObject = (DboTrack) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        final ContentValues contentValues = new ContentValues();

        contentValues.put("FC_INICIO", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcInicio()));
        contentValues.put("FC_FIN", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcFin()));
        contentValues.put("DS_TRACK", mObject.getTrackName());

        final long newRowId = database.insert("IGME_TRACK", null,
                contentValues);

        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, rather than throwing.
        if (newRowId == -1) {
            AppExceptionHandler
                    .createDatabaseException("Error insertando el Track");
        }

        // The new row id is narrowed from long to int, so the stored id is exact only while row
        // ids stay within int range. The same instance is returned, now carrying its id.
        mObject.setCdTrack((int) newRowId);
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
        final DboTrack mObject = (DboTrack) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        final ContentValues contentValues = new ContentValues();

        // CD_TRACK is written with the same value that the WHERE clause matches on, so the update
        // leaves the key unchanged.
        contentValues.put("CD_TRACK", mObject.getCdTrack());
        contentValues.put("FC_INICIO", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcInicio()));
        contentValues.put("FC_FIN", AppDbDateParser
                .parseCalendarSQLiteDateStrig(mObject.getFcFin()));
        contentValues.put("DS_TRACK", mObject.getTrackName());

        // The id is passed as a bound argument; for example, cdTrack 7 gives args {"7"} for the
        // single ? placeholder.
        final String[] args = { String.format("%d", mObject.getCdTrack()) };

        final int updatedRowNumber = database.update("IGME_TRACK",
                contentValues, String.format(" %s = ? ", DbConstants.TABLE_TRACK_COLUMN_CD_TRACK), args);

        // A count of zero means no track has this id. Any count other than exactly one is
        // reported.
        if (updatedRowNumber != 1) {
            AppExceptionHandler
                    .createDatabaseException("Error actualizando el Track");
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
        final DboTrack mObject = (DboTrack) data;

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();

        // The row is deleted by id only; the object's other fields play no part.
        final String[] args = { String.format("%d", mObject.getCdTrack()) };

        final int deletedRowNumber = database.delete("IGME_TRACK",
                String.format(" %s = ? ", DbConstants.TABLE_TRACK_COLUMN_CD_TRACK), args);

        // A count other than one, such as 0 for an id that is not present, is reported through
        // AppExceptionHandler.
        if (deletedRowNumber != 1) {
            AppExceptionHandler
                    .createDatabaseException("Error eliminando el track");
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

        // Returns the first track matching conditionalWhere, or null if none matches. FC_INICIO
        // and FC_FIN are read as strings and parsed by parseSQLiteDateString, the reading
        // counterpart of the parser used on insert.
        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_TRACK";
        final String orderByString = null;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_TRACK", "FC_INICIO", "FC_FIN",
                "DS_TRACK" };

        DboTrack mTransitObject = null;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        if (cursor.moveToFirst()) {
            mTransitObject = new DboTrack();

            mTransitObject.setCdTrack(cursor.getInt(cursor.getColumnIndex("CD_TRACK")));
            mTransitObject.setFcInicio(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_INICIO"))));
            mTransitObject.setFcFin(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_FIN"))));
            mTransitObject.setTrackName(cursor.getString(cursor.getColumnIndex("DS_TRACK")));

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

        // Returns every matching track in the order set by sortString, for example "FC_INICIO
        // DESC" for newest first. When nothing matches it returns null, not an empty list.
        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_TRACK";
        final String orderByString = sortString;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_TRACK", "FC_INICIO", "FC_FIN",
                "DS_TRACK" };

        DboTrack mTransitObject;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy,
                havingString, orderByString);

        if (cursor.moveToFirst()) {
            final ArrayList<Object> arrayList = new ArrayList<Object>();
            // The do-while reads the row that moveToFirst already positioned on before advancing,
            // so the first track is kept.
            do {
                mTransitObject = new DboTrack();

                mTransitObject.setCdTrack(cursor.getInt(cursor.getColumnIndex("CD_TRACK")));
                mTransitObject.setFcInicio(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_INICIO"))));
                mTransitObject.setFcFin(AppDbDateParser.parseSQLiteDateString(cursor.getString(cursor.getColumnIndex("FC_FIN"))));
                mTransitObject.setTrackName(cursor.getString(cursor.getColumnIndex("DS_TRACK")));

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
