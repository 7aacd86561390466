/*
 * Covers what follows a successful sign-in on the account tab: the list of the account's cars, the
 * help screen that comes before the main screen, the main screen of the chosen car, and reloading
 * the list after a token refresh. Three accounts on StubServer give the three paths: driver1 has
 * three cars, friend2 one shared car that is picked without a choice, and newbie3 none, which
 * leads to car registration. The screens are driven with AppDriver helpers, and on failure each
 * assertion prints the visible screen text.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.carIndex;
import static com.eltevia.bluelink_c.AppDriver.carRows;
import static com.eltevia.bluelink_c.AppDriver.signInAccount;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.ble.RegisterVehicleActivity;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** Job 5: the car list after sign-in, the help on first use, the main screen of the chosen car. */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    @Test
    public void theAccountsCarsAreListedAndAChosenCarOpensOnTheMainScreenAfterTheHelp() {
        SelectVehicleActivity select = (SelectVehicleActivity) signInAccount("driver1@example.com", "Drive123");
        List<View> rows = carRows(select);
        // driver1 has three cars, so the list must hold exactly three rows; their texts are joined
        // to check each name and plate, shown as name, two spaces, then the plate in brackets.
        assertEquals(3, rows.size());
        String list = AppDriver.texts(rows.get(0)) + AppDriver.texts(rows.get(1)) + AppDriver.texts(rows.get(2));
        assertTrue(list, list.contains("Sedan  [A-12345]") && list.contains("Volt  [A-EV002]") && list.contains("Plug-in  [A-PH004]"));

        // carIndex gives the row of car c-2001; the click goes to the item view inside that row.
        rows.get(carIndex("c-2001")).findViewById(R.id.item_SelectVehicle).performClick();
        Activity help = awaitNext(select);
        assertTrue(AppDriver.screen(help), help instanceof HelpActivity);
        tap(help, R.id.btn_start);
        Activity main = awaitNext(help);
        assertTrue(main instanceof MainActivity);
        // Lets pending work finish so the main screen shows the car name and its status time
        // before its text is read.
        AppDriver.settle();
        String screen = AppDriver.screen(main);
        assertTrue(screen, screen.contains("Sedan  [A-12345]") && screen.contains("2024.01.01 08:00"));
    }

    @Test
    public void theCarListLoadsAfterTheTokenIsRefreshedInTheSession() {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        // The server's clock moves 2 × 3600 seconds; the app's stored token time is set back by 2
        // × 3600_000 milliseconds, the same two hours.
        StubServer.store().passTime(2 * 3600);
        // the app reads the wall clock, which the stand-in's clock has run ahead of: its token is as old
        PreferenceUtil.getInstance(main).setPreference("ccspTokenTime", String.valueOf(System.currentTimeMillis() - 2 * 3600_000L));
        // With both clocks agreeing that the token is two hours old, opening the car list has to
        // refresh it, and three rows show the list still loaded.
        tap(main, R.id.lin_MainActivity_CarName);
        assertEquals(3, carRows((SelectVehicleActivity) awaitNext(main)).size());
    }

    @Test
    public void aSharedCarAloneIsChosenByItself() {
        // friend2 has a single shared car, so the list screen moves on to the help screen without
        // a tap.
        Activity a = signInAccount("friend2@example.com", "Share456");
        assertTrue(AppDriver.screen(a), a instanceof SelectVehicleActivity);
        Activity next = awaitNext(a);
        // When nothing was started, the message shows the list screen so a failure reveals where
        // the app stopped.
        assertTrue(AppDriver.screen(next == null ? a : next), next instanceof HelpActivity);
    }

    @Test
    public void anAccountWithoutCarsIsSentToRegisterOne() {
        // newbie3 has no cars, so the list screen is expected to send it straight to registration.
        Activity a = signInAccount("newbie3@example.com", "Temp789");
        assertTrue(AppDriver.screen(a), a instanceof SelectVehicleActivity);
        Activity next = awaitNext(a);
        assertTrue(AppDriver.screen(next == null ? a : next), next instanceof RegisterVehicleActivity);
    }
}
