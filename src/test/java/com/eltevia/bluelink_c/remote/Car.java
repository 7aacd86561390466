package com.eltevia.bluelink_c.remote;

import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.idle;
import static com.eltevia.bluelink_c.AppDriver.pass;
import static com.eltevia.bluelink_c.AppDriver.tap;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.google.gson.JsonObject;
import com.obteria.keystoneapi.models.ConnectionState;

import stubserver.StubServer;

/** The user's hand on the main screen of a signed-in run (remote buttons, bottom buttons, PIN pad). */
public final class Car {

    private Car() {
    }

    /** Signed in on the account server (driver1) with {@code carId} chosen: the main screen. */
    public static MainActivity mainAccount(String carId) {
        return AppDriver.toMainAccount("driver1@example.com", "Drive123", carId);
    }

    /**
     * Signed in (driver1) on the petrol car's main screen; once {@code settings} has changed the
     * passive-action settings as the Bluetooth settings screen saves them, the car comes near and
     * the phone authenticates its Bluetooth key with it.
     */
    public static standincar.StandInCar near(java.util.function.Consumer<PassiveActionPreference> settings) {
        return near(settings, new MainActivity[1]);
    }

    /** As near(settings), handing on the main screen in {@code main[0]}. */
    public static standincar.StandInCar near(java.util.function.Consumer<PassiveActionPreference> settings, MainActivity[] main) {
        android.content.Context app = AppDriver.app();
        org.robolectric.Shadows.shadowOf(((android.bluetooth.BluetoothManager) app.getSystemService(
                android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        main[0] = mainAccount("c-2001");
        PassiveActionPreference pref = DBUtils.getPassiveActionPreference(app);
        settings.accept(pref);
        DBUtils.savePassiveActionPreference(app, pref);
        standincar.StandInCar car = standincar.StandInCar.provisioned("a-2001");
        car.powerOn(app);
        if (!AppDriver.await(() -> KeystoneManager.getInstance(app).currentConnectionState == ConnectionState.ASSET_AUTHENTICATED
                && car.preference() != null)) {
            throw new AssertionError("the key did not reach the car: " + car.events());
        }
        return car;
    }

    /** Signed in on the legacy server (driver1): the main screen. */
    public static MainActivity mainLegacy() {
        return AppDriver.toMainLegacy("driver1", "Drive123");
    }

    /** The stand-in's record of a car (its "status" changes with the commands that reach it). */
    public static JsonObject record(String carId) {
        return StubServer.store().car(carId);
    }

    public static JsonObject status(String carId) {
        return record(carId).getAsJsonObject("status");
    }

    /** Presses a remote command button: a tap, or a hold where the button asks for one. */
    public static void press(MainActivity main, Instruction instruction) {
        pass(1_100);
        int pos = main.getInstructions().indexOf(instruction);
        if (pos < 0) {
            throw new AssertionError("no button " + instruction + " in " + main.getInstructions());
        }
        RecyclerView list = main.findViewById(R.id.rcl_MainActivity);
        // swipes the row of buttons along until the wanted one is laid out
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        for (int i = 0; holder == null && i < 200; i++) {
            list.scrollBy(pos < list.getChildAdapterPosition(list.getChildAt(0)) ? -40 : 40, 0);
            holder = list.findViewHolderForAdapterPosition(pos);
        }
        View item = holder.itemView;
        if (!item.performClick()) {
            item.performLongClick();
        }
        pass(2_000);
    }

    /**
     * The user waits out the app's 30 s between commands. The app reads the wall clock, which
     * pass() doesn't move (app classes aren't instrumented), so its stamp is moved back by as much.
     */
    public static void wait30s(Activity a) {
        com.eltevia.bluelink_c.util.PreferenceUtil p = com.eltevia.bluelink_c.util.PreferenceUtil.getInstance(a);
        p.setPreference("remoteTimeStamp", Long.parseLong(p.getPreference("remoteTimeStamp", "0")) - 30_001L);
        pass(30_001);
    }

    /** Taps a button of the app's two-button dialog: false = left, true = right. */
    public static void answer(boolean right) {
        AppDriver.answer(right);
    }

    /** Taps the bottom button of {@code action}. */
    public static void bottom(MainActivity main, MainMenuActionEnum action) {
        pass(1_100);
        int[] ids = {R.id.lin_MainActivity_BottomButton_1, R.id.lin_MainActivity_BottomButton_2,
                R.id.lin_MainActivity_BottomButton_3, R.id.lin_MainActivity_BottomButton_4};
        int i = main.getMainBottomButtonList().indexOf(action);
        if (i < 0) {
            throw new AssertionError("no bottom button " + action + " in " + main.getMainBottomButtonList());
        }
        tap(main, ids[i]);
    }

    /** Types a PIN on the PIN screen {@code from} asked for; returns that screen (it submits on the last digit). */
    public static PinInputActivity pin(Activity from, String pin) {
        Activity a = awaitNext(from);
        if (!(a instanceof PinInputActivity)) {
            throw new AssertionError("expected the PIN screen, got " + (a == null ? "nothing" : AppDriver.screen(a)));
        }
        int[] keys = {R.id.btn_VirtualKeyboard_0, R.id.btn_VirtualKeyboard_1, R.id.btn_VirtualKeyboard_2,
                R.id.btn_VirtualKeyboard_3, R.id.btn_VirtualKeyboard_4, R.id.btn_VirtualKeyboard_5,
                R.id.btn_VirtualKeyboard_6, R.id.btn_VirtualKeyboard_7, R.id.btn_VirtualKeyboard_8,
                R.id.btn_VirtualKeyboard_9};
        for (char c : pin.toCharArray()) {
            tap(a, keys[c - '0']);
        }
        return (PinInputActivity) a;
    }

    /** A right PIN: the PIN screen closes and its result goes back to {@code from}. */
    public static void rightPin(Activity from, String pin) {
        PinInputActivity p = pin(from, pin);
        if (!AppDriver.await(p::isFinishing)) {
            throw new AssertionError("the PIN screen stayed: " + AppDriver.screen(p));
        }
        back(p, from);
    }

    /** Hands the finished screen's result back to the one that asked for it, as Android would. */
    public static void back(Activity from, Activity to) {
        org.robolectric.Shadows.shadowOf(to).receiveResult(from.getIntent(),
                org.robolectric.Shadows.shadowOf(from).getResultCode(), org.robolectric.Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    /** Taps the app's own on/off switch (CommonToggleButton: the tap lands on its inner row). */
    public static void flip(Activity activity, int toggleId) {
        activity.findViewById(toggleId).findViewById(R.id.rel_CommonToggleButton).performClick();
        idle();
    }

    /** Taps the view that shows {@code text} (a button whose id the screen sets at run time). */
    public static void tapText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + AppDriver.screen(activity));
        }
        pass(1_100);
        v.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
