/*
 * Runs the home screen for a logged-in member. It shows the firm name and balance in the action
 * bar, a function grid filled from Constants.finalArray, a scrolling news line and an
 * auto-advancing image pager, and it loads server lists that depend on member level. Balance and
 * news updates arrive through a broadcast receiver that is registered in onResume and removed in
 * onPause, and a Handler drives the pager. selectCall takes a position and either fetches an
 * access key and opens NPHomePage, or starts the UPI cash collect flow. That flow chains a KYC
 * status request, a bottom sheet and two RD service activity results (1001, then 1002), and the
 * sheet field is the state shared across those steps.
 */
package com.brarotra.dashboard;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.viewpager2.widget.ViewPager2;

import com.allmodulelib.AsyncLib.AsynctaskMemberList;
import com.allmodulelib.AsyncLib.AsynctaskNewsTicker;
import com.allmodulelib.AsyncLib.AsynctaskOperatorList;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.MemebrListGeSe;
import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.InterfaceLib.DialogClickListener;
import com.allmodulelib.InterfaceLib.MemberListCallback;
import com.allmodulelib.InterfaceLib.callback;
import com.allmodulelib.InterfaceLib.operatorListCallback;
import com.allmodulelib.LoginLib;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.dmgdesignuk.locationutils.easylocationutility.EasyLocationUtility;
import com.brarotra.CrashingReport.ExceptionHandler;
import com.brarotra.Interfaces.clearControl;
import com.brarotra.R;
import com.brarotra.adapter.GridviewAdapter;
import com.brarotra.adapter.ImagePagerAdapter;
import com.brarotra.upiCollectDialog.UPICollectBottomSheet;
import com.brarotra.upiCollectDialog.XmlUtils;
import com.novitypayrecharge.NPHomePage;
import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.helper.PermissionHelper;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomePage extends BaseActivity implements DialogClickListener, clearControl, PermissionListener {
    public static final int MG_Intent_Code = 1236;
    /**
     * Static so that setHomeBal can reach it from the broadcast receiver's context. It is assigned
     * in onCreate, and setHomeBal does nothing while it is still null.
     */
    static ActionBar actionBar;
    static String bal;
    /**
     * Static so the receiver can push news text into it; the receiver checks it for null before
     * writing.
     */
    static TextView textViewMarqToLeft;
    /**
     * Passed to checkUpdates in onCreate; it is set to 3 there instead of being read from the
     * package.
     */
    static int versionCode;
    /**
     * Shared and reassigned: onCreate sets it by API level, and both getlocation and selectCall
     * replace it. Later hasPermissions checks therefore test whichever set was stored last.
     */
    String[] PERMISSIONS;
    String accesskey;
    String accesstimeout;
    ImagePagerAdapter adapter;
    Integer colorcode;
    DatabaseHelper db;
    GridView gridView;
    GridviewAdapter mAdapter;
    RelativeLayout rootlayout;
    String sessionid;
    ViewPager2 viewPager;
    /**
     * Holds the one bottom sheet shared by the KYC status response, the biometric listener and
     * onActivityResult. selectCall nulls it so that each new UPI request starts a fresh sheet.
     */
    UPICollectBottomSheet sheet = null;
    private EasyLocationUtility locationUtility;
    private String imei = "";
    private PermissionHelper permissionHelper;
    /**
     * Request code handed to PermissionHelper, kept apart from the code 1 used with
     * ActivityCompat.requestPermissions.
     */
    private int PERMISSIONS_REQUEST = 5000;
private final Handler handler = new Handler();
/**
 * Index of the next page to show. The runnable posts it and then increments it.
 */
private int currentPage = 0;
private final long DELAY_MS = 2000; // Delay before starting in milliseconds
private final long PERIOD_MS = 3000; // Interval between slides in milliseconds
/**
 * Pager autoplay loop. Each run shows currentPage and reposts itself PERIOD_MS later. With 3 pages
 * it shows 0, 1 and 2; on the fourth run currentPage is 3, which equals the count, so it resets to
 * 0.
 */
Runnable runnable = new Runnable() {
    @Override
    public void run() {
        // Returning here without reposting ends the loop, so an adapter that is empty at tick time
        // stops autoplay.
        if (adapter.getItemCount() == 0){
            return;
        }
        if (currentPage == adapter.getItemCount()) {
            currentPage = 0;
        }
        // Post-increment means the page shown is the old value, and the next run moves one page
        // further with smooth scrolling.
        viewPager.setCurrentItem(currentPage++, true);
        handler.postDelayed(this, PERIOD_MS);
    }
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        // Installs the crash handler only if one is not already the default, so recreating the
        // activity does not wrap handlers repeatedly.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HomePage.this));
        }
        actionBar = getSupportActionBar();
        // The title and subtitle are wrapped in white font HTML so they stay readable on the
        // status-bar-coloured background.
        actionBar.setBackgroundDrawable(new ColorDrawable(getColor(com.allmodulelib.R.color.statusBarColor)));
        String fname = ResponseString.getFirm();
        bal = ResponseString.getBal();
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + fname + "</font>"));
        // Writes the balance subtitle now that actionBar is set. setHomeBal skips all work while
        // actionBar is null.
        setHomeBal(HomePage.this);
        enabledReceiver(HomePage.this);

        db = new DatabaseHelper(HomePage.this);

        // onResume registers the same receiver under the same action.
        registerBroadCast(HomePage.this, update_broadcast, "home_bal_update");
        versionCode = 3;

        gridView = findViewById(R.id.gridView1);
        rootlayout = findViewById(R.id.rootLayout);
        textViewMarqToLeft = findViewById(R.id.home_foter);
        textViewMarqToLeft.setSelected(true);
        textViewMarqToLeft.setSingleLine(true);
        textViewMarqToLeft.setText(BaseActivity.newsInfo);

        // Android 13 and later ask for notification plus location permissions; older versions ask
        // for external storage plus location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }else{
            PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        // If anything is missing, the system dialog is shown and onRequestPermissionsResult calls
        // getlocation once all are held. Otherwise the last known location is read straight away.
        if (!hasPermissions(HomePage.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(HomePage.this, PERMISSIONS, 1);
        }else {
            getlocation();
        }

        try {
            // Parses only when both strings are non-empty. On a NumberFormatException the
            // Constants fields keep their previous values and a toast is shown, so the branch
            // below may run on stale levels.
            if (!ResponseString.getMemberType().equalsIgnoreCase("") && !ResponseString.getRTLevel().equalsIgnoreCase("")) {
                Constants.membertype = Integer.parseInt(ResponseString.getMemberType());
                Constants.rtlevel = Integer.parseInt(ResponseString.getRTLevel());
            }
        } catch (NumberFormatException num) {
            num.printStackTrace();
            Crashlytics.logException(num);
            Toast.makeText(HomePage.this, getResources().getString(com.allmodulelib.R.string.numberformaterror), Toast.LENGTH_LONG).show();
        }

        try {
            // OYE MEMBER KHUD
            if (Constants.membertype >= Constants.rtlevel) {
                // required1 is cleared at the end of this block, so the news, operator list and
                // update check run once until something sets the flag again.
                if (required1) {
                    NewsWebServiceCall(HomePage.this);

                    // The cached operator table is cleared before it is queried, so the fetch
                    // below runs whenever the clear leaves no rows.
                    db.deleteData(DatabaseHelper.sqtable_OperatorList);
                    Cursor c = db.getRecordList(DatabaseHelper.sqtable_OperatorList);
                    if (c != null && c.getCount() > 0) {
                    } else {
                        // The callback is empty, so this call is used only for what
                        // AsynctaskOperatorList does with the named columns itself.
                        AsynctaskOperatorList op = new AsynctaskOperatorList(HomePage.this, new operatorListCallback() {
                            @Override
                            public void run(ArrayList<OperatorListGeSe> operatorlistarray) {
                            }
                        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true);
                        op.onPreExecute("GetServiceList");
                    }
                    // The cursor is closed on both branches, whether or not a fetch was started.
                    if (c != null) {
                        c.close();
                    }

                    checkUpdates(HomePage.this, versionCode);
                    required1 = false;
                }
                if (Constants.finalArray == null) {
                    LoginLib.setHashMap();
                    LoginLib.setFunctions();
                }
            } else {
                //MEMBER KI ID SE
                if (required) {
                    NewsWebServiceCall(HomePage.this);
                    try {
                        AsynctaskMemberList lst = new AsynctaskMemberList(HomePage.this, new MemberListCallback() {
                            @Override
                            public void run(ArrayList<MemebrListGeSe> memberlistarray) {
                            }
                        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");
                        lst.onPreExecute("GetMemberList");
                    } catch (Exception en) {
                        en.printStackTrace();
                        Crashlytics.logException(en);
                    }

                    checkUpdates(HomePage.this, versionCode);
                    required = false;
                }
                if (Constants.finalArray == null) {
                    LoginLib.setHashMap();
                    LoginLib.setFunctions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Built after the level branches so Constants.finalArray is populated by then; the adapter
        // also receives rootlayout.
        mAdapter = new GridviewAdapter(HomePage.this, R.layout.gridview_row, Constants.finalArray, rootlayout);
        mAdapter.notifyDataSetChanged();

        gridView.setAdapter(mAdapter);

        try {
            GetStateList(HomePage.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Tapping the news line fetches fresh news. On status code "0" it stores the text in
        // newsInfo, opens NewsTickerActivity and finishes this activity; otherwise it shows the
        // server message. Nothing happens when there is no connection.
        textViewMarqToLeft.setOnClickListener(view -> {
            try {
                if (isInternetConnected(HomePage.this)) {
                    AsynctaskNewsTicker op = new AsynctaskNewsTicker(HomePage.this, new callback() {
                        @Override
                        public void run(String checksum) {
                            // The progress dialog shown before onPreExecute is closed first on
                            // both outcomes.
                            closeProgressDialog();
                            if (ResponseString.getStcode().equals("0")) {
                                newsInfo = checksum;
                                Intent in = new Intent(HomePage.this, NewsTickerActivity.class);
                                startActivity(in);
                                overridePendingTransition(com.allmodulelib.R.anim.pull_in_right, com.allmodulelib.R.anim.push_out_left);
                                finish();
                            } else {
                                try {
                                    toastValidationMessage(HomePage.this, ResponseString.getStmsg(), com.allmodulelib.R.drawable.error);
                                } catch (NullPointerException n) {
                                    n.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    showProgressDialog(HomePage.this);
                    op.onPreExecute("GetNewsList");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        });


         viewPager = findViewById(R.id.viewPager);

        adapter = new ImagePagerAdapter(HomePage.this);
        viewPager.setAdapter(adapter);

        // The first slide change happens DELAY_MS (2 s) after creation, and then every PERIOD_MS
        // (3 s). onDestroy removes the runnable.
        handler.postDelayed(runnable, DELAY_MS);

    }

    @Override
    public void onBackPressed() {
        // An open navigation drawer is closed first; only a back press with the drawer shut asks
        // whether to exit.
        if (fullLayout != null && fullLayout.isDrawerOpen(Gravity.START)) {
            fullLayout.closeDrawer(Gravity.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Do you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            overridePendingTransition(com.allmodulelib.R.anim.pull_in_left, com.allmodulelib.R.anim.push_out_right);
                            // Confirming exit logs out rather than only finishing the activity.
                            logout(HomePage.this);

                        }
                    }).create().show();
        }
    }

    // for exit button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu follows the same member-level test as onCreate, so the two levels get different
        // action bar items.
        if (Constants.membertype >= Constants.rtlevel) {
            inflater.inflate(com.allmodulelib.R.menu.menu_rt, menu);
        } else {
            inflater.inflate(com.allmodulelib.R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here, so the event is always
        // treated as consumed.
        if (item.getItemId() == R.id.action_signout) {
            logout(HomePage.this);
        } else if (item.getItemId() == com.allmodulelib.R.id.action_recharge_status) {
            lastRechargeStatus(HomePage.this);
        }

        return true;
    }

    /**
     * Handles "home_bal_update" broadcasts. The two boolean extras are checked separately, so one
     * intent can update the news text, the balance, or both.
     */
    private BroadcastReceiver update_broadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isNews", false)) {
                if (textViewMarqToLeft != null) {
                    textViewMarqToLeft.setText(intent.getStringExtra("news"));
                }
            }
            if (intent.getBooleanExtra("isBal", false)) {
                // setHomeBal rereads the balance from ResponseString rather than from the intent,
                // so the sender must update ResponseString before broadcasting.
                setHomeBal(context);
            }
        }
    };

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause, so updates are received only while the screen is
        // in the foreground.
        registerBroadCast(HomePage.this, update_broadcast, "home_bal_update");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the autoplay loop; otherwise the Handler would keep posting to a pager of a
        // destroyed activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterBroadCast(HomePage.this, update_broadcast);
        // Closing the progress dialog here prevents a dialog from outliving the paused window when
        // a request is still running.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public void onFinishEditDialog() {

        // Status "0" shows the server message in a dialog and refreshes the home UI before the
        // dialog appears; any other code shows the message as an error toast.
        if (ResponseString.getStcode().equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomePage.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(ResponseString.getStmsg());

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                }
            });

            updateHomeUI(HomePage.this);

            builder.show();
        } else {
            toastValidationMessage(HomePage.this, ResponseString.getStmsg(), com.allmodulelib.R.drawable.error);
        }
    }

    /**
     * Builds the subtitle from the localized "bal" label plus the current ResponseString balance,
     * for example "Bal: 250.00" in white. Any exception is only printed.
     */
    public void setHomeBal(Context context) {
        try {
            if (actionBar != null) {
                bal = ResponseString.getBal();
                actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + context.getResources().getString(com.allmodulelib.R.string.bal) + ": " + bal + "</font>"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClearControl() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> acceptedPermissionList) {
        // Acts only when the accepted list is as long as the current PERMISSIONS array;
        // requestPermission then asks again only if something is still missing.
        if (PERMISSIONS.length == acceptedPermissionList.size()) {
            requestPermission(PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissionList) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the whole current PERMISSIONS set instead of reading grantResults, so location
        // is read only once every permission in that set is held.
        if (hasPermissions(HomePage.this, PERMISSIONS))
            getlocation();
    }

    private void getlocation() {
        // Both location permissions are required. With either one missing the method returns
        // without touching the stored coordinates.
        if (ActivityCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Coarse accuracy with no cost allowed. Passing false to getBestProvider lets it pick
            // a provider even if that provider is disabled.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            String bestProvider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                // Coordinates are stored as strings in ResponseString. GetAccessKeySdk later reads
                // them back and forwards them as extras.
                ResponseString.setLattitude("" + location.getLatitude());
                ResponseString.setLongitude("" + location.getLongitude());
                ResponseString.setAccurncy("" + location.getAccuracy());
            } else {
                // With no cached fix, the stored array is narrowed to fine location and
                // PermissionHelper is asked to request the location group.
                locationUtility = new EasyLocationUtility(HomePage.this);
                PERMISSIONS = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                requestPermission(PERMISSIONS);

            }

        }
    }

    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A non-cancelable dialog whose only button opens this app's system details page, where
        // the user can grant permissions by hand.
        String message = "All Permissions are required for app to work properly. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission";
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 100);
            }
        });
        builder.show();
    }

    /**
     * Builds the helper only when some permission in permissionSet is missing. It always asks for
     * the LOCATION group whatever the set contains, and results return through
     * onPermissionsGranted and onPermissionsDenied.
     */
    private void requestPermission(String[] permissionSet) {
        if (!hasPermissions(HomePage.this, permissionSet)) {
            permissionHelper = PermissionHelper.Builder()
                    .with(this)
                    .requestCode(PERMISSIONS_REQUEST)
                    .setPermissionResultCallback(this)
                    .askFor(Permission.LOCATION)
                    .rationalMessage("Permissions are required for app to work properly")
                    .build();
            permissionHelper.requestPermissions();
        }
    }

    @Override
    public void selectCall(int position) {
        // Position 642 goes to the UPI cash collect flow. Clearing sheet first makes the status
        // response build a new bottom sheet instead of switching an old one.
        if (position == 642){
            sheet = null;
            checkUPIColKYCSts();
            return;
        }

        locationUtility = new EasyLocationUtility(HomePage.this);
        // Replaces the shared permission set with the two location permissions before checking. A
        // missing permission triggers the system request, and onRequestPermissionsResult reads the
        // location later.
        PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, // for location update
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        };

        if (!hasPermissions(HomePage.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(HomePage.this, PERMISSIONS, 1);
        }else {
            getlocation();
        }

        // colorcode must be non-null for GetAccessKeySdk to launch NPHomePage, so it is set before
        // the request goes out.
        colorcode = getColor(com.allmodulelib.R.color.colorPrimaryApp);
        // The request is sent at once. If the location was not yet read, the extras carry whatever
        // coordinates ResponseString already holds.
        GetAccessKeySdk(position);
    }

    /**
     * Posts a SOAP request for a session and access key. On success it opens NPHomePage for result
     * code 33, with the key, session, location and the pos-dependent service extras. With no
     * connection nothing is sent and no dialog appears.
     */
    private void GetAccessKeySdk(int pos) {
        try {
            if (isInternetConnected(HomePage.this)) {
//        Notify_key
                String notifyKey;
                // Collapses double hyphens in the notify key, for example "ab--cd" becomes
                // "ab-cd", before it goes in the DID element.
                notifyKey = ResponseString.getNotifyKey().replace("--", "-");
                showProgressDialog(HomePage.this);
                String xmlString = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD><DID>" + notifyKey + "</DID></MRREQ>";
                String soapData = soapRequestdata(xmlString, "NWLA_GetAccessKey");

                AndroidNetworking.post(CommonSettingGeSe.getURL() + "OtherService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapData.getBytes())
                        .setTag("NWLA_GetAccessKey")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {
                                        closeProgressDialog();
                                        // Takes the JSON embedded in the SOAP reply, from the
                                        // first "{" to the last "}" inclusive. If the reply has no
                                        // braces, indexOf returns -1, substring throws, and the
                                        // catch shows the common error.
                                        String st = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(st);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");
                                        int stcode = jsonObject.getInt("STCODE");
                                        if (stcode == 0) {
                                            String stmsg = jsonObject.getString("STMSG");
                                            sessionid = jsonObject.getString("SESSIONID");
                                            accesskey = jsonObject.getString("ACCESSKEY");
                                            accesstimeout = jsonObject.getString("ACCESSTO");

                                            // All three response values and colorcode must be
                                            // non-null; otherwise the user sees "Empty Response"
                                            // and nothing is launched.
                                            if (sessionid != null && accesskey != null && accesstimeout != null && colorcode != null) {
                                                Intent intent = new Intent(HomePage.this, NPHomePage.class);

                                                intent.putExtra("sesionkey", sessionid);
                                                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                intent.putExtra("accesskey", accesskey);
                                                // Only positions 424 and 474 add Sertype and
                                                // ATstatus. Any other position opens NPHomePage
                                                // without those two extras.
                                                if (pos == 424) {
                                                    intent.putExtra("Sertype", "6");
                                                    intent.putExtra("ATstatus", true);
                                                } else if (pos == 474) {
                                                    intent.putExtra("Sertype", "101");
                                                    intent.putExtra("ATstatus", true);
                                                }
                                                intent.putExtra("Latitude", ResponseString.getLattitude());
                                                intent.putExtra("Longitude", ResponseString.getLongitude());
                                                intent.putExtra("Accuracy", ResponseString.getAccurncy());
                                                intent.putExtra("URL", "https://api.novitypay.com/NPWAPI/");
                                                intent.putExtra("Colour", "#1b6dc1");
                                                startActivityForResult(intent, 33);
                                            } else {
                                                toastValidationMessage(HomePage.this, "Empty Response", com.allmodulelib.R.drawable.error);
                                            }

                                        } else {
                                            String stmsg = jsonObject.getString("STMSG");
                                            toastValidationMessage(HomePage.this, stmsg, com.allmodulelib.R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }
                                } else {
                                    closeProgressDialog();
                                    toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }

                            }

                            @Override
                            public void onError(ANError anError) {
                                // handle error
                                if (anError.getErrorCode() != 0) {
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                closeProgressDialog();
                                toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //region UPI Cash Collect
    private void checkUPIColKYCSts() {
        try {
            if (isInternetConnected(this)) {
                showProgressDialog(this);
                String xmlString = "<MRREQ><REQTYPE>NPPUAKS</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD></MRREQ>";
                String soapData = soapRequestdata(xmlString, "NPP_UPIATMKYCStatus");

                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapData.getBytes())
                        .setTag("NPP_UPIATMKYCStatus")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("PayUMoneySDK Sample", response);
                                if (!response.isEmpty()) {
                                    try {
                                        closeProgressDialog();
                                        // Extracts the JSON body the same way as GetAccessKeySdk,
                                        // from the first "{" to the last "}"; a reply without
                                        // braces falls into the catch.
                                        String st = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(st);
                                        Log.d("PayUMoneySDK Sample", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");
                                        int statusCode = jsonObject.getInt("STCODE");

                                        if (statusCode == 0) {
                                            // KYC data (PIDWADH, REFKEY) for fingerprint capture
                                            JSONObject data = jsonObject.getJSONObject("STMSG");
                                            String pidwadh = data.optString("PIDWADH");
                                            String refKEY = data.optString("REFKEY");

                                            if (sheet != null) {
                                                sheet.setKYCData(pidwadh, refKEY);
                                                sheet.switchTo(UPICollectBottomSheet.BottomSheetType.KYC);
                                            } else {
                                                initUPIDialog(UPICollectBottomSheet.BottomSheetType.KYC);
                                                // initUPIDialog assigns sheet before returning, so
                                                // it is non-null here, and the KYC data is set after
                                                // show has been called.
                                                sheet.setKYCData(pidwadh, refKEY);
                                            }
                                        } else if (statusCode == 1) {
                                            // An existing sheet, for example one reopened after
                                            // onboarding, is switched in place instead of being
                                            // replaced.
                                            if (sheet != null) {
                                                sheet.switchTo(UPICollectBottomSheet.BottomSheetType.INPUT);
                                            } else {
                                                initUPIDialog(UPICollectBottomSheet.BottomSheetType.INPUT);
                                            }
                                        } else if (statusCode == 4) {
                                            //need for KYC
                                            initUPIDialog(UPICollectBottomSheet.BottomSheetType.ONBOARD);
                                        } else {
                                            //other errors - no further action required
                                            String msg = jsonObject.getString("STMSG");
                                            toastValidationMessage(HomePage.this, msg, com.allmodulelib.R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }
                                } else {
                                    closeProgressDialog();
                                    toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // handle error
                                if (anError.getErrorCode() != 0) {
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                closeProgressDialog();
                                toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows a new sheet of the given type and stores it in sheet. Its listener starts
     * fingerprint capture or rechecks KYC status.
     */
    void initUPIDialog(UPICollectBottomSheet.BottomSheetType type) {
        sheet = UPICollectBottomSheet.newInstance(type);
        sheet.setOnBiometricListener(new UPICollectBottomSheet.OnBiometricListener() {
            @Override
            public void onCaptureFinger(String rdValue) {
                try {

                    // Capture needs both WADH and the reference key from the KYC response; either
                    // one empty stops the flow before any RD service app is called.
                    if (sheet.getWadh().isEmpty()) {
                        toastValidationMessage(HomePage.this, "WADH value not found", com.allmodulelib.R.drawable.error);
                        return;
                    }

                    if (sheet.getRefKey().isEmpty()) {
                        toastValidationMessage(HomePage.this, "Ref Key not found", com.allmodulelib.R.drawable.error);
                        return;
                    }

                    // Call RD Service app for fingerprint info
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(rdValue);

                    intent = Intent.createChooser(intent, "Select app for fingerprint capture");
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastValidationMessage(HomePage.this, e.getMessage(), com.allmodulelib.R.drawable.error);
                }
            }

            @Override
            public void onOnboardCompleted() {
                checkUPIColKYCSts();
            }
        });
        sheet.show(getSupportFragmentManager(), "biometric_sheet");
    }

    /**
     * Routes results by request code: 1001 device info, 1002 fingerprint capture, 121 a UPI
     * response passed to the sheet. Failed results show toasts only for 1001 and 1002; other
     * codes, including 33, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("PayUMoneySDK Sample", "onActivityResult: " + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                onRDServiceInfoResponse(data);
            } else if (requestCode == 1002) {
                onRDServiceCaptureResponse(data);
            } else if (requestCode == 121) {
                String response = data.getStringExtra("response");
                sheet.handleUpiResponse(response);
            }
        }else{
            if(requestCode == 1001){
                toastValidationMessage(HomePage.this, "Device Info Failed! , please try again", com.allmodulelib.R.drawable.error);
            } else if (requestCode == 1002) {
                toastValidationMessage(HomePage.this, "Fingerprint capture failed! , please try again", com.allmodulelib.R.drawable.error);
            }
        }


    }

    //call this method when ready for fingerprint
    private void onRDServiceInfoResponse(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String xmlData = "";
            // Missing extras default to "", so the NOTREADY and empty checks below never see null.
            String deviceInfo = bundle.getString("DEVICE_INFO", "");
            String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");
            Log.i("", "onRDServiceInfoResponse: Device Info: \nDevice = " + deviceInfo + "\nRDService = " + rdServiceInfo);

            // A NOTREADY status in the RD service info ends the flow with an error before any
            // capture is attempted.
            if(rdServiceInfo != null && rdServiceInfo.contains("NOTREADY")){
                toastValidationMessage(HomePage.this, "YOUR DEVICE IS NOT CONNECTED.or Other error Display", com.allmodulelib.R.drawable.error);
                return;
            }
            if (rdServiceInfo != null && !rdServiceInfo.isEmpty()) {

                try {
                    // Then call Capture action via startActivityForResult(), with the following Intent:
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.setPackage(sheet.getRdPackage());

                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);


                    try{
                        // Keeps only the inner content of additional_info; 17 is the length of the
                        // opening tag. For "<additional_info><Param/></additional_info>" this
                        // gives "<Param/>". If the closing tag is missing, the second substring
                        // throws and xmlData keeps everything after the opening tag.
                        if(deviceInfo.contains("<additional_info>")){
                            xmlData = deviceInfo.substring(deviceInfo.indexOf("<additional_info>") + 17);
                            xmlData = xmlData.substring(0, xmlData.indexOf("</additional_info>"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace(); }
                    // Builds the PID options for capture. Every attribute is fixed except wadh,
                    // which comes from the sheet's KYC data, and the custom options taken from
                    // device info.
                    xmlData = "<PidOptions ver=\"1.0\">" +
                            "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" wadh=\"" + sheet.getWadh() + "\" posh=\"UNKNOWN\" env=\"P\"/>" +
                            "<CustOpts>" + xmlData + "</CustOpts>" +
                            "</PidOptions>";

                    try {
                        intent.putExtra("PID_OPTIONS", xmlData);

                        intent.setPackage(sheet.getRdPackage());

                        // The capture result comes back in onActivityResult under 1002 and is
                        // handled by onRDServiceCaptureResponse.
                        startActivityForResult(intent, 1002);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        toastValidationMessage(HomePage.this, "EXC: " + e.getMessage(), com.allmodulelib.R.drawable.error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastValidationMessage(HomePage.this, "EXC: " + e.getMessage(), com.allmodulelib.R.drawable.error);
                }
            } else {
                toastValidationMessage(HomePage.this,"Other error Display", com.allmodulelib.R.drawable.error);
            }
        }
    }

    /**
     * Validates the PID XML from the RD service and hands it to the sheet as base64. An empty
     * payload, an unparseable payload or a non-"0" error code each stop with a toast.
     */
    private void onRDServiceCaptureResponse(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String rdServiceResponse = bundle.getString("PID_DATA", "");
            if(rdServiceResponse.isEmpty()){
                toastValidationMessage(HomePage.this, "Empty data capture , please try again", com.allmodulelib.R.drawable.error);
                return;
            }

            // A null result from getErrorDetails is treated as a parse failure. Otherwise the pair
            // holds the error code and the error text.
            Pair<String, String> error = XmlUtils.getErrorDetails(rdServiceResponse);
            if(error == null){
                toastValidationMessage(HomePage.this, "Failed to parse XML Data", com.allmodulelib.R.drawable.error);
                return;
            }

            String errCode = error.first;
            String errInfo = error.second;

            if(!"0".equals(errCode)){
                toastValidationMessage(HomePage.this, errInfo, com.allmodulelib.R.drawable.error);
                return;
            }

            byte[] pidBytes = null;

            try {
                // UTF-8 is always supported on Java, so the catch is not expected to run and
                // pidBytes is set here.
                pidBytes = rdServiceResponse.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // NO_WRAP leaves out line breaks, so the sheet receives the PID XML as one unbroken
            // base64 string.
            String pidBase64Str = Base64.encodeToString(pidBytes, Base64.NO_WRAP);

            sheet.onFingerCapture(pidBase64Str);
        }

    }
    //endregion

}
