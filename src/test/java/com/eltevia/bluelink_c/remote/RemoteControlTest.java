/*
 * Checks that remote commands from the main screen change the server's car status. first() sends a
 * run's first command with its PIN. send() waits out the 30 s gap before each later one, and both
 * require the app's success dialog. The status objects are fetched once and then polled, so the
 * tests pass only if the server updates the same JSON objects in place. Legacy sign-in asks for a
 * six-digit PIN, and for one with each command. The account server asks for the PIN only once per
 * run. @After stops the server so each test starts from fresh car records.
 */
package com.eltevia.bluelink_c.remote;

import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.pass;
import static com.eltevia.bluelink_c.AppDriver.texts;
import static com.eltevia.bluelink_c.remote.Car.press;
import static com.eltevia.bluelink_c.remote.Car.rightPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Remote commands from the main screen reach the stand-in's car and change its state there. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @After
    public void resetServer() {
        StubServer.stop();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.get(key).getAsBoolean();
    }

    private static int window(JsonObject st) {
        // The front-left window is the one checked to tell whether the windows are open (1) or
        // closed (0).
        return st.getAsJsonObject("windowOpen").get("frontLeft").getAsInt();
    }

    /** After the 30 s wait, presses a command (the control token is held) and waits for the car to change. */
    private static void send(MainActivity main, Instruction instruction, BooleanSupplier changed) {
        // Without the wait, the app holds the command back and shows its wait toast (see
        // aSecondCommandWithinThirtySecondsIsHeldBack).
        Car.wait30s(main);
        press(main, instruction);
        // The condition is polled because the command reaches the server asynchronously.
        assertTrue(instruction + " did not reach the car", await(changed));
        assertSuccess(main);
    }

    /** Presses the run's first command, gives the PIN it asks for, and waits for the car to change and the app's success message. */
    private static void first(MainActivity main, Instruction instruction, String pin, BooleanSupplier changed) {
        press(main, instruction);
        // The PIN screen opens only after the press, and rightPin waits for it to finish.
        rightPin(main, pin);
        assertTrue(instruction + " did not reach the car", await(changed));
        assertSuccess(main);
    }

    private static void assertSuccess(MainActivity main) {
        // The success text is looked for in the dialog's views, so other dialogs don't match.
        assertTrue(await(() -> dialog() != null
                && texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.remote_control_success))));
    }

    @Test
    public void accountServerCommandsChangeTheGasCar() {
        MainActivity main = Car.mainAccount("c-2001");
        JsonObject st = Car.status("c-2001");
        // Unlocking sets doorLock to false.
        first(main, Instruction.DOOR_UNLOCK, "1234", () -> !flag(st, "doorLock"));
        send(main, Instruction.DOOR_LOCK, () -> flag(st, "doorLock"));
        send(main, Instruction.WINDOW_ALL_OPEN, () -> window(st) == 1);
        send(main, Instruction.WINDOW_ALL_CLOSE, () -> window(st) == 0);
        send(main, Instruction.TRUNK_UNLOCK, () -> flag(st, "trunkOpen"));
        send(main, Instruction.SLIDING_DOOR_OPEN, () -> st.getAsJsonObject("doorOpen").get("backLeft").getAsInt() == 1);
        send(main, Instruction.SLIDING_DOOR_CLOSE, () -> st.getAsJsonObject("doorOpen").get("backLeft").getAsInt() == 0);
        // Horn and light change no status field, so the check reads the server's command log,
        // whose entries pair the VIN with the command.
        send(main, Instruction.HORN_AND_LIGHT, () -> StubServer.store().commands.contains("TESTVIN0000000001 hornLight"));
        send(main, Instruction.LIGHT, () -> StubServer.store().commands.contains("TESTVIN0000000001 light"));
        // engine start asks whether to change the saved options first; "no" sends them as they are
        Car.wait30s(main);
        press(main, Instruction.ENGINE_START);
        // answer(false) taps the left button ("no"), which sends the saved engine options
        // unchanged.
        Car.answer(false);
        assertTrue(await(() -> flag(st, "engine")));
        assertSuccess(main);
        send(main, Instruction.ENGINE_STOP, () -> !flag(st, "engine"));
    }

    @Test
    public void accountServerChargesTheEvNowAndCancels() {
        MainActivity main = Car.mainAccount("c-2002");
        JsonObject ev = Car.status("c-2002").getAsJsonObject("evStatus");
        // c-2002 is the EV; its charge flag lives under evStatus.
        first(main, Instruction.IMMEDIATE_CHARGE, "1234", () -> flag(ev, "batteryCharge"));
        send(main, Instruction.CANCEL_CHARGE, () -> !flag(ev, "batteryCharge"));
    }

    @Test
    public void aSecondCommandWithinThirtySecondsIsHeldBack() {
        MainActivity main = Car.mainAccount("c-2001");
        JsonObject st = Car.status("c-2001");
        first(main, Instruction.DOOR_UNLOCK, "1234", () -> !flag(st, "doorLock"));
        // Pressed without wait30s, so the 30 s gap has not passed.
        press(main, Instruction.DOOR_LOCK);
        assertEquals(main.getString(R.string.remote_control_wait), ShadowToast.getTextOfLatestToast());
        // Time passes for a second to give a wrongly sent command a chance to arrive before the
        // status is checked.
        pass(1_000);
        assertFalse(flag(st, "doorLock"));
        Car.wait30s(main);
        press(main, Instruction.DOOR_LOCK);
        assertTrue(await(() -> flag(st, "doorLock")));
    }

    @Test
    public void wrongPinIsRefusedOnTheAccountServer() {
        MainActivity main = Car.mainAccount("c-2001");
        press(main, Instruction.DOOR_UNLOCK);
        // Car.pin is used rather than rightPin because a wrong PIN leaves the screen open.
        PinInputActivity pin = Car.pin(main, "9999");
        assertTrue(await(() -> dialog() != null && texts(dialog().getWindow().getDecorView())
                .contains(main.getString(R.string.network_error_invalid_pin))));
        assertFalse(pin.isFinishing());
        // The door starts locked and must stay so.
        assertTrue(flag(Car.status("c-2001"), "doorLock"));
    }

    @Test
    public void legacyServerTakesThePinForEachCommand() {
        MainActivity main = Car.mainLegacy();
        JsonObject st = Car.status("c-2001");
        first(main, Instruction.DOOR_UNLOCK, "123456", () -> !flag(st, "doorLock"));
        Car.wait30s(main);
        press(main, Instruction.DOOR_LOCK);
        // Legacy sign-in asks for the PIN again on the second command; this one is wrong.
        PinInputActivity pin = Car.pin(main, "000000");
        assertTrue(await(() -> dialog() != null && texts(dialog().getWindow().getDecorView())
                .contains(main.getString(R.string.network_error_invalid_pin))));
        assertFalse(pin.isFinishing());
        // The door stays unlocked from the first command.
        assertFalse(flag(st, "doorLock"));
    }

    /** Opens the climate pop-up from its remote button and taps {@code button} there. */
    private static void climate(MainActivity main, int button) {
        // The climate button opens a pop-up instead of sending the command; the chosen button
        // there sends it.
        press(main, Instruction.AIR_CONDITIONING_START);
        dialog().findViewById(button).performClick();
    }

    @Test
    public void legacyServerStartsTheEvClimateFromItsPopup() {
        // The server is started before sign-in so the record can be edited before the app reads
        // it.
        AppDriver.startServer();
        Car.record("c-2001").addProperty("owner", "u-1002"); // driver1's one car on the legacy service: the EV
        MainActivity main = Car.mainLegacy();
        climate(main, R.id.btn_CustomDialog_AirConditionStart);
        rightPin(main, "123456");
        // The flag is read on c-2002, the EV that driver1 holds once c-2001 has another owner.
        assertTrue(await(() -> flag(Car.status("c-2002"), "airCtrlOn")));
        assertSuccess(main);
    }

    @Test
    public void accountServerStartsAndStopsTheEvClimateFromItsPopup() {
        MainActivity main = Car.mainAccount("c-2002");
        JsonObject st = Car.status("c-2002");
        climate(main, R.id.btn_CustomDialog_AirConditionStart);
        rightPin(main, "1234");
        assertTrue(await(() -> flag(st, "airCtrlOn")));
        assertSuccess(main);
        Car.wait30s(main);
        // No PIN is entered for the stop; on the account server only the run's first command asks
        // for one.
        climate(main, R.id.btn_CustomDialog_AirConditionStop);
        assertTrue(await(() -> !flag(st, "airCtrlOn")));
        assertSuccess(main);
    }
}
