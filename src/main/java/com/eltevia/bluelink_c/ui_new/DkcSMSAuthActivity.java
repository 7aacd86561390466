/*
 * Runs a two-step SMS check for a digital-key car. sendSMS asks the server, through
 * DkcProtocolManager.authSMS, to text a code to the phone number stored in the local user record.
 * certificate then sends that code and the stored access token through certiSMS, and acts on the
 * returned resultCode. The two buttons toggle between a "send" state and an "enter code" state as
 * requests start, fail or are answered. getInitializeParameter must run before initLayout, which
 * shows mPhoneNum, and initProcess must run before any click, because it creates
 * dkcProtocolManager.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.AuthSms;
import com.eltevia.bluelink_c.network.model.DKCResultResponse;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.util.Util;

import retrofit2.Call;
import retrofit2.Response;

/**
 * DKC SMS - 인증
 */

public class DkcSMSAuthActivity extends BaseActivity_CommonGNB {
    /**
     * Minimum phone-number length. A 10-character number is rejected with the invalid-number
     * toast; 11 or more characters pass.
     */
    private static final int PHONE_NUMBER_CNT = 11;
    private static final int CODE_NUMBER_CNT = 10;

    private String mPhoneNum;

    /**
     * Singleton set up in initProcess with the device id and the CCSP user id. Both request
     * methods use it.
     */
    private DkcProtocolManager dkcProtocolManager;

    private String mDeviceId;
    private String mVin;
    private String mUserId;
    private NewCarInfo selectedCar;

    // 인증번호 입력
    private CommonEditText edt_ChangeSMSActivity_Certification;

