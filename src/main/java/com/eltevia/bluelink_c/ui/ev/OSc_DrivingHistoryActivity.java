/*
 * Loads the EV driving history once the screen is set up and fills two stacked lists of identical
 * item rows from the reply. The CCS path goes through ProtocolManager's listener and the CCSP path
 * through a Retrofit callback; both show progress while waiting and hide it first when the reply
 * arrives. A good reply, even one with no body, is passed to bindData, and a refused one shows a
 * dialog that closes the screen when tapped. The PIN screen can step in before or after a request,
 * and its result either starts initProcess again or closes the screen.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.DrivingHistoryDTO;
import com.eltevia.bluelink_c.network.model.DrivingHistoryInfo;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * EV driving history: the summary entries and the per-day entries of the energy used while
 * driving (distance, energy, efficiency, how the energy was shared out, and energy regenerated).
 * CCS loads it through ProtocolManager.evDrivingHistory; CCSP through the driving-history call of
 * CCSPProtocolManager with the stored control token, asking for the PIN first when there is none
 * or it has expired.
 */
public class OSc_DrivingHistoryActivity extends BaseActivity_CommonGNB {

    /**
     * Used both when no token is stored and when the server reports it expired, so
     * onActivityResult treats both cases the same way.
     */
    public final static int REQUEST_CODE_CCSP_CREDENTIAL = 1901;

