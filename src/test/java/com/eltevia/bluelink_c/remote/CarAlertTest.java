/*
 * Tests the alert screens that reports from a simulated car open in the app. Car.near signs in,
 * turns Bluetooth on, applies the test's passive-action settings, powers the car on and waits
 * until the key is authenticated. Each test then makes the car report something. The test uses
 * opened() to catch the activity the app asks for and starts it through Robolectric. Robolectric
 * only queues activities started from the application context, so opened pulls the queued intent
 * and builds the activity itself. @After powers the car off and stops the server.
 */
package com.eltevia.bluelink_c.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.common.DialogActivity;
import com.eltevia.bluelink_c.ui.common.PopupActivity;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import standincar.StandInCar;
import stubserver.StubServer;

/** The alert screens that the car's own reports open, from the stand-in car through the key SDK. */
@RunWith(RobolectricTestRunner.class)
public class CarAlertTest {
    private StandInCar car;

    @After
    public void resetServer() {
        if (car != null) {
            car.powerOff();
        }
        StubServer.stop();
    }

    /** Waits for the app to ask for an activity of {@code type}, then starts it as Android would. */
    private static Activity opened(Class<? extends Activity> type) {
        // The one-element array lets the lambda record the matching intent.
        Intent[] asked = new Intent[1];
        AppDriver.await(() -> {
            // Drains the queue until a match is found. Intents for other activities are discarded
            // on the way.
            for (Intent i = shadowOf(AppDriver.app()).getNextStartedActivity(); i != null && asked[0] == null;
                    i = shadowOf(AppDriver.app()).getNextStartedActivity()) {
                asked[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return asked[0] != null;
        });
        // The result of await is ignored; this check supplies a readable failure.
        assertNotNull("the app asked for no " + type.getSimpleName(), asked[0]);
        // Building with the app's own intent passes its extras on to the activity.
        Activity a = org.robolectric.Robolectric.buildActivity(type, asked[0]).setup().get();
        AppDriver.idle();
        return a;
    }

    @Test
    public void regionReportOpensThePopupThatRingsWithVibration() {
        // An empty consumer keeps the saved settings unchanged.
        car = Car.near(pref -> { });
        // the car finds the phone in region 0 as someone tries the door without the smart key
        car.reportRegion(0);
        Activity popup = opened(PopupActivity.class);
        assertTrue(AppDriver.texts(popup.findViewById(R.id.txt_PopupActivity)).length() > 0);
        Vibrator v = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        // A 1000 ms vibration must accompany the region 0 popup.
        assertEquals(1000, shadowOf(v).getMilliseconds());
    }

    @Test
    public void doorAlertPlaysItsClipWhenTheWarningNoticeIsOn() {
        car = Car.near(pref -> pref.setWarningNotice(true));
        // the phone's decoder knows the clip; the host notes each player the app makes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        // Collects the shadow of every player created after this point.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        car.reportRegion(2);
        opened(PopupActivity.class);
        // The last player created is checked, since earlier ones may exist.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void refusedPassiveUnlockShowsItsDialogAndOkCloses() {
        // Turning passive door control off makes the car refuse the unlock.
        car = Car.near(pref -> pref.setPassiveDoorControl(false));
        car.phoneNear(3);
        Activity dialog = opened(DialogActivity.class);
        // The regex strips the leading " [" and trailing "]" that texts() adds, leaving the bare
        // message.
        assertEquals(dialog.getString(R.string.disable_PassiveDoorUnlock),
                AppDriver.texts(dialog.findViewById(R.id.dialog_content_textview)).replaceAll("^ \\[|\\]$", ""));
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
        // After the refusal, the car must still be locked.
        assertTrue(car.isLocked());
    }

    @Test
    public void statusReportAfterTheWindowsOpenedByBluetoothLeavesThemOpenAtTheServer() {
        MainActivity[] main = new MainActivity[1];
        // The array receives the main screen so a remote button can be pressed on it.
        car = Car.near(pref -> { }, main);
        Car.press(main[0], Instruction.WINDOW_ALL_OPEN);
        // The car's event log is the failure message, showing what reached it over Bluetooth.
        assertTrue(car.events().toString(), AppDriver.await(() -> car.windows() == 1));
        car.reportStatus();
        // The window state must reach the server through the car's status report, not through a
        // server command.
        assertTrue(AppDriver.await(() -> Car.status("c-2001").getAsJsonObject("windowOpen").get("frontLeft").getAsInt() == 1));
    }
}
