/*
 * Drives sign-in through two routes on one screen and hands off to the next screen once the
 * account is ready. The first route posts a typed ID and password through ProtocolManager, runs
 * the reply through update and notice screens, then checks a detailed result code that may divert
 * to a password or PIN reset before the account and vehicle are written to local storage. The
 * second route shows a web login page, catches its redirect, and walks a chain of Handler
 * messages: token exchange, profile fetch, update check, Keystone setup, device registration,
 * device-ID upload, and finally vehicle selection or a share page. Both routes share the
 * preference store, the progress indicator and onActivityResult, which resumes whichever chain a
 * child screen interrupted.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.webview.NestedWebview;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.datadto.VehicleInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.CCSPAccessTokenResponse;
import com.eltevia.bluelink_c.network.model.CCSPLoginResponse;
import com.eltevia.bluelink_c.network.model.CCSPUserInfoResponse;
import com.eltevia.bluelink_c.network.model.CarProfile;
import com.eltevia.bluelink_c.network.model.CarStatusRegister;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.LoginResponse;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentInfo;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusInfo;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.prevdata.PrevDataModel;
import com.eltevia.bluelink_c.prevdata.PrevPreference;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.service.UserProfileUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.notice.NoticeActivity;
import com.eltevia.bluelink_c.ui.notice.UpdateNoticeActivity;
import com.eltevia.bluelink_c.ui.web.CCSPShareActivity;
import com.eltevia.bluelink_c.ui.web.WebviewActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Location;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * What values for the CCSP Handler chain. HandlerCallback and every sender use the bare
     * numbers rather than these names, so the two must be kept equal by hand.
     */
    private static final int CCSP_CHECK_UPDATE = 3;
    private static final int CCSP_GET_ACCESS_TOKEN = 1;
    private static final int CCSP_USER_PROFILE = 2;
    private static final int DKC_SEND_DEVICE_ID = 6;
    private static final int KEYSTONE_INIT = 4;
    private static final int KEYSTONE_REGISTER_USERDEVICE = 5;
    /**
     * Request codes for child screens whose results come back through onActivityResult, where each
     * one resumes a different step of a login chain.
     */
    public static final int REQUEST_CODE_CCSP_SHARE_INVOKE = 1004;
    public static final int REQUEST_CODE_INIT_PASSWORD = 1001;
    public static final int REQUEST_CODE_INIT_PIN = 1002;
    public static final int REQUEST_CODE_NOTICE = 1003;
    public static final int REQUEST_CODE_UPDATE = 1000;
    /**
     * Read from the launch intent; when true, a finished CCSP login fetches the shared info for
     * shareId and opens the share page instead of vehicle selection.
     */
    private boolean FLAG_URL_SCHEME;
    /**
     * Last CCS login reply. onActivityResult and gotoNextActivity_CCS read it again after child
     * screens return, so loginListener must have set it before any of those screens opens.
     */
    private LoginResponse ccsLoginResponse;
    /**
     * ID and password captured by requestLogin and later written to the local user record; the
     * password may be replaced by the value returned from the password reset screen.
     */
    private String ccsUserID;
    private String ccsUserPassword;
    /**
     * CCSP reply kept by checkCCSPUpdate so its notice info is still available when the update
     * screen returns.
     */
    private CCSPLoginResponse ccspLoginResponse;
    /**
     * Profile fetched by getCCSPUserProfile; Keystone setup, device registration and the device-ID
     * upload read its email and mobile number, so they must run after that fetch succeeds.
     */
    private CCSPUserInfoResponse ccspUserInfoResponse;
    private CheckBox chk_LoginActivity_Stay;
    private EditText edt_LoginActivity_Password;
    private EditText edt_LoginActivity_UserID;
    /**
     * Taps on the hidden view counted inside the current five-second window.
     */
    private int hiddenMenuClickCount;
    private ImageView iv_guide_close;
    private LinearLayout lin_LoginActivity_ForgotPassword;
    private LinearLayout lin_LoginActivity_Registration;
    private ScrollView lin_ccs;
    private LinearLayout lin_ccsp;
    private LinearLayout lin_guide_support_car;
    /**
     * Created in initProcess; every CCSP step runs from a message sent here, so nothing may post
     * to it earlier.
     */
    private Handler mHandler;
    private String shareId;
    private LinearLayout tab_ccs;
    private LinearLayout tab_ccsp;
    private TextView tab_info;
    private TextView tv_support_car;
    private TextView txt_LoginActivity_PrivacyPolicy;
    private TextView txt_LoginActivity_UserAgreement;
    private NestedWebview webView_CCSPLogin;
    /**
     * Receives the CCS login reply. The update and notice checks run before responseCode is looked
     * at, so a reply that carries update info leads to the update screen whatever its code.
     */
    private IProtocolRequestListener loginListener = new IProtocolRequestListener() {

        @Override
        public void onComplete(int responseCode, Object data, String msg) {
            // Ends the progress started in requestLogin before any screen or dialog appears.
            LoginActivity.this.endProgress();
            LoginResponse loginResponse = (LoginResponse) data;
            LoginActivity.this.ccsLoginResponse = loginResponse;
            // Update handling needs at least one update URL. A mandatory update replaces this
            // screen for good, while an optional one opens only when checkShowUpdate reports no
            // hold in force, and its result resumes the flow in onActivityResult.
            if (loginResponse != null && loginResponse.getUpdateInfo() != null && loginResponse.getUpdateInfo().getUpdateURL() != null && loginResponse.getUpdateInfo().getUpdateURL().size() > 0) {
                if (loginResponse.getUpdateInfo().isObligation()) {
                    Bundle update_bundle = new Bundle();
                    update_bundle.putInt("KEY_UPDATE_TYPE", 1);
                    update_bundle.putSerializable("KEY_UPDATE_URL", loginResponse.getUpdateInfo().getUpdateURL());
                    LoginActivity.this.startActivity(UpdateNoticeActivity.class, update_bundle);
                    LoginActivity.this.finish();
                    return;
                } else if (!LoginActivity.this.checkShowUpdate()) {
                    Bundle update_bundle2 = new Bundle();
                    update_bundle2.putInt("KEY_UPDATE_TYPE", 0);
                    LoginActivity.this.startActivityForResult(UpdateNoticeActivity.class, REQUEST_CODE_UPDATE, update_bundle2);
                    return;
                }
            }
            // A notice whose ID differs from the saved one is shown first; dismissing it continues
            // to gotoNextActivity_CCS through onActivityResult.
            if (LoginActivity.this.checkShowNotice()) {
                Bundle noticeBundle = new Bundle();
                noticeBundle.putSerializable("NOTICE_INFO", LoginActivity.this.ccsLoginResponse.getNoticeInfo());
                LoginActivity.this.startActivityForResult(NoticeActivity.class, REQUEST_CODE_NOTICE, noticeBundle);
                return;
            }
            // Zero means the request succeeded and the detailed result code is checked later in
            // gotoNextActivity_CCS. The three listed codes show a dialog that clears the password
            // for another try, 1000 shows nothing, and any other code shows a plain dialog for
            // that code.
            switch (responseCode) {
                case 0:
                    LoginActivity.this.gotoNextActivity_CCS();
                    return;
                case 401:
                case 456:
                case 457:
                    CommonCenterDialog.Success(LoginActivity.this.mContext, responseCode, new View.OnClickListener() {

                        public void onClick(View v) {
                            LoginActivity.this.edt_LoginActivity_Password.setText("");
                            LoginActivity.this.edt_LoginActivity_Password.requestFocus();
                        }
                    });
                    return;
                case 1000:
                    return;
                default:
                    CommonCenterDialog.Success(LoginActivity.this.mContext, responseCode);
                    return;
            }
        }
    };
    /**
     * Shared click handler. The intent is built for every click, but only the four link cases use
     * it, each opening WebviewActivity with its own URL and title.
     */
    private View.OnClickListener btListener = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this.mContext, WebviewActivity.class);
            switch (v.getId()) {
                case R.id.btn_LoginActivity_Login:
                    LoginActivity.this.checkLoginValidation();
                    return;
                case R.id.lin_LoginActivity_ForgotPassword:
                    intent.putExtra("url", AppConfig.ServerUrl.getForgotPasswordUrl());
                    intent.putExtra("title", R.string.LoginActivity_ForgotPassword);
                    LoginActivity.this.startActivity(intent);
                    return;
                case R.id.lin_LoginActivity_Registration:
                    intent.putExtra("url", AppConfig.ServerUrl.getSignUpUrl());
                    intent.putExtra("title", R.string.WebviewActivity_Title_Service);
                    LoginActivity.this.startActivity(intent);
                    return;
                case R.id.txt_LoginActivity_PrivacyPolicy:
                    intent.putExtra("url", AppConfig.ServerUrl.getPrivacyPolicyUrl());
                    intent.putExtra("title", R.string.privacy_policy_without_bracket);
                    LoginActivity.this.startActivity(intent);
                    return;
                case R.id.txt_LoginActivity_UserAgreement:
                    intent.putExtra("url", AppConfig.ServerUrl.getUserAgreementUrl());
                    intent.putExtra("title", R.string.user_agreement_without_bracket);
                    LoginActivity.this.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void getInitializeParameter() {
        // Clears the in-memory car list and the stored selected car, so a new login starts with no
        // vehicle chosen.
        BluelinkApp.carListInfo = new ArrayList<>();
        this.preferenceUtil.setPreference("KEY_SELECTED_CAR_INFO", "");
        Intent intent = getIntent();
        // On a normal launch both extras are absent, leaving FLAG_URL_SCHEME false and shareId
        // null.
        if (intent != null) {
            this.FLAG_URL_SCHEME = intent.getBooleanExtra("KEY_URL_SCHEME", false);
            this.shareId = intent.getStringExtra("KEY_SHARE_ID");
        }
    }

    @Override
    public void initLayout() {
        Logger.v("LoginActivity", "initLayout()");
        this.lin_ccs = (ScrollView) findViewById(R.id.lin_ccs);
        this.lin_ccsp = (LinearLayout) findViewById(R.id.lin_ccsp);
        this.tab_ccs = (LinearLayout) findViewById(R.id.tab_ccs);
        this.tab_ccsp = (LinearLayout) findViewById(R.id.tab_ccsp);
        // The two tabs swap which login form is visible and mark the matching bar and label as
        // selected; initProcess calls performClick on them to pick the starting form.
        this.tab_ccs.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Logger.v("Login", "tab_ccs visible");
                LoginActivity.this.lin_ccs.setVisibility(View.VISIBLE);
                LoginActivity.this.lin_ccsp.setVisibility(View.GONE);
                LoginActivity.this.findViewById(R.id.tabbar_ccs).setSelected(true);
                LoginActivity.this.findViewById(R.id.tabbar_ccsp).setSelected(false);
                LoginActivity.this.findViewById(R.id.tab_tv_ccs).setSelected(true);
                LoginActivity.this.findViewById(R.id.tab_tv_ccsp).setSelected(false);
            }
        });
        this.tab_ccsp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Logger.v("Login", "tab_ccsp visible");
                LoginActivity.this.lin_ccs.setVisibility(View.GONE);
                LoginActivity.this.lin_ccsp.setVisibility(View.VISIBLE);
                LoginActivity.this.findViewById(R.id.tabbar_ccs).setSelected(false);
                LoginActivity.this.findViewById(R.id.tabbar_ccsp).setSelected(true);
                LoginActivity.this.findViewById(R.id.tab_tv_ccs).setSelected(false);
                LoginActivity.this.findViewById(R.id.tab_tv_ccsp).setSelected(true);
                // Each switch to the CCSP tab loads the login page again, so a half-filled web
                // form is discarded.
                LoginActivity.this.webView_CCSPLogin.loadUrl(AppConfig.ServerUrl.CCSP_LOGIN_URL);
            }
        });
        this.tab_info = (TextView) findViewById(R.id.tab_info);
        this.lin_guide_support_car = (LinearLayout) findViewById(R.id.lin_guide_support_car);
        this.iv_guide_close = (ImageView) findViewById(R.id.iv_guide_close);
        this.tv_support_car = (TextView) findViewById(R.id.tv_support_car);
        // Shows the supported-vehicles guide above the rest of the layout, with text chosen by the
        // isUvo flag; the close icon or the back button hides it again.
        this.tab_info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AppConfig.isUvo) {
                    LoginActivity.this.tv_support_car.setText(R.string.UVO_SUPPORT_VEHICLES);
                } else {
                    LoginActivity.this.tv_support_car.setText(R.string.BLUELINK_SUPPORT_VEHICLES);
                }
                LoginActivity.this.lin_guide_support_car.setVisibility(View.VISIBLE);
                LoginActivity.this.lin_guide_support_car.bringToFront();
            }
        });
        this.iv_guide_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LoginActivity.this.lin_guide_support_car.setVisibility(View.GONE);
            }
        });
        // Tapping anywhere on the row focuses its field and opens the soft keyboard for it.
        findViewById(R.id.lin_UserID).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LoginActivity.this.edt_LoginActivity_UserID.requestFocus();
                ((InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(LoginActivity.this.edt_LoginActivity_UserID, 0);
            }
        });
        findViewById(R.id.lin_UserPW).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LoginActivity.this.edt_LoginActivity_Password.requestFocus();
                ((InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(LoginActivity.this.edt_LoginActivity_Password, 0);
            }
        });
        this.edt_LoginActivity_UserID = (EditText) findViewById(R.id.edt_LoginActivity_UserID);
        this.edt_LoginActivity_Password = (EditText) findViewById(R.id.edt_LoginActivity_Password);
        findViewById(R.id.btn_LoginActivity_Login).setOnClickListener(this.btListener);
        this.chk_LoginActivity_Stay = (CheckBox) findViewById(R.id.chk_LoginActivity_Stay);
        this.lin_LoginActivity_ForgotPassword = (LinearLayout) findViewById(R.id.lin_LoginActivity_ForgotPassword);
        this.lin_LoginActivity_ForgotPassword.setOnClickListener(this.btListener);
        this.lin_LoginActivity_Registration = (LinearLayout) findViewById(R.id.lin_LoginActivity_Registration);
        this.lin_LoginActivity_Registration.setOnClickListener(this.btListener);
        this.txt_LoginActivity_UserAgreement = (TextView) findViewById(R.id.txt_LoginActivity_UserAgreement);
        this.txt_LoginActivity_UserAgreement.setOnClickListener(this.btListener);
        this.txt_LoginActivity_PrivacyPolicy = (TextView) findViewById(R.id.txt_LoginActivity_PrivacyPolicy);
        this.txt_LoginActivity_PrivacyPolicy.setOnClickListener(this.btListener);
        // The web client intercepts the OAuth redirect and starts the CCSP chain from it.
        this.webView_CCSPLogin = (NestedWebview) findViewById(R.id.webView_CCSPLogin);
        this.webView_CCSPLogin.setWebviewAttribute();
        this.webView_CCSPLogin.setWebViewClient(new CCSPWebViewClient());
        if (AppConfig.isUvo) {
            // Hidden menu: ten taps within five seconds enable the BLE functions
            ((TextView) findViewById(R.id.hidden)).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The reset is scheduled only by the first tap of a window, so the count
                    // returns to zero five seconds after that tap; taps past the tenth do not
                    // trigger the preference again before the reset.
                    if (LoginActivity.this.hiddenMenuClickCount == 0) {
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                LoginActivity.this.hiddenMenuClickCount = 0;
                            }
                        }, 5000);
                    }
                    LoginActivity.this.hiddenMenuClickCount++;
                    if (LoginActivity.this.hiddenMenuClickCount == 10) {
                        LoginActivity.this.preferenceUtil.setPreference("uvoBle", true);
                        Toast.makeText(LoginActivity.this.mContext, "Enabled BLE Functions", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void initProcess() {
        UserInfoLocalDB userInfoLocalDB = null;
        // The Handler has to exist before doCCSPAccountLogin posts to it below.
        this.mHandler = new Handler(new HandlerCallback());
        // A stored CCSP access token means an earlier CCSP session, so the CCSP tab is shown and
        // the chain starts at the profile fetch without the web login.
        if (!TextUtils.isEmpty(this.preferenceUtil.getPreference("ccspAccessToken"))) {
            this.tab_ccsp.performClick();
            doCCSPAccountLogin();
            return;
        }
        // With no selected user, the record from showAllUserInfo is kept only when it has no CCSP
        // data, so a CCSP record never fills the CCS form.
        String selectedUserID = this.preferenceUtil.getPreference("selectedUserID");
        if (TextUtils.isEmpty(selectedUserID)) {
            UserInfoLocalDB userInfoLocalDB2 = BluelinkModel.getInst(this.mContext).showAllUserInfo();
            if (userInfoLocalDB2 == null || userInfoLocalDB2.userInfo_CCSP == null) {
                userInfoLocalDB = userInfoLocalDB2;
            }
        } else {
            userInfoLocalDB = DBUtils.getUserInfoLocalDB(this.mContext, selectedUserID);
        }
        Logger.d(LoginActivity.class.getSimpleName(), "userInfoLocalDB : " + userInfoLocalDB);
        // With the isUvo flag and still no record, older saved data becomes a temporary record: an
        // auto_login bundle supplies ID, pin_number as password and the auto-login flag, otherwise
        // only a non-empty ID from PrevPreference is used.
        if (AppConfig.isUvo && userInfoLocalDB == null) {
            Bundle b = PrevDataModel.getInst(this.mContext).selectAutoLoginUserInfo();
            Logger.d(LoginActivity.class.getSimpleName(), "Prev UserInfo : " + b);
            if (b == null || !b.getBoolean("auto_login")) {
                String pre_id = PrevPreference.getInstance().getID(this.mContext);
                Logger.d(LoginActivity.class.getSimpleName(), "Prev Preference getID : " + PrevPreference.getInstance().getID(this.mContext));
                if (!(pre_id == null || pre_id.equals("") || pre_id.length() <= 0)) {
                    userInfoLocalDB = new UserInfoLocalDB();
                    userInfoLocalDB.UserID = pre_id;
                }
            } else {
                Logger.d(LoginActivity.class.getSimpleName(), "Prev AutoLogin : " + b.getBoolean("auto_login"));
                Logger.d(LoginActivity.class.getSimpleName(), "Prev UserId : " + b.getString("user_id"));
                Logger.d(LoginActivity.class.getSimpleName(), "Prev Preference getID : " + PrevPreference.getInstance().getID(this.mContext));
                userInfoLocalDB = new UserInfoLocalDB();
                userInfoLocalDB.UserID = b.getString("user_id");
                userInfoLocalDB.setUserPassword(b.getString("pin_number"));
                userInfoLocalDB.autoLogin = b.getBoolean("auto_login");
            }
        }
        // A record selects the CCS form. With auto-login its ID and password are filled, the stay
        // box is ticked and login starts at once; without it only a non-empty ID is filled. No
        // record selects the CCSP web form.
        if (userInfoLocalDB != null) {
            this.tab_ccs.performClick();
            if (!userInfoLocalDB.autoLogin) {
                if (!TextUtils.isEmpty(userInfoLocalDB.UserID)) {
                    this.edt_LoginActivity_UserID.setText(userInfoLocalDB.UserID);
                }
            } else {
                this.edt_LoginActivity_UserID.setText(userInfoLocalDB.UserID);
                this.edt_LoginActivity_Password.setText(userInfoLocalDB.getUserPassword());
                this.chk_LoginActivity_Stay.setChecked(true);
                checkLoginValidation();
            }
        } else {
            this.tab_ccsp.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes a chain; any other result clears the password and asks for it
        // again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After an optional update is dismissed the route is picked by
                // BluelinkApp.isCCSP(): CCSP may show its notice and otherwise continues at
                // Keystone setup (message 4), while CCS may show its notice and otherwise
                // continues at gotoNextActivity_CCS.
                case REQUEST_CODE_UPDATE:
                    if (BluelinkApp.isCCSP()) {
                        if (checkShowNotice_CCSP()) {
                            Bundle noticeBundle = new Bundle();
                            noticeBundle.putSerializable("NOTICE_INFO", this.ccspLoginResponse.getNoticeInfo());
                            startActivityForResult(NoticeActivity.class, REQUEST_CODE_NOTICE, noticeBundle);
                            return;
                        }
                        this.mHandler.sendEmptyMessage(4);
                        return;
                    } else if (checkShowNotice()) {
                        Bundle noticeBundle2 = new Bundle();
                        noticeBundle2.putSerializable("NOTICE_INFO", this.ccsLoginResponse.getNoticeInfo());
                        startActivityForResult(NoticeActivity.class, REQUEST_CODE_NOTICE, noticeBundle2);
                        return;
                    } else {
                        gotoNextActivity_CCS();
                        return;
                    }
                // The reset screen returns a new ResultInfo and password, and gotoNextActivity_CCS
                // checks the result code again, so a returned 200 reaches successLogin. Without
                // data the old code 350 stays and the reset screen opens once more.
                case REQUEST_CODE_INIT_PASSWORD:
                    if (data != null) {
                        this.ccsLoginResponse.setResultInfo((ResultInfo) data.getSerializableExtra("RESULT_SERVICE_DATA"));
                        this.ccsUserPassword = data.getStringExtra("RESULT_EXTRA_SERVICE_PASSWORD");
                    }
                    gotoNextActivity_CCS();
                    return;
                // Same as the password case, but only the ResultInfo changes and the stored
                // password is kept.
                case REQUEST_CODE_INIT_PIN:
                    if (data != null) {
                        this.ccsLoginResponse.setResultInfo((ResultInfo) data.getSerializableExtra("RESULT_SERVICE_DATA"));
                    }
                    gotoNextActivity_CCS();
                    return;
                // After the notice, CCSP continues at Keystone setup and CCS at
                // gotoNextActivity_CCS.
                case REQUEST_CODE_NOTICE:
                    if (BluelinkApp.isCCSP()) {
                        this.mHandler.sendEmptyMessage(4);
                        return;
                    } else {
                        gotoNextActivity_CCS();
                        return;
                    }
                case REQUEST_CODE_CCSP_SHARE_INVOKE:
                    gotoSelectVehicleActivity();
                    return;
                default:
                    return;
            }
        } else {
            this.edt_LoginActivity_Password.setText("");
            this.edt_LoginActivity_Password.requestFocus();
            // A failed share page leaves no way back into the flow; confirming closes this
            // activity together with the ones below it in the task that share its affinity.
            if (requestCode == REQUEST_CODE_CCSP_SHARE_INVOKE) {
                Util.confirmDialog(this, getString(R.string.Sharing_app_invoke_fail), new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finishAffinity();
                    }
                });
            }
        }
    }

    /**
     * Runs each CCSP step on the main thread, where mHandler was created. Messages 1 through 6
     * form the chain, each step sending the next number when it succeeds; unknown numbers are
     * consumed without action.
     */
    private class HandlerCallback implements Handler.Callback {
        private HandlerCallback() {
        }

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoginActivity.this.getCCSPAccessToken1((String) msg.obj);
                    return true;
                case 2:
                    LoginActivity.this.getCCSPUserProfile();
                    return true;
                case 3:
                    LoginActivity.this.checkCCSPUpdate();
                    return true;
                case 4:
                    LoginActivity.this.initKeystoneCCSP3();
                    return true;
                case 5:
                    LoginActivity.this.registerUserDevice();
                    return true;
                case 6:
                    LoginActivity.this.sendToDKCDeviceId4();
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * True when the stored record for ccsUserID has a phone number. The record must exist, which
     * setUserInfo ensures before successLogin calls this.
     */
    private boolean checkInitialize() {
        return !TextUtils.isEmpty(getUserInfoLocalDB(this.ccsUserID).PhoneNumber);
    }

    /**
     * Step 3 of the CCSP chain: fetches the CCSP login reply and applies the same update and
     * notice rules as the CCS listener before moving on to Keystone setup.
     */
    private void checkCCSPUpdate() {
        this.ccspManager.getLoginResponse(this.mContext, new retrofit2.Callback<CCSPLoginResponse>() {

            public void onResponse(Call<CCSPLoginResponse> call, Response<CCSPLoginResponse> response) {
                // 204 is accepted like 200, so the body may be null; the update check is then
                // skipped, checkShowNotice_CCSP returns false and the chain goes on to message 4.
                if (response.code() == 200 || response.code() == 204) {
                    LoginActivity.this.ccspLoginResponse = response.body();
                    if (LoginActivity.this.ccspLoginResponse != null && LoginActivity.this.ccspLoginResponse.getUpdateInfo() != null && LoginActivity.this.ccspLoginResponse.getUpdateInfo().getUpdateURL() != null && LoginActivity.this.ccspLoginResponse.getUpdateInfo().getUpdateURL().size() > 0) {
                        if (LoginActivity.this.ccspLoginResponse.getUpdateInfo().isObligation()) {
                            Bundle update_bundle = new Bundle();
                            update_bundle.putInt("KEY_UPDATE_TYPE", 1);
                            update_bundle.putSerializable("KEY_UPDATE_URL", LoginActivity.this.ccspLoginResponse.getUpdateInfo().getUpdateURL());
                            LoginActivity.this.startActivity(UpdateNoticeActivity.class, update_bundle);
                            LoginActivity.this.finish();
                            return;
                        } else if (!LoginActivity.this.checkShowUpdate()) {
                            Bundle update_bundle2 = new Bundle();
                            update_bundle2.putInt("KEY_UPDATE_TYPE", 0);
                            LoginActivity.this.startActivityForResult(UpdateNoticeActivity.class, REQUEST_CODE_UPDATE, update_bundle2);
                            return;
                        }
                    }
                    if (LoginActivity.this.checkShowNotice_CCSP()) {
                        Bundle noticeBundle = new Bundle();
                        noticeBundle.putSerializable("NOTICE_INFO", LoginActivity.this.ccspLoginResponse.getNoticeInfo());
                        LoginActivity.this.startActivityForResult(NoticeActivity.class, REQUEST_CODE_NOTICE, noticeBundle);
                        return;
                    }
                    LoginActivity.this.mHandler.sendEmptyMessage(4);
                    return;
                }
                // Any other status shows a dialog for that code and closes the screen when
                // confirmed.
                CommonCenterDialog.Success(LoginActivity.this.mContext, response.code(), new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                });
            }

            public void onFailure(Call<CCSPLoginResponse> call, Throwable t) {
                LoginActivity.this.confirmDialog(LoginActivity.this.getString(R.string.network_unknown_server_error), new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }

    private class CCSPWebViewClient extends WebViewClient {
        private CCSPWebViewClient() {
        }

        // The OAuth redirect carries the authorization code, which is handed to the token request
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v(CCSPWebViewClient.class.getSimpleName(), "CCSP shouldOverrideUrlLoading , url : " + url);
            // Every URL other than the redirect is loaded into the same view and reported as
            // handled; the redirect itself is not loaded.
            if (!url.contains("/api/v1/user/oauth2/redirect")) {
                view.loadUrl(url);
                return true;
            }
            String authCode = parsingQueryString(url).get("code");
            // Marks the session as CCSP before the token exchange; checkLoginValidation clears
            // this flag for the CCS route.
            BluelinkApp.isCCSPAccount = true;
            Message localMessage = LoginActivity.this.mHandler.obtainMessage();
            localMessage.what = 1;
            localMessage.obj = authCode;
            LoginActivity.this.mHandler.sendMessage(localMessage);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v("Login", "CCSP onPageStarted , url : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.v(CCSPWebViewClient.class.getSimpleName(), "CCSP onPageFinished , url : " + url);
        }

        /**
         * Splits the text after the first '?' on '&' and each pair on its first '='. For
         * "...redirect?code=ab=c&state=x" it yields code to "ab=c" and state to "x". A pair
         * without '=' maps to an empty value, a later duplicate key replaces an earlier one,
         * values are not URL-decoded, and with no '?' the whole URL is parsed, so a missing code
         * key makes get return null.
         */
        private Map<String, String> parsingQueryString(String url) {
            String query = url.substring(url.indexOf("?") + 1);
            LoginActivity.this.logcat("queryString : " + query);
            Map<String, String> queryMap = new HashMap<>();
            for (String param : query.split("&")) {
                String[] keyValue = param.split("=", 2);
                String value = keyValue.length > 1 ? keyValue[1] : "";
                LoginActivity.this.logcat("KEY : " + keyValue[0] + " , value : " + value);
                queryMap.put(keyValue[0], value);
            }
            return queryMap;
        }
    }

    /**
     * Step 1: exchanges the authorization code for tokens, stores them with the issue time in
     * milliseconds, sets the request headers and sends message 2. On a network failure or an error
     * only the progress ends, leaving the web form for a new attempt.
     */
    private void getCCSPAccessToken1(String auth) {
        Logger.e(LoginActivity.class.getSimpleName(), "getCCSPAccessToken1()");
        startProgress(R.string.connect);
        this.ccspAccountManager.getAccessToken(auth, new RetrofitCallbackCustom<>(this.mContext, new RetrofitCallbackCustom.ResponseListener<CCSPAccessTokenResponse>() {

            public void needRefreshToken(int statusCode, CCSPAccessTokenResponse result) {
            }

            public void successResponse(int statusCode, CCSPAccessTokenResponse result) {
                String accessToken = result.getAccess_token();
                String refreshToken = result.getRefresh_token();
                String tokenType = result.getToken_type();
                // sid and uid come from the JWT body; if it can't be parsed they stay empty
                // strings and are still saved and put into the headers.
                Map<String, String> hashMap = Util.getJwtDecode(accessToken);
                LoginActivity.this.logcat("토큰 header : " + hashMap.get("header"));
                LoginActivity.this.logcat("토큰 body : " + hashMap.get("body"));
                String sid = "";
                String uid = "";
                try {
                    JSONObject body = new JSONObject(hashMap.get("body"));
                    sid = body.getString("sid");
                    uid = body.getString("uid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginActivity.this.preferenceUtil.setPreference("ccspAccessToken", accessToken);
                LoginActivity.this.preferenceUtil.setPreference("ccspRefreshToken", refreshToken);
                LoginActivity.this.preferenceUtil.setPreference("ccspTokenType", tokenType);
                LoginActivity.this.preferenceUtil.setPreference("ccspTokenTime", String.valueOf(new Date().getTime()));
                LoginActivity.this.preferenceUtil.setPreference("ccspSID", sid);
                LoginActivity.this.preferenceUtil.setPreference("ccspUID", uid);
                LoginActivity.this.ccspManager.setHeaderData(accessToken, sid, uid);
                LoginActivity.this.mHandler.sendEmptyMessage(2);
            }

            public void networkFail() {
                LoginActivity.this.endProgress();
            }

            public void errorResponse(int statusCode, String msg) {
                LoginActivity.this.endProgress();
            }
        }));
    }

    /**
     * Step 2, also the entry point when a token is already stored: fetches the account profile
     * with the bare stored token, saves it and sends message 3. When the callback reports that a
     * refresh is needed, the base class refreshes the token and message 2 is sent again, so the
     * fetch retries with the new token.
     */
    private void getCCSPUserProfile() {
        Logger.e("LoginActivity", "getCCSPUserProfile()");
        final String authorization = this.preferenceUtil.getPreference("ccspAccessToken");
        startProgress(R.string.connect);
        this.ccspAccountManager.getUserProfile(authorization, new RetrofitCallbackCustom<>(this.mContext, new RetrofitCallbackCustom.ResponseListener<CCSPUserInfoResponse>() {

            public void needRefreshToken(int statusCode, CCSPUserInfoResponse result) {
                LoginActivity.super.refreshToken(new BaseActivity.OnTokenRefreshListener() {

                    @Override
                    public void onTokenRefreshSuccess() {
                        LoginActivity.this.mHandler.sendEmptyMessage(2);
                    }
                });
            }

            public void successResponse(int statusCode, CCSPUserInfoResponse result) {
                if (result != null) {
                    LoginActivity.this.ccspUserInfoResponse = result;
                    LoginActivity.this.heungsooShowDataLog(LoginActivity.this.ccspUserInfoResponse);
                    String userId = LoginActivity.this.ccspUserInfoResponse.getEmail();
                    String phoneNumber = LoginActivity.this.ccspUserInfoResponse.getMobileNum();
                    LoginActivity.this.insertUserInfoLocalDB_CCSP(userId, phoneNumber);
                    LoginActivity.this.preferenceUtil.setPreference("selectedUserID", userId);
                    String sid = LoginActivity.this.preferenceUtil.getPreference("ccspSID");
                    String uid = LoginActivity.this.preferenceUtil.getPreference("ccspUID");
                    // A phone number already saved in preferences takes precedence over the one in
                    // the profile.
                    String phPhoneNumber = LoginActivity.this.preferenceUtil.getPreference("phoneNumber");
                    if (TextUtils.isEmpty(phPhoneNumber)) {
                        LoginActivity.this.ccspManager.setPhoneNum(phoneNumber);
                    } else {
                        LoginActivity.this.ccspManager.setPhoneNum(phPhoneNumber);
                    }
                    // Both clients get the token; the CCSP one also gets the sid and uid saved in
                    // step 1.
                    LoginActivity.this.ccspManager.setHeaderData(authorization, sid, uid);
                    DkcProtocolManager.getInstance().setHeaderData(authorization, userId);
                    LoginActivity.this.mHandler.sendEmptyMessage(3);
                    return;
                }
                LoginActivity.this.logcat("리턴이 널이다..");
                LoginActivity.this.confirmDialog("Login data is null", new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                });
            }

            public void networkFail() {
                LoginActivity.this.endProgress();
            }

            public void errorResponse(int statusCode, String msg) {
                LoginActivity.this.endProgress();
            }
        }));
    }

    /**
     * Writes the CCSP user record on a new thread, reusing any existing record for the ID so its
     * other fields survive. userInfo_CCSP is read from the field when the thread runs, and
     * sendToDKCDeviceId4 later reads that value back from storage, so this write has to be done
     * before step 6.
     */
    private void insertUserInfoLocalDB_CCSP(final String userId, final String phoneNumber) {
        new Thread(new Runnable() {

            public void run() {
                UserInfoLocalDB db = LoginActivity.this.getUserInfoLocalDB(userId);
                if (db == null) {
                    db = new UserInfoLocalDB();
                }
                db.UserID = userId;
                db.PhoneNumber = phoneNumber;
                db.userInfo_CCSP = LoginActivity.this.ccspUserInfoResponse;
                LoginActivity.this.setUserInfolocalDB(userId, db);
            }
        }).start();
    }

    /**
     * Starts at message 2 because a stored token makes the code exchange unnecessary.
     */
    private void doCCSPAccountLogin() {
        Logger.i("LoginActivity", "doCCSPAccountLogin()");
        Logger.e("LoginActivity", "자동로그인 시작함.");
        BluelinkApp.isCCSPAccount = true;
        this.mHandler.sendEmptyMessage(2);
    }

    /**
     * Step 4: points KeystoneManager at the current token and listener, then registers the device
     * (message 5) when it has no device ID or ServiceUtil.isSamePrevAccount reports a different
     * account; otherwise both registration steps are skipped and gotoNextActivity_CCSP runs at
     * once.
     */
    private void initKeystoneCCSP3() {
        Logger.e(LoginActivity.class.getSimpleName(), "initKeystoneCCSP3()");
        String token = this.preferenceUtil.getPreference("ccspAccessToken");
        this.keystoneManager = KeystoneManager.getInstance(getApplicationContext());
        setKeystoneListener();
        this.keystoneManager.setAuthenticationHeader(token);
        String deviceId = this.keystoneManager.getDeviceID();
        String userId = this.ccspUserInfoResponse.getEmail();
        if (TextUtils.isEmpty(deviceId) || !ServiceUtil.isSamePrevAccount(this.mContext, userId)) {
            Log.e("@@@@@@@@@@@@", "KEYSTONE_REGISTER_USERDEVICE");
            this.mHandler.sendEmptyMessage(5);
            return;
        }
        gotoNextActivity_CCSP();
    }

    /**
     * Handles data that Keystone delivers without a request: a vehicle status is saved and
     * forwarded through sendCarStatus, and a user profile is pushed to the server as a profile
     * change.
     */
    private void setKeystoneListener() {
        this.keystoneManager.setKeystoneReceivePassiveListener(new KeystoneManager.KeystoneReceivePassiveDataListener() {

            @Override
            public void onReceiveVehicleStatus(VehicleStatusInfo vehicleStatusInfo, final String deviceId) {
                // The status is stored with result 1 and a timestamp from Util.convertDateString
                // in yyyyMMddHHmmss form before any location work.
                VehicleStatusResultG2 statusResult = new VehicleStatusResultG2();
                statusResult.setLatestUpdateTime(Util.convertDateString(null, "yyyyMMddHHmmss", null));
                statusResult.setResult(1);
                statusResult.setStatus(vehicleStatusInfo.getVehicleStatus());
                DBUtils.saveVehicleStatusResult(LoginActivity.this.getApplicationContext(), statusResult);
                // Three cases: with no location or no coordinate the status is only logged and not
                // forwarded; a latitude of exactly 0.0 means no fix from the vehicle; any other
                // latitude is forwarded as it is.
                if (vehicleStatusInfo.getVehicleLocation() == null || vehicleStatusInfo.getVehicleLocation().getCoord() == null || vehicleStatusInfo.getVehicleLocation().getCoord().getLat() == 0.0d) {
                    if (vehicleStatusInfo.getVehicleLocation() == null) {
                        Logger.e("onReceiveVehicleStatus", "vehicleStatusInfo.getVehicleLocation() = NULL");
                    } else if (vehicleStatusInfo.getVehicleLocation().getCoord() == null) {
                        Logger.e("onReceiveVehicleStatus", "vehicleStatusInfo.getVehicleLocation().getCoord() = NULL");
                    } else {
                        Logger.e("PASSIVE_VEHICLE_STATUS : GPS 좌표 없음");
                        // No GPS fix from the vehicle: use the phone's location instead
                        LoginActivity.this.runOnUiThread(new Runnable() {

                            public void run() {
                                new Location(LoginActivity.this.getApplicationContext()).getLocation(new Location.OnLocationListener() {

                                    @Override
                                    public void onLocationUpdated(double latitude, double longitude, double altitude) {
                                        Logger.e("ACTIVE_VEHICLE_STATUS - onLocationUpdated : " + latitude + ", " + longitude + ", " + altitude);
                                        // If the phone also reports latitude 0.0 the status is
                                        // sent unchanged; otherwise the GPS point is converted
                                        // with the map library's CoordinateConverter, written into
                                        // the coordinate with the altitude and type 0, and then
                                        // sent.
                                        if (latitude == 0.0d) {
                                            LoginActivity.this.sendCarStatus(vehicleStatusInfo, deviceId);
                                            return;
                                        }
                                        LatLng converLatLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(latitude, longitude)).convert();
                                        vehicleStatusInfo.getVehicleLocation().getCoord().setLat(converLatLng.latitude);
                                        vehicleStatusInfo.getVehicleLocation().getCoord().setLon(converLatLng.longitude);
                                        vehicleStatusInfo.getVehicleLocation().getCoord().setAlt(altitude);
                                        Logger.e("ACTIVE_VEHICLE_STATUS - Convert : " + converLatLng.latitude + ", " + converLatLng.longitude + ", " + altitude);
                                        vehicleStatusInfo.getVehicleLocation().getCoord().setType(0);
                                        LoginActivity.this.sendCarStatus(vehicleStatusInfo, deviceId);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    Logger.e("PASSIVE_VEHICLE_STATUS : GPS 좌표 있음");
                    LoginActivity.this.sendCarStatus(vehicleStatusInfo, deviceId);
                }
            }

            @Override
            public void onReceiveUserProfile(UserProfile userProfile) {
                Logger.i(getClass().getSimpleName(), "setKeystoneReceivePassiveListener");
                // This call prefixes "Bearer " to the stored token, whereas the profile fetch
                // sends it bare and the shared-info call prefixes the stored token type.
                String authorization = "Bearer " + LoginActivity.this.preferenceUtil.getPreference("ccspAccessToken");
                String uid = LoginActivity.this.preferenceUtil.getPreference("ccspUID");
                String ccspCarId = LoginActivity.this.preferenceUtil.getPreference("ccspCarId");
                // Nothing is sent unless ServiceUtil.isTMSControlAvailable is true.
                if (ServiceUtil.isTMSControlAvailable(LoginActivity.this.getApplicationContext())) {
                    LoginActivity.this.ccspAccountManager.getCarProfile(authorization, uid, ccspCarId, new Callback<CarProfile>() {

                        @Override
                        public void onResponse(Call<CarProfile> call, Response<CarProfile> response) {
                            // Only a 200 with a body continues; its index identifies the profile,
                            // and the outcome of the update is reported only through debug toasts.
                            if (response.code() != 200) {
                                Logger.e("onReceiveUserProfile", "getCarProfile result code is " + response.code());
                                return;
                            }
                            CarProfile carProfile = response.body();
                            if (carProfile == null) {
                                Logger.e("onReceiveUserProfile", "getCarProfile result is Null");
                                return;
                            }
                            Logger.i(getClass().getSimpleName(), "profileChangeUpdate{}");
                            String ccsUid = LoginActivity.this.preferenceUtil.getPreference("selectedUserID");
                            String phoneNumber = LoginActivity.this.preferenceUtil.getPreference("phoneNumber");
                            ProfileChangeUpdate request = new ProfileChangeUpdate();
                            request.setProfileInfo(UserProfileUtil.makeProfileInfo(ccsUid, phoneNumber, carProfile.getIndex()));
                            request.setChangedSetupList(UserProfileUtil.makeUpdateSetupFile(userProfile));
                            LoginActivity.this.ccspManager.profileChangeUpdate(request, new Callback<ProfilePresentResponse>() {

                                @Override
                                public void onFailure(Call<ProfilePresentResponse> call, Throwable t) {
                                    LoginActivity.this.toastDebug("user profile changeUpdate onFailure()");
                                }

                                @Override
                                public void onResponse(Call<ProfilePresentResponse> call, Response<ProfilePresentResponse> response) {
                                    if (response.code() == 200 || response.code() == 204) {
                                        LoginActivity.this.toastDebug("user profile changeUpdate success");
                                    } else {
                                        LoginActivity.this.toastDebug("user profile changeUpdate fail");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<CarProfile> call, Throwable t) {
                            Logger.e("onReceiveUserProfile", "getCarProfile Fail");
                        }
                    });
                }
            }
        });
    }

    /**
     * Step 5: registers this device for the user's email, or for an empty ID when the profile or
     * its email is missing. Success saves bleUserID and sends message 6; an error ends the
     * progress and shows a dialog that closes the screen.
     */
    private void registerUserDevice() {
        Logger.e(LoginActivity.class.getSimpleName(), "registerUserDevice() " + this.ccspUserInfoResponse);
        String userID = "";
        if (!(this.ccspUserInfoResponse == null || this.ccspUserInfoResponse.getEmail() == null)) {
            userID = this.ccspUserInfoResponse.getEmail();
        }
        this.keystoneManager.registerUserDevice(userID, new KeystoneCallback<String>() {

            @Override
            public void Success(String response) {
                Logger.e(getClass().getSimpleName(), "registerUserDevice() Success " + response);
                String userID = LoginActivity.this.ccspUserInfoResponse.getEmail();
                LoginActivity.this.preferenceUtil.setPreference("bleUserID", userID);
                LoginActivity.this.mHandler.sendEmptyMessage(6);
            }

            @Override
            public void Error(KeystoneException error) {
                Logger.e(getClass().getSimpleName(), "registerUserDevice() Error");
                LoginActivity.this.toastDebug("registerUserDevice() Error");
                LoginActivity.this.endProgress();
                LoginActivity.this.confirmDialog(LoginActivity.this.getString(R.string.network_unknown_server_error), new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Forwards a vehicle status with the selected car's virtualKeyAssetId, the device ID and the
     * selected user. Nothing is sent when no car is selected, and both outcomes are only logged
     * after the base callback runs.
     */
    final void sendCarStatus(VehicleStatusInfo vehicleStatusInfo, final String deviceId) {
        if (BluelinkApp.getSelectedCarInfo() != null) {
            CarStatusRegister carStatusRegister = new CarStatusRegister();
            carStatusRegister.setVirtualKeyAssetId(BluelinkApp.getSelectedCarInfo().virtualKeyAssetId);
            carStatusRegister.setDeviceId(deviceId);
            carStatusRegister.setUserId(this.preferenceUtil.getPreference("selectedUserID"));
            carStatusRegister.setVehicleStatusInfo(vehicleStatusInfo);
            DkcProtocolManager.getInstance().sendCarStatus(carStatusRegister, new RetrofitCallbackDkc<DkcCommonResponse>() {

                @Override
                public void onFailure(Call<DkcCommonResponse> call, Throwable t) {
                    Logger.i(getClass().getSimpleName(), "sendCarStatus fail");
                    super.onFailure(call, t);
                }

                @Override
                public void onResponse(Call<DkcCommonResponse> call, Response<DkcCommonResponse> response) {
                    super.onResponse(call, response);
                    Logger.i(getClass().getSimpleName(), "sendCarStatus success");
                }
            });
        }
    }

    /**
     * Step 6: gives DkcProtocolManager the Keystone device ID, then sends the profile's mobile
     * number and the name from the stored CCSP record. A 200 or 204 moves on; a failure shows a
     * dialog that closes the screen, and other codes get no handling here beyond the base
     * callback.
     */
    private void sendToDKCDeviceId4() {
        String ccsUid = this.preferenceUtil.getPreference("selectedUserID");
        Logger.e(LoginActivity.class.getSimpleName(), "sendToDKCDeviceId4() userID=" + ccsUid);
        startProgress(R.string.connect);
        DkcProtocolManager dkcProtocolManager = DkcProtocolManager.getInstance();
        dkcProtocolManager.setDeviceId(this.keystoneManager.getDeviceID());
        // This lookup needs the record written by insertUserInfoLocalDB_CCSP with its
        // userInfo_CCSP set.
        dkcProtocolManager.sendDeviceID(this.ccspUserInfoResponse.getMobileNum(), DBUtils.getUserInfoLocalDB(this, ccsUid).userInfo_CCSP.getName(), new RetrofitCallbackDkc<DkcCommonResponse>(this, true) {

            @Override
            public void onFailure(Call<DkcCommonResponse> call, Throwable t) {
                super.onFailure(call, t);
                LoginActivity.this.endProgress();
                LogUtils.errorLogcat("LoginActivity", "sendDeviceID fail ", t);
                LoginActivity.this.confirmDialog("DKC Send Device ID Fail", new View.OnClickListener() {

                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                });
            }

            @Override
            public void onResponse(Call<DkcCommonResponse> call, Response<DkcCommonResponse> response) {
                super.onResponse(call, response);
                if (response.code() == 200 || response.code() == 204) {
                    LoginActivity.this.gotoNextActivity_CCSP();
                }
            }
        });
    }

    /**
     * Last CCSP step. With the URL-scheme flag it fetches the shared info for shareId using
     * "<tokenType> <token>", opens the share page on success and shows a dialog that closes the
     * screen on an error; without the flag it opens vehicle selection.
     */
    private void gotoNextActivity_CCSP() {
        if (this.FLAG_URL_SCHEME) {
            String ccspAccessToken = this.preferenceUtil.getPreference("ccspTokenType") + " " + this.preferenceUtil.getPreference("ccspAccessToken");
            String ccspUid = this.preferenceUtil.getPreference("ccspUID");
            Logger.i(LoginActivity.class.getSimpleName(), "Get ccspSharedInfo()");
            this.ccspAccountManager.getSharedInfo(ccspAccessToken, ccspUid, this.shareId, new RetrofitCallbackCustom<>(this, new RetrofitCallbackCustom.ResponseListener() {

                @Override
                public void successResponse(int code, Object object) {
                    LoginActivity.this.gotoCCSPShareActivity();
                }

                @Override
                public void needRefreshToken(int code, Object object) {
                }

                @Override
                public void networkFail() {
                    LoginActivity.this.endProgress();
                }

                @Override
                public void errorResponse(int code, String msg) {
                    LoginActivity.this.endProgress();
                    LoginActivity.this.confirmDialog(LoginActivity.this.getString(R.string.Sharing_app_invoke_fail), new View.OnClickListener() {

                        public void onClick(View v) {
                            LoginActivity.this.finish();
                        }
                    });
                }
            }));
            return;
        }
        gotoSelectVehicleActivity();
    }

    /**
     * Finishing removes the login screen from the task, so back from vehicle selection does not
     * return here.
     */
    private void gotoSelectVehicleActivity() {
        startActivity(SelectVehicleActivity.class);
        finish();
    }

    /**
     * The share URL is formatted with the CCSP uid and shareId; its result is handled under
     * REQUEST_CODE_CCSP_SHARE_INVOKE.
     */
    private void gotoCCSPShareActivity() {
        Intent intent = new Intent(this, CCSPShareActivity.class);
        intent.putExtra("KEY_WEBVIEW_URL", String.format(AppConfig.ServerUrl.CCSP_SHARE_URL, this.preferenceUtil.getPreference("ccspUID"), this.shareId));
        startActivityForResult(intent, REQUEST_CODE_CCSP_SHARE_INVOKE);
    }

    /**
     * Picks the first screen after a CCS login. Boolean.parseBoolean yields true only for "true"
     * in any letter case, so a missing or other value opens HelpActivity with enterActivity 0,
     * while true opens MainActivity; either way this screen finishes.
     */
    private void checkHelpPage() {
        Logger.e(LoginActivity.class.getSimpleName(), "checkHelpPage");
        boolean helpFlag = Boolean.parseBoolean(this.preferenceUtil.getPreference("HelpPage", "false"));
        if (!helpFlag) {
            Bundle b = new Bundle();
            b.putInt("enterActivity", 0);
            startActivity(HelpActivity.class, b);
            finish();
        } else {
            startActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * A notice is due when the reply carries one whose ID differs from the saved noticeID; a
     * missing reply or notice means none is due.
     */
    private boolean checkShowNotice() {
        if (this.ccsLoginResponse == null || this.ccsLoginResponse.getNoticeInfo() == null) {
            return false;
        }
        return !this.ccsLoginResponse.getNoticeInfo().getNoticeID().equals(this.preferenceUtil.getPreference("noticeID"));
    }

    /**
     * Same rule as checkShowNotice, applied to the CCSP reply.
     */
    private boolean checkShowNotice_CCSP() {
        if (this.ccspLoginResponse == null || this.ccspLoginResponse.getNoticeInfo() == null) {
            return false;
        }
        return !this.ccspLoginResponse.getNoticeInfo().getNoticeID().equals(this.preferenceUtil.getPreference("noticeID"));
    }

    /**
     * True while an update hold is in force, meaning the whole days since holdUpdateNoticeTime
     * come to 0. A hold three hours ago gives 10800000 / 86400000 = 0, so the optional update is
     * skipped; the default "0" gives a very large count and the update is shown. A time up to a
     * day ahead also truncates to 0, while one more than a day ahead gives a negative count and
     * shows the update.
     */
    private boolean checkShowUpdate() {
        long diff = (System.currentTimeMillis() - Long.parseLong(this.preferenceUtil.getPreference("holdUpdateNoticeTime", "0"))) / 86400000;
        return diff >= 0 && diff < 1;
    }

    /**
     * Entry point of the CCS route from the button or from auto-login: clears the CCSP flag and
     * stops with a dialog when either field is empty.
     */
    private void checkLoginValidation() {
        BluelinkApp.isCCSPAccount = false;
        String userId = this.edt_LoginActivity_UserID.getText().toString();
        String userPw = this.edt_LoginActivity_Password.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPw)) {
            Util.confirmDialog(this.mContext, R.string.login_str_empty_fail);
        } else {
            requestLogin(userId, userPw);
        }
    }

    /**
     * A colon in either value is refused; the dialog clears both fields when the ID has one and
     * otherwise only the password. Each accepted attempt uses a new ProtocolManager, and the ID
     * and password are kept for the local record.
     */
    private void requestLogin(final String userId, final String userPw) {
        if (Util.isCheckColon(userId) || Util.isCheckColon(userPw)) {
            Util.confirmDialog(this.mContext, R.string.check_colon_msg, new View.OnClickListener() {

                public void onClick(View v) {
                    if (Util.isCheckColon(userId)) {
                        LoginActivity.this.edt_LoginActivity_UserID.setText("");
                        LoginActivity.this.edt_LoginActivity_Password.setText("");
                        LoginActivity.this.edt_LoginActivity_UserID.requestFocus();
                        return;
                    }
                    LoginActivity.this.edt_LoginActivity_Password.setText("");
                    LoginActivity.this.edt_LoginActivity_Password.requestFocus();
                }
            });
            return;
        }
        startProgress(R.string.connect);
        this.protocolManager = null;
        this.protocolManager = new ProtocolManager();
        this.ccsUserID = userId;
        this.ccsUserPassword = userPw;
        this.protocolManager.login(this.mContext, this.loginListener, userId, userPw);
    }

    /**
     * Runs once the CCS reply is accepted and again after each child screen returns; without
     * ResultInfo nothing happens. It saves the selected user and VIN, creates a user record when
     * none exists, then branches: 200 completes the login, 350 opens the password reset and 360
     * the PIN reset, both returning through onActivityResult, and any other code shows its dialog.
     */
    private void gotoNextActivity_CCS() {
        if (this.ccsLoginResponse != null && this.ccsLoginResponse.getResultInfo() != null) {
            logcat("저장할 virtualKeyAssetId 정보 : " + this.ccsLoginResponse.getCarInfo().getVin());
            this.preferenceUtil.setPreference("selectedUserID", this.ccsUserID);
            this.preferenceUtil.setPreference("selectedVin", this.ccsLoginResponse.getCarInfo().getVin());
            int successCode = this.ccsLoginResponse.getResultInfo().getResultCode();
            if (getUserInfoLocalDB(this.ccsUserID) == null) {
                insertUserInfoLocalDB_CCS();
            }
            logcat("로그인 결과 상세코드, resultCode : " + successCode);
            switch (successCode) {
                case 200:
                    successLogin();
                    return;
                case 350:
                    startActivityForResult(InitPasswordActivity.class, REQUEST_CODE_INIT_PASSWORD);
                    return;
                case 360:
                    startActivityForResult(InitPinActivity.class, REQUEST_CODE_INIT_PIN);
                    return;
                default:
                    CommonCenterDialog.Success(this.mContext, successCode);
                    return;
            }
        }
    }

    /**
     * Builds a fresh record from the current ID, password and stay box and hands it to
     * BluelinkModel.
     */
    private void insertUserInfoLocalDB_CCS() {
        UserInfoLocalDB db = new UserInfoLocalDB();
        db.UserID = this.ccsUserID;
        db.setUserPassword(this.ccsUserPassword);
        db.autoLogin = this.chk_LoginActivity_Stay.isChecked();
        BluelinkModel.getInst(this.mContext).insertUserInfo(this.ccsUserID, db);
    }

    /**
     * Reuses the stored vehicle record for the user and VIN, or creates one with default
     * remote-start settings: heating from the TMU info, 24.0 in the TMU's temperature type, air
     * control 1, ignition duration 10, and empty seat and passive-action settings. TMU, car and
     * expiry info are then refreshed and the server type and VIN saved.
     */
    private void insertVehicleInfoLocalDB_CCS(LoginResponse response) {
        Logger.i("LoginActivity", "insertVehicleInfoLocalDB_CCS()");
        VehicleInfoLocalDB db = getVehicleInfoLocalDB(this.ccsUserID, response.getCarInfo().getVin(), null);
        TmuInfo tmuInfo = response.getTmuInfo();
        if (db == null) {
            db = new VehicleInfoLocalDB();
            db.userId = this.ccsUserID;
            db.virtualKeyAssetId = response.getCarInfo().getVin();
            SpRemoteStart mSpRemoteStart = new SpRemoteStart();
            mSpRemoteStart.setHeating1(tmuInfo.heating1);
            AirTempG2 mAirTemp = new AirTempG2();
            mAirTemp.setValue(0, 24.0f, tmuInfo.hvacTempType);
            mSpRemoteStart.setAirTemp(mAirTemp);
            mSpRemoteStart.setAirCtrl(1);
            mSpRemoteStart.setIgniOnDuration(10);
            mSpRemoteStart.setSeatHeaterVentInfo(new SeatHeaterVentInfo());
            db.engineStartOption = mSpRemoteStart;
            db.passiveActionPreference = new PassiveActionPreference();
        }
        db.tmuInfo = tmuInfo;
        db.carInfo = response.getCarInfo();
        db.expiryInfo = response.expiryInfo;
        logcat("현재 차량의 실제 차량 타입 : " + response.getTmuInfo().getVehicleType());
        setVehicleInfoLocalDB(this.ccsUserID, response.getCarInfo().getVin(), "", db);
        this.preferenceUtil.setPreference("UserType", response.getTmuInfo().getServerType());
        this.preferenceUtil.setPreference("selectedVin", response.getCarInfo().getVin());
        // Clearing the CCSP car, tokens and control token means the next initProcess does not take
        // the CCSP auto-login path.
        this.preferenceUtil.setPreference("ccspCarId", "");
        this.preferenceUtil.setPreference("ccspAccessToken", "");
        this.preferenceUtil.setPreference("ccspRefreshToken", "");
        this.preferenceUtil.setPreference("controlToken", "");
    }

    /**
     * Completes a CCS login with result 200: saves vehicle and user data, then requires a phone
     * number. With one, or with SMS_CERT_PASS set, it goes on to checkHelpPage; otherwise
     * ChangeSMSActivity opens in certification mode while this screen stays.
     */
    private void successLogin() {
        Logger.e(LoginActivity.class.getSimpleName(), "successLogin()");
        if (this.ccsLoginResponse == null) {
            confirmDialog(getString(R.string.req_fail));
            return;
        }
        setUserInfo();
        if (checkInitialize() || AppConfig.SMS_CERT_PASS) {
            UserInfoLocalDB userInfo = getUserInfoLocalDB(this.ccsUserID);
            String mPhoneNumber = userInfo.PhoneNumber;
            // With SMS_CERT_PASS and no number, the fixed number shown is saved to both the
            // preference and the record so the check below passes.
            if (AppConfig.SMS_CERT_PASS && TextUtils.isEmpty(mPhoneNumber)) {
                Logger.e("LoginActivity", "전화번호 강제설정 12312312312");
                this.preferenceUtil.setPreference("phoneNumber", "12312312312");
                userInfo.PhoneNumber = "12312312312";
                setUserInfolocalDB(this.ccsUserID, userInfo);
                mPhoneNumber = "12312312312";
            }
            if (TextUtils.isEmpty(mPhoneNumber)) {
                Util.confirmDialog(this.mContext, R.string.popup_sms_reAuth, new View.OnClickListener() {

                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("EXTRA_DEALER_NAME", LoginActivity.this.ccsLoginResponse.getCarInfo().getDealerNm());
                        b.putString("EXTRA_DEALER_PHONE", LoginActivity.this.ccsLoginResponse.getCarInfo().getDealerPhone());
                        b.putString("EXTRA_VIN", LoginActivity.this.ccsLoginResponse.getCarInfo().getVin());
                        b.putBoolean("KEY_CERTIFICATION_MODE", true);
                        LoginActivity.this.startActivity(ChangeSMSActivity.class, b);
                    }
                });
                return;
            }
            checkHelpPage();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_CERTIFICATION_MODE", true);
        startActivity(ChangeSMSActivity.class, bundle);
    }

    /**
     * Writes the vehicle first, then updates the stored user with the current ID, password and
     * stay setting, or inserts a new record when none exists.
     */
    private void setUserInfo() {
        insertVehicleInfoLocalDB_CCS(this.ccsLoginResponse);
        UserInfoLocalDB userInfo = getUserInfoLocalDB(this.ccsUserID);
        if (userInfo == null) {
            insertUserInfoLocalDB_CCS();
            return;
        }
        userInfo.UserID = this.ccsUserID;
        userInfo.setUserPassword(this.ccsUserPassword);
        userInfo.autoLogin = this.chk_LoginActivity_Stay.isChecked();
        DBUtils.setUserInfoLocalDB(this.mContext, this.ccsUserID, userInfo);
    }

    /**
     * Back closes the vehicle guide first, then steps back through the web view's history, and
     * only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.lin_guide_support_car.getVisibility() == View.VISIBLE) {
            this.lin_guide_support_car.setVisibility(View.GONE);
        } else if (this.webView_CCSPLogin.canGoBack()) {
            this.webView_CCSPLogin.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: initProcess relies on the views bound by initLayout and on the intent
     * flags read by getInitializeParameter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getInitializeParameter();
        initLayout();
        initProcess();
    }
}