    private ContentButton btn_SendSMS;
    private ContentButton btn_Certification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dkc_auth_sms);
    }

    @Override
    public void getInitializeParameter() {
        Intent intent = getIntent();
        if (intent != null) {
            // Callers must pass a NewCarInfo under "SelectedCar". The lines below read its
            // virtualKeyAssetId with no null check.
            selectedCar = (NewCarInfo) intent.getSerializableExtra("SelectedCar");
        }

        mUserId = preferenceUtil.getPreference("selectedUserID");
        mVin = selectedCar.virtualKeyAssetId;
        UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(mUserId);
        mDeviceId = keystoneManager.getDeviceID();
        // The number to verify comes from the local user record for the selected user id, not from
        // anything typed on this screen.
        mPhoneNum = userInfoLocalDB.PhoneNumber;
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.ChangeSMSActivity_SMSVerification_Certificate));
        setSubTitleText1(getString(R.string.msg_send_auth_sms, mPhoneNum));
        setSubTitleText2(getString(R.string.ChangeSMSActivity_SubTitle2_Certificate));
        edt_ChangeSMSActivity_Certification = (CommonEditText) findViewById(R.id.edt_ChangeSMSActivity_Certification);
        btn_SendSMS = (ContentButton) findViewById(R.id.btn_SendSMS);
        btn_Certification = (ContentButton) findViewById(R.id.btn_Certification);
        btn_SendSMS.setOnClickListener(btListener);
        btn_Certification.setOnClickListener(btListener);
    }

    @Override
    public void initProcess() {
        String preUid = preferenceUtil.getPreference("ccspUID");

        dkcProtocolManager = DkcProtocolManager.getInstance();
        dkcProtocolManager.setDeviceId(keystoneManager.getDeviceID());
        dkcProtocolManager.setUserUId(preUid);
    }

    private View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_SendSMS:
                    sendSMS();
                    break;
                case R.id.btn_Certification:
                    certificate();
                    break;
            }
        }
    };

    private void sendSMS() {
        String phoneNumber = mPhoneNum;
        // Checks only that the number is not empty and meets the minimum length. Its characters
        // are not checked.
        if (TextUtils.isEmpty(phoneNumber)) {
            toast(getString(R.string.ChangeSMSActivity_EmptyInputNumber));
            return;
        } else if (phoneNumber.length() < PHONE_NUMBER_CNT) {
            toast(getString(R.string.ChangeSMSActivity_InvalidNumber));
            return;
        }

        toastDebug("phoneNumber :" + phoneNumber);

        // Send is disabled while the request is pending so it can't be fired twice, and
        // certification is enabled so a code can be entered.
        btn_SendSMS.setEnabled(false);
        btn_Certification.setEnabled(true);

        // The four-argument AuthSms carries device id, user id, VIN asset id and phone number,
        // with no code yet.
        AuthSms authSms = new AuthSms(mDeviceId, mUserId, mVin, mPhoneNum);

        startProgress(R.string.connect);
        dkcProtocolManager.authSMS(authSms, new RetrofitCallbackDkc<DkcCommonResponse>(this, true) {
            @Override
            public void onFailure(Call<DkcCommonResponse> call, Throwable t) {
                DkcSMSAuthActivity.this.endProgress();
                // A transport failure puts the buttons back in the send state so the user can
                // retry.
                btn_SendSMS.setEnabled(true);
                btn_Certification.setEnabled(false);
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<DkcCommonResponse> call, Response<DkcCommonResponse> response) {
                DkcSMSAuthActivity.this.endProgress();
                super.onResponse(call, response);
                // A 200 or 204 keeps the enter-code state. Any other status re-enables send and
                // disables certification.
                if (response.code() == 200 || response.code() == 204) {
                } else {
                    DkcSMSAuthActivity.this.endProgress();
                    btn_SendSMS.setEnabled(true);
                    btn_Certification.setEnabled(false);
                }

            }
        });
    }

    private void certificate() {
        String certificateNumber = edt_ChangeSMSActivity_Certification.getText();

        if (TextUtils.isEmpty(certificateNumber)) {
            toast(getString(R.string.ChangeSMSActivity_EmptyCertificateNumber));
            return;
        }
        toastDebug("certificateNumber : " + certificateNumber);

        String accessToken = preferenceUtil.getPreference("ccspAccessToken");
        // The six-argument form adds the typed code and the saved CCSP access token to the same
        // identifiers used for sending.
        AuthSms authSms = new AuthSms(mDeviceId, mUserId, mVin, mPhoneNum, certificateNumber, accessToken);
        startProgress(R.string.connect);
        dkcProtocolManager.certiSMS(authSms, new RetrofitCallbackDkc<DKCResultResponse>(this, true) {
            @Override
            public void onFailure(Call<DKCResultResponse> call, Throwable t) {
                DkcSMSAuthActivity.this.endProgress();
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<DKCResultResponse> call, Response<DKCResultResponse> response) {
                DkcSMSAuthActivity.this.endProgress();
                super.onResponse(call, response);
                // The result is read only for a 200 or 204 with a body. Other responses just end
                // the progress and leave the buttons as they are.
                if ((response.code() == 200 || response.code() == 204) && response.body() != null) {

                    DKCResultResponse dKCResultResponse = response.body();
                    // resultCode decides the outcome: 1 returns the car to the caller; 2 and 4
                    // show a mismatch; 3 and 9 reset to the send state; 5 and 6 log out; any other
                    // code does nothing here.
                    switch (dKCResultResponse.resultCode) {
                        case 1:
                            // 일치
                            Intent intent = new Intent();
                            // The same NewCarInfo that came in is sent back with RESULT_OK, so the
                            // caller can tell which car passed verification.
                            intent.putExtra("SelectedCar", selectedCar);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        // Case 2 has no break and falls through into case 4, so both show the
                        // mismatch dialog. The buttons are left alone so another code can be
                        // tried.
                        case 2:
                            // 불일치
                        case 4:
                            Util.confirmDialog(DkcSMSAuthActivity.this, getString(R.string.MSG_DONT_MATCH_CERTIFICATION), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            break;
                        // After a data error the dialog's button resets the screen: send on,
                        // certification off, code field cleared, so a new SMS must be requested.
                        case 3:
                            // 데이터 오류
                            Util.confirmDialog(DkcSMSAuthActivity.this, getString(R.string.network_error_server_time_out), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btn_SendSMS.setEnabled(true);
                                    btn_Certification.setEnabled(false);
                                    edt_ChangeSMSActivity_Certification.setContentText("");
                                }
                            });
                            break;
                        // Codes 5 and 6 share one dialog whose button calls logout.
                        case 5:
                        case 6:
                            // 디지털키 유저 테이블 불일치, 디지털 유저 테이블 미존재
                            Util.confirmDialog(DkcSMSAuthActivity.this, getString(R.string.MSG_SMS_NOT_VALID_USER), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logout();
                                }
                            });
                            break;
                        // For code 9 the dialog uses the SMS-limit message and resets the screen
                        // the same way as code 3.
                        case 9:
                            Util.confirmDialog(DkcSMSAuthActivity.this, getString(R.string.MSG_LIMITE_COUNT_SMS_AUTH), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btn_SendSMS.setEnabled(true);
                                    btn_Certification.setEnabled(false);
                                    edt_ChangeSMSActivity_Certification.setContentText("");
                                }
                            });
                            break;

                        default:
                            break;
                    }
                } else {
                    DkcSMSAuthActivity.this.endProgress();
                }
            }
        });
    }
}
