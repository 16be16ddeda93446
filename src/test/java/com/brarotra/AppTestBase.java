package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.brarotra.dashboard.BaseActivity;
import com.brarotra.dashboard.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubservice.StandInService;

/**
 * Signs in as the service's member, with the app's session state as a fresh start leaves it, and
 * runs the app's screens against the service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A member of the data file who has finished onboarding and KYC. */
    protected static final String KYC_DONE_MEMBER = "9876500002";
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    protected HomePage home;

    @Before
    public void signIn() throws Exception {
        StandInService.start();
        StandInService.signIn();
        Constants.finalArray = null;
        BaseActivity.required = true;
        BaseActivity.required1 = true;
        BaseActivity.newsInfo = "";
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    protected HomePage startHome() throws Exception {
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        settle();
        return home;
    }

    /** A member the service has not seen yet: not onboarded. */
    protected static void freshMember() {
        ResponseString.setMobno("7" + (100000000 + (long) (Math.random() * 899999999)));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until no request to the service is in flight. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AndroidNetworking"))) {
                idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("requests still running");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    protected static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }
}
