/*
 * Drives the account screens under Robolectric while signed in on the legacy tab as driver1. Each
 * change is checked on screen and in the account that StubServer.store() holds, and sometimes also
 * in the local database. The helpers chain into one path: signedIn reaches the main screen, myList
 * opens the "My" screen, and open taps a row there and returns the screen that row starts. Most
 * steps tap a button, call message() to wait for the resulting dialog, then call
 * AppDriver.answer(true) to dismiss it before the next tap.
 */
package com.eltevia.bluelink_c.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.user.ChangeSMSNoticeSettingActivity;
import com.eltevia.bluelink_c.ui.user.MyListActivity;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.user.UserInfoActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Account screens on the legacy server (signed in on the legacy tab as driver1). */
@RunWith(RobolectricTestRunner.class)
public class AccountLegacyTest {

    /**
     * Runs after each test, whether it passed or failed, and stops StubServer.
     */
    @After
    public void forgetChanges() {
        StubServer.stop();
    }

    /**
     * The account record of driver1 in StubServer's store; the tests read password, legacyPin,
     * mobileNum and contactEmail from it after a change.
     */
    static JsonObject account() {
        return StubServer.store().accountByUserId("driver1");
    }

    /**
     * Sets the inner edit text of the CommonEditText with view id id; the cast fails if that view
     * is of another type.
     */
    static void type(Activity a, int id, String text) {
        ((CommonEditText) a.findViewById(id)).getEditText().setText(text);
    }

