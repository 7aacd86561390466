package com.eltevia.bluelink_c.user;

import android.app.Activity;

import com.eltevia.bluelink_c.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J4ScratchTest {
    @Test
    public void account() {
        Activity a = AppDriver.signInAccount("driver1@example.com", "Drive123");
        System.out.println("J4 ACCOUNT => " + AppDriver.screen(a));
        for (int i = 0; i < 3 && a != null; i++) {
            Activity n = AppDriver.awaitNext(a);
            if (n == null) break;
            a = n;
            System.out.println("J4 ACCOUNT => " + AppDriver.screen(a));
        }
    }

    @Test
    public void legacy() {
        Activity a = AppDriver.signInLegacy("driver1", "Drive123");
        System.out.println("J4 LEGACY => " + AppDriver.screen(a));
        for (int i = 0; i < 5 && a != null; i++) {
            Activity n = AppDriver.awaitNext(a);
            if (n == null) break;
            a = n;
            System.out.println("J4 LEGACY => " + AppDriver.screen(a));
        }
    }
}
