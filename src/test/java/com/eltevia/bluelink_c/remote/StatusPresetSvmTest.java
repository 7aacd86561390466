/*
 * Drives the app under Robolectric from a signed-in main screen for car c-2001 and checks three
 * flows against StubServer: the status detail screen, saving an engine-start option, and the
 * surround-view images. Each test reaches a screen with the Car and AppDriver helpers and enters
 * the PIN "1234" on the right-hand PIN prompt. It then polls with await until the change shows in
 * the app's UI, its local DB (DBUtils) or the server's JSON for the car.
 */
package com.eltevia.bluelink_c.remote;

import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.pass;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static com.eltevia.bluelink_c.AppDriver.texts;
import static com.eltevia.bluelink_c.remote.Car.back;
import static com.eltevia.bluelink_c.remote.Car.press;
import static com.eltevia.bluelink_c.remote.Car.rightPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.svm.SvmViewActivity;
import com.eltevia.bluelink_c.ui.vehiclestatus.VehicleStatusActivity;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui_new.EngineStartActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.eltevia.bluelink_c.util.DBUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Vehicle status, engine-start presets and surround view, each from the main screen on the account server. */
@RunWith(RobolectricTestRunner.class)
public class StatusPresetSvmTest {

    @After
    public void resetServer() {
        // JUnit runs this after every test, pass or fail, so a server left running by one test is
        // stopped before the next begins.
        StubServer.stop();
    }

    @Test
    public void statusScreenRefreshesShowsAndStoresTheCarsStatus() {
        MainActivity main = Car.mainAccount("c-2001");
        // The test edits the JSON object that Car.status returns for the car before the app asks
        // for it, so the refresh below is expected to bring back 23456.
        Car.status("c-2001").getAsJsonObject("odometer").addProperty("value", 23456);
        // Lets 1,100 ms pass before the tap, as the other main-screen taps in these tests do.
        pass(1_100);
        tap(main, R.id.lin_StatusPanel_GoDetail);
        Activity status = awaitNext(main);
        assertTrue(status instanceof VehicleStatusActivity);
        // The header's right button starts the refresh, and the request only goes out after the
        // PIN prompt that rightPin answers.
        tap(status, R.id.btn_CommonGNB_Right);
        rightPin(status, "1234");
        // The odometer is shown with a thousands separator, so 23456 must appear as "23,456"
        // somewhere in the decor view's text.
        assertTrue(await(() -> texts(status.getWindow().getDecorView()).contains("23,456")));
        // The refreshed result is also written to the local DB, where the odometer stays the plain
        // number.
        assertEquals(23456, DBUtils.getVehicleStatusResult(status).getStatus().getOdometer());
    }

    @Test
    public void presetSavedInSendModeGoesBackToMainWhichSendsIt() {
        MainActivity main = Car.mainAccount("c-2001");
        JsonObject st = Car.status("c-2001");
        press(main, Instruction.ENGINE_START);
        // Confirms the dialog that the engine-start action raises; the options screen is expected
        // to open after it.
        Car.answer(true);
        Activity options = awaitNext(main);
        assertTrue(options instanceof EngineStartActivity);
        Car.flip(options, R.id.toggle_EngineStartActivity_Defrost);
        tap(options, R.id.btn_EngineStartActivity_Save);
        // In this mode Save only finishes the options screen and stores the choice locally; no
        // command is sent yet.
        assertTrue(options.isFinishing());
        assertTrue(DBUtils.getEngineStartOption(main).isDefrost());
        // Back on the main screen the stored option is sent once the PIN is given, and the
        // server's status JSON is polled until engine and defrost both read true.
        back(options, main);
        rightPin(main, "1234");
        assertTrue(await(() -> st.get("engine").getAsBoolean() && st.get("defrost").getAsBoolean()));
    }

    @Test
    public void surroundViewImagesAreFetchedShownAndStored() {
        MainActivity main = Car.mainAccount("c-2001");
        Car.bottom(main, MainMenuActionEnum.SURROUND_VIEW);
        Activity svm = awaitNext(main);
        assertTrue(svm instanceof SvmViewActivity);
        rightPin(svm, "1234");
        // The surround-view data is stored only after the PIN-guarded fetch, so the test waits for
        // it before checking the pager adapter and the last-update text.
        assertTrue(await(() -> DBUtils.getSvmInfo(svm) != null));
        assertNotNull(((androidx.viewpager.widget.ViewPager) svm.findViewById(R.id.viewPager_SvmViewActivity)).getAdapter());
        assertTrue(texts(svm.findViewById(R.id.txt_SvmViewActivity_LastUpdateTime_suffix)).length() > 0);
    }
}
