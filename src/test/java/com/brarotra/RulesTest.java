/*
 * Checks the helpers behind the UPI collect flow and the member list without opening the home
 * screen: the transaction list adapter, the member list request, payment SMS parsing and amount
 * matching, the QR countdown, PID error parsing and the QR image with its logo. Most tests call a
 * static helper or build a view directly on the application context. The adapter tests give the
 * RecyclerView a fixed size and lay it out by hand, since it is never attached to a window. The
 * member list test is the only one that waits for the service, and it relies on the base class's
 * sign-in.
 */
package com.brarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AsyncLib.AsynctaskMemberList;
import com.allmodulelib.BeansLib.MemebrListGeSe;
import com.brarotra.upiCollectDialog.AmountUtils;
import com.brarotra.upiCollectDialog.PaymentMessageParser;
import com.brarotra.upiCollectDialog.QRCodeGeneratorJava;
import com.brarotra.upiCollectDialog.QRTimerUtil;
import com.brarotra.upiCollectDialog.UPIATMAdapter;
import com.brarotra.upiCollectDialog.UPIATMModel;
import com.brarotra.upiCollectDialog.XmlUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RulesTest extends AppTestBase {
    /**
     * Application context for the adapter and view tests; no activity is started.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Varies only tid, amount and status; the mobile 9812345678 and the type UPI are what the
     * first row check reads back.
     */
    private static UPIATMModel row(String tid, String amount, String status) {
        return new UPIATMModel(tid, "2026-12-17 10:00:00", "M1", "9812345678", "R" + tid, "X" + tid, amount, status,
                "Done", "UPI", "U" + tid, "1.2.3.4", "");
    }

    /**
     * A RecyclerView with no window makes no children until measured and laid out; 10000 px of
     * height leaves room for every row here, so getChildAt(i) matches list position i.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
    }

    @Test
    public void transactionListShowsRowsReportsClicksAndTakesNewRows() {
        List<UPIATMModel> rows = new ArrayList<>(List.of(row("T1", "300", "1")));
        UPIATMAdapter adapter = new UPIATMAdapter(context, rows);
        List<UPIATMModel> clicked = new ArrayList<>();
        adapter.setOnTransactionClickListener(clicked::add);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layOut(list);
        View first = list.getChildAt(0);
        assertEquals("TID: T1", text(first, R.id.tv_tid));
        // The amount gets the rupee sign and two decimals, status code 1 reads Success, and the
        // remark shows N/A.
        assertEquals("\u20B9 300.00", text(first, R.id.tv_amount));
        assertEquals("Success", text(first, R.id.tv_status));
        assertEquals("N/A", text(first, R.id.tv_remark));
        assertEquals("Type: UPI", text(first, R.id.tv_txn_type));
        assertEquals("9812345678", text(first, R.id.tvMobile));
        first.performClick();
        assertEquals(rows, clicked);

        // addItem and updateList must notify the adapter: after laying out again there are 2 rows,
        // then none once the list is empty.
        adapter.addItem(row("T2", "150", "2"));
        layOut(list);
        assertEquals(2, list.getChildCount());
        adapter.updateList(new ArrayList<>());
        layOut(list);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void transactionRowsMapStatusCodesAndFormatAmounts() {
        // Each case is status code, raw amount, shown status, colour resource name and shown
        // amount: 99.999 rounds to 100.00, an empty amount shows 0.00, a non-number is shown as
        // is, and unknown code 9 reads "Unknown 9" in the dark pending colour.
        String[][] cases = {
                {"1", "300", "Success", "status_success", "300.00"},
                {"0", "99.999", "Accepted", "status_success", "100.00"},
                {"4", "", "Pending / Hold", "status_pending", "0.00"},
                {"2", "abc", "Failed", "status_failed", "abc"},
                {"9", "12.5", "Unknown 9", "status_pending_dark", "12.50"}};
        List<UPIATMModel> rows = new ArrayList<>();
        for (String[] c : cases) {
            rows.add(row("T" + c[0], c[1], c[0]));
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new UPIATMAdapter(context, rows));
        layOut(list);
        for (int i = 0; i < cases.length; i++) {
            View shown = list.getChildAt(i);
            // Looks the colour up by its name so the table can hold names; the indicator
            // background must be a ColorDrawable of exactly that colour.
            int colour = context.getColor(context.getResources().getIdentifier(cases[i][3], "color", context.getPackageName()));
            assertEquals(cases[i][2], text(shown, R.id.tv_status));
            assertEquals(colour, ((ColorDrawable) shown.findViewById(R.id.view_status_indicator).getBackground()).getColor());
            assertEquals("\u20B9 " + cases[i][4], text(shown, R.id.tv_amount));
        }
    }

    @Test
    public void memberListRowsKeepTheNamedColumns() throws Exception {
        List<MemebrListGeSe> members = new ArrayList<>();
        // onPreExecute is called directly with the method name and starts the request; settle
        // waits for the reply. Rows keep the two named columns, and MEMBERID is absent.
        new AsynctaskMemberList(context, members::addAll, "FIRMNAME", "MOBILENO").onPreExecute("GetMemberList");
        settle();
        assertEquals("Shree Telecom", members.get(0).get("FIRMNAME"));
        assertEquals("9811111111", members.get(0).get("MOBILENO"));
        assertFalse(members.get(0).containsKey("MEMBERID"));
    }

    @Test
    public void paymentMessagesGiveAmountAndOutcome() {
        // extractAmount stops at a comma, so "Rs 1,000" gives "1"; text with no number, or null,
        // gives null.
        assertEquals("300.50", PaymentMessageParser.extractAmount("INR 300.50 credited to your account"));
        assertEquals("1", PaymentMessageParser.extractAmount("Rs 1,000 received"));
        assertNull(PaymentMessageParser.extractAmount("Payment received"));
        assertNull(PaymentMessageParser.extractAmount(null));
        // The word checks ignore case, and a text with "unsuccessful" still passes isSuccess; null
        // gives false for both checks.
        assertTrue(PaymentMessageParser.isSuccess("Amount CREDITED"));
        assertFalse(PaymentMessageParser.isFailed("Amount credited"));
        assertTrue(PaymentMessageParser.isFailed("Payment declined"));
        assertTrue(PaymentMessageParser.isSuccess("Payment unsuccessful"));
        assertFalse(PaymentMessageParser.isSuccess(null));
        assertFalse(PaymentMessageParser.isFailed(null));

        // Matching trims and compares as numbers, so "100" equals " 100.00 "; a null or a
        // non-numeric side gives false rather than an exception.
        assertTrue(AmountUtils.isAmountMatched("100", " 100.00 "));
        assertFalse(AmountUtils.isAmountMatched("100", "100.01"));
        assertFalse(AmountUtils.isAmountMatched(null, "100"));
        assertFalse(AmountUtils.isAmountMatched("100", "Rs100"));
    }

    @Test
    public void qrCountdownExpiresOnPastOrBadDatesAndTicksAsMinutesAndSeconds() {
        TextView timer = new TextView(RuntimeEnvironment.getApplication());
        int[] expired = {0};
        // A past end time and an unparsable one each return null, write 00:00 and call the expiry
        // callback at once, so the counter is 2 before any timer runs.
        assertNull(QRTimerUtil.startQRCountdown("2000-01-01 00:00:00", timer, () -> expired[0]++));
        assertEquals("00:00", timer.getText().toString());
        assertNull(QRTimerUtil.startQRCountdown("tomorrow", timer, () -> expired[0]++));
        assertEquals(2, expired[0]);

        // End time 126 s ahead, formatted to whole seconds in the pattern the helper parses; the
        // dropped milliseconds and the first tick make the display 02:04 or 02:05, which the regex
        // allows.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 126_000));
        CountDownTimer countdown = QRTimerUtil.startQRCountdown(end, timer, () -> expired[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("QR Valid For : 02:0[45] Time"));
        // 130 s passes the end, so the timer finishes: 00:00 and a third expiry call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertEquals("00:00", timer.getText().toString());
        assertEquals(3, expired[0]);
        countdown.cancel();
    }

    @Test
    public void pidErrorDetailsAreReadFromResp() {
        // Works with or without an XML declaration; errCode and errInfo of the Resp element come
        // back as first and second.
        Pair<String, String> ok = XmlUtils.getErrorDetails("<PidData><Resp errCode=\"0\" errInfo=\"Success\"/></PidData>");
        assertEquals("0", ok.first);
        assertEquals("Success", ok.second);
        Pair<String, String> failed = XmlUtils.getErrorDetails("<?xml version=\"1.0\"?><PidData><Resp errCode=\"710\" errInfo=\"Timeout\"/></PidData>");
        assertEquals("710", failed.first);
        assertEquals("Timeout", failed.second);
        // Truncated XML makes the parser throw, which getErrorDetails turns into null.
        assertNull(XmlUtils.getErrorDetails("<PidData><Resp errCode="));
    }

    @Test
    public void qrCodeWithLogoIs512PixelsAndDecodesToItsText() throws Exception {
        String upi = "upi://pay?pa=brarotra.9876500002@upi&pn=Sai+Kirana&am=300.00&cu=INR";
        Bitmap qr = QRCodeGeneratorJava.generateQRCodeWithLogo(RuntimeEnvironment.getApplication(), upi, R.drawable.icon);
        assertEquals(512, qr.getWidth());
        assertEquals(512, qr.getHeight());
        // getPixels fills ARGB ints row by row, so the centre sits at index 256 * 512 + 256.
        int[] pixels = new int[512 * 512];
        qr.getPixels(pixels, 0, 512, 0, 0, 512, 512);
        int centre = pixels[256 * 512 + 256];
        // The centre is neither pure black nor pure white, so the logo covers the middle; ZXing's
        // reader must still return the exact text.
        assertTrue(centre != 0xFF000000 && centre != 0xFFFFFFFF);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(512, 512, pixels)));
        assertEquals(upi, new QRCodeReader().decode(image).getText());
    }
}
