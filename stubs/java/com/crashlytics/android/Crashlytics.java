// Stand-in for the crash-reporting service (a hosted service, not rebuilt): it only logs.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
