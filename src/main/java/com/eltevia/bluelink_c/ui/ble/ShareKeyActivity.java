/*
 * Lets an owner share a vehicle's digital key with another user, or accept a pending request when
 * started in accept mode, through the DKC server and the Keystone API. Setup is a chain of async
 * calls: the car list is fetched, non-owner cars are dropped, each owner car is matched with this
 * device's virtual key, one car is chosen, and its remote-service options become permission
 * checkboxes. The Share button checks the form, builds a KeystoneShareKeyParameter and, once a
 * control token exists, sends the server request and then creates the Keystone policy. A missing
 * or expired token sends the user to PIN entry, and a successful PIN result retries with the same
 * stored parameter.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.ValidationPeriod;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneShareKeyParameter;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.AcceptRequest;
import com.eltevia.bluelink_c.network.model.BleKeyPeriod;
import com.eltevia.bluelink_c.network.model.BleKeyPermission;
import com.eltevia.bluelink_c.network.model.BleKeyShareRequest;
import com.eltevia.bluelink_c.network.model.CarInfoResponse;
import com.eltevia.bluelink_c.network.model.DkcCancelResponse;
import com.eltevia.bluelink_c.network.model.DkcCarDetailInfoResponse;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.DkcShareResponse;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.network.model.RemoteServiceOption;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.ui_new.SelectVehicleShareAdapter;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Network and Keystone callbacks replace vehicle, mDkcCarList and permissionMap as they arrive,
 * while the form fields and the two dates are only read when Share is pressed, so the screen's
 * state is whatever the latest callback left.
 */
