/*
 * Runs the key-sharing screen, which switches between a continuous QR scanner and a panel showing
 * the current user's own QR code from a bottom tab bar. A successful scan passes the scanned text
 * to the request-key screen. For a BLE vehicle it first shows a dialog offering request or share.
 * In every case this screen then finishes. The CaptureManager follows the activity lifecycle and
 * is also paused while the own-QR panel or the choice dialog is shown. The own QR image is loaded
 * from storage, or generated once on a worker thread and saved.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.qrcode.BarCodeView;
import com.eltevia.bluelink_c.qrcode.CaptureManager;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

public class SharingActivity extends BaseActivity_CommonGNB {

    public final static String KEY_PHONENUM = "KEY_PHONENUM";
    public final static String KEY_BARCODE = "KEY_BARCODE";

    private BarCodeView barcodeScannerView;
    private CaptureManager capture;

    private RelativeLayout rel_SharingActivity_Bottom_Scan,
            rel_SharingActivity_Bottom_RequestKey,
            rel_SharingActivity_Bottom_ShareKey,
            rel_SharingActivity_Bottom_MyQRCode;

    /**
     * Makes onWindowFocusChanged apply the bottom padding only once, on the first gain of focus.
     */
    boolean paddingApplied = false;

    private TextView tv_title_owner;
    private View view_centerline, viewfinder_space, view_line_myqr;

    private View include_myQRCode;
    ImageView qrImageView;

    String qrUserId;
    /**
     * Set before the image is loaded or generated, so later taps on the own-QR tab return early
     * even if the first generation failed.
     */
    boolean qrGenerated;

    /**
     * Set in getInitializeParameter. Decides whether the share-key tab is shown and whether a scan
     * opens the choice dialog or goes straight to requesting a key.
     */
    boolean isBleVehicle = false;
    /**
     * 리스너 정의
     */
    private View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Acts only when the scanner is hidden. The scanner is resumed and decoding
                // restarted because opening the own-QR tab paused it.
                case R.id.rel_SharingActivity_Bottom_Scan: {
                    setBottomButtonSelected(rel_SharingActivity_Bottom_Scan);
                    if (barcodeScannerView.getVisibility() == View.GONE) {
                        barcodeScannerView.setVisibility(View.VISIBLE);
                        include_myQRCode.setVisibility(View.GONE);
                        view_line_myqr.setVisibility(View.GONE);
                        capture.onResume();
                        capture.decodeContinuous(0);
                    }
                }
                break;
                // Both key tabs leave this screen with no barcode, so the target screen gets an
                // empty bundle.
                case R.id.rel_SharingActivity_Bottom_RequestKey:
                    goRequestKeyActivity(null);
                    break;
                case R.id.rel_SharingActivity_Bottom_ShareKey:
                    goShareKeyActivity(null);
                    break;
                // Hides the scanner and pauses capture before loading the image. This stops
                // decoding while the scanner is hidden.
                case R.id.rel_SharingActivity_Bottom_MyQRCode: {
                    setBottomButtonSelected(rel_SharingActivity_Bottom_MyQRCode);
                    if (include_myQRCode.getVisibility() == View.GONE) {
                        include_myQRCode.setVisibility(View.VISIBLE);
                        barcodeScannerView.setVisibility(View.GONE);
                        view_line_myqr.setVisibility(View.VISIBLE);
                        capture.onPause();
                        setQrCode();
                    }
                }
                break;
            }
        }
    };

    /**
     * Puts the scanned text under KEY_BARCODE only when it is non-empty (null or "" sends an empty
     * bundle), opens the request-key screen and finishes this one.
     */
    final void goRequestKeyActivity(String keyBarcode) {
        setBottomButtonSelected(rel_SharingActivity_Bottom_RequestKey);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(keyBarcode))
            bundle.putString(KEY_BARCODE, keyBarcode);
        startActivity(RequestKeyActivity.class, bundle);
        finish();
    }

    /**
     * Works like goRequestKeyActivity but opens the share-key screen. Its only callers are the
     * share tab, which is hidden for non-BLE cars, and the BLE-only choice dialog.
     */
    final void goShareKeyActivity(String keyBarcode) {
        setBottomButtonSelected(rel_SharingActivity_Bottom_ShareKey);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(keyBarcode))
            bundle.putString(KEY_BARCODE, keyBarcode);
        startActivity(ShareKeyActivity.class, bundle);
        finish();
    }

    /**
     * Shown after a scan for BLE vehicles while the scanner is paused. Either option dismisses the
     * dialog and forwards the scanned text. The close button instead resumes the scanner, so
     * scanning goes on here.
     */
    private void keyRequestSharingSelectPopup(String keyBarcode) {
        Util.customViewDialog(mContext, getString(R.string.MainActivity_select_share_option_below),
                null,
                R.layout.customdialog_share_type_select,
                new CustomDialog.OnCustomInitialize() {

                    // Stored in onInitialize so the button listener can dismiss this same dialog
                    // before leaving the screen.
                    CustomDialog dialog;

                    private View.OnClickListener popupListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            switch (view.getId()) {
                                case R.id.btn_sharekey:
                                    goShareKeyActivity(keyBarcode);
                                    break;
                                case R.id.btn_requestkey:
                                    goRequestKeyActivity(keyBarcode);
                                    break;
                            }
                        }
                    };

                    @Override
                    public void onInitialize(View printPopupLayoutView, CustomDialog dialog) {
                        this.dialog = dialog;
                        printPopupLayoutView.findViewById(R.id.btn_sharekey).setOnClickListener(popupListener);
                        printPopupLayoutView.findViewById(R.id.btn_requestkey).setOnClickListener(popupListener);
                    }
                },
                getString(R.string.Common_Close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        capture.onResume();
                    }
                }, false);
    }


    /**
     * Clears all four tabs before selecting the given one, so exactly one tab appears selected.
     */
    private void setBottomButtonSelected(RelativeLayout view) {
        rel_SharingActivity_Bottom_Scan.setSelected(false);
        rel_SharingActivity_Bottom_RequestKey.setSelected(false);
        rel_SharingActivity_Bottom_ShareKey.setSelected(false);
        rel_SharingActivity_Bottom_MyQRCode.setSelected(false);
        view.setSelected(true);
    }

    /**
     * Builds the QR code from the selectedUserID preference and shows it. A saved bitmap is used
     * when one exists; otherwise one is generated and saved.
     */
    private void setQrCode() {
        if (qrGenerated)
            return;
        qrUserId = preferenceUtil.getPreference("selectedUserID");

        // Reuse a previously saved QR image for this user when available
        qrGenerated = true;
        Bitmap bmp = Util.getQRImageBitmap(mContext, qrUserId);
        logcat("savedQRCode : " + bmp);
        if (bmp != null) {
            logcat("저장된 이미지로 QR코드 셋팅함.");
            qrImageView.setImageBitmap(bmp);
        } else {
            startProgress("");
            // Generation starts one second later, with a progress indicator showing. It reads the
            // image view's measured size at that moment as the bitmap size, and the panel was made
            // visible just before this call. Only setImageBitmap and endProgress return to the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int imgWidth = qrImageView.getMeasuredWidth();
                                int imgHeight = qrImageView.getMeasuredHeight();
                                // Reads the id's UTF-8 bytes back as ISO-8859-1, one char per
                                // byte. For example, "é" (bytes C3 A9) becomes two chars, "Ã©".
                                // The re-encoded value is then used for both generating and
                                // saving.
                                qrUserId = new String(qrUserId.getBytes("UTF-8"), "ISO-8859-1");
                                final Bitmap generatedBitmap = Util.generateQRCode(mContext, imgWidth, imgHeight, qrUserId);
                                Util.saveQRImageBitmap(mContext, qrUserId, generatedBitmap);
                                SharingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        qrImageView.setImageBitmap(generatedBitmap);
                                        endProgress();
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.errorLogcat(getClass().getSimpleName(), "QRCode Generate onActionError", e);
                                endProgress();
                            }
                        }
                    }).start();
                }
            }, 1000);
        }
    }

    /**
     * BLE mode needs both a selected car and a BLE vehicle type; otherwise isBleVehicle stays
     * false.
     */
    @Override
    public void getInitializeParameter() {
        if (BluelinkApp.getSelectedCarInfo() != null && ServiceUtil.isBleVehicleType(this)) {
            isBleVehicle = true;
        }
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BleKeySharingStatusActivity_ShareKey));
        setAppbarScrollEnable(false);

        barcodeScannerView = findViewById(R.id.qrcode_scanner);
        // capture is created here, so onCreate can only call into it after this method has run.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.setOnScanSuccessListener(new CaptureManager.OnScanSuccessListener() {
            @Override
            public void onScanSuccess(String content) {
                // Pauses first so that no further result arrives while navigating away or while
                // the dialog is open.
                capture.onPause();
                Logger.d("SharingActivity", "스캔한 바코드 : " + content);

                if (!isBleVehicle) {
                    goRequestKeyActivity(content);
                } else {
                    keyRequestSharingSelectPopup(content);
                }
            }

            @Override
            public void onScanFail(String content) {
                // A null failure is ignored. Any other failure pauses the scanner, shows a toast
                // and resumes scanning at once.
                if (content == null)
                    return;

                capture.onPause();
                Logger.i("Toast : " + getString(R.string.SharingActivity_ScannedFail));
                Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
                capture.onResume();
            }
        });
        barcodeScannerView.hideStatusView();

        rel_SharingActivity_Bottom_Scan = findViewById(R.id.rel_SharingActivity_Bottom_Scan);
        rel_SharingActivity_Bottom_Scan.setOnClickListener(btListener);
        rel_SharingActivity_Bottom_Scan.setSelected(true);
        rel_SharingActivity_Bottom_RequestKey = findViewById(R.id.rel_SharingActivity_Bottom_RequestKey);
        rel_SharingActivity_Bottom_RequestKey.setOnClickListener(btListener);
        rel_SharingActivity_Bottom_ShareKey = findViewById(R.id.rel_SharingActivity_Bottom_ShareKey);
        rel_SharingActivity_Bottom_ShareKey.setOnClickListener(btListener);
        rel_SharingActivity_Bottom_MyQRCode = findViewById(R.id.rel_SharingActivity_Bottom_MyQRCode);
        rel_SharingActivity_Bottom_MyQRCode.setOnClickListener(btListener);
        tv_title_owner = findViewById(R.id.tv_title_owner);
        view_centerline = findViewById(R.id.view_centerline);
        viewfinder_space = findViewById(R.id.viewfinder_space);
        viewfinder_space.setVisibility(View.GONE);
        view_line_myqr = findViewById(R.id.view_line_myqr);
        // Non-BLE vehicles can only request keys, so the share tab, the owner title and the center
        // divider are hidden.
        if (!isBleVehicle) {
            rel_SharingActivity_Bottom_ShareKey.setVisibility(View.GONE);
            tv_title_owner.setVisibility(View.GONE);
            view_centerline.setVisibility(View.GONE);
        }

        // Starts hidden, so the screen opens on the scanner with the Scan tab selected.
        include_myQRCode = findViewById(R.id.include_myQRCode);
        include_myQRCode.setVisibility(View.GONE);
        qrImageView = findViewById(R.id.img_MyQrCode);
    }

    @Override
    public void initProcess() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        // Needs capture to be non-null, so initLayout must already have run by this point.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decodeContinuous(0);
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner before the activity itself is torn down.
        capture.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the scanner and restarts continuous decoding each time the activity returns,
        // pairing with the pause in onPause.
        capture.onResume();
        capture.decodeContinuous(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager store its own state in the same bundle that onCreate later
        // passes back to initializeFromIntent.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bottom padding = app bar height − top bar height − 2 dp. For example, 300 px − 120 px −
        // 6 px (2 dp at density 3) = 174 px. It runs once, when the window first gains focus and
        // the heights have been measured.
        if (!paddingApplied && hasFocus) {
            logcat("app_bar_scrolling.getHeight() : " + app_bar_scrolling.getHeight() + " , rel_TopBar.getHeight() : " + rel_TopBar.getHeight());
            rel_BaseActivityInnerScrollLayout.setPadding(0, 0, 0, app_bar_scrolling.getHeight() - rel_TopBar.getHeight() - Util.dpToPx(2));
            paddingApplied = true;
        }
    }
}
