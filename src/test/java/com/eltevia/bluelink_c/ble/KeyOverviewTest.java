/*
 * Walks the side menu's key overview for a shared user and for an owner against StubServer. keys()
 * selects the digital-key tab and taps a count row to open the overview, and rowWith() finds a row
 * by its text in one of the overview's RecyclerViews; both tests build on these two helpers. The
 * shared-user test renames the car and checks the alias in the server's store. The owner test
 * opens the keys given, checks a key for a user without a phone, then revokes another key with a
 * PIN and checks the stored status and the screen's result.
 */
package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 3: the keys given and received, a key's detail and its revocation. */
@RunWith(RobolectricTestRunner.class)
public class KeyOverviewTest {

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so no test leaves StubServer running for the next.
        StubServer.stop();
    }

    /** The laid-out row of a list that shows {@code text}, or null. */
    static View rowWith(Activity a, int listId, String text) {
        RemoteShareWebTest.row(a.getWindow().getDecorView());
        RecyclerView list = a.findViewById(listId);
        // A screen without that list gives null rather than failing, so callers can poll with
        // await until it appears.
        if (list == null) {
            return null;
        }
        RemoteShareWebTest.row(list, 0);
        // Only the children the RecyclerView has attached are searched, so a row laid out of view
        // counts as absent; the first child whose texts contain text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The side menu's "digital key" tab, then one of its key counts: the key overview on that page. */
    static Activity keys(MainActivity main, int countRow) {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_keycount);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their tag, not their shown title; every tab tagged DIGITAL is
            // selected, and if none is, the selected tab stays as it was.
            if ("DIGITAL".equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        AppDriver.idle();
        AppDriver.tap(main, countRow);
        return AppDriver.awaitNext(main);
    }

    @Test
    public void sharedUserSeesTheKeyReceivedAndRenamesTheCar() {
        MainActivity main = AppDriver.toMainOnlyCar("friend2@example.com", "Share456");
        Activity keys = keys(main, R.id.lin_LeftMenu_KeyInfo_Get_Shared);
        // Polls for the row, since the list may still be empty when the screen first shows.
        assertTrue(AppDriver.screen(keys), AppDriver.await(() -> rowWith(keys, R.id.rcl_ive_got_key, "Sedan (GS1)") != null, 30_000));
        rowWith(keys, R.id.rcl_ive_got_key, "Sedan (GS1)").findViewById(R.id.item_SelectVehicle).performClick();
        Activity detail = AppDriver.awaitNext(keys);
        assertTrue(AppDriver.screen(detail), AppDriver.screen(detail).contains("driver1@example.com"));

        AppDriver.tap(detail, R.id.btn_CommonGNB_Right);
        ((android.widget.EditText) AppDriver.dialog().findViewById(R.id.edt_CustomDialog_RenameKey)).setText("Family car");
        AppDriver.answer(true);
        JsonObject car = StubServer.store().carByVin("TESTVIN0000000001");
        // Aliases are stored per user: the car's aliases object, keyed by the shared user's
        // e-mail, must hold the new name.
        assertTrue(AppDriver.await(() -> car.has("aliases") && "Family car".equals(car.getAsJsonObject("aliases").get("friend2@example.com").getAsString()), 20_000));
        assertTrue(AppDriver.screen(detail), AppDriver.await(() -> AppDriver.screen(detail).contains("Family car")));
    }

    @Test
    public void ownerSeesTheKeysGivenAndRevokesOne() throws Exception {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        // a key for a user who has no phone registered yet
        KeySharingTest.shareForAWeek(KeySharingTest.shareForm(main, "newbie3@example.com"));
        Activity keys = keys(main, R.id.lin_LeftMenu_KeyInfo_Master_Sharing);
        // the car's section opens on a tap and shows the keys given
        assertTrue(AppDriver.screen(keys), AppDriver.await(() -> rowWith(keys, R.id.rcl_my_keys, "Sedan (GS1) [A-12345]") != null, 30_000));
        // Tapping the car's header row opens its section; the recipients' rows are looked up only
        // after idle.
        rowWith(keys, R.id.rcl_my_keys, "Sedan (GS1) [A-12345]").performClick();
        AppDriver.idle();
        android.widget.TextView device = rowWith(keys, R.id.rcl_my_keys, "newbie3@example.com").findViewById(R.id.tv_key_name_1);
        // newbie3 has no phone registered, so the device label must show the no-device text rather
        // than a device name.
        assertEquals(keys.getString(R.string.SectionedExpandableGridAdpater_NoDevice), device.getText().toString());
        rowWith(keys, R.id.rcl_my_keys, "newbie3@example.com").performClick();
        Activity newbie = AppDriver.awaitNext(keys);
        assertTrue(AppDriver.screen(newbie), AppDriver.screen(newbie).contains("newbie3@example.com"));
        // Returns to the overview so the next row lookup runs on the keys screen.
        newbie.onBackPressed();
        rowWith(keys, R.id.rcl_my_keys, "friend2@example.com").performClick();
        Activity detail = AppDriver.awaitNext(keys);
        assertTrue(AppDriver.screen(detail), AppDriver.screen(detail).contains("friend2@example.com"));

        AppDriver.tap(detail, R.id.btn_CommonGNB_Right);
        AppDriver.answer(true);
        // The revoke needs the yes answer and then the PIN before the success dialog can appear.
        KeySharingTest.pin(detail, "1234");
        assertTrue(AppDriver.screen(detail), AppDriver.await(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.BleMyKeysDetailActivity_SuccessRevoke)), 30_000));
        JsonObject key = StubServer.store().keys().get(0).getAsJsonObject();
        assertEquals("C", key.get("status").getAsString());
        AppDriver.answer(true);
        // Once the success dialog is answered, the detail screen's result carries the revoked
        // key's id under RevokeVirtualKeyId.
        assertNotNull(shadowOf(detail).getResultIntent().getStringExtra("RevokeVirtualKeyId"));
    }
}
