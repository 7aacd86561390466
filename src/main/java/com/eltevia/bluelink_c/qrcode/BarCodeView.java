package com.eltevia.bluelink_c.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.BarcodeView;

/**
 * Scanner view of the QR screens: the library's camera preview (BarcodeView) with the app's
 * BlueLinkViewFinder drawn over it, in the way the library's DecoratedBarcodeView pairs its
 * preview with its own viewfinder. CaptureManager drives the camera and decoding.
 */
public class BarCodeView extends FrameLayout {

    private BarcodeView barcodeView;
    private BlueLinkViewFinder viewFinder;

    public BarCodeView(Context context) {
        super(context);
        initialize();
    }

    public BarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BarCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        barcodeView = new BarcodeView(getContext());
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        viewFinder = new BlueLinkViewFinder(getContext());
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The camera preview and decoder, for CaptureManager. */
    BarcodeView getBarcodeView() {
        return barcodeView;
    }

    public BlueLinkViewFinder getViewFinder() {
        return viewFinder;
    }

    /** Hides the viewfinder's status text. */
    public void hideStatusView() {
        viewFinder.hideStatusText();
    }

    /**
     * As in the library's DecoratedBarcodeView: the camera keys are taken so they don't start the
     * camera app, and volume up / down turn the torch on / off.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                barcodeView.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                barcodeView.setTorch(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
