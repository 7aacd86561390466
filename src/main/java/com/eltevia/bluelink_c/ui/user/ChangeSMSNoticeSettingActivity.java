/*
 * Screen with four SMS notification toggles, for remote charging success and failure and remote
 * climate success and failure. initProcess and the refresh row load their states from the server,
 * and the bottom Save button sends them back. Both requests use conf type 1 and go through either
 * ccspManager or a new ProtocolManager, chosen by BluelinkApp.isCCSP(). answerTo converts the
 * Retrofit callback so both paths feed the same listener. Tapping a toggle only changes local
 * state; nothing is sent until Save is pressed.
 */
package com.eltevia.bluelink_c.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.model.EVServiceNotiInfo;
import com.eltevia.bluelink_c.network.model.SMSConfInfo;
import com.eltevia.bluelink_c.network.model.SMSConfRequest;
import com.eltevia.bluelink_c.network.model.SMSConfResponse;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SMS 알림 설정
 */
public class ChangeSMSNoticeSettingActivity extends BaseActivity_CommonGNB
{
    RelativeLayout changeSmsLayout;
    LinearLayout refreshLayout;
    ToggleButton chargeSuccessToggle;
    ToggleButton chargeFailToggle;
    ToggleButton climateSuccessToggle;
    ToggleButton climateFailToggle;
    RelativeLayout climateSuccessLayout,climateFailLayout;
    View climateLine;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sms_notice_setting);
    }

    @Override
    public void getInitializeParameter()
    {

    }

    @Override
    public void initLayout()
    {
        setTitleText(getString(R.string.ChangeSMSNoticeSettingActivity_Title));

        changeSmsLayout = findViewById(R.id.rel_ChangeSMSNoticeSettingActivity_ChangeSMS);
        refreshLayout = findViewById(R.id.lin_ChangeSMSNoticeSettingActivity_Refresh);
        changeSmsLayout.setOnClickListener(btListener);
        refreshLayout.setOnClickListener(btListener);

        climateSuccessLayout = findViewById(R.id.rel_RemoteClimateSuccess);
        climateFailLayout = findViewById(R.id.rel_RemoteClimateFail);
        climateLine = findViewById(R.id.line_climate);

        chargeSuccessToggle = (ToggleButton)findViewById(R.id.btn_ChangeSMSNoticeSettingActivity_RemoteChargeSuccessful);
        chargeFailToggle = (ToggleButton)findViewById(R.id.btn_ChangeSMSNoticeSettingActivity_RemoteChargeFailure);
        climateSuccessToggle = (ToggleButton)findViewById(R.id.btn_ChangeSMSNoticeSettingActivity_RemoteClimateSuccessful);
        climateFailToggle = (ToggleButton)findViewById(R.id.btn_ChangeSMSNoticeSettingActivity_RemoteClimateFailure);

        // The toggles share btListener, but its default case ignores them, so a tap only flips the
        // checked state on screen.
        chargeSuccessToggle.setOnClickListener(btListener);
        chargeFailToggle.setOnClickListener(btListener);
        climateSuccessToggle.setOnClickListener(btListener);
        climateFailToggle.setOnClickListener(btListener);

        int type = ServiceUtil.getVehicleType(mContext);
        // Vehicle types 41 and 42 hide the climate rows. Their toggles are still read by
        // makeSMSConfInfo, so their current states are sent on save.
        if(type == 41 || type == 42)
        {
            climateSuccessLayout.setVisibility(View.GONE);
            climateFailLayout.setVisibility(View.GONE);
            climateLine.setVisibility(View.GONE);
        }

        showBottomButton(getString(R.string.Common_Save), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request is built from the toggles' states at the moment Save is pressed.
                SMSConfRequest request = makeSMSConfInfo();
                requestSMSupdate(request);
            }
        });
    }

    @Override
    public void initProcess()
    {
        requestSMScheck();
    }

    /**
     * Copies the four server flags onto the toggles; it needs a response with both the nested SMS
     * conf info and the EV notification info.
     */
    private void bindCheckedStatus(SMSConfResponse response)
    {
        EVServiceNotiInfo evServiceNotiInfo = response.getSmsConfInfo().getEvServiceNotiInfo();
        chargeSuccessToggle.setChecked(evServiceNotiInfo.getRemoteChargingSuccess());
        chargeFailToggle.setChecked(evServiceNotiInfo.getRemoteChargingFail());
        climateSuccessToggle.setChecked(evServiceNotiInfo.getRemoteFATCSuccess());
        climateFailToggle.setChecked(evServiceNotiInfo.getRemoteFATCFail());
    }

    /**
     * Turns each toggle into 1 when checked and 0 when not, under conf type 1, the same type used
     * when loading.
     */
    private SMSConfRequest makeSMSConfInfo()
    {
        SMSConfRequest request = new SMSConfRequest();

        SMSConfInfo info = new SMSConfInfo();
        info.setConfType(1);
        EVServiceNotiInfo evServiceNotiInfo = new EVServiceNotiInfo();
        evServiceNotiInfo.setRemoteChargingSuccess(chargeSuccessToggle.isChecked() == true ? 1 : 0);
        evServiceNotiInfo.setRemoteChargingFail(chargeFailToggle.isChecked() == true ? 1 : 0);
        evServiceNotiInfo.setRemoteFATCSuccess(climateSuccessToggle.isChecked() == true ? 1 : 0);
        evServiceNotiInfo.setRemoteFATCFail(climateFailToggle.isChecked() == true ? 1 : 0);
        info.setEvServiceNotiInfo(evServiceNotiInfo);
        request.setSmsConfInfo(info);
        return request;
    }

    private void requestSMScheck()
    {
        SMSConfInfo info = new SMSConfInfo();
        info.setConfType(1);
        startProgress(R.string.connect);
        IProtocolRequestListener listener = new IProtocolRequestListener()
        {
            @Override
            public void onComplete(int i, Object o, String s)
            {
                endProgress();
                // Only 0 or 204 updates the toggles; any other code just closes the progress and
                // leaves the toggles as they were.
                if(i == 0 || i == 204)
                {
                    SMSConfResponse response = (SMSConfResponse)o;
                    bindCheckedStatus(response);
                }
            }
        };
        if(BluelinkApp.isCCSP())
        {
            // Returns after dispatching, so the CCSP path never also sends the legacy request.
            ccspManager.smsCheck(mContext, info, this.<SMSConfResponse>answerTo(listener));
            return;
        }
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.smsCheck(mContext, listener, info);
    }

    /** Hands an account-server answer to the legacy answer's handling: 200 counts as the legacy 0. */
    private <T> Callback<T> answerTo(final IProtocolRequestListener listener)
    {
        return new Callback<T>()
        {
            @Override
            public void onResponse(Call<T> call, Response<T> response)
            {
                // For example, HTTP 200 reaches the listener as 0, while 204 stays 204 and 500
                // stays 500; the body is passed through and the raw data is null.
                listener.onComplete(response.code() == 200 ? 0 : response.code(), response.body(), null);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t)
            {
                // A network failure reaches the listener as code -1 with no body. The load
                // listener ignores it, while the save listener shows it in the error dialog.
                listener.onComplete(-1, null, null);
            }
        };
    }

    private void requestSMSupdate(SMSConfRequest request)
    {
        startProgress(R.string.connect);
        // The listener ends the progress and shows a success or error dialog; confirming that
        // dialog closes the screen.
        IProtocolRequestListener listener = new IProtocolRequestListener()
        {
            @Override
            public void onComplete(int i, Object o, String s)
            {
                endProgress();
                if(i == 0 || i == 204)
                {
                    SettingResponse response = (SettingResponse)o;
                    // A transport success with a body needs body result code 200. Every outcome closes
                    // the screen once its dialog is confirmed.
                    if(response == null || response.getResultInfo().getResultCode() == 200)
                    {
                        confirmDialog(getString(R.string.sent_settings_vehicle_command), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                    else
                    {
                        // This dialog gets the transport code i (0 or 204), not the body's result
                        // code.
                        CommonCenterDialog.EnhancedSuccess(mContext, i, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                finish();
                            }
                        });
                    }
                }
                else
                {
                    CommonCenterDialog.EnhancedSuccess(mContext, i, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            finish();
                        }
                    });
                }
            }
        };
        if(BluelinkApp.isCCSP())
        {
            // Only the SMSConfInfo part of the built request is sent, on both paths.
            ccspManager.smsUpdate(mContext, request.getSmsConfInfo(), this.<SettingResponse>answerTo(listener));
            return;
        }
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.smsUpdate(mContext, listener, request.getSmsConfInfo());
    }

    /**
     * Only the change-number row and the refresh row act on taps: the first opens
     * ChangeSMSActivity, and the second reloads the toggles from the server.
     */
    private View.OnClickListener btListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.rel_ChangeSMSNoticeSettingActivity_ChangeSMS:
                    startActivity(ChangeSMSActivity.class);
                    break;

                case R.id.lin_ChangeSMSNoticeSettingActivity_Refresh:
                    requestSMScheck();
                    break;

                default:
                    break;
            }
        }
    };
}
