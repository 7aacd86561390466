/*
 * Checks that turning passive door control off on the Bluetooth settings screen reaches the car.
 * Car.near hands back the main screen through the one-slot screens array. The test then opens
 * settings from the left menu, flips one toggle, saves, and compares the car's preference bytes
 * before and after.
 */
package com.eltevia.bluelink_c.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui.ble.BleSettingActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standincar.StandInCar;

/** The Bluetooth settings (auto actions) go to the car by Bluetooth key. */
@RunWith(RobolectricTestRunner.class)
public class BleSettingTest {

    @Test
    public void turningPassiveDoorControlOffReachesTheCar() {
        // A one-slot array that Car.near fills with the main screen it opens.
        MainActivity[] screens = new MainActivity[1];
        StandInCar car = Car.near(pref -> { }, screens);
        MainActivity main = screens[0];

        AppDriver.pass(1_100);
        AppDriver.leftMenu(main, main.getString(R.string.BaseActivity_Menu_Preference)).performClick();
        Activity settings = AppDriver.awaitNext(main);
        assertTrue(AppDriver.screen(settings), settings instanceof BleSettingActivity);
        // the car got the first settings (all passive actions on) when the key was authenticated
        assertArrayEquals(new byte[] {1, 1, 1, 0, 0}, car.preference());
        // the switch's own touch area
        settings.findViewById(R.id.toggle_BleSettingActivity_PassiveDoorControl).findViewById(R.id.rel_CommonToggleButton).performClick();
        AppDriver.tap(settings, R.id.btn_BottomButton);

        // Waits for both the screen closing and the second byte changing, since saving and sending
        // complete separately.
        assertTrue(car.events().toString(), AppDriver.await(() -> settings.isFinishing() && car.preference()[1] == 0));
        // Only the second byte changes; the others keep their first values.
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, car.preference());
        car.powerOff();
    }
}
