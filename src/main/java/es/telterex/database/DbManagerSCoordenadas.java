/*
 * Reads coordinate system rows from the local SQLite database and maps each one to a
 * DboSCoordenadas. A row holds a code, a description and a WKID. The database comes from
 * AppSQLiteHelper, opened with the stored Context. getOne and getMany run the same fixed column
 * query. They differ only in how many rows they keep and whether a sort order is passed. Both
 * close the cursor before they return normally.
 */
package es.telterex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboSCoordenadas;

import java.util.ArrayList;

/**
 * Loads the IGME_CAT_SISTEMA_COORDENADAS table, present in the local database.
 * 
 */
public class DbManagerSCoordenadas implements IDbManager {
    /**
     * Context passed to AppSQLiteHelper on each query to get the open database. The constructor
     * sets it once and nothing here reassigns it.
     */
    private Context context;

    /**
     * Constructor for the DB manager.
     * 
     * @param mContext
     *            The context for the DB
     */
    public DbManagerSCoordenadas(final Context mContext) {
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
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#update(java.lang.Object)
     */
    @Override
    public Object update(final Object data) throws SQLiteException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.telterex.database.IDbManager#delete(java.lang.Object)
     */
    @Override
    public Object delete(final Object data) throws SQLiteException {
        return null;
    }

    /**
     * Returns the first row matching conditionalWhere, or null when no row matches.
     * conditionalWhere is a WHERE clause without its keyword, and null selects the whole table. No
     * ordering is set, so when several rows match, SQLite decides which one comes first.
     */
    @Override
    public Object getOne(final String conditionalWhere)
            throws SQLiteException {

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_CAT_SISTEMA_COORDENADAS";
        final String orderByString = null;
        final String havingString = null;
        final String groupBy = null;
        // These names must match the getColumnIndex lookups below. A column left out of this array
        // cannot be found in the cursor.
        final String[] columnsToSelect = { "CD_SISTEMA_COORDENADAS",
                "DS_SISTEMA_COORDENADAS", "WKID" };

        DboSCoordenadas mTransitObject = null;

        // No selection arguments are passed, so any value used in conditionalWhere must already be
        // written into the string.
        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        // moveToFirst is false on an empty result, which leaves mTransitObject null as the
        // not-found answer.
        if (cursor.moveToFirst()) {
            mTransitObject = new DboSCoordenadas();

            mTransitObject.setCdSCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
            mTransitObject.setDsSCoordenas(cursor.getString(cursor.getColumnIndex("DS_SISTEMA_COORDENADAS")));
            mTransitObject.setWkid(cursor.getInt(cursor.getColumnIndex("WKID")));

            cursor.close();

        } else {
            cursor.close();
        }

        return mTransitObject;
    }

    /**
     * Runs the same query as getOne, with sortString as the ORDER BY clause, written without its
     * keyword (null means unsorted). For example, getMany(null, "WKID") returns every row ordered
     * by WKID. When nothing matches it returns null, not an empty list, so callers must check for
     * null before iterating.
     */
    @Override
    public ArrayList<Object> getMany(String conditionalWhere, String sortString)
            throws SQLiteException {
            final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_CAT_SISTEMA_COORDENADAS";
        final String orderByString = sortString;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_SISTEMA_COORDENADAS",
                "DS_SISTEMA_COORDENADAS", "WKID" };

        DboSCoordenadas mTransitObject = null;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        if (cursor.moveToFirst()) {
            final ArrayList<Object> arrayList = new ArrayList<Object>();
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row, and a loop that starts with moveToNext would skip it. A new object is created
            // per row so that the list entries stay independent.
            do {
                mTransitObject = new DboSCoordenadas();
                
                mTransitObject.setCdSCoordenadas(cursor.getInt(cursor.getColumnIndex("CD_SISTEMA_COORDENADAS")));
                mTransitObject.setDsSCoordenas(cursor.getString(cursor.getColumnIndex("DS_SISTEMA_COORDENADAS")));
                mTransitObject.setWkid(cursor.getInt(cursor.getColumnIndex("WKID")));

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
