/*
 * Sends one request to AppService.asmx under the configured base URL. The request is an MRREQ XML
 * naming the web method and carrying the mobile number and SMS password from ResponseString,
 * wrapped by BasePage.soapRequestdata. A parsed reply, an unparsable reply and a network error all
 * end the same way: STCODE and STMSG are set, then the callback runs with STMSG. Callers therefore
 * test ResponseString.getStcode() inside their callback. readRows turns a list reply's STMSG into
 * map rows for the list fetchers.
 */
package com.allmodulelib.AsyncLib;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.InterfaceLib.callback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Posts the signed-in member's request to one of the service's web methods. The reply's STCODE
 * and STMSG are stored in ResponseString, then STMSG is handed to the callback on the main thread;
 * a fault is stored as a non-zero STCODE with its message.
 */
public class WebMethodCall {
    public static void post(String webMethod, callback cb) {
        // The values are joined in unescaped; soapRequestdata HTML-encodes the whole XML when it
        // places it inside the envelope.
        String xml = "<MRREQ><REQTYPE>" + webMethod + "</REQTYPE><MOBILENO>" + ResponseString.getMobno()
                + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD></MRREQ>";
        AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(BasePage.soapRequestdata(xml, webMethod).getBytes())
                .setTag(webMethod)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The JSON is cut from the first "{" to the last "}", so text around
                            // it in the SOAP body is ignored. For example,
                            // 'x{"MRRESP":{"STCODE":"0","STMSG":"ok"}}y' gives STCODE "0". With no
                            // brace, substring throws and the fallback below applies.
                            JSONObject resp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            ResponseString.setStcode(resp.getString("STCODE"));
                            ResponseString.setStmsg(resp.getString("STMSG"));
                        } catch (Exception e) {
                            // A missing MRRESP, STCODE or STMSG key lands here too; "-1" fails
                            // every caller's comparison with "0".
                            ResponseString.setStcode("-1");
                            ResponseString.setStmsg("Invalid response from the service");
                        }
                        // This sits outside the try, so the callback runs exactly once whether
                        // parsing worked or not.
                        cb.run(ResponseString.getStmsg());
                    }

                    @Override
                    public void onError(ANError anError) {
                        ResponseString.setStcode("-1");
                        ResponseString.setStmsg("Service not reachable, please try again");
                        cb.run(ResponseString.getStmsg());
                    }
                });
    }

    /**
     * The rows of a list reply (STMSG a JSON array), each keeping the named columns.
     */
    static <T extends HashMap<String, String>> ArrayList<T> readRows(String stmsg, String[] columns, Supplier<T> newRow) throws JSONException {
        // An empty array gives an empty list; a non-array STMSG throws JSONException to the
        // caller.
        JSONArray rows = new JSONArray(stmsg);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            T item = newRow.get();
            for (String column : columns) {
                // optString gives "" for a column the row lacks, so every row holds each requested
                // key; keys not requested are dropped.
                item.put(column, row.optString(column));
            }
            list.add(item);
        }
        return list;
    }
}
