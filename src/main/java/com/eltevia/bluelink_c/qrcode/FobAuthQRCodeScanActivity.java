/*
 * Scans a QR code for owner key authorization of the car passed in the "SelectedCar" extra.
 * authFob accepts only a 98-character hex string, turns it into 49 bytes and checks that the
 * decoded text starts with the car's 17-character virtual key asset id. It then hands the bytes to
 * KeystoneManager.authorizeOwner. Each scan callback pauses capture, and every rejection resumes
 * it, so one code is handled at a time. Success returns the car with RESULT_OK, and an error type
 * that has no message returns RESULT_CANCELED.
 */
package com.eltevia.bluelink_c.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

public class FobAuthQRCodeScanActivity extends Activity {
    private CaptureManager capture;
    private BarCodeView barcodeScannerView;
    private LoadingDialog mProgressDialog;
    private Context mContext;
    /**
     * Passed to decodeContinuous as the scan mode and set only in onCreate.
     */
    private int qrScanMode;
    /**
     * Filled from the launching intent and compared in authFob against the first 17 decoded
     * characters; on success it is returned unchanged in the result intent.
     */
    private NewCarInfo selectedCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode_scan_fob_auth_layout);

        this.mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            this.selectedCar = (NewCarInfo) intent.getSerializableExtra("SelectedCar");
        }

        qrScanMode = 4;
        View backbutton = findViewById(R.id.btn_Back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        barcodeScannerView = (BarCodeView) findViewById(R.id.qrcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Both callbacks pause capture first. A failed scan resumes right after the toast, while a
        // successful one stays paused until authFob rejects the code or the activity finishes.
        capture.setOnScanSuccessListener(new CaptureManager.OnScanSuccessListener() {
            @Override
            public void onScanFail(String text) {
                capture.onPause();
                Logger.d("FobAuthQRCodeScanActivity", "scan fail:" + text);
                Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
                capture.onResume();
            }

            @Override
            public void onScanSuccess(String text) {
                // Pausing here stops further decodes from calling authFob again while this code is
                // checked and authorization is running.
                capture.onPause();
                Logger.d("FobAuthQRCodeScanActivity", "scan success, length:" + text.length());
                authFob(text);
            }
        });

        capture.getViewFinder().setInputUserId();

        capture.decodeContinuous(qrScanMode);

        /*
         * Test barcode button
         */
        PreferenceUtil pref = PreferenceUtil.getInstance(this);
        // The preference is stored as text, and parseBoolean returns true only for "true" in any
        // letter case, so the default "false" hides the test button.
        String sendTestField = pref.getPreference("isQRCode_SendButton", "false");
        boolean isQRcodeSendButton = Boolean.parseBoolean(sendTestField);
        ContentButton testScanSuccess = (ContentButton) findViewById(R.id.btn_testScanSuccess);
        if (isQRcodeSendButton) {
            testScanSuccess.setVisibility(View.VISIBLE);
            testScanSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authFob(TEST_BARCORD);
                }
            });
        } else {
            testScanSuccess.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key event first; the activity's default handling runs only
        // when the view does not consume it.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any loading dialog still showing is dismissed here so that it does not outlive the
        // activity, for example after the cancel path in the authorization error callback finishes
        // the activity.
        capture.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture state saved here comes back through initializeFromIntent, which receives
        // savedInstanceState in onCreate.
        capture.onSaveInstanceState(outState);
    }

    /**
     * Test
     */
    private String TEST_BARCORD = "";

    /**
     * Each rejection shows a toast and resumes capture so the user can scan again. Only the
     * Keystone callback ends the activity.
     */
    private void authFob(String text) {

        // 98 hex characters encode exactly 49 bytes, two characters per byte.
        if (text.length() != 98) {
            Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
            capture.onResume();
            return;
        }

        if (!Util.isHexadecimal(text)) {
            Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
            capture.onResume();
            return;
        }

        byte[] byteQR = new byte[text.length() / 2];

        // hex string -> bytes
        for (int i = 0; i < text.length() / 2; i++) {
            // For index i the two characters at 2i and 2i+1 are parsed in base 16, giving 0 to
            // 255. The cast wraps values above 127, so "FF" gives 255 and then -1.
            byteQR[i] = (byte) Integer.parseInt(String.format("%s%s", text.charAt(i * 2), text.charAt(i * 2 + 1)), 16);
        }

        // the first 17 characters hold the virtual key asset id of the car
        String decodedQR = new String(byteQR);
        if (decodedQR.length() < 17) {
            Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
            capture.onResume();
            return;
        }
        String vkId = decodedQR.substring(0, 17);
        // A code that is well formed but belongs to another car gets its own message and
        // rescanning resumes.
        if (!this.selectedCar.virtualKeyAssetId.equals(vkId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.MSG_NOT_SELECTED_CAR_QR_NOT_MATCH), Toast.LENGTH_SHORT).show();
            capture.onResume();
            return;
        }

        // Hides the viewfinder and shows a non-cancelable loading dialog until endProgress or the
        // activity finishes.
        startProgress(R.string.connect);

        KeystoneManager vKeyManager = KeystoneManager.getInstance(this);

        Logger.i("authorizeOwner", "result length : " + byteQR.length);

        vKeyManager.authorizeOwner(byteQR, new KeystoneCallback<String>() {
            @Override
            public void Error(KeystoneException e) {

                Logger.i("FobAuthQRCodeScanActivity", "Error : " + e.getErrorCode() + ", " + e.getErrorType());

                String message = "";
                // Only these three error types produce a message and allow a rescan. Any other
                // type leaves message empty, which cancels and closes the activity.
                switch (e.getErrorType()) {
                    case KEYSTONE_OWNER_AUTH_FAILED:
                        message = getString(R.string.SharingActivity_ScannedFail);
                        break;
                    case KEYSTONE_OWNER_AUTH_NOT_ALLOWED:
                        message = getString(R.string.MGS_AREADY_HAVE_ALL_ONWER_KEYS);
                        break;
                    case KEYSTONE_OWNER_AUTHCODE_EXPIRED:
                        message = getString(R.string.MSG_NOT_MATCH_TIME_OR_QRCODE_EXPIRED);
                        break;
                }

                if (TextUtils.isEmpty(message)) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    endProgress();
                    // This copy exists because message is reassigned in the switch, and the
                    // anonymous Runnable can capture only an effectively final variable.
                    String finalMessage = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), finalMessage, Toast.LENGTH_SHORT).show();
                            capture.onResume();
                        }
                    });
                }

            }

            @Override
            public void Success(String result) {
                Logger.e("FobAuthQRCodeScanActivity", "Success" + result);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("SelectedCar", selectedCar);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    //progress controll start
    public void startProgress(String message) {
        // Reuses a dialog that is already showing by changing its text. Unlike the resource-id
        // overload, this one leaves the viewfinder visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgressText(message);

                } else {
                    mProgressDialog = new LoadingDialog(mContext, message);

                }
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Resolves the string resource on the UI thread and hides the viewfinder before showing or
     * updating the dialog.
     */
    public void startProgress(int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barcodeScannerView.getViewFinder().setHideViewFinder(true);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgressText(getString(resId));
                } else {
                    mProgressDialog = new LoadingDialog(mContext, getString(resId));
                }
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    public void endProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barcodeScannerView.getViewFinder().setHideViewFinder(false);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The reference is cleared even when the dialog was not showing, so the next
                // startProgress always builds a new LoadingDialog.
                mProgressDialog = null;
            }
        });
    }
    //progress controll end

}
