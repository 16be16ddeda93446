/*
 * Reads a service-list reply into rows and, when saveToTable is set, first writes those rows into
 * the local OperatorList table before handing them to the callback. The same six column names
 * serve as the JSON keys read from each row and as the table columns written on save. The STCODE
 * test reads ResponseString, which WebMethodCall.post has just set for this reply. Any other
 * STCODE skips both the save and the callback.
 */
package com.allmodulelib.AsyncLib;

import android.content.ContentValues;
import android.content.Context;

import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.InterfaceLib.operatorListCallback;

import java.util.ArrayList;

/**
 * Fetches the service list. Each row keeps the named columns; with saveToTable the list replaces
 * the local service table. The callback runs only when the service answers STCODE 0.
 */
public class AsynctaskOperatorList {
    private final Context context;
    private final operatorListCallback cb;
    private final String[] columns;
    private final boolean saveToTable;

    public AsynctaskOperatorList(Context context, operatorListCallback cb, String serviceId, String serviceName,
                                 String smsCode, String serviceType, String serviceMode, String operatorId, boolean saveToTable) {
        this.context = context;
        this.cb = cb;
        // These names are the JSON keys read by readRows and also the ContentValues keys inserted
        // on save, so with saveToTable they should be the OperatorList columns (SERVICEID,
        // SERVICENAME and so on).
        this.columns = new String[]{serviceId, serviceName, smsCode, serviceType, serviceMode, operatorId};
        this.saveToTable = saveToTable;
    }

    public void onPreExecute(String webMethod) {
        WebMethodCall.post(webMethod, stmsg -> {
            if (!ResponseString.getStcode().equals("0")) {
                return;
            }
            try {
                // A STMSG that is not a JSON array makes readRows throw here, before the table is
                // touched, so the stored rows stay and the callback is skipped.
                ArrayList<OperatorListGeSe> list = WebMethodCall.readRows(stmsg, columns, OperatorListGeSe::new);
                if (saveToTable) {
                    DatabaseHelper db = new DatabaseHelper(context);
                    // Emptying the table first makes the fetched list replace the stored rows
                    // rather than add to them; an empty reply array leaves the table empty.
                    db.deleteData(DatabaseHelper.sqtable_OperatorList);
                    for (OperatorListGeSe item : list) {
                        ContentValues values = new ContentValues();
                        for (String column : columns) {
                            values.put(column, item.get(column));
                        }
                        db.getWritableDatabase().insert(DatabaseHelper.sqtable_OperatorList, null, values);
                    }
                }
                cb.run(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
