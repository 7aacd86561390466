/*
 * Edits one of two reserved-charge schedules: start time, weekdays, climate control on or off,
 * defrost, and temperature. getInitializeParameter reads both schedules from the Intent, picks the
 * one to edit by setType, and loads the temperature lists. setData needs the views bound in
 * initLayout and those lists, and copies the chosen schedule into the widgets. The Save button
 * runs setResultData, which rebuilds the HVAC and time/day objects from the widgets and stores
 * them in chargeInfo. It then checks them against the other schedule and returns chargeInfo with
 * RESULT_OK. The picker listener and the save step share tempIndex, tempUnit and tempValue.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.helper.ExistTempConvertManager;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.HvacInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfoDetail;
import com.eltevia.bluelink_c.network.model.ReservInfo;
import com.eltevia.bluelink_c.network.model.Time;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui.widget.CustomTemperaturePicker;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 예약충전 에어콘 설정 화면
 */
public class ReserveChargeAirConditionSettingActivity extends BaseActivity_CommonGNB {

    /**
     * Index into the padded temperature lists; index 0 is the blank entry added at the front, so 1
     * is the first real temperature.
     */
    int tempIndex = 1;
    /**
     * 0 selects the Celsius list and 1 selects the Fahrenheit list in initTemperatureView.
     */
    int tempUnit = 0;
    /**
     * 0 edits the first reservation and compares it with the second; any other value does the
     * reverse.
     */
    int setType = 0;


    LinearLayout climateLayout;
    CommonToggleButton climateToggle;
    CommonToggleButton defrostToggle;
    CustomTemperaturePicker tempPicker;
    /**
     * Text of the selected temperature, written unchanged into AirTempG2 on save.
     */
    String tempValue;
    ArrayList<String> celsiusValues, fahrenheitValues;

    CustomTimePicker timePicker;
    ToggleButton sundayToggle;
    ToggleButton mondayToggle;
    ToggleButton tuesdayToggle;
    ToggleButton wednesdayToggle;
    ToggleButton thursdayToggle;
    ToggleButton fridayToggle;
    ToggleButton saturdayToggle;
    /**
     * Filled Sunday first, so a button's list index is the day number stored in ReservInfo's day
     * array.
     */
    private ArrayList<ToggleButton> weekDayButtonList;

    /**
     * hvacTempType of the TMU; a nonzero value selects the newer temperature lists, and the value
     * is saved into AirTempG2.
     */
    int tempType;

