/*
 * Checks the legacy tab of the login screen against StubServer: a first sign-in that goes through
 * the SMS phone check, a wrong password, and a new account that has to set its password and PIN
 * before the SMS check. Screens that the login screen starts for a result are finished here, and
 * returnResult passes their result back to login, whose next screen awaitNext then picks up. Text
 * goes into the app's own CommonEditText fields through their setContentText.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.returnResult;
import static com.eltevia.bluelink_c.AppDriver.signInLegacy;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.InitPasswordActivity;
import com.eltevia.bluelink_c.ui.user.InitPinActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 3: the legacy tab: id and password, first-time password and PIN, the SMS check, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    /**
     * Fills a CommonEditText through setContentText, the way the helpers in these tests enter text
     * into the app's own field widget.
     */
    private static void type(Activity a, int id, String text) {
        ((CommonEditText) a.findViewById(id)).setContentText(text);
    }

    @Test
    public void firstSignInChecksThePhoneBySmsThenShowsTheHelp() {
        // driver1's first sign-in on this tab goes to the SMS check before anything else.
        Activity a = signInLegacy("driver1", "Drive123");
        assertTrue(AppDriver.screen(a), a instanceof ChangeSMSActivity);
        // verifySms completes the check with the phone number the server holds for driver1 and
        // returns the screen that follows, the help screen.
        a = AppDriver.verifySms(a, "13800000001");
        assertTrue(AppDriver.screen(a), a instanceof HelpActivity);
    }

    @Test
    public void aWrongPasswordShowsTheErrorDialog() {
        LoginActivity login = AppDriver.toLogin();
        AppDriver.legacyLogin(login, "driver1", "Wrong999");
        // Waits up to 60 seconds for the error dialog, skipping the loading spinner that shows
        // while the request runs.
        assertTrue(await(() -> dialog() != null && !(dialog() instanceof LoadingDialog), 60_000));
        AppDriver.answer(true);
        // Once the error is confirmed, the password field is emptied and login stays open without
        // starting another screen.
        assertTrue(((EditText) login.findViewById(R.id.edt_LoginActivity_Password)).getText().toString().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewAccountSetsItsPasswordAndPinFirst() {
        LoginActivity login = AppDriver.toLogin();
        // first4 is a new account whose initial password is "Start246", so sign-in asks for a new
        // password first.
        AppDriver.legacyLogin(login, "first4", "Start246");
        Activity pw = awaitNext(login);
        // When nothing was started, the message shows the login screen so a failure reveals where
        // the app stopped.
        assertTrue(AppDriver.screen(pw == null ? login : pw), pw instanceof InitPasswordActivity);
        type(pw, R.id.edt_InitPasswordActivity_OldPassword, "Start246");
        type(pw, R.id.edt_InitPasswordActivity_NewPassword, "Fresh2024");
        type(pw, R.id.edt_InitPasswordActivity_ConfirmPassword, "Fresh2024");
        tap(pw, R.id.btn_InitPasswordActivity_Save);
        // Saving finishes the password screen; returnResult hands its result to login, which then
        // opens the PIN screen.
        assertTrue(AppDriver.screen(pw), await(pw::isFinishing, 60_000));
        returnResult(pw, login);
        Activity pin = awaitNext(login);
        assertTrue(AppDriver.screen(pin == null ? login : pin), pin instanceof InitPinActivity);
        assertTrue(AppDriver.screen(pin), AppDriver.screen(pin).contains("6-digit PIN")); // as many as the screen takes
        type(pin, R.id.txt_InitPin_new, "135790");
        type(pin, R.id.txt_InitPin_confirm, "135790");
        // The bottom button saves the PIN once both fields hold the same six digits.
        tap(pin, R.id.btn_BottomButton);
        assertTrue(AppDriver.screen(pin), await(pin::isFinishing, 60_000));
        // The PIN screen's result goes back to login the same way, and the sign-in then continues
        // to the SMS check as in the first test.
        returnResult(pin, login);
        Activity after = awaitNext(login);
        assertTrue(AppDriver.screen(after == null ? login : after), after instanceof ChangeSMSActivity);
    }
}
