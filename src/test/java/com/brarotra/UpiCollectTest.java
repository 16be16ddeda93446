/*
 * Walks the UPI cash collect sheet from the home screen through its screens: onboarding form,
 * fingerprint KYC, amount entry and the QR with its countdown, then the ways it closes. Each test
 * first picks a member state, a fresh number for onboarding or KYC_DONE_MEMBER for the amount
 * screens, then starts home, opens the sheet, drives its views and reads the ViewFlipper's
 * displayed child to see which screen is up. Requests to the biometric device app and the UPI app
 * are answered by giving results to the home activity that hosts the sheet, and SMS arrive as
 * broadcasts sent through it.
 */
package com.brarotra;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.allmodulelib.BeansLib.ResponseString;
import com.brarotra.upiCollectDialog.PaymentSmsReceiver;
import com.brarotra.upiCollectDialog.UPICollectBottomSheet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class UpiCollectTest extends AppTestBase {
    /**
     * A device reply with errCode 0, which the sheet takes as a good capture and sends to the
     * service.
     */
    private static final String PID_OK = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\"/><Data type=\"X\">abc</Data></PidData>";
    /**
     * Set by tapUpiTile; view and screen read from it, so the sheet must be open first.
     */
    private UPICollectBottomSheet sheet;

    @Before
    public void grantLocation() {
        // Granted on the application before home starts, so the flows below are not held up by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS);
    }

    /** Taps the UPI cash collect tile and returns the sheet it opens. */
    private UPICollectBottomSheet tapUpiTile() throws Exception {
        // Which screen the sheet opens on depends on a status request, so settle runs before the
        // sheet is looked up by its tag.
        home.selectCall(642);
        settle();
        sheet = (UPICollectBottomSheet) home.getSupportFragmentManager().findFragmentByTag("biometric_sheet");
        return sheet;
    }

    private View view(int id) {
        return sheet.requireView().findViewById(id);
    }

    private int screen() {
        // Screen indexes: 0 onboarding form, 1 fingerprint KYC, 2 amount entry, 3 QR.
        return ((ViewFlipper) view(R.id.viewFlipper)).getDisplayedChild();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** A fresh member, onboarded through the form: the sheet then shows the KYC screen. */
    private void onboard() throws Exception {
        freshMember();
        startHome();
        tapUpiTile();
        // Only the PAN name and date of birth are entered; the other fields come prefilled, as the
        // onboarding test checks.
        type(R.id.etPanName, "Ravi Rotra");
        view(R.id.tvDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March; the sheet shows the date as 5/3/1990, day
        // first.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        view(R.id.btnSubmit).performClick();
        settle();
    }

    /** The member past KYC asks for a QR of the amount. */
    private void showQr(String amount) throws Exception {
        ResponseString.setMobno(KYC_DONE_MEMBER);
        startHome();
        tapUpiTile();
        type(R.id.etMobile, "9812345678");
        type(R.id.etAmount, amount);
        // The QR screen appears only after the service replies to generate, hence settle.
        view(R.id.btnGenerate).performClick();
        settle();
    }

    /**
     * Answers the device-info request with deviceInfo; the sheet then starts the capture request,
     * which is returned.
     */
    private IntentForResult capture(IntentForResult info, Intent deviceInfo) {
        shadowOf(home).receiveResult(info.intent, RESULT_OK, deviceInfo);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private IntentForResult askDevice() {
        view(R.id.btnCapture).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * A reply the sheet accepts: status READY, with a srno param that the capture options copy
     * into CustOpts.
     */
    private static Intent readyDevice() {
        return new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo><additional_info><Param name=\"srno\" value=\"42\"/></additional_info></DeviceInfo>");
    }

    /** Delivers an SMS as the system does: one 3GPP deliver PDU, text in UCS-2. */
    private void sms(String body) {
        // UTF-16BE gives two bytes per character and the length byte counts bytes; write keeps
        // only the low 8 bits, so bodies have to stay within 127 characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        pdu.write(text.length);
        pdu.writeBytes(text);
        // Reaches the PaymentSmsReceiver that the QR screen enables; idle runs the delivery.
        home.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        idle();
    }

    @Test
    public void upiTileOpensTheSheetByKycStatus() throws Exception {
        // A number the service has not seen opens on the onboarding form (0) and the KYC-done
        // member opens on amount entry (2); with no number a dialog shows the error instead of a
        // sheet.
        freshMember();
        startHome();
        tapUpiTile();
        assertEquals(0, screen());
        sheet.dismiss();

        ResponseString.setMobno(KYC_DONE_MEMBER);
        tapUpiTile();
        assertEquals(2, screen());
        sheet.dismiss();

        ResponseString.setMobno("");
        home.selectCall(642);
        settle();
        assertEquals("Member not signed in", message());
    }

    @Test
    public void onboardingSendsThePrefilledFormThenChecksTheStatusAgain() throws Exception {
        onboard();
        // The success dialog comes up while the form is still shown, with the prefilled firm name
        // and state and the picked date; only after OK does the sheet ask for the status again and
        // move to KYC.
        assertEquals("Merchant onboarded successfully", message());
        assertEquals("Rotra Mobile Point", text(sheet.requireView(), R.id.etFirmName));
        assertEquals("Rajasthan", ((Spinner) view(R.id.sState)).getSelectedItem().toString());
        assertEquals("5/3/1990", text(sheet.requireView(), R.id.tvDOB));
        assertEquals(0, screen());
        ok();
        settle();
        assertEquals(1, screen());
        // The status reply supplies the WADH that the capture options use later.
        assertFalse(sheet.getWadh().isEmpty());
    }

    @Test
    public void onboardingFlagsOnlyTheFirstBlankField() throws Exception {
        freshMember();
        startHome();
        tapUpiTile();
        // A single space counts as blank: city gets the error and PAN name, also empty, gets none.
        type(R.id.etCity, " ");
        view(R.id.btnSubmit).performClick();
        assertEquals("Please fill the required details", ((EditText) view(R.id.etCity)).getError().toString());
        assertEquals(null, ((EditText) view(R.id.etPanName)).getError());
        type(R.id.etCity, "Jaipur");
        type(R.id.etPanName, "Ravi Rotra");
        view(R.id.btnSubmit).performClick();
        // With the text fields filled, the missing date of birth is reported in a dialog rather
        // than as a field error.
        assertEquals("Please select date of birth as per pan", message());
    }

    @Test
    public void kycCapturesThroughTheDeviceAppAndSendsThePid() throws Exception {
        onboard();
        ok();
        settle();
        IntentForResult info = askDevice();
        assertEquals(1001, info.requestCode);
        // The started intent carries the device app's INFO intent in EXTRA_INTENT, aimed at one
        // fixed package.
        Intent infoIntent = info.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", infoIntent.getAction());
        assertEquals("com.idemia.l1rdservice", infoIntent.getPackage());

        // Once the device reports READY the sheet starts the capture, whose PID_OPTIONS hold the
        // WADH from the status reply and the device's srno param.
        IntentForResult capture = capture(info, readyDevice());
        assertEquals(1002, capture.requestCode);
        String options = capture.intent.getStringExtra("PID_OPTIONS");
        assertTrue(options.contains("wadh=\"" + sheet.getWadh() + "\""));
        assertTrue(options.contains("<CustOpts><Param name=\"srno\" value=\"42\"/></CustOpts>"));
        // The PID with errCode 0 is sent to the service; OK on the success dialog then moves the
        // sheet to amount entry.
        shadowOf(home).receiveResult(capture.intent, RESULT_OK, new Intent().putExtra("PID_DATA", PID_OK));
        settle();
        assertEquals("KYC completed successfully", message());
        ok();
        settle();
        assertEquals(2, screen());
    }

    @Test
    public void failedDeviceRepliesGiveTheirMessage() throws Exception {
        onboard();
        ok();
        settle();
        // Each failure shows its own dialog and leaves the sheet on KYC: a cancelled info request,
        // a device not READY, each PID reply below, and a cancelled capture.
        shadowOf(home).receiveResult(askDevice().intent, RESULT_CANCELED, null);
        assertEquals("Device Info Failed! , please try again", message());
        shadowOf(home).receiveResult(askDevice().intent, RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"NOTREADY\"/>"));
        assertEquals("YOUR DEVICE IS NOT CONNECTED.or Other error Display", message());

        // An empty PID, one whose errInfo is shown as read by XmlUtils, and a truncated one that
        // cannot be parsed.
        String[][] pidReplies = {
                {"", "Empty data capture , please try again"},
                {"<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\"/></PidData>", "Device not ready"},
                {"<PidData><Resp", "Failed to parse XML Data"}};
        for (String[] reply : pidReplies) {
            IntentForResult capture = capture(askDevice(), readyDevice());
            shadowOf(home).receiveResult(capture.intent, RESULT_OK, new Intent().putExtra("PID_DATA", reply[0]));
            assertEquals(reply[1], message());
        }
        shadowOf(home).receiveResult(capture(askDevice(), readyDevice()).intent, RESULT_CANCELED, null);
        assertEquals("Fingerprint capture failed! , please try again", message());

        // setKYCData takes the WADH and then the reference key; a blank one stops the capture with
        // its own message.
        sheet.setKYCData("", "ref");
        view(R.id.btnCapture).performClick();
        assertEquals("WADH value not found", message());
        sheet.setKYCData("wadh", "");
        view(R.id.btnCapture).performClick();
        assertEquals("Ref Key not found", message());
        assertEquals(1, screen());
    }

    @Test
    public void amountScreenGeneratesAQrThatCountsDownToItsExpiry() throws Exception {
        showQr("5000");
        assertEquals(3, screen());
        // The payer number gets +91 and the amount two decimals; the image is the 512 px QR from
        // the generator.
        assertEquals("+91 9812345678", text(sheet.requireView(), R.id.tvMobileNumber));
        assertEquals("₹5000.00", text(sheet.requireView(), R.id.tvAmount));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.imgQrCode)).getDrawable()).getBitmap();
        assertEquals(512, qr.getWidth());
        // After 2 s the timer reads 04:5x, about five minutes of validity; 5 more minutes bring
        // the expiry dialog, and the sheet closes only when it is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(sheet.requireView(), R.id.txtTimer).startsWith("QR Valid For : 04:5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("QR Code Expired", message());
        assertTrue(sheet.isAdded());
        ok();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void amountScreenChecksMobileAndAmount() throws Exception {
        ResponseString.setMobno(KYC_DONE_MEMBER);
        startHome();
        tapUpiTile();
        // Each row is mobile, amount and expected message, and each stays on amount entry (2): 250
        // lies within the limits yet is refused, and "1O0" with a letter O fails the number parse,
        // whose exception message is shown as is.
        String[][] cases = {
                {"", "300", "Please enter mobile number"},
                {"98123", "300", "Please enter valid mobile number"},
                {"9812345678", "", "Please enter amount"},
                {"9812345678", "5100", "The maximum QR limit is ₹5,000"},
                {"9812345678", "99", "The minimum QR limit is ₹100"},
                {"9812345678", "250", "Transaction allowed such as ₹100, ₹300, ₹1,500, ₹3,000, etc. Custom amounts like ₹210, ₹250, ₹1,230, or any other non-supported values are not allowed."},
                {"9812345678", "1O0", "For input string: \"1O0\""}};
        for (String[] c : cases) {
            type(R.id.etMobile, c[0]);
            type(R.id.etAmount, c[1]);
            view(R.id.btnGenerate).performClick();
            settle();
            assertEquals(c[2], message());
            assertEquals(2, screen());
        }
    }

    @Test
    public void upiAppReplyIsJudged() throws Exception {
        showQr("100");
        // Paying starts an intent wrapping the UPI intent in EXTRA_INTENT; its data URI carries
        // the amount to two decimals and INR.
        view(R.id.btnQrSubmit).performClick();
        IntentForResult pay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(121, pay.requestCode);
        Uri upi = ((Intent) pay.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("100.00", upi.getQueryParameter("am"));
        assertEquals("INR", upi.getQueryParameter("cu"));

        // A FAILURE reply shows a toast and keeps the sheet; SUCCESS shows another and, after
        // idle, dismisses it.
        shadowOf(home).receiveResult(pay.intent, RESULT_OK, new Intent().putExtra("response", "txnId=1&Status=FAILURE"));
        assertEquals("Transaction Failed Or Cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());
        shadowOf(home).receiveResult(pay.intent, RESULT_OK, new Intent().putExtra("response", "txnId=1&Status=SUCCESS"));
        idle();
        assertEquals("Transaction Successful!", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void generateNewReturnsToAClearedAmountScreen() throws Exception {
        showQr("200");
        // Generate new clears both fields and returns to amount entry; the old countdown is
        // stopped, so six minutes later no expiry dialog has appeared.
        view(R.id.btnGenerateNew).performClick();
        assertEquals(2, screen());
        assertEquals("", text(sheet.requireView(), R.id.etAmount));
        assertEquals("", text(sheet.requireView(), R.id.etMobile));
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(sheet.isAdded());
    }

    @Test
    public void paymentSmsOfTheQrAmountClosesTheSheet() throws Exception {
        showQr("300");
        // Showing the QR enables the SMS receiver component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, home.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(home, PaymentSmsReceiver.class)));
        // A credit of another amount is ignored; one matching the QR amount closes the sheet and
        // shows the SMS text. The third SMS comes after the sheet is gone and must not throw.
        sms("Rs 500.00 credited to your account via UPI");
        assertTrue(sheet.isAdded());
        sms("INR 300.00 credited to your account via UPI");
        assertFalse(sheet.isAdded());
        assertEquals("INR 300.00 credited to your account via UPI", message());
        sms("INR 300.00 credited to your account via UPI");
    }

    @Test
    public void closeAsksFirstButNotOnAmountInput() throws Exception {
        freshMember();
        startHome();
        tapUpiTile();
        // On the onboarding form close asks to discard and waits for OK; on amount entry it closes
        // at once.
        view(R.id.ivClose).performClick();
        assertEquals("Are you sure, you want to discard the changes?", message());
        assertTrue(sheet.isAdded());
        ok();
        assertFalse(sheet.isAdded());

        ResponseString.setMobno(KYC_DONE_MEMBER);
        tapUpiTile();
        view(R.id.ivClose).performClick();
        idle();
        assertFalse(sheet.isAdded());
    }
}
