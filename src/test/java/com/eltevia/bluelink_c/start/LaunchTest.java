/*
 * Checks the first screens of the app: the launcher's gate, which shows a rooting dialog or asks
 * for permissions, then the splash and its terms dialog. AppDriver.launch starts the gate, next
 * returns the screen it started, and answer replies to the open dialog. Agreeing stores a value
 * under "UserAgreementInfo" and opens login, while declining, a rooted device or refused
 * permissions each finish the gate or splash without starting another screen.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.answer;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.launch;
import static com.eltevia.bluelink_c.AppDriver.next;
import static com.eltevia.bluelink_c.AppDriver.pass;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui_new.SplashActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.RootingUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 1: the launcher's permission gate, the splash and the terms dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    /**
     * Launches, expects the splash as the gate's next screen, then lets 10 seconds pass before any
     * dialog is checked.
     */
    private static Activity splash() {
        Activity splash = next(launch());
        assertTrue(AppDriver.screen(splash), splash instanceof SplashActivity);
        pass(10_000); // the animation plays out
        return splash;
    }

    @Test
    public void termsAreAskedOnFirstStartOnlyAndAgreeingOpensLogin() {
        // This test starts the server itself before the first launch.
        AppDriver.startServer();
        Activity splash = splash();
        assertNotNull("terms dialog on first start", dialog());
        answer(true);
        // Agreeing stores a value containing ':', while the decline test expects the same key to
        // stay empty.
        assertTrue(PreferenceUtil.getInstance(splash).getPreference("UserAgreementInfo").contains(":"));
        assertTrue(next(splash) instanceof LoginActivity);

        // A second launch in the same test sees the stored agreement, so no terms dialog is shown
        // and login follows directly.
        splash = splash();
        assertNull("no terms dialog on the next start", dialog());
        assertTrue(next(splash) instanceof LoginActivity);
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        Activity splash = splash();
        answer(false);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(PreferenceUtil.getInstance(splash).getPreference("UserAgreementInfo").isEmpty());
    }

    @Test
    public void aRootedPhoneGetsItsDialogAndTheAppCloses() throws Exception {
        // the check looks on the device's own file system; one of its su places is pointed at a planted file
        Field places = RootingUtil.class.getDeclaredField("ROOT_FILES_PATH");
        // ROOT_FILES_PATH is a private static array; the test changes its element 1 in place, so
        // the rooting check reads the new path.
        places.setAccessible(true);
        String[] paths = (String[]) places.get(null);
        // Keeps the original path so the finally block can put it back.
        String xbinSu = paths[1];
        // A real temporary file exists at the new path, so the check finds a file there.
        File su = File.createTempFile("xbin-su", null);
        paths[1] = su.getPath();
        try {
            Activity gate = launch();
            assertNotNull("rooting dialog", dialog());
            // No permission was requested, so the rooting dialog comes before the permission
            // request.
            assertNull(shadowOf(gate).getLastRequestedPermission());
            answer(true);
            assertTrue(gate.isFinishing());
            assertNull(shadowOf(gate).getNextStartedActivity());
        } finally {
            // Restored in finally so later tests in the same JVM see the original path even when
            // an assertion above fails.
            paths[1] = xbinSu;
            su.delete();
        }
    }

    @Test
    public void refusingThePermissionsClosesTheApp() {
        // The launcher intent with false makes the gate see its permission request refused.
        Activity gate = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }
}
