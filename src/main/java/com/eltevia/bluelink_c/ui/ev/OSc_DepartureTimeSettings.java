/*
 * Lets the user edit two reserved-charging slots, each with an on/off toggle, a 12-hour time with
 * an AM/PM section, and a set of weekdays, then hands the edited data back to the caller.
 * getInitializeParameter reads a ReservChargeInfos from the intent extra KEY_RESERVE_CHARGE_INFOS.
 * initLayout looks up the views and fills the two weekday button lists. initProcess then copies
 * the stored times, days and toggle states into those views, so it depends on both having run
 * first. On save, setResultData validates the selection, writes toggle, time and days back into
 * the ReservChargeInfos read at start, and returns it under the same extra key with RESULT_OK
 * before finishing.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.ReservChargeInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.ReservInfo;
import com.eltevia.bluelink_c.network.model.Time;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OSc_DepartureTimeSettings extends BaseActivity_CommonGNB {
    /**
     * List position i holds slot 1's Week{i} button, so an index here is the day number stored in
     * ReservInfo.getDay(). initLayout adds the buttons in order 0 to 6, and setResultData relies
     * on that order.
     */
    private ArrayList<ToggleButton> weekDayButtonList1;
    /**
     * Same layout for slot 2, with Week0 to Week6 at positions 0 to 6.
     */
    private ArrayList<ToggleButton> weekDayButtonList2;
    /** 예약충전 정보 */
    private ReservChargeInfos reservChargeInfos;

    private ToggleButton toggle_DepartureTimeSettings_Departure1Toggle; // 예약충전 1
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week0;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week1;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week2;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week3;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week4;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week5;
    private ToggleButton toggle_DepartureTimeSettings_Departure1_Week6;
    private ToggleButton toggle_DepartureTimeSettings_Departure2Toggle;// 예약충전 2
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week0;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week1;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week2;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week3;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week4;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week5;
    private ToggleButton toggle_DepartureTimeSettings_Departure2_Week6;

    /**
     * getTime() on these pickers is read as an int array of hour, minute and time section (0 AM, 1
     * PM). It feeds both the overlap check and the stored Time.
     */
    private CustomTimePicker timePicker_OScDepartureTimeSettings_Departure1;
    private CustomTimePicker timePicker_OScDepartureTimeSettings_Departure2;

    /**
     * Detail panel of each slot, shown or hidden by toggleListener to follow that slot's on/off
     * toggle.
     */
    private RelativeLayout rel_OScDepartureTimeSettings_Departure1;
    private RelativeLayout rel_OScDepartureTimeSettings_Departure2;

    /**
     * Shared by both slot toggles. The button id picks which panel to change, and the panel is
     * VISIBLE when the toggle is checked and GONE otherwise. It also fires when initProcess
     * changes a toggle through setChecked, so the panels match the stored state.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.toggle_DepartureTimeSettings_Departure1Toggle:
                    if (toggle_DepartureTimeSettings_Departure1Toggle.isChecked()) {
                        rel_OScDepartureTimeSettings_Departure1.setVisibility(View.VISIBLE);
                    } else {
                        rel_OScDepartureTimeSettings_Departure1.setVisibility(View.GONE);
                    }
                    break;
                case R.id.toggle_DepartureTimeSettings_Departure2Toggle:
                    if (toggle_DepartureTimeSettings_Departure2Toggle.isChecked()) {
                        rel_OScDepartureTimeSettings_Departure2.setVisibility(View.VISIBLE);
                    } else {
                        rel_OScDepartureTimeSettings_Departure2.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Unboxes the list into a new int array of the same size and order, e.g. [1, 4] becomes {1,
     * 4}. Used to write the selected days into ReservInfo.setDay.
     */
    private int[] ArrayToInteger(List<Integer> numbers) {
        int[] ret = new int[numbers.size()];
        int i = 0;
        for (Integer e : numbers)
            ret[i++] = e;
        return ret;
    }

    /**
     * Checks the weekday buttons of slot resId (1 or 2) to match reservInfo's stored days. Buttons
     * are found by resource name, so resId and every stored day must form an existing id such as
     * toggle_DepartureTimeSettings_Departure2_Week3.
     */
    private void bindWeeks(int resId, ReservInfo reservInfo) {
        String day = "toggle_DepartureTimeSettings_Departure" + resId + "_Week";
        // A null reservInfo returns before anything is cleared, leaving the buttons as the layout
        // set them.
        if (reservInfo == null) return;
        // All seven buttons are unchecked first, so a day missing from the stored array ends up
        // off.
        for (int i = 0; i <= 6; i++) {
            ToggleButton c = findViewById(getResources().getIdentifier(day + i, "id", getPackageName()));
            c.setChecked(false);
        }
        int[] r = reservInfo.getDay();
        if (r == null) return;
        // 9는 선택된 요일이 없음을 의미
        if (r.length > 0 && r[0] == 9) return;
        // A null array or a leading 9 (no day chosen) has already returned with every button off.
        // Otherwise each value names one button, e.g. {0, 3} checks Week0 and Week3 and leaves the
        // rest off.
        for (int i = 0; i < r.length; i++) {
            ToggleButton c = findViewById(getResources().getIdentifier(day + r[i], "id", getPackageName()));
            c.setChecked(r[i] != 9);
        }
    }

    /**
     * 요일이 하나라도 선택되었는지 체크
     */
    private boolean checkValid() {
        // Passes as soon as any weekday in either slot is checked. It does not require days in
        // each slot or look at the slot toggles, so slot 2 may be saved with no days while slot 1
        // has one.
        for (int i = 0; i < weekDayButtonList1.size(); i++) {
            if (weekDayButtonList1.get(i).isChecked()) {
                return true;
            }
        }
        for (int i = 0; i < weekDayButtonList2.size(); i++) {
            if (weekDayButtonList2.get(i).isChecked()) {
                return true;
            }
        }
        return false;

    }

    /**
     * 겹치는 요일 확인
     */
    private boolean findDuplicateDay(ArrayList<Integer> day, ArrayList<Integer> day1) {
        // Copies the first list into a HashSet for lookups, then returns true on the first shared
        // value. For example, [1, 3] and [3, 5] give true, and [0] and [6] give false. An empty
        // list on either side gives false.
        Set<Integer> days = new HashSet<>(day);
        for (Integer duplicate : day1)
            if (days.contains(duplicate))
                return true;
        return false;
    }

    // 설정 버튼 선택시 값 확인 후 결과 반환
    private void setResultData() {
        // Stops with a dialog when no weekday is checked in either slot; nothing is written and
        // the activity stays open.
        if (!checkValid()) {
            Util.confirmDialog(mContext, getString(R.string.not_selected_week)); // 주중 요일 선택 팝업
            return;
        }

        // 요일 선택값 숫자로 처리(set)
        ArrayList<Integer> selectedWeekDay = new ArrayList<>();
        // The list index becomes the day value, so checked Week2 and Week5 give [2, 5].
        for (int i = 0; i < weekDayButtonList1.size(); i++) {
            if (weekDayButtonList1.get(i).isChecked()) {
                selectedWeekDay.add(i);
            }
        }

        ArrayList<Integer> selectedWeekDay2 = new ArrayList<>();
        for (int i = 0; i < weekDayButtonList2.size(); i++) {
            if (weekDayButtonList2.get(i).isChecked()) {
                selectedWeekDay2.add(i);
            }
        }

        /* 사용자가 설정한 값이 겹치는 경우 체크, 시간이 동일해도 요일이 다르면 정상적으로 설정될 수 있도록 처리
         * 시간 값 비교하고 배열에서 관련 요일 값이 겹치면 alert 표시 및  실행 막기 */
        if (Arrays.equals(timePicker_OScDepartureTimeSettings_Departure1.getTime(), timePicker_OScDepartureTimeSettings_Departure2.getTime())) {
            // The pickers' [hour, minute, section] arrays must match exactly before days are
            // compared. For example, both slots at 7:30 PM with slot 1 on [1, 3] and slot 2 on [3]
            // is rejected, while the same days at different times pass. The check runs whatever
            // the toggles are set to.
            if (findDuplicateDay(selectedWeekDay, selectedWeekDay2)) {
                Util.confirmDialog(mContext, getString(R.string.same_charge_can_not_set));
                return;
            }
        }

        // An empty day list is saved as the single value 9, which bindWeeks reads as no day
        // chosen. This runs after the overlap check, so the sentinel never takes part in it.
        if (selectedWeekDay.size() == 0) selectedWeekDay.add(9);
        if (selectedWeekDay2.size() == 0) selectedWeekDay2.add(9);

        // ReservChargeInfos
        boolean isReserveChargeSet = toggle_DepartureTimeSettings_Departure1Toggle.isChecked();// 토글 선택 값에 따라 데이터 처리 요일/시간
        // Each slot's toggle state goes into its ReservChargeInfoDetail. When the slot is null,
        // nothing is written for it; its picker time is still read but discarded.
        ReservChargeInfo reservChargeInfo = reservChargeInfos.getReservChargeInfo();
        if (reservChargeInfo != null) reservChargeInfo.getReservChargeInfoDetail().setReservChargeSet(isReserveChargeSet);
        int[] time = timePicker_OScDepartureTimeSettings_Departure1.getTime();
        int hour = time[0], minute = time[1], timeSection = time[2];
        // Stored time is four digits of hour and minute plus a separate section, e.g. picker
        // values 7, 5, 1 give time "0705" and section 1. initProcess parses this same layout back.
        String strTime = String.format("%02d%02d", hour, minute);
        Time time1 = new Time();// 타임 객체 생성
        time1.setTime(strTime);
        time1.setTimeSection(timeSection);
        // Time and days are written even when the slot toggle is off, so a disabled slot keeps its
        // last edited schedule.
        ReservInfo reservInfo = reservChargeInfo == null ? null : reservChargeInfo.getReservChargeInfoDetail().getReservInfo();
        if (reservInfo != null) {
            reservInfo.setTime(time1);
            reservInfo.setDay(ArrayToInteger(selectedWeekDay));
        }


        // Slot 2 goes through the same steps as slot 1, using the second picker and weekday list.
        boolean isReserveChargeSet2 = toggle_DepartureTimeSettings_Departure2Toggle.isChecked();// 토글 선택 값에 따라 데이터 처리 요일/시간
        ReservChargeInfo reserveChargeInfo2 = reservChargeInfos.getReserveChargeInfo2();
        if (reserveChargeInfo2 != null) reserveChargeInfo2.getReservChargeInfoDetail().setReservChargeSet(isReserveChargeSet2);
        int[] time2 = timePicker_OScDepartureTimeSettings_Departure2.getTime();
        int hour2 = time2[0], minute2 = time2[1], timeSection2 = time2[2];
        String strTime2 = String.format("%02d%02d", hour2, minute2);
        Time time2time = new Time();
        time2time.setTime(strTime2);
        time2time.setTimeSection(timeSection2);
        ReservInfo reservInfo2 = reserveChargeInfo2 == null ? null : reserveChargeInfo2.getReservChargeInfoDetail().getReservInfo();
        if (reservInfo2 != null) {
            reservInfo2.setTime(time2time);
            reservInfo2.setDay(ArrayToInteger(selectedWeekDay2));
        }

        Intent intent = new Intent();
        // The edited ReservChargeInfos is returned under the key it was read from, with RESULT_OK,
        // and the activity closes.
        intent.putExtra("KEY_RESERVE_CHARGE_INFOS", reservChargeInfos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osc_departure_time_settings);
    }

    @Override
    public void getInitializeParameter() {
        // Callers must supply this extra, because initProcess and setResultData call methods on
        // reservChargeInfos without a null check.
        Serializable serializable = getIntent().getSerializableExtra("KEY_RESERVE_CHARGE_INFOS");
        if (serializable != null) {
            reservChargeInfos = (ReservChargeInfos) serializable;
        }
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.OSc_DepartureTimeSettingsActivity_Title));

        // Save button at the bottom; all validation and result handling happens in setResultData.
        showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultData();
            }
        });

        rel_OScDepartureTimeSettings_Departure1 = (RelativeLayout) findViewById(R.id.rel_OScDepartureTimeSettings_Departure1);
        rel_OScDepartureTimeSettings_Departure2 = (RelativeLayout) findViewById(R.id.rel_OScDepartureTimeSettings_Departure2);

        // Both slot toggles share toggleListener, which tells them apart by view id.
        toggle_DepartureTimeSettings_Departure1Toggle = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1Toggle);
        toggle_DepartureTimeSettings_Departure1Toggle.setOnCheckedChangeListener(toggleListener);
        toggle_DepartureTimeSettings_Departure2Toggle = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2Toggle);
        toggle_DepartureTimeSettings_Departure2Toggle.setOnCheckedChangeListener(toggleListener);

        timePicker_OScDepartureTimeSettings_Departure1 = findViewById(R.id.timePicker_OScDepartureTimeSettings_Departure1);
        timePicker_OScDepartureTimeSettings_Departure2 = findViewById(R.id.timePicker_OScDepartureTimeSettings_Departure2);

        // Buttons are added Week0 to Week6 so that list position equals day number.
        weekDayButtonList1 = new ArrayList<>();
        toggle_DepartureTimeSettings_Departure1_Week0 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week0);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week0);
        toggle_DepartureTimeSettings_Departure1_Week1 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week1);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week1);
        toggle_DepartureTimeSettings_Departure1_Week2 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week2);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week2);
        toggle_DepartureTimeSettings_Departure1_Week3 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week3);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week3);
        toggle_DepartureTimeSettings_Departure1_Week4 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week4);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week4);
        toggle_DepartureTimeSettings_Departure1_Week5 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week5);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week5);
        toggle_DepartureTimeSettings_Departure1_Week6 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure1_Week6);
        weekDayButtonList1.add(toggle_DepartureTimeSettings_Departure1_Week6);

        weekDayButtonList2 = new ArrayList<>();
        toggle_DepartureTimeSettings_Departure2_Week0 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week0);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week0);
        toggle_DepartureTimeSettings_Departure2_Week1 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week1);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week1);
        toggle_DepartureTimeSettings_Departure2_Week2 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week2);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week2);
        toggle_DepartureTimeSettings_Departure2_Week3 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week3);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week3);
        toggle_DepartureTimeSettings_Departure2_Week4 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week4);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week4);
        toggle_DepartureTimeSettings_Departure2_Week5 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week5);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week5);
        toggle_DepartureTimeSettings_Departure2_Week6 = (ToggleButton) findViewById(R.id.toggle_DepartureTimeSettings_Departure2_Week6);
        weekDayButtonList2.add(toggle_DepartureTimeSettings_Departure2_Week6);
    }

    /**
     * 레이아웃에 사용될 유동인자 및 설정값 세팅
     */
    @Override
    public void initProcess() {
        // 예약충전 1
        final ReservChargeInfo reservChargeInfo = reservChargeInfos.getReservChargeInfo();
        // Slot 1 is populated only when it exists; otherwise its picker, toggle and days keep
        // their layout defaults.
        if (reservChargeInfo != null) {
            ReservInfo reservInfo = reservChargeInfo.getReservChargeInfoDetail().getReservInfo();
            // Calendar.getInstance starts at the current date and time. Only HOUR, MINUTE and
            // AM_PM are set, so the picker receives today's date with the stored clock time.
            Calendar cal = Calendar.getInstance();
            if (reservInfo != null)
            {
                // 저장된 시간을 시간/분/타임섹션으로 구분
                int timeSection = reservInfo.getTime().getTimeSection();
                String timeValueTest = reservInfo.getTime().getTime();
                // Stored time is read as HHMM, so the string must hold at least four characters.
                // Calendar.HOUR runs 0 to 11, hence a stored 12 becomes 0. For example, "1230"
                // with section 1 sets HOUR 0, MINUTE 30, AM_PM 1, which is 12:30 PM.
                int hour = Util.parseInt(timeValueTest.substring(0, 2));
                int minute = Util.parseInt(timeValueTest.substring(2, 4));
                // 12시 기준 변환
                if (hour == 12){hour = 0;}
                // 시간 적용
                cal.set(Calendar.HOUR, hour); // 12시간제 시간 입력
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.AM_PM, timeSection); // 0(오전), 1(오후)
            }
            else
            {
                // 시간 값이 없는 경우 디폴트(0) 처리
                cal.set(Calendar.HOUR, 0);
                // With no stored ReservInfo, the picker starts at 12:00 AM (HOUR 0, AM_PM 0).
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.AM_PM, 0); // 0(오전), 1(오후)
            }

            // One-shot listener registered before setTime(cal). The first onTimePicked it receives
            // copies the stored reservChargeSet flag into the slot toggle, which also shows or
            // hides the panel via toggleListener. It then unregisters itself, so later picks leave
            // the toggle alone.
            timePicker_OScDepartureTimeSettings_Departure1.setOnTimePickedListener(new CustomTimePicker.OnTimePickedListener() {
                @Override
                public void onTimePicked(int hour, int minute, int timeSection, boolean hasFocus) {
                    boolean isSet = reservChargeInfo.getReservChargeInfoDetail().isReservChargeSet();
                    toggle_DepartureTimeSettings_Departure1Toggle.setChecked(isSet);
                    timePicker_OScDepartureTimeSettings_Departure1.setOnTimePickedListener(null);
                }
            });
            timePicker_OScDepartureTimeSettings_Departure1.setTime(cal);
            // Days are bound after the time; a null reservInfo leaves the weekday buttons
            // untouched.
            bindWeeks(1, reservInfo);
        }

        // 예약충전 2
        final ReservChargeInfo reserveChargeInfo2 = reservChargeInfos.getReserveChargeInfo2();
        // Slot 2 repeats slot 1's steps with the second picker, toggle and weekday buttons.
        if (reserveChargeInfo2 != null) {
            ReservInfo reservInfo = reserveChargeInfo2.getReservChargeInfoDetail().getReservInfo();
            Calendar cal = Calendar.getInstance();
            if (reservInfo != null)
            {
                // 저장된 시간을 시간/분/타임섹션으로 구분
                int timeSection = reservInfo.getTime().getTimeSection();
                String timeValueTest = reservInfo.getTime().getTime();
                // Same HHMM parsing and 12-to-0 hour conversion as slot 1.
                int hour = Util.parseInt(timeValueTest.substring(0, 2));
                int minute = Util.parseInt(timeValueTest.substring(2, 4));

                // 12시 기준 변환
                if (hour == 12) {hour = 0;}
                // 시간 적용
                cal.set(Calendar.HOUR, hour); // 12시간제 시간 입력
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.AM_PM, timeSection); // 0(오전), 1(오후)
            } else {
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.AM_PM, 0); // 0(오전), 1(오후)
            }
            // Same one-shot listener as slot 1, copying slot 2's stored flag into its toggle.
            timePicker_OScDepartureTimeSettings_Departure2.setOnTimePickedListener(new CustomTimePicker.OnTimePickedListener() {
                @Override
                public void onTimePicked(int hour, int minute, int timeSection, boolean hasFocus) {
                    boolean isSet = reserveChargeInfo2.getReservChargeInfoDetail().isReservChargeSet();
                    toggle_DepartureTimeSettings_Departure2Toggle.setChecked(isSet);
                    timePicker_OScDepartureTimeSettings_Departure2.setOnTimePickedListener(null);
                }
            });
            timePicker_OScDepartureTimeSettings_Departure2.setTime(cal);
            bindWeeks(2, reservInfo);
        }
    }
}
