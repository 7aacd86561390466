package com.eltevia.bluelink_c.remote;

import android.app.Activity;
import com.eltevia.bluelink_c.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J2ScratchTest {
    @Test
    public void look() {
        AppDriver.startServer();
        Activity screen = AppDriver.launch();
        for (int step = 0; step < 10; step++) {
            System.out.println("STEP " + step + "\n" + AppDriver.screen(screen));
            AppDriver.pass(5_000);
            Activity next = AppDriver.next(screen);
            if (next == null) break;
            screen = next;
        }
        System.out.println(AppDriver.screen(screen));
    }
}
