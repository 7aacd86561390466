/*
 * Runs lock and unlock, device identity and passive unlock against a StandInCar reached through
 * the app's KeystoneManager. The first two tests turn the shadow Bluetooth adapter on, power the
 * car on and wait for ConnectionState.ASSET_AUTHENTICATED before checking; the third gets its car
 * from Car.near. car.events() is the failure message throughout, so a stall shows how far the
 * exchange got. Each test powers the car off at its end.
 */
package com.eltevia.bluelink_c.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ble.ActionManager;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.google.gson.JsonObject;
import com.obteria.keystoneapi.models.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standincar.StandInCar;
import stubserver.StubServer;
import unnamed.KeystoneNativeBridge;

/** The main screen's lock and unlock go by Bluetooth key to the car and back. */
@RunWith(RobolectricTestRunner.class)
public class BleKeyActionTest {

    @Test
    public void unlockAndLockFromTheMainScreenByBluetoothKey() {
        AppDriver.startServer();
        Context app = AppDriver.app();
        // Turns the shadow adapter on before the car powers up and the app signs in.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        StandInCar car = StandInCar.provisioned("a-2001");
        car.powerOn(app);

        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        // signed in: the phone is registered with the key cloud and the car's key is listed
        assertFalse(KeystoneManager.getInstance(app).getDeviceID().isEmpty());
        assertNotNull(com.eltevia.bluelink_c.ui.BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo());
        // Authentication completes asynchronously, so the test waits for the state instead of
        // reading it once.
        assertTrue(car.events().toString(), AppDriver.await(
                () -> KeystoneManager.getInstance(app).currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));

        Car.press(main, Instruction.DOOR_UNLOCK);
        // Both conditions must hold together, because the door state and the toast arrive
        // separately.
        assertTrue(car.events().toString(), AppDriver.await(() -> !car.isLocked() && ShadowToast.getLatestToast() != null));
        assertEquals(main.getString(Instruction.DOOR_UNLOCK.getStringResId()), toastText());

        Car.press(main, Instruction.DOOR_LOCK);
        assertTrue(car.events().toString(), AppDriver.await(car::isLocked));
        assertEquals(main.getString(Instruction.DOOR_LOCK.getStringResId()), toastText());
        // Only the last two entries of the car's action log are compared, so actions logged while
        // connecting do not affect the result.
        assertEquals(java.util.Arrays.asList(1, 2), car.actions().subList(car.actions().size() - 2, car.actions().size()));
        car.powerOff();
    }

    @Test
    public void aPhoneWhoseIdStartsWithAZeroByteStillTellsTheCarWhoItIs() {
        AppDriver.startServer();
        Context app = AppDriver.app();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        // the key cloud had registered this phone under an id whose first byte is zero
        String id = KeystoneManager.getInstance(app).getDeviceID();
        // The first two characters, which hold the first byte, become 00, and the id keeps its
        // length.
        String zero = "00" + id.substring(2);
        JsonObject devices = StubServer.store().data().getAsJsonObject("cloud").getAsJsonObject("devices");
        // The cloud's device entry moves to the new id and the native bridge stores that id, both
        // before the car powers on. The session that follows therefore sees only the new id.
        devices.add(zero, devices.remove(id));
        KeystoneNativeBridge.getInstance(app).storeCurrentDeviceId(zero);

        StandInCar car = StandInCar.provisioned("a-2001");
        car.powerOn(app);
        assertTrue(car.events().toString(), AppDriver.await(
                () -> KeystoneManager.getInstance(app).currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));
        // after the key is authenticated the phone tells the car its id, user and phone name
        assertTrue(car.events().toString(), AppDriver.await(
                () -> car.actions().contains(ActionManager.SET_USER_AND_PHONE_NAME_BY_PHONE)));
        car.powerOff();
    }

    @Test
    public void passiveUnlockAsThePhoneComesNearRunsThroughTheKeysAnswer() {
        // Car.near is given a preference step that does nothing.
        StandInCar car = Car.near(pref -> { });
        // the car challenges the phone; only the key SDK's answer under the session key opens the doors
        car.phoneNear(3);
        assertTrue(car.events().toString(), AppDriver.await(() -> !car.isLocked()));
        car.powerOff();
    }

    private static String toastText() {
        // A toast may exist before its custom view does, so the wait needs both. The wait's
        // outcome isn't asserted; the null checks below report a timeout.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The text is read from the app's own toast layout at txt_BleToast.
        TextView text = toast.getView().findViewById(R.id.txt_BleToast);
        assertFalse(text == null);
        return text.getText().toString();
    }
}
