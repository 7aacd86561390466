package com.eltevia.bluelink_c.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eltevia.bluelink_c.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.DecodeHintManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Runs the camera and decoding of a BarCodeView for its activity, in the way the library's own
 * CaptureManager runs a DecoratedBarcodeView, and hands each decoded code on by scan mode
 * (QRCodeScanActivity.QRSCAN_MODE_*):
 * <ul>
 * <li>default (0) and FOB authentication (4): the text of a QR code goes to
 * OnScanSuccessListener.onScanSuccess; another barcode type or an empty text to onScanFail.</li>
 * <li>owner registration (2): a car code (see parseCarCode) goes to
 * OnCalibrationEvent.onRegisterAssetScanSuccess(carUUID, vin); any other code to
 * onRegisterAssetScanFail, and scanning starts again after RESCAN_DELAY_MS.</li>
 * <li>calibration (1) and calibration from the menu (3): the car code, held in front of the
 * camera. The first read starts a calibration (onCalibrationScanSuccess and the viewfinder's
 * timer); the code must then stay readable for CALIBRATION_HOLD_MS, and a gap longer than
 * CALIBRATION_LOST_MS ends it with onCalibrationTimeError. Any other code goes to
 * OnScanSuccessListener.onScanFail.</li>
 * </ul>
 */
public class CaptureManager {
    private static final String TAG = "CaptureManager";

    private static final String SAVED_IS_FIRST = "SAVED_CAPTURE_IS_FIRST";

    /** Delay before scanning again after a code was refused in a single-scan mode. */
    private static final long RESCAN_DELAY_MS = 2000;
    /** Length of the viewfinder's calibration timer: first tick at 200 ms, 9 ticks 500 ms apart. */
    private static final long CALIBRATION_HOLD_MS = 200 + 9 * 500;
    /** Longest gap between two reads of the car code while a calibration is held. */
    private static final long CALIBRATION_LOST_MS = 1500;
    private static final long CALIBRATION_CHECK_MS = 100;

