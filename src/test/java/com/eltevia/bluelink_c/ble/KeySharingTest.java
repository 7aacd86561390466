/*
 * Drives the app through Robolectric to share a Bluetooth key and to handle key requests, then
 * checks the result in StubServer's store as well as on screen. shareForm walks from the main menu
 * through the scan screen to the share form. pickEnd and pin fill in the date popup and the PIN
 * pad, and shareForAWeek chains them into a finished share. request seeds a key request into the
 * store before sign-in, and row reads one laid-out row of a list. tearDown stops the server after
 * every test.
 */
package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.ble.ChooseDatePopupActivity;
import com.eltevia.bluelink_c.ui.ble.ShareKeyActivity;
import com.eltevia.bluelink_c.ui.widget.CustomDatePicker;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StubServer;

/** Job 2: sharing a key (scan the other user's code, period and permissions) and answering key requests. */
@RunWith(RobolectricTestRunner.class)
public class KeySharingTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no test inherits a running server from the one
        // before.
        StubServer.stop();
    }

    static boolean dialogSays(Activity a, int text) {
        // Returns false when no dialog is up. Otherwise it looks for the resource's text among all
        // texts under the dialog's decor view, so the text may sit anywhere in the dialog.
        return AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(a.getString(text));
    }

    /** The owner's share form for the user whose QR code is scanned on the sharing screen. */
    static ShareKeyActivity shareForm(String scannedUser) {
        return shareForm(AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001"), scannedUser);
    }

    static ShareKeyActivity shareForm(MainActivity main, String scannedUser) {
        // The sharing menu item opens a chooser dialog, and its Bluetooth-share button starts the
        // scan screen that awaitNext returns.
        main.onMainMenuActionClick(MainMenuActionEnum.SHARING);
        AppDriver.dialog().findViewById(R.id.btn_ble_share).performClick();
        Activity sharing = AppDriver.awaitNext(main);
        // Feeds scannedUser to the scan screen as a decoded QR code; the dialog that follows
        // offers the share-key button clicked next.
        Scanner.show(sharing, scannedUser);
        AppDriver.dialog().findViewById(R.id.btn_sharekey).performClick();
        ShareKeyActivity share = (ShareKeyActivity) AppDriver.awaitNext(sharing);
        // The form counts as ready only once "Sedan" shows on it; the screen dump serves as the
        // failure message.
        assertTrue(AppDriver.screen(share), AppDriver.await(() -> AppDriver.screen(share).contains("Sedan"), 20_000));
        AppDriver.settle();
        return share;
    }

    /** The period's end, picked on the date popup as the user scrolls to {@code days} from now. */
    static void pickEnd(ShareKeyActivity share, int days) throws Exception {
        AppDriver.tap(share, R.id.lin_ShareKeyActivity_EndDate);
        ChooseDatePopupActivity popup = (ChooseDatePopupActivity) AppDriver.awaitNext(share);
        // The target date is today plus days. For example, days 7 on the 28th of a 30-day month
        // gives the 5th of the next month, because Calendar.add carries over into the month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        CustomDatePicker picker = popup.findViewById(R.id.datePicker_ChooseDatePopup);
        // The picker reports a pick through its private onDatePickedListener, so calling that
        // listener directly picks the date without scrolling the wheels.
        java.lang.reflect.Field f = CustomDatePicker.class.getDeclaredField("onDatePickedListener");
        f.setAccessible(true);
        ((CustomDatePicker.OnDatePickedListener) f.get(picker)).onDatePicked(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Confirming closes the popup, and returnResult then hands its result back to the share
        // form.
        AppDriver.tap(popup, R.id.right_button);
        AppDriver.returnResult(popup, share);
    }

    static void pin(Activity from, String pin) {
        // The PIN pad is the screen most recently started from the calling screen.
        Activity p = AppDriver.awaitNext(from);
        int[] keys = {R.id.btn_VirtualKeyboard_0, R.id.btn_VirtualKeyboard_1, R.id.btn_VirtualKeyboard_2,
                R.id.btn_VirtualKeyboard_3, R.id.btn_VirtualKeyboard_4, R.id.btn_VirtualKeyboard_5,
                R.id.btn_VirtualKeyboard_6, R.id.btn_VirtualKeyboard_7, R.id.btn_VirtualKeyboard_8,
                R.id.btn_VirtualKeyboard_9};
        for (char ch : pin.toCharArray()) {
            // Each digit indexes its key, e.g. '4' - '0' is 4, which selects
            // btn_VirtualKeyboard_4; pin must therefore hold digits only.
            AppDriver.tap(p, keys[ch - '0']);
        }
        // The pad finishes itself once the full PIN is entered, and only then is its result handed
        // back to the calling screen.
        assertTrue(AppDriver.screen(p), AppDriver.await(p::isFinishing, 20_000));
        AppDriver.returnResult(p, from);
    }

    /** The newest key given to {@code email}. */
    static JsonObject keyOf(String email) {
        // Scans every key in store order and keeps the last match, so when one user has several
        // keys the one listed last wins; returns null if none matches.
        JsonObject key = null;
        for (JsonElement e : StubServer.store().keys()) {
            if (email.equals(e.getAsJsonObject().get("userId").getAsString())) {
                key = e.getAsJsonObject();
            }
        }
        return key;
    }

    /** Shares for a week with all permissions, past the PIN, and closes the success message. */
    static void shareForAWeek(ShareKeyActivity share) throws Exception {
        pickEnd(share, 7);
        ((CheckBox) share.findViewById(R.id.chk_ShareKeyActivity_SelectAll)).setChecked(true);
        AppDriver.tap(share, R.id.btn_BottomButton);
        pin(share, "1234");
        // Success is read from the dialog text. answer(true) dismisses the dialog, after which the
        // form must have set RESULT_OK.
        assertTrue(AppDriver.screen(share), AppDriver.await(() -> dialogSays(share, R.string.ShareKeyActivity_ActionSuccess), 30_000));
        AppDriver.answer(true);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void ownerSharesAKeyWithAScannedUser() throws Exception {
        shareForAWeek(shareForm("newbie3@example.com"));
        JsonObject key = keyOf("newbie3@example.com");
        assertEquals("A", key.get("status").getAsString());
        assertTrue(key.getAsJsonArray("permission").size() > 0);
        // the key cloud holds the key under the owner's policy
        assertTrue(key.has("policyId"));
    }

    static JsonObject request(String from, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("requestId", "r-" + from.substring(0, 6));
        r.addProperty("vin", "TESTVIN0000000001");
        r.addProperty("fromUserId", from);
        r.addProperty("toUserId", "driver1@example.com");
        r.addProperty("requestMsg", "please");
        r.addProperty("requestDate", "20240106100000");
        r.addProperty("status", status);
        // The request is added to the store before the app lists requests, and the returned object
        // is the one the test later polls for status changes.
        StubServer.store().keyRequests().add(r);
        return r;
    }

    static android.view.View row(Activity a, int listId, int index) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(listId);
        return RemoteShareWebTest.row(list, index);
    }

    @Test
    public void ownerDeniesOneRequestAndAcceptsAnother() throws Exception {
        AppDriver.startServer();
        JsonObject fromNewbie = StubServer.store().keyRequests().get(0).getAsJsonObject();
        JsonObject fromFriend = request("friend2@example.com", "W");
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        AppDriver.tap(main, R.id.lin_LeftMenu_KeyInfo_Master_Requested);
        Activity requests = AppDriver.awaitNext(main);
        assertTrue(AppDriver.await(() -> AppDriver.screen(requests).contains("May I borrow the sedan?"), 20_000));

        row(requests, R.id.rcl_BleSharingList, 0).findViewById(R.id.btn_item_BleKeyRequestList_Deny).performClick();
        AppDriver.answer(true);
        assertTrue(AppDriver.await(() -> "R".equals(fromNewbie.get("status").getAsString()), 20_000));
        assertTrue(AppDriver.await(() -> !AppDriver.screen(requests).contains("May I borrow the sedan?"), 20_000));

        // Once the denied row is gone, row 0 holds the request added by request() above, so the
        // deny must come before this allow.
        row(requests, R.id.rcl_BleSharingList, 0).findViewById(R.id.btn_item_BleKeyRequestList_Allow).performClick();
        ShareKeyActivity accept = (ShareKeyActivity) AppDriver.awaitNext(requests);
        assertTrue(AppDriver.await(() -> AppDriver.screen(accept).contains("Sedan"), 20_000));
        AppDriver.settle();
        pickEnd(accept, 3);
        ((CheckBox) accept.findViewById(R.id.chk_ShareKeyActivity_SelectAll)).setChecked(true);
        AppDriver.tap(accept, R.id.btn_BottomButton);
        pin(accept, "1234");
        assertTrue(AppDriver.screen(accept), AppDriver.await(() -> dialogSays(accept, R.string.ShareKeyActivity_ActionSuccess), 30_000));
        assertEquals("A", fromFriend.get("status").getAsString());
        // the accepted key holds the period and actions chosen on the form
        JsonObject key = keyOf("friend2@example.com");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        // Only the yyyyMMdd part is compared (the first eight characters of endDate), so any time
        // of day stored after it is ignored.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(end.getTime()),
                key.getAsJsonObject("period").get("endDate").getAsString().substring(0, 8));
        // Select-all was ticked, so the key must carry more than two permissions.
        assertTrue(key.getAsJsonArray("permission").size() > 2);
    }

    @Test
    public void sharedUserCancelsItsOwnRequest() {
        AppDriver.startServer();
        JsonObject mine = request("friend2@example.com", "W");
        MainActivity main = AppDriver.toMainOnlyCar("friend2@example.com", "Share456");
        AppDriver.tap(main, R.id.lin_LeftMenu_KeyInfo_Shared_Requests);
        Activity requests = AppDriver.awaitNext(main);
        assertTrue(AppDriver.await(() -> AppDriver.screen(requests).contains("Wang Driver"), 20_000));
        // Cancelling asks for confirmation first and then for the requester's PIN, in that order.
        row(requests, R.id.rcl_BleMyRequest, 0).findViewById(R.id.btn_Item_BleMyRequest_Cancel).performClick();
        AppDriver.answer(true);
        pin(requests, "4321");
        // Polls the object that was added to the store until its status reads C.
        assertTrue(AppDriver.await(() -> "C".equals(mine.get("status").getAsString()), 20_000));
    }
}
