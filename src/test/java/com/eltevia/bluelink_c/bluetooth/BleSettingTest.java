package com.eltevia.bluelink_c.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.ble.BleSettingActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.obteria.keystoneapi.models.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standincar.StandInCar;

/** Issue 14 item 5: the Bluetooth settings (auto actions) go to the car by Bluetooth key. */
@RunWith(RobolectricTestRunner.class)
public class BleSettingTest {

    @Test
    public void turningPassiveDoorControlOffReachesTheCar() {
        AppDriver.startServer();
        Context app = AppDriver.app();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        StandInCar car = StandInCar.provisioned("a-2001");
        car.powerOn(app);
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        assertTrue(car.events().toString(), AppDriver.await(
                () -> KeystoneManager.getInstance(app).currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));

        AppDriver.pass(1_100);
        leftMenu(main, main.getString(R.string.BaseActivity_Menu_Preference)).performClick();
        Activity settings = AppDriver.awaitNext(main);
        assertTrue(AppDriver.screen(settings), settings instanceof BleSettingActivity);
        // the car got the first settings (all passive actions on) when the key was authenticated
        assertArrayEquals(new byte[] {1, 1, 1, 0, 0}, car.preference());
        // the switch's own touch area
        settings.findViewById(R.id.toggle_BleSettingActivity_PassiveDoorControl).findViewById(R.id.rel_CommonToggleButton).performClick();
        AppDriver.tap(settings, R.id.btn_BottomButton);

        assertTrue(car.events().toString(), AppDriver.await(() -> settings.isFinishing() && car.preference()[1] == 0));
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, car.preference());
        car.powerOff();
    }

    private static View leftMenu(Activity main, String text) {
        ViewGroup items = main.findViewById(R.id.lin_LeftMenu_List_Container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.txt_Item_LeftMenu);
            if (label != null && text.contentEquals(label.getText())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu entry " + text + " on " + AppDriver.screen(main));
    }
}