    /**
     * Car code: the car's BLE service UUID and its VIN (17 capital letters and digits), separated
     * by a comma, e.g. "10991775-2510-4741-8212-0081f995203e,KMHTEST0000000001".
     */
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-Z0-9]{17}");

    private final Activity activity;
    private final BarCodeView barCodeView;
    private final BarcodeView barcodeView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnScanSuccessListener onScanSuccessListener;
    private OnCalibrationEvent onCalibrationEvent;

    private int scanMode = QRCodeScanActivity.QRSCAN_MODE_DEFAULT;
    private boolean singleScan;
    private boolean paused = true;
    private boolean destroyed;
    private boolean askedPermission;

    /** True until the viewfinder has been switched to the calibration step on this screen. */
    private boolean isFirst = true;
    /** A calibration was started by a read and has not been reset or ended since. */
    private boolean calibrating;
    private long calibrationStartTime;
    private long lastCalibrationReadTime;

    public interface OnScanSuccessListener {
        void onScanSuccess(String barcode);

        void onScanFail(String barcode);
    }

    public interface OnCalibrationEvent {
        void onCalibrationTimeError();

        void onCalibrationScanSuccess(String qrCode);

        void onRegisterAssetScanSuccess(String carUUID, String vin);

        void onRegisterAssetScanFail();
    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            handleResult(result);
        }
    };

    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                startDecoding();
            }
        }
    };

    private final Runnable calibrationCheck = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (now - lastCalibrationReadTime > CALIBRATION_LOST_MS) {
                logcat("calibration code lost");
                if (onCalibrationEvent != null) {
                    onCalibrationEvent.onCalibrationTimeError();
                }
            } else if (now - calibrationStartTime >= CALIBRATION_HOLD_MS) {
                logcat("calibration code held");
                // The hold is complete; the car reports the outcome, so reads no longer matter.
                barcodeView.stopDecoding();
            } else {
                handler.postDelayed(this, CALIBRATION_CHECK_MS);
            }
        }
    };

    private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
        @Override
        public void previewSized() {
        }

        @Override
        public void previewStarted() {
        }

        @Override
        public void previewStopped() {
        }

        @Override
        public void cameraError(Exception error) {
            LogUtils.errorLogcat(TAG, "camera error", error);
        }

        @Override
        public void cameraClosed() {
        }
    };

    public CaptureManager(Activity activity, BarCodeView barCodeView) {
        this.activity = activity;
        this.barCodeView = barCodeView;
        this.barcodeView = barCodeView.getBarcodeView();
        this.barcodeView.addStateListener(stateListener);
    }

    /**
     * Sets up decoding from the library's scan extras of the intent (formats, hints, character
     * set, scan type; none given means every format) and restores the state kept by
     * onSaveInstanceState.
     */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean(SAVED_IS_FIRST, true);
        }
        if (intent == null) {
            return;
        }
        Set<BarcodeFormat> decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
        Map<DecodeHintType, Object> decodeHints = DecodeHintManager.parseDecodeHints(intent);
        String characterSet = intent.getStringExtra(Intents.Scan.CHARACTER_SET);
        int scanType = intent.getIntExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.NORMAL_SCAN);
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(decodeFormats, decodeHints, characterSet, scanType));
    }

    public BlueLinkViewFinder getViewFinder() {
        return barCodeView.getViewFinder();
    }

    public void setOnScanSuccessListener(OnScanSuccessListener listener) {
        this.onScanSuccessListener = listener;
    }

    public void setOnCalibrationEvent(OnCalibrationEvent event) {
        this.onCalibrationEvent = event;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /** Scans one code in the given mode. */
    public void decode(int mode) {
        arm(mode, true);
    }

    /** Scans codes in the given mode until paused or stopped. */
    public void decodeContinuous(int mode) {
        arm(mode, false);
    }

    private void arm(int mode, boolean single) {
        handler.removeCallbacks(rescan);
        scanMode = mode;
        singleScan = single;
        if (isCalibrationMode(mode)) {
            if (calibrating) {
                // A new scan starts a new calibration.
                endCalibration();
                getViewFinder().calibrationTimerReset();
            }
            if (mode == QRCodeScanActivity.QRSCAN_MODE_CALIBRATION && isFirst) {
                isFirst = false;
                getViewFinder().setCalibrationStep(3);
            }
        }
        startDecoding();
    }

    private void startDecoding() {
        if (singleScan) {
            barcodeView.decodeSingle(callback);
        } else {
            barcodeView.decodeContinuous(callback);
        }
    }

    /**
     * Stops a calibration (after a lost code or a move) and scans for the code again, so the next
     * read starts a new calibration.
     */
    public void calibrationTimerReset() {
        endCalibration();
        getViewFinder().calibrationTimerReset();
        if (!destroyed && isCalibrationMode(scanMode)) {
            startDecoding();
        }
    }

    /**
     * Ends the calibration once the car has reported it: no more reads or time-outs. With result
     * data, the activity finishes with it (RESULT_OK when successful).
     */
    public void finishWhenCalibrationEnd(Intent data, boolean success) {
        endCalibration();
        handler.removeCallbacks(rescan);
        barcodeView.stopDecoding();
        if (data != null) {
            activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            activity.finish();
        }
    }

    private void endCalibration() {
        calibrating = false;
        handler.removeCallbacks(calibrationCheck);
    }

    public void onResume() {
        if (destroyed) {
            return;
        }
        paused = false;
        if (Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera opens on the resume that follows the permission dialog.
            if (!askedPermission) {
                askedPermission = true;
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
            return;
        }
        barcodeView.resume();
    }

    public void onPause() {
        paused = true;
        barcodeView.pause();
    }

    public void onDestroy() {
        destroyed = true;
        paused = true;
        handler.removeCallbacks(rescan);
        endCalibration();
        barcodeView.stopDecoding();
        barcodeView.pause();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_IS_FIRST, isFirst);
    }

    private void handleResult(BarcodeResult result) {
        // Results already on their way when the scanner was paused are dropped.
        if (paused || destroyed) {
            return;
        }
        String text = result.getText();
        logcat("scanned mode=" + scanMode + " format=" + result.getBarcodeFormat());

        switch (scanMode) {
            case QRCodeScanActivity.QRSCAN_MODE_REGISTER_OWNER: {
                String[] carCode = parseCarCode(result);
                if (onCalibrationEvent != null) {
                    if (carCode != null) {
                        onCalibrationEvent.onRegisterAssetScanSuccess(carCode[0], carCode[1]);
                    } else {
                        onCalibrationEvent.onRegisterAssetScanFail();
                    }
                }
                if (carCode == null) {
                    rescanLater();
                }
                break;
            }
            case QRCodeScanActivity.QRSCAN_MODE_CALIBRATION:
            case QRCodeScanActivity.QRSCAN_MODE_CALIBRATION_MENU: {
                String[] carCode = parseCarCode(result);
                long now = SystemClock.uptimeMillis();
                if (calibrating) {
                    if (carCode != null) {
                        lastCalibrationReadTime = now;
                    }
                } else if (carCode != null) {
                    calibrating = true;
                    calibrationStartTime = now;
                    lastCalibrationReadTime = now;
                    // Every frame is read while the calibration is held.
                    barcodeView.decodeContinuous(callback);
                    getViewFinder().calibrationTimerStart();
                    handler.postDelayed(calibrationCheck, CALIBRATION_CHECK_MS);
                    if (onCalibrationEvent != null) {
                        onCalibrationEvent.onCalibrationScanSuccess(text);
                    }
                } else {
                    if (singleScan) {
                        rescanLater();
                    }
                    if (onScanSuccessListener != null) {
                        onScanSuccessListener.onScanFail(text);
                    }
                }
                break;
            }
            default: {
                boolean ok = result.getBarcodeFormat() == BarcodeFormat.QR_CODE && !TextUtils.isEmpty(text);
                if (!ok && singleScan) {
                    rescanLater();
                }
                if (onScanSuccessListener != null) {
                    if (ok) {
                        onScanSuccessListener.onScanSuccess(text);
                    } else {
                        onScanSuccessListener.onScanFail(text);
                    }
                }
                break;
            }
        }
    }

    /** A single scan ends with its result, so after a refused code scanning is armed again. */
    private void rescanLater() {
        handler.removeCallbacks(rescan);
        handler.postDelayed(rescan, RESCAN_DELAY_MS);
    }

    /**
     * Reads a car code, a QR code with "UUID,VIN": the car's BLE service UUID (8-4-4-4-12 hex
     * digits) and its VIN (17 capital letters and digits). Returns {uuid, vin}, or null for any
     * other code.
     */
    private static String[] parseCarCode(BarcodeResult result) {
        String text = result.getText();
        if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE || text == null) {
            return null;
        }
        String[] parts = text.trim().split(",", -1);
        if (parts.length != 2) {
            return null;
        }
        String uuid = parts[0].trim();
        String vin = parts[1].trim();
        if (!UUID_PATTERN.matcher(uuid).matches() || !VIN_PATTERN.matcher(vin).matches()) {
            return null;
        }
        return new String[]{uuid, vin};
    }

    private static boolean isCalibrationMode(int mode) {
        return mode == QRCodeScanActivity.QRSCAN_MODE_CALIBRATION
                || mode == QRCodeScanActivity.QRSCAN_MODE_CALIBRATION_MENU;
    }

    private void logcat(String msg) {
        LogUtils.logcat(TAG, msg);
    }
}
