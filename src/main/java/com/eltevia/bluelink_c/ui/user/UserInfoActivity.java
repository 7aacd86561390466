/*
 * Shows the signed-in user's account details and lets the user edit the phone numbers and email.
 * When a password came in the launching Intent, the details are fetched through
 * ProtocolManager.infoReq and bound into the fields; otherwise a CCSP profile is fetched with the
 * stored access token and the edit button is turned off. The right header button toggles
 * isModifyMode, which switches the editable fields and shows the save button. Saving validates the
 * email, copies the fields into the shared mUserInfoDetail and sends it as JSON through
 * infoUpdate. If the update answers 454, a password is requested from PasswordInputActivity, and
 * its result sets isSendMode so the next successful getUserInfo resends the edited detail instead
 * of rebinding the screen.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.CCSPUserInfoResponse;
import com.eltevia.bluelink_c.network.model.UserInfoDetail;
import com.eltevia.bluelink_c.network.model.UserInfoResponse;
import com.eltevia.bluelink_c.network.model.UserInfoUpdateResponse;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

/**
 * 내 정보 확인/수정 화면
 */

public class UserInfoActivity extends BaseActivity_CommonGNB {

    /**
     * Hidden until modify mode is entered; changeEditButtonMode then switches it between VISIBLE
     * and GONE.
     */
    Button saveButton;

    /**
     * Taken from the launching Intent and later replaced by the one returned from
     * PasswordInputActivity; it is passed to infoReq, and when it is empty or null initProcess
     * takes the CCSP profile path instead.
     */
    String password;
    CommonEditText userIdView;
    CommonEditText userNameView;
    CommonEditText modelNameView;
    CommonEditText homePhoneView;
    CommonEditText mobilePhoneView;
    CommonEditText emailView;
    private String emailExp = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$";
    /**
     * Set by bindUserData from the infoReq response; the save button writes the edited fields into
     * this same object, and a resend after password input sends it again as it stands.
     */
    private UserInfoDetail mUserInfoDetail;

    /**
     * Pairs the PasswordInputActivity launch in setUserInfo with its result in onActivityResult.
     */
    private static final int REQUEST_CODE_USERINFO = 15530;

