package com.eltevia.bluelink_c.ble;

import android.app.Activity;

import com.eltevia.bluelink_c.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J5ScratchTest {
    @Test
    public void account() {
        Activity a = AppDriver.signInAccount("driver1@example.com", "Drive123");
        System.out.println("J5 => " + AppDriver.screen(a));
        for (int i = 0; i < 4 && a != null; i++) {
            Activity n = AppDriver.awaitNext(a);
            if (n == null) break;
            a = n;
            System.out.println("J5 => " + AppDriver.screen(a));
        }
    }
}
