package com.eltevia.bluelink_c.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.ui.common.DialogActivity;
import com.eltevia.bluelink_c.ui.common.PopupActivity;
import com.eltevia.bluelink_c.util.DBUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The alert screens KeystoneManager opens for what the car reports. */
@RunWith(RobolectricTestRunner.class)
public class CarAlertTest {

    @After
    public void resetServer() {
        StubServer.stop();
    }

    /** Starts the activity the app asked for from its own context, as Android would. */
    private static Activity opened(Class<? extends Activity> type) {
        android.content.Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity a = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.idle();
        return a;
    }

    @Test
    public void popupShowsTheCarsAlertAndRingsWithVibration() {
        AppDriver.freshProcess();
        KeystoneManager.getInstance(AppDriver.app()).popupWindow(AppDriver.app(), null, "ERROR_TYPE_DOOR_CASE2");
        Activity popup = opened(PopupActivity.class);
        assertTrue(popup instanceof PopupActivity);
        assertTrue(AppDriver.texts(popup.findViewById(R.id.txt_PopupActivity)).length() > 0);
        Vibrator v = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(v).getMilliseconds());
    }

    @Test
    public void doorAlertPlaysItsClipWhenTheWarningNoticeIsOn() {
        Car.mainAccount("c-2001");
        // the warning notice as the Bluetooth settings screen saves it for the chosen car
        com.eltevia.bluelink_c.network.model.PassiveActionPreference pref = DBUtils.getPassiveActionPreference(AppDriver.app());
        pref.setWarningNotice(true);
        DBUtils.savePassiveActionPreference(AppDriver.app(), pref);
        // the phone's decoder knows the clip; the host notes each player the app makes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        android.content.Context app = AppDriver.app();
        KeystoneManager.getInstance(app).popupWindow(app, app.getString(R.string.PopupWindowActivity_Sound_35), PopupActivity.ERROR_TYPE_DOOR_CASE1);
        opened(PopupActivity.class);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void dialogShowsTheMessageAndOkCloses() {
        AppDriver.freshProcess();
        KeystoneManager.getInstance(AppDriver.app()).dialogActivity(AppDriver.app().getString(R.string.MSG_KEY_EXPIRED));
        Activity dialog = opened(DialogActivity.class);
        assertTrue(dialog instanceof DialogActivity);
        assertEquals(dialog.getString(R.string.MSG_KEY_EXPIRED),
                AppDriver.texts(dialog.findViewById(R.id.dialog_content_textview)).replaceAll("^ \\[|\\]$", ""));
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
    }
}
