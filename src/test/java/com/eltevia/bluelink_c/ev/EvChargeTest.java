/*
 * Tests the EV schedule, target-charge and driving-history screens against the stub server under
 * Robolectric. Each car's JSON record from Car.record is both what the app reads and where sent
 * changes land. A test opens the schedule screen from a bottom button of the main screen, entering
 * the PIN on the first open. It changes rows through their setting screens with edit(), then sends
 * and reopens with sendAndReread. It then checks both the server record and the reopened screen.
 * One test moves the default time zone to check which date a departure is shown for.
 */
package com.eltevia.bluelink_c.ev;

import static com.eltevia.bluelink_c.AppDriver.await;
import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.dialog;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static com.eltevia.bluelink_c.AppDriver.texts;
import static com.eltevia.bluelink_c.remote.Car.rightPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui.ev.OSc_ChargingClimateSettings;
import com.eltevia.bluelink_c.ui.ev.OSc_DrivingHistoryActivity;
import com.eltevia.bluelink_c.ui.ev.OSc_TargetChargeActivity;
import com.eltevia.bluelink_c.ui.ev.ReserveChargeActivity;
import com.eltevia.bluelink_c.ui.ev.ReserveChargeAirConditionActivity;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.eltevia.bluelink_c.user.AccountCcspTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Consumer;

import stubserver.StubServer;

/** EV screens on the account server: the fuel-cell car c-2002 and the plug-in hybrid c-2004 (their stand-in schedules: data.json "reservation"). */
@RunWith(RobolectricTestRunner.class)
public class EvChargeTest {

    @After
    public void resetServer() {
        // Runs after every test, so no server is left running into the next one.
        StubServer.stop();
    }

    /** c-2002 reported with power-type letter E (tmuType's 4th), an EV, instead of its F (fuel cell). */
    private static MainActivity ev() {
        AppDriver.startServer();
        // The record is changed after the server starts and before sign-in, so the app sees the EV
        // letter from its first load.
        Car.record("c-2002").getAsJsonObject("tmuInfo").addProperty("tmuType", "002E;RN22;VSM;ABS");
        return Car.mainAccount("c-2002");
    }

    /** The schedule screen from its bottom button on the main screen (PIN first while no control token is held). */
    private static Activity open(MainActivity main, MainMenuActionEnum button, boolean pin) {
        Car.bottom(main, button);
        // The PIN is needed only on the first open; sendAndReread reopens with pin false because
        // the control token is then held.
        if (pin) {
            rightPin(main, "1234");
        }
        Activity a = awaitNext(main);
        // Time passes and work settles so the screen has loaded its schedules before it is
        // returned.
        AppDriver.pass(1_000);
        AppDriver.settle();
        return a;
    }

    /** Row {@code rowId} of the schedule screen opens a setting screen: the user's change, Save, its result back. */
    private static void edit(Activity screen, int rowId, Consumer<Activity> change) {
        tap(screen, rowId);
        Activity sub = awaitNext(screen);
        AppDriver.pass(1_000);
        // The change is applied to the setting screen before Save, and Save must finish that
        // screen.
        change.accept(sub);
        Car.tapText(sub, sub.getString(R.string.Common_Save));
        assertTrue(AppDriver.screen(sub), sub.isFinishing());
        // The setting screen's result is handed to the schedule screen, as Android would do when
        // the setting screen closes.
        AppDriver.returnResult(sub, screen);
    }

