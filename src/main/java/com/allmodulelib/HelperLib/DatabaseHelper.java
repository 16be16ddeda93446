/*
 * Opens the database file allmodulelib.db at version 1 and creates the StateInfo and OperatorList
 * tables on first open. deleteData empties a table. getRecordList returns a cursor over all of a
 * table's rows; the caller must close it.
 */
package com.allmodulelib.HelperLib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local tables: the states for the onboarding form and the service list fetched at start-up.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String sqtable_StateInfo = "StateInfo";
    public static final String sqtable_OperatorList = "OperatorList";

    public DatabaseHelper(Context context) {
        super(context, "allmodulelib.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // STATEID and STATENAME are the names that BaseActivity.GetStateList inserts and
        // BasePage.GetStateList reads back.
        db.execSQL("CREATE TABLE " + sqtable_StateInfo + " (STATEID INTEGER, STATENAME TEXT)");
        db.execSQL("CREATE TABLE " + sqtable_OperatorList + " (SERVICEID TEXT, SERVICENAME TEXT, SMSCODE TEXT,"
                + " SERVICETYPE TEXT, SERVICEMODE TEXT, OPERATORID TEXT)");
    }

    /**
     * The constructor always passes version 1, so this is never invoked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteData(String table) {
        // A null where clause deletes every row of the table.
        getWritableDatabase().delete(table, null, null);
    }

    public Cursor getRecordList(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }
}