    /**
     * Flipped on each header button tap; true while the phone and email fields are being edited.
     */
    private boolean isModifyMode = false;
    /**
     * Set once a new password arrives from PasswordInputActivity; it makes getUserInfo resend the
     * edit on success and keeps its failure dialogs from closing the screen.
     */
    private boolean isSendMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
    }

    @Override
    public void getInitializeParameter() {
        // Null when the extra is absent, which initProcess treats the same as empty.
        password = getIntent().getStringExtra("KEY_PASSWORD");
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.MyListActivity_MyAccount));
        saveButton = findViewById(R.id.btn_UserInfoActivity_Save);
        saveButton.setVisibility(View.INVISIBLE);

        userIdView = findViewById(R.id.txt_UserInfoActivity_UserID);
        userNameView = findViewById(R.id.txt_UserInfoActivity_UserName);
        modelNameView = findViewById(R.id.txt_UserInfoActivity_ModelName);
        homePhoneView = findViewById(R.id.txt_UserInfoActivity_PhoneNumber);
        mobilePhoneView = findViewById(R.id.txt_UserInfoActivity_MobileNumber);
        emailView = findViewById(R.id.txt_UserInfoActivity_Email);

        // Both phone fields get a numeric keyboard without suggestions.
        homePhoneView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mobilePhoneView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // For CCSP accounts only ID, name and mobile number stay visible, matching the three
        // values setCCSPUserProfile fills.
        if(BluelinkApp.isCCSP()) {
            modelNameView.setVisibility(View.GONE);
            homePhoneView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first so an invalid email never reaches mUserInfoDetail; on
                // failure the dialog's click returns focus to the email field.
                if (emailView.getText().matches(emailExp)) {
                    mUserInfoDetail.setCellPhone(mobilePhoneView.getText());
                    mUserInfoDetail.setHomePhone(homePhoneView.getText());
                    mUserInfoDetail.setEmail(emailView.getText());
                    // ID, name and model are not copied back, so they go out as last received.
                    setUserInfo(mUserInfoDetail);
                } else {
                    confirmDialog(getString(R.string.MSG_CHECK_EMAIL), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailView.getEditText().requestFocus();
                        }
                    });
                }
            }
        });

        // Enters and leaves modify mode; changeEditButtonMode switches the label between Modify
        // and Cancel.
        setCommonGNB_RightButton(getString(R.string.Common_Modify), R.drawable.selector_b_gr_01, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditButtonMode();
            }
        });
    }

    /**
     * Switches between view and modify mode by updating the title, the header button label, the
     * field modes and the save button together.
     */
    private void changeEditButtonMode() {
        // Toggling rather than setting lets one method serve entering modify mode, cancelling it,
        // and leaving it after a successful update.
        isModifyMode = !isModifyMode;
        int commonEditMode;

        if (isModifyMode) {
            changeCommonGNB_RightButton(getString(R.string.Common_Cancel), 0, true);
            setTitleText(getString(R.string.UserInfoActivity_Title_Modify));
            // 0 is passed to changeViewMode while editing and 1 otherwise.
            commonEditMode = 0;
        } else {
            setTitleText(getString(R.string.MyListActivity_MyAccount));
            changeCommonGNB_RightButton(getString(R.string.Common_Modify), 0, true);
            commonEditMode = 1;
        }

        // The read-only fields are enabled only outside modify mode, the inverse of the editable
        // ones.
        userIdView.setEnabled(!isModifyMode);
        modelNameView.setEnabled(!isModifyMode);
        userNameView.setEnabled(!isModifyMode);
        homePhoneView.changeViewMode(commonEditMode);
        mobilePhoneView.changeViewMode(commonEditMode);
        emailView.changeViewMode(commonEditMode);
        saveButton.setVisibility(isModifyMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initProcess() {
        // A password means infoReq can be called with it; without one the CCSP profile is loaded
        // and the header button is switched off with a null label.
        if(!TextUtils.isEmpty(password)) {
            getUserInfo();
        } else {
            getCCSPUserProfile();
            changeCommonGNB_RightButton(null, 0, false);
        }
    }

    /**
     * Keeps the response detail in mUserInfoDetail so a later save edits and sends the same
     * object.
     */
    private void bindUserData(UserInfoResponse userInfo) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
        mUserInfoDetail = userInfo.getUserInfoDetail();
        // The shown ID comes from the stored selected user ID, not from the response.
        userIdView.setContentText(preferenceUtil.getPreference("selectedUserID"));
        userNameView.setContentText(mUserInfoDetail.getUserNm());
        modelNameView.setContentText(mUserInfoDetail.getCarModelNm());
        homePhoneView.setContentText(mUserInfoDetail.getHomePhone());
        mobilePhoneView.setContentText(mUserInfoDetail.getCellPhone());
        emailView.setContentText(mUserInfoDetail.getEmail());
    }

    /**
     * Fetches account info with the current password; how a successful result is used depends on
     * isSendMode.
     */
    private void getUserInfo() {
        startProgress(R.string.connect);
        // A new ProtocolManager is created for every request, replacing the one held in the
        // inherited field.
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.infoReq(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int result, Object body, String message) {
                endProgress();
                switch (result) {
                    case 0: {
                        // A successful result with no body is treated as a failure; the dialog
                        // closes the screen only when not resending.
                        if (body == null) {
                            Util.confirmDialog(mContext, getString(R.string.req_fail), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isSendMode)
                                        finish();
                                }
                            });
                            break;
                        }

                        UserInfoResponse userInfo = (UserInfoResponse) body;
                        // After a password re-entry the fetched data is not bound; the edited
                        // mUserInfoDetail is sent again so the user's changes stay on screen and
                        // are submitted.
                        if (isSendMode) {
                            setUserInfo(mUserInfoDetail);
                        } else {
                            bindUserData(userInfo);
                        }
                        break;
                    }

                    // Codes 401 and 457 share the wrong sign-in dialog.
                    case 401:
                    case 457:
                        Util.confirmDialog(mContext, R.string.dialog_signin_wrong_info, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isSendMode)
                                    finish();
                            }
                        });
                        break;

                    // 450 opens ChangeSMSActivity and closes every activity once the dialog is
                    // confirmed.
                    case 450: {
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(ChangeSMSActivity.class);
                                finishAllActivities();
                            }
                        });
                        break;
                    }

                    // 455 turns off auto-login for the selected user before sending them to
                    // LoginActivity; the local record is read, changed and written back under the
                    // same preference key.
                    case 455: {
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
                                userInfoLocalDB.autoLogin = false;
                                setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfoLocalDB);
                                startActivity(LoginActivity.class);
                                finishAllActivities();
                            }
                        });
                    }
                    break;
                    // Any other code shows the dialog for that code, closing the screen only when
                    // not resending.
                    default:
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isSendMode)
                                    finish();
                            }
                        });
                        break;
                }
            }
        }, password);

    }

    private void getCCSPUserProfile() {

        startProgress(R.string.connect);
        // Uses the stored CCSP access token; progress is ended on every path except
        // needRefreshToken, where the retry takes over.
        ccspAccountManager.getUserProfile(preferenceUtil.getPreference("ccspAccessToken")
                , new RetrofitCallbackCustom<>(mContext
                        , new RetrofitCallbackCustom.ResponseListener<CCSPUserInfoResponse>() {
                    @Override
                    public void successResponse(int statusCode, final CCSPUserInfoResponse response) {
                        if (response != null) {
                            // Logs the response before filling the fields.
                            heungsooShowDataLog(response);
                            setCCSPUserProfile(response);
                            endProgress();
                        } else {
                            logcat("리턴이 널이다..");
                            endProgress();
                        }
                    }

                    @Override
                    public void errorResponse(int statusCode, String errorMsg) {
                        endProgress();
                    }

                    @Override
                    public void needRefreshToken(int errorCode, CCSPUserInfoResponse response) {

                        // After a successful token refresh the whole request is retried, which
                        // starts progress again.
                        refreshToken(new BaseActivity.OnTokenRefreshListener() {

                            @Override
                            public void onTokenRefreshSuccess() {

                                getCCSPUserProfile();
                            }
                        });
                    }

                    @Override
                    public void networkFail() {
                        endProgress();
                    }
                }));
    }

    /**
     * Sends the edited detail and handles the update result codes, including the password request
     * that leads back through onActivityResult.
     */
    private void setUserInfo(UserInfoDetail userInfoDetail) {
        startProgress(R.string.connect);
        // The whole detail object, unchanged fields included, is serialized with Gson and sent as
        // one JSON string.
        Gson json = new Gson();
        String userInfoDetailJson = json.toJson(userInfoDetail);
        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.infoUpdate(mContext, new IProtocolRequestListener() {
            @Override
            public void onComplete(int result, Object body, String message) {
                endProgress();
                switch (result) {
                    case 0: {
                        if (body == null) {
                            Util.confirmDialog(mContext, getString(R.string.req_fail));
                        }

                        UserInfoUpdateResponse response = (UserInfoUpdateResponse) body;
                        // Only a present result info with code 200 counts as success; the confirm
                        // click then leaves modify mode by toggling it back.
                        if (response != null && response.getResultInfo() != null) {
                            if (response.getResultInfo().getResultCode() != 200) {
                                Util.confirmDialog(mContext, getString(R.string.update_fail));
                            } else {
                                Util.confirmDialog(mContext, getString(R.string.update_success), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        changeEditButtonMode();
                                    }
                                });
                            }
                        }

                        break;
                    }

                    // Unlike the same code in getUserInfo, this path opens ChangeSMSActivity with
                    // certification mode set.
                    case 450: {
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("KEY_CERTIFICATION_MODE", true);
                                startActivity(ChangeSMSActivity.class, bundle);
                                finishAllActivities();
                            }
                        });
                        break;
                    }

                    // 454 asks for the password again; onActivityResult picks it up under
                    // REQUEST_CODE_USERINFO.
                    case 454: {
                        startActivityForResult(PasswordInputActivity.class, REQUEST_CODE_USERINFO);
                    }
                    break;

                    case 455: {
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
                                userInfoLocalDB.autoLogin = false;
                                setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfoLocalDB);
                                startActivity(LoginActivity.class);
                                finishAllActivities();
                            }
                        });
                    }
                    break;

                    // Other codes close the screen after the dialog regardless of isSendMode.
                    default:
                        CommonCenterDialog.Success(mContext, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        break;
                }
            }
        }, userInfoDetailJson);
    }

    /**
     * Only three fields are filled, and the CCSP email is shown as the user ID.
     */
    private void setCCSPUserProfile(CCSPUserInfoResponse response) {
        userIdView.setContentText(response.getEmail());
        userNameView.setContentText(response.getName());
        mobilePhoneView.setContentText(response.getMobileNum());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled password input leaves the screen in modify mode with the edits untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USERINFO: {
                    // Set before getUserInfo so its success branch resends instead of rebinding.
                    isSendMode = true;
                    password = intent.getStringExtra("KEY_PASSWORD");
                    getUserInfo();
                    break;
                }
            }
        }
    }
}
