/*
 * Drives the calibration entry of MainActivity's side menu against a StandInCar from Car.near, and
 * checks both the scanner screen it opens and the StepService it starts. One test keeps showing
 * the car's code to the scanner until the car reports calibration state 2 and the success dialog
 * appears. The other backs out once the car reports state 1 and expects the car to fall back to 0
 * and the scanner to finish. Each test powers its car off as its last step.
 */
package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.StepService;
import com.eltevia.bluelink_c.qrcode.QRCodeScanActivity;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui_new.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standincar.StandInCar;

/** Phone calibration from the menu (QRCodeScanActivity mode 3, StepService) with the car by Bluetooth key. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    @Test
    public void holdingTheCarsCodeCalibratesThePhone() {
        // Car.near fills this one-slot array with the main screen it reaches, which the next lines
        // read back.
        MainActivity[] screens = new MainActivity[1];
        StandInCar car = Car.near(pref -> { }, screens);
        MainActivity main = screens[0];
        android.app.Application app = AppDriver.app();

        AppDriver.pass(1_100);
        AppDriver.leftMenu(main, main.getString(R.string.BaseActivity_Calibration)).performClick();
        AppDriver.idle();
        Activity scan = AppDriver.awaitNext(main);
        assertTrue(AppDriver.screen(scan), scan instanceof QRCodeScanActivity);
        // Robolectric hands out started services in order and removes each one it returns, so
        // StepService must be the earliest started service not yet taken.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(StepService.class.getName(), service.getComponent().getClassName());

        // the user holds the phone's camera to the code on the car's screen and walks
        for (int i = 0; i < 14 && car.calibration() != 2; i++) {
            // Re-shows the code until the car reports state 2, for at most 14 rounds; with
            // pass(400) per round that is 5,600 of passed time in all.
            Scanner.show(scan, car.code());
            AppDriver.pass(400);
        }
        assertTrue(car.events().toString(), AppDriver.await(() -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(app.getString(R.string.calibration_success_msg))));
        assertEquals(2, car.calibration());
        car.powerOff();
    }

    @Test
    public void backDuringCalibrationStopsItOnTheCar() {
        MainActivity[] screens = new MainActivity[1];
        StandInCar car = Car.near(pref -> { }, screens);
        MainActivity main = screens[0];

        AppDriver.pass(1_100);
        AppDriver.leftMenu(main, main.getString(R.string.BaseActivity_Calibration)).performClick();
        AppDriver.idle();
        Activity scan = AppDriver.awaitNext(main);
        assertTrue(AppDriver.screen(scan), scan instanceof QRCodeScanActivity);
        Scanner.show(scan, car.code());
        assertTrue(car.events().toString(), AppDriver.await(() -> car.calibration() == 1));

        // the user changes their mind and goes back while the car is still measuring
        AppDriver.tap(scan, R.id.btn_Back);
        // Going back must undo the state the scan started: the car drops from 1 back to 0 and the
        // scanner is finishing.
        assertTrue(car.events().toString(), AppDriver.await(() -> car.calibration() == 0));
        assertTrue(scan.isFinishing());
        car.powerOff();
    }
}
