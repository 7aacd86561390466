/*
 * Checks the account screens for driver1 signed in on the account tab: user info, the QR code,
 * changing and resetting the PIN, resetting the phone number, SMS alert settings and the user
 * profile with its photo. Most screens are reached through the My list screen or the main screen's
 * left menu, and the helpers open, type, message, text, enterPin and myList are shared with
 * AccountLegacyTest. Each test acts through the UI, waits on AppDriver.await, then checks the
 * server's JSON through StubServer.store() and the app's local DB or preferences.
 */
package com.eltevia.bluelink_c.user;

import static com.eltevia.bluelink_c.user.AccountLegacyTest.enterPin;
import static com.eltevia.bluelink_c.user.AccountLegacyTest.message;
import static com.eltevia.bluelink_c.user.AccountLegacyTest.open;
import static com.eltevia.bluelink_c.user.AccountLegacyTest.text;
import static com.eltevia.bluelink_c.user.AccountLegacyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.personalization.UserProfileActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.MyListActivity;
import com.eltevia.bluelink_c.ui.user.UserInfoActivity;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Account screens on the account server (signed in on the account tab as driver1, car c-2001). */
@RunWith(RobolectricTestRunner.class)
public class AccountCcspTest {

    @After
    public void forgetChanges() {
        StubServer.stop();
    }

    private static JsonObject account() {
        // Looks up driver1's account JSON on the server each time, so it is read after the app has
        // acted.
        return StubServer.store().accountByUserId("driver1");
    }

