/*
 * Drives the key SDK directly, without the app's screens: it registers the phone for an account,
 * lists its keys, connects to a StandInCar with enableBLE and performs actions. registerAndList,
 * callback and act turn the SDK's callbacks into values held in AtomicReference slots that
 * AppDriver.await polls, so each step can be asserted in order. The expiry and revocation tests
 * edit key k-4001 in StubServer's store and put the old value back in a finally. They then check
 * that an unlock never reaches the car.
 */
package com.eltevia.bluelink_c.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.ble.ActionManager;
import com.eltevia.bluelink_c.ui.common.DialogActivity;
import com.eltevia.bluelink_c.network.model.BaseModel;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standincar.StandInCar;

/** The key SDK's own path to the stand-in car: register, list keys, connect, authenticate, act. */
@RunWith(RobolectricTestRunner.class)
public class KeyProtocolTest {

    /** Signs the phone up with the key cloud as the account and returns its keys. */
    static VirtualKey[] registerAndList(KeystoneManager km, String email) {
        AtomicReference<Object> registered = new AtomicReference<>();
        // The server session is opened for the account before the device is registered under it.
        km.initServerSession(email, null);
        km.registerUserDevice(email, callback(registered));
        assertTrue("registered", AppDriver.await(() -> registered.get() != null));
        // Errors arrive as the exception itself, so a failed registration ends the wait but fails
        // here with its message.
        assertFalse("registration: " + registered.get(), registered.get() instanceof KeystoneException);
        AtomicReference<Object> keys = new AtomicReference<>();
        km.getVirtualKey(null, callback(keys));
        assertTrue("keys listed", AppDriver.await(() -> keys.get() != null));
        assertFalse("keys: " + keys.get(), keys.get() instanceof KeystoneException);
        // On success getVirtualKey's result is the key array.
        return (VirtualKey[]) keys.get();
    }

    static <T> KeystoneCallback<T> callback(AtomicReference<Object> into) {
        return new KeystoneCallback<T>() {
            @Override
            public void Success(T result) {
                // A null success is stored as an empty string, so the await's non-null check still
                // sees that the call finished.
                into.set(result == null ? "" : result);
            }

            @Override
            public void Error(KeystoneException e) {
                into.set(e);
            }
        };
    }

    /** The SDK's answer to an action: the car's result block, or the refusal (thrown or called back). */
    static Object act(Context app, com.obteria.keystoneapi.models.Action action, String assetId) {
        AtomicReference<Object> result = new AtomicReference<>();
        // performAction can refuse at once by throwing, before any callback runs; that exception
        // is returned just like one passed to Error.
        try {
            KeystoneSDK.getInstance(app).performAction(action, assetId, callback(result));
        } catch (KeystoneException e) {
            return e;
        }
        // The await's outcome isn't checked, so on timeout the result is still null and null is
        // returned.
        AppDriver.await(() -> result.get() != null);
        return result.get();
    }