    ReservChargeInfo reserveInfo1;        // 첫 번째 예약 데이터
    ReservChargeInfo reserveInfo2;        // 두 번째 예약 데이터
    ReservChargeInfo chargeInfo;            // 현재 설정 중인 예약 데이터
    ReservChargeInfo otherChargeInfo;    // 비교할 다른 예약 데이터


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_charge_aircondition_setting);
    }


    @Override
    public void getInitializeParameter() {
        //받아온 Intent에서 데이터를 가져온다.
        setType = getIntent().getIntExtra("RESERVINFO_SET_TYPE", 0);

        // Either extra may be absent, leaving that reservation null; a present extra is cast to
        // ReservChargeInfo.
        Serializable cachedResultExtra1 = getIntent().getSerializableExtra("KEY_RESERVE_CHARGE_INFO1");
        if (cachedResultExtra1 != null)
            reserveInfo1 = (ReservChargeInfo) cachedResultExtra1;

        Serializable cachedResultExtra2 = getIntent().getSerializableExtra("KEY_RESERVE_CHARGE_INFO2");
        if (cachedResultExtra2 != null)
            reserveInfo2 = (ReservChargeInfo) cachedResultExtra2;


        if (setType == 0) {
            chargeInfo = reserveInfo1;
            otherChargeInfo = reserveInfo2;
        } else {
            chargeInfo = reserveInfo2;
            otherChargeInfo = reserveInfo1;
        }

        // With no incoming schedule, builds a skeleton of empty objects so that setData and
        // setResultData can reach the detail, HVAC and ReservInfo without null checks.
        if (chargeInfo == null) {
            chargeInfo = new ReservChargeInfo();
            ReservChargeInfoDetail chargeSet = new ReservChargeInfoDetail();

            HvacInfo hvacInfo = new HvacInfo();
            AirTempG2 airTemp = new AirTempG2();
            hvacInfo.setAirTemp(airTemp);
            chargeSet.setReservFatcSet(hvacInfo);

            ReservInfo reservInfo = new ReservInfo();
            chargeSet.setReservInfo(reservInfo);

            Time time = new Time();
            chargeSet.setReservEndTime(time);

            chargeInfo.setReservChargeInfoDetail(chargeSet);

            logcat("넘어온 데이터가 없어 초기화함");
        }

        tempType = DBUtils.getTmuInfo(mContext).hvacTempType;
        if (tempType != 0) {
            String[] celsiusValueList = ExistTempConvertManager.getNewAEEVCelsius();
            String[] fahrenheitValueList = ExistTempConvertManager.getNewAEEVFahrenheit();
            celsiusValues = new ArrayList<>(Arrays.asList(celsiusValueList));
            fahrenheitValues = new ArrayList<>(Arrays.asList(fahrenheitValueList));
        } else {
            String[] celsiusValueList = ExistTempConvertManager.getAEEVCelsius();
            String[] fahrenheitValueList = ExistTempConvertManager.getAEEVFahrenheit();
            celsiusValues = new ArrayList<>(Arrays.asList(celsiusValueList));
            fahrenheitValues = new ArrayList<>(Arrays.asList(fahrenheitValueList));
        }

        // Pads each list with a blank at both ends; for example [a, b, c] becomes ["", a, b, c,
        // ""], so real values sit at indexes 1 to size-2.
        celsiusValues.add("");
        celsiusValues.add(0, "");
        fahrenheitValues.add("");
        fahrenheitValues.add(0, "");
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.ReserveChargeAirConditionActivity_Title));

        //시간을 셋팅하는 타임피커다.
        timePicker = findViewById(R.id.timePicker_ReserveChargeAirConditionSettingActivity);

        //예약요일을 선택하는 토글버튼이다.
        weekDayButtonList = new ArrayList<>();
        sundayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Sunday);
        weekDayButtonList.add(sundayToggle);

        mondayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Monday);
        weekDayButtonList.add(mondayToggle);

        tuesdayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_TuesDay);
        weekDayButtonList.add(tuesdayToggle);

        wednesdayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Wednesday);
        weekDayButtonList.add(wednesdayToggle);

        thursdayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_ThursDay);
        weekDayButtonList.add(thursdayToggle);

        fridayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Friday);
        weekDayButtonList.add(fridayToggle);

        saturdayToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Saturday);
        weekDayButtonList.add(saturdayToggle);

        //기후 제어 설정 컨테이너다.
        climateLayout = findViewById(R.id.lin_ReserveChargeAirConditionSettingActivity_Climate);
        climateToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Climate);
        // The temperature container is shown or hidden as soon as the climate toggle is clicked.
        climateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                climateLayout.setVisibility(climateToggle.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        //서리제거 설정 버튼이다.
        defrostToggle = findViewById(R.id.toggle_ReserveChargeAirConditionSettingActivity_Defrost);

        //온도 선택 리스트다.
        tempPicker = findViewById(R.id.tempPicker_ReserveChargeAirConditionSettingActivity);




        // Saving can stop early with a dialog if no weekday is chosen or the other schedule
        // clashes.
        showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                setResultData();
            }
        });
    }

    /**
     * 다른 예약 데이터와 비교한다.
     * 요일이 동일하거나 시작시간이 동일하면 설정 할 수 없다.
     */
    private boolean checkValidation() {
        // With no other schedule there is nothing to clash with.
        if (otherChargeInfo == null) return true;

        // The message names the other slot: editing slot 0 shows the "2" message, and otherwise
        // the "1" message.
        String errorMsg = getString(R.string.same_charge_start_1_can_not_set);
        if (setType == 0)
            errorMsg = getString(R.string.same_charge_start_2_can_not_set);

        // Reads the values that setResultData has just written into chargeInfo.
        int[] today = chargeInfo.getReservChargeInfoDetail().getReservInfo().getDay();
        Time time = chargeInfo.getReservChargeInfoDetail().getReservInfo().getTime();

        int[] today2 = otherChargeInfo.getReservChargeInfoDetail().getReservInfo().getDay();
        Time time2 = otherChargeInfo.getReservChargeInfoDetail().getReservInfo().getTime();

        //요일이 동일할경우
        if (Arrays.equals(today, today2)) {
            Util.confirmDialog(mContext, errorMsg);
            return false;
        }

        //시간이 동일할 경우
        if (time.getTime().equals(time2.getTime()) && time.getTimeSection() == time2.getTimeSection()) {
            Util.confirmDialog(mContext, errorMsg);
            return false;
        }

        return true;
    }

    @Override
    public void initProcess() {

        setData();

    }

    private void initTemperatureView(final AirTempG2 aitTemp) {
        // Works on a copy, so switching to the Fahrenheit copy leaves the shared lists unchanged.
        ArrayList<String> tempValues = (ArrayList<String>) celsiusValues.clone();

        if (aitTemp != null) {
            tempUnit = aitTemp.getUnit();

            if(tempUnit == 1){
                tempValues = (ArrayList<String>) fahrenheitValues.clone();
            }

            // Starts from the entry at the current tempIndex and is replaced by the decoded hex
            // value when the stored value is non-empty.
            tempValue = tempValues.get(tempIndex);
            if (!TextUtils.isEmpty(aitTemp.getValue())) {
                tempValue = Util.getTempFromHex(aitTemp.getUnit(), aitTemp.getValue(), aitTemp.getHvacTempType());
            }

            // Turns "22.0" into "22" so it can match a list entry; "22.5" is unchanged.
            tempValue = tempValue.replace(".0", "");

            // If no entry matches, tempIndex keeps its previous value, 1 on first use.
            for (int i = 0; i < tempValues.size(); i++) {
                if (tempValues.get(i).equals(tempValue)) {
                    tempIndex = i;
                    break;
                }
            }
        } else {
            // With no stored temperature, the Celsius value at tempIndex is shown.
            tempValue = celsiusValues.get(tempIndex);
            logcat("초기화 " + tempIndex);
        }

        tempPicker.setOnTemperaturePickedListener(new CustomTemperaturePicker.OnTemperaturePickedListener() {

            @Override
            public void onTempPicked(String selectedTempValue, int selectedTempUnit) {
                logcat("onTemperaturePicked, temperature : " + selectedTempValue + " , unit : " + selectedTempUnit);
                // The value is recorded on every pick, while the picker is redrawn only when the
                // unit changes.
                tempValue = selectedTempValue;

                if (tempUnit == selectedTempUnit) {
                    return;
                } else {
                    tempUnit = selectedTempUnit;

                    if (tempUnit == 0) {
                        tempPicker.setTempeature(0);
                    } else {
                        tempPicker.setTempeature(1);
                    }
                }
            }
        });

        // The picker gets both padded lists and renders from tempIndex in tempUnit.
        tempPicker.setTempeature(celsiusValues, fahrenheitValues, tempIndex, tempUnit);
    }

    /**
     * 전달받은 예약충전 에어콘 데이터를 화면에 반영한다.
     */
    private void setData() {

        // An incoming schedule without detail shows climate off and leaves all other widgets at
        // their defaults.
        if (chargeInfo == null || chargeInfo.getReservChargeInfoDetail() == null) {

            climateToggle.setChecked(false);
            climateLayout.setVisibility(View.GONE);

            return;
        }

        ReservChargeInfoDetail reservChargeInfSetDetail = chargeInfo.getReservChargeInfoDetail();

        HvacInfo info = reservChargeInfSetDetail.getReservFatcSet();
        AirTempG2 aitTemp = null;
        ReservInfo reservInfo = reservChargeInfSetDetail.getReservInfo();

        boolean isEnableAircon = false;

        // Without HVAC info, climate stays off and the temperature picker gets no listener or
        // values.
        if (info != null) {
            aitTemp = info.getAirTemp();
            initTemperatureView(aitTemp);

            // Any nonzero airCtrl counts as climate on.
            isEnableAircon = info.getAirCtrl() != 0;

            defrostToggle.setChecked(info.isDefrost());
        }

        if (reservInfo != null) {
            int[] week = reservInfo.getDay();
            if (week != null) {


                if (Util.check9Day(week)){
                    climateToggle.setChecked(false);
                    climateLayout.setVisibility(View.GONE);
                }

                for (int day : week) {
                    // A day value of 9 is skipped; any other value outside 0 to 6 would throw when
                    // indexing the seven-button list.
                    if (day == 9) continue;

                    weekDayButtonList.get(day).setChecked(true);
                }
            }

            Calendar calendar = Calendar.getInstance();
            Time time = reservInfo.getTime();
            if (time != null && !TextUtils.isEmpty(reservInfo.getTime().getTime())) {
                int mode = time.getTimeSection();
                String timeSet = reservInfo.getTime().getTime();

                // The stored time is HHMM on a 12-hour clock. Calendar.HOUR runs from 0 to 11, so
                // 12 maps to 0; for example "1230" with section 1 becomes HOUR 0 PM, which is
                // 12:30 PM.
                int hour = Util.parseInt(timeSet.substring(0, 2));
                int minute = Util.parseInt(timeSet.substring(2, 4));
                if (hour == 12)
                    hour = 0;
                calendar.set(Calendar.HOUR, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.AM_PM, mode);
            } else {
                // With no stored time the picker shows 12:00 AM.
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.AM_PM, 0);
            }
            timePicker.setTime(calendar);
        }

        climateToggle.setChecked(isEnableAircon);

        final int tempVisibleFlag = isEnableAircon ? View.VISIBLE : View.GONE;
        // The container's final visibility follows airCtrl and is applied after a 1000 ms delay,
        // which overrides the earlier hide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                climateLayout.setVisibility(tempVisibleFlag);
            }
        }, 1000);
    }

    /**
     * 설정한 예약충전 에어콘 데이터를 결과로 보내준다.
     * 액티비티를 종료한다.
     */
    private void setResultData() {
        HvacInfo hvacInfo = new HvacInfo();

        AirTempG2 airTemp = new AirTempG2();

        ReservInfo reservInfo = new ReservInfo();
        Time time = new Time();
        // The array holds hour, minute and AM/PM section in that order, matching the format
        // setData reads.
        int[] timeValue = timePicker.getTime();

        int hour = timeValue[0];
        int minute = timeValue[1];
        int mode = timeValue[2];
        // For example, hour 7 and minute 5 become "0705".
        time.setTime(String.format("%02d%02d", hour, minute));
        time.setTimeSection(mode);

        ArrayList<Integer> weekList = new ArrayList<>();
        for (int i = 0; i < weekDayButtonList.size(); i++) {
            if (weekDayButtonList.get(i).isChecked())
                weekList.add(i);
        }

        // At least one weekday is required; otherwise the screen stays open and chargeInfo is not
        // touched.
        if (weekList.size() == 0) {
            Util.confirmDialog(mContext, getString(R.string.not_selected_week));
            return;
        }

        // A second pass fills the array in ascending day order; for example, Monday and Friday
        // give {1, 5}.
        int[] week = new int[weekList.size()];
        int index = 0;
        for (int i = 0; i < weekDayButtonList.size(); i++) {
            if (weekDayButtonList.get(i).isChecked()) {
                week[index] = i;
                index++;
            }
        }
        final boolean isClimate = climateToggle.isChecked();
        final int airCtrl = isClimate ? 1 : 0;
        logcat("종료전 세팅 " + tempIndex);

        airTemp.setUnit(tempUnit);
        airTemp.setHvacTempType(tempType);
        airTemp.setValue(tempValue);

        reservInfo.setTime(time);
        reservInfo.setDay(week);

        hvacInfo.setAirTemp(airTemp);
        hvacInfo.setAirCtrl(airCtrl);
        hvacInfo.setDefrost(defrostToggle.isChecked());

        // chargeInfo is changed before validation, so a rejected save keeps the edits on screen
        // and in chargeInfo for another try.
        chargeInfo.getReservChargeInfoDetail().setReservFatcSet(hvacInfo);
        chargeInfo.getReservChargeInfoDetail().setReservInfo(reservInfo);
        // Marks this schedule as set in the returned data.
        chargeInfo.getReservChargeInfoDetail().setReservChargeSet(true);

        // Only on success is the edited schedule returned under KEY_RESERVE_CHARGE_SETTING and the
        // screen closed; a clash shows a dialog and the screen stays open.
        if (checkValidation()) {
            final Intent intent = new Intent();
            intent.putExtra("KEY_RESERVE_CHARGE_SETTING", chargeInfo);
            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
