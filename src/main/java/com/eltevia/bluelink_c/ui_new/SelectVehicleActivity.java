/*
 * Fetches the user's vehicles from two services in turn, a CCSP account API and then a DKC
 * digital-key API, merges them into the shared BluelinkApp.carListInfo, and then either picks a
 * vehicle by itself or shows the vehicles split into owned and shared lists. A Handler drives the
 * fetch chain by message code, and each step posts the next code only on success. Any failure ends
 * in an error dialog that backs out of the screen. Choosing a vehicle can run an authentication
 * screen, then a Keystone virtual key lookup and a DKC detail request that updates the local
 * vehicle DB. It then checks key expiry, stores the choice and opens the help or main screen.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.custom.dialog.DialogOnCancelListener;
import com.eltevia.bluelink_c.datadto.VehicleInfoLocalDB;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.CCSPCar;
import com.eltevia.bluelink_c.network.model.CCSPCarsResponse;
import com.eltevia.bluelink_c.network.model.CarInfoResponse;
import com.eltevia.bluelink_c.network.model.DkcCarDetailInfoResponse;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentInfo;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.qrcode.FobAuthQRCodeScanActivity;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.RegisterVehicleActivity;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen state is set in the base class's template hooks: getInitializeParameter reads the intent
 * and preferences, initLayout finds the two RecyclerViews, and initProcess configures the DKC
 * manager and starts the fetch chain, so fields used later come from those hooks rather than the
 * constructor.
 */
public class SelectVehicleActivity extends BaseActivity_CommonGNB {

    // 차량 탑승 전 차량 선택하는 화면
    // ccsp/dkc 차량 리스트를 조회해 병합하고, 소유 차량과 공유받은 차량으로 나눠서 보여준다

    public static final int FROM_DEFAULT = 10;
    /**
     * Caller codes read from EXTRA_FROM_ACTIVITY. FROM_MAIN_ACTIVITY makes selection return
     * RESULT_OK and back return RESULT_CANCELED instead of starting MainActivity.
     * FROM_MAIN_ACTIVITY, FROM_KEYSTONE_POPUP_ACTIVITY and FROM_CCSP_GOT_SHARED_ACTIVITY also turn
     * off restoring the recently chosen car. FROM_QRCODE_ACTIVITY turns on matching the
     * BLE-connected asset id.
     */
    public static final int FROM_MAIN_ACTIVITY = 11;
    public static final int FROM_QRCODE_ACTIVITY = 12;
    public static final int FROM_CCSP_GOT_SHARED_ACTIVITY = 13;
    public static final int FROM_KEYSTONE_POPUP_ACTIVITY = 14;

    /**
     * Both request codes get the same handling in onActivityResult: the returned car goes to the
     * virtual key lookup on RESULT_OK.
     */
    public static final int REQUEST_CODE_AUTH_SMS_ACTIVITY = 15;
    public static final int REQUEST_CODE_AUTH_FOBKEY_ACTIVITY = 16;

    /**
     * Handler message codes for the fetch chain, which runs CCSP_CAR_LIST, then DKC_CAR_LIST, then
     * MERGE_CCSP_DKC_KEY. Each step posts the next code only from its success callback.
     */
    private static final int CCSP_CAR_LIST = 0;
    private static final int DKC_CAR_LIST = 1;
    private static final int MERGE_CCSP_DKC_KEY = 2;
    private static final int KEYSTONE_VIRTUAL_KEY = 3;

    public static final String EXTRA_FROM_ACTIVITY = "EXTRA_FROM_ACTIVITY";
    /**
     * Falls back to FROM_DEFAULT when the intent carries no EXTRA_FROM_ACTIVITY, so none of the
     * caller-specific branches apply.
     */
    private int nFromActivity;

    /**
     * Both lists start empty so the merge can iterate them safely. Each is replaced by its
     * service's response rather than appended to.
     */
    private List<CCSPCar> mCcspCarList = new ArrayList<>();
    private List<NewCarInfo> mDkcCarList = new ArrayList<>();

    private RecyclerView rc_own_vehicle_list;
    private SelectVehicleListAdapter myOwnAdapter;
    private RecyclerView rc_get_shared_list;
    private SelectVehicleListAdapter sharedAdapter;
    private Handler mHandler;

