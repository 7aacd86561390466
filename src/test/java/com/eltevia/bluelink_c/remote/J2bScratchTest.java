package com.eltevia.bluelink_c.remote;

import static com.eltevia.bluelink_c.AppDriver.*;

import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J2bScratchTest {
    @Test
    public void scratch() {
        MainActivity main = Car.mainAccount("c-2001");
        JsonObject st = Car.status("c-2001");
        Car.press(main, Instruction.DOOR_UNLOCK);
        Car.rightPin(main, "1234");
        System.out.println("J2B unlocked " + await(() -> !st.get("doorLock").getAsBoolean()));
        System.out.println("J2B screen1 " + screen(main));
        com.eltevia.bluelink_c.util.PreferenceUtil pu = com.eltevia.bluelink_c.util.PreferenceUtil.getInstance(main);
        System.out.println("J2B stamp " + pu.getPreference("remoteTimeStamp", "0") + " now " + android.os.SystemClock.uptimeMillis() + " wall " + System.currentTimeMillis()+ " " + java.time.Instant.now());
        pass(30_001);
        System.out.println("J2B stamp " + pu.getPreference("remoteTimeStamp", "0") + " now " + android.os.SystemClock.uptimeMillis() + " wall " + System.currentTimeMillis() + " " + java.time.Instant.now());
        Car.press(main, Instruction.DOOR_LOCK);
        System.out.println("J2B toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("J2B locked " + await(() -> st.get("doorLock").getAsBoolean()));
        System.out.println("J2B screen2 " + screen(main));
        System.out.println("J2B next " + org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity());
        System.out.println("J2B cmds " + StubServer.store().commands);
    }
}
