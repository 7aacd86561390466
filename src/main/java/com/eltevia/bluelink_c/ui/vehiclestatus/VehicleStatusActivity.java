/*
 * Shows a car's latest status (driving range, battery charge gauge, odometer, fault warnings and
 * two pager tabs) and refreshes it on request. The refresh button calls requestVehicleStatus,
 * which takes one of three routes: a Bluetooth keystone action, a server call with a stored
 * control token (or after a PIN screen), or a PIN screen followed by a ProtocolManager call. Every
 * route that succeeds saves the result through DBUtils and then calls bindVehicleStatusData, which
 * reads that saved result back rather than using the response directly. setVehicleDataOnView then
 * picks a binder by vehicle type and also pushes the data into both fragments. The view fields
 * stay null until initLayout has run, so the binders depend on it having run first.
 */
package com.eltevia.bluelink_c.ui.vehiclestatus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.model.AutoCareItem;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.ChargeTime;
import com.eltevia.bluelink_c.network.model.DistanceTypeG2;
import com.eltevia.bluelink_c.network.model.DrvDistance;
import com.eltevia.bluelink_c.network.model.DtcAutocareStatus;
import com.eltevia.bluelink_c.network.model.EVstatus;
import com.eltevia.bluelink_c.network.model.RangeByFuel;
import com.eltevia.bluelink_c.network.model.TimeIntervalG2;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.FragmentViewPagerCtrl;
import com.eltevia.bluelink_c.ui.widget.VehicleStatusView;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleStatusActivity extends BaseActivity_CommonGNB {
    /**
     * Constant
     */
    public static final String KEY_VEHICLE_TYPE             = "KEY_VEHICLE_TYPE";
    public static final String KEY_VEHICLE_STATUS           = "KEY_VEHICLE_STATUS";
    /**
     * Request codes for the PIN screen; onActivityResult uses them to decide which status request
     * to continue with once a PIN has been entered.
     */
    public static final int REQUEST_CODE_CCS_CREDENTIAL     = 18138;
    public static final int REQUEST_CODE_CCSP_CREDENTIAL    = 18139;

    /**
     * Fragment
     */
    VehicleStatusFragment1              fragment1;
    VehicleStatusFragment2              fragment2;
    FragmentViewPagerCtrl               fragmentViewPagerCtrl;
    ArrayList<Fragment>                 fragmentList;
    ViewPager                           viewPager;

    /**
     * Last Modify Time
     */
    TextView                            lastUpdateText;

    /**
     * Vehicle Status by Gen Type
     */
    LinearLayout                        gen2Layout;
    LinearLayout                        aeevLayout;
    LinearLayout                        phevLayout;

    /**
     * Electronic Charge Gauge
     */
    LinearLayout                        electronicChargeGaugeLayout;
    TextView                            chargingStatusText;
    ImageView                           batteryStatusImage;
    TextView                            chargingPercentText;
    /**
     * Taken from the layout before any binding so that the original text color can be restored
     * when the charge is 20% or lower, after an earlier bind set a different color.
     */
    private ColorStateList              chargingPercentDefaultColors;
    LinearLayout                        graphCoverLayout;
    View                                graphView;
    ImageView                           batteryChargeStatusImage;
    TextView                            remainTimeText;
    TextView                            drivingRangeText;
    LinearLayout                        evDrivingRangeDetailLayout;
    TextView                            evDrivingRangeText;
    TextView                            fuelDrivingRangeText;

    /**
     * Built in the constructor. Only a successful action whose id parses to 129 redraws the
     * screen; any error shows a dialog that closes the activity.
     */
    private KeystoneManager.KeystoneActionResultListener    mKeystoneActiveActionCallback;  //action Active용

    /**
     * Reloaded from the DB on each requestVehicleStatus call. While it is null the charge gauge
     * stays hidden and the Gen2 driving range view is left as it was.
     */
    private TmuInfo                     tmuInfo;
    /**
     * Gate for bindVehicleStatusData: while it is false, fresh results are still saved to the DB,
     * but the screen is not redrawn.
     */
    public boolean                      isAttached;
    private VehicleStatusView           statusView_Defrost;
    private VehicleStatusView           statusView_EngineStartOption;
    private VehicleStatusView           statusView_DrivingRange;
    private VehicleStatusView           statusView_Odometer;
    private VehicleStatusView           statusView_Battery;
    private LinearLayout                lin_VehicleStatusActivity_Warn;

    private VehicleStatusView           statusView_DrivingRange_AEEV;
    private TextView                    txt_VehicleStatusActivity_DrivingRange_PHEV_Total;
    private VehicleStatusView           statusView_DrivingRange_PHEV_Electricity;
    private VehicleStatusView           statusView_DrivingRange_PHEV_Gasoline;
    /**
     * Sets up only the keystone listener; all view work waits for the activity lifecycle.
     */
    public VehicleStatusActivity() {
        mKeystoneActiveActionCallback = new KeystoneManager.KeystoneActionResultListener() {
            @Override
            public void onActionSuccess(String actionId, String cmdId) {
                endProgress();
                Logger.i("VehicleState","mKeystoneActiveActionCallback onActionSuccess actionId="+actionId);;
                // Integer.valueOf throws on a non-numeric id. A successful action with any other
                // id only ends the progress indicator and leaves the screen unchanged.
                if(Integer.valueOf(actionId) == 129) {
                    bindVehicleStatusData();
                }
            }

            @Override
            public void onActionError(String actionId, String cmdId, int tmuProcessErrorcode) {
                endProgress();
                toastDebug("mKeystoneActiveActionCallback onActionError actionId="+actionId);
                Logger.i("VehicleState","mKeystoneActiveActionCallback onActionError actionId="+actionId);
                // The user cannot retry from here; confirming the dialog finishes the activity.
                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            @Override
            public void onActionKeystoneCallbackError(String actionId) {
                endProgress();
                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        };
    }
    /**
     * Adds one full-width row, 50 dp high (-1 is MATCH_PARENT), to the warning list. Rows appear
     * in the order this method is called.
     */
    private void addWarningView(String errorContent, int errorImage) {
        VehicleStatusView warningView = new VehicleStatusView(this);
        warningView.setLayoutParams(new RelativeLayout.LayoutParams(-1, Util.dpToPx(50)));
        warningView.setTitleText(getString(R.string.VehicleStatusActivity_Warning));
        warningView.setDescText(errorContent);
        warningView.setErrorImage(errorImage);
        warningView.setWarningMode(true);
        lin_VehicleStatusActivity_Warn.addView(warningView);
    }

    /**
     * Draws a ten-segment battery bar, the plug state, the charge percentage and the remaining
     * charge time. Nothing happens without an EV status. The gauge is shown only when tmuInfo
     * reports a nonzero batteryStatus; otherwise it keeps the hidden state set in
     * initElectronicChargeGauge.
     */
    private void bindElectronicChargeGauge(VehicleStatusG2 vehicleStatus) {
        EVstatus evStatus = vehicleStatus.getEvStatus();

        if (evStatus == null) {
            return;
        }

        /**
         * 배터리 상태
         */
        if (tmuInfo != null && tmuInfo.batteryStatus != 0) {
            electronicChargeGaugeLayout.setVisibility(View.VISIBLE);

            int soc = evStatus.getBatteryStatus();

            int originSoc = soc;

            // Integer division gives the number of filled segments: 57% fills 5, 100% fills 10,
            // and 9% fills none.
            soc = soc / 10;

            for (int i = 1; i <= 10; i++) {
                int drawableResId;

                // The segment views are looked up by name, ev_battery_1 through ev_battery_10, so
                // the layout must define all ten ids.
                ImageView batteryImageView = findViewById(getResources().getIdentifier("ev_battery_" + i, "id", getPackageName()));

                String drawableName = "";
                // At 20% or lower, segments use the "r" drawables with a left cap on the first
                // segment only. Above 20%, they use the "b" drawables with caps on both the first
                // and tenth segments.
                if (originSoc <= 20) {
                    if (i == 1) {
                        drawableName = "ev_battery_rl";
                    } else {
                        drawableName = "ev_battery_rm";
                    }
                } else {
                    if (i == 1) {
                        drawableName = "ev_battery_bl";
                    } else if (i == 10) {
                        drawableName = "ev_battery_br";
                    } else {
                        drawableName = "ev_battery_bm";
                    }
                }

                drawableResId = getResources().getIdentifier(drawableName, "drawable", getPackageName());

                // Segments above the filled count are set to GONE, not INVISIBLE, so they take no
                // space.
                if (i <= soc) {
                    batteryImageView.setVisibility(View.VISIBLE);
                    batteryImageView.setBackground(getDrawable(drawableResId));
                } else {
                    batteryImageView.setVisibility(View.GONE);
                }

            }

            String currentChargingStatus;
            int currentChargingStatusColor;

            int mWhiteTextColor = getResources().getColor(R.color.color_ffffff);

            // BatteryPlugin, Plug status
            switch (evStatus.getBatteryPlugin()) {
                case 0:
                    currentChargingStatus = getString(R.string.VehicleStatusActivity_Unplugged);
                    currentChargingStatusColor = getResources().getColor(R.color.color_666666);
                    break;
                case 1:
                    currentChargingStatus = getString(R.string.VehicleStatusActivity_RapidCharging);
                    currentChargingStatusColor = getResources().getColor(R.color.color_text_08aee8_3387e5);
                    break;
                case 2:
                case 6:
                    currentChargingStatus = getString(R.string.VehicleStatusActivity_Charging);
                    currentChargingStatusColor = getResources().getColor(R.color.color_text_08aee8_3387e5);
                    break;
                case 5:
                case 4:
                    currentChargingStatus = getString(R.string.OSc_TargetChargeActivity_SlowCharging);
                    currentChargingStatusColor = getResources().getColor(R.color.color_text_08aee8_3387e5);
                    break;
                default:
                    currentChargingStatus = getString(R.string.VehicleStatusActivity_Charging);
                    currentChargingStatusColor = getResources().getColor(R.color.color_text_08aee8_3387e5);
                    break;
            }

            chargingStatusText.setText(currentChargingStatus);
            chargingStatusText.setTextColor(currentChargingStatusColor);

            // The icon and time color come from the charge state. A charging car gets the blue
            // color and charge-on icon. Otherwise a charge under 20% gets red and the low icon,
            // and anything else gets grey. The thresholds differ slightly: at exactly 20% the bar
            // uses the low drawables, but the time color stays grey.
            int chargingStatusColor;
            int remainTimeImage = 0;
            if (evStatus.isBatteryCharge()) {
                chargingStatusColor = getResources().getColor(R.color.color_text_08aee8_3387e5);
                remainTimeImage = R.drawable.status_charge_on;
            } else {
                if (originSoc < 20) {
                    chargingStatusColor = getResources().getColor(R.color.color_text_fb015c_e52b4e);
                    remainTimeImage = R.drawable.ev_battery_l;
                } else {
                    chargingStatusColor = getResources().getColor(R.color.color_text_47494e_666666);
                    remainTimeImage = R.drawable.status_charge_nor;
                }
            }

            chargingPercentText.setText(originSoc + "%");
            if (originSoc > 20) {
                chargingPercentText.setTextColor(getResources().getColor(R.color.color_text_ffffff_222222));
            } else {
                chargingPercentText.setTextColor(chargingPercentDefaultColors);
            }
            // While charging, the remaining time comes from remainTime2's atc interval. If
            // remainTime2 is null, the time text keeps whatever it showed before.
            if (evStatus.isBatteryCharge()) {
                batteryStatusImage.setBackgroundResource(R.drawable.plug_on);
                ChargeTime chargeTime = evStatus.getRemainTime2();
                if (chargeTime != null) {
                    TimeIntervalG2 remainTime = chargeTime.getAtc();
                    remainTimeText.setText(getRemainChargeTime(remainTime));
                }
            } else {
                batteryStatusImage.setBackgroundResource(R.drawable.plug_off);
                if (originSoc < 20) {
                    remainTimeText.setText(getString(R.string.MainActivity_text_Low));
                } else {
                    remainTimeText.setText("--:--");
                }
            }

            remainTimeText.setTextColor(chargingStatusColor);

            batteryChargeStatusImage.setBackground(getDrawable(remainTimeImage));
        }
    }

    /**
     * Reads the cached result from the DB, not from any response, so it must run after the save.
     * Posting to the UI thread lets network and keystone callbacks call it from any thread.
     */
    private void bindVehicleStatusData() {
        Logger.e("bindVehicleStatusData()", "Fragment is Attached? : " + isAttached);
        if (isAttached) {
            /**
             * DB에서 읽어서 바인딩
             */
            Logger.d("VehicleStatus","bindVehicleStatusData() DB에서 읽어서 바인딩");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVehicleDataOnView();
                }
            });
        }
    }

    /**
     * Fills the charge gauge first, then the total driving range. When several entries carry a
     * RangeByFuel, the last one wins, because each overwrites the strings.
     */
    private void bindVehicleStatus_AEEV(VehicleStatusG2 vehicleStatus) {
        bindElectronicChargeGauge(vehicleStatus);

        if(vehicleStatus.getEvStatus() == null) return;

        List<DrvDistance> drivingRangeList = vehicleStatus.getEvStatus().getDrvDistance();

        heungsooShowDataLog("drivingRangeList", drivingRangeList);

        String drivingRange = "";
        String evDrivingRange = "";
        String fuelDrivingRange = "";

        for(DrvDistance drvDistance : drivingRangeList) {
            RangeByFuel rangeByFuel = drvDistance.getRangeByFuel();
            if(rangeByFuel != null) {
                drivingRange = getDistanceString(rangeByFuel.getTotalAvailableRange());
                evDrivingRange = getDistanceString(rangeByFuel.getEvModeRange());
                fuelDrivingRange = getDistanceString(rangeByFuel.getGasModeRange());
            }
        }

        // Only the total is displayed here; the EV and fuel strings are computed but the detail
        // row below is hidden.
        drivingRangeText.setText(drivingRange);

        /**
         * 세부 주행 거리는 보여지지 않도록 처리
         */
        evDrivingRangeDetailLayout.setVisibility(View.GONE);


    }

    /**
     * Used for every vehicle type that is not AEEV or PHEV. It reads the engine-start-option flag
     * from stored preferences and picks what to show in the driving range view. The battery view
     * is always hidden.
     */
    private void bindVehicleStatus_Gen2(VehicleStatusG2 vehicleStatus) {
        gen2Layout.setVisibility(View.VISIBLE);

        boolean engineStartOption = DBUtils.getDontShow_EngineStartOption(mContext);
        statusView_EngineStartOption.setOnoff(engineStartOption);

        DistanceTypeG2 evDte = vehicleStatus.getDte();
        if(tmuInfo != null) {
            // 주행거리 정보
            String drivingRange;

            // There are four cases. remainFuel 1 with a DTE gives "<distance> / 45%". remainFuel 1
            // alone gives "45%". A DTE alone gives just the distance. Neither hides the view. Only
            // the two fuel cases apply the low-fuel warning style.
            if (tmuInfo.remainFuel == 1 && evDte != null) {
                statusView_DrivingRange.setTitleText(getString(R.string.VehicleStatusActivity_DrivingRange_EV));
                statusView_DrivingRange.setVisibility(View.VISIBLE);
                drivingRange = getDistanceString(evDte) + " / " + vehicleStatus.getFuelLevel() + "%";
                statusView_DrivingRange.setWarningMode(vehicleStatus.isLowFuelLight());
            } else if (tmuInfo.remainFuel == 1) {
                statusView_DrivingRange.setTitleText(getString(R.string.VehicleStatusActivity_Gasoline));
                statusView_DrivingRange.setVisibility(View.VISIBLE);
                drivingRange = vehicleStatus.getFuelLevel() + "%";
                statusView_DrivingRange.setWarningMode(vehicleStatus.isLowFuelLight());
            } else if (evDte != null) {
                statusView_DrivingRange.setTitleText(getString(R.string.MainActivity_text_DrivingRangeInformation));
                statusView_DrivingRange.setVisibility(View.VISIBLE);
                drivingRange = getDistanceString(evDte);
            } else {
                statusView_DrivingRange.setVisibility(View.GONE);
                drivingRange = "";
            }

            statusView_DrivingRange.setDescText(drivingRange);
        }
        statusView_Battery.setVisibility(View.GONE);
    }

    /**
     * Same as the AEEV binder, except that it also fills the separate EV and fuel range texts. The
     * last entry with a RangeByFuel wins.
     */
    private void bindVehicleStatus_PHEV(VehicleStatusG2 vehicleStatus) {
        bindElectronicChargeGauge(vehicleStatus);

        if(vehicleStatus.getEvStatus() == null) return;

        List<DrvDistance> drivingRangeList = vehicleStatus.getEvStatus().getDrvDistance();

        heungsooShowDataLog("drivingRangeList", drivingRangeList);

        String drivingRange = "";
        String evDrivingRange ="";
        String fuelDrivingRange = "";

        for(DrvDistance drvDistance : drivingRangeList) {
            RangeByFuel rangeByFuel = drvDistance.getRangeByFuel();
            if(rangeByFuel != null) {
                drivingRange = getDistanceString(rangeByFuel.getTotalAvailableRange());
                evDrivingRange = getDistanceString(rangeByFuel.getEvModeRange());
                fuelDrivingRange = getDistanceString(rangeByFuel.getGasModeRange());
            }
        }

        drivingRangeText.setText(drivingRange);
        evDrivingRangeText.setText(evDrivingRange);
        fuelDrivingRangeText.setText(fuelDrivingRange);
    }

    /**
     * Rebuilds the warning list from scratch, so repeated refreshes do not stack duplicate rows.
     */
    private void bindVehicleStatus_Warning(VehicleStatusG2 vehicleStatus) {
        lin_VehicleStatusActivity_Warn.removeAllViews();

        DtcAutocareStatus dtcAutocareStatus = vehicleStatus.getDtcAutocare();

        // A missing DTC block is replaced by a freshly constructed one, so each check below reads
        // that object's values instead of failing on null.
        if(dtcAutocareStatus == null) {
            dtcAutocareStatus = new DtcAutocareStatus();
        }

        List<AutoCareItem> autoCareItems = new ArrayList();

        // A DTC flag counts as a fault only when it equals exactly 1. The order of these checks
        // sets the order of the rows.
        if(dtcAutocareStatus.getDtcEPS() == 1) {
            autoCareItems.add(AutoCareItem.EPS);
        }

        if(dtcAutocareStatus.getDtcSCC() == 1) {
            autoCareItems.add(AutoCareItem.SCC);
        }

        if(dtcAutocareStatus.getDtcECS() == 1) {
            autoCareItems.add(AutoCareItem.ECS);
        }

        if(dtcAutocareStatus.getDtcLDC() == 1) {
            autoCareItems.add(AutoCareItem.LDC);
        }

        if(dtcAutocareStatus.getDtcLDWS() == 1) {
            autoCareItems.add(AutoCareItem.LDWS);
        }

        if(dtcAutocareStatus.getDtcHCU() == 1) {
            autoCareItems.add(AutoCareItem.HCU);
        }

        if(dtcAutocareStatus.getDtcMOTOR() == 1) {
            autoCareItems.add(AutoCareItem.MOTOR);
        }

        if(dtcAutocareStatus.getDtcBMS() == 1) {
            autoCareItems.add(AutoCareItem.BMS);
        }

        if(dtcAutocareStatus.getDtcACU() == 1) {
            autoCareItems.add(AutoCareItem.ACU);
        }

        if(dtcAutocareStatus.getDtcMCU() == 1) {
            autoCareItems.add(AutoCareItem.MCU);
        }

        if(dtcAutocareStatus.getDtcAAF() == 1) {
            autoCareItems.add(AutoCareItem.AAF);
        }

        if(dtcAutocareStatus.getDtcTPMS() == 1) {
            autoCareItems.add(AutoCareItem.TPMS);
        }

        if(dtcAutocareStatus.getDtcABSESC() == 1) {
            autoCareItems.add(AutoCareItem.ABSESC);
        }

        if(dtcAutocareStatus.getDtcECU() == 1) {
            autoCareItems.add(AutoCareItem.ECU);
        }

        if(dtcAutocareStatus.getDtcEPB() == 1) {
            autoCareItems.add(AutoCareItem.EPB);
        }

        if(dtcAutocareStatus.getDtcAT() == 1) {
            autoCareItems.add(AutoCareItem.AT);
        }

        // Engine oil and brake oil come from boolean fields on the status itself, not from the DTC
        // block, and are always listed after the DTC items.
        if(vehicleStatus.isEngineOilStatus()) {
            autoCareItems.add(AutoCareItem.ENGINE_OIL);
        }

        if(vehicleStatus.isBreakOilStatus()) {
            autoCareItems.add(AutoCareItem.BREAK_OIL);
        }


        for(AutoCareItem item : autoCareItems){
            addWarningView(item.getErrorContent(), item.getResource());
        }
    }

    /**
     * Returns an empty string for a missing distance, so the views show a blank instead of
     * failing.
     */
    private String getDistanceString(DistanceTypeG2 distanceTypeG2) {
        if(distanceTypeG2 == null) return "";

        return distanceTypeG2.getDistanceString();
    }

    /**
     * Converts the interval to seconds and formats it as "HH:MM"; a null interval gives "--:--".
     * For example, value 95 with unit 1 gives 5700 s, which is h=1 and m=35, so "01:35". Leftover
     * seconds are dropped, so 59 s shows "00:00". A unit outside 0–2 is treated as seconds. Hours
     * above 99 simply widen the field.
     */
    private String getRemainChargeTime(TimeIntervalG2 timeIntervalG2) {
        if (timeIntervalG2 == null) {
            return "--:--";
        }

        int remainTime = timeIntervalG2.getValue();

        //0: 시간, 1: 분, 2: 밀리초
        switch (timeIntervalG2.getUnit()) {
            case 0:
                remainTime *= 3600;
                break;
            case 1:
                remainTime *= 60;
                break;
            case 2:
                remainTime /= 1000;
                break;
        }

        String retTime = "";
        int h = remainTime/ 3600;
        remainTime = remainTime % 3600;
        int m = remainTime / 60;
        retTime = String.format("%02d:%02d", h, m);

        Logger.v("남은시간:" + retTime);

        return retTime;
    }

    /**
     * Looks up every view field the binders use, hides the three layouts for the different power
     * types until binding, and wires the refresh button.
     */
    @Override
    public void initLayout() {
        setTitleText(getString(R.string.MainActivity_text_Status));

        findViewById(R.id.lin_CollapseInnerView_LastUpdateTime).setVisibility(View.VISIBLE);
        findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);
        // A refresh is ignored unless isClickAllowed passes. If remote commands are not allowed
        // yet, it shows a wait message instead of sending another request.
        setCommonGNB_RightButton(getResources().getString(R.string.VehicleStatusActivity_Refresh), R.drawable.selector_b_gr_04, (v) -> {
            if (isClickAllowed()) {
                if (!isRemoteCommandAllowed()) {
                    toast_Long(getResources().getString(R.string.remote_control_wait));
                    return;
                }

                requestVehicleStatus();
            }
        });

        lastUpdateText = findViewById(R.id.txt_CollapseInnerView_LastUpdateTime);
        gen2Layout = findViewById(R.id.lin_VehicleStatusActivity_Gen2);
        gen2Layout.setVisibility(View.GONE);
        aeevLayout = findViewById(R.id.lin_VehicleStatusActivity_Aeev);
        aeevLayout.setVisibility(View.GONE);
        phevLayout = findViewById(R.id.lin_VehicleStatusActivity_PHEV);
        phevLayout.setVisibility(View.GONE);

        statusView_Defrost = findViewById(R.id.statusView_Defrost);
        statusView_EngineStartOption = findViewById(R.id.statusView_EngineStartOption);
        statusView_DrivingRange = findViewById(R.id.statusView_DrivingRange);
        statusView_Battery = findViewById(R.id.statusView_Battery);
        statusView_Odometer = findViewById(R.id.statusView_Odometer);

        lin_VehicleStatusActivity_Warn = findViewById(R.id.lin_VehicleStatusActivity_Warn);

        ((LinearLayout)findViewById(R.id.lin_VehicleStatusActivity_FragmentView)).setVisibility(View.VISIBLE);

        // The pager is built here from the cached DB status, so the tabs can show the last known
        // data before any refresh.
        initFragment();

        initElectronicChargeGauge();

        statusView_DrivingRange_AEEV = findViewById(R.id.statusView_DrivingRange_AEEV);
        txt_VehicleStatusActivity_DrivingRange_PHEV_Total = findViewById(R.id.txt_VehicleStatusActivity_DrivingRange_PHEV_Total);//TODO 데이터 확인
        statusView_DrivingRange_PHEV_Electricity = findViewById(R.id.statusView_DrivingRange_PHEV_Electricity);//TODO 데이터 확인
        statusView_DrivingRange_PHEV_Gasoline = findViewById(R.id.statusView_DrivingRange_PHEV_Gasoline);//TODO 데이터 확인
    }

    /**
     * Caches the charge gauge views. The gauge starts hidden and is shown only by
     * bindElectronicChargeGauge.
     */
    private void initElectronicChargeGauge() {
        electronicChargeGaugeLayout = findViewById(R.id.lin_VehicleStatusActivity_Electronic_ChargeGauge);
        electronicChargeGaugeLayout.setVisibility(View.GONE);
        chargingStatusText = findViewById(R.id.txt_VehicleStatusActivity_Electronic_ChargeGauge_CurrentChargingStatus);
        batteryStatusImage = findViewById(R.id.img_VehicleStatusActivity_Electronic_ChargeGauge_CurrentBatteryStatus);
        chargingPercentText = findViewById(R.id.txt_VehicleStatusActivity_Electronic_ChargeGauge_CurrentChargingPercent);
        // This must be read before any bind changes the color; otherwise the "default" would be an
        // already overridden color.
        chargingPercentDefaultColors = chargingPercentText.getTextColors();
        graphCoverLayout = findViewById(R.id.lin_VehicleStatusActivity_Electronic_ChargeGauge_GraphCover);
        graphView = findViewById(R.id.graph_VehicleStatusActivity_Electronic_ChargeGauge);
        batteryChargeStatusImage = findViewById(R.id.img_VehicleStatusActivity_Electronic_ChargeGauge_CurrentBatteryChargeStatus);
        remainTimeText = findViewById(R.id.txt_VehicleStatusActivity_Electronic_ChargeGauge_RemainTime);
        drivingRangeText = findViewById(R.id.graphView_Electronic_DrivingRange);

        evDrivingRangeDetailLayout = findViewById(R.id.lin_ev_driving_range_detail);
        evDrivingRangeText = findViewById(R.id.graphView_Electronic_DrivingRange_ev);
        fuelDrivingRangeText = findViewById(R.id.graphView_Electronic_DrivingRange_fuel);
    }

    /**
     * Both fragments share one Bundle holding the cached status (if any) and the vehicle type. The
     * tab titles are added in the same order as the fragments, so each title lines up with its
     * page.
     */
    private void initFragment() {
        Bundle args = new Bundle();

         VehicleStatusResultG2 vehicleStatusResult = DBUtils.getVehicleStatusResult(mContext);

        if (vehicleStatusResult != null && vehicleStatusResult.getStatus() != null) {
            args.putSerializable(KEY_VEHICLE_STATUS, vehicleStatusResult.getStatus());
        }

        if (getIntent() != null) {
            args.putInt(KEY_VEHICLE_TYPE, getIntent().getIntExtra(KEY_VEHICLE_TYPE, 10));
        }

        fragment1 = new VehicleStatusFragment1();
        fragment1.setArguments(args);

        fragment2 = new VehicleStatusFragment2();
        fragment2.setArguments(args);

        fragmentList = new ArrayList<>();
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);

        ArrayList<String> stringList = new ArrayList<>();
        stringList.add(getString(R.string.VehicleStatusActivity_Status1));
        stringList.add(getString(R.string.VehicleStatusActivity_Status2));
        TabLayout tabLayout = findViewById(R.id.tablayout);

        viewPager =  findViewById(R.id.fragmentViewPager);
        fragmentViewPagerCtrl = new FragmentViewPagerCtrl(viewPager, getSupportFragmentManager(), fragmentList, stringList, tabLayout);
    }

    @Override
    public void initProcess() {

    }

    @Override
    public void getInitializeParameter() {

    }

    /**
     * setContentView must come before initLayout's findViewById calls, or every lookup would
     * return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_status);
    }

    /**
     * Picks the refresh route. CCSP with Bluetooth available uses the keystone action. CCSP
     * without Bluetooth uses the server, asking for a PIN when no control token is stored. Any
     * other vehicle always asks for a PIN first.
     */
    public void requestVehicleStatus() {
        if (mContext == null) {
            mContext = this;
        }

        Logger.i("VehicleStatusActivity","requestVehicleStatus()");

        tmuInfo = DBUtils.getTmuInfo(mContext);

        if (BluelinkApp.isCCSP()) {
            if (checkBleAvailable()) {
                // Without fragment1 this route does nothing at all: no progress indicator and no
                // request.
                if (fragment1 != null) {
                    startProgress(R.string.connect);
                    keystoneManager.performAction_ACTIVE_VEHICLE_STATUS(VehicleStatusActivity.this, true, mKeystoneActiveActionCallback);
                }
            } else {
                // BLE is not available

                if(ServiceUtil.isTMSControlAvailable(VehicleStatusActivity.this)) {
                    Logger.i("VehicleStatus","Bluelink Vehicle CCSP Detail");
                    if (ServiceUtil.isTMSControlAvailable(mContext)) {
                        // An empty stored control token means a PIN is needed first;
                        // onActivityResult then continues with getVehicleStatus_CCSP.
                        if (preferenceUtil.getPreference("controlToken").equals("")) {
                            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                        } else {
                            getVehicleStatus_CCSP();
                        }
                    } else {
                        confirmDialog(getString(R.string.MSG_NOT_SUPPORT_REMOTE_CONTROL), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                } else {
                    // Without TMS control, the message depends on tmuInfo. A null tmuInfo or one
                    // reporting TMS gets the message filled with the app name; otherwise the
                    // no-navigation variant is used. Every variant closes the activity when
                    // confirmed.
                    final View.OnClickListener finishBtnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    };

                    if (tmuInfo == null) {
                        confirmDialog(String.format(getString(R.string.no_have_virtual_key), AppConfig.getAppName()), finishBtnClickListener);
                    } else {
                        if (tmuInfo.isTmsAvailable()) {
                            confirmDialog(String.format(getString(R.string.no_have_virtual_key), AppConfig.getAppName()), finishBtnClickListener);
                        } else {
                            confirmDialog(getString(R.string.no_have_virtual_key_no_navigation), finishBtnClickListener);
                        }
                    }
                }
            }
        } else {
            Logger.i("VehicleStatus","GENERAL Vehicle GENERAL Detail");
            // The non-CCSP route never uses a cached token, so each refresh asks for the PIN
            // again.
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }

    /**
     * Any cancelled result finishes the activity, whatever the request code. Only RESULT_OK
     * continues the matching request; other result codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_CCS_CREDENTIAL:
                    if (resultCode == Activity.RESULT_OK) {
                        requestVehicleStatus_CCS();
                    }
                    break;
                case REQUEST_CODE_CCSP_CREDENTIAL:
                    if (resultCode == Activity.RESULT_OK) {
                        getVehicleStatus_CCSP();
                    }
                    break;
            }
        }
    }

    /**
     * Fetches status from the server with the stored control token. A 200 or 204 updates the
     * remote timestamp even if the body turns out unusable. Retrofit gives a null body for a 204,
     * so that case ends in the logging branch.
     */
    private void getVehicleStatus_CCSP() {
        startProgress(R.string.connect);

        String ccsControlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.getVehicleStatus(ccsControlToken, new Callback<VehicleStatusResultG2>() {
            @Override
            public void onResponse(Call<VehicleStatusResultG2> call, Response<VehicleStatusResultG2> response) {
                endProgress();

                if(response.code() == 200 || response.code() == 204) {
                    updateRemoteTimeStamp();
                    VehicleStatusResultG2 vehicleStatusResultG2 = response.body();
                    // A body counts as usable only with result 1 and a non-null status. It is
                    // saved before the bind, because the bind reads from the DB.
                    if (vehicleStatusResultG2 != null && vehicleStatusResultG2.getResult() == 1 && vehicleStatusResultG2.getStatus() != null) {
                        DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
                        // The odometer view is hidden here; setVehicleDataOnView shows it again
                        // only when the new reading is above zero.
                        statusView_Odometer.setVisibility(View.GONE);

                        bindVehicleStatusData();
                    } else {
                        heungsooShowDataLog("Vehicle Status 오류", vehicleStatusResultG2);
                    }
                }
                else if(CCSPProtocolManager.isExpiredControlToken(response.code())) {
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                }
                else{
                    CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<VehicleStatusResultG2> call, Throwable t) {
                endProgress();
                errorLogcat("getVehicleStatus_CCSP failure", t);

                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Uses a fresh ProtocolManager for each request. The result codes are handled as follows: 0 or
     * 204 is success, 1000 only ends the progress indicator, and any other code shows a dialog
     * that closes the activity.
     */
    private void requestVehicleStatus_CCS() {
        startProgress(R.string.connect);
        protocolManager = null;
        protocolManager = new ProtocolManager();

        protocolManager.vehicleStatus(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int result, Object obj, String maxUseDuration) {
                endProgress();

                if((result == 0 || result == 204) == false) {
                    if (result != 1000) {
                        CommonCenterDialog.EnhancedSuccess(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                }
                else {
                    // The listener hands back a plain Object, which is cast here; it is treated as
                    // usable only with result 1 and a non-null status.
                    VehicleStatusResultG2 vehicleStatusResultG2 = (VehicleStatusResultG2)obj;
                    if (vehicleStatusResultG2 != null && vehicleStatusResultG2.getResult() == 1 && vehicleStatusResultG2.getStatus() != null) {
                        DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);

                        bindVehicleStatusData();
                    } else {
                        heungsooShowDataLog("Vehicle Status 오류", vehicleStatusResultG2);
                    }
                }
            }
        });
    }

    /**
     * Redraws everything from the cached DB result; without a cached status it only logs. Vehicle
     * type 41 or 42 goes to the PHEV binder, 30 to 32 to the AEEV binder, and any other value to
     * Gen2.
     */
    private void setVehicleDataOnView() {
        int vehicleType = ServiceUtil.getVehicleType(VehicleStatusActivity.this);
        VehicleStatusResultG2 vehicleStatusResultG2 = DBUtils.getVehicleStatusResult(mContext);
        if (vehicleStatusResultG2 == null || vehicleStatusResultG2.getStatus() == null) {
            logcat("vehicleStatusResultG2 is null!");
            return;
        }
        VehicleStatusG2 vehicleStatusG2 = vehicleStatusResultG2.getStatus();

        // 마지막 갱신 시간
        String updateTime = vehicleStatusResultG2.getLatestUpdateTime();

        // Reformats the 14-digit timestamp into a dotted date and colon-separated time for
        // display.
        lastUpdateText.setText(Util.convertDateString("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm:ss", updateTime));

        // 성에 제거(Defrost) 상태
        statusView_Defrost.setOnoff(vehicleStatusG2.isDefrost());

        // 차량 파워 타입에 따른 상태 바인딩
        switch (vehicleType) {
            case 41:
            case 42:
                bindVehicleStatus_PHEV(vehicleStatusG2);
                break;
            case 30:
            case 31:
            case 32:
                bindVehicleStatus_AEEV(vehicleStatusG2);
                break;
            default:
                bindVehicleStatus_Gen2(vehicleStatusG2);
                break;
        }

        long odometer = vehicleStatusG2.getOdometer();
        Logger.d(VehicleStatusActivity.class.getSimpleName(), "odometer=" + odometer);
        // A reading of zero or below leaves the odometer view as it was. For example, 12345
        // becomes "12,345" followed by the unit string.
        if(odometer > 0) {
            statusView_Odometer.setVisibility(View.VISIBLE);

            DecimalFormat numberFormat = new DecimalFormat("#,##0");
            String odometerString = numberFormat.format(odometer) + " " + vehicleStatusG2.getOdometerTypeString();
            statusView_Odometer.setDescText(odometerString);
        }

        // 경고 항목 바인딩
        bindVehicleStatus_Warning(vehicleStatusG2);

        // Only fragment1 is checked; fragment2 is assumed to exist because initFragment always
        // creates the two together.
        if (fragment1 != null) {
            logcat("데이터 반영");
            fragment1.setVehicleStatus2Data(vehicleStatusG2);
            fragment2.bindStatus(vehicleStatusG2);
        }
    }

    /**
     * Invalidates the scroll layout each time the window regains focus, so it redraws.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            rel_BaseActivityInnerScrollLayout.invalidate();
        }
    }
}
