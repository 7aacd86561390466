package com.eltevia.bluelink_c;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, on the stand-ins of stubs/, and prints the screens it reaches
 * until it waits for the user. Run: see README ("Start the app").
 */
public class LaunchApp {

    public static void main(String[] args) {
        HostSetup.prepare();
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void launch() {
            AppDriver.startServer();
            Activity screen = AppDriver.launch();
            for (int step = 0; step < 10; step++) {
                AppDriver.pass(5_000);
                Activity next = AppDriver.next(screen);
                if (next == null) {
                    break;
                }
                screen = next;
            }
            System.out.println(AppDriver.screen(screen));
        }
    }
}
