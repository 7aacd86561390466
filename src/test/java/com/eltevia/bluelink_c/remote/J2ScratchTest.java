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
        Activity a = AppDriver.signInAccount("driver1@example.com", "Drive123");
        System.out.println("J2 => " + AppDriver.screen(a));
        for (int i = 0; i < 4 && a != null; i++) {
            Activity n = AppDriver.awaitNext(a);
            if (n == null) break;
            a = n;
            System.out.println("J2 => " + AppDriver.screen(a));
        }
    }
}
