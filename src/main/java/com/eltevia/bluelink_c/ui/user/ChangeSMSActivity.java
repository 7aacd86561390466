/*
 * Runs a two-step SMS verification of a phone number: sendSMS checks the typed number and asks the
 * server to text a code, then certificate checks the typed code and submits it. Which controls are
 * enabled marks the current step. A code sent locks the number field and opens the code field and
 * verify button; a failure puts the screen back to the send step. Every request goes either
 * through ccspManager with Retrofit callbacks or through a fresh ProtocolManager with a listener,
 * chosen by BluelinkApp.isCCSP(). On success the returned number is stored and successSmsCert
 * either closes the screen or moves on to the help or main screen.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.model.CertResponse;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.ui_new.MainActivity;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeSMSActivity extends BaseActivity_CommonGNB
{
    private CommonEditText edt_ChangeSMSActivity_PhoneNum;
    private CommonEditText edt_ChangeSMSActivity_Certification;

    private ContentButton btn_ChangeSMSActivity_SendSMS;
    private ContentButton btn_ChangeSMSActivity_Certification;

    /**
     * Set true once a code has been sent, and reset to false when verification or the response
     * fails.
     */
    private boolean isVerification = false;
    /**
     * false : 전화번호 변경 후 화면 종료
     * true : 인증 후 도움말 또는 메인 화면으로 이동
     */
    private boolean isCertificationMode = false;

    /**
     * Intent extra holding a boolean; when it is absent, getBooleanExtra gives false, which
     * selects the change-number behaviour.
     */
    public final static String KEY_CERTIFICATION_MODE = "KEY_CERTIFICATION_MODE";

    /**
     * Optional intent extras; after a successful verification the dealer info is inserted only if
     * all three are non-empty.
     */
    public final static String EXTRA_VIN          = "EXTRA_VIN";
    public final static String EXTRA_DEALER_NAME  = "EXTRA_DEALER_NAME";
    public final static String EXTRA_DEALER_PHONE = "EXTRA_DEALER_PHONE";

    /**
     * Minimum length, not an exact one: sendSMS rejects a 10-digit entry but accepts 11 or 12
     * digits.
     */
    private static final int PHONE_NUMBER_CNT = 11;
    /**
     * The code must be exactly this long: "123" and "12345" are both rejected, "1234" passes.
     */
    private static final int CODE_NUMBER_CNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sms);
    }

    @Override
    public void getInitializeParameter()
    {
        // initLayout reads this flag to choose its titles, so it depends on getInitializeParameter
        // running first.
        isCertificationMode = getIntent().getBooleanExtra(KEY_CERTIFICATION_MODE, false);
    }

    @Override
    public void initLayout()
    {
        // Only the title and second subtitle differ by mode; the first subtitle is the same in
        // both branches.
        if(isCertificationMode == true)
        {
            setTitleText(getString(R.string.ChangeSMSActivity_SMSVerification_Certificate));
            setSubTitleText1(getString(R.string.ChangeSMSActivity_SubTitle1_Change));
            setSubTitleText2(getString(R.string.ChangeSMSActivity_SubTitle2_Certificate));
        }
        else
        {
            setTitleText(getString(R.string.MyListActivity_ChangeSMSNumber));
            setSubTitleText1(getString(R.string.ChangeSMSActivity_SubTitle1_Change));
            setSubTitleText2(getString(R.string.ChangeSMSActivity_SubTitle2_Change));
        }

        findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);

        edt_ChangeSMSActivity_PhoneNum = findViewById(R.id.edt_ChangeSMSActivity_PhoneNum);
        edt_ChangeSMSActivity_Certification = findViewById(R.id.edt_ChangeSMSActivity_Certification);
        edt_ChangeSMSActivity_PhoneNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Numeric password input, so the code is masked as it is typed.
        edt_ChangeSMSActivity_Certification.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The code field and the verify button start disabled and are enabled only by
        // sendSmsSuccess after a code has been sent.
        edt_ChangeSMSActivity_Certification.setEnabled(false);

        btn_ChangeSMSActivity_SendSMS = findViewById(R.id.btn_ChangeSMSActivity_SendSMS);
        btn_ChangeSMSActivity_Certification = findViewById(R.id.btn_ChangeSMSActivity_Certification);
        btn_ChangeSMSActivity_SendSMS.setOnClickListener(btListener);
        btn_ChangeSMSActivity_Certification.setOnClickListener(btListener);
        btn_ChangeSMSActivity_Certification.setEnabled(false);
    }

    @Override
    public void initProcess()
    {

    }

    /**
     * Field initializer, so the listener already exists when initLayout attaches it to both
     * buttons; it dispatches on the clicked view's id.
     */
    private View.OnClickListener btListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_ChangeSMSActivity_SendSMS:
                    sendSMS();
                    break;

                case R.id.btn_ChangeSMSActivity_Certification:
                    certificate();
                    break;
            }
        }
    };

    private void certificate()
    {
        // The number is read again from the field. sendSmsSuccess has locked that field by now, so
        // it still holds the number the code was sent to.
        String phoneNumber = edt_ChangeSMSActivity_PhoneNum.getText();
        String certificateNumber = edt_ChangeSMSActivity_Certification.getText();

        if(TextUtils.isEmpty(certificateNumber))
        {
            toast(getString(R.string.ChangeSMSActivity_EmptyCertificateNumber));
            return;
        }

        if(certificateNumber.length() != CODE_NUMBER_CNT)
        {
            toast(getString(R.string.ChangeSMSActivity_CountCertificateNumber));
            return;
        }

        toastDebug("certificateNumber : " + certificateNumber);

        // The buttons swap back before the request is made. This returns the screen to the send
        // step and blocks a second verify tap while the request is pending.
        btn_ChangeSMSActivity_SendSMS.setEnabled(true);
        btn_ChangeSMSActivity_Certification.setEnabled(false);

        if(BluelinkApp.isCCSP() == true)
        {
            startProgress(R.string.connect);

            ccspManager.smsCertRequest(this, phoneNumber, certificateNumber, new Callback<CertResponse>()
            {
                @Override
                public void onResponse(Call<CertResponse> call, Response<CertResponse> response)
                {
                    endProgress();

                    // Both 200 and 204 count as transport success. Retrofit gives a null body for
                    // 204, so a 204 always ends in the mismatch dialog below.
                    if(response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT)
                    {
                        CertResponse bean = response.body();

                        if(bean != null)
                        {
                            // A body result code other than 200 only shows a toast; the fields and
                            // buttons keep the state set before the request.
                            if(bean.getResultInfo().getResultCode() == HttpURLConnection.HTTP_OK)
                            {
                                String getPhoneNum = bean.getPhoneNum();

                                // The verified number is saved in three places: the local user
                                // record, the "phoneNumber" preference and ccspManager.
                                saveUserInfoDB(bean.getPhoneNum());
                                preferenceUtil.setPreference("phoneNumber", getPhoneNum);
                                ccspManager.setPhoneNum(getPhoneNum);

                                successSmsCert();
                            }
                            else
                            {
                                toast(getString(R.string.MSG_DONT_MATCH_CERTIFICATION));
                            }
                        }
                        else
                        {
                            isVerification = false;
                            confirmDialog(getString(R.string.MSG_DONT_MATCH_CERTIFICATION));
                        }
                    }
                    else
                    {
                        // Any other HTTP status puts the screen back to the send step: the number
                        // is editable and the code field is locked.
                        isVerification = false;

                        edt_ChangeSMSActivity_PhoneNum.setEnabled(true);
                        edt_ChangeSMSActivity_Certification.setEnabled(false);

                        btn_ChangeSMSActivity_SendSMS.setEnabled(true);
                        btn_ChangeSMSActivity_Certification.setEnabled(false);

                        CommonCenterDialog.Success(mContext, response.code());
                    }
                }

                @Override
                public void onFailure(Call<CertResponse> call, Throwable t)
                {
                    endProgress();
                    // On a network failure only a dialog is shown; the buttons keep the state set
                    // before the request.
                    confirmDialog(getString(R.string.network_unknown_server_error));
                }
            });
        }
        else
        {
            protocolManager = null;
            // A new ProtocolManager is made for each request, and it reports back through the
            // listener passed to it.
            protocolManager = new ProtocolManager();

            startProgress(R.string.connect);

            // Only the code is passed on this path; the phone number read above is not sent.
            protocolManager.initialize(mContext, certificateListener, certificateNumber);
        }
    }

    private IProtocolRequestListener certificateListener = new IProtocolRequestListener()
    {
        @Override
        public void onComplete(int nResultCode, Object response, String rawData)
        {
            endProgress();
            doCertificated(nResultCode, response);
        }
    };

    /**
     * Handles the legacy verify result. Codes 0 and 204 are success, and success still needs a
     * non-null response. Code 455 goes to sendSMSFail. Any other code resets to the send step and
     * also clears the typed code. Unlike the CCSP path, this one does not update ccspManager's
     * phone number.
     */
    private void doCertificated(int nResultCode, Object response)
    {
        if (nResultCode == 0 || nResultCode == HttpURLConnection.HTTP_NO_CONTENT)
        {
            if (response == null) {
                isVerification = false;
                confirmDialog(getString(R.string.MSG_DONT_MATCH_CERTIFICATION));
            }
            else {
                CertResponse bean = (CertResponse) response;
                String getPhoneNum = bean.getPhoneNum();
                logcat("sms 인증 성공, getPhoneNum : " + getPhoneNum);
                saveUserInfoDB(getPhoneNum);
                preferenceUtil.setPreference("phoneNumber", getPhoneNum);

                successSmsCert();
            }

        } else if (nResultCode == 455) {
            sendSMSFail(nResultCode);
        } else {
            isVerification = false;

            edt_ChangeSMSActivity_PhoneNum.setEnabled(true);
            edt_ChangeSMSActivity_Certification.setEnabled(false);
            edt_ChangeSMSActivity_Certification.setContentText("");

            btn_ChangeSMSActivity_SendSMS.setEnabled(true);
            btn_ChangeSMSActivity_Certification.setEnabled(false);

            CommonCenterDialog.Success(mContext, nResultCode);
        }
    }

    /**
     * Read-modify-write of the local record for the user named by the "selectedUserID" preference;
     * only PhoneNumber is replaced before the record is saved back.
     */
    private void saveUserInfoDB(String getPhoneNum)
    {
        String userID = preferenceUtil.getPreference("selectedUserID");
        UserInfoLocalDB localDB = getUserInfoLocalDB(userID);
        localDB.PhoneNumber = getPhoneNum;
        setUserInfolocalDB(userID, localDB);
    }

    private void sendSMS()
    {
        String phoneNumber = edt_ChangeSMSActivity_PhoneNum.getText();

        if(TextUtils.isEmpty(phoneNumber))
        {
            toast(getString(R.string.ChangeSMSActivity_EmptyInputNumber));
            return;
        }

        // For example, "0101234567" (10 digits) stops here with the invalid-number toast.
        if(phoneNumber.length() < PHONE_NUMBER_CNT)
        {
            toast(getString(R.string.ChangeSMSActivity_InvalidNumber));
            return;
        }

        toastDebug("phoneNumber :" + phoneNumber);

        // Moves to the verify step before the response arrives; every failure branch below undoes
        // this swap except the 455 case, which leaves the screen.
        btn_ChangeSMSActivity_SendSMS.setEnabled(false);
        btn_ChangeSMSActivity_Certification.setEnabled(true);

        if(BluelinkApp.isCCSP() == true)
        {
            startProgress(R.string.connect);
            ccspManager.smsCertCodeRequest(this, phoneNumber, new Callback<Void>()
            {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response)
                {
                    endProgress();

                    if(response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT)
                    {
                        // The TID response header is kept in the "header_TID" preference; OkHttp
                        // returns null if the header is missing, and that null is what gets
                        // stored.
                        String getHeader_TID = response.headers().get("TID");
                        preferenceUtil.setPreference("header_TID", getHeader_TID);

                        sendSmsSuccess();
                    }
                    else
                    {
                        // Status 455 does not restore the buttons, because sendSMSFail's confirm
                        // action replaces this screen with the login screen.
                        if(response.code() == 455)
                            sendSMSFail(response.code());
                        else
                        {
                            btn_ChangeSMSActivity_SendSMS.setEnabled(true);
                            btn_ChangeSMSActivity_Certification.setEnabled(false);
                            CommonCenterDialog.Success(mContext, response.code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t)
                { endProgress();
                    // A network failure returns to the send step so the user can retry.
                    btn_ChangeSMSActivity_SendSMS.setEnabled(true);
                    btn_ChangeSMSActivity_Certification.setEnabled(false);
                    confirmDialog(getString(R.string.network_unknown_server_error));
                }
            });
        }
        else
        {
            protocolManager = null;
            protocolManager = new ProtocolManager();

            startProgress(R.string.connect);

            // Only the phone number is sent; the result comes back through smsCodeListener.
            protocolManager.smsCodeReq(mContext, smsCodeListener, phoneNumber);
        }
    }

    /**
     * Legacy code-request result: 0 or 204 is success, 455 goes to sendSMSFail, and any other code
     * restores the send step and shows the code in a dialog.
     */
    private IProtocolRequestListener smsCodeListener = new IProtocolRequestListener()
    {
        @Override
        public void onComplete(int nResultCode, Object response, String rawData)
        {
            endProgress();

            if ((nResultCode == 0 || nResultCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                // 성공
                sendSmsSuccess();

            } else if (nResultCode == 455) {
                sendSMSFail(nResultCode);
            } else {
                btn_ChangeSMSActivity_SendSMS.setEnabled(true);
                btn_ChangeSMSActivity_Certification.setEnabled(false);
                CommonCenterDialog.Success(mContext, nResultCode);
            }
        }
    };

    /**
     * 오류 팝업 확인 시 자동 로그인을 해제하고 로그인 화면으로 이동
     */
    private void sendSMSFail(int nResultCode)
    {
        // Nothing changes until the dialog is confirmed. Auto login is then turned off in the
        // stored record before the login screen starts and every activity finishes.
        CommonCenterDialog.Success(mContext, nResultCode, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String userID = preferenceUtil.getPreference("selectedUserID");
                UserInfoLocalDB localDB = getUserInfoLocalDB(userID);
                localDB.autoLogin = false;
                setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), localDB);
                startActivity(new Intent(mContext, LoginActivity.class));
                finishAllActivities();
            }
        });
    }

    private void sendSmsSuccess()
    {
        // Moves to the verify step: the number field and send button are locked, and the code
        // field and verify button are opened.
        isVerification = true;

        btn_ChangeSMSActivity_SendSMS.setEnabled(false);
        btn_ChangeSMSActivity_Certification.setEnabled(true);
        edt_ChangeSMSActivity_PhoneNum.setEnabled(false);
        edt_ChangeSMSActivity_Certification.setEnabled(true);

        confirmDialog(getString(R.string.sms_req_success), new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //0.5초 후 키패드 출력
                Handler handler = new Handler();

                // The Handler is made on the click's thread, so the delayed run() focuses the code
                // field and shows the keyboard on that same UI thread once the dialog is
                // confirmed.
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        edt_ChangeSMSActivity_Certification.getEditText().requestFocus();
                        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.showSoftInput(edt_ChangeSMSActivity_Certification.getEditText(), 0);
                    }
                }, 500);
            }
        });
    }

    /**
     * Saves dealer info when all three extras are non-empty. In change mode it then closes only
     * this screen. In certification mode it starts the help or main screen and finishes every
     * activity.
     */
    private void successSmsCert()
    {
        if (getIntent() != null) {
            String vin = getIntent().getStringExtra(EXTRA_VIN);
            String dealerName = getIntent().getStringExtra(EXTRA_DEALER_NAME);
            String dealerPhone = getIntent().getStringExtra(EXTRA_DEALER_PHONE);

            if (!TextUtils.isEmpty(vin) && !TextUtils.isEmpty(dealerName) && !TextUtils.isEmpty(dealerPhone)) {
                mBlueLinkModel.insertDealerInfo(vin,dealerName,dealerPhone);
            }
        }

        if(isCertificationMode == false)
        {
            finish();
        }
        else
        {
            Intent intent = null;
            // parseBoolean treats anything but "true" (in any case) as false, so a missing
            // "HelpPage" preference opens HelpActivity with enterActivity 0, while "TRUE" opens
            // MainActivity.
            if (Boolean.parseBoolean(preferenceUtil.getPreference("HelpPage", "false")) == false) {
                intent = new Intent(mContext, HelpActivity.class);
                intent.putExtra("enterActivity", 0);
            } else {
                intent = new Intent(mContext, MainActivity.class);
            }

            startActivity(intent);
            finishAllActivities();
        }
    }
}
