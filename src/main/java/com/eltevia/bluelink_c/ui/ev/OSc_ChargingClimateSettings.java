/*
 * Loads an electric vehicle's reserved-charging setup (departure time, off-peak charging window
 * and climate) from one of two backends, shows it, and sends the edited setup back to the car.
 * initProcess sets query mode and calls runQuery. runQuery either asks for a PIN first or runs the
 * inquiry or the send, depending on isQueryMode. The inquiry stores a single ReservChargeInfos
 * object and calls bindData. The toggles and the three editor screens change that same object,
 * which the editors hand back through onActivityResult. The bottom button clears query mode and
 * calls runQuery again so the object is sent.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.model.Week;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.HvacInfo;
import com.eltevia.bluelink_c.network.model.Offpeaktime;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.ReservInfo;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//EV Setting
public class OSc_ChargingClimateSettings extends BaseActivity_CommonGNB {

    /**
     * Request codes for the three editor screens; onActivityResult matches on them to decide which
     * bind method refreshes the view after an edit.
     */
    private static final int REQ_DEPARTURE = 100;
    private static final int REQ_SCHEDULE = 101;
    private static final int REQ_CLIMATE = 102;
    /**
     * Credential request codes. A CCS result sends the reservation straight away, while a CCSP
     * result reruns runQuery, which then resumes whichever action isQueryMode selects.
     */
    private static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;
    /**
     * True selects the inquiry and false selects sending. It keeps its value while the PIN screen
     * is open, so a CCSP credential result continues the action that was pending before the PIN
     * was asked for.
     */
    private boolean isQueryMode = false;
    /**
     * Key under which the ReservChargeInfos object is handed to the editor screens and read back
     * from their result intents.
     */
    public static final String KEY_RESERVE_CHARGE_INFOS = "KEY_RESERVE_CHARGE_INFOS";

    private TextView tv_OScChargingClimateSettings_DepartureTime;
    private TextView tv_OScChargingClimateSettings_ChargeOnSchedule1;
    private TextView tv_OScChargingClimateSettings_ChargeOnSchedule2;
    private TextView tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1;
    private TextView tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2;
    private TextView tv_OScChargingClimateSettings_ChargeOnScheduleFlag;
    private TextView tv_OScChargingClimateSettings_Climate;
    private TextView tv_OScChargingClimateSettings_Defrost;
    private TextView tv_OScChargingClimateSettings_DepartureAMPM;
    private TextView tv_ChargingClimateSettings_ChargeOnScheduleDivider;

    private LinearLayout lin_OscChargingClimateSettings_Set1;
    private LinearLayout lin_OscChargingClimateSettings_Set2;
    private LinearLayout lin_OscChargingClimateSettings_Set3;
    private LinearLayout lin_OScChargingClimateSettings_Climate;
    private TextView tv_DepartureTime_NoneDays;
    private LinearLayout lin_DepartureTime_Days;
    private TextView tv_DepartureTime_Date;
    private RelativeLayout rel_OScChargingClimateSettings_ChargeOnSchedule;
    private RelativeLayout rel_OScChargingClimateSettings_Climate;
    private View line_OScChargingClimateSettings_Climate;
    private View line_OScChargingClimateSettings_ChargeOnSchedule;
    private ToggleButton toggle_OScChargeClimateSettings_ChargeOnScheduleToggle;
    private ToggleButton toggle_OScChargeClimateSettings_ClimateToggle;

    /**
     * The one shared copy of the vehicle's reservation setup. It is null until an inquiry returns
     * data, the toggles write flags into it, editor results replace it, and both send paths
     * transmit it.
     */
    private ReservChargeInfos reservChargeInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osc_charging_climate_settings);
    }

    /**
     * Left empty; the screen reads no launch parameters and gets all of its data from the inquiry
     * started in initProcess.
     */
    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        // Sending means leaving query mode before runQuery, so that if a PIN has to be entered
        // first, the credential result resends instead of re-querying.
        showBottomButton(getString(R.string.EngineStartActivity_SendToCar), new OnClickListener() {
            @Override
            public void onClick(View v) {
                isQueryMode = false;
                runQuery();
            }
        });

        // The visibility chosen below also gates bindData, which binds the climate section only
        // while this layout is visible.
        lin_OScChargingClimateSettings_Climate = (LinearLayout) findViewById(R.id.lin_OScChargingClimateSettings_Climate);
        int vehicleType = ServiceUtil.getVehicleType(mContext);
        // 차량 타입 41, 42는 공조 설정 없음
        if (vehicleType == 41 || vehicleType == 42) {
            setTitleText(getString(R.string.ReserveChargeActivity_Setting));
            lin_OScChargingClimateSettings_Climate.setVisibility(View.GONE);
        } else {
            setTitleText(getString(R.string.ReserveChargeAirConditionActivity_Title));
            lin_OScChargingClimateSettings_Climate.setVisibility(View.VISIBLE);
        }

        tv_OScChargingClimateSettings_DepartureTime = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_DepartureTime);
        tv_DepartureTime_NoneDays = (TextView) findViewById(R.id.tv_DepartureTime_NoneDays);
        lin_DepartureTime_Days = (LinearLayout) findViewById(R.id.lin_DepartureTime_Days);
        tv_DepartureTime_Date = (TextView) findViewById(R.id.tv_DepartureTime_Date);

        rel_OScChargingClimateSettings_ChargeOnSchedule = (RelativeLayout) findViewById(R.id.rel_OScChargingClimateSettings_ChargeOnSchedule);
        rel_OScChargingClimateSettings_Climate = (RelativeLayout) findViewById(R.id.rel_OScChargingClimateSettings_Climate);
        line_OScChargingClimateSettings_Climate = findViewById(R.id.line_OScChargingClimateSettings_Climate);
        line_OScChargingClimateSettings_ChargeOnSchedule = findViewById(R.id.line_OScChargingClimateSettings_ChargeOnSchedule);

        toggle_OScChargeClimateSettings_ChargeOnScheduleToggle = (ToggleButton) findViewById(R.id.toggle_OScChargeClimateSettings_ChargeOnScheduleToggle);
        // Both toggles share toggleListener, which tells them apart by view id and writes the
        // matching flag into reservChargeInfos.
        toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.setOnCheckedChangeListener(toggleListener);

        toggle_OScChargeClimateSettings_ClimateToggle = (ToggleButton) findViewById(R.id.toggle_OScChargeClimateSettings_ClimateToggle);
        toggle_OScChargeClimateSettings_ClimateToggle.setOnCheckedChangeListener(toggleListener);

        lin_OscChargingClimateSettings_Set1 = (LinearLayout) findViewById(R.id.lin_OscChargingClimateSettings_Set1);
        lin_OscChargingClimateSettings_Set1.setOnClickListener(btListener);

        lin_OscChargingClimateSettings_Set2 = (LinearLayout) findViewById(R.id.lin_OscChargingClimateSettings_Set2);
        lin_OscChargingClimateSettings_Set2.setOnClickListener(btListener);

        lin_OscChargingClimateSettings_Set3 = (LinearLayout) findViewById(R.id.lin_OscChargingClimateSettings_Set3);
        lin_OscChargingClimateSettings_Set3.setOnClickListener(btListener);

        tv_OScChargingClimateSettings_ChargeOnSchedule1 = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnSchedule1);
        tv_OScChargingClimateSettings_ChargeOnSchedule2 = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnSchedule2);
        tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1 = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1);
        tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2 = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2);
        tv_OScChargingClimateSettings_ChargeOnScheduleFlag = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_ChargeOnScheduleFlag);
        tv_OScChargingClimateSettings_Climate = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_Climate);
        tv_OScChargingClimateSettings_Defrost = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_Defrost);
        tv_OScChargingClimateSettings_DepartureAMPM = (TextView) findViewById(R.id.tv_OScChargingClimateSettings_DepartureAMPM);

        tv_ChargingClimateSettings_ChargeOnScheduleDivider = (TextView) findViewById(R.id.tv_ChargingClimateSettings_ChargeOnScheduleDivider);


        //초기값모두off로 설정
        toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.setChecked(false);
        // If either toggle changes state here, toggleListener hides its detail rows;
        // reservChargeInfos is still null at this point, so no flag is written.
        toggle_OScChargeClimateSettings_ClimateToggle.setChecked(false);
    }

    @Override
    public void initProcess() {
        // The CCSP inquiry starts no progress indicator of its own and ends the one shown here,
        // whereas the CCS inquiry starts its own again.
        startProgress(R.string.connect);
        // Query mode makes runQuery read the vehicle's current reservation rather than send one.
        isQueryMode = true;

        runQuery();
    }

    /**
     * Each settings row opens its editor screen for a result. When data has been loaded, the
     * current object is passed under KEY_RESERVE_CHARGE_INFOS; otherwise the editor opens with no
     * bundle.
     */
    private View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.lin_OscChargingClimateSettings_Set1:
                    if ( reservChargeInfos != null ) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_RESERVE_CHARGE_INFOS, reservChargeInfos);
                        startActivityForResult(OSc_DepartureTimeSettings.class, REQ_DEPARTURE, bundle);
                    }
                    else
                        startActivityForResult(OSc_DepartureTimeSettings.class, REQ_DEPARTURE);
                    break;
                case R.id.lin_OscChargingClimateSettings_Set2:
                    if ( reservChargeInfos != null ) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_RESERVE_CHARGE_INFOS, reservChargeInfos);
                        startActivityForResult(OSc_ChargeOnSchedule.class, REQ_SCHEDULE, bundle);
                    }
                    else
                        startActivityForResult(OSc_ChargeOnSchedule.class, REQ_SCHEDULE);


                    break;
                case R.id.lin_OscChargingClimateSettings_Set3:
                    if ( reservChargeInfos != null ) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_RESERVE_CHARGE_INFOS, reservChargeInfos);
                        startActivityForResult(OSc_AirTemperatureActivity.class, REQ_CLIMATE, bundle);
                    }
                    else
                        startActivityForResult(OSc_AirTemperatureActivity.class, REQ_CLIMATE);

                    break;
            }
        }
    };

    /**
     * Picks the inquiry for the active backend; both paths end in bindData on success or in a
     * dialog that closes the screen.
     */
    private void evInquiryReserv() {
        if ( BluelinkApp.isCCSP() ) {
            evInquiryReserv_CCSP();
        } else {
            evInquiryReserv_CCS();
        }
    }

    /**
     * CCS inquiry through ProtocolManager. A result code of 0 or 204 with a non-null object stores
     * and binds it. A 204 with a null object still falls to the error dialog, and any other code
     * shows CommonCenterDialog.EnhancedSuccess. Both error dialogs finish the activity when they
     * are dismissed.
     */
    private void evInquiryReserv_CCS() {
        startProgress(R.string.connect);
        protocolManager = null;
        // A new ProtocolManager is created for every request, replacing any earlier instance held
        // in the field.
        protocolManager = new ProtocolManager();
        protocolManager.evInquiry(mContext, new IProtocolRequestListener() {

            @Override
            public void onComplete(int resCode, Object resObj, String resMsg) {
                endProgress();

                if ( resCode == 0 || resCode == 204 ) {
                    if ( resObj != null ) {
                        reservChargeInfos = (ReservChargeInfos) resObj;
                        bindData();
                    } else {
                        confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }  else {
                    CommonCenterDialog.EnhancedSuccess(mContext, resCode, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * CCSP inquiry authorised by the controlToken kept in preferences. For a 204, Retrofit gives a
     * null body, so reservChargeInfos becomes null and bindData then leaves the views as they are.
     */
    private void evInquiryReserv_CCSP() {
        String controlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.evInquiryReservStatus(controlToken, new Callback<ReservChargeInfos>() {
            @Override
            public void onResponse(Call<ReservChargeInfos> call, Response<ReservChargeInfos> response) {
                endProgress();

                if ( response.code() == 200 || response.code() == 204 ) {
                    reservChargeInfos = response.body();
                    bindData();
                } else if ( CCSPProtocolManager.isExpiredControlToken(response.code()) ) {
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                } else {
                    confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ReservChargeInfos> call, Throwable t) {
                endProgress();
                Logger.e("inquiryCharge fail");
                confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * reserv charge
     */
    private void evReservRequest() {
        // bindChargeSchedule writes "--:--" when no schedule is reserved. Unchecking the toggle
        // here fires toggleListener, which sets reservFlag to 0 in the object about to be sent.
        if(0 == tv_OScChargingClimateSettings_ChargeOnSchedule1.getText().toString().compareToIgnoreCase("--:--")) {
            toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.setChecked(false);
        }
        // CCSP sends directly with the stored token. CCS always asks for a PIN first, and its
        // credential result in onActivityResult calls evReservRequest_CCS.
        if ( BluelinkApp.isCCSP() ) {
            evReservRequest_CCSP();
        } else {
            requestPincode();
        }
    }

    /**
     * CCS send of the whole reservChargeInfos object. On code 0 or 204 it picks a success message
     * and closes the screen. On other codes it shows EnhancedSuccess without a listener, so the
     * screen stays open for another try.
     */
    private void evReservRequest_CCS() {
        startProgress(R.string.connect);
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.evReserv(mContext, new IProtocolRequestListener() {

            @Override
            public void onComplete(int resCode, Object resObj, String resMsg) {
                endProgress();

                if ( resCode == 0 || resCode == 204 ) {
                    // Reads both departure reservations, so both entries and their details must
                    // already be loaded.
                    boolean isReserved1 = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().isReservChargeSet();
                    boolean isReserved2 = reservChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail().isReservChargeSet();
                    // With a departure reservation set, the message is "reserve success" if either
                    // toggle is on and "departure success" if both are off. With no departure
                    // reservation, it is always "reserve success".
                    if ( isReserved1 || isReserved2 ) {
                        if ( toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.isChecked()
                                || toggle_OScChargeClimateSettings_ClimateToggle.isChecked() ) {
                            confirmDialog(getString(R.string.sendtocar_reserve_success), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else {
                            confirmDialog(getString(R.string.sendtocar_departure_success), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        confirmDialog(getString(R.string.sendtocar_reserve_success), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                } else {
                    CommonCenterDialog.EnhancedSuccess(mContext, resCode);
                }
            }
        }, reservChargeInfos);
    }

    /**
     * CCSP send of the whole reservChargeInfos object. The remote timestamp is updated for every
     * HTTP response, before its code is checked.
     */
    private void evReservRequest_CCSP() {
        startProgress(R.string.connect);
        String controlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.evReservRequest(controlToken, reservChargeInfos, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                updateRemoteTimeStamp();

                if ( response.code() == 200 || response.code() == 204 ) {
                    confirmDialog(getString(R.string.sendtocar_reserve_success), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else if ( CCSPProtocolManager.isExpiredControlToken(response.code()) ) {
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                } else {
                    CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgress();
                confirmDialog(getString(R.string.network_unknown_server_error));
            }
        });
    }

    /**
     * The request code chosen here decides how onActivityResult resumes: the CCS code sends
     * directly, while the CCSP code goes back through runQuery.
     */
    private void requestPincode() {
        if ( BluelinkApp.isCCSP() ) {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
        } else {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }

    /**
     * Single entry point for both query and send. Under CCSP, an empty stored controlToken sends
     * the user to PIN entry first; otherwise isQueryMode picks the inquiry or the send.
     */
    private void runQuery() {
        if ( BluelinkApp.isCCSP() && preferenceUtil.getPreference("controlToken").equals("") ) {
            requestPincode();
        } else {
            if ( isQueryMode ) {
                evInquiryReserv();
            } else {
                evReservRequest();
            }
        }
    }

    /**
     * Binds each section from the shared object and does nothing when it is null. Climate is bound
     * only when its section is shown, meaning for vehicle types other than 41 and 42.
     */
    private void bindData() {
        if ( reservChargeInfos != null ) {
            bindDepartureTime(reservChargeInfos);
            bindChargeSchedule(reservChargeInfos);
            if ( lin_OScChargingClimateSettings_Climate.getVisibility() == View.VISIBLE ) {
                bindClimate(reservChargeInfos);
            }
        }
    }

    /*
     * 차량에 Set 된 예약정보 확인
     */
    private void bindDepartureTime(ReservChargeInfos reservChargeInfos) {

        // Both reservation entries, their details and their ReservInfo objects must be non-null
        // here; nothing below checks them.
        boolean isReserved1 = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().isReservChargeSet();
        boolean isReserved2 = reservChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail().isReservChargeSet();
        ReservInfo reservInfo = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservInfo();
        ReservInfo reservInfo2 = reservChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail().getReservInfo();

        int[] day1 = reservInfo.getDay();
        int[] day2 = reservInfo2.getDay();

        // 예약 충전이 설정되지 않았을 경우
        if ( isReserved1 == false && isReserved2 == false || (day1 != null && day2 != null && day1[0] == 9 && day2[0] == 9)) {
            // A first day entry of 9 in both day arrays is handled the same as having no departure
            // reservation: placeholder time, no date, and the weekday row hidden.
            tv_OScChargingClimateSettings_DepartureTime.setText("--:--");
            tv_DepartureTime_Date.setText("");
            tv_OScChargingClimateSettings_DepartureAMPM.setVisibility(View.GONE);
            tv_DepartureTime_NoneDays.setVisibility(View.VISIBLE);
            lin_DepartureTime_Days.setVisibility(View.GONE);
            return;
        } else {
            tv_DepartureTime_NoneDays.setVisibility(View.GONE);
            lin_DepartureTime_Days.setVisibility(View.VISIBLE);
            tv_OScChargingClimateSettings_DepartureAMPM.setVisibility(View.VISIBLE);
        }

        // With both reservations set, bindComparedWeekAndTime picks the nearer one and binds it.
        // With only one set, that one is bound if its time string is non-empty. If nothing is
        // selected, the method returns and leaves the date text unchanged.
        ReservInfo selectedInfo = null;
        if (isReserved1 && isReserved2 ) {
            // 1st Reservation wDate
            selectedInfo = bindComparedWeekAndTime(reservInfo, reservInfo2);

        }  else if (isReserved1 ) {
            // 1st Reservation wDate
            if (!TextUtils.isEmpty(reservInfo.getTime().getTime())) {
                selectedInfo = bindWeeksAndTime(reservInfo);
            }
        }  else if (isReserved2 ) {
            // 2nd Reservation wDate
            if (!TextUtils.isEmpty(reservInfo2.getTime().getTime())) {
                selectedInfo = bindWeeksAndTime(reservInfo2);
            }
        }


        if ( selectedInfo == null ) {
            return;
        }
        // Converts the stored 12-hour time and its section (0 = AM, 1 = PM) to 24-hour HHmm. For
        // example, "0730" in section 1 becomes 1930, "1215" in section 0 becomes 0015, and "1215"
        // in section 1 stays 1215. The string must hold at least four digits.
        String strStartTime = selectedInfo.getTime().getTime();
        int hour = Util.parseInt(strStartTime.substring(0, 2));
        int min = Util.parseInt(strStartTime.substring(2, 4));
        int ampm = selectedInfo.getTime().getTimeSection();
        if ( hour == 12 && ampm == 0 ) {
            hour = 0;
        } else if ( hour != 12 ) {
            hour = ampm * 12 + hour;
        }

        String strGoalTime = String.format("%02d", hour) + String.format("%02d", min);

        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, the same numbering
        // as the week0 to week6 views.
        int todayWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;


        int[] dayIndex = selectedInfo.getDay();
        // Sorts the day array returned by getDay in place, so the scans below meet days in
        // ascending order and the first qualifying day is the nearest.
        Arrays.sort(dayIndex);


        int equalWeek = -1;
        // The start time and the current time are compared as formatted strings after both pass
        // through Util.toTimeFormat.
        boolean startStillAheadToday = Util.toTimeFormat(strGoalTime).compareTo(Util.toTimeFormat(Util.getTodayHHmm())) > 0;
        // If today's start is still ahead, today itself qualifies (>=); otherwise only later days
        // qualify (>). When no day qualifies, the smallest day is used, which means next week. For
        // example, on Friday (5) at 10:00 with days {1, 3, 5} and a start of 08:00, the result is
        // 1.
        if( startStillAheadToday ) {
            for ( int index : dayIndex ) {
                if ( index >= todayWeek ) {
                    equalWeek = index;
                    break;
                }
            }

            if ( equalWeek == -1 ) {
                equalWeek = dayIndex[0];
            }
        } else {
            for ( int index : dayIndex ) {
                if ( index > todayWeek ) {
                    equalWeek = index;
                    break;
                }
            }

            if ( equalWeek == -1 ) {
                equalWeek = dayIndex[0];
            }
        }

        Calendar calendar = Calendar.getInstance();
        // Days until the next occurrence, where a negative gap, or a zero gap once today's start
        // time has passed, wraps by 7. For example, today
        // Wednesday (3) with days {1, 2} gives equalWeek 1 and gap -2, so the date is 5 days
        // ahead. With days {1, 5} the result is 5 and the gap is 2.
        int weekDiff = equalWeek - todayWeek;
        if ( weekDiff < 0 || (weekDiff == 0 && !startStillAheadToday) ){
            calendar.add(Calendar.DAY_OF_MONTH, 7+weekDiff);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, weekDiff);
        }

        // Shows the computed departure date in the device's default locale, for example 2 days
        // ahead of today as yyyy.MM.dd.
        SimpleDateFormat format1 = new SimpleDateFormat ( "yyyy.MM.dd");
        String strDate = format1.format(calendar.getTime());

        tv_DepartureTime_Date.setText(strDate);
    }

    /**
     * Climate settings come only from the first reservation's HVAC block. Checking the toggle
     * fires toggleListener, which writes airCtrl back and shows or hides the climate row.
     */
    private void bindClimate(ReservChargeInfos reservChargeInfos) {

        if ( reservChargeInfos.getReservChargeInfo() != null ) {
            HvacInfo climate = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet();
            boolean isAirCtrl = climate.getAirCtrl() != 0;
            toggle_OScChargeClimateSettings_ClimateToggle.setChecked(isAirCtrl);
            AirTempG2 temperature = climate.getAirTemp();
            String strTemp = "";
            if ( temperature != null ) {
                // Util.getTempFromHex turns the unit, value and type into display text, and ".0"
                // is removed, so "22.0" becomes "22". If the text does not parse as a number, the
                // catch leaves it without a unit suffix; unit 0 gets the Celsius suffix and any
                // other unit the Fahrenheit one.
                strTemp = Util.getTempFromHex(temperature.getUnit(), temperature.getValue(), temperature.getHvacTempType()).replace(".0", "");
                try {
                    // 숫자인 경우에만 단위 표시
                    Float.parseFloat(strTemp);
                    if ( temperature.getUnit() == 0 ) {
                        strTemp += getString(R.string.celsius);
                    } else {
                        strTemp += getString(R.string.fahrenheit);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            // Defrost
            if ( climate.isDefrost() ) {
                tv_OScChargingClimateSettings_Defrost.setText(getString(R.string.EngineStartActivity_Defrost) + " " + getString(R.string.Common_On));
            } else {
                tv_OScChargingClimateSettings_Defrost.setText(getString(R.string.EngineStartActivity_Defrost) + " " + getString(R.string.Common_OFF));
            }

            tv_OScChargingClimateSettings_Climate.setText(strTemp);
        }
    }

    private void bindChargeSchedule(ReservChargeInfos reservChargeInfos) {
        // Resets visibility first, so views hidden by an earlier unreserved bind reappear when an
        // editor returns a reserved schedule.
        tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1.setVisibility(View.VISIBLE);
        tv_OScChargingClimateSettings_ChargeOnSchedule2.setVisibility(View.VISIBLE);
        tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2.setVisibility(View.VISIBLE);
        tv_ChargingClimateSettings_ChargeOnScheduleDivider.setVisibility(View.VISIBLE);

        boolean isReserved = false;
        // Missing off-peak info leaves isReserved false, so the placeholder branch below runs and
        // the toggle keeps its current state.
        if ( reservChargeInfos.getOffpeakPowerInfo() != null ) {
            isReserved = reservChargeInfos.getReservFlag() != 0;
            toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.setChecked(isReserved);
            Offpeaktime offPeakTime = reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1();

            // 1st Time
            int hour = Util.parseInt(offPeakTime.getStarttime().getTime().substring(0, 2));
            int min = Util.parseInt(offPeakTime.getStarttime().getTime().substring(2, 4));
            int ampm = offPeakTime.getStarttime().getTimeSection();
            tv_OScChargingClimateSettings_ChargeOnSchedule1.setText(String.format("%02d:%02d", hour, min));
            tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1.setText(ampm == 0 ? "AM" : "PM");

            // 2nd Time
            hour = Util.parseInt(offPeakTime.getEndtime().getTime().substring(0, 2));
            min = Util.parseInt(offPeakTime.getEndtime().getTime().substring(2, 4));
            ampm = offPeakTime.getEndtime().getTimeSection();
            tv_OScChargingClimateSettings_ChargeOnSchedule2.setText(String.format("%02d:%02d", hour, min));
            tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2.setText(ampm == 0 ? "AM" : "PM");

            int flag = reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerFlag();
            // Flag 0 hides the label, 1 shows "charge now" and 2 shows "charge on schedule"; any
            // other value leaves the label as it was.
            switch ( flag ) {
                case 0:
                    tv_OScChargingClimateSettings_ChargeOnScheduleFlag.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_OScChargingClimateSettings_ChargeOnScheduleFlag.setVisibility(View.VISIBLE);
                    tv_OScChargingClimateSettings_ChargeOnScheduleFlag.setText(R.string.OSc_ChargeOnScheduleActivity_ChargeNow);
                    break;
                case 2:
                    tv_OScChargingClimateSettings_ChargeOnScheduleFlag.setVisibility(View.VISIBLE);
                    tv_OScChargingClimateSettings_ChargeOnScheduleFlag.setText(R.string.OSc_ChargeOnScheduleActivity_ChargeOnSchedule);
                    break;
            }
        }
        // Only the first time view stays visible, showing "--:--". evReservRequest checks that
        // text to force the toggle off before sending.
        if ( !isReserved ) {
            tv_OScChargingClimateSettings_ChargeOnSchedule1.setText("--:--");
            tv_OScChargingClimateSettings_ChargeOnScheduleAMPM1.setVisibility(View.GONE);
            tv_OScChargingClimateSettings_ChargeOnSchedule2.setText("--:--");
            tv_OScChargingClimateSettings_ChargeOnSchedule2.setVisibility(View.GONE);
            tv_OScChargingClimateSettings_ChargeOnScheduleAMPM2.setVisibility(View.GONE);
            tv_ChargingClimateSettings_ChargeOnScheduleDivider.setVisibility(View.GONE);
        }
    }

    /*
     * 차량에 Set 된 예약정보 확인 - 두개의 예약 중 가장 가까운 예약 한개만 사용
     */
    private ReservInfo bindComparedWeekAndTime(ReservInfo reservInfo, ReservInfo reservInfo2) {

        // An equalWeek value stays -1 unless one of that reservation's days is today and its start
        // is still ahead. That loop then breaks, so the week lists are only complete when no such
        // slot is found.
        int equalWeek1 = -1;
        int equalWeek2 = -1;
        String strGoalTime1 = "0000";
        String strGoalTime2 = "0000";

        List<Week> list1 = new ArrayList<>();
        List<Week> list2 = new ArrayList<>();


        int todayWeek = Util.getTodayWeek();

        if ( reservInfo != null ) {
            // StartTime
            int ampm = reservInfo.getTime().getTimeSection();

            String strStartTime = reservInfo.getTime().getTime();
            int hour = Util.parseInt(strStartTime.substring(0, 2));
            int min = Util.parseInt(strStartTime.substring(2, 4));


            if ( hour == 12 && ampm == 0 ) {
                hour = 0;
            } else if ( hour != 12 ) {
                hour = ampm * 12 + hour;
            }


            strGoalTime1 = String.format("%02d", hour) + String.format("%02d", min);
            int[] dayIndex = reservInfo.getDay();

            if ( dayIndex != null ) {
                for ( int index = 0; index < dayIndex.length; index++ ) {
                    if(dayIndex[index] == Util.getTodayWeek()) {
                        if (Util.toTimeFormat(strGoalTime1).compareTo(Util.toTimeFormat(Util.getTodayHHmm())) > 0) {
                            equalWeek1 = dayIndex[index];
                            break;
                        }
                    }

                    // Each Week records the day and whether it falls on or before today, which the
                    // fallback comparison below treats as next week.
                    list1.add(new Week(dayIndex[index], dayIndex[index] <= todayWeek));
                }
            }
        }

        if ( reservInfo2 != null ) {
            // StartTime
            int ampm = reservInfo2.getTime().getTimeSection();

            String strStartTime = reservInfo2.getTime().getTime();
            int hour = Util.parseInt(strStartTime.substring(0, 2));
            int min = Util.parseInt(strStartTime.substring(2, 4));


            if ( hour == 12 && ampm == 0 ) {
                hour = 0;
            } else if ( hour != 12 ) {
                hour = ampm * 12 + hour;
            }
            strGoalTime2 = String.format("%02d", hour) + String.format("%02d", min);
            int[] dayIndex2 = reservInfo2.getDay();

            if ( dayIndex2 != null ) {
                for ( int index = 0; index < dayIndex2.length; index++ ) {
                    if(dayIndex2[index] == Util.getTodayWeek()) {
                        if (Util.toTimeFormat(strGoalTime2).compareTo(Util.toTimeFormat(Util.getTodayHHmm())) > 0) {
                            equalWeek2 = dayIndex2[index];
                            break;
                        }
                    }
                    list2.add(new Week(dayIndex2[index], dayIndex2[index] <= todayWeek));
                }
            }
        }


        Logger.e("DepartureTime", "equalWeek1 : " + equalWeek1 + ", equalWeek2 : " + equalWeek2);

        ReservInfo retReservInfo;

        // When neither reservation has a slot still ahead today, each side takes the first day in
        // array order that is after today. Failing that, it takes its first listed day marked as
        // next week. The list must not be empty.
        if ( equalWeek1 == -1 && equalWeek2 == -1 ) {

            Week week1 = new Week(-1, false);
            Week week2 = new Week(-1, false);

            for (Week week : list1) {

                if(!week.isSmall()) {
                    week1.setDay(week.getDay());
                    break;
                }
            }

            if(week1.getDay() == -1) {
                week1.setDay(list1.get(0).getDay());
                week1.setSmall(true);
            }

            for (Week week : list2) {

                if(!week.isSmall()) {
                    week2.setDay(week.getDay());
                    break;
                }
            }

            if(week2.getDay() == -1) {
                week2.setDay(list2.get(0).getDay());
                week2.setSmall(true);
            }


            // Both wrap to next week: on the same day the earlier start wins, with a tie going to
            // the first reservation; otherwise the smaller day wins. For example, days 2 and 1
            // select reservInfo2.
            if(week1.isSmall() && week2.isSmall()) {

                if(week1.getDay() == week2.getDay()) {

                    if(Util.toTimeFormat(strGoalTime1).compareTo(Util.toTimeFormat(strGoalTime2)) > 0)
                        retReservInfo = reservInfo2;
                    else
                        retReservInfo = reservInfo;

                } else if(week1.getDay() >= week2.getDay()) {
                    retReservInfo = reservInfo2;
                } else {
                    retReservInfo = reservInfo;
                }

            } else {

                // The same day again goes to the earlier start. Both this week means the smaller
                // day wins. Mixed means the day still this week wins: with today 3, week1 2
                // (wrapped) and week2 5, reservInfo2 is chosen.
                if(week1.getDay() == week2.getDay()) {

                    if(Util.toTimeFormat(strGoalTime1).compareTo(Util.toTimeFormat(strGoalTime2)) > 0)
                        retReservInfo = reservInfo2;
                    else
                        retReservInfo = reservInfo;

                } else if((week1.isSmall() == false && week2.isSmall() == false)) {
                    if(week1.getDay() >= week2.getDay()) {
                        retReservInfo = reservInfo2;
                    } else {
                        retReservInfo = reservInfo;
                    }
                } else {
                    if(week1.getDay() <= week2.getDay()) {
                        retReservInfo = reservInfo2;
                    } else {
                        retReservInfo = reservInfo;
                    }
                }
            }
        } else if ( equalWeek1 == -1 ) {
            retReservInfo = reservInfo2;
        } else if ( equalWeek2 == -1 ) {
            retReservInfo = reservInfo;

        } else {

            if(Util.toTimeFormat(strGoalTime1).compareTo(Util.toTimeFormat(strGoalTime2)) > 0)
                retReservInfo = reservInfo2;
            else
                retReservInfo = reservInfo;
        }

        // Shows the winner's time and weekdays, then returns it so bindDepartureTime can compute
        // the date from it.
        bindWeeksAndTime(retReservInfo);

        return retReservInfo;
    }

    /*
     * 선택된 예약의 시간과 요일 표시
     */
    private ReservInfo bindWeeksAndTime(ReservInfo reservInfo) {
        // Shows the stored hour unchanged with an AM/PM label and no 24-hour conversion. It
        // returns its argument, so callers use the return value as the selected reservation.
        if ( reservInfo != null ) {
            int ampm = reservInfo.getTime().getTimeSection();

            String strStartTime = reservInfo.getTime().getTime();
            int hour = Util.parseInt(strStartTime.substring(0, 2));
            int min = Util.parseInt(strStartTime.substring(2, 4));
            tv_OScChargingClimateSettings_DepartureTime.setText(String.format("%02d:%02d", hour, min));
            tv_OScChargingClimateSettings_DepartureAMPM.setText(ampm == 0 ? "AM" : "PM");

            // Week
            for ( int index = 0; index <= 6; index++ ) {
                // Disables all seven weekday views, found by resource name, before enabling the
                // chosen days, so days from an earlier bind do not stay lit.
                findViewById(getResources().getIdentifier("tv_OScChargingClimateSettings_DepartureTime_week" + index, "id", getPackageName())).setEnabled(false);
            }
            int[] days = reservInfo.getDay();
            if ( days != null ) {
                for ( int index = 0; index < days.length; index++ ) {
                    // Days in the array are enabled, except that an entry of 9 is set disabled.
                    findViewById(getResources().getIdentifier("tv_OScChargingClimateSettings_DepartureTime_week" + days[index], "id", getPackageName())).setEnabled(days[index] != 9);
                }
            }

        }
        return reservInfo;
    }

    /**
     * Fires for user taps and also for setChecked calls from the bind methods and evReservRequest.
     * Each toggle shows or hides its detail row and separator and, once data is loaded, writes 1
     * or 0 into the flag that gets sent.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch ( buttonView.getId() ) {
                case R.id.toggle_OScChargeClimateSettings_ClimateToggle:

                    if (toggle_OScChargeClimateSettings_ClimateToggle.isChecked()) {
                        rel_OScChargingClimateSettings_Climate.setVisibility(View.VISIBLE);
                        line_OScChargingClimateSettings_Climate.setVisibility(View.VISIBLE);

                        if ( reservChargeInfos != null ) {
                            // Only the first reservation's HVAC block carries the climate on/off
                            // value.
                            reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().setAirCtrl(1);
                        }
                    } else {
                        rel_OScChargingClimateSettings_Climate.setVisibility(View.GONE);
                        line_OScChargingClimateSettings_Climate.setVisibility(View.GONE);

                        if ( reservChargeInfos != null ) {
                            reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().setAirCtrl(0);
                        }
                    }
                    break;
                case R.id.toggle_OScChargeClimateSettings_ChargeOnScheduleToggle:
                    if (toggle_OScChargeClimateSettings_ChargeOnScheduleToggle.isChecked()) {
                        rel_OScChargingClimateSettings_ChargeOnSchedule.setVisibility(View.VISIBLE);
                        line_OScChargingClimateSettings_ChargeOnSchedule.setVisibility(View.VISIBLE);

                        if ( reservChargeInfos != null ) {
                            reservChargeInfos.setReservFlag(1);
                        }
                    } else {
                        rel_OScChargingClimateSettings_ChargeOnSchedule.setVisibility(View.GONE);
                        line_OScChargingClimateSettings_ChargeOnSchedule.setVisibility(View.GONE);

                        if ( reservChargeInfos != null ) {
                            reservChargeInfos.setReservFlag(0);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or PIN screen, or a missing intent, changes nothing; in particular a
        // cancelled PIN entry sends nothing.
        if ( resultCode != RESULT_OK || data == null ) {
            return;
        }

        switch ( requestCode ) {
            case REQ_DEPARTURE:
                // Each editor returns the whole updated object. It replaces the shared copy, and
                // only the edited section is rebound.
                reservChargeInfos = (ReservChargeInfos) data.getSerializableExtra(KEY_RESERVE_CHARGE_INFOS);
                bindDepartureTime(reservChargeInfos);
                break;
            case REQ_SCHEDULE:
                reservChargeInfos = (ReservChargeInfos) data.getSerializableExtra(KEY_RESERVE_CHARGE_INFOS);
                bindChargeSchedule(reservChargeInfos);
                break;
            case REQ_CLIMATE:
                reservChargeInfos = (ReservChargeInfos) data.getSerializableExtra(KEY_RESERVE_CHARGE_INFOS);
                bindClimate(reservChargeInfos);
                break;
            case REQUEST_CODE_CCS_CREDENTIAL:
                evReservRequest_CCS();
                break;
            case REQUEST_CODE_CCSP_CREDENTIAL:

                // runQuery resumes the pending inquiry or send according to isQueryMode.
                runQuery();
                break;
        }
    }
}
