package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.bluetooth.StepService;
import com.eltevia.bluelink_c.qrcode.QRCodeScanActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.obteria.keystoneapi.models.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standincar.StandInCar;

/** Issue 14 item 5: phone calibration from the menu (QRCodeScanActivity mode 3, StepService) with the car by Bluetooth key. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    @Test
    public void holdingTheCarsCodeCalibratesThePhone() {
        AppDriver.startServer();
        android.app.Application app = AppDriver.app();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        StandInCar car = StandInCar.provisioned("a-2001");
        car.powerOn(app);
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        assertTrue(car.events().toString(), AppDriver.await(
                () -> KeystoneManager.getInstance(app).currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));

        AppDriver.pass(1_100);
        menuEntry(main, main.getString(R.string.BaseActivity_Calibration));
        Activity scan = AppDriver.awaitNext(main);
        assertTrue(AppDriver.screen(scan), scan instanceof QRCodeScanActivity);
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(StepService.class.getName(), service.getComponent().getClassName());

        // the user holds the phone's camera to the code on the car's screen and walks
        for (int i = 0; i < 14 && car.calibration() != 2; i++) {
            Scanner.show(scan, car.code());
            AppDriver.pass(400);
        }
        assertTrue(car.events().toString(), AppDriver.await(() -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(app.getString(R.string.calibration_success_msg))));
        assertEquals(2, car.calibration());
        car.powerOff();
    }

    private static void menuEntry(Activity main, String text) {
        ViewGroup items = main.findViewById(R.id.lin_LeftMenu_List_Container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.txt_Item_LeftMenu);
            if (label != null && text.contentEquals(label.getText())) {
                items.getChildAt(i).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + text + " on " + AppDriver.screen(main));
    }
}
