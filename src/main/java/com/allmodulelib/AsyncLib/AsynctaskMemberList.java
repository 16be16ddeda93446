package com.allmodulelib.AsyncLib;

import android.content.Context;

import com.allmodulelib.BeansLib.MemebrListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.InterfaceLib.MemberListCallback;

/**
 * Fetches the member's own members; each row keeps the named columns. The callback runs only
 * when the service answers STCODE 0.
 */
public class AsynctaskMemberList {
    private final MemberListCallback cb;
    private final String[] columns;

    public AsynctaskMemberList(Context context, MemberListCallback cb, String... columns) {
        this.cb = cb;
        this.columns = columns;
    }

    public void onPreExecute(String webMethod) {
        WebMethodCall.post(webMethod, stmsg -> {
            if (!ResponseString.getStcode().equals("0")) {
                return;
            }
            try {
                cb.run(WebMethodCall.readRows(stmsg, columns, MemebrListGeSe::new));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
