/*
 * Covers sign-in on the account tab against StubServer: a first web sign-in, a restart that reuses
 * the stored access token, a restart after the server's clock has moved two hours on, and a
 * restart after the server has ended the user's sessions. State passes between steps only through
 * the app's PreferenceUtil and StubServer.store(). Each test signs in first with signInAccount,
 * then reopens the login screen with toLogin and checks which screen follows.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.answer;
import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.signInAccount;
import static com.eltevia.bluelink_c.AppDriver.toLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 2: the account tab's web sign-in, device registration, the stored token and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    private static final String EMAIL = "driver1@example.com";

    /**
     * Reads the same PreferenceUtil instance the app writes, bound to the application context, so
     * values stored during sign-in are visible here.
     */
    private static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(AppDriver.app());
    }

    @Test
    public void webSignInRegistersTheDeviceAndOpensTheCarList() {
        Activity a = signInAccount(EMAIL, "Drive123");
        assertTrue(AppDriver.screen(a), a instanceof SelectVehicleActivity);
        // The user id the server assigns to this account, "u-1001", is stored under "ccspUID" on
        // sign-in.
        assertEquals("u-1001", prefs().getPreference("ccspUID"));
        assertEquals(EMAIL, prefs().getPreference("bleUserID")); // registered with the key cloud
        // The server keeps registered devices in a map keyed by the account email.
        assertTrue(StubServer.store().devices.containsKey(EMAIL)); // and with the key server
    }

    @Test
    public void theStoredTokenSignsInOnTheNextStart() {
        signInAccount(EMAIL, "Drive123");
        LoginActivity again = toLogin(); // no web page this time: the stored token signs in
        assertTrue(AppDriver.screen(again), AppDriver.awaitNext(again) instanceof SelectVehicleActivity);
    }

    @Test
    public void anExpiredTokenIsRefreshed() {
        signInAccount(EMAIL, "Drive123");
        String token = prefs().getPreference("ccspAccessToken");
        // Moves only the server store's clock ahead by 2 × 3600 = 7200 seconds, so the stored
        // token is out of date there and must be refreshed, which the final assertion checks by
        // the changed token value.
        StubServer.store().passTime(2 * 3600);
        LoginActivity again = toLogin();
        assertTrue(AppDriver.screen(again), AppDriver.awaitNext(again) instanceof SelectVehicleActivity);
        assertNotEquals(token, prefs().getPreference("ccspAccessToken"));
    }

    @Test
    public void aRefusedRefreshLogsOut() {
        signInAccount(EMAIL, "Drive123");
        // With the user's sessions ended on the server, the refresh of the stored token is
        // refused.
        StubServer.store().endSessions("u-1001");
        LoginActivity again = toLogin();
        // Waits up to 60 seconds for a dialog that is not the loading spinner, which is the
        // session-expired message.
        await(() -> dialog() != null && !(dialog() instanceof LoadingDialog), 60_000);
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).contains(again.getString(R.string.BaseActivity_SessionExpired)));
        answer(true);
        // Confirming the message clears the stored token to an empty string before the login
        // screen opens again.
        assertEquals("", prefs().getPreference("ccspAccessToken"));
        assertTrue(AppDriver.awaitNext(again) instanceof LoginActivity);
    }
}