    /** Sends with the screen's bottom button, confirms the success message, and reads the schedules anew. */
    private static Activity sendAndReread(MainActivity main, Activity screen, int button, MainMenuActionEnum open) {
        Car.tapText(screen, screen.getString(button));
        // Waits until a dialog shows the reserve-success text.
        assertTrue(await(() -> dialog() != null && texts(dialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.sendtocar_reserve_success))));
        // Answering the dialog closes it; the schedule screen must then be finishing.
        AppDriver.answer(true);
        assertTrue(screen.isFinishing());
        // The app waits before the screen is reopened, so the new read shows what was sent.
        Car.wait30s(main);
        return open(main, open, false);
    }

    private static JsonObject slot(String carId, String name) {
        // Each schedule slot sits under reservation, then its slot name, then
        // reservChargeInfoDetail.
        return Car.record(carId).getAsJsonObject("reservation").getAsJsonObject(name).getAsJsonObject("reservChargeInfoDetail");
    }

    private static boolean checked(Activity a, int id) {
        android.view.View v = a.findViewById(id);
        // A toggle may be the app's CommonToggleButton or a platform CompoundButton; both report
        // isChecked.
        return v instanceof CommonToggleButton ? ((CommonToggleButton) v).isChecked() : ((android.widget.CompoundButton) v).isChecked();
    }

    @Test
    public void evDepartureIsChangedOnItsSettingScreenSentAndReadBack() {
        MainActivity main = ev();
        Activity reserve = open(main, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE, true);
        assertTrue(reserve instanceof ReserveChargeAirConditionActivity);
        assertTrue(texts(reserve.findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureTime1)).contains("07:30"));
        // Tapping the Saturday toggle adds day 6, so slot one's days are sent as [1,3,5,6].
        edit(reserve, R.id.lin_ReserveChargeAirConditionActivity_Set1,
                s -> tap(s, R.id.toggle_ReserveChargeAirConditionSettingActivity_Saturday));
        Activity again = sendAndReread(main, reserve, R.string.EngineStartActivity_SendToCar, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE);
        assertEquals("[1,3,5,6]", slot("c-2002", "reservChargeInfo").getAsJsonObject("reservInfo").get("day").toString());
        // the second slot goes along unchanged
        assertEquals("[0,6]", slot("c-2002", "reserveChargeInfo2").getAsJsonObject("reservInfo").get("day").toString());
        // Slot one's departure toggle is still on after the read-back.
        assertTrue(checked(again, R.id.toggle_ReserveChargeAirConditionActivity_Departure1));
    }

    @Test
    public void fuelCellDepartureScheduleAndClimateAreEachChangedSentAndReadBack() {
        // Without ev() the car keeps its fuel-cell letter, so the bottom button opens
        // OSc_ChargingClimateSettings.
        MainActivity main = Car.mainAccount("c-2002");
        Activity settings = open(main, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE, true);
        assertTrue(settings instanceof OSc_ChargingClimateSettings);
        assertTrue(texts(settings.findViewById(R.id.tv_OScChargingClimateSettings_DepartureTime)).contains("07:30"));
        assertTrue(texts(settings.findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnSchedule1)).contains("11:00"));
        // Three setting screens are each saved in turn, and all of their changes go out in the one
        // send that follows.
        edit(settings, R.id.lin_OscChargingClimateSettings_Set1, s -> tap(s, R.id.toggle_DepartureTimeSettings_Departure1_Week6));
        edit(settings, R.id.lin_OscChargingClimateSettings_Set2, s -> tap(s, R.id.rbt_OScChargeOnSchedule_Now));
        edit(settings, R.id.lin_OscChargingClimateSettings_Set3, s -> Car.flip(s, R.id.toggle_AirTemperature_Defrost));
        Activity again = sendAndReread(main, settings, R.string.EngineStartActivity_SendToCar, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE);
        assertEquals("[1,3,5,6]", slot("c-2002", "reservChargeInfo").getAsJsonObject("reservInfo").get("day").toString());
        // Choosing Charge Now on the off-peak screen is expected to arrive as offPeakPowerFlag 1.
        assertEquals(1, Car.record("c-2002").getAsJsonObject("reservation").getAsJsonObject("offpeakPowerInfo").get("offPeakPowerFlag").getAsInt());
        assertTrue(slot("c-2002", "reservChargeInfo").getAsJsonObject("reservFatcSet").get("defrost").getAsBoolean());
        assertTrue(again.findViewById(R.id.tv_OScChargingClimateSettings_DepartureTime_week6).isEnabled());
        assertEquals(again.getString(R.string.OSc_ChargeOnScheduleActivity_ChargeNow),
                texts(again.findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnScheduleFlag)).replaceAll("^ \\[|\\]$", ""));
        assertTrue(texts(again.findViewById(R.id.tv_OScChargingClimateSettings_Defrost)).contains(again.getString(R.string.Common_On)));
    }

    @Test
    public void aFirstOffPeakWindowIsSavedAndSent() {
        AppDriver.startServer();
        // With no offpeakPowerInfo in the record, the send must create the first window.
        Car.record("c-2002").getAsJsonObject("reservation").remove("offpeakPowerInfo");
        MainActivity main = Car.mainAccount("c-2002");
        Activity settings = open(main, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE, true);
        edit(settings, R.id.lin_OscChargingClimateSettings_Set2, s -> {
            Calendar six = Calendar.getInstance();
            // HOUR is the 12-hour field, so AM_PM is set as well to get 06:00, which reaches the
            // server as "0600".
            six.set(Calendar.HOUR, 6);
            six.set(Calendar.MINUTE, 0);
            six.set(Calendar.AM_PM, Calendar.AM);
            ((CustomTimePicker) s.findViewById(R.id.timePicker_OScChargeOnSchedule_EndTime)).setTime(six);
            tap(s, R.id.rbt_OScChargeOnSchedule_Now);
        });
        sendAndReread(main, settings, R.string.EngineStartActivity_SendToCar, MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE);
        JsonObject offPeak = Car.record("c-2002").getAsJsonObject("reservation").getAsJsonObject("offpeakPowerInfo");
        assertEquals(1, offPeak.get("offPeakPowerFlag").getAsInt());
        assertEquals("0600", offPeak.getAsJsonObject("offPeakPowerTime1").getAsJsonObject("endtime").get("time").getAsString());
    }

    @Test
    public void anAfternoonDepartureStillAheadTodayIsShownForToday() {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is about ten in the morning now, before a departure at 3 PM every day
        long minutes = ((600 - System.currentTimeMillis() / 60_000) % 1440 + 1440) % 1440;
        // Offsets over 12 hours wrap to negative, so 1140 becomes −300 minutes (UTC−5), where
        // 15:00 UTC is 10:00 local; SimpleTimeZone takes milliseconds.
        TimeZone.setDefault(new SimpleTimeZone((int) (minutes > 720 ? minutes - 1440 : minutes) * 60_000, "morning"));
        try {
            AppDriver.startServer();
            JsonObject info = slot("c-2002", "reservChargeInfo").getAsJsonObject("reservInfo");
            // Every day from 0 to 6 is set, so a departure falls on today whatever the weekday.
            info.add("day", new Gson().toJsonTree(new int[]{0, 1, 2, 3, 4, 5, 6}));
            // Time "0300" in section 1 is the 3 PM departure named above; it is shown as 03:00.
            info.getAsJsonObject("time").addProperty("time", "0300");
            info.getAsJsonObject("time").addProperty("timeSection", 1);
            Activity settings = open(Car.mainAccount("c-2002"), MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE, true);
            assertTrue(texts(settings.findViewById(R.id.tv_OScChargingClimateSettings_DepartureTime)).contains("03:00"));
            // The expected date is formatted in the shifted default zone, so "today" matches the
            // screen's local day.
            assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()),
                    ((TextView) settings.findViewById(R.id.tv_DepartureTime_Date)).getText().toString());
        } finally {
            // The original zone is restored even if the asserts fail, so later tests keep the
            // normal clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void plugInHybridChargeScheduleIsChangedSavedAndReadBack() {
        MainActivity main = Car.mainAccount("c-2004");
        Activity reserve = open(main, MainMenuActionEnum.RESERVATION_CHARGE, true);
        assertTrue(reserve instanceof ReserveChargeActivity);
        // Wednesday (Week3) is on when read; tapping it turns it off, so days [1,3,5] go out as
        // [1,5].
        assertTrue(checked(reserve, R.id.toggle_ReserveChargeActivity_Week3));
        tap(reserve, R.id.toggle_ReserveChargeActivity_Week3);
        // This screen sends with Common_Save, not Send to Car.
        Activity again = sendAndReread(main, reserve, R.string.Common_Save, MainMenuActionEnum.RESERVATION_CHARGE);
        assertEquals("[1,5]", slot("c-2004", "reservChargeInfo").getAsJsonObject("reservInfo").get("day").toString());
        assertTrue(!checked(again, R.id.toggle_ReserveChargeActivity_Week3) && checked(again, R.id.toggle_ReserveChargeActivity_Week5));
    }

    @Test
    public void targetChargeIsReadAndSet() {
        // Target charge is reached from the left menu, and the PIN is asked after the screen
        // opens.
        Activity target = AccountCcspTest.fromLeftMenu(Car.mainAccount("c-2002"), MainMenuActionEnum.TARGET_CHARGE);
        assertTrue(target instanceof OSc_TargetChargeActivity);
        rightPin(target, "1234");
        SeekBar fast = target.findViewById(R.id.seek_TargetCharge_FastCharging);
        // The fast-charge label must first show the server's 90 before the bar is moved.
        assertTrue(await(() -> texts(target.findViewById(R.id.tv_OScTargetCharge_FastCharging)).contains("90")));
        // Progress step 1 is expected to arrive in the record as targetSOClevel 60.
        fast.setProgress(1);
        Car.tapText(target, target.getString(R.string.EngineStartActivity_SendToCar));
        assertTrue(await(() -> Car.record("c-2002").getAsJsonObject("reservation").getAsJsonArray("targetSOClist")
                .get(0).getAsJsonObject().get("targetSOClevel").getAsInt() == 60));
    }

    /** The driving-history screen of c-2002, with its driving days or none, past the PIN. */
    private static Activity history(boolean withDays) {
        AppDriver.startServer();
        if (!withDays) {
            // With drivingHistory removed, the server has no driving days for the car.
            Car.record("c-2002").remove("drivingHistory");
        }
        Activity history = AccountCcspTest.fromLeftMenu(Car.mainAccount("c-2002"), MainMenuActionEnum.DRIVING_HISTORY);
        assertTrue(history instanceof OSc_DrivingHistoryActivity);
        rightPin(history, "1234");
        return history;
    }

    @Test
    public void drivingHistoryShowsTheCarsDays() {
        Activity history = history(true);
        // Two rows are expected for the record's days, and the no-data panel is hidden.
        assertTrue(await(() -> ((android.view.ViewGroup) history.findViewById(R.id.lin_DrivingHistory_DetailList)).getChildCount() == 2));
        assertEquals(android.view.View.GONE, history.findViewById(R.id.lin_DrivingHistory_NoData).getVisibility());
    }

    @Test
    public void drivingHistoryWithoutDaysSaysSo() {
        Activity history = history(false);
        // The screen text is the failure message; the wait ends when the no-data text appears.
        assertTrue(AppDriver.screen(history), await(() -> AppDriver.screen(history).contains(history.getString(R.string.screens_driving_history_no_data))));
    }
}
