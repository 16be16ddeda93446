package com.allmodulelib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.HelperLib.DatabaseHelper;

import java.util.ArrayList;

/**
 * The library's base screen. Its static helpers are also used from places that are not a
 * BasePage, such as the UPI bottom sheet.
 */
public class BasePage extends AppCompatActivity {
    private static ProgressDialog progressDialog;

    public interface OnOkClickListener {
        void onOkClick();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One progress dialog is shared: showing a new one closes the last.
     */
    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void toastValidationMessage(Context context, String message, int icon) {
        toastValidationMessage(context, message, icon, null);
    }

    /**
     * A message with its icon and an OK button; OK calls the listener, when there is one.
     */
    public static void toastValidationMessage(Context context, String message, int icon, OnOkClickListener listener) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (listener != null) {
                        listener.onOkClick();
                    }
                })
                .show();
    }

    /**
     * The SOAP 1.2 envelope that carries the request XML, escaped, to the named web method.
     */
    public static String soapRequestdata(String xml, String method) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<" + method + " xmlns=\"http://tempuri.org/\"><sRequest>" + TextUtils.htmlEncode(xml) + "</sRequest></" + method + ">"
                + "</soap12:Body></soap12:Envelope>";
    }

    public ArrayList<StateData> GetStateList(Context context, String table) {
        ArrayList<StateData> states = new ArrayList<>();
        try (Cursor c = new DatabaseHelper(context).getRecordList(table)) {
            while (c.moveToNext()) {
                states.add(new StateData(c.getInt(c.getColumnIndexOrThrow("STATEID")), c.getString(c.getColumnIndexOrThrow("STATENAME"))));
            }
        }
        return states;
    }
}
