package com.eltevia.bluelink_c.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.RGBLuminanceSource;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

/** The camera's part: shows a QR code to a screen's scanner, decoded by the zxing library itself. */
final class Scanner {
    private Scanner() {
    }

    /** Encodes {@code text} as a QR image and reads it back, as the camera's decoder would. */
    static Result qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            int[] px = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // a generated code is a pure barcode (no perspective), which the decoder reads as such
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(m.getWidth(), m.getHeight(), px))),
                    java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a decoded code to the library view in the screen's qrcode_scanner, as its decoder thread does. */
    static void show(Activity screen, String text) {
        ViewGroup scanner = screen.findViewById(R.id.qrcode_scanner);
        BarcodeView view = null;
        for (int i = 0; i < scanner.getChildCount(); i++) {
            if (scanner.getChildAt(i) instanceof BarcodeView) {
                view = (BarcodeView) scanner.getChildAt(i);
            }
        }
        try {
            java.lang.reflect.Field f = BarcodeView.class.getDeclaredField("resultHandler");
            f.setAccessible(true);
            Handler handler = (Handler) f.get(view);
            Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new BarcodeResult(qr(text), null)).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.idle();
    }
}
