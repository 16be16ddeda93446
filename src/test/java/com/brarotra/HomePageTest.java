/*
 * Drives the home dashboard through Robolectric, signed in by the base class, and checks what it
 * shows and does against the service's data. It covers the title, balance subtitle, news ticker,
 * service grid and turning slides, the start-up refresh of local tables, location capture, the
 * menu, back and dialog callbacks, and the payment SDK launch from the grid. Each test starts the
 * screen with startHome or its own controller, then calls settle after any step that sends a
 * request, because replies arrive on background network threads and reach the views only once the
 * main looper runs. Several tests change the static session in ResponseString or BaseActivity
 * partway through and start a second home screen to reach the other branch.
 */
package com.brarotra;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.brarotra.CrashingReport.ExceptionHandler;
import com.brarotra.dashboard.BaseActivity;
import com.brarotra.dashboard.HomePage;
import com.brarotra.dashboard.NewsTickerActivity;
import com.novitypayrecharge.NPHomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomePageTest extends AppTestBase {
    /**
     * News text the service returns; the ticker, BaseActivity.newsInfo and the news screen are all
     * compared with it.
     */
    private static final String NEWS = "Welcome to Brarotra. UPI Cash Collect is now live for all retailers.";

    /**
     * The action bar subtitle holds the balance as "Bal: " followed by the balance string.
     */
    private String subtitle() {
        return home.getSupportActionBar().getSubtitle().toString();
    }

    /**
     * Read from the decor view of whichever home screen was started last, since home is replaced
     * by each startHome.
     */
    private String ticker() {
        return text(home.getWindow().getDecorView(), R.id.home_foter);
    }

    /**
     * Counts rows through the app's own database helper; try-with-resources closes the cursor so
     * repeated counts leave no cursor open.
     */
    private int rows(String table) {
        try (Cursor c = new DatabaseHelper(home).getRecordList(table)) {
            return c.getCount();
        }
    }

    @Test
    public void dashboardShowsFirmBalanceNewsGridAndTurningSlides() throws Exception {
        // Collects every crash the app's handler passes on, so the last part can check that it
        // forwards to the handler installed here; AppTestBase puts the real default back after the
        // test.
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // Keeps the controller rather than only the activity, because the slide check below has to
        // pause, stop and destroy the screen.
        ActivityController<HomePage> screen = Robolectric.buildActivity(HomePage.class).setup();
        home = screen.get();
        settle();
        assertEquals("Rotra Mobile Point", home.getSupportActionBar().getTitle().toString());
        assertEquals("Bal: 1520.50", subtitle());
        assertEquals(NEWS, ticker());
        GridView grid = home.findViewById(R.id.gridView1);
        // Four tiles; the last one, at index 3, is the UPI cash collect tile.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("UPI Cash Collect", text(grid.getAdapter().getView(3, null, grid), R.id.grid_text));

        ViewPager2 slides = home.findViewById(R.id.viewPager);
        // Slides turn on a looper timer: 5 s on the paused looper moves the pager from 0 to 1, and
        // 6 s more bring it back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, slides.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, slides.getCurrentItem());
        // Once the screen is destroyed the timer must stop; another 6 s would have moved the pager
        // to 1 if the callbacks kept posting.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, slides.getCurrentItem());

        // Starting home installed the app's ExceptionHandler as default; a second home screen must
        // keep that same instance rather than install a new one, which assertSame checks.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        Robolectric.buildActivity(HomePage.class).setup();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        // A crash given to the handler ends up in passedOn exactly once, so it forwards to the
        // handler that was default before home started.
        RuntimeException crash = new RuntimeException("crash");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), passedOn);
    }

    @Test
    public void startUpRefreshFollowsTheMemberLevel() throws Exception {
        // The first start downloads the operator and state lists, three rows each in the data, and
        // shows the update prompt; required1 turns false once the version check has run, while
        // required stays true.
        startHome();
        assertEquals(3, rows(DatabaseHelper.sqtable_OperatorList));
        assertEquals(3, rows(DatabaseHelper.sqtable_StateInfo));
        assertEquals("A new version of the app is available. Please update the app.", message());
        assertFalse(BaseActivity.required1);
        assertTrue(BaseActivity.required);

        // Second start as member type 4 after clearing the operator table: the table stays empty,
        // so this level skips the list download, yet the news still loads and required turns
        // false.
        new DatabaseHelper(home).deleteData(DatabaseHelper.sqtable_OperatorList);
        ResponseString.setMemberType("4");
        BaseActivity.newsInfo = "";
        startHome();
        assertEquals(0, rows(DatabaseHelper.sqtable_OperatorList));
        assertEquals(NEWS, BaseActivity.newsInfo);
        assertFalse(BaseActivity.required);
    }

    @Test
    public void locationIsAskedForThenTheLastFixIsStored() throws Exception {
        // An empty latitude makes the screen ask for location on start; until permission is
        // granted nothing is stored.
        ResponseString.setLattitude("");
        startHome();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(ACCESS_FINE_LOCATION));
        assertEquals("", ResponseString.getLattitude());

        // Grants the requested permissions and gives every provider the same fix, so the result
        // holds whichever provider the screen reads.
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        LocationManager manager = home.getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(26.9);
            fix.setLongitude(75.8);
            fix.setAccuracy(12f);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        // A zero-filled int array reports each permission as PERMISSION_GRANTED, whose value is 0.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The doubles and the float come back as strings: 26.9, 75.8 and 12f become "26.9", "75.8"
        // and "12.0".
        assertEquals("26.9", ResponseString.getLattitude());
        assertEquals("75.8", ResponseString.getLongitude());
        assertEquals("12.0", ResponseString.getAccurncy());
    }

    @Test
    public void tickerTapOpensTheNewsOrShowsTheFault() throws Exception {
        startHome();
        // The tap fetches the news first, so settle runs before the started intent is read; home
        // finishes as it opens the news screen.
        home.findViewById(R.id.home_foter).performClick();
        settle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsTickerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Built from the started intent so the news screen gets the same extras; back from it
        // starts home again.
        NewsTickerActivity news = Robolectric.buildActivity(NewsTickerActivity.class, opened).setup().get();
        assertEquals(NEWS, ((TextView) news.findViewById(R.id.news_text)).getText().toString());
        news.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        // With no mobile number the same tap shows the error text in a dialog instead of opening
        // the news screen.
        ResponseString.setMobno("");
        startHome();
        home.findViewById(R.id.home_foter).performClick();
        settle();
        assertEquals("Member not signed in", message());
    }

    @Test
    public void homeUpdateBroadcastSetsTickerAndBalance() throws Exception {
        startHome();
        // The balance is set before the broadcast because the intent only carries an isBal flag;
        // the subtitle takes the new value from ResponseString, while the news text travels in the
        // intent.
        ResponseString.setBal("99.00");
        home.sendBroadcast(new Intent("home_bal_update").setPackage(home.getPackageName())
                .putExtra("isNews", true).putExtra("news", "Holiday on Friday").putExtra("isBal", true));
        // Receiver delivery is posted to the main looper, so idle runs it before the views are
        // read.
        idle();
        assertEquals("Holiday on Friday", ticker());
        assertEquals("Bal: 99.00", subtitle());
    }

    @Test
    public void menuShowsTheLastRechargeStatusAndSignsOut() throws Exception {
        startHome();
        // The recharge status item asks the service for the last recharge, so settle runs before
        // the dialog is read.
        shadowOf(home).clickMenuItem(R.id.action_recharge_status);
        settle();
        assertEquals("Last recharge: 9876501234, Rs 199, Success", message());
        // Sign out sends no request: it finishes home and clears both the mobile number and
        // Constants.finalArray.
        shadowOf(home).clickMenuItem(R.id.action_signout);
        assertTrue(home.isFinishing());
        assertEquals("", ResponseString.getMobno());
        assertNull(Constants.finalArray);
    }

    @Test
    public void backAsksBeforeExitAndYesLogsOut() throws Exception {
        startHome();
        // Back only asks; the screen stays until the positive button, which then clears the mobile
        // number as sign out does.
        home.onBackPressed();
        assertEquals("Do you want to exit?", message());
        assertFalse(home.isFinishing());
        ok();
        assertTrue(home.isFinishing());
        assertEquals("", ResponseString.getMobno());
    }

    @Test
    public void finishedEditDialogRefreshesTheBalanceOrShowsTheError() throws Exception {
        startHome();
        // The balance is zeroed so the refresh shows: with stcode 0 the message appears and the
        // balance is fetched again, 1520.50 in the data.
        ResponseString.setBal("0.00");
        ResponseString.setStcode("0");
        ResponseString.setStmsg("Fund request accepted");
        home.onFinishEditDialog();
        assertEquals("Fund request accepted", message());
        settle();
        assertEquals("Bal: 1520.50", subtitle());

        // With stcode 1 the stored message is shown as the error.
        ResponseString.setStcode("1");
        ResponseString.setStmsg("Fund request rejected");
        home.onFinishEditDialog();
        assertEquals("Fund request rejected", message());
    }

    @Test
    public void serviceTileOpensThePaymentSdkWithAFreshAccessKey() throws Exception {
        startHome();
        GridView grid = home.findViewById(R.id.gridView1);
        // Expected Sertype per tile; the first tile sends none, so its extra is null.
        String[] sertype = {null, "6", "101"};
        String lastKey = "";
        for (int i = 0; i < sertype.length; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
            settle();
            Intent sdk = shadowOf(home).getNextStartedActivity();
            assertEquals(NPHomePage.class.getName(), sdk.getComponent().getClassName());
            assertFalse(sdk.getStringExtra("accesskey").isEmpty());
            // Each launch must carry a non-empty key unlike the previous one, so a new key is
            // fetched per tap; lastKey starts empty, so the first comparison holds for any
            // non-empty key.
            assertFalse(lastKey.equals(sdk.getStringExtra("accesskey")));
            lastKey = sdk.getStringExtra("accesskey");
            assertEquals(sertype[i], sdk.getStringExtra("Sertype"));
        }
    }
}