public class ShareKeyActivity extends BaseActivity_CommonGNB {
    /**
     * Read in getInitializeParameter; a non-null value fills the user ID field in initLayout and
     * overrides any KEY_BARCODE extra.
     */
    public static final String EXTRA_SHARE_ID = "EXTRA_SHARE_ID";
    /**
     * The value read from this extra is compared with each car's virtualKeyAssetId in
     * findSelectedCar to preselect a car.
     */
    public static final String EXTRA_SHARE_VIN = "EXTRA_SHARE_VIN";
    /**
     * Carries a time in epoch milliseconds both ways: to the date popup as the current choice and
     * back as the picked time.
     */
    public static final String KEY_CHOOSE_DATE = "KEY_CHOOSE_DATE";
    /**
     * When true, Share goes through the accept-request path instead of sending a new share.
     */
    public static final String KEY_IS_ALLOW_TO_SLAVE = "KEY_IS_ALLOW_TO_SLAVE";
    /**
     * Tells the shared date popup which date it is editing; the value is REQUESTCODE_START or
     * REQUESTCODE_END.
     */
    public static final String KEY_STARTEND = "KEY_STARTEND";
    /**
     * The three REQUESTCODE values double as request codes and as KEY_STARTEND values, so they
     * must stay distinct from each other and from the credential codes.
     */
    public static final int REQUESTCODE_END = 36656;
    public static final int REQUESTCODE_QRSCAN = 36654;
    public static final int REQUESTCODE_START = 36655;
    /**
     * Both credential codes are handled alike in onActivityResult; only BluelinkApp.isCCSP()
     * decides which one requestPinCode uses.
     */
    public static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;
    public static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    private CheckBox chk_ShareKeyActivity_SelectAll;
    private DkcProtocolManager dkcProtocolManager;
    private CommonEditText edt_ShareKeyActivity_PhoneNum;
    private CommonEditText edt_ShareKeyActivity_UserID;
    /**
     * Set to the current time in initProcess, replaced by the end-date popup and reset again by
     * initProcess after a cancelled share.
     */
    private Date endDate;
    private LinearLayout lin_SelectVehicle;
    private RelativeLayout lin_ShareKeyActivity_EndDate;
    private LinearLayout lin_ShareKeyActivity_Permission;
    private RelativeLayout lin_ShareKeyActivity_StartDate;
    /**
     * After findVirtualKey this holds only cars where the user is owner, and its indexes are the
     * positions used by the vehicle popup.
     */
    private List<NewCarInfo> mDkcCarList;
    /**
     * Built by requestShareKey before any server call and reused unchanged by requestShare when
     * PIN entry returns, so a retry shares the same actions and period.
     */
    private KeystoneShareKeyParameter mKeystoneShareKeyParameter;
    /**
     * The device's virtual keys as returned by Keystone, kept only so findVirtualKey can attach
     * one to each owner car.
     */
    private VirtualKey[] mVirtualKeys;
    private Date startDate;
    private TextView tv_selected_vehicle;
    private TextView txt_ShareKeyActivity_EndDate;
    private TextView txt_ShareKeyActivity_StartDate;
    private String userId;
    /**
     * The car being shared; null until getVirtualKey picks one, then replaced by each pick in the
     * vehicle popup.
     */
    private NewCarInfo vehicle;
    private String vinForShare;
    boolean allowToSlave = false;
    /**
     * Keys are Action arrays, which hash by identity, so every group added by getPermissions stays
     * a separate entry even when two groups hold equal actions; iteration order is not the
     * checkbox order.
     */
    private HashMap<Action[], CheckBox> permissionMap = new HashMap<>();
    /**
     * Used as the confirm handler wherever setup fails, so the screen closes instead of staying
     * without a car or permissions.
     */
    View.OnClickListener clickFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareKeyActivity.this.finish();
        }
    };
    /**
     * One listener serves both date rows; the clicked view's ID picks which date is sent to the
     * popup and which request code comes back.
     */
    private View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            int id = v.getId();
            if (id == R.id.lin_ShareKeyActivity_EndDate) {
                bundle.putInt("KEY_STARTEND", ShareKeyActivity.REQUESTCODE_END);
                // The extra is left out when no date is set yet, in which case the popup's own
                // default applies.
                if (ShareKeyActivity.this.endDate != null) {
                    bundle.putLong("KEY_CHOOSE_DATE", ShareKeyActivity.this.endDate.getTime());
                }
                ShareKeyActivity.this.startActivityForResult(ChooseDatePopupActivity.class, ShareKeyActivity.REQUESTCODE_END, bundle);
                return;
            }
            if (id == R.id.lin_ShareKeyActivity_StartDate) {
                bundle.putInt("KEY_STARTEND", ShareKeyActivity.REQUESTCODE_START);
                if (ShareKeyActivity.this.startDate != null) {
                    bundle.putLong("KEY_CHOOSE_DATE", ShareKeyActivity.this.startDate.getTime());
                }
                ShareKeyActivity.this.startActivityForResult(ChooseDatePopupActivity.class, ShareKeyActivity.REQUESTCODE_START, bundle);
            }
        }
    };

    @Override
    public void getInitializeParameter() {
        // Only stores the extras; the fields that show them are filled later in initLayout.
        if (getIntent() != null) {
            this.allowToSlave = getIntent().getBooleanExtra(KEY_IS_ALLOW_TO_SLAVE, false);
            this.vinForShare = getIntent().getStringExtra(EXTRA_SHARE_VIN);
            this.userId = getIntent().getStringExtra(EXTRA_SHARE_ID);
        }
        this.dkcProtocolManager = DkcProtocolManager.getInstance();
        // Starts the setup chain getDkcCarList, getVirtualKey, bindPermission,
        // makePermissionCheckBox; the progress shown here is ended in getVirtualKey or in a
        // failure branch.
        getDkcCarList();
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BleKeySharingStatusActivity_ShareKey));
        setCommonGNB_RightButton(getString(R.string.RegisterOwnerActivity_QRScan), R.drawable.selector_b_gr_05, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanned code lands in the user ID field.
                Util.startQRCodeScanActivity(ShareKeyActivity.this.mContext, ShareKeyActivity.REQUESTCODE_QRSCAN);
            }
        });
        showBottomButton(getString(R.string.ShareKeyActivity_Share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every share uses the literal policy name "policyName"; the form has no field for
                // it.
                ShareKeyActivity.this.requestShareKey("policyName");
            }
        });
        this.edt_ShareKeyActivity_PhoneNum = (CommonEditText) findViewById(R.id.edt_ShareKeyActivity_PhoneNum);
        // A numeric keypad for the phone number.
        this.edt_ShareKeyActivity_PhoneNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The phone and barcode extras prefill the form; a null extra is passed to the field as
        // is.
        String stringExtra = getIntent().getStringExtra("KEY_PHONENUM");
        this.edt_ShareKeyActivity_PhoneNum.setContentText(stringExtra);
        this.edt_ShareKeyActivity_UserID = (CommonEditText) findViewById(R.id.edt_ShareKeyActivity_UserID);
        String stringExtra2 = getIntent().getStringExtra("KEY_BARCODE");
        this.edt_ShareKeyActivity_UserID.setContentText(stringExtra2);
        // Set after the barcode so an explicit share ID wins over a scanned one.
        if (this.userId != null) {
            this.edt_ShareKeyActivity_UserID.setContentText(this.userId);
        }
        this.lin_SelectVehicle = (LinearLayout) findViewById(R.id.lin_SelectVehicle);
        this.lin_SelectVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareKeyActivity.this.showSelectVehiclePopup();
            }
        });
        this.tv_selected_vehicle = (TextView) findViewById(R.id.tv_selected_vehicle);
        this.chk_ShareKeyActivity_SelectAll = (CheckBox) findViewById(R.id.chk_ShareKeyActivity_SelectAll);
        this.chk_ShareKeyActivity_SelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShareKeyActivity.this.checkAll(isChecked);
            }
        });
        this.lin_ShareKeyActivity_Permission = (LinearLayout) findViewById(R.id.lin_ShareKeyActivity_Permission);
        this.lin_ShareKeyActivity_StartDate = (RelativeLayout) findViewById(R.id.lin_ShareKeyActivity_StartDate);
        this.lin_ShareKeyActivity_StartDate.setOnClickListener(this.btListener);
        this.lin_ShareKeyActivity_EndDate = (RelativeLayout) findViewById(R.id.lin_ShareKeyActivity_EndDate);
        this.lin_ShareKeyActivity_EndDate.setOnClickListener(this.btListener);
        this.txt_ShareKeyActivity_StartDate = (TextView) findViewById(R.id.txt_ShareKeyActivity_StartDate);
        this.txt_ShareKeyActivity_EndDate = (TextView) findViewById(R.id.txt_ShareKeyActivity_EndDate);
    }

    @Override
    public void initProcess() {
        // Both dates start at the same moment, so the user has to move the end date forward before
        // a share passes the checks in requestShareKey.
        this.startDate = new Date();
        this.txt_ShareKeyActivity_StartDate.setText(Util.getDateString(this.startDate, "yyyy.MM.dd HH:mm"));
        this.endDate = new Date();
        this.txt_ShareKeyActivity_EndDate.setText(Util.getDateString(this.endDate, "yyyy.MM.dd HH:mm"));
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and stops: no ID and no
     * phone, no checked action, end date in the past, end not after start. For example, with both
     * dates left at the initProcess time, a later press first moves the start to now, then the end
     * is before now and the end-date message appears.
     */
    private void requestShareKey(String policyName) {
        String tempUserID = this.edt_ShareKeyActivity_UserID.getText().trim();
        String tempPhone = this.edt_ShareKeyActivity_PhoneNum.getText().trim();
        // Either one of the two fields is enough; the other may stay empty.
        if (TextUtils.isEmpty(tempUserID) && TextUtils.isEmpty(tempPhone)) {
            confirmDialog(getString(R.string.MSG_INPUT_ID_OR_MOBILE_NUMBER));
            return;
        }
        List<Action> selectedActionList = makeActionList();
        if (selectedActionList.size() == 0) {
            confirmDialog(getString(R.string.ShareKeyActivity_Msg_EmptyAction));
            return;
        }
        // A start already in the past is moved to now without a message, before the end date is
        // compared with it.
        if (this.startDate.compareTo(new Date()) < 0) {
            this.startDate = new Date();
        }
        if (this.endDate.compareTo(new Date()) < 0) {
            confirmDialog(getString(R.string.ShareKeyActivity_Msg_EndDate_Before_Now));
            return;
        }
        // Equal times fail too, so the period must be at least one millisecond long.
        if (this.endDate.compareTo(this.startDate) <= 0) {
            confirmDialog(getString(R.string.ShareKeyActivity_Msg_Previous_EndDate));
            return;
        }
        logcat("Share Key Start, Target User ID : " + tempUserID);
        this.mKeystoneShareKeyParameter = new KeystoneShareKeyParameter();
        this.mKeystoneShareKeyParameter.setPolicyName(policyName);
        this.mKeystoneShareKeyParameter.setSelectedActionList(selectedActionList);
        ValidationPeriod validationPeriod = new ValidationPeriod(this.startDate, this.endDate);
        // Every shared key gets a usage count of 10; the form offers no way to change it.
        validationPeriod.usageCount = 10;
        this.mKeystoneShareKeyParameter.setValidationPeriod(validationPeriod);
        // The trimmed typed ID is the target; the share path may later replace it with the ID the
        // server returns.
        this.mKeystoneShareKeyParameter.setTargetUserID(tempUserID);
        heungsooShowDataLog(this.mKeystoneShareKeyParameter);
        // An empty stored control token means the server calls cannot be made yet, so PIN entry
        // comes first and its result calls requestShare.
        if (preferenceUtil.getPreference("controlToken").equals("")) {
            requestPinCode();
        } else {
            requestShare();
        }
    }

    /**
     * Also the retry point after PIN entry, so it relies on mKeystoneShareKeyParameter having been
     * set by requestShareKey.
     */
    private void requestShare() {
        if (!this.allowToSlave) {
            requestDKCShareKey(this.mKeystoneShareKeyParameter);
        } else {
            requestDkcAcceptRequest(this.mKeystoneShareKeyParameter);
        }
    }

    /**
     * Sends the share to the DKC server and, on success, creates the Keystone policy for the
     * target. The request is rebuilt from the form and the dates rather than from parameter, so
     * both must still agree with what requestShareKey checked.
     */
    private void requestDKCShareKey(final KeystoneShareKeyParameter parameter) {
        Logger.e("ShareKey", "9. requestDKCShareKey()");
        final String userID = this.edt_ShareKeyActivity_UserID.getText().trim();
        String phone = this.edt_ShareKeyActivity_PhoneNum.getText().trim();
        final BleKeyShareRequest request = new BleKeyShareRequest();
        request.setDeviceId(this.keystoneManager.getDeviceID());
        BleKeyPeriod period = new BleKeyPeriod();
        // The server format has no separators, 14 digits from year to second, unlike the dotted
        // format shown on screen.
        period.setStartDate(Util.getDateString(this.startDate, "yyyyMMddHHmmss"));
        period.setEndDate(Util.getDateString(this.endDate, "yyyyMMddHHmmss"));
        request.setPeriod(period);
        ArrayList<BleKeyPermission> permissionList = new ArrayList<>();
        // makeActionList is called again, so the server gets the same checked actions as the
        // Keystone parameter unless boxes changed in between.
        for (Action a : makeActionList()) {
            BleKeyPermission permission = new BleKeyPermission();
            permission.setActionId(a.id);
            permission.setActionName(a.name);
            permissionList.add(permission);
        }
        request.setPermission(permissionList);
        request.setToUserId(userID);
        // Phone numbers without the +86 prefix get it added
        if (!TextUtils.isEmpty(phone) && !phone.startsWith("+86")) {
            phone = "+86" + phone;
        }
        request.setToUserPhoneNum(phone);
        // The sharer is the user stored under "selectedUserID", not the typed ID.
        request.setUserId(preferenceUtil.getPreference("selectedUserID"));
        logcat("sharekey, virtual KEY id : " + this.vehicle.virtualKeyAssetId);
        // Without a chosen car nothing is sent and only a dialog is shown.
        if (this.vehicle != null) {
            request.setVirtualKeyAssetID(this.vehicle.virtualKeyAssetId);
            startProgress(R.string.connect);
            // The same token is captured for the follow-up cancel call, so a cancel uses the token
            // that made the share.
            final String controlToken = preferenceUtil.getPreference("controlToken");
            this.dkcProtocolManager.shareBleKey(controlToken, request, new RetrofitCallbackDkc<DkcShareResponse>(this) {
                @Override
                public void onFailure(Call<DkcShareResponse> call, Throwable throwable) {
                    super.onFailure(call, throwable);
                    ShareKeyActivity.this.endProgress();
                }

                @Override
                public void onResponse(Call<DkcShareResponse> call, Response<DkcShareResponse> response) {
                    String parseString;
                    ShareKeyActivity.this.endProgress();
                    super.onResponse(call, response);
                    // Both 200 and 204 count as success; a 204 has no body, which is why
                    // shareResponse may be null and userId then stays null.
                    if (response.code() == 200 || response.code() == 204) {
                        DkcShareResponse shareResponse = response.body();
                        final String userId = shareResponse != null ? shareResponse.userId : null;
                        // The message names the returned user ID when there is one, otherwise the
                        // app name.
                        String msg = TextUtils.isEmpty(userId) ? String.format(ShareKeyActivity.this.getString(R.string.MSG_SHARE_CHECK_NO_HAVE_USERID), AppConfig.getAppName()) : String.format(ShareKeyActivity.this.getString(R.string.MSG_SHARE_CHECK_USERID), userId);
                        // The confirm dialog appears only for a phone-only share; a share with a
                        // typed ID goes straight to the policy.
                        if (request.getToUserId().isEmpty() && !request.getToUserPhoneNum().isEmpty()) {
                            Util.selectDialog(ShareKeyActivity.this, msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first listener withdraws the share just made, passing
                                    // the normalized phone number and the car's asset ID.
                                    ShareKeyActivity.this.dkcCancelShareKey(controlToken, request.getToUserPhoneNum(), request.getVirtualKeyAssetID());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With a returned ID the Keystone policy targets that user;
                                    // without one there is no account to create it for, so only a
                                    // success message is shown and the screen closes.
                                    if (!TextUtils.isEmpty(userId)) {
                                        parameter.setTargetUserID(userId);
                                        ShareKeyActivity.this.createPolicyNShareKey(parameter);
                                    } else {
                                        Util.confirmDialog(ShareKeyActivity.this.mContext, ShareKeyActivity.this.getString(R.string.ShareKeyActivity_ActionSuccess), ShareKeyActivity.this.clickFinish);
                                    }
                                }
                            });
                        } else {
                            ShareKeyActivity.this.createPolicyNShareKey(parameter);
                        }
                    } else if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                        ShareKeyActivity.this.requestPinCode();
                    } else {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                                String msgBody = errorBody.string();
                                parseString = msgBody;
                            } catch (IOException e) {
                                e.printStackTrace();
                                parseString = "";
                            }
                        } else {
                            parseString = "";
                        }
                        DkcCommonResponse dkcCommonResponse = null;
                        try {
                            dkcCommonResponse = new Gson().fromJson(parseString, DkcCommonResponse.class);
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                        if (dkcCommonResponse != null && dkcCommonResponse.getErrorCode() == null) {
                            dkcCommonResponse = null;
                        }
                        // A body that is not JSON, is empty (Gson returns null for empty input)
                        // or has no error code falls back to the raw status. For example, a 400
                        // with an HTML body shows "Bad Request (400) <html>...".
                        String message = dkcCommonResponse != null ? null : String.format("%s (%s) %s", response.message(), Integer.valueOf(response.code()), parseString);
                        if (dkcCommonResponse != null) {
                            String errorCode = dkcCommonResponse.getErrorCode();
                            // Known server codes map to fixed messages; a body with an error code
                            // that is not listed shows its own message followed by the code in
                            // brackets.
                            switch (errorCode) {
                                case "E0001":
                                case "E0002":
                                    message = ShareKeyActivity.this.getString(R.string.msg_confirm_user_info);
                                    break;
                                case "E0006":
                                    message = ShareKeyActivity.this.getString(R.string.MSG_ALREADY_SHARED);
                                    break;
                                case "E0007":
                                    // E0007 has its own message here, while the accept path shows
                                    // the same message as E0008 for it.
                                    message = ShareKeyActivity.this.getString(R.string.MSG_SHARE_TRY_OWNERID);
                                    break;
                                case "E0008":
                                    message = ShareKeyActivity.this.getString(R.string.MSG_EXCESS_NEED_REVOKE);
                                    break;
                                case "E0013":
                                    message = ShareKeyActivity.this.getString(R.string.MSG_INPUTID_USERID_SAME);
                                    break;
                                default:
                                    message = String.format("%s (%s)", dkcCommonResponse.getErrorMsg(), dkcCommonResponse.getErrorCode());
                                    break;
                            }
                        }
                        ShareKeyActivity.this.confirmDialog(message);
                    }
                }
            });
        } else {
            Util.confirmDialog(this, "Please select vehicle to share");
        }
    }

    /**
     * Creates the Keystone policy on the chosen car's virtual key asset. On success the activity
     * returns RESULT_OK after the user confirms; on a Keystone error only a debug toast appears
     * and the screen stays open for another try.
     */
    final void createPolicyNShareKey(KeystoneShareKeyParameter parameter) {
        // A car chosen in the vehicle popup may have no virtual key attached, so this is checked
        // before any progress is shown.
        if (this.vehicle.getVirtualKeyInfo() == null) {
            confirmDialog(getString(R.string.have_not_digital_key_to_share));
            return;
        }
        startProgress(R.string.connect);
        this.keystoneManager.createPolicyShareKey(parameter, this.vehicle.getVirtualKeyInfo().asset.id, new KeystoneCallback<Policy>() {
            @Override
            public void Success(Policy s) {
                ShareKeyActivity.this.endProgress();
                ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.ShareKeyActivity_ActionSuccess), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareKeyActivity.this.setResult(RESULT_OK);
                        ShareKeyActivity.this.finish();
                    }
                });
            }

            @Override
            public void Error(KeystoneException e) {
                ShareKeyActivity.this.endProgress();
                ShareKeyActivity.this.toastDebug("createPolicyShareKey() Error ErrorCode=" + e.getErrorCode());
            }
        });
    }

    /**
     * Withdraws a pending phone-number share. Only the phone number and asset ID identify it; the
     * user ID argument is null.
     */
    final void dkcCancelShareKey(final String controlToken, final String toUserPhoneNum, final String virtualKeyAssetID) {
        startProgress(R.string.connect);
        this.dkcProtocolManager.cancelRequestedKey(controlToken, null, toUserPhoneNum, virtualKeyAssetID, true, new RetrofitCallbackDkc<DkcCancelResponse>(this.mContext, true) {
            @Override
            public void onFailure(Call<DkcCancelResponse> call, Throwable throwable) {
                ShareKeyActivity.this.endProgress();
                super.onFailure(call, throwable);
            }

            @Override
            public void onResponse(Call<DkcCancelResponse> call, Response<DkcCancelResponse> response) {
                ShareKeyActivity.this.endProgress();
                super.onResponse(call, response);
                // Failures other than an expired token end silently; the base callback runs before
                // this check.
                if (response.code() != 200 && response.code() != 204) {
                    if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                        ShareKeyActivity.this.requestPinCode();
                        return;
                    }
                    return;
                }
                // On success the dates go back to now, so sharing again needs a new end date.
                ShareKeyActivity.this.initProcess();
            }
        });
    }

    /**
     * In accept mode the user ID field holds the request ID. It is used as entered, without the
     * trimming the share path applies. On success the Keystone policy is created on the vehicle's
     * own key asset, and the progress started here then ends in that callback.
     */
    private void requestDkcAcceptRequest(final KeystoneShareKeyParameter parameter) {
        Logger.i("SharingKeyActivity", "DKC 16. requestDkcAcceptRequest");
        String requestId = this.edt_ShareKeyActivity_UserID.getText();
        AcceptRequest request = new AcceptRequest();
        request.setDeviceId(this.keystoneManager.getDeviceID());
        request.setRequestId(requestId);
        request.setUserId(preferenceUtil.getPreference("selectedUserID"));
        // Needs vehicle to be set; this path has no null check for it.
        request.setVirtualKeyAssetId(this.vehicle.virtualKeyAssetId);
        heungsooShowDataLog("requestDkcAcceptRequest, 파라미터 : ", request);
        startProgress(R.string.connect);
        final String controlToken = preferenceUtil.getPreference("controlToken");
        // Accepts the request with the server first; only a 200 or 204 goes on to create the
        // Keystone policy, and other codes end the progress and show an error.
        this.dkcProtocolManager.acceptRequest(controlToken, request, new RetrofitCallbackDkc<DkcCommonResponse>(this) {
            @Override
            public void onFailure(Call<DkcCommonResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ShareKeyActivity.this.endProgress();
            }

            @Override
            public void onResponse(Call<DkcCommonResponse> call, Response<DkcCommonResponse> response) {
                String parseString;
                super.onResponse(call, response);
                if (response.code() == 200 || response.code() == 204) {
                    // The progress from the server call stays on while the Keystone call runs and
                    // ends in its callbacks.
                    if (ShareKeyActivity.this.vehicle.getVirtualKeyInfo() == null) {
                        ShareKeyActivity.this.endProgress();
                        ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.have_not_digital_key_to_share));
                        return;
                    }
                    ShareKeyActivity.this.keystoneManager.createPolicyShareKey(parameter, ShareKeyActivity.this.vehicle.getVirtualKeyInfo().asset.id, new KeystoneCallback<Policy>() {
                        @Override
                        public void Success(Policy s) {
                            ShareKeyActivity.this.endProgress();
                            ShareKeyActivity.this.toastDebug("requestDkcAcceptRequest Success!");
                            ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.ShareKeyActivity_ActionSuccess), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShareKeyActivity.this.setResult(RESULT_OK);
                                    ShareKeyActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void Error(KeystoneException e) {
                            ShareKeyActivity.this.endProgress();
                            ShareKeyActivity.this.toastDebug("AcceptRequest Error!");
                        }
                    });
                    return;
                }
                ShareKeyActivity.this.endProgress();
                if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                    ShareKeyActivity.this.requestPinCode();
                    return;
                }
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    try {
                        String msgBody = errorBody.string();
                        parseString = msgBody;
                    } catch (IOException e) {
                        e.printStackTrace();
                        parseString = "";
                    }
                } else {
                    parseString = "";
                }
                DkcCommonResponse dkcCommonResponse = null;
                try {
                    dkcCommonResponse = new Gson().fromJson(parseString, DkcCommonResponse.class);
                } catch (JsonSyntaxException e2) {
                    e2.printStackTrace();
                }
                // A body without an error code gets the same status fallback as an unparsed one.
                if (dkcCommonResponse != null && dkcCommonResponse.getErrorCode() == null) {
                    dkcCommonResponse = null;
                }
                String msg;
                if (dkcCommonResponse == null) {
                    msg = String.format("%s (%s) %s", response.message(), Integer.valueOf(response.code()), parseString);
                } else {
                    String errorCode = dkcCommonResponse.getErrorCode();
                    // Same code table as the share path except E0001/E0002 and E0007, and an
                    // unlisted code shows only the server message without the code.
                    switch (errorCode) {
                        case "E0001":
                        case "E0002":
                            msg = ShareKeyActivity.this.getString(R.string.msg_have_not_account);
                            break;
                        case "E0006":
                            msg = ShareKeyActivity.this.getString(R.string.MSG_ALREADY_SHARED);
                            break;
                        case "E0007":
                        case "E0008":
                            msg = ShareKeyActivity.this.getString(R.string.MSG_EXCESS_NEED_REVOKE);
                            break;
                        case "E0013":
                            msg = ShareKeyActivity.this.getString(R.string.MSG_INPUTID_USERID_SAME);
                            break;
                        default:
                            msg = dkcCommonResponse.getErrorMsg();
                            break;
                    }
                }
                ShareKeyActivity.this.confirmDialog(msg);
            }
        });
    }

    /**
     * Both request codes open the same PIN screen; the result leads back to requestShare either
     * way.
     */
    final void requestPinCode() {
        if (BluelinkApp.isCCSP()) {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
        } else {
            startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }

    /**
     * First step of setup. Success with cars hands on to getVirtualKey with the progress still
     * shown; an empty list, another status code or a network failure closes the screen after a
     * message, tagged [0] for a bad status and [1] for a failure.
     */
    private void getDkcCarList() {
        Logger.e(ShareKeyActivity.class.getSimpleName(), "getDkcCarList()");
        startProgress(R.string.connect);
        this.dkcProtocolManager.getCarList(new RetrofitCallbackDkc<CarInfoResponse>(this.mContext, true) {
            @Override
            public void onFailure(Call<CarInfoResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ShareKeyActivity.this.endProgress();
                LogUtils.errorLogcat(getClass().getSimpleName(), "dkc car list get fail ", throwable);
                ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.network_unknown_server_error) + " [1]", ShareKeyActivity.this.clickFinish);
            }

            @Override
            public void onResponse(Call<CarInfoResponse> call, Response<CarInfoResponse> response) {
                super.onResponse(call, response);
                if (response.code() == 200 || response.code() == 204) {
                    CarInfoResponse carInfoResponse = response.body();
                    // A 204 or empty body becomes an empty list, which is then treated as having
                    // no key to share.
                    ShareKeyActivity.this.mDkcCarList = carInfoResponse != null ? carInfoResponse.getCarList() : new ArrayList<NewCarInfo>();
                    if (ShareKeyActivity.this.mDkcCarList.size() == 0) {
                        ShareKeyActivity.this.endProgress();
                        ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.have_not_digital_key_to_share), ShareKeyActivity.this.clickFinish);
                        return;
                    } else {
                        Logger.i("ShareKey", "mDkcCarList size=" + ShareKeyActivity.this.mDkcCarList.size());
                        // Progress is not ended here because getVirtualKey ends it in its
                        // callbacks.
                        ShareKeyActivity.this.getVirtualKey();
                        return;
                    }
                }
                ShareKeyActivity.this.endProgress();
                ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.network_unknown_server_error) + " [0]", ShareKeyActivity.this.clickFinish);
            }
        });
    }

    /**
     * Returns the index of the first car in mDkcCarList that has a virtual key, or -1 when none
     * has one or the list is empty. For example, cars [no key, key, key] give 1.
     */
    private int getEnabledIndex() {
        int i = 0;
        for (NewCarInfo ni : this.mDkcCarList) {
            if (ni.getVirtualKeyInfo() == null) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first car whose virtualKeyAssetId equals the given value, or null when none
     * matches.
     */
    private NewCarInfo findSelectedCar(String assetId) {
        for (NewCarInfo ni : this.mDkcCarList) {
            if (ni.virtualKeyAssetId.equals(assetId)) {
                return ni;
            }
        }
        return null;
    }

    /**
     * Must run before getEnabledIndex and before the list is shown, since it both shrinks
     * mDkcCarList and attaches the keys those steps read.
     */
    private void findVirtualKey() {
        String deviceId = this.keystoneManager.getDeviceID();
        Iterator<NewCarInfo> iter = this.mDkcCarList.iterator();
        while (iter.hasNext()) {
            NewCarInfo ni = iter.next();
            // Removing through the iterator keeps the loop going over the same list without a
            // ConcurrentModificationException.
            if (!ni.isOwner) {
                iter.remove();
            } else {
                String assetId = ni.virtualKeyAssetId;
                // A car keeps a null key when no virtual key for its asset ID and this device
                // exists; such a car stays in the list but cannot be shared.
                VirtualKey vk = VirtualKeysUtil.getVirtualKeyByDeviceId(this.mVirtualKeys, assetId, deviceId);
                if (vk != null) {
                    ni.setVirtualKeyInfo(vk);
                }
            }
        }
    }

    /**
     * Fetches this device's virtual keys, attaches them to the owner cars and picks the car to
     * show. The preset car from the intent is used when given; otherwise the first car with a key
     * is taken.
     */
    private void getVirtualKey() {
        this.keystoneManager.getVirtualKey(null, new KeystoneCallback<VirtualKey[]>() {
            @Override
            public void Success(VirtualKey[] s) {
                ShareKeyActivity.this.endProgress();
                // Stored before findVirtualKey, which reads it.
                ShareKeyActivity.this.mVirtualKeys = s;
                ShareKeyActivity.this.findVirtualKey();
                int selectedIndex = ShareKeyActivity.this.getEnabledIndex();
                // -1 means no owner car has a usable key, so the screen closes.
                if (selectedIndex == -1) {
                    ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.have_not_digital_key_to_share), ShareKeyActivity.this.clickFinish);
                    return;
                }
                // A preset car without a key closes the screen instead of falling back to another
                // car.
                if (ShareKeyActivity.this.vinForShare != null) {
                    NewCarInfo carInfo = ShareKeyActivity.this.findSelectedCar(ShareKeyActivity.this.vinForShare);
                    if (carInfo.getVirtualKeyInfo() == null) {
                        ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.have_not_digital_key_to_share), ShareKeyActivity.this.clickFinish);
                        return;
                    } else {
                        ShareKeyActivity.this.vehicle = carInfo;
                    }
                } else {
                    ShareKeyActivity.this.vehicle = ShareKeyActivity.this.mDkcCarList.get(selectedIndex);
                }
                ShareKeyActivity.this.bindPermission();
            }

            @Override
            public void Error(KeystoneException e) {
                ShareKeyActivity.this.endProgress();
                Logger.v(ShareKeyActivity.class.getSimpleName(), e.getMessage());
                ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.network_unknown_server_error) + " [2]", ShareKeyActivity.this.clickFinish);
            }
        });
    }

    /**
     * Runs its work through runOnUiThread so the views can be updated whatever thread the Keystone
     * or popup callback uses; it relies on initLayout having found those views.
     */
    private void bindPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String nickName = ShareKeyActivity.this.vehicle.getVehicleName();
                // The plate is added only when present, for example "My Car" with plate "12A34"
                // shows "My Car [12A34]".
                if (!TextUtils.isEmpty(ShareKeyActivity.this.vehicle.plateNo)) {
                    nickName = nickName + String.format(" [%s]", ShareKeyActivity.this.vehicle.plateNo);
                }
                ShareKeyActivity.this.tv_selected_vehicle.setText(nickName);
                ShareKeyActivity.this.makePermissionCheckBox();
            }
        });
    }

    /**
     * Flattens every checked group into one list, so one box can give several actions. For
     * example, checking door control and horn and light gives five actions: ids 1 to 4 and 7.
     */
    private List<Action> makeActionList() {
        if (this.permissionMap == null) {
            return new ArrayList();
        }
        List<Action> selectedActionList = new ArrayList<>();
        // The order of actions across groups follows HashMap iteration, not the order of the boxes
        // on screen.
        for (Action[] cb : this.permissionMap.keySet()) {
            if (this.permissionMap.get(cb).isChecked()) {
                for (Action a : cb) {
                    selectedActionList.add(a);
                }
            }
        }
        return selectedActionList;
    }

    /**
     * Casts every child to CheckBox, so the permission layout must only ever receive boxes from
     * createCheckBoxes.
     */
    private void checkAll(boolean isChecked) {
        for (int i = 0; i < this.lin_ShareKeyActivity_Permission.getChildCount(); i++) {
            ((CheckBox) this.lin_ShareKeyActivity_Permission.getChildAt(i)).setChecked(isChecked);
        }
    }

    /**
     * Clears the old checkboxes and the select-all box first, so switching vehicles leaves no
     * stale permissions. Cars without a virtual key asset ID are looked up by their CCSP car ID
     * with type "C" instead of "V". permissionMap is filled on a 200 response and emptied otherwise.
     */
    private void makePermissionCheckBox() {
        this.lin_ShareKeyActivity_Permission.removeAllViews();
        this.chk_ShareKeyActivity_SelectAll.setChecked(false);
        String carType = "V";
        String virtualId = this.vehicle.virtualKeyAssetId;
        if (TextUtils.isEmpty(virtualId)) {
            virtualId = this.vehicle.getCcspCarID();
            carType = "C";
        }
        startProgress(R.string.connect);
        this.dkcProtocolManager.getCarDetailInfo(virtualId, carType, new RetrofitCallbackDkc<DkcCarDetailInfoResponse>(this) {
            @Override
            public void onFailure(Call<DkcCarDetailInfoResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ShareKeyActivity.this.endProgress();
                ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.network_unknown_server_error), ShareKeyActivity.this.clickFinish);
            }

            @Override
            public void onResponse(Call<DkcCarDetailInfoResponse> call, Response<DkcCarDetailInfoResponse> response) {
                super.onResponse(call, response);
                ShareKeyActivity.this.endProgress();
                if (response.code() == 200) {
                    DkcCarDetailInfoResponse detailInfoResponse = response.body();
                    RemoteServiceOption option = detailInfoResponse.getTmuInfo().getRemoteServiceOption();
                    ShareKeyActivity.this.permissionMap = ShareKeyActivity.this.getPermissions(option);
                } else {
                    ShareKeyActivity.this.permissionMap = new HashMap<>();
                    ShareKeyActivity.this.confirmDialog(ShareKeyActivity.this.getString(R.string.network_unknown_server_error));
                }
            }
        });
    }

    /**
     * Builds one checkbox group for each remote option equal to 1 and adds the boxes to the layout
     * in that order. Engine start gives two boxes, one action each; door, trunk and PSD each give
     * one box covering several actions; any other value leaves the feature out.
     */
    private HashMap<Action[], CheckBox> getPermissions(RemoteServiceOption o) {
        HashMap<Action[], CheckBox> map = new HashMap<>();
        if (o.remoteIGN == 1) {
            Action[] actions1 = {new Action("5", "Active Engine Start", null, 5)};
            CheckBox cb1 = createCheckBoxes(getString(R.string.permission_active_engine_startstop));
            map.put(actions1, cb1);
            Action[] actions12 = {new Action("6", "Passive Engine Start", null, 6)};
            CheckBox cb12 = createCheckBoxes(getString(R.string.permission_keyless_engine_start));
            map.put(actions12, cb12);
        }
        if (o.remoteDoor == 1) {
            Action[] actions13 = {new Action("1", "Active Door Unlock", null, 1), new Action("2", "Active Door Lock", null, 2), new Action("3", "Passive Door Unlock", null, 3), new Action("4", "Passive Door Lock", null, 4)};
            CheckBox cb13 = createCheckBoxes(getString(R.string.permission_door_control));
            map.put(actions13, cb13);
        }
        if (o.remoteHorn == 1) {
            Action[] actions14 = {new Action("7", "Horn and Light", null, 7)};
            CheckBox cb14 = createCheckBoxes(getString(R.string.permission_remote_horn_and_light));
            map.put(actions14, cb14);
        }
        if (o.remoteLight == 1) {
            Action[] actions15 = {new Action("8", "Lights", null, 8)};
            CheckBox cb15 = createCheckBoxes(getString(R.string.permission_remote_light));
            map.put(actions15, cb15);
        }
        if (o.remoteTrunk == 1) {
            Action[] actions16 = {new Action("9", "Active Trunk Unlock", null, 9), new Action("10", "Passive Trunk Unlock", null, 10)};
            CheckBox cb16 = createCheckBoxes(getString(R.string.permission_trunk_control));
            map.put(actions16, cb16);
        }
        if (o.remoteWindow == 1) {
            Action[] actions17 = {new Action("11", "Active Window Control", null, 11)};
            CheckBox cb17 = createCheckBoxes(getString(R.string.permission_window_control));
            map.put(actions17, cb17);
        }
        if (o.remoteSunroof == 1) {
            Action[] actions18 = {new Action("12", "Active Sunroof Control", null, 12)};
            CheckBox cb18 = createCheckBoxes(getString(R.string.permission_sunroof_control));
            map.put(actions18, cb18);
        }
        if (o.remotePSD == 1) {
            Action[] actions19 = {new Action("14", "PSD Open", null, 14), new Action("15", "PSD Close", null, 15), new Action("16", "Passive PSD Open", null, 16)};
            CheckBox cb19 = createCheckBoxes(getString(R.string.permission_psd_control));
            map.put(actions19, cb19);
            return map;
        }
        return map;
    }

    /**
     * Adds the new box to the permission layout as a side effect, so the layout and the map fill
     * together. Padding is 15dp on the left and 10dp top and bottom.
     */
    private CheckBox createCheckBoxes(String text) {
        CheckBox cb = new CheckBox(this.mContext);
        cb.setPadding(Util.dpToPx(15), Util.dpToPx(10), 0, Util.dpToPx(10));
        cb.setTextColor(getResources().getColor(R.color.color_ffffff));
        // Text size is in dp, not sp, so it does not follow the system font scale.
        cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        cb.setButtonDrawable(R.drawable.chk_common);
        cb.setText(text);
        this.lin_ShareKeyActivity_Permission.addView(cb);
        return cb;
    }

    /**
     * Only RESULT_OK is handled, so cancelled popups and a cancelled PIN entry change nothing. A
     * missing date extra defaults to the current time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CCS_CREDENTIAL:
                case REQUEST_CODE_CCSP_CREDENTIAL:
                    // After PIN entry the share is resent with the parameter stored before the PIN
                    // screen opened.
                    requestShare();
                    break;
                case REQUESTCODE_QRSCAN:
                    // A scanned code replaces whatever was typed in the user ID field.
                    String barcode = data.getStringExtra("KEY_BARCODE");
                    this.edt_ShareKeyActivity_UserID.setContentText(barcode);
                    break;
                case REQUESTCODE_START:
                    // The picked time is stored as is; the past and ordering checks only run when
                    // Share is pressed.
                    long startTime = data.getLongExtra("KEY_CHOOSE_DATE", System.currentTimeMillis());
                    this.startDate = new Date(startTime);
                    this.txt_ShareKeyActivity_StartDate.setText(Util.getDateString(this.startDate, "yyyy.MM.dd HH:mm"));
                    break;
                case REQUESTCODE_END:
                    long endTime = data.getLongExtra("KEY_CHOOSE_DATE", System.currentTimeMillis());
                    this.endDate = new Date(endTime);
                    this.txt_ShareKeyActivity_EndDate.setText(Util.getDateString(this.endDate, "yyyy.MM.dd HH:mm"));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_key_share);
    }

    /**
     * Lists the owner cars left after findVirtualKey; picking one rebuilds the name label and the
     * permissions for that car.
     */
    private void showSelectVehiclePopup() {
        Util.customViewDialog(this.mContext, R.layout.customdialog_recycler, new CustomDialog.OnCustomInitialize() {
            @Override
            public void onInitialize(View contentView, final CustomDialog dialog) {
                ((TextView) contentView.findViewById(R.id.txt_CustomDialog_Title)).setText(ShareKeyActivity.this.getString(R.string.ShareKeyActivity_SelectVehicleToShare));
                RecyclerView listview = (RecyclerView) contentView.findViewById(R.id.customDialog_Listview);
                // The adapter gets mDkcCarList itself, so clicked positions index straight into
                // that list.
                SelectVehicleShareAdapter adapter = new SelectVehicleShareAdapter(ShareKeyActivity.this, R.layout.item_select_vehicle_list_share, ShareKeyActivity.this.mDkcCarList);
                adapter.setOnItemClickEventListener(new SelectVehicleShareAdapter.OnItemClickEventListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Any listed car can be picked, including one without a virtual key;
                        // createPolicyNShareKey and the accept path report that case when sharing.
                        ShareKeyActivity.this.vehicle = ShareKeyActivity.this.mDkcCarList.get(position);
                        ShareKeyActivity.this.bindPermission();
                        dialog.dismiss();
                    }
                });
                listview.setAdapter(adapter);
            }
        });
    }
}