    private static MyListActivity myList() {
        // Signs in on the account tab, opens car c-2001 on the main screen, then lets
        // AccountLegacyTest.myList open the My list screen from there.
        return AccountLegacyTest.myList(AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001"));
    }

    @Test
    public void userInfoShowsTheAccountProfile() {
        UserInfoActivity info = (UserInfoActivity) open(myList(), R.id.rel_MyListActivity_UserInfo);
        // The profile loads after the screen opens, so the test waits for the bracketed name
        // before checking the email and phone in the same bracketed form.
        assertTrue(AppDriver.await(() -> AppDriver.screen(info).contains("[Wang Driver]")));
        String s = AppDriver.screen(info);
        assertTrue(s, s.contains("[driver1@example.com]") && s.contains("[13800000001]"));
    }

    @Test
    public void myQrCodeHoldsTheUsersId() throws Exception {
        // LocalScreensTest.shownCode reads the code shown on the screen, which must hold the
        // account's email as its user id.
        assertEquals("driver1@example.com", LocalScreensTest.shownCode(open(myList(), R.id.rel_MyListActivity_MyQrCode)));
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOne() {
        AccountLegacyTest.changePasswordPastAWrongCurrentOne(open(myList(), R.id.rel_MyListActivity_ChangePassword));
    }

    @Test
    public void changePinThenOnlyTheNewPinIsAccepted() {
        Activity ch = open(myList(), R.id.rel_MyListActivity_ChangePin);
        // "9999" is not the current PIN, so saving shows FAIL_NOT_MATCH_PIN; the new and confirm
        // fields keep their text, so only the old PIN is typed again.
        type(ch, R.id.txt_ChangePin_old, "9999");
        type(ch, R.id.txt_ChangePin_new, "2468");
        type(ch, R.id.txt_ChangePin_confirm, "2468");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        assertTrue(message().contains(text(R.string.FAIL_NOT_MATCH_PIN)));
        AppDriver.answer(true);
        // "1234" is the account's current PIN, the same one the other tests enter at PIN prompts.
        type(ch, R.id.txt_ChangePin_old, "1234");
        AppDriver.tap(ch, R.id.btn_BottomButton);
        assertTrue(AppDriver.await(ch::isFinishing));
        // The server now holds the new PIN "2468".
        assertEquals("2468", account().get("pin").getAsString());

        // the 4-digit PIN screen: the old PIN is refused, the new one gives a control token
        assertEquals(Activity.RESULT_CANCELED, enterPin("1234"));
        // The old PIN gives RESULT_CANCELED and the invalid-PIN message, which is confirmed before
        // the new PIN is tried.
        assertTrue(message().contains(text(R.string.network_error_invalid_pin)));
        AppDriver.answer(true);
        assertEquals(Activity.RESULT_OK, enterPin("2468"));
        // The accepted PIN leaves a non-empty control token in the app's preferences.
        assertTrue(PreferenceUtil.getInstance(AppDriver.app()).getPreference("controlToken").length() > 0);
    }

    @Test
    public void resetPinEndsTheSession() {
        MyListActivity my = myList();
        AppDriver.tap(my, R.id.rel_MyListActivity_ResetPin);
        // Confirming the reset ends the session, so the login screen follows and the server's PIN
        // becomes an empty string.
        AppDriver.answer(true);
        assertTrue(AppDriver.awaitNext(my) instanceof LoginActivity);
        assertEquals("", account().get("pin").getAsString());
    }

    @Test
    public void resetPhoneClearsItThereAndHereThenEndsTheSession() {
        MyListActivity my = myList();
        AppDriver.tap(my, R.id.rel_MyListActivity_ResetSMSNumber);
        AppDriver.answer(true);
        assertTrue(AppDriver.awaitNext(my) instanceof LoginActivity);
        assertEquals("", account().get("mobileNum").getAsString());
        // The phone number is emptied both in the server's account and in the local user record
        // stored for the email.
        assertEquals("", DBUtils.getUserInfoLocalDB(AppDriver.app(), "driver1@example.com").PhoneNumber);
    }

    /**
     * Opens a left-menu entry and returns the screen it starts; the action must be in
     * getMainLeftMenuList, since its index there picks the child view, and the call waits until
     * any loading dialog is gone.
     */
    public static Activity fromLeftMenu(MainActivity main, MainMenuActionEnum action) {
        AppDriver.pass(1100);
        ViewGroup entries = main.findViewById(R.id.lin_LeftMenu_List_Container);
        entries.getChildAt(main.getMainLeftMenuList().indexOf(action)).performClick();
        AppDriver.idle();
        Activity a = AppDriver.awaitNext(main);
        assertTrue(AppDriver.await(() -> !(AppDriver.dialog() instanceof LoadingDialog)));
        return a;
    }

    private static UserProfileActivity profile(MainActivity main) {
        return (UserProfileActivity) fromLeftMenu(main, MainMenuActionEnum.USER_PROFILE);
    }

    @Test
    public void smsAlertSettingsAreReadAndChangedForTheEv() {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2002");
        // Car c-2002 is the one whose SMS alert screen offers the charge alert that the shared
        // routine turns off and saves.
        AccountLegacyTest.chargeAlertOffAndSaved(fromLeftMenu(main, MainMenuActionEnum.SMS_NOTIFICATION));
    }

    @Test
    public void userProfileIsReadChangedAndSavedWithItsPhoto() throws Exception {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        UserProfileActivity p = profile(main);
        CommonToggleButton walkAway = p.findViewById(R.id.toggle_UserProfileActivity_WalkAwayLock);
        // The server's profile starts with walk-away lock off, so one click turns it on.
        assertFalse(walkAway.isChecked());
        walkAway.findViewById(R.id.rel_CommonToggleButton).performClick();
        // a picture from the gallery
        File png = new File(AppDriver.app().getFilesDir(), "pick.png");
        // Writes a 40 by 40 PNG into the app's files directory so the gallery result below can
        // point at a real file.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver.tap(p, R.id.rel_UserProfileActivity_UserImage);
        // The photo dialog's gallery button starts a pick screen, which is answered below with the
        // file's URI as RESULT_OK, as a gallery would.
        AppDriver.dialog().findViewById(R.id.btn_CustomDialog_Gallery).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.tap(p, R.id.btn_BottomButton);
        assertTrue(AppDriver.await(p::isFinishing));

        // After saving, the server holds two profile entries under key "1" for the car.
        JsonArray saved = StubServer.store().car("c-2001").getAsJsonObject("profiles").getAsJsonArray("1");
        assertEquals(2, saved.size());
        // The saved walk-away lock is also stored locally as 1, next to the picked image.
        assertEquals(1, DBUtils.getUserProfile(AppDriver.app()).getDoor_Trunk_WalkAwayLock());
        assertNotNull(DBUtils.getProfileImage(AppDriver.app()));
        // opened again, the screen shows what the server holds
        UserProfileActivity again = profile(main);
        // Reopened, the screen shows the walk-away lock as the server now holds it, switched on.
        assertTrue(((CommonToggleButton) again.findViewById(R.id.toggle_UserProfileActivity_WalkAwayLock)).isChecked());
    }

    private static void toggle(Activity a, int id) {
        // Clicks the inner rel_CommonToggleButton view, as the profile test does, rather than the
        // toggle's outer view.
        a.findViewById(id).findViewById(R.id.rel_CommonToggleButton).performClick();
    }

    @Test
    public void welcomeLightOffOnDoorUnlockSavesDriverApproachOffToo() {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        UserProfileActivity p = profile(main);
        // Clicks door unlock, then driver approach, then door unlock again; the assertion below
        // expects driver approach off once door unlock has been toggled back, whatever the second
        // click set.
        toggle(p, R.id.toggle_UserProfileActivity_WelcomeMirror_DoorUnlock);
        toggle(p, R.id.toggle_UserProfileActivity_WelcomeMirror_DriverApproach);
        toggle(p, R.id.toggle_UserProfileActivity_WelcomeMirror_DoorUnlock);
        assertFalse(((CommonToggleButton) p.findViewById(R.id.toggle_UserProfileActivity_WelcomeMirror_DriverApproach)).isChecked());
        AppDriver.tap(p, R.id.btn_BottomButton);
        assertTrue(AppDriver.await(p::isFinishing));

        JsonObject file = null;
        // Picks the entry whose category is "00"; its setupFile is Base64 of a JSON object, and if
        // several entries match the last one wins.
        for (JsonElement e : StubServer.store().car("c-2001").getAsJsonObject("profiles").getAsJsonArray("1")) {
            if ("00".equals(e.getAsJsonObject().get("category").getAsString())) {
                file = JsonParser.parseString(new String(Util.base64Decode(e.getAsJsonObject().get("setupFile").getAsString()))).getAsJsonObject();
            }
        }
        assertNotNull(file);
        // The saved settings file holds 0 for both keys, so the driver-approach light was turned
        // off along with the door-unlock light.
        assertEquals(0, file.get("setting.usm.welcomeMirrorLight.enableonDoorUnlock").getAsInt());
        assertEquals(0, file.get("setting.usm.welcomeMirrorLight.enableonDriverApproach").getAsInt());
    }
}
