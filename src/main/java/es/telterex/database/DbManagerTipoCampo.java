/*
 * Reads field-type rows from IGME_CAT_TIPO_CAMPO into DboTipoCampo objects, each row being a
 * numeric code and a description. getOne keeps the first matching row, and getMany keeps every
 * matching row in cursor order. Both open the database through AppSQLiteHelper with the stored
 * Context and close the cursor before returning.
 */
package es.telterex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import es.telterex.database_objects.DboTipoCampo;

import java.util.ArrayList;

public class DbManagerTipoCampo  implements IDbManager{

    /**
     * Context used only to reach AppSQLiteHelper. The constructor sets it.
     */
    private Context context;

    /**
     * Constructor para el gestor de base de datos.
     *
     * @param mContext
     *            contexto de la base de datos
     */
    public DbManagerTipoCampo(final Context mContext) {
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
     * conditionalWhere is the WHERE clause without its keyword, for example "CD_TIPO_CAMPO = 3".
     * If it is null, every row matches and the first row the cursor yields is returned. When
     * nothing matches, the result is null.
     */
    @Override
    public Object getOne(final String conditionalWhere)
            throws SQLiteException {

        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_CAT_TIPO_CAMPO";
        final String orderByString = null;
        final String havingString = null;
        final String groupBy = null;
        // Both names are read back below through getColumnIndex, so this array and the setter
        // calls must be changed together.
        final String[] columnsToSelect = { "CD_TIPO_CAMPO", "DS_TIPO_CAMPO" };

        DboTipoCampo mTransitObject = null;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        // The else branch also closes the empty cursor, so no path that returns normally leaves it
        // open.
        if (cursor.moveToFirst()) {
            mTransitObject = new DboTipoCampo();

            mTransitObject.setCdTipoCampo(cursor.getInt(cursor.getColumnIndex("CD_TIPO_CAMPO")));
            mTransitObject.setDsTipoCampo(cursor.getString(cursor.getColumnIndex("DS_TIPO_CAMPO")));

            cursor.close();

        } else {
            cursor.close();
        }

        return mTransitObject;
    }

    /**
     * sortString is used as the ORDER BY clause exactly as given, for example "DS_TIPO_CAMPO ASC",
     * and null leaves the order to SQLite. An empty result gives null rather than an empty
     * ArrayList.
     */
    @Override
    public ArrayList<Object> getMany(String conditionalWhere, String sortString)
            throws SQLiteException {
        final SQLiteDatabase database = AppSQLiteHelper.getInstance(context)
                .openDatabase();
        Cursor cursor;

        final String dbTableName = "IGME_CAT_TIPO_CAMPO";
        final String orderByString = sortString;
        final String havingString = null;
        final String groupBy = null;
        final String[] columnsToSelect = { "CD_TIPO_CAMPO", "DS_TIPO_CAMPO" };

        DboTipoCampo mTransitObject = null;

        cursor = database.query(dbTableName, columnsToSelect,
                conditionalWhere, null, groupBy, havingString,
                orderByString);

        if (cursor.moveToFirst()) {
            final ArrayList<Object> arrayList = new ArrayList<Object>();
            // The first row is read before moveToNext is called, because moveToFirst has already
            // positioned the cursor on it.
            do {
                mTransitObject = new DboTipoCampo();

                mTransitObject.setCdTipoCampo(cursor.getInt(cursor.getColumnIndex("CD_TIPO_CAMPO")));
                mTransitObject.setDsTipoCampo(cursor.getString(cursor.getColumnIndex("DS_TIPO_CAMPO")));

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