    /** Waits (letting app time pass) for a message dialog and returns its text. */
    static String message() {
        // Polls at most 100 times, and each miss lets 300 ms of app time pass and sleeps 50 ms.
        // That allows about 30 s of app time and 5 s of wall time before the AssertionError. A
        // dialog counts only once its right-hand button exists.
        for (int i = 0; i < 100; i++) {
            if (AppDriver.dialog() != null && AppDriver.dialog().findViewById(R.id.btn_DialogUtil_Right) != null) {
                return AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
            }
            AppDriver.pass(300);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception instead of polling on.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no message dialog");
    }

    static String text(int res) {
        return AppDriver.app().getString(res);
    }

    /** Certifies a phone number on the SMS screen with the code the stand-in "sent". */
    static void certify(Activity sms, String phone) {
        // Requires the request-success dialog and dismisses it, then types the code the store
        // recorded under smsCodes for this phone. It does not wait for the screen to close, so
        // callers await that themselves.
        type(sms, R.id.edt_ChangeSMSActivity_PhoneNum, phone);
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_SendSMS);
        String m = message();
        assertTrue(m, m.contains(text(R.string.sms_req_success)));
        AppDriver.answer(true);
        type(sms, R.id.edt_ChangeSMSActivity_Certification, StubServer.store().smsCodes.get(phone));
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_Certification);
    }

    static MainActivity signedIn() {
        return AppDriver.toMainLegacy("driver1", "Drive123");
    }

    static MyListActivity myList() {
        return myList(signedIn());
    }

    /** The "My" screen from the main screen's side menu. */
    static MyListActivity myList(MainActivity main) {
        // Lets 1100 ms of app time pass before tapping the side menu's My button; the cast fails
        // if the next screen is not a MyListActivity.
        AppDriver.pass(1100);
        AppDriver.tap(main, R.id.btn_SubMenuLayout_My);
        return (MyListActivity) AppDriver.awaitNext(main);
    }

    /** The screen that row {@code row} of the "My" screen opens. */
    static Activity open(MyListActivity my, int row) {
        AppDriver.tap(my, row);
        return AppDriver.awaitNext(my);
    }

    /** User info, asked for with {@code password} on the password screen first. */
    private static UserInfoActivity userInfo(String password) {
        // The password screen's result is handed back to the My screen before the user-info screen
        // is awaited. A wrong password still yields a UserInfoActivity, which the wrong-password
        // test expects to close after its error dialog.
        MyListActivity my = myList();
        Activity pw = open(my, R.id.rel_MyListActivity_UserInfo);
        type(pw, R.id.edt_PasswordInputActivity, password);
        AppDriver.tap(pw, R.id.btn_BottomButton);
        AppDriver.returnResult(pw, my);
        return (UserInfoActivity) AppDriver.awaitNext(my);
    }

    /**
     * The saved address must reach contactEmail in the server account, not only the screen.
     */
    @Test
    public void userInfoShowsAndUpdatesDetails() {
        UserInfoActivity info = userInfo("Drive123");
        assertTrue(AppDriver.await(() -> AppDriver.screen(info).contains("[Wang Driver]")));
        AppDriver.tap(info, R.id.btn_CommonGNB_Right);
        type(info, R.id.txt_UserInfoActivity_Email, "wang@example.org");
        AppDriver.tap(info, R.id.btn_UserInfoActivity_Save);
        assertTrue(message().contains(text(R.string.update_success)));
        assertEquals("wang@example.org", account().get("contactEmail").getAsString());
    }

    @Test
    public void userInfoRefusesAWrongPassword() {
        UserInfoActivity info = userInfo("Wrong999");
        assertTrue(message().contains(text(R.string.dialog_signin_wrong_info)));
        AppDriver.answer(true);
        assertTrue(info.isFinishing());
    }

    /**
     * Two refusals come before the change: "short1" fails the strength check even with the right
     * current password, then the helper's wrong current password fails. At the end the local
     * database also holds Better2468 for driver1.
     */
    @Test
    public void changePasswordNeedsTheCurrentOne() {
        Activity ch = open(myList(), R.id.rel_MyListActivity_ChangePassword);
        type(ch, R.id.edt_ChangePasswordActivity_OldPassword, "Drive123");
        type(ch, R.id.edt_ChangePasswordActivity_NewPassword, "short1");
        type(ch, R.id.edt_ChangePasswordActivity_ConfirmPassword, "short1");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.input_new_strong_password_popup)));
        AppDriver.answer(true);
        changePasswordPastAWrongCurrentOne(ch);
        assertEquals("Better2468", DBUtils.getUserInfoLocalDB(AppDriver.app(), "driver1").getUserPassword());
    }

    /** On the change-password screen: a wrong current password is refused, the right one changes it to Better2468. */
    static void changePasswordPastAWrongCurrentOne(Activity ch) {
        // The second attempt below retypes only the current-password field; the new and confirm
        // fields keep Better2468.
        type(ch, R.id.edt_ChangePasswordActivity_OldPassword, "Wrong999");
        type(ch, R.id.edt_ChangePasswordActivity_NewPassword, "Better2468");
        type(ch, R.id.edt_ChangePasswordActivity_ConfirmPassword, "Better2468");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.input_not_match_old_password_popup)));
        AppDriver.answer(true);
        assertEquals("Drive123", account().get("password").getAsString());
        type(ch, R.id.edt_ChangePasswordActivity_OldPassword, "Drive123");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        assertTrue(AppDriver.await(ch::isFinishing));
        assertEquals("Better2468", account().get("password").getAsString());
    }

    /**
     * The PIN change goes through the password screen, where a wrong password is refused and the
     * right one shows the success message. The returned result then closes the change screen, and
     * legacyPin becomes 246810. Afterwards 123456 is refused and 246810 is accepted.
     */
    @Test
    public void changePinThenOnlyTheNewPinIsAccepted() {
        Activity ch = open(myList(), R.id.rel_MyListActivity_ChangePin);
        type(ch, R.id.txt_ChangePin_new, "246810");
        type(ch, R.id.txt_ChangePin_confirm, "246810");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        Activity pw = AppDriver.awaitNext(ch);
        type(pw, R.id.edt_PasswordInputActivity, "Wrong999");
        AppDriver.tap(pw, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.dialog_signin_wrong_info)));
        AppDriver.answer(true);
        type(pw, R.id.edt_PasswordInputActivity, "Drive123");
        AppDriver.tap(pw, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.PasswordInputActivity_SuccessPinChange)));
        AppDriver.answer(true);
        AppDriver.returnResult(pw, ch);
        assertTrue(ch.isFinishing());
        assertEquals("246810", account().get("legacyPin").getAsString());

        assertEquals(Activity.RESULT_CANCELED, enterPin("123456"));
        assertEquals(Activity.RESULT_OK, enterPin("246810"));
    }

    /** Types a PIN on the PIN screen; the result it gives its caller. */
    static int enterPin(String pin) {
        // Builds a fresh PinInputActivity on each call. Each digit taps the key whose id is looked
        // up by name, so '2' taps btn_VirtualKeyboard_2. A finishing screen gives the result code
        // it set; anything else, such as a refusal dialog, counts as RESULT_CANCELED.
        PinInputActivity a = Robolectric.buildActivity(PinInputActivity.class).setup().get();
        for (char c : pin.toCharArray()) {
            AppDriver.tap(a, a.getResources().getIdentifier("btn_VirtualKeyboard_" + c, "id", a.getPackageName()));
        }
        AppDriver.await(() -> a.isFinishing() || AppDriver.dialog() != null
                && AppDriver.dialog().findViewById(R.id.btn_DialogUtil_Right) != null);
        return a.isFinishing() ? shadowOf(a).getResultCode() : Activity.RESULT_CANCELED;
    }

    /**
     * In order: a 7-digit number gets no code recorded and an 11-digit one does. A too-long code
     * is refused by a toast and a wrong one by a dialog, with mobileNum left unchanged. The right
     * code then updates both the server and the local database.
     */
    @Test
    public void changePhoneNumberWithSmsCode() {
        Activity sms = open(myList(), R.id.rel_MyListActivity_ChangeSMSNumber);
        type(sms, R.id.edt_ChangeSMSActivity_PhoneNum, "1390000");
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_SendSMS);
        assertTrue(StubServer.store().smsCodes.isEmpty());
        type(sms, R.id.edt_ChangeSMSActivity_PhoneNum, "13911112222");
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_SendSMS);
        assertTrue(message().contains(text(R.string.sms_req_success)));
        AppDriver.answer(true);
        String code = StubServer.store().smsCodes.get("13911112222");
        // Two extra digits make the code too long; for a 6-digit code the toast must mention
        // "6-digit".
        type(sms, R.id.edt_ChangeSMSActivity_Certification, code + "00");
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_Certification);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(code.length() + "-digit")); // the length the screen takes
        // Picks a value sure to differ from the code: "1111" when the code is "0000", otherwise
        // "0000".
        type(sms, R.id.edt_ChangeSMSActivity_Certification, code.equals("0000") ? "1111" : "0000");
        AppDriver.tap(sms, R.id.btn_ChangeSMSActivity_Certification);
        assertTrue(message().contains(text(R.string.MSG_DONT_MATCH_CERTIFICATION)));
        AppDriver.answer(true);
        assertTrue(!account().get("mobileNum").getAsString().equals("13911112222"));

        certify(sms, "13911112222");
        assertTrue(AppDriver.await(sms::isFinishing));
        assertEquals("13911112222", account().get("mobileNum").getAsString());
        assertEquals("13911112222", DBUtils.getUserInfoLocalDB(AppDriver.app(), "driver1").PhoneNumber);
    }

    @Test
    public void smsAlertSettingsAreReadAndChanged() {
        // Builds the SMS alert screen directly after sign-in instead of reaching it through the My
        // screen.
        signedIn();
        chargeAlertOffAndSaved(Robolectric.buildActivity(ChangeSMSNoticeSettingActivity.class).setup().get());
    }

    /** On the SMS alert screen: the loaded settings (all on) show, the charge-success alert is turned off and saved. */
    static void chargeAlertOffAndSaved(Activity a) {
        // Waiting until the toggle shows checked means the loaded settings have arrived. After
        // saving, remoteChargingSuccess is 0 while remoteChargingFail stays 1, so only the toggled
        // flag changed.
        ToggleButton chargeOk = a.findViewById(R.id.btn_ChangeSMSNoticeSettingActivity_RemoteChargeSuccessful);
        assertTrue(AppDriver.await(chargeOk::isChecked));
        chargeOk.performClick();
        AppDriver.tap(a, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.sent_settings_vehicle_command)));
        AppDriver.answer(true);
        assertTrue(a.isFinishing());
        JsonObject ev = account().getAsJsonObject("smsConfInfo").getAsJsonObject("evServiceNotiInfo");
        assertEquals(0, ev.get("remoteChargingSuccess").getAsInt());
        assertEquals(1, ev.get("remoteChargingFail").getAsInt());
    }
}
