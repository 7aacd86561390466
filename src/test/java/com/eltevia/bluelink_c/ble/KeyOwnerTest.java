/*
 * Covers registering a car as the owner's digital key, and the two checks a key can need before
 * use: the owner scanning a code from the car (FobAuthQRCodeScanActivity) and a shared user
 * entering an SMS code (DkcSMSAuthActivity). ownerScanner() and tapCarNeedingCheck() navigate to
 * the screen under test. The tests then feed codes through Scanner.show and watch toasts, dialogs,
 * the activity result and the flags in StubServer's store. Registration also brings a StandInCar
 * in range and runs calibration, and the refused-code tests check the result the scanner finishes
 * with.
 */
package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.StepService;
import com.eltevia.bluelink_c.qrcode.FobAuthQRCodeScanActivity;
import com.eltevia.bluelink_c.qrcode.QRCodeScanActivity;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.DkcSMSAuthActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.KeyCloud;
import standincar.StandInCar;
import stubserver.StubServer;

/** Job 1: a car registered as the owner's key, and the owner (FOB code) and shared-user (SMS) checks. */
@RunWith(RobolectricTestRunner.class)
public class KeyOwnerTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static void bluetooth(boolean on) {
        // Switches Robolectric's Bluetooth adapter on or off; ownerScanner calls it first, before
        // any screen of the app opens.
        shadowOf(((BluetoothManager) AppDriver.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /** Side menu "add vehicle" → use the digital key → scan: the owner-registration scanner. */
    static QRCodeScanActivity ownerScanner(boolean bluetoothOn) {
        bluetooth(bluetoothOn);
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        AppDriver.tap(main, R.id.rel_SubMenuLayout_AddVehicle);
        Activity register = AppDriver.awaitNext(main);
        AppDriver.tap(register, R.id.btn_RegisterVehicleActivity_UseBLE);
        Activity owner = AppDriver.awaitNext(register);
        AppDriver.tap(owner, R.id.btn_RegisterOwnerActivity_QRScan);
        // The cast throws ClassCastException if the QR button opens any other screen.
        return (QRCodeScanActivity) AppDriver.awaitNext(owner);
    }

    static boolean shows(Activity a, String text) {
        return AppDriver.screen(a).contains(text);
    }

    @Test
    public void ownerRegistersTheCarAndCalibratesThePhone() {
        QRCodeScanActivity scan = ownerScanner(true);
        assertTrue(AppDriver.screen(scan), shows(scan, "Step 1"));
        StandInCar car = StandInCar.provisioned("a-2001");
        // The registration code is used here; the calibration loop below shows car.code() instead.
        Scanner.show(scan, car.registrationCode());
        // the VIN is the owner's: the phone goes on to the car (step 2)
        assertTrue(AppDriver.await(() -> shows(scan, "Step 2"), 20_000));

        // the car comes in range; the key cloud makes the phone its owner's key, then calibration starts
        car.powerOn(AppDriver.app());
        // Each getNextStartedService call removes the service it returns, so each poll steps past
        // services started before StepService until it comes up or the 30_000 limit runs out.
        assertTrue(car.events().toString(), AppDriver.await(() -> {
            Intent service = shadowOf(AppDriver.app()).getNextStartedService();
            return service != null && StepService.class.getName().equals(service.getComponent().getClassName());
        }, 30_000));
        assertTrue(car.events().toString(), car.events().contains("owner registered"));
        // Same loop as calibration from the menu: at most 14 rounds of showing the code and
        // passing 400, until the car reports state 2.
        for (int i = 0; i < 14 && car.calibration() != 2; i++) {
            Scanner.show(scan, car.code());
            AppDriver.pass(400);
        }
        assertTrue(car.events().toString(), AppDriver.await(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog()
                .getWindow().getDecorView()).contains(scan.getString(R.string.registration_success_msg))));
        AppDriver.answer(true);
        assertTrue(AppDriver.screen(scan), AppDriver.awaitNext(scan) instanceof SelectVehicleActivity);
        car.powerOff();
    }

    @Test
    public void ownerScannerRefusesOtherCodesAndCars() {
        QRCodeScanActivity scan = ownerScanner(true);
        // An e-mail address is no car code: the scan-failed toast is checked at once, with no
        // await.
        Scanner.show(scan, "driver1@example.com");
        assertEquals(scan.getString(R.string.SharingActivity_ScannedFail), ShadowToast.getTextOfLatestToast());
        // scanning starts again after a refused code; a VIN the key server doesn't know is refused
        AppDriver.pass(3000);
        // A code here is the service UUID and the VIN joined by a comma, the same form the
        // Bluetooth-off test uses.
        Scanner.show(scan, KeyCloud.serviceUuid("a-2009") + ",TESTVIN0000000009");
        assertTrue(AppDriver.screen(scan), AppDriver.await(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(scan.getString(R.string.network_error_unregister_vin)), 20_000));
        AppDriver.answer(true);
        // Answering the error dialog ends the scanner with RESULT_CANCELED and EXTRA_BLE_UNOPEN
        // set to true.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra(QRCodeScanActivity.EXTRA_BLE_UNOPEN, false));
    }

    @Test
    public void registrationWithBluetoothOffAsksToTurnItOn() {
        QRCodeScanActivity scan = ownerScanner(false);
        // Gives any dialog up to 2000 to close; the result is ignored, so the test goes on even if
        // one stays.
        AppDriver.await(() -> AppDriver.dialog() == null, 2000);
        Scanner.show(scan, KeyCloud.serviceUuid("a-2001") + ",TESTVIN0000000001");
        assertTrue(AppDriver.await(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(scan.getString(R.string.BaseActivity_BluetoothOff)), 20_000));
    }

    /** Signs in and taps the car whose key still needs a check; the app asks which check to run. */
    static SelectVehicleActivity tapCarNeedingCheck(String email, String password, String carId) {
        Activity a = AppDriver.signInAccount(email, password);
        SelectVehicleActivity select = (SelectVehicleActivity) a;
        java.util.List<View> rows = AppDriver.carRows(select);
        // If a dialog already shows after sign-in, no row is tapped; otherwise the row at
        // carIndex(carId) is tapped to raise it.
        if (AppDriver.dialog() == null) {
            // with one car, the list opens it by itself
            rows.get(AppDriver.carIndex(carId)).findViewById(R.id.item_SelectVehicle).performClick();
            AppDriver.idle();
        }
        assertNotNull(AppDriver.screen(select), AppDriver.dialog());
        // Answers yes to the check dialog; the check screen then opens from the car list, which
        // the callers await.
        AppDriver.answer(true);
        return select;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Two upper-case hex digits per byte, with negative bytes taken as unsigned: {0x0A,
            // -1} gives 0AFF.
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    @Test
    public void ownerAuthenticatesTheKeyWithTheCarsCode() {
        AppDriver.startServer();
        JsonObject car = StubServer.store().carByVin("TESTVIN0000000001");
        // Marks the stored car as needing the owner check before sign-in, so tapping it leads to
        // the FOB scanner.
        car.addProperty("ownerAuthNeeded", true);
        SelectVehicleActivity select = tapCarNeedingCheck("driver1@example.com", "Drive123", "c-2001");
        FobAuthQRCodeScanActivity fob = (FobAuthQRCodeScanActivity) AppDriver.awaitNext(select);

        // a code of another car, then a forged code of this car
        JsonObject other = StubServer.store().carByVin("TESTVIN0000000002");
        // A genuine code made for another car is refused with the not-matching toast, checked
        // without waiting.
        Scanner.show(fob, hex(KeyCloud.fobCode(StubServer.store().data(), other, System.currentTimeMillis())));
        assertEquals(fob.getString(R.string.MSG_NOT_SELECTED_CAR_QR_NOT_MATCH), ShadowToast.getTextOfLatestToast());
        byte[] forged = KeyCloud.fobCode(StubServer.store().data(), car, System.currentTimeMillis());
        // One flipped bit in a code made for this car gets a different refusal, ScannedFail, and
        // ownerAuthNeeded stays true.
        forged[48] ^= 1;
        Scanner.show(fob, hex(forged));
        assertTrue(AppDriver.await(() -> fob.getString(R.string.SharingActivity_ScannedFail).equals(ShadowToast.getTextOfLatestToast()), 20_000));
        assertTrue(car.get("ownerAuthNeeded").getAsBoolean());

        // A fresh code for this car passes: the scanner finishes with RESULT_OK and the store
        // clears ownerAuthNeeded.
        Scanner.show(fob, hex(KeyCloud.fobCode(StubServer.store().data(), car, System.currentTimeMillis())));
        assertTrue(AppDriver.await(fob::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(fob).getResultCode());
        assertTrue(!car.get("ownerAuthNeeded").getAsBoolean());
        // back on the car list, the app fetches the key and opens the car
        shadowOf(select).receiveResult(fob.getIntent(), shadowOf(fob).getResultCode(), shadowOf(fob).getResultIntent());
        Activity next = AppDriver.awaitNext(select);
        assertNotNull(AppDriver.screen(select), next);
        assertEquals("c-2001", BluelinkApp.getSelectedCarInfo().carId);
    }

    @Test
    public void sharedUserConfirmsTheKeyWithAnSmsCode() {
        AppDriver.startServer();
        JsonObject key = StubServer.store().keys().get(0).getAsJsonObject();
        // Setting authYn to Y on the store's first key makes the shared user's car need the SMS
        // check.
        key.addProperty("authYn", "Y");
        SelectVehicleActivity select = tapCarNeedingCheck("friend2@example.com", "Share456", "c-2001");
        DkcSMSAuthActivity sms = (DkcSMSAuthActivity) AppDriver.awaitNext(select);
        AppDriver.tap(sms, R.id.btn_SendSMS);
        assertTrue(AppDriver.await(() -> !StubServer.store().smsCodes.isEmpty(), 20_000));
        // Reads the code the stub server recorded for the sent SMS, taking the first entry.
        String code = StubServer.store().smsCodes.values().iterator().next();
        CommonEditText field = sms.findViewById(R.id.edt_ChangeSMSActivity_Certification);

        // Enters a code sure to differ from the real one: 111111 when the real code is 000000,
        // else 000000.
        field.setContentText(code.equals("000000") ? "111111" : "000000");
        AppDriver.tap(sms, R.id.btn_Certification);
        assertTrue(AppDriver.await(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(sms.getString(R.string.MSG_DONT_MATCH_CERTIFICATION)), 20_000));
        AppDriver.answer(true);
        // A wrong code leaves authYn at Y; only the right code below turns it to N and finishes
        // the screen with RESULT_OK.
        assertEquals("Y", key.get("authYn").getAsString());

        field.setContentText(code);
        AppDriver.tap(sms, R.id.btn_Certification);
        assertTrue(AppDriver.await(sms::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals("N", key.get("authYn").getAsString());
    }
}
