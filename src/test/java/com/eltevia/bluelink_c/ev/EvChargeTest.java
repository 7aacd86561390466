package com.eltevia.bluelink_c.ev;

import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.texts;
import static com.eltevia.bluelink_c.remote.Car.rightPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui.ev.OSc_DrivingHistoryActivity;
import com.eltevia.bluelink_c.ui.ev.OSc_TargetChargeActivity;
import com.eltevia.bluelink_c.ui.ev.ReserveChargeAirConditionActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** EV screens on the account server with the EV car c-2002. */
@RunWith(RobolectricTestRunner.class)
public class EvChargeTest {

    @After
    public void resetServer() {
        StubServer.stop();
    }

    /** The EV car reported as the kind whose menu offers target charge and driving history (tmuType 4th letter F). */
    private static MainActivity fuelCellMain() {
        AppDriver.startServer();
        Car.record("c-2002").getAsJsonObject("tmuInfo").addProperty("tmuType", "002F;RN22;VSM;ABS");
        return Car.mainAccount("c-2002");
    }

    @Test
    public void reservationScreenReadsTheCarsScheduleAndSendsItBack() {
        MainActivity main = Car.mainAccount("c-2002");
        Car.bottom(main, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE);
        rightPin(main, "1234");
        Activity reserve = awaitNext(main);
        assertTrue(reserve instanceof ReserveChargeAirConditionActivity);
        AppDriver.pass(1_000);
        Car.record("c-2002").remove("reservation");
        Car.tapText(reserve, reserve.getString(R.string.EngineStartActivity_SendToCar));
        assertTrue(await(() -> Car.record("c-2002").has("reservation")
                && Car.record("c-2002").getAsJsonObject("reservation").has("reservChargeInfo")));
    }

    @Test
    public void targetChargeIsReadAndSet() {
        MainActivity main = fuelCellMain();
        main.onMainMenuActionClick(MainMenuActionEnum.TARGET_CHARGE);
        Activity target = awaitNext(main);
        assertTrue(target instanceof OSc_TargetChargeActivity);
        rightPin(target, "1234");
        SeekBar fast = target.findViewById(R.id.seek_TargetCharge_FastCharging);
        assertTrue(await(() -> texts(target.findViewById(R.id.tv_OScTargetCharge_FastCharging)).contains("90")));
        fast.setProgress(1);
        Car.tapText(target, target.getString(R.string.EngineStartActivity_SendToCar));
        assertTrue(await(() -> Car.record("c-2002").getAsJsonObject("reservation").getAsJsonArray("targetSOClist")
                .get(0).getAsJsonObject().get("targetSOClevel").getAsInt() == 60));
    }

    @Test
    public void drivingHistoryShowsTheCarsDays() {
        MainActivity main = fuelCellMain();
        main.onMainMenuActionClick(MainMenuActionEnum.DRIVING_HISTORY);
        Activity history = awaitNext(main);
        assertTrue(history instanceof OSc_DrivingHistoryActivity);
        rightPin(history, "1234");
        assertTrue(await(() -> ((android.view.ViewGroup) history.findViewById(R.id.lin_DrivingHistory_DetailList)).getChildCount() == 2));
        assertEquals(android.view.View.GONE, history.findViewById(R.id.lin_DrivingHistory_NoData).getVisibility());
    }
}