    /** A new app process whose phone has Bluetooth on. */
    static void freshPhone(Context app) {
        AppDriver.freshProcess();
        // as Android's package manager reads the manifest's android:networkSecurityConfig (Robolectric leaves it 0)
        app.getApplicationInfo().networkSecurityConfigRes = com.eltevia.bluelink_c.R.xml.network_security_config;
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    @Test
    public void lockAndUnlockReachTheCarAndComeBack() throws Exception {
        AppDriver.startServer();
        Context app = AppDriver.app();
        freshPhone(app);
        KeystoneManager km = KeystoneManager.getInstance(app);
        VirtualKey[] keys = registerAndList(km, "driver1@example.com");
        // The first listed key supplies the asset id used for both the connection and the actions.
        String assetId = keys[0].asset.id;

        StandInCar car = StandInCar.provisioned("a-2001");
        car.powerOn(app);
        AtomicReference<Object> enabled = new AtomicReference<>();
        // The connection's success is judged by currentConnectionState, not by this callback.
        km.enableBLE(assetId, callback(enabled));
        assertTrue(car.events().toString(),
                AppDriver.await(() -> km.currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));

        Object unlocked = act(app, ActionManager.makeAction_ACTIVE_DOOR_UNLOCK(), assetId);
        assertTrue(car.events() + " " + unlocked, unlocked instanceof byte[]);
        // The raw reply block goes through the app's own parser, which must report a Bluetooth
        // success.
        BaseModel result = ActionManager.parsingResponse((byte[]) unlocked);
        assertNotNull(result);
        assertTrue(result.isResult_ble());
        assertFalse(car.isLocked());

        assertTrue(act(app, ActionManager.makeAction_ACTIVE_DOOR_LOCK(), assetId) instanceof byte[]);
        assertTrue(car.isLocked());
        car.powerOff();
    }

    /** friend2's key k-4001 (given by driver1 for the sedan): the SDK refuses it once its period is over. */
    @Test
    public void expiredKeyIsRefusedBeforeTheCarHearsAnything() {
        AppDriver.startServer();
        Context app = AppDriver.app();
        freshPhone(app);
        com.google.gson.JsonObject period = friendKey().getAsJsonObject("period");
        String end = period.get("endDate").getAsString();
        // The key's end moves into the past before the phone lists its keys, so the SDK receives a
        // key that has already expired.
        period.addProperty("endDate", "20240102000000");
        try {
            KeystoneManager km = KeystoneManager.getInstance(app);
            String assetId = registerAndList(km, "friend2@example.com")[0].asset.id;
            StandInCar car = StandInCar.provisioned("a-2001");
            car.powerOn(app);
            km.enableBLE(assetId, callback(new AtomicReference<>()));
            // The car does see a session start, so the refusal happens after connecting but before
            // authentication.
            assertTrue(AppDriver.await(() -> car.events().contains("session start")));
            assertTrue(told(app, com.eltevia.bluelink_c.R.string.MSG_KEY_EXPIRED));
            assertFalse(car.events().toString(), km.currentConnectionState == ConnectionState.ASSET_AUTHENTICATED);

            unlockIsRefused(app, assetId, car);
            car.powerOff();
        } finally {
            // Restores the end date even if an assertion failed, which leaves the store's key as
            // it was found.
            period.addProperty("endDate", end);
        }
    }

    /** The owner takes friend2's key back while friend2 is at the car: the next sync makes the SDK refuse it. */
    @Test
    public void revokedKeyIsRefusedAfterTheNextSync() {
        AppDriver.startServer();
        Context app = AppDriver.app();
        freshPhone(app);
        com.google.gson.JsonObject key = friendKey();
        String status = key.get("status").getAsString();
        try {
            KeystoneManager km = KeystoneManager.getInstance(app);
            String assetId = registerAndList(km, "friend2@example.com")[0].asset.id;
            StandInCar car = StandInCar.provisioned("a-2001");
            car.powerOn(app);
            km.enableBLE(assetId, callback(new AtomicReference<>()));
            assertTrue(car.events().toString(),
                    AppDriver.await(() -> km.currentConnectionState == ConnectionState.ASSET_AUTHENTICATED));

            // Revokes the key on the server while the phone is already authenticated with it.
            key.addProperty("status", "C");
            AtomicReference<Object> synced = new AtomicReference<>();
            km.getVirtualKey(null, callback(synced));
            assertTrue(AppDriver.await(() -> synced.get() != null));
            assertEquals(0, ((VirtualKey[]) synced.get()).length);
            assertTrue(told(app, com.eltevia.bluelink_c.R.string.MSG_SUCCESS_REVOKED_KEY_RESTART));

            unlockIsRefused(app, assetId, car);
            car.powerOff();
        } finally {
            key.addProperty("status", status);
        }
    }

    /** The SDK refuses an unlock: nothing reaches the car, which stays locked. */
    private static void unlockIsRefused(Context app, String assetId, StandInCar car) {
        Object unlocked = act(app, ActionManager.makeAction_ACTIVE_DOOR_UNLOCK(), assetId);
        // Whether the refusal was thrown or passed to Error, act returns the exception.
        assertTrue(String.valueOf(unlocked), unlocked instanceof KeystoneException);
        // An empty action log shows that nothing was sent to the car.
        assertTrue(car.actions().isEmpty());
        assertTrue(car.isLocked());
    }

    /** Whether the app put up its message box (DialogActivity) with this text. */
    private static boolean told(Context app, int message) {
        String text = app.getString(message);
        return AppDriver.await(() -> {
            // getNextStartedActivity removes each intent it returns, so this drains started
            // activities until one carries the message; drained intents are gone for later calls.
            android.content.Intent i = shadowOf((android.app.Application) app).getNextStartedActivity();
            while (i != null && !text.equals(i.getStringExtra(DialogActivity.DIALOG_ACTIVITY_CONTENT))) {
                i = shadowOf((android.app.Application) app).getNextStartedActivity();
            }
            // A null result means the queue ran dry without a match, and the await then tries
            // again until its limit.
            return i != null;
        });
    }

    private static com.google.gson.JsonObject friendKey() {
        for (com.google.gson.JsonElement e : stubserver.StubServer.store().keys()) {
            // Matches by keyId. If no key matches, the loop ends and an AssertionError fails the
            // test with a plain message.
            if ("k-4001".equals(e.getAsJsonObject().get("keyId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no key k-4001 in the stand-in's data");
    }
}
