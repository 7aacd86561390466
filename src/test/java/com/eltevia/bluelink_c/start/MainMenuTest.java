/*
 * Checks what the main screen of a signed-in car opens: every bottom button and left-menu entry
 * except sharing and calibration, the help page, the car-name tap, the customer-centre call and
 * logout. Taps are made on Robolectric activities, and started() reads the next screen the app
 * asked for from the application's shadow, so each tap is checked by class name without running
 * the target screen. Most taps come after pass(1_100), and the menu loop first lets 31 seconds
 * pass.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.answer;
import static com.eltevia.bluelink_c.AppDriver.app;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.pass;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static com.eltevia.bluelink_c.AppDriver.toMainAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** Job 6: the main screen's menus, the car-name tap, the customer centre and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    /** The screen that the last tap asked for. */
    private static String started() {
        // Returns the target class name, or String.valueOf(i) otherwise, which is "null" when
        // nothing was started, so assertEquals shows what happened.
        Intent i = shadowOf(app()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName();
    }

    @Test
    public void theMenusOpenTheirScreens() {
        MainActivity main = toMainAccount("driver1@example.com", "Drive123", "c-2001");
        pass(31_000); // past the remote-command window that guards some entries
        // The four slot ids are matched by index to the bottom list, so the list may hold at most
        // four entries or slots[i] goes out of range.
        List<MainMenuActionEnum> bottom = main.getMainBottomButtonList();
        int[] slots = {R.id.lin_MainActivity_BottomButton_1, R.id.lin_MainActivity_BottomButton_2,
                R.id.lin_MainActivity_BottomButton_3, R.id.lin_MainActivity_BottomButton_4};
        for (int i = 0; i < bottom.size(); i++) {
            if (bottom.get(i) != MainMenuActionEnum.SHARING) { // sharing asks first
                // Lets 1.1 seconds pass before each tap, as the other tests do before their
                // main-screen taps.
                pass(1_100);
                tap(main, slots[i]);
                // The started class must equal the entry's getTargetActivity, and the entry's name
                // is the failure message.
                assertEquals(bottom.get(i).toString(), bottom.get(i).getTargetActivity().getName(), started());
            }
        }
        List<MainMenuActionEnum> left = main.getMainLeftMenuList();
        ViewGroup entries = main.findViewById(R.id.lin_LeftMenu_List_Container);
        // The container holds one child per left-menu entry in list order, so child i belongs to
        // left.get(i).
        assertEquals(left.size(), entries.getChildCount());
        for (int i = 0; i < left.size(); i++) {
            if (left.get(i) == MainMenuActionEnum.CALIBRATION) {
                continue; // scans only near the car over BLE
            }
            pass(1_100);
            entries.getChildAt(i).performClick();
            // Runs the work the click posted so that the screen it starts is recorded before
            // started() reads it.
            AppDriver.idle();
            assertEquals(left.get(i).toString(), left.get(i).getTargetActivity().getName(), started());
        }
        pass(1_100);
        tap(main, R.id.rel_SubMenuLayout_Help);
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Builds the help screen from the very intent the tap produced, to check that its web view
        // loads the default help URL.
        HelpActivity page = org.robolectric.Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(AppConfig.ServerUrl.getDefaultHelpUrl(), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theCarNameLeadsBackToTheCarList() {
        MainActivity main = toMainAccount("driver1@example.com", "Drive123", "c-2002");
        tap(main, R.id.lin_MainActivity_CarName);
        // The car-name tap starts the list for a result, so the intent is read from main's shadow
        // of started-for-result calls.
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectVehicleActivity.class.getName(), i.getComponent().getClassName());
        // The extra tells the list it came from the main screen; 0 is returned if the extra is
        // missing.
        assertEquals(SelectVehicleActivity.FROM_MAIN_ACTIVITY, i.getIntExtra(SelectVehicleActivity.EXTRA_FROM_ACTIVITY, 0));
    }

    @Test
    public void theCustomerCentreOffersTheCall() {
        MainActivity main = toMainAccount("driver1@example.com", "Drive123", "c-2001");
        pass(1_100);
        tap(main, R.id.rel_SubMenuLayout_CustomerCenter);
        assertNotNull(dialog());
        // The shown dialog must contain the customer-centre number from AppConfig.
        assertTrue(AppDriver.screen(main).contains(AppConfig.getCenterNumber()));
        answer(true);
        Intent call = shadowOf(app()).getNextStartedActivity();
        // Agreeing starts a screen whose data is a tel: URI holding that same number.
        assertEquals("tel:" + AppConfig.getCenterNumber(), String.valueOf(call.getData()));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        MainActivity main = toMainAccount("driver1@example.com", "Drive123", "c-2001");
        pass(1_100);
        tap(main, R.id.rel_SubMenuLayout_Logout);
        answer(true);
        // Confirming the logout starts the login screen, clears the stored access token to an
        // empty string and finishes the main screen.
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals("", PreferenceUtil.getInstance(main).getPreference("ccspAccessToken"));
        assertTrue(main.isFinishing());
    }
}