    private LinearLayout lin_DrivingHistory_Summary;
    private LinearLayout lin_DrivingHistory_SummaryList;
    private LinearLayout lin_DrivingHistory_Detail;
    private LinearLayout lin_DrivingHistory_DetailList;
    private LinearLayout lin_DrivingHistory_NoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osc_driving_history);
    }

    @Override
    public void getInitializeParameter() {
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BaseActivity_DrivingHistory));
        lin_DrivingHistory_Summary = findViewById(R.id.lin_DrivingHistory_Summary);
        lin_DrivingHistory_SummaryList = findViewById(R.id.lin_DrivingHistory_SummaryList);
        lin_DrivingHistory_Detail = findViewById(R.id.lin_DrivingHistory_Detail);
        lin_DrivingHistory_DetailList = findViewById(R.id.lin_DrivingHistory_DetailList);
        lin_DrivingHistory_NoData = findViewById(R.id.lin_DrivingHistory_NoData);
    }

    @Override
    public void initProcess() {
        // The platform is checked again on every initProcess call, including the one that follows
        // the PIN screen.
        if (BluelinkApp.isCCSP()) {
            if (preferenceUtil.getPreference("controlToken").equals("")) {
                startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
            } else {
                drivingHistory_CCSP();
            }
        } else {
            drivingHistory_CCS();
        }
    }

    private void drivingHistory_CCS() {
        startProgress(R.string.connect);
        // A new manager replaces the inherited field on each call.
        protocolManager = new ProtocolManager();
        protocolManager.evDrivingHistory(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int statusCode, Object result, String message) {
                endProgress();
                // 204 counts as success. Its result may not be a DrivingHistoryDTO, in which case
                // bindData gets null and shows the no-data note instead of an error.
                if (statusCode == 0 || statusCode == 204) {
                    // The instanceof check keeps any other result type from causing a
                    // ClassCastException and treats it like an empty reply.
                    bindData(result instanceof DrivingHistoryDTO ? (DrivingHistoryDTO) result : null);
                } else {
                    // Any other status shows a dialog for that code, and the screen closes when it
                    // is dismissed.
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

    private void drivingHistory_CCSP() {
        startProgress(R.string.connect);
        // The token is read again here rather than passed in, so a token the PIN screen has just
        // stored is picked up.
        String controlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.getDrivingHistoryEDH(controlToken, new Callback<DrivingHistoryDTO>() {
            @Override
            public void onResponse(Call<DrivingHistoryDTO> call, Response<DrivingHistoryDTO> response) {
                endProgress();
                // With Retrofit, a 204 reply has a null body, so it reaches bindData as null and
                // shows the no-data note.
                if (response.code() == 200 || response.code() == 204) {
                    bindData(response.body());
                } else if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                    // After the PIN screen returns RESULT_OK, initProcess runs this request again
                    // with the new token.
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                } else {
                    CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<DrivingHistoryDTO> call, Throwable t) {
                endProgress();
                // A transport failure, with no HTTP status at all, ends with a generic
                // server-error dialog that closes the screen.
                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CCSP_CREDENTIAL) {
            // The PIN screen stores a new control token; without one there is nothing to show.
            if (resultCode == RESULT_OK) {
                // The request is rerun from the start, so the platform check and the token check
                // happen again.
                initProcess();
            } else {
                finish();
            }
        }
    }

    /**
     * Shows the summary entries and the per-day entries; with neither, the no-data note.
     */
    private void bindData(DrivingHistoryDTO history) {
        // A null DTO, a null list and an empty list all count as no entries.
        List<DrivingHistoryInfo> summary = history == null ? null : history.getDrivingHistoryInfo();
        List<DrivingHistoryInfo> detail = history == null ? null : history.getDrivingHistoryInfoDetail();

        boolean hasSummary = summary != null && !summary.isEmpty();
        boolean hasDetail = detail != null && !detail.isEmpty();

        // Both lists are cleared first, so binding again after a rerun replaces the rows instead
        // of adding a second copy.
        lin_DrivingHistory_SummaryList.removeAllViews();
        lin_DrivingHistory_DetailList.removeAllViews();
        if (hasSummary) {
            for (DrivingHistoryInfo info : summary) {
                lin_DrivingHistory_SummaryList.addView(makeItemView(info));
            }
        }
        if (hasDetail) {
            for (DrivingHistoryInfo info : detail) {
                lin_DrivingHistory_DetailList.addView(makeItemView(info));
            }
        }
        // Each section header and list is shown only when it has rows, and the no-data note only
        // when both are empty.
        lin_DrivingHistory_Summary.setVisibility(hasSummary ? View.VISIBLE : View.GONE);
        lin_DrivingHistory_Detail.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
        lin_DrivingHistory_NoData.setVisibility(hasSummary || hasDetail ? View.GONE : View.VISIBLE);
    }

    private View makeItemView(DrivingHistoryInfo info) {
        // The detail list is passed only so the inflated row gets matching layout params. With
        // attachToRoot false, the caller adds the row, and summary rows use the same parent.
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_osc_driving_history, lin_DrivingHistory_DetailList, false);
        TextView title = item.findViewById(R.id.txt_ItemDrivingHistory_Title);
        TextView distance = item.findViewById(R.id.txt_ItemDrivingHistory_Distance);
        TextView energy = item.findViewById(R.id.txt_ItemDrivingHistory_Energy);
        TextView efficiency = item.findViewById(R.id.txt_ItemDrivingHistory_Efficiency);
        TextView shares = item.findViewById(R.id.txt_ItemDrivingHistory_Shares);
        TextView regen = item.findViewById(R.id.txt_ItemDrivingHistory_Regen);

        title.setText(getItemTitle(info));
        // Each value goes into a format string resource, so the units and rounding shown come from
        // those strings.
        distance.setText(getString(R.string.screens_driving_history_distance, info.getCalculativeOdo()));
        // Consumption values are in Wh; they are shown in kWh, as getRatioValue's km per kWh.
        energy.setText(getString(R.string.screens_driving_history_energy, info.getPowerConsumption() / 1000f));
        efficiency.setText(getString(R.string.screens_driving_history_efficiency, info.getRatioValue()));
        // The four ratios fill the shares string in this order: driving, climate, electric,
        // battery.
        shares.setText(getString(R.string.screens_driving_history_shares,
                info.getDrivingEnergyRatio(), info.getClimateRadio(), info.getElectricRadio(), info.getBatteryRadio()));
        regen.setText(getString(R.string.screens_driving_history_regen, info.getRegenPwr()));
        return item;
    }

    /**
     * The entry's date (yyyyMMdd shown as yyyy.MM.dd); an entry without a date is titled by its
     * period.
     */
    private String getItemTitle(DrivingHistoryInfo info) {
        String date = info.getDrivingdate();
        // Only an eight-digit string is reformatted: its first four, next two and last two digits
        // are joined with dots.
        if (date != null && date.matches("\\d{8}")) {
            return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
        }
        // A date in any other non-empty form is shown exactly as received.
        if (date != null && !date.isEmpty()) {
            return date;
        }
        // A null or empty date falls back to the entry's period, formatted by a string resource.
        return getString(R.string.screens_driving_history_period, info.getDrivingPeriod());
    }
}
