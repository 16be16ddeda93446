package com.allmodulelib.AsyncLib;

import android.content.Context;

import com.allmodulelib.InterfaceLib.callback;

/**
 * Fetches the news; the callback gets the news text (or, on another STCODE, the message).
 */
public class AsynctaskNewsTicker {
    private final callback cb;

    public AsynctaskNewsTicker(Context context, callback cb) {
        this.cb = cb;
    }

    public void onPreExecute(String webMethod) {
        WebMethodCall.post(webMethod, cb);
    }
}
