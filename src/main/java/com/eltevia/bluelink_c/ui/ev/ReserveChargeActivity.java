/*
 * Shows and saves a scheduled-charging setup for an electric vehicle: a start time, an optional
 * end time, weekdays and an on/off toggle. On entry it reads the current schedule from one of two
 * back ends, chosen by BluelinkApp.isCCSP(), and binds it into the pickers and toggles. The save
 * button turns the screen state back into a ReservChargeInfos and sends it. runQuery is the one
 * entry point and routes on the shared isQueryMode flag, so a PIN screen that returns a result can
 * resume whichever action was pending. The CCSP path needs a stored control token, while the CCS
 * path asks for the PIN before every save.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.ReservChargeInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfoDetail;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.ReservInfo;
import com.eltevia.bluelink_c.network.model.Time;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReserveChargeActivity extends BaseActivity_CommonGNB {

    /**
     * Intent extra that may carry a ReservChargeInfos from the calling screen; a successful
     * inquiry replaces it before binding.
     */
    public static final String KEY_RESERVE_CHARGE_INFO = "KEY_RESERVE_CHARGE_INFO";
    public static final int REQUESTCODE_PIN = 32266;
    /**
     * PIN-screen request codes: on return, the CCSP code reruns runQuery and the CCS code sends
     * the CCS save directly.
     */
    private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;
    private static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    CustomTimePicker startTimePicker;
    CustomTimePicker endTimePicker;
    LinearLayout endTimePickerLayout;
    RadioGroup endTimeRadioGroup;
    CommonToggleButton scheduleToggle;
    /**
     * Request built by evReservRequest; a null value stops the save, and the senders build their
     * own body again from the screen.
     */
    ReservChargeInfos reservChargeRequest;
    /**
     * True when charging runs until full, in which case no end time is sent; both the radio group
     * and bindData set it.
     */
    boolean chargeFullMode = false;
    private ReservChargeInfos reservChargeInfos;
    /**
     * Chooses what runQuery does: true reads the schedule, false saves it. It keeps its value
     * across the PIN screen so onActivityResult resumes the same action.
     */
    private boolean isQueryMode;
    /**
     * Keeps chargeFullMode and the end picker's visibility in step with the chosen radio button;
     * any other id changes nothing.
     */
    RadioGroup.OnCheckedChangeListener endTimeModeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbt_ReserveChargeActivity_ChargeFull:
                    chargeFullMode = true;
                    endTimePickerLayout.setVisibility(View.GONE);
                    break;

                case R.id.rbt_ReserveChargeActivity_SetEndTime:
                    chargeFullMode = false;
                    endTimePickerLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void getInitializeParameter() {
        // A missing extra leaves reservChargeInfos unset until the inquiry fills it.
        Object obj = getIntent().getSerializableExtra(KEY_RESERVE_CHARGE_INFO);
        if (obj != null) {
            this.reservChargeInfos = (ReservChargeInfos) obj;
        }
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.ReserveChargeAirConditionActivity_ChargeOnSchedule));
        startTimePicker = (CustomTimePicker) findViewById(R.id.timePicker_ReserveChargeActivity_StartTime);
        endTimePicker = (CustomTimePicker) findViewById(R.id.timePicker_ReserveChargeActivity_EndTime);
        endTimePickerLayout = (LinearLayout) findViewById(R.id.lin_ReserveChargeActivity_EndTimePicker);
        endTimeRadioGroup = (RadioGroup) findViewById(R.id.rgp_ReserveChargeActivity_EndTime);
        // Registered before any binding, so the check() calls in bindData also update
        // chargeFullMode and the layout.
        endTimeRadioGroup.setOnCheckedChangeListener(endTimeModeListener);
        scheduleToggle = (CommonToggleButton) findViewById(R.id.toggle_ReserveChargeActivity_ScheduleSetting);
        showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to save mode before runQuery, so a PIN round trip resumes the save
                // rather than the inquiry.
                isQueryMode = false;
                runQuery();
            }
        });
    }

    @Override
    public void initProcess() {
        startProgress(R.string.connect);
        // Query mode on entry, so the first runQuery, or one resumed after the PIN screen, loads
        // the stored schedule.
        isQueryMode = true;
        runQuery();
    }

    private void bindData() {
        // A null ReservInfo skips the weekday and start-time binding, but the end time and the
        // toggle are still bound.
        ReservInfo reserveInfo = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservInfo();
        if(reserveInfo != null) {

            bindWeekDay(reserveInfo);

            Time time = null;
            Calendar startCalendar = Calendar.getInstance();
            if(reserveInfo.getTime() != null && !TextUtils.isEmpty(reserveInfo.getTime().getTime()))
            {
                time = reserveInfo.getTime();
                int reservPeriod = time.getTimeSection();
                String timeStr = time.getTime();
                // Time text is HHMM with a separate AM/PM section, and Calendar.HOUR runs 0 to 11:
                // "1230" with section 1 gives hour 12 mapped to 0, minute 30, AM_PM 1, which is
                // 12:30 PM.
                int startHour = Util.parseInt(timeStr.substring(0, 2));
                int startMinute = Util.parseInt(timeStr.substring(2, 4));
                startCalendar.set(Calendar.HOUR, startHour == 12 ? 0 : startHour);
                startCalendar.set(Calendar.MINUTE, startMinute);
                startCalendar.set(Calendar.AM_PM, reservPeriod);
            }
            else
            {
                // With no stored start time the picker shows 12:00 AM.
                startCalendar.set(Calendar.HOUR, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.AM_PM, 0);
            }
            startTimePicker.setTime(startCalendar);
        }

        // A present end time selects the end-time mode; a null one means charge until full.
        Time reservEndTime = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservEndTime();
        if(reservEndTime != null)
        {
            endTimeRadioGroup.check(R.id.rbt_ReserveChargeActivity_SetEndTime);
            chargeFullMode = false;

            Calendar endCalendar = Calendar.getInstance();
            if(!TextUtils.isEmpty(reservEndTime.getTime()))
            {
                int reservEndPeriod = reservEndTime.getTimeSection();

                String timeStr = reservEndTime.getTime();
                int startHour = Util.parseInt(timeStr.substring(0, 2));
                int startMinute = Util.parseInt(timeStr.substring(2, 4));
                endCalendar.set(Calendar.HOUR, startHour == 12 ? 0 : startHour);
                endCalendar.set(Calendar.MINUTE, startMinute);
                endCalendar.set(Calendar.AM_PM, reservEndPeriod);
            }
            else
            {
                endCalendar.set(Calendar.HOUR, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.AM_PM, 0);
            }
            endTimePicker.setTime(endCalendar);
        }
        else
        {
            // Set directly, because the radio check registered below runs only once the picker
            // reports that it has initialised.
            chargeFullMode = true;
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.HOUR, 0);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.AM_PM, 0);
            endTimePicker.setOnInitializeEndListener(new CustomTimePicker.onInitializeEndListener() {
                @Override
                public void onInitializeEnd() {
                    // 타임피커 초기화 후 라디오버튼 선택
                    endTimeRadioGroup.check(R.id.rbt_ReserveChargeActivity_ChargeFull);
                }
            });
            endTimePicker.setTime(endCalendar);
        }

        // The toggle mirrors the stored on/off flag, independently of the day and time data.
        scheduleToggle.setChecked(reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().isReservChargeSet());

    }

    /**
     * Buttons are found by the resource names toggle_ReserveChargeActivity_Week0 to Week6, so day
     * values index the buttons directly. All seven are cleared first, so a leading 9 or a null day
     * array leaves every day unchecked.
     */
    private void bindWeekDay(ReservInfo reservInfo)
    {
        if(reservInfo != null)
        {
            for(int day = 0; day <= 6; day++)
            {
                int id = getResources().getIdentifier("toggle_ReserveChargeActivity_Week" + day, "id", getPackageName());
                ToggleButton btn = ((ToggleButton) findViewById(id));
                btn.setChecked(false);
            }

            int[] days = reservInfo.getDay();
            if(days != null)
            {
                // 첫 요일 값이 9이면 요일을 표시하지 않음
                if(days.length > 0 && days[0] == 9)
                    return;

                // Each listed index checks its own button; for example, [1, 3] checks Week1 and
                // Week3.
                for(int day = 0; day < days.length; day++)
                {
                    int dayIndex = days[day];
                    int id = getResources().getIdentifier("toggle_ReserveChargeActivity_Week" + dayIndex, "id", getPackageName());
                    ((ToggleButton) findViewById(id)).setChecked(dayIndex == 9 ? false : true);
                }
            }
        }
    }

    private void evInquiryReserv()
    {
        if(BluelinkApp.isCCSP())
        {
            evInquiryReserv_CCSP();
        }
        else
        {
           evInquiryReserv_CCS();
        }
    }

    private void evInquiryReserv_CCS()
    {
        startProgress(R.string.connect);
        // A fresh ProtocolManager is created for each request.
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.evInquiry(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int statusCode, Object result, String message) {
                endProgress();
                // A status of 0 or 204 counts as success here, but a success with no result is
                // still shown as an error and the screen closes.
                if(statusCode == 0 || statusCode == 204)
                {
                    if(result != null)
                    {
                        reservChargeInfos = (ReservChargeInfos) result;
                        bindData();
                    }
                    else
                    {
                        confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
                else
                {
                    // Other codes go to the shared status dialog, and the screen closes when it is
                    // dismissed.
                    CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void evInquiryReserv_CCSP()
    {
        // runQuery has already checked that this token is not empty.
        String controlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.evInquiryReservStatus(controlToken, new Callback<ReservChargeInfos>() {
            @Override
            public void onResponse(Call<ReservChargeInfos> call, Response<ReservChargeInfos> response) {
                endProgress();
                // A 200 or a 204 is bound from response.body(). A 204 without a body leaves the
                // screen's defaults, so a first schedule can still be set and saved.
                if(response.code() == 200 || response.code() == 204)
                {
                    reservChargeInfos = response.body();
                    if(reservChargeInfos != null)
                        bindData();
                }
                else
                {
                    // An expired token opens the PIN screen; on return runQuery repeats the
                    // inquiry because isQueryMode is still true.
                    if(CCSPProtocolManager.isExpiredControlToken(response.code()))
                    {
                        startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                    }
                    else
                    {
                        confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            }

            // A network or parsing failure is logged, then the screen closes after the dialog.
            @Override
            public void onFailure(Call<ReservChargeInfos> call, Throwable t) {
                endProgress();
                Logger.e("inquiryCharge fail");
                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    private void evReservRequest()
    {
        // The request is built first, so validation dialogs appear before any PIN prompt or
        // network call; a null result ends the save here.
        reservChargeRequest = makeReserveParameter();
        if(reservChargeRequest != null)
        {
            if(BluelinkApp.isCCSP())
            {
                evReservRequest_CCSP();
            }
            else
            {
                // CCS saves always go through the PIN screen; the actual send happens in
                // onActivityResult.
                requestPincode();
            }
        }
    }

    /**
     * Reached only from onActivityResult after a PIN; the body is rebuilt from the current screen
     * state.
     */
    private void evReservRequest_CCS()
    {
        startProgress(R.string.connect);
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.evReserv(mContext, mReservListener, makeReserveParameter());
    }

    private void evReservRequest_CCSP()
    {
        startProgress(R.string.connect);
        String controlToken = preferenceUtil.getPreference("controlToken");
        // Sends a body built again from the screen, not the stored reservChargeRequest.
        ccspManager.evReservRequest(controlToken, makeReserveParameter(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                // The remote timestamp is updated for every HTTP response, success or not, but not
                // in onFailure.
                updateRemoteTimeStamp();
                if(response.code() == 200 || response.code() == 204)
                {
                    confirmDialog(getString(R.string.sendtocar_reserve_success),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                else
                {
                    // After a new PIN, runQuery repeats the save because isQueryMode is still
                    // false.
                    if(CCSPProtocolManager.isExpiredControlToken(response.code()))
                    {
                        startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                    }
                    else
                    {
                        CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgress();
                // Unlike the inquiry, a send failure keeps the screen open so the user can try
                // again.
                confirmDialog(getString(R.string.network_unknown_server_error));
            }
        });
    }

    /**
     * Result handler for the CCS save: success shows the sent-to-vehicle message and closes the
     * screen, and any other status only shows a dialog, leaving the screen open.
     */
    private IProtocolRequestListener mReservListener = new IProtocolRequestListener() {

        @Override
        public void onComplete(int statusCode, Object result, String message) {
            endProgress();

            if (statusCode == 0 || statusCode == 204) {
                Util.confirmDialog(mContext, getString(R.string.sent_settings_vehicle_command), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

    };

    /**
     * Builds the tree ReservChargeInfos, ReservChargeInfo, ReservChargeInfoDetail, ReservInfo from
     * the screen. It returns null after a dialog when no weekday is selected, or when an end time
     * is used and equals the start.
     */
    private ReservChargeInfos makeReserveParameter()
    {
        ReservChargeInfo info = new ReservChargeInfo();
        ReservChargeInfoDetail detail = new ReservChargeInfoDetail();
        ReservInfo reservInfo = new ReservInfo();

        ArrayList<Integer> selectDays = new ArrayList<Integer>();
        // The first pass only counts the selected days, to size the array.
        for(int i = 0; i <= 6; i++)
        {
            int id = getResources().getIdentifier("toggle_ReserveChargeActivity_Week" + i, "id", getPackageName());
            ToggleButton btn = (ToggleButton) findViewById(id);
            if(btn.isChecked())
                selectDays.add(i);
        }

        if(selectDays.size() == 0)
        {
            Util.confirmDialog(mContext, getString(R.string.not_selected_week));
            return null;
        }

        int[] daysForTrim = new int[selectDays.size()];
        int trimIndex = 0;
        // The second pass fills the indices in ascending order; for example, Week2 and Week5
        // checked gives [2, 5].
        for(int i = 0; i < 7; i ++)
        {
            int id = getResources().getIdentifier("toggle_ReserveChargeActivity_Week" + i, "id", getPackageName());
            ToggleButton btn = (ToggleButton) findViewById(id);
            if(btn.isChecked())
            {
                daysForTrim[trimIndex] = i;
                trimIndex++;
            }
        }
        reservInfo.setDay(daysForTrim);

        Time time = new Time();
        // The picker returns {hour, minute, AM/PM section}; hour 7 and minute 5 become "0705" with
        // the section sent separately.
        int[] s = startTimePicker.getTime();
        int shour = s[0];
        int smin = s[1];
        int sampm = s[2];

        time.setTime(String.format("%02d%02d", shour, smin));
        time.setTimeSection(sampm);

        reservInfo.setTime(time);

        Time endTime = null;
        // In charge-full mode endTime stays null and the detail is sent without an end time.
        if(!chargeFullMode) {
            endTime = new Time();
            int[] e = endTimePicker.getTime();
            int ehour = e[0];
            int emin = e[1];
            int eampm = e[2];

            endTime.setTime(String.format("%02d%02d", ehour, emin));
            endTime.setTimeSection(eampm);

            // All three fields are compared, so 7:05 AM against 7:05 PM passes, but the same time
            // twice is refused.
            if(Arrays.equals(s, e))
            {
                Util.confirmDialog(mContext, getString(R.string.same_charge_can_not_set));
                return null;
            }
        }

        // The toggle is sent as it stands; with the toggle off, the days and times are still sent.
        detail.setReservChargeSet(scheduleToggle.isChecked());

        detail.setReservInfo(reservInfo);
        detail.setReservEndTime(endTime);

        info.setReservChargeInfoDetail(detail);
        ReservChargeInfos reservChargeInfos = new ReservChargeInfos();
        reservChargeInfos.setReservChargeInfo(info);
        return reservChargeInfos;
    }

    /**
     * The request code tells onActivityResult which path to resume.
     */
    private void requestPincode()
    {
        if (BluelinkApp.isCCSP())
        {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
        }
        else
        {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }

    private void runQuery()
    {
        // CCSP calls need a stored control token; when the preference is empty the PIN screen runs
        // first and its result comes back into runQuery.
        if(BluelinkApp.isCCSP() && preferenceUtil.getPreference("controlToken").equals(""))
        {
            requestPincode();
            return;
        }

        if(isQueryMode)
            evInquiryReserv();
        else
            evReservRequest();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before initLayout's findViewById lookups can find the
        // views.
        setContentView(R.layout.activity_reserve_charge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A PIN screen that is cancelled or returns no data leaves the screen as it is, with no
        // request sent.
        if(resultCode == Activity.RESULT_OK && data != null)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_CCS_CREDENTIAL:
                    evReservRequest_CCS();
                    break;
                case REQUEST_CODE_CCSP_CREDENTIAL:
                    runQuery();
                    break;
            }
        }
    }
}
