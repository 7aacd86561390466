package com.eltevia.bluelink_c.remote;

import static com.eltevia.bluelink_c.AppDriver.*;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.ui.common.PopupActivity;
import com.eltevia.bluelink_c.util.DBUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J2bScratchTest {
    @After
    public void r() { StubServer.stop(); }

    @Test
    public void sound() {
        Car.mainAccount("c-2001");
        com.eltevia.bluelink_c.network.model.PassiveActionPreference pref = DBUtils.getPassiveActionPreference(app());
        pref.setWarningNotice(true);
        DBUtils.savePassiveActionPreference(app(), pref);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> "asset clip at " + offset);
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowLog.clear();
        KeystoneManager.getInstance(app()).popupWindow(app(), app().getString(R.string.PopupWindowActivity_Sound_35), PopupActivity.ERROR_TYPE_DOOR_CASE1);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        org.robolectric.Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        idle();
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.tag.contains("Popup") || l.tag.contains("Media")) System.out.println("J2B log " + l.tag + " " + l.msg + " " + l.throwable);
        for (ShadowMediaPlayer p : players) System.out.println("J2B player " + p.getState() + " " + p.getDataSource());
    }
}
