/*
 * Adds instance helpers to BasePage for the app's screens: permission checks, receiver
 * registration, and web fetches for news, states, app version, balance and last recharge status.
 * Each fetch is built on WebMethodCall.post and acts only after checking the shared STCODE. News
 * and balance results go out as a package-only "home_bal_update" broadcast carrying an isNews or
 * isBal flag. logout clears the session values in ResponseString and Constants and resets the
 * static required flags.
 */
package com.brarotra.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.AsyncLib.AsynctaskNewsTicker;
import com.allmodulelib.AsyncLib.WebMethodCall;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.R;
import com.brarotra.upiCollectDialog.PaymentSmsReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's base screen: session, broadcast and start-up fetches shared by its screens. The home
 * screen hears of fresh news and balance through the "home_bal_update" broadcast.
 */
public class BaseActivity extends BasePage {
    /**
     * Set only by a successful news fetch and read by NewsTickerActivity; it is "" until then and
     * keeps its value across logout.
     */
    public static String newsInfo = "";
    /**
     * True until the home screen's first pass has run its start-up fetches.
     */
    public static boolean required = true;
    /**
     * Reset to true on logout together with required.
     */
    public static boolean required1 = true;
    /**
     * The screen's navigation drawer, when it has one.
     */
    protected DrawerLayout fullLayout;

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registering a receiver that is already registered replaces the earlier registration.
     */
    public void registerBroadCast(Context context, BroadcastReceiver receiver, String action) {
        unregisterBroadCast(context, receiver);
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, hence the version check; it
        // limits the receiver to broadcasts from within the app, which suits the package-targeted
        // intent from sendHomeUpdate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public void unregisterBroadCast(Context context, BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets registerBroadCast call this unconditionally.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // nothing to undo
        }
    }

    private static void sendHomeUpdate(Context context, String flag, String news) {
        // setPackage limits delivery to this app. The flag extra names what changed, and news is
        // null for a balance update.
        context.sendBroadcast(new Intent("home_bal_update").setPackage(context.getPackageName())
                .putExtra(flag, true).putExtra("news", news));
    }

    public void NewsWebServiceCall(Context context) {
        new AsynctaskNewsTicker(context, news -> {
            // The callback also runs on failure with the error text, so only a "0" reply replaces
            // newsInfo and sends the broadcast.
            if (ResponseString.getStcode().equals("0")) {
                newsInfo = news;
                sendHomeUpdate(context, "isNews", news);
            }
        }).onPreExecute("GetNewsList");
    }

    /**
     * Fills the local state table from the service when it is empty.
     */
    public void GetStateList(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        // Any existing row ends the call, so the service is asked only when the table is empty; a
        // partly filled table is never refetched.
        try (Cursor c = db.getRecordList(DatabaseHelper.sqtable_StateInfo)) {
            if (c.getCount() > 0) {
                return;
            }
        }
        WebMethodCall.post("GetStateList", stmsg -> {
            if (!ResponseString.getStcode().equals("0")) {
                return;
            }
            try {
                // A state without an integer STATEID or without STATENAME throws and ends the
                // loop. Rows inserted before it stay, and the now non-empty table stops later
                // calls from fetching again.
                JSONArray states = new JSONArray(stmsg);
                for (int i = 0; i < states.length(); i++) {
                    JSONObject state = states.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("STATEID", state.getInt("STATEID"));
                    values.put("STATENAME", state.getString("STATENAME"));
                    db.getWritableDatabase().insert(DatabaseHelper.sqtable_StateInfo, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void checkUpdates(Context context, int versionCode) {
        WebMethodCall.post("GetAppVersion", stmsg -> {
            try {
                // The && means a failure message is never parsed. A reply of " 42 " is trimmed to
                // 42, and 42 > versionCode 41 shows the prompt. A non-numeric reply is caught
                // below.
                if (ResponseString.getStcode().equals("0") && Integer.parseInt(stmsg.trim()) > versionCode) {
                    toastValidationMessage(context, "A new version of the app is available. Please update the app.", R.drawable.success);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        });
    }

    public void updateHomeUI(Context context) {
        WebMethodCall.post("GetBalance", stmsg -> {
            if (ResponseString.getStcode().equals("0")) {
                // The broadcast carries only the isBal flag, so a receiver must read the new
                // balance from ResponseString.
                ResponseString.setBal(stmsg);
                sendHomeUpdate(context, "isBal", null);
            }
        });
    }

    public void lastRechargeStatus(Context context) {
        // WebMethodCall.post runs the callback once on success, error or parse fault, so the
        // progress dialog is always closed before the result dialog opens.
        showProgressDialog(context);
        WebMethodCall.post("GetLastRechargeStatus", stmsg -> {
            closeProgressDialog();
            // The reply text or the failure message is shown as is, and the icon follows STCODE.
            toastValidationMessage(context, stmsg, ResponseString.getStcode().equals("0") ? R.drawable.success : R.drawable.error);
        });
    }

    /**
     * Ends the session and closes the app's screens.
     */
    public void logout(Context context) {
        ResponseString.setMobno("");
        ResponseString.setSmspwd("");
        ResponseString.setBal("");
        // A null finalArray means LoginLib must rebuild the tiles before the grid is shown again.
        // Resetting required lets the home screen's start-up fetches run again after the next
        // sign-in.
        Constants.finalArray = null;
        required = true;
        required1 = true;
        ((Activity) context).finishAffinity();
    }

    public void enabledReceiver(Context context) {
        // The enabled state persists across restarts; DONT_KILL_APP stops the package manager from
        // killing the running app for the change.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, PaymentSmsReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
