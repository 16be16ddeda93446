/*
 * Runs a full-screen bottom sheet that shows one of four panels in a ViewFlipper: a merchant
 * onboarding form, a fingerprint KYC step, an amount entry form and a payment QR screen.
 * newInstance stores the starting panel in the fragment arguments, onViewCreated reads it back,
 * and switchTo moves between panels later. The onboarding, KYC and QR-generation steps each wrap
 * an MRREQ XML body with BasePage.soapRequestdata, post it to AppService.asmx, and treat an MRRESP
 * STCODE of 0 as success. Fingerprint capture is handed to the host through OnBiometricListener,
 * and the host returns the result through onFingerCapture. The QR panel subscribes to
 * PaymentEventManager and closes the sheet when a payment message arrives whose amount matches the
 * typed amount.
 */
package com.brarotra.upiCollectDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allmodulelib.AdapterLib.SPStateAdapter;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brarotra.R;
import com.brarotra.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the PaymentEventManager listener, but only while the QR panel is shown: showQrView
 * registers it, and Generate New, a new QR response and onDestroyView unregister it.
 */
public class UPICollectBottomSheet extends BottomSheetDialogFragment implements PaymentEventManager.PaymentListener {

    /**
     * Callbacks the host implements. onCaptureFinger receives the package chosen in the device
     * spinner. onOnboardCompleted is called after a successful onboarding or KYC response.
     */
    public interface OnBiometricListener {
        void onCaptureFinger(String packageName);

        void onOnboardCompleted();
    }
    /**
     * Key under which newInstance stores the enum name. onViewCreated passes the stored value to
     * BottomSheetType.valueOf.
     */
    private static final String ARG_TYPE = "sheet_type";
    private OnBiometricListener listener;

    /**
     * Fields filled from a successful QR-generation response. Each one falls back to "" when its
     * key is missing, and all are cleared again by Generate New and onDestroyView. showQrView
     * reads QRSTR, QREXPDATE and TOTALAMT, and an empty TOTALAMT makes it show the typed amount
     * instead.
     */
    String QRSTR = "", QRMSTR = "", QREXP = "", QREXPDATE = "", TMODE = "", TOTALAMT = "";
    private ViewFlipper viewFlipper;
    private Spinner spinnerKycType, spinnerDevice;
    private LinearLayout layoutDeviceSpinner;
    private Button btnCapture;
    private TextView tvMobileNumber, tvAmount;
    private ImageView imgQrCode;

    private Button btnQrSubmit;
    EditText etFirmName, etFirstName, etLastName, etOnboardMobile, etEmail;
    Spinner spGender;
    EditText etAddress, etCity;
    Spinner sState;
    EditText etPincode, etAadhaar, etPanNo, etPanName;
    TextView tvDOB;
    Button btnSubmit;
    /**
     * Parallel to genderCodeArray by index. The gender spinner is built from this array, so a
     * selected position of 1 sends the code "F".
     */
    String[] genderArray = {"Male", "Female", "Other"};
    String[] genderCodeArray = {"M", "F", "O"};
    /**
     * Replaced in initData from the local state table. Its indexes match the sState spinner
     * positions, which submitOnboardingRequest uses to find the chosen StateData.
     */
    ArrayList<StateData> stateArray = new ArrayList<StateData>();
    SPStateAdapter stateAdapter;
    /**
     * Instance needed only for the non-static GetStateList call. Every other BasePage call in this
     * class is static.
     */
    BasePage basePage = new BasePage();
    private Button btnGenerateNew;
    /**
     * Holds the QR expiry countdown started in showQrView. It is cancelled on Generate New and in
     * onDestroyView, so an old expiry cannot dismiss the sheet later.
     */
    private CountDownTimer countDownTimer;
    private TextView txtTimer;
    // ================= SPINNER DATA =================

    List<String> devices = Arrays.asList("MORPHO L1", "MANTRA L1", "SECUGEN", "STARTEK(APCL)", "GEMALTo");

    /**
     * Package names indexed the same way as devices. Picking the third device name stores the
     * third package here in RD_PACKAGE, which the capture button passes to the host.
     */
    List<String> devicesPackage = Arrays.asList("com.idemia.l1rdservice",
            "com.mantra.mfs110.rdservice",
            "com.secugen.rdservice",
            "com.acpl.registersdk_l1",
            "in.co.precisionit.innaitaadhaar");

    /**
     * Parallel to kycTypesID. With a single entry, position 0 is always selected, so KYCTYP is
     * always sent as 2.
     */
    List<String> kycTypes = Arrays.asList("Fingerprint");
    List<String> kycTypesID = Arrays.asList("2");