    private DkcProtocolManager dkcProtocolManager;
    private String mCurrentConnectedAssetId; // 현재 디바이스와 BLE 커넥션한 assetId
    /**
     * Read from the "selectedUserID" preference and used as the user part of every local vehicle
     * DB key. API calls use the separate "ccspUID" preference.
     */
    private String ccspUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
    }

    @Override
    public void getInitializeParameter() {
        ccspUserId = preferenceUtil.getPreference("selectedUserID");

        if (getIntent() != null) {
            nFromActivity = getIntent().getIntExtra(EXTRA_FROM_ACTIVITY, FROM_DEFAULT);
            Logger.v(SelectVehicleActivity.class.getSimpleName(), EXTRA_FROM_ACTIVITY + "=" + nFromActivity);

            if (nFromActivity == FROM_QRCODE_ACTIVITY) {
                // Only the QR registration flow supplies an asset id; for other callers this field
                // stays null and the QR match in mergeCcspAndDkc is not reached.
                mCurrentConnectedAssetId = getIntent().getStringExtra("EXTRA_BLE_REGISTRATION_ASSET_ID");
            }
        }
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.SelectVehicleActivity_Title));

        rc_own_vehicle_list = findViewById(R.id.rc_own_vehicle_list);
        rc_get_shared_list = findViewById(R.id.rc_get_shared_list);
    }

    @Override
    public void initProcess() {
        String ccspUID = preferenceUtil.getPreference("ccspUID");
        // DkcProtocolManager is a shared instance, so the device id and user id set below must be
        // in place before getCarList or getCarDetailInfo is sent.
        dkcProtocolManager = DkcProtocolManager.getInstance();

        if (keystoneManager == null) {
            keystoneManager = KeystoneManager.getInstance(this);
        }

        dkcProtocolManager.setDeviceId(keystoneManager.getDeviceID());
        dkcProtocolManager.setUserUId(ccspUID);

        // A Handler built without an explicit Looper binds to the calling thread's Looper. Posting
        // the first code here starts the CCSP fetch, and later callbacks keep stepping through the
        // chain.
        mHandler = new Handler(new HandlerCallback());
        mHandler.sendEmptyMessage(CCSP_CAR_LIST);
    }


    private void getCCSPCars() {
        Logger.e("SelectVehicleActivity", "getCCSPCars()");
        // The progress indicator started here stays up through the DKC fetch and the merge. Error
        // branches, setListView or the end of the selection flow close it.
        startProgress(R.string.connect);

        String tokenType = preferenceUtil.getPreference("ccspTokenType");
        String userId = preferenceUtil.getPreference("ccspUID");
        // The Authorization value is the stored token type, a space, then the token; a type
        // "Bearer" and token "abc" give "Bearer abc".
        String accessToken = tokenType + " " + preferenceUtil.getPreference("ccspAccessToken");

        ccspAccountManager.getCars(accessToken, userId, new RetrofitCallbackCustom<>(mContext, new RetrofitCallbackCustom.ResponseListener<CCSPCarsResponse>() {
            @Override
            public void errorResponse(int status, String msg) {
                endProgress();
                dialogRetry();
            }

            @Override
            public void networkFail() {
                endProgress();
                dialogRetry();
            }

            @Override
            public void needRefreshToken(int status, CCSPCarsResponse baseDto) {
                Date date = new Date();
                long deviceTime = date.getTime();
                long tokenTime = Long.parseLong(preferenceUtil.getPreference("ccspTokenTime", "0"));
                long timeDiff = deviceTime - tokenTime;

                Logger.d("timeDiff =" + timeDiff);

                // A token saved less than 300000 ms (five minutes) ago is treated as fresh, so
                // asking again is taken as a server fault and the app's task is closed. For
                // example, a token time of 1,000,000 and a device time of 1,200,000 give 200,000,
                // which is below the limit and closes the app. A 400,000 ms gap would refresh
                // instead.
                if (timeDiff < 300000) {
                    confirmDialog(getString(R.string.network_unknown_server_error), v -> finishAffinity());
                } else {
                    refreshToken(new OnTokenRefreshListener() {
                        @Override
                        public void onTokenRefreshSuccess() {
                            // The chain restarts from the CCSP step rather than continuing, so a
                            // new token is used for the list request.
                            mHandler.sendEmptyMessage(CCSP_CAR_LIST); // 토큰 갱신 후 차량 리스트 재조회
                        }
                    });
                }
            }

            @Override
            public void successResponse(int status, CCSPCarsResponse baseDto) {

                // A null body is shown as a server error that backs out. Missing vehicles still
                // count as success: both counts are stored as 0 and mCcspCarList keeps its prior
                // contents.
                if (baseDto != null) {
                    int myCount = 0;
                    int sharedCount = 0;

                    String bleUserID = preferenceUtil.getPreference("bleUserID");
                    if (baseDto.getVehicles() != null) {
                        mCcspCarList = baseDto.getVehicles();

                        for (CCSPCar ccspCar : baseDto.getVehicles()) {
                            // Only carGrantType 1 counts as an owned car; every other value,
                            // including unknown ones, counts as shared.
                            if (ccspCar.carGrantType == 1) {
                                myCount = myCount + 1;
                            } else {
                                sharedCount = sharedCount + 1;
                            }
                        }
                    }
                    preferenceUtil.setPreference("MyCCSPCount", myCount);
                    preferenceUtil.setPreference("SharedCCSPCount", sharedCount);

                    logcat("bleUserID : " + bleUserID + " , userid : " + ccspUserId);

                    // The DKC fetch starts only after the CCSP list and counts are stored, because
                    // the merge needs both lists.
                    mHandler.sendEmptyMessage(DKC_CAR_LIST);
                } else {
                    logcat("\ub9ac\ud134\uc774 \ub110\uc774\ub2e4..");
                    confirmDialog(getString(R.string.network_unknown_server_error), v -> onBackPressed());
                }
            }
        }));
    }

    private void getDkcCarList() {
        Logger.e("SelectVehicleActivity", "getDkcCarList()");
        dkcProtocolManager.getCarList(new RetrofitCallbackDkc<CarInfoResponse>(mContext, true) {
            @Override
            public void onFailure(Call<CarInfoResponse> call, Throwable t) {
                endProgress();
                super.onFailure(call, t);

                dialogRetry();
            }

            @Override
            public void onResponse(Call<CarInfoResponse> call, Response<CarInfoResponse> response) {
                super.onResponse(call, response);

                // 204 is accepted as success. An empty or null body then becomes an empty DKC
                // list, so the merge continues with CCSP cars only.
                if (response.code() == 200 || response.code() == 204) {
                    CarInfoResponse carInfoResponse = response.body();
                    mDkcCarList = (carInfoResponse != null) ? carInfoResponse.getCarList() : new ArrayList<>();
                    mHandler.sendEmptyMessage(MERGE_CCSP_DKC_KEY);
                } else {
                    endProgress();
                    dialogRetry();
                } // 에러상황 끝
            }
        });
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CCSP_CAR_LIST:
                    getCCSPCars();
                    break;

                case DKC_CAR_LIST:
                    getDkcCarList();
                    break;

                case MERGE_CCSP_DKC_KEY:
                    mergeCcspAndDkc();
                    break;

                case KEYSTONE_VIRTUAL_KEY:
                    // This case expects msg.obj to hold a NewCarInfo; any other object would fail
                    // the cast.
                    NewCarInfo newCarInfo = (NewCarInfo) msg.obj;
                    getVirtualKey(newCarInfo);
                    break;

                default:
                    break;
            }

            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    }

    private void mergeCcspAndDkc() {
        Logger.e("SelectVehicleActivity", "mergeCcspAndDkc()");
        Logger.i("SelectVehicleActivity", "ccspCarList size=" + mCcspCarList.size());
        Logger.i("SelectVehicleActivity", "dkcList size=" + mDkcCarList.size());

        // The shared list is rebuilt from scratch on every merge. CCSP cars are added first, so
        // they come before DKC-only cars in the list.
        BluelinkApp.carListInfo = new ArrayList<>();
        for (CCSPCar ccspCar : mCcspCarList) {
            Logger.v(SelectVehicleActivity.class.getSimpleName(), "ccsp carName=" + ccspCar.carName + " ccsp carId=" + ccspCar.carId);
            NewCarInfo newCarInfo = new NewCarInfo(ccspCar);
            BluelinkApp.carListInfo.add(newCarInfo);
        }

        List<NewCarInfo> dkcCarList = new ArrayList<>();
        for (NewCarInfo carInfo : mDkcCarList) {
            Logger.v(SelectVehicleActivity.class.getSimpleName(),
                    "dkcCarName=" + carInfo.getVehicleName() + " dkcCarId=" + carInfo.getCcspCarID() + " dkcVin=" + carInfo.virtualKeyAssetId);
            boolean isDupe = false;

            String carId = carInfo.getCcspCarID();
            String vin = carInfo.virtualKeyAssetId;

            // DKC entries with neither a CCSP car id nor an asset id cannot be matched or keyed in
            // the local DB, so they are dropped.
            if (TextUtils.isEmpty(carId) && TextUtils.isEmpty(vin)) {
                logcat("car id, vin\uc774 \ub118\uc5b4\uc624\uc9c0 \uc54a\uc544 \ud328\uc2a4.");
                continue;
            }

            for (NewCarInfo ccspCar : BluelinkApp.carListInfo) {

                // Owned DKC entries match a CCSP car by exact, case-sensitive car id. Shared
                // entries match by the CCSP entry's master car id, ignoring case. On a match, the
                // DKC key, status, image, owner, plate and auth flag are copied onto the CCSP
                // entry. For example, a shared DKC entry with carId "ab12" enriches the CCSP entry
                // whose master car id is "AB12".
                if (carInfo.isOwner) {
                    if (ccspCar.getCcspCarID().equals(carId)) {
                        ccspCar.virtualKeyAssetId = carInfo.virtualKeyAssetId;
                        ccspCar.status = carInfo.status;
                        ccspCar.carImageUrl = carInfo.carImageUrl;
                        ccspCar.carOwnerName = carInfo.carOwnerName;
                        ccspCar.plateNo = carInfo.plateNo;
                        ccspCar.authYn = carInfo.authYn;
                        isDupe = true;
                    }
                } else {
                    if (ccspCar.getMasterCarId().equalsIgnoreCase(carId)) {
                        ccspCar.virtualKeyAssetId = carInfo.virtualKeyAssetId;
                        ccspCar.status = carInfo.status;
                        ccspCar.carImageUrl = carInfo.carImageUrl;
                        ccspCar.carOwnerName = carInfo.carOwnerName;
                        ccspCar.plateNo = carInfo.plateNo;
                        ccspCar.authYn = carInfo.authYn;
                        isDupe = true;
                    }
                }
            }

            // Unmatched DKC entries are appended as separate cars with carId cleared, so they are
            // identified only by their asset id.
            if (!isDupe) {
                carInfo.carId = "";
                dkcCarList.add(carInfo);
            }
        }

        BluelinkApp.carListInfo.addAll(dkcCarList);

        // 조회된 차량이 로컬 DB에 없으면 최초 등록
        for (NewCarInfo newCarInfo : BluelinkApp.carListInfo) {
            insertVehicleInfoLocalDB_CCSP(newCarInfo.getCcspCarID(), newCarInfo.getVirtualKeyAssetId());
        }

        // QR 등록 후 진입 시 : 받아온 key List 중 BLE 연결된 assetId가 있으면 해당 차량을 바로 선택
        if (nFromActivity == FROM_QRCODE_ACTIVITY) {
            boolean isFound = false;
            for (NewCarInfo dkcCar : mDkcCarList) {
                if (dkcCar.assetId.equalsIgnoreCase(mCurrentConnectedAssetId)) {
                    Logger.d(SelectVehicleActivity.class.getSimpleName(), "mCurrentConnectedAssetId=" + mCurrentConnectedAssetId);
                    selectedVehicle(dkcCar);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                gotoNext();
            }
        } else {
            gotoNext();
        }
    }

    /**
     * Decides by count: one car is chosen at once, several cars may restore the recent choice or
     * show the list, and zero cars opens vehicle registration.
     */
    private void gotoNext() {
        Logger.e("SelectVehicleActivity", "gotoNext()");
        if (BluelinkApp.carListInfo.size() == 1) {
            //1개일때는 자동으로 해당차량 선택
            selectedVehicle(BluelinkApp.carListInfo.get(0));
        } else if (BluelinkApp.carListInfo.size() > 1) {
            boolean isFind = false;
            Logger.i("SelectVehicleActivity", "BluelinkApp.carListInfo size=" + BluelinkApp.carListInfo.size());
            String recentCcspCarId = preferenceUtil.getPreference("ccspCarId");
            String recentVin = preferenceUtil.getPreference("selectedVin");
            Logger.e("SelectVehicleActivity", "recentCarId=" + recentCcspCarId + " recentVin=" + recentVin);

            // Restoring the recent car is skipped for the three caller codes that come to change a
            // car. It also needs at least one of the saved CCSP car id or VIN to be non-empty.
            if (nFromActivity != FROM_MAIN_ACTIVITY && nFromActivity != FROM_KEYSTONE_POPUP_ACTIVITY &&
                    nFromActivity != FROM_CCSP_GOT_SHARED_ACTIVITY && (!TextUtils.isEmpty(recentCcspCarId) || !TextUtils.isEmpty(recentVin))) {
                //1개 이상일땐 최근 선택한 차량이 있으면 해당 차량으로 선택 없으면 리스트 출력
                for (NewCarInfo bluelinkAppCarInfo : BluelinkApp.carListInfo) {
                    // Matches either the saved CCSP car id or the saved VIN, ignoring case. The
                    // first car in list order that matches wins. For example, a saved VIN "kmh1"
                    // selects a DKC-only car whose asset id is "KMH1".
                    if ((!TextUtils.isEmpty(recentCcspCarId) && recentCcspCarId.equalsIgnoreCase(bluelinkAppCarInfo.getCcspCarID())) ||
                            (!TextUtils.isEmpty(recentVin) && recentVin.equalsIgnoreCase(bluelinkAppCarInfo.getVirtualKeyAssetId()))) {
                        selectedVehicle(bluelinkAppCarInfo);
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    setListView();
                }
            } else {
                setListView();
            }
        } else {
            // No CCSP or DKC car survived the merge, so registration opens and this screen is
            // finished.
            gotoRegisterVehicle();
        }
    }

    private void gotoRegisterVehicle() {
        logcat("\ucc28\ub7c9\uc774 \uc870\ud68c\ub418\uc9c0 \uc54a\uc558\ub2e4\uba74 \ucc28\ub7c9\ub4f1\ub85d \ud654\uba74\uc73c\ub85c \uc774\ub3d9");
        Logger.e("SelectVehicleActivity", "gotoNext() gotoRegisterVehicleActivity: no vehicle");
        Bundle bundle = new Bundle();
        // KEY_FIRST_REGISTER_MODE true is the same flag the expired-key dialogs pass when they
        // open registration.
        bundle.putBoolean("KEY_FIRST_REGISTER_MODE", true);
        startActivity(RegisterVehicleActivity.class, bundle);
        finish();
    }

    /**
     * A car with no virtual key asset id is CCSP-only and goes straight to the detail request by
     * car id. A car whose authYn is "Y" first offers authentication: FOB QR for owners, SMS for
     * shared users. The first action of that dialog skips authentication and the key lookup and
     * goes to the detail request. Any other car has its virtual key looked up first.
     */
    private void selectedVehicle(NewCarInfo newCarInfo) {
        Logger.e("SelectVehicleActivity", "selectedVehicle()");
        // 디지털키 소지O, 소지X 판별, 디지털키 소지X일 경우 FOB, SMS 인증 또는 전화번호 등록하도록 분기

        if (TextUtils.isEmpty(newCarInfo.virtualKeyAssetId)) {
            Logger.i(SelectVehicleActivity.class.getSimpleName(), "Car!! CCSP");
            //ccsp key만 있을경우
            getDkcCarDetail(newCarInfo);
        } else {
            Logger.i(SelectVehicleActivity.class.getSimpleName(), "Car!! DKC");

            if (newCarInfo.authYn != null && newCarInfo.authYn.equalsIgnoreCase("Y")) {
                //인증 필요한 차임
                if (newCarInfo.isOwner) {
                    Util.selectDialog(this,
                            getString(R.string.popup_msg_goto_auth_fob),
                            getString(R.string.UpdateNoticeActivity_Later),
                            getString(R.string.RegisterOwnerActivity_QRScan),
                            v -> getDkcCarDetail(newCarInfo),
                            v -> gotoAuthFobKeyActivity(newCarInfo));
                } else {
                    Util.selectDialog(this,
                            getString(R.string.popup_msg_goto_auth_sms),
                            getString(R.string.UpdateNoticeActivity_Later),
                            getString(R.string.ChangeSMSActivity_SMSVerification_Certificate),
                            v -> getDkcCarDetail(newCarInfo),
                            v -> gotoAuthDkcSmsActivity(newCarInfo));
                }
            } else {
                getVirtualKey(newCarInfo);
            }
        }
    }

    private void gotoAuthDkcSmsActivity(NewCarInfo newCarInfo) {
        // The car is passed as a Serializable under "SelectedCar", and the result Intent is read
        // back under that same key.
        Intent intent = new Intent(this, DkcSMSAuthActivity.class);
        intent.putExtra("SelectedCar", newCarInfo);
        startActivityForResult(intent, REQUEST_CODE_AUTH_SMS_ACTIVITY);
    }

    private void gotoAuthFobKeyActivity(NewCarInfo newCarInfo) {
        Intent intent = new Intent(this, FobAuthQRCodeScanActivity.class);
        intent.putExtra("SelectedCar", newCarInfo);
        startActivityForResult(intent, REQUEST_CODE_AUTH_FOBKEY_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the car returned by the auth screen, not the one sent, goes to the key
        // lookup; a null result Intent leads to no further step. Any other result code cancels,
        // shows a toast and shows the list.
        if (requestCode == REQUEST_CODE_AUTH_SMS_ACTIVITY || requestCode == REQUEST_CODE_AUTH_FOBKEY_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    NewCarInfo newCarInfo = (NewCarInfo) data.getSerializableExtra("SelectedCar");
                    getVirtualKey(newCarInfo);     // 키 조회
                }
            } else {
                endProgress();
                toast(getString(R.string.msg_send_auth_sms_cancel));
                setListView();
            }
        }
    }

    private void getVirtualKey(final NewCarInfo newCarInfo) {
        Logger.e("SelectVehicleActivity", "getVirtualKey()");
        startProgress(R.string.connect);

        // Both callbacks continue to the detail request, so a key lookup error only leaves
        // virtualKeyInfo unset. checkVirtualKeyExpireTime then treats the car as having no digital
        // key.
        keystoneManager.getVirtualKey(newCarInfo.virtualKeyAssetId, new KeystoneCallback<VirtualKey[]>() {
            @Override
            public void Error(KeystoneException ex) {
                endProgress();
                Logger.i("SelectVehicleActivity", "getVirtualKey() Error");
                toastDebug("KeystoneManager getVirtualKey Error");
                getDkcCarDetail(newCarInfo);
            }

            @Override
            public void Success(VirtualKey[] virtualKeys) {
                Logger.i("SelectVehicleActivity", "getVirtualKey() Success virtualKeys length=" + virtualKeys.length);
                String deviceId = keystoneManager.getDeviceID();
                // Picks the key that belongs to this asset and this phone's device id from all
                // returned keys. When none matches, any earlier virtualKeyInfo on the car is kept.
                VirtualKey virtualKey = VirtualKeysUtil.getVirtualKeyByDeviceId(virtualKeys, newCarInfo.virtualKeyAssetId, deviceId);

                if (virtualKey != null) {
                    newCarInfo.virtualKeyInfo = virtualKey;
                }
                getDkcCarDetail(newCarInfo);
            }
        });
    }

    private void getDkcCarDetail(NewCarInfo newCarInfo) {
        Logger.e("SelectVehicleActivity", "getDkcCarDetail()");
        String keyOrCarId = newCarInfo.virtualKeyAssetId;
        final String keyType;

        // The detail is requested by virtual key asset id with type "V" when one exists. Otherwise
        // the CCSP car id is sent with type "C".
        if (TextUtils.isEmpty(keyOrCarId)) {
            keyOrCarId = newCarInfo.getCcspCarID();
            keyType = "C";
        } else {
            keyType = "V";
        }

        startProgress(R.string.connect);
        dkcProtocolManager.getCarDetailInfo(keyOrCarId, keyType, new RetrofitCallbackDkc<DkcCarDetailInfoResponse>(this) {
            @Override
            public void onFailure(Call<DkcCarDetailInfoResponse> call, Throwable t) {
                super.onFailure(call, t);
                endProgress();
                Logger.v("SelectVehicleActivity", "getCarDetail fail");
                dialogRetry();
            }

            @Override
            public void onResponse(Call<DkcCarDetailInfoResponse> call, Response<DkcCarDetailInfoResponse> response) {
                super.onResponse(call, response);

                if (response.code() == 200 || response.code() == 204) {
                    DkcCarDetailInfoResponse carDetailInfoResponse = response.body();
                    if (carDetailInfoResponse == null) {
                        endProgress();
                        dialogRetry();
                        return;
                    }
                    // Checked before the update, because updateVehicleInfoLocalDB_CCSP shows its
                    // own data-error dialog when the record is missing. This branch then only
                    // closes the progress indicator and stops the flow.
                    boolean hasLocalDb = getVehicleInfoLocalDB(ccspUserId, newCarInfo.getVirtualKeyAssetId(), newCarInfo.getCcspCarID()) != null;

                    //CCSP  차량정보 업데이트용
                    updateVehicleInfoLocalDB_CCSP(newCarInfo, carDetailInfoResponse);
                    if (!hasLocalDb) {
                        endProgress();
                        return;
                    }

                    // The VIN from the detail replaces the car's asset id when present. Later
                    // steps and the saved "selectedVin" then use the detail's value.
                    String vin = carDetailInfoResponse.getCarInfo().getVin();
                    if (!TextUtils.isEmpty(vin)) {
                        newCarInfo.setVirtualKeyAssetId(vin);
                    }
                    String carImageUrl = carDetailInfoResponse.getCarInfo().carImageUrl;
                    if (!TextUtils.isEmpty(carImageUrl)) {
                        newCarInfo.carImageUrl = carImageUrl; // 상세정보에 있는 이미지 url을 우선적으로 사용
                    }

                    checkVirtualKeyExpireTime(newCarInfo);
                } else {
                    endProgress();
                    Logger.v("SelectVehicleActivity", "getCarDetail" + response.code() + ", " + response.message());
                    dialogRetry();
                }
            }
        });
    }

    /**
     * Rebuilds both adapters on every call, splitting carInfo only by isOwner. Each click handler
     * indexes the list built in the same call, so positions stay aligned with what is shown.
     */
    private void setListView() {

        runOnUiThread(new Runnable() {
            List<NewCarInfo> ownCars = new ArrayList<>();
            List<NewCarInfo> sharedCars = new ArrayList<>();

            @Override
            public void run() {
                endProgress();
                findViewById(R.id.lin_full).setVisibility(View.VISIBLE);

                for (NewCarInfo carInfo : BluelinkApp.carListInfo) {
                    // Both branches write the same log line.
                    if (carInfo.virtualKeyAssetId != null) {
                        Logger.d("SelectVehicleActivity", "setListView() vehicleName=" + carInfo.getVehicleName() + " virtualKeyAssetId=" + carInfo.virtualKeyAssetId + " isOwner=" + carInfo.isOwner);
                    } else {
                        Logger.d("SelectVehicleActivity", "setListView() vehicleName=" + carInfo.getVehicleName() + " virtualKeyAssetId" + carInfo.virtualKeyAssetId + " isOwner=" + carInfo.isOwner);
                    }

                    if (carInfo.isOwner) {
                        ownCars.add(carInfo);
                    } else {
                        sharedCars.add(carInfo);
                    }
                }

                // A section with no cars is hidden entirely instead of showing an empty
                // RecyclerView.
                if (ownCars.size() == 0) {
                    findViewById(R.id.lin_MyCarList).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lin_MyCarList).setVisibility(View.VISIBLE);
                    myOwnAdapter = new SelectVehicleListAdapter(mContext, ownCars);
                    myOwnAdapter.setOnItemClickEventListener(new SelectVehicleListAdapter.OnItemClickEventListener() {
                        @Override
                        public void onItemClick(int position) {
                            selectedVehicle(ownCars.get(position));
                        }
                    });

                    rc_own_vehicle_list.setAdapter(myOwnAdapter);
                }

                if (sharedCars.size() == 0) {
                    findViewById(R.id.lin_get_shared_car_list).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lin_get_shared_car_list).setVisibility(View.VISIBLE);


                    sharedAdapter = new SelectVehicleListAdapter(mContext, sharedCars);
                    sharedAdapter.setOnItemClickEventListener(new SelectVehicleListAdapter.OnItemClickEventListener() {
                        @Override
                        public void onItemClick(int position) {
                            selectedVehicle(sharedCars.get(position));
                        }
                    });

                    rc_get_shared_list.setAdapter(sharedAdapter);
                }
            }
        });
    }

    private void goToMainActivity(NewCarInfo newCarInfo) {
        String className = SelectVehicleActivity.class.getSimpleName();
        Logger.e(className, "goToMainActivity()");

        // The chosen car becomes the app-wide selection before the recent ids are saved and the
        // activity changes.
        BluelinkApp.setSelectedCarInfo(newCarInfo);

        if (BluelinkApp.getSelectedCarInfo() == null) {
            Gson gson = new Gson();
            Logger.e("goToMainActivity()", "setSelectedCarInfo() \uc9c1\ud6c4 setSelectedCarInfo()\uac00 NULL!!!\nNewCarInfo : " + gson.toJson(newCarInfo));
        }
        if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
            Logger.d(className, "goToMainActivity() getSelectedCarInfo() assetId=" + BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id + "  getSelectedCarInfo() vin=" + BluelinkApp.getSelectedCarInfo().virtualKeyAssetId);
        }

        // These two preferences are what gotoNext reads to restore the recent car on the next
        // launch.
        preferenceUtil.setPreference("ccspCarId", newCarInfo.getCcspCarID());        // 최근에 선택된 차량 저장
        preferenceUtil.setPreference("selectedVin", newCarInfo.virtualKeyAssetId);            // 최근에 선택된 차량 저장 (디지털키용)
        ccspManager.setCarId(newCarInfo.getCcspCarID());

        // Until the "HelpPage" preference is "true", the help screen opens first regardless of
        // caller, so a caller waiting for a result sees this screen finish without RESULT_OK.
        if (!Boolean.parseBoolean(preferenceUtil.getPreference("HelpPage", "false"))) {
            Bundle bundle = new Bundle();
            bundle.putInt("enterActivity", 0);
            startActivity(HelpActivity.class, bundle);
            finish();
        } else {
            // When opened from MainActivity, RESULT_OK plus the updated shared selection tells it
            // the car changed, so no new MainActivity is started.
            if (nFromActivity != FROM_MAIN_ACTIVITY) {
                startActivity(MainActivity.class);
            } else {
                // MainActivity에서 차량을 선택하였으므로 원래 액티비티 복귀 (차량 변경 결과값을 전달하기 위함)
                setResult(RESULT_OK);
            }

            finish();
        }
    }

    /**
     * With a key, the key's validationPeriod.endTimestamp decides between the expiry dialog and
     * the main screen. Without a key, the flow goes to the registered-phone check.
     */
    private void checkVirtualKeyExpireTime(NewCarInfo newCarInfo) {
        Logger.e("SelectDeviceActivity", "checkVirtualKeyExpireTime()");
        if (newCarInfo.getVirtualKeyInfo() != null) {
            boolean isValidExpireDate = ServiceUtil.isValidExpireDate(newCarInfo.getVirtualKeyInfo().validationPeriod.endTimestamp);

            if (!isValidExpireDate) {
                logcat("\ud0a4 \uc720\ud6a8\uae30\uac04 \ub9cc\ub8cc , KEY id : " + newCarInfo.getVirtualKeyInfo().id);
                endProgress();

                // 만료되었으면 차량등록 화면으로 이동하도록
                Util.confirmDialog(mContext, getString(R.string.SelectVehicleActivity_KeyExpired),
                        v -> {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("KEY_FIRST_REGISTER_MODE", true);
                            startActivity(RegisterVehicleActivity.class, bundle);
                            finish();
                        },
                        new DialogOnCancelListener() {
                            @Override
                            public void dialogOnCancel(DialogInterface dialog) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("KEY_FIRST_REGISTER_MODE", true);
                                startActivity(RegisterVehicleActivity.class, bundle);
                                finish();
                            }
                        });
            } else {
                // 내 차량에 매핑된 키가 있다면 메인으로 이동 (디지털키가 활성화되어 있으며 만료시간이 아직 남아있을 때)
                logcat("\ub0b4 \ucc28\ub7c9\uc5d0 \ub9e4\ud551\ub41c \ud0a4\uac00 \uc788\ub2e4\uba74 \uba54\uc778\uc73c\ub85c \uc774\ub3d9, KEY assetId : " + newCarInfo.getVirtualKeyInfo().asset.id);
                goToMainActivity(newCarInfo);
            }
        } else {
            Logger.e(SelectVehicleActivity.class.getSimpleName(), "No have digitalKey");
            showThirdPhonePopup(newCarInfo);
        }
    }

    private void showThirdPhonePopup(NewCarInfo newCarInfo) {
        Logger.e(SelectVehicleActivity.class.getSimpleName(), "showThirdPhonePopup");
        // Status "6" or "7" shows a notice the user must confirm before going to the main screen.
        // Any other status, or null, goes there directly.
        if (newCarInfo.status != null &&
                (newCarInfo.status.equalsIgnoreCase("6") || newCarInfo.status.equalsIgnoreCase("7"))) {
            endProgress();
            Util.confirmDialog(mContext, getString(R.string.SelectVehicleActivity_AlreadyPhoneRegistered), v -> goToMainActivity(newCarInfo));
        } else {
            goToMainActivity(newCarInfo);
        }
    }

    /**
     * Confirming only backs out through onBackPressed; no request is sent again.
     */
    private void dialogRetry() {
        confirmDialog(getString(R.string.network_unknown_server_error),
                v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Opened from MainActivity, back reports RESULT_CANCELED so the caller knows no car was
        // chosen.
        if (nFromActivity == FROM_MAIN_ACTIVITY) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 로컬 DB에 차량 정보가 없으면 최초 등록한다.
     * ( ccspUserId, vin, carId ) 값이 키로 사용 됨
     */
    private void insertVehicleInfoLocalDB_CCSP(String ccspCarId, String vin) {
        // The lookup and the insert use the same (ccspUserId, vin, ccspCarId) triple. The record
        // stores the user and VIN, plus empty passive-action and status objects that later updates
        // fill in.
        if (getVehicleInfoLocalDB(ccspUserId, vin, ccspCarId) == null) {
            logcat("insertVehicleInfoLocalDB_CCSP(), local db \ucc28\ub7c9 \ucd5c\ucd08 \ub4f1\ub85d.");
            VehicleInfoLocalDB vidb = new VehicleInfoLocalDB();
            vidb.userId = ccspUserId;
            vidb.virtualKeyAssetId = vin;
            vidb.passiveActionPreference = new PassiveActionPreference();
            vidb.vehicleStatus = new VehicleStatusResultG2();

            //local db : create
            boolean result = setVehicleInfoLocalDB(ccspUserId, vin, ccspCarId, vidb);
            Logger.i("SelectVehicleActivity", "insertVehicleInfoLocalDB_CCSP() result : " + result + "\nccspUserId : " + ccspUserId + ", vin : " + vin + ", carId : " + ccspCarId);
        }
    }

    /**
     * 차량 상세 정보로 로컬 DB의 차량 정보와 시동 전 기본 설정값을 갱신한다.
     */
    private void updateVehicleInfoLocalDB_CCSP(NewCarInfo newCarInfo, DkcCarDetailInfoResponse carDetailInfo) {
        Logger.i("SelectVehicleActivity", "updateVehicleInfoLocalDB_CCSP()\nccspUserId : " + ccspUserId
                + ", vin : " + newCarInfo.getVirtualKeyAssetId() + ", CarId : " + newCarInfo.getCcspCarID());
        // Looks the record up with the car's current asset id. Since getDkcCarDetail runs this
        // before replacing the asset id with the detail VIN, the key is the one the merge inserted
        // with.
        VehicleInfoLocalDB vidb = getVehicleInfoLocalDB(ccspUserId, newCarInfo.getVirtualKeyAssetId(), newCarInfo.getCcspCarID());

        // A missing record is a data error; confirming the dialog logs the user out.
        if (vidb == null) {
            Logger.e("SelectVehicleActivity", "updateVehicleInfoLocalDB_CCSP(), vehicleInfoLocalDB is NULL");
            confirmDialog(getString(R.string.SelectVehicleActivity_DataError), v -> logout()); // 확인 버튼 누를 시 로그아웃
            return;
        }

        // The detail's VIN is preferred; the car's own asset id is the fallback, which may be
        // empty for CCSP-only cars.
        if (!TextUtils.isEmpty(carDetailInfo.getCarInfo().getVin())) {
            vidb.virtualKeyAssetId = carDetailInfo.getCarInfo().getVin();
        } else {
            vidb.virtualKeyAssetId = newCarInfo.virtualKeyAssetId;
        }

        vidb.tmuInfo = carDetailInfo.getTmuInfo();
        vidb.carInfo = carDetailInfo.getCarInfo();
        vidb.expiryInfo = carDetailInfo.expiryInfo;

        //차량 시동 전 설정값
        SpRemoteStart spRemote = new SpRemoteStart();

        if (carDetailInfo.getTmuInfo() != null) {
            spRemote.setHeating1(carDetailInfo.getTmuInfo().heating1);
        }

        // 기본 온도값 24도
        AirTempG2 airTemp = new AirTempG2();
        // The temperature unit type comes from TMU info, or 1 when there is none; the value is
        // always 24.0.
        airTemp.setValue(0, 24.0F, (vidb.tmuInfo == null) ? 1 : vidb.tmuInfo.hvacTempType);
        spRemote.setAirTemp(airTemp);   // default : 24

        spRemote.setAirCtrl(1);
        // Together with airCtrl 1 and a fresh SeatHeaterVentInfo, this sets the fixed defaults.
        // Only heating1 and the temperature unit depend on the vehicle.
        spRemote.setIgniOnDuration(10);
        spRemote.setSeatHeaterVentInfo(new SeatHeaterVentInfo());

        vidb.engineStartOption = spRemote;

        //local db Update
        setVehicleInfoLocalDB(ccspUserId, newCarInfo.getVirtualKeyAssetId(), newCarInfo.getCcspCarID(), vidb);
    }

}