    private EditText etMobile, etAmount;
    private Button btnGenerateQr;
    private ImageView ivClose;
    /**
     * Kept in step with the shown panel by onViewCreated and switchTo. The close icon reads it to
     * decide whether to ask for confirmation first.
     */
    private BottomSheetType currentType;
    /**
     * The declaration order happens to match the ViewFlipper child indexes 0 to 3, but renderView
     * maps each value to its panel explicitly.
     */
    public enum BottomSheetType {
        ONBOARD, KYC, INPUT, QR
    }

    /**
     * The enum name is stored as a string, so it round-trips through the Bundle and is parsed back
     * with valueOf in onViewCreated.
     */
    public static UPICollectBottomSheet newInstance(BottomSheetType type) {
        UPICollectBottomSheet sheet = new UPICollectBottomSheet();
        Bundle b = new Bundle();
        b.putString(ARG_TYPE, type.name());
        sheet.setArguments(b);
        return sheet;
    }

    /**
     * The KYC capture button and the KYC success dialog call the listener directly, so it has to
     * be set before the KYC panel is used.
     */
    public void setOnBiometricListener(OnBiometricListener l) {
        this.listener = l;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // One layout holds all four panels; only the ViewFlipper's displayed child changes between
        // them.
        return inflater.inflate(R.layout.dialog_upi_collect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before renderView runs, because every show method uses the bound fields
        // and sets click listeners on them.
        initViews(view);
        setupBottomSheet();

        // With no arguments the sheet opens on the KYC panel. A stored string that is not an enum
        // name makes valueOf throw IllegalArgumentException.
        String typeStr = getArguments() != null
                ? getArguments().getString(ARG_TYPE)
                : BottomSheetType.KYC.name();

        currentType = BottomSheetType.valueOf(typeStr);
        renderView(currentType);
    }

    /**
     * RD_PACKAGE is set by the device spinner and passed to onCaptureFinger. RDCI receives the
     * captured data in onFingerCapture and is sent as the PID element of the KYC request.
     */
    public String RD_PACKAGE = "";
    public String RDCI = "";
    /**
     * Set only by the host through setKYCData and read back through getWadh and getRefKey. No
     * request built in this class includes them.
     */
    public String pidWadh = "", refKey = "";

    public void setKYCData(String pidWadh, String refKey) {
        this.pidWadh = pidWadh;
        this.refKey = refKey;
    }

    /**
     * Binds every panel's views and attaches the close and date-of-birth handlers once. The
     * per-panel button handlers are attached later by the show methods.
     */
    private void initViews(View v) {
        viewFlipper = v.findViewById(R.id.viewFlipper);
        spinnerKycType = v.findViewById(R.id.spinnerKycType);
        spinnerDevice = v.findViewById(R.id.spinnerDevice);
        layoutDeviceSpinner = v.findViewById(R.id.layoutDeviceSpinner);
        btnCapture = v.findViewById(R.id.btnCapture);
        btnSubmit = v.findViewById(R.id.btnSubmit);

        etFirmName = v.findViewById(R.id.etFirmName);
        etFirstName = v.findViewById(R.id.etFirstName);
        etLastName = v.findViewById(R.id.etLastName);
        etOnboardMobile = v.findViewById(R.id.etOnboardMobile);
        etEmail = v.findViewById(R.id.etEmail);
        spGender = v.findViewById(R.id.spGender);
        etAddress = v.findViewById(R.id.etAddress);
        etCity = v.findViewById(R.id.etCity);
        sState = v.findViewById(R.id.sState);
        etPincode = v.findViewById(R.id.etPincode);
        etAadhaar = v.findViewById(R.id.etAadhaar);
        etPanNo = v.findViewById(R.id.etPanNo);
        etPanName = v.findViewById(R.id.etPanName);
        tvDOB = v.findViewById(R.id.tvDOB);
        txtTimer = v.findViewById(R.id.txtTimer);

        // QR VIEW INIT
        tvMobileNumber = v.findViewById(R.id.tvMobileNumber);
        tvAmount = v.findViewById(R.id.tvAmount);
        imgQrCode = v.findViewById(R.id.imgQrCode);
        ivClose = v.findViewById(R.id.ivClose);

        btnQrSubmit = v.findViewById(R.id.btnQrSubmit);
        btnGenerateNew = v.findViewById(R.id.btnGenerateNew);

        etAmount = v.findViewById(R.id.etAmount);
        etMobile = v.findViewById(R.id.etMobile);
        btnGenerateQr = v.findViewById(R.id.btnGenerate);
        // Closing from any panel except INPUT asks for confirmation first, because those panels
        // hold form data, captured data or a live QR. The INPUT panel closes at once.
        ivClose.setOnClickListener(view -> {
            if (currentType != BottomSheetType.INPUT) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
                dialog.setTitle("Confirm Close!");
                dialog.setMessage("Are you sure, you want to discard the changes?");
                dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling only closes the alert; the sheet stays open with its data.
                        dialogInterface.cancel();
                    }
                });
                dialog.show();
            } else {
                dismiss();
            }
        });
        // Captured once when the views are bound. The picker therefore always opens on that day,
        // not on a date the user picked earlier.
        Calendar calendarDOB = Calendar.getInstance();
        tvDOB.setOnClickListener(view -> {
            DatePickerDialog dlgdob = new DatePickerDialog(requireActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. For example, 5 March
                            // 1990 arrives as monthOfYear 2 and is shown as 5/3/1990, without zero
                            // padding. This text is sent unchanged as PANDOB.
                            tvDOB.setText(new StringBuilder()
                                    .append(dayOfMonth).append("/")
                                    .append(monthOfYear + 1).append("/")
                                    .append(year));
                        }

                    }, calendarDOB.get(Calendar.YEAR), calendarDOB.get(Calendar.MONTH),
                    calendarDOB.get(Calendar.DAY_OF_MONTH));
            dlgdob.show();
        });
    }

    /**
     * Prefills the onboarding form from the ResponseString getters. The "" + prefix turns each
     * value, whatever its type, into text for setText.
     */
    private void initData() {
        etFirmName.setText("" + ResponseString.getFirm());
        etFirstName.setText("" + ResponseString.getFirstName());
        etLastName.setText("" + ResponseString.getLastName());
        etOnboardMobile.setText("" + ResponseString.getMobno());
        etEmail.setText("" +ResponseString.getFirmEmail());
        etAddress.setText("" + ResponseString.getFirmAddress());
        etCity.setText("" + ResponseString.getFirmCity());
        etPincode.setText("" + ResponseString.getPincode());
        etAadhaar.setText("" + ResponseString.getAadharNo());
        etPanNo.setText("" + ResponseString.getPanCardNo());

        // The state list is reloaded and the adapter rebuilt every time the onboarding panel is
        // shown.
        stateArray = basePage.GetStateList(requireActivity(), DatabaseHelper.sqtable_StateInfo);
        stateAdapter = new SPStateAdapter(requireActivity(), com.allmodulelib.R.layout.listview_raw, stateArray);
        sState.setAdapter(stateAdapter);

        // Selects the first state whose ID equals the stored one. If none matches, the spinner
        // keeps its default first position.
        for (int i = 0; i < stateArray.size(); i++) {
            if (stateArray.get(i).getStateID() == ResponseString.getStateID()) {
                sState.setSelection(i);
                break;
            }
        }

        // The gender spinner gets no explicit selection, so it starts on the first entry, which
        // maps to code "M".
        SpinnerAdapter adp = new SpinnerAdapter(requireActivity(), com.allmodulelib.R.layout.listview_raw, com.allmodulelib.R.id.desc, new ArrayList<String>(Arrays.asList(genderArray)));
        spGender.setAdapter(adp);
    }

    /**
     * Checks the fields in the order below and marks only the first empty one, then returns false.
     * Only emptiness after trimming is checked, not format. The date is a TextView, so its error
     * is shown as a toast instead of setError.
     */
    private boolean checkValidation() {
        if (etFirmName.getText().toString().trim().isEmpty()) {
            etFirmName.setError("Please fill the required details");
        } else if (etFirstName.getText().toString().trim().isEmpty()) {
            etFirstName.setError("Please fill the required details");
        } else if (etLastName.getText().toString().trim().isEmpty()) {
            etLastName.setError("Please fill the required details");
        } else if (etOnboardMobile.getText().toString().trim().isEmpty()) {
            etOnboardMobile.setError("Please fill the required details");
        } else if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError("Please fill the required details");
        } else if (etAddress.getText().toString().trim().isEmpty()) {
            etAddress.setError("Please fill the required details");
        } else if (etCity.getText().toString().trim().isEmpty()) {
            etCity.setError("Please fill the required details");
        } else if (etPincode.getText().toString().trim().isEmpty()) {
            etPincode.setError("Please fill the required details");
        } else if (etAadhaar.getText().toString().trim().isEmpty()) {
            etAadhaar.setError("Please fill the required details");
        } else if (etPanNo.getText().toString().trim().isEmpty()) {
            etPanNo.setError("Please fill the required details");
        } else if (etPanName.getText().toString().trim().isEmpty()) {
            etPanName.setError("Please fill the required details");
        } else if (tvDOB.getText().toString().trim().isEmpty()) {
            BasePage.toastValidationMessage(requireActivity(), "Please select date of birth as per pan", com.allmodulelib.R.drawable.error);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Makes the sheet non-cancelable, so the back key and outside taps do not close it; only the
     * close icon, a dismiss call or the host can. If the dialog or its container is not found, the
     * sheet keeps its default size and behaviour.
     */
    private void setupBottomSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout bottomSheet =
                    dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // The container fills the screen and opens expanded, and collapsing is skipped.
                // Because the peek height is the full screen height, a drag never settles at a
                // partial height.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomSheet.setLayoutParams(layoutParams);

                BottomSheetBehavior<FrameLayout> behavior =
                        BottomSheetBehavior.from(bottomSheet);

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            }
        }
    }

    /**
     * Cancels the countdown so onExpired cannot run against a detached fragment, then clears the
     * QR and KYC strings so a reused instance starts empty.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (countDownTimer != null) countDownTimer.cancel();
        // A closed sheet hears no more payments: requireActivity() would throw once detached.
        PaymentEventManager.getInstance().unregister();

        // Reset QR and KYC state
        QRSTR = "";
        QRMSTR = "";
        QREXP = "";
        QREXPDATE = "";
        TMODE = "";
        TOTALAMT = "";
        pidWadh = "";
        refKey = "";
        RDCI = "";
        RD_PACKAGE = "";

        // Release view references
        viewFlipper = null;
        spinnerKycType = null;
        spinnerDevice = null;
        layoutDeviceSpinner = null;
        btnCapture = null;
        tvMobileNumber = null;
        tvAmount = null;
        imgQrCode = null;
        btnQrSubmit = null;
        etAmount = null;
        etMobile = null;
        btnGenerateQr = null;
        ivClose = null;
    }

    @Override
    public int getTheme() {
        // Style applied to the BottomSheetDialog that this fragment creates.
        return R.style.CustomBottomSheetTheme;
    }

    // ================= OPEN ANY SECTION =================
    public void switchTo(BottomSheetType type) {
        currentType = type;
        renderView(type);
    }

    /**
     * Each show method re-attaches its button listeners, replacing any from an earlier visit to
     * the same panel.
     */
    private void renderView(BottomSheetType type) {
        switch (type) {
            case ONBOARD:
                showOnboardingView();
                break;

            case KYC:
                showKycView();
                break;

            case INPUT:
                showInputView();
                break;

            case QR:
                showQrView();
                break;
        }
    }

    // ================= VIEW METHODS =================

    private void showOnboardingView() {
        // Runs on every visit, so returning to this panel refills the fields from ResponseString
        // and overwrites anything the user edited.
        initData();
        viewFlipper.setDisplayedChild(0);
        btnSubmit.setOnClickListener(v -> {
            // The request is sent only when every required field is filled.
            if (!checkValidation())
                return;
            submitOnboardingRequest();
        });
    }

    private void showKycView() {
        viewFlipper.setDisplayedChild(1);

        // Adapters and selection listeners are rebuilt on each visit to the KYC panel.
        setupKycSpinners();

        // Capture is done by the host; it should later call onFingerCapture with the result, which
        // sends the KYC request.
        btnCapture.setOnClickListener(v ->
                listener.onCaptureFinger(RD_PACKAGE));
    }

    private void setupKycSpinners() {
        // The adapter shows the kycTypes list. Its positions index kycTypesID when
        // submitKYCRequest builds the KYCTYP element.
        ArrayAdapter<String> ad = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item, kycTypes);
        spinnerKycType.setAdapter(ad);

        spinnerKycType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isDeviceId = position == 0; // Device picker only for the first KYC type
                layoutDeviceSpinner.setVisibility(isDeviceId ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> devAd = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item, devices);
        spinnerDevice.setAdapter(devAd);
        spinnerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A Spinner normally reports its initial selection once laid out, which sets
                // RD_PACKAGE to the first package before the user touches the spinner.
                RD_PACKAGE = devicesPackage.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lets the host read the chosen device package outside the onCaptureFinger callback.
     */
    public String getRdPackage() {
        return RD_PACKAGE;
    }

    public String getWadh() {
        return pidWadh;
    }

    public String getRefKey() {
        return refKey;
    }

    /**
     * Entry point for the host's capture result. The data is stored and the KYC request is sent
     * straight away, with no check on its content.
     */
    public void onFingerCapture(String capturedData) {
        RDCI = capturedData;
        submitKYCRequest();
    }

    private void showInputView() {
        // Shows the amount entry panel and replaces the Generate button's click handler.
        viewFlipper.setDisplayedChild(2);
        btnGenerateQr.setOnClickListener(v -> {
            // The checks run in this order: mobile empty, mobile not exactly 10 characters, amount
            // empty. Only the length is checked, so any ten characters pass this step.
            String mob = etMobile.getText().toString().trim();
            String amt = etAmount.getText().toString().trim();

            if (mob.isEmpty()) {
                BasePage.toastValidationMessage(requireActivity(), "Please enter mobile number", com.allmodulelib.R.drawable.error);
                return;
            } else if (mob.length() != 10) {
                BasePage.toastValidationMessage(requireActivity(), "Please enter valid mobile number", com.allmodulelib.R.drawable.error);
                return;
            } else if (amt.isEmpty()) {
                BasePage.toastValidationMessage(requireActivity(), "Please enter amount", com.allmodulelib.R.drawable.error);
                return;
            }

            // The amount must lie between 100 and 5000 and be a multiple of 100. For example, 250
            // is rejected because 250 % 100 is 50, while 1500 passes. Text that does not parse,
            // such as "12a", throws NumberFormatException, and its message is shown.
            try {
                double amount = Double.parseDouble(amt);
                if (amount > 5000) {
                    BasePage.toastValidationMessage(requireActivity(), "The maximum QR limit is ₹5,000", com.allmodulelib.R.drawable.error);
                    return;
                } else if (amount < 100) {
                    BasePage.toastValidationMessage(requireActivity(), "The minimum QR limit is ₹100", com.allmodulelib.R.drawable.error);
                    return;
                } else if (amount % 100 != 0) {
                    BasePage.toastValidationMessage(requireActivity(), "Transaction allowed such as ₹100, ₹300, ₹1,500, ₹3,000, etc. Custom amounts like ₹210, ₹250, ₹1,230, or any other non-supported values are not allowed.", com.allmodulelib.R.drawable.error);
                    return;
                }
            } catch (Exception e) {
                BasePage.toastValidationMessage(requireActivity(), e.getMessage(), com.allmodulelib.R.drawable.error);
                e.printStackTrace();
                return;
            }
            // Sends the trimmed text as typed, not the parsed double. The same etAmount text is
            // later compared against incoming payment messages.
            generateQRCode(etMobile.getText().toString().trim(), etAmount.getText().toString().trim());
        });
    }

    private void showQrView() {
        // Registered before the QR is drawn so a payment notification that arrives while the panel
        // is showing reaches onPaymentNotification.
        PaymentEventManager.getInstance().register(this);
        viewFlipper.setDisplayedChild(3);
        // This panel reads the INPUT panel's fields directly, so they must not be cleared before
        // it renders. Generate New clears them only after leaving the QR state.
        tvMobileNumber.setText("+91 " + etMobile.getText().toString().trim());
        tvAmount.setText("₹" + (TOTALAMT.isEmpty() ? etAmount.getText() : TOTALAMT));

        // If the bitmap comes back null, only a toast is shown; the panel and countdown still
        // proceed.
        Bitmap qr = QRCodeGeneratorJava.generateQRCodeWithLogo(requireActivity(), QRSTR, R.drawable.icon);
        if (qr != null)
            imgQrCode.setImageBitmap(qr);
        else
            Toast.makeText(requireActivity(), "Failed to generate QR Code", Toast.LENGTH_SHORT).show();

        // Counts down to QREXPDATE from the QR response. On expiry a dialog is shown, and its OK
        // button dismisses the whole sheet.
        countDownTimer = QRTimerUtil.startQRCountdown(QREXPDATE, txtTimer, new QRTimerUtil.TimerListener() {
            @Override
            public void onExpired() {
                BasePage.toastValidationMessage(requireActivity(), "QR Code Expired", com.allmodulelib.R.drawable.error, new BasePage.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        UPICollectBottomSheet.this.dismiss();
                    }
                });
            }
        });

        // Unregisters first so a late payment message for the old QR cannot match. It then cancels
        // the old timer and clears all QR state and inputs before returning to the INPUT panel.
        btnGenerateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentEventManager.getInstance().unregister();
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = null;
                QRSTR = "";
                QRMSTR = "";
                QREXP = "";
                QREXPDATE = "";
                TMODE = "";
                TOTALAMT = "";
                tvMobileNumber.setText("");
                tvAmount.setText("");
                etMobile.getText().clear();
                etAmount.getText().clear();
                // Puts back a placeholder image so the old QR is not seen when a new one renders.
                imgQrCode.setImageDrawable(requireActivity().getDrawable(com.allmodulelib.R.drawable.imagenotavailable));
                switchTo(BottomSheetType.INPUT);
            }
        });

        btnQrSubmit.setOnClickListener(v -> {
            // QRSTR, with "$$" already replaced by "&", is opened as a URI so any installed app
            // that handles that scheme can take the payment.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(QRSTR));

            Intent chooser = Intent.createChooser(intent, "Pay with any UPI app");

            try {
                // Started from the activity, so the reply reaches HomePage.onActivityResult as 121.
                requireActivity().startActivityForResult(chooser, 121);
            } catch (Exception e) {
                Toast.makeText(requireActivity(), "No UPI app found on this device.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Treats the reply as a success when it contains "success" in any letter case or the exact
     * text "Status=00". For example, "Status=00&txnRef=1" dismisses the sheet. A null reply shows
     * the failure toast, and the sheet stays open.
     */
    public void handleUpiResponse(String response) {
        if (response != null && (response.toLowerCase().contains("success") || response.contains("Status=00"))) {
            Toast.makeText(requireActivity(), "Transaction Successful!", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            Toast.makeText(requireActivity(), "Transaction Failed Or Cancelled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encodes qrText into an 800 by 800 QR bitmap on a background thread, setting one pixel at a
     * time from the BitMatrix.
     */
    private void generateAndShowQr(String qrText) {

        new Thread(() -> {
            try {
                QRCodeWriter qrCodeWriter = new QRCodeWriter();

                BitMatrix bitMatrix = qrCodeWriter.encode(qrText, BarcodeFormat.QR_CODE, 800, 800);

                Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.RGB_565);

                for (int x = 0; x < 800; x++) {
                    for (int y = 0; y < 800; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // imgQrCode may be nulled by onDestroyView while the thread runs, so it is checked
                // before posting and again inside the runnable. post runs the update on the view's
                // UI thread.
                if (imgQrCode != null) {
                    imgQrCode.post(() -> {
                        if (imgQrCode != null) {
                            imgQrCode.setImageBitmap(bitmap);
                            // Starts the new bitmap fully transparent and fades it in over 600 ms.
                            imgQrCode.setAlpha(0f);
                            imgQrCode.animate().alpha(1f).setDuration(600).start();
                        }
                    });
                }

            } catch (WriterException e) {
                e.printStackTrace();
                BasePage.toastValidationMessage(requireActivity(), "Failed to generate QR\nReason :" + e.getMessage(), com.allmodulelib.R.drawable.error);
            }

        }).start();
    }


    /**
     * Sends the captured fingerprint data with the selected KYC type and the stored location. When
     * there is no connection, nothing is sent.
     */
    private void submitKYCRequest() {
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                // Built by string concatenation. RDCI and the ResponseString values are inserted
                // as they are, without XML encoding.
                String xmlString = "<MRREQ>" +
                        "<REQTYPE>NPPUK</REQTYPE>" +
                        "<MOBILENO>" + ResponseString.getMobno() + "</MOBILENO>" +
                        "<SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD>" +
                        "<PID>" + RDCI + "</PID>" +
                        "<KYCTYP>" + kycTypesID.get(spinnerKycType.getSelectedItemPosition()) + "</KYCTYP>" +
                        "<LT>" + ResponseString.getLattitude() + "</LT>" +
                        "<LG>" + ResponseString.getLongitude() + "</LG>" +
                        "<GAC>" + ResponseString.getAccurncy() + "</GAC>" +
                        "</MRREQ>";

                String soapRequestData = BasePage.soapRequestdata(xmlString, "NPP_UPIATMKYC");
                // The endpoint is the configured base URL plus AppService.asmx. The tag lets
                // AndroidNetworking identify or cancel this request.
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapRequestData.getBytes())
                        .setTag("NPP_UPIATMKYC")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {

                            @Override
                            public void onResponse(String response) {
                                Log.d("KYC_SUB", response);
                                if (!response.isEmpty()) {
                                    try {
                                        // The progress dialog is closed before parsing, so both
                                        // the success and the parse-failure paths leave it closed.
                                        BasePage.closeProgressDialog();
                                        // The JSON sits inside the SOAP reply, so the text from
                                        // the first "{" to the last "}" inclusive is cut out. For
                                        // example, <r>{"MRRESP":{"STCODE":0}}</r> yields
                                        // {"MRRESP":{"STCODE":0}}. With no braces, substring
                                        // throws and the generic error is shown.
                                        String strReplace = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(strReplace);
                                        Log.d("KYC_SUB", "" + jsonObj);
                                        JSONObject jsonRESP = jsonObj.getJSONObject("MRRESP");
                                        int res_status = jsonRESP.getInt("STCODE");
                                        String res_msg = jsonRESP.getString("STMSG");
                                        // An STCODE of 0 means success; any other code shows the
                                        // server's STMSG as an error.
                                        if (res_status == 0) {
                                            BasePage.toastValidationMessage(requireActivity(), res_msg, com.allmodulelib.R.drawable.success, new BasePage.OnOkClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                    // KYC success uses the same completion callback as
                                                    // onboarding, so the host decides what happens next.
                                                    listener.onOnboardCompleted();
                                                }
                                            });
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), res_msg, com.allmodulelib.R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }

                                } else {
                                    BasePage.closeProgressDialog();
                                    BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // A non-zero error code means the server answered with an error
                                // status. Zero covers connection, parse or cancellation failures.
                                // Both cases end with the same generic message.
                                if (anError.getErrorCode() != 0) {
                                    // received ANError from server
                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    // connection, parse or cancellation error
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the onboarding form. It reads the state from stateArray at the spinner's position and
     * the gender code from genderCodeArray at the gender spinner's position.
     */
    private void submitOnboardingRequest() {
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                StateData selectedState = stateArray.get(sState.getSelectedItemPosition());
                String xmlString = "<MRREQ>" +
                        "<REQTYPE>NPPUAMO</REQTYPE>" +
                        "<MOBILENO>" + ResponseString.getMobno() + "</MOBILENO>" +
                        "<SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD>" +
                        "<FNAME>" + TextUtils.htmlEncode(etFirstName.getText().toString().trim()) + "</FNAME>" +
                        "<LNAME>" + TextUtils.htmlEncode(etLastName.getText().toString().trim()) + "</LNAME>" +
                        "<GEN>" + genderCodeArray[spGender.getSelectedItemPosition()] + "</GEN>" +
                        "<MNO>" + TextUtils.htmlEncode(etOnboardMobile.getText().toString().trim()) + "</MNO>" +
                        "<FRNM>" + TextUtils.htmlEncode(etFirmName.getText().toString().trim()) + "</FRNM>" +
                        "<ADD>" + TextUtils.htmlEncode(etAddress.getText().toString().trim()) + "</ADD>" +
                        "<STTID>" + selectedState.getStateID() + "</STTID>" +
                        "<CITY>" + TextUtils.htmlEncode(etCity.getText().toString().trim()) + "</CITY>" +
                        "<PCODE>" + TextUtils.htmlEncode(etPincode.getText().toString().trim()) + "</PCODE>" +
                        "<ANO>" + TextUtils.htmlEncode(etAadhaar.getText().toString().trim()) + "</ANO>" +
                        "<PAN>" + TextUtils.htmlEncode(etPanNo.getText().toString().trim()) + "</PAN>" +
                        "<PANNM>" + TextUtils.htmlEncode(etPanName.getText().toString().trim()) + "</PANNM>" +
                        "<PANDOB>" + tvDOB.getText().toString().trim() + "</PANDOB>" +
                        "<EML>" + TextUtils.htmlEncode(etEmail.getText().toString().trim()) + "</EML>" +
                        "<LT>" + ResponseString.getLattitude() + "</LT>" +
                        "<LG>" + ResponseString.getLongitude() + "</LG>" +
                        "<GAC>" + ResponseString.getAccurncy() + "</GAC>" +
                        "</MRREQ>";

                String soapRequestData = BasePage.soapRequestdata(xmlString, "NPP_UPIATMMerchantOnboard");
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapRequestData.getBytes())
                        .setTag("NPP_UPIATMMerchantOnboard")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {

                            @Override
                            public void onResponse(String response) {
                                Log.d("KYC_SUB", response);
                                if (!response.isEmpty()) {
                                    try {
                                        // Same extraction and STCODE handling as the KYC response,
                                        // but the listener is null-checked before the completion
                                        // callback.
                                        BasePage.closeProgressDialog();
                                        String strReplace = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(strReplace);
                                        Log.d("KYC_SUB", "" + jsonObj);
                                        JSONObject jsonRESP = jsonObj.getJSONObject("MRRESP");
                                        int res_status = jsonRESP.getInt("STCODE");
                                        String res_msg = jsonRESP.getString("STMSG");
                                        if (res_status == 0) {
                                            BasePage.toastValidationMessage(requireActivity(), res_msg, com.allmodulelib.R.drawable.success, new BasePage.OnOkClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                    if (listener != null) {
                                                        listener.onOnboardCompleted();
                                                    }
                                                }
                                            });
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), res_msg, com.allmodulelib.R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }
                                } else {
                                    BasePage.closeProgressDialog();
                                    BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received ANError from server
                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    // connection, parse or cancellation error
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.closeProgressDialog();
            BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
        }
    }

    // ================= GENERATE QR CODE =================
    private void generateQRCode(String mobno, String amount) {
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());

                String xmlString = "<MRREQ>" +
                        "<REQTYPE>NPPUAGQ</REQTYPE>" +     // Generate QR Request Type
                        "<MOBILENO>" + ResponseString.getMobno() + "</MOBILENO>" +
                        "<SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD>" +
                        "<CMOBNO>" + mobno + "</CMOBNO>" +
                        "<AMOUNT>" + amount + "</AMOUNT>" +
                        "<LT>" + ResponseString.getLattitude() + "</LT>" +
                        "<LG>" + ResponseString.getLongitude() + "</LG>" +
                        "<GAC>" + ResponseString.getAccurncy() + "</GAC>" +
                        "</MRREQ>";
                // Build SOAP Request
                String soapRequestData = BasePage.soapRequestdata(xmlString, "NPP_UPIATMGenerateQR");

                // Send request
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapRequestData.getBytes())
                        .setTag("NPP_UPIATMGenerateQR")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {

                            @Override
                            public void onResponse(String response) {

                                Log.d("GEN_QR-->", response);
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        String strReplace = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(strReplace);
                                        Log.d("GEN_QR-->", "" + jsonObj);
                                        JSONObject jsonRESP = jsonObj.getJSONObject("MRRESP");
                                        int res_status = jsonRESP.getInt("STCODE");

                                        if (res_status == 0) {
                                            // Drops any earlier registration before new QR data is
                                            // stored. showQrView registers again when the QR panel
                                            // renders.
                                            PaymentEventManager.getInstance().unregister();
                                            JSONObject jsonQrMsg = jsonRESP.getJSONObject("STMSG");
                                            QRSTR = jsonQrMsg.optString("QRSTR", "");
                                            QRMSTR = jsonQrMsg.optString("QRMSTR", "");
                                            QREXP = jsonQrMsg.optString("QREXP", "");
                                            QREXPDATE = jsonQrMsg.optString("QREXPDATE", "");
                                            TMODE = jsonQrMsg.optString("TMODE", "");
                                            TOTALAMT = jsonQrMsg.optString("TOTALAMT", "");
                                            // The response uses "$$" where "&" belongs. For
                                            // example, a$$b becomes a&b, which restores the query
                                            // separators before the string is encoded or opened.
                                            QRSTR = QRSTR.replace("$$", "&");
                                            QRMSTR = QRMSTR.replace("$$", "&");
                                            // Switch to QR View
                                            switchTo(BottomSheetType.QR);
                                        } else {
                                            String res_msg = jsonRESP.getString("STMSG");
                                            BasePage.toastValidationMessage(requireActivity(), res_msg, com.allmodulelib.R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }
                                } else {
                                    BasePage.closeProgressDialog();
                                    BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received ANError from server
                                    Log.d("GEN_QR-->", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("GEN_QR-->", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("GEN_QR-->", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    // connection, parse or cancellation error
                                    Log.d("GEN_QR-->", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages may arrive off the main thread, so the handling runs on the UI thread. A message is
     * ignored unless an amount can be extracted and AmountUtils.isAmountMatched accepts it against
     * the typed amount. For example, on a 300 QR a message for 500 leaves the sheet open.
     */
    @Override
    public void onPaymentNotification(String message) {

        requireActivity().runOnUiThread(() -> {

            // Extract amount
            String smsAmount = PaymentMessageParser.extractAmount(message);
            boolean success = PaymentMessageParser.isSuccess(message);
            boolean failed = PaymentMessageParser.isFailed(message);

            // A message with no extractable amount cannot be matched to this QR, so it is ignored.
            if (smsAmount == null) return; // ignore if amount empty

            // Get QR amount
            String qrAmount = etAmount.getText().toString().trim();

            // Compare amounts
            if (!AmountUtils.isAmountMatched(qrAmount, smsAmount))
                return; // different amount → ignore

            // Close bottom sheet
            dismissAllowingStateLoss();

            // UI update
            if (success) {
                BasePage.toastValidationMessage(requireActivity(), message, com.allmodulelib.R.drawable.success);
            } else if (failed) {
                BasePage.toastValidationMessage(requireActivity(), message, com.allmodulelib.R.drawable.error);
            } else {
                BasePage.toastValidationMessage(requireActivity(), message, com.allmodulelib.R.drawable.error);
            }
        });
    }
}
