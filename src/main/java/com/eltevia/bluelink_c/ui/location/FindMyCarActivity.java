/*
 * Finds the selected car, converts its reported position to Baidu map coordinates and shows it as
 * a pin with the time of the last update. On creation, requestPincode picks one of three request
 * paths: CCSP with a stored control token (the PIN screen first if none is stored), CCS (always
 * behind the PIN screen) or DKC (when the car has a virtual key asset id). Each path stores its
 * result in mCarLocation, typeCarLocation and lastUpdateDate and then calls drawCarLocation, which
 * checks and converts the coordinates and places the marker. The Baidu and AMap buttons hand the
 * current mCarLocation to external navigation.
 */
package com.eltevia.bluelink_c.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.CarLocation;
import com.eltevia.bluelink_c.network.model.GPSDetailG1;
import com.eltevia.bluelink_c.network.model.GPSDetailG2;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.svm.SvmViewActivity;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindMyCarActivity extends BaseActivity {

    private static final double MAX_DISTANCE = 3000;

    private final double HEUNGSOO_LATITUDE = 39.988710;
    private final double HEUNGSOO_LONGITUDE = 116.432340;

    private LinearLayout lin_FindMyCarActivity_BaiduMap, lin_FindMyCarActivity_AMap, lin_FindMyCarActivity_LastUpdateTime;
    private TextView txt_FindMyCarActivity_LastUpdateTime_prefix, txt_FindMyCarActivity_LastUpdateTime_suffix;
    private Button btn_FindMyCarActivity_SVM;

    /**
     * Raw date text from the response ("Date" header or getHeaderDate()); parseHeaderDate turns it
     * into Shanghai local time for display.
     */
    private String lastUpdateDate;

    /**
     * Holds the raw response position until drawCarLocation replaces it with the converted one;
     * null means no usable result.
     */
    private LatLng mCarLocation;

    /**
     * Coordinate type reported by the server; -1 until a response arrives. drawCarLocation reads
     * it only for users whose UserType is not 0.
     */
    private int typeCarLocation = -1;

    // For Location
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Distinct codes let onActivityResult tell which PIN flow returned, and so whether a PIN must
     * be passed on (CCS) or only a stored token used (CCSP).
     */
    private static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
    private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;

    /**
     * Replaced with a fresh instance on every CCS request, so a repeated PIN entry never reuses an
     * earlier manager.
     */
    private ProtocolManager mProtocolManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_car);
        // initLayout both binds the views and starts the location request, so initProcess runs
        // while that request may still be pending.
        initLayout();
        initProcess();
    }

    @Override
    public void getInitializeParameter() {
    }

    @Override
    public void initLayout() {
        ((LinearLayout) findViewById(R.id.btn_Back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_FindMyCarActivity_SVM = findViewById(R.id.btn_FindMyCarActivity_SVM);
        btn_FindMyCarActivity_SVM.setOnClickListener(btListener);

        lin_FindMyCarActivity_BaiduMap = findViewById(R.id.lin_FindMyCarActivity_BaiduMap);
        lin_FindMyCarActivity_BaiduMap.setOnClickListener(btListener);

        lin_FindMyCarActivity_AMap = findViewById(R.id.lin_FindMyCarActivity_AMap);
        lin_FindMyCarActivity_AMap.setOnClickListener(btListener);

        lin_FindMyCarActivity_LastUpdateTime = findViewById(R.id.lin_FindMyCarActivity_LastUpdateTime);

        txt_FindMyCarActivity_LastUpdateTime_prefix = findViewById(R.id.txt_FindMyCarActivity_LastUpdateTime_prefix);
        txt_FindMyCarActivity_LastUpdateTime_suffix = findViewById(R.id.txt_FindMyCarActivity_LastUpdateTime_suffix);

        // Called last so that every view field used by the response handlers is already bound.
        requestPincode();
    }

    @Override
    public void initProcess() {
        TmuInfo info = DBUtils.getTmuInfo(this);

        // The SVM button shows only when the TMU reports svm == 1 and the vehicle is a BLE type;
        // any other svm value hides it.
        if(info.svm == 1) {
            btn_FindMyCarActivity_SVM.setVisibility(ServiceUtil.isBleVehicleType(this) ? View.VISIBLE : View.GONE);
        } else {
            btn_FindMyCarActivity_SVM.setVisibility(View.GONE);
        }
    }

    private void requestPincode() {
        Logger.i("VehicleStatus", "GENERAL Vehicle GENERAL FindMyCar");

        // Path choice: TMS control gives CCSP or CCS; without it, only a car with a virtual key
        // asset id can be located, and any other car gets a dialog that closes the screen.
        if (ServiceUtil.isTMSControlAvailable(this)) {
            if (BluelinkApp.isCCSP()) {
                // An empty stored control token sends the user to the PIN screen; the CCSP branch
                // of onActivityResult then calls findMyCarCCSP again.
                if (preferenceUtil.getPreference("controlToken").equals("")) {
                    // 컨트롤 토큰 없으면 리모트 팝업
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                } else {
                    findMyCarCCSP();
                }
            } else {
                // for CCS, 리모트 팝업
                startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
            }
        } else {
            if (BluelinkApp.getSelectedCarInfo() != null && !TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId())) {
                findMyCarDKC();
            } else {
                confirmDialog(String.format(getString(R.string.no_subscribe_bluelink_service), AppConfig.getAppName()), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling either PIN screen closes this activity, since no location can be requested
        // without it.
        if (requestCode == REQUEST_CODE_CCS_CREDENTIAL) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // CCS needs the PIN itself in the request, so it is read from the result
                    // extras; CCSP relies on the token stored during PIN entry instead.
                    String pin = data.getStringExtra("KEY_PIN_NUMBER");
                    findMyCarCCS(pin);
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_CCSP_CREDENTIAL) {
            if (resultCode == RESULT_OK) {
                findMyCarCCSP();
            } else {
                finish();
            }
        }
    }

    private void findMyCarCCS(String pinCode) {
        startProgress(R.string.carfinder_find_car);

        mProtocolManager = null;
        mProtocolManager = new ProtocolManager();
        mProtocolManager.carFinder(mContext, mCarLocationListner, INetworkActionCode.N_CAR_FINDER, pinCode);
    }

    private void findMyCarCCSP() {
        startProgress(R.string.carfinder_find_car);
        // The token is read again here, not passed in, so a token saved by the PIN screen is
        // picked up after a re-prompt.
        String controlToken = preferenceUtil.getPreference("controlToken");
        ccspManager.findMyCar(controlToken, new Callback<GPSDetailG2>() {

            @Override
            public void onFailure(Call<GPSDetailG2> call, Throwable t) {
                endProgress();

                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call<GPSDetailG2> call, Response<GPSDetailG2> response) {
                endProgress();
                updateRemoteTimeStamp();

                // Both 200 and 204 count as success, but only when a body is present; a 204
                // without a body falls through to the null case.
                if ((response.code() == 200 || response.code() == 204) && response.body() != null) {
                    GPSDetailG2 gpsDetailG2 = response.body();
                    mCarLocation = new LatLng(gpsDetailG2.getCoord().getLat(), gpsDetailG2.getCoord().getLon());
                    typeCarLocation = gpsDetailG2.getCoord().getType();
                    lastUpdateDate = response.headers().get("Date");
                } else if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
                    startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
                    return;
                } else {
                    // Clearing the location makes drawCarLocation show the GPS-unavailable dialog,
                    // which closes the screen.
                    mCarLocation = null;
                }

                drawCarLocation();
            }
        });
    }

    private void findMyCarDKC() {
        startProgress(R.string.carfinder_find_car);

        // Device id and user uid are set on the shared DkcProtocolManager instance before each
        // request, since getCarLocation is called on that same instance.
        DkcProtocolManager.getInstance().setDeviceId(keystoneManager.getDeviceID());
        DkcProtocolManager.getInstance().setUserUId(preferenceUtil.getPreference("ccspUID"));

        String virtualKeyAssetId = BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId();
        // An empty virtual key id falls back to the CCSP car id with asset type "C"; a non-empty
        // one is sent with type "V".
        String assetType = "";
        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = BluelinkApp.getSelectedCarInfo().getCcspCarID();
            assetType = "C";
        } else {
            assetType = "V";
        }

        DkcProtocolManager.getInstance().getCarLocation(virtualKeyAssetId, assetType, new RetrofitCallbackDkc<CarLocation>(this, true) {

            @Override
            public void onFailure(Call<CarLocation> call, Throwable t) {
                super.onFailure(call, t);

                endProgress();

                confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call<CarLocation> call, Response<CarLocation> response) {
                endProgress();

                super.onResponse(call, response);

                updateRemoteTimeStamp();

                CarLocation location = response.body();
                // On success the user is first warned that the position may be inexact, with the
                // formatted last-update time appended only when the Date header is present.
                if ((response.code() == 200 || response.code() == 204) && location != null) {
                    mCarLocation = new LatLng(location.getLat(), location.getLon());
                    typeCarLocation = location.getType();
                    lastUpdateDate = response.headers().get("Date");
                    String alert = getString(R.string.MGS_LOCATION_RESULT_NOT_SURE_EXACT);
                    
                    if (!TextUtils.isEmpty(lastUpdateDate)) {
                        alert = String.format("%s\n(%s : %s)", alert, getString(R.string.Common_LastUpdate), parseHeaderDate(lastUpdateDate));
                    }

                    Util.confirmDialog(mContext, alert);
                } else {
                    mCarLocation = null;
                }

                drawCarLocation();
            }
        });
    }

    private void drawCarLocation() {
        initMapView();

        // Rejects a null position, exactly (0, 0) and anything on or beyond the limits: latitude
        // 90.0 or longitude -180.0 is rejected as well as 95.0.
        if (mCarLocation == null || (mCarLocation.latitude == 0 && mCarLocation.longitude == 0) ||
                90 <= mCarLocation.latitude || -90 >= mCarLocation.latitude ||
                180 <= mCarLocation.longitude || -180 >= mCarLocation.longitude) {
            showMessageDialog(R.string.gps_disable_noti_02);
            return;
        }

        CoordinateConverter cc = new CoordinateConverter();
        // UserType defaults to "0" when unset; a stored value that is not an integer makes
        // parseInt throw.
        String userType = preferenceUtil.getPreference("UserType", "0");
        int userTypeInt = Integer.parseInt(userType);
        TmuInfo tmuInfo = DBUtils.getTmuInfo(this);
        int navigation = tmuInfo.navigation;
        Logger.i("tmuInfo.navigation " + tmuInfo.navigation);

        // 차량 위치 좌표 변환
        if(userTypeInt == 0) {
            Logger.i("Convert Coordinate for GEN1 " + navigation + ", " + typeCarLocation);
            // For UserType 0 the position is always converted: from GPS when the TMU navigation
            // flag is 0, otherwise from COMMON.
            if (navigation == 0) {
                cc.from(CoordinateConverter.CoordType.GPS);
            } else {
                cc.from(CoordinateConverter.CoordType.COMMON);
            }

            cc.coord(mCarLocation);
            mCarLocation = cc.convert();
        } else {
            Logger.i("Convert Coordinate for GEN2 " + navigation + ", " + typeCarLocation);
            // For other users only type 2 is converted from COMMON; every other type is drawn
            // exactly as received.
            if (typeCarLocation == 2) {
                cc.from(CoordinateConverter.CoordType.COMMON);
                cc.coord(mCarLocation);
                mCarLocation = cc.convert();
            }
        }

        // The marker is placed before the update-time row is filled, so a failure in formatting
        // the time still leaves the pin on the map.
        try {
            drawPOI(R.drawable.pin_findmycar, mCarLocation);

            lin_FindMyCarActivity_LastUpdateTime.setVisibility(View.VISIBLE);
            txt_FindMyCarActivity_LastUpdateTime_prefix.setText(getString(R.string.Common_LastUpdate));
            txt_FindMyCarActivity_LastUpdateTime_suffix.setText(parseHeaderDate(lastUpdateDate));
        } catch (Exception e) {
        }
    }

    private View.OnClickListener btListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks are routed by view id; all three clickable views share this one listener.
            switch (v.getId()) {
                case R.id.btn_FindMyCarActivity_SVM:
                    startActivity(SvmViewActivity.class);
                    finish();
                    break;
                case R.id.lin_FindMyCarActivity_BaiduMap:
                    // Navigation needs a position, so a tap before a result arrives, or after a
                    // failed request, does nothing.
                    if (mCarLocation != null) {
                        Util.startNavigation(mContext, Util.Navigation.BAIDUMAP, mCarLocation.latitude, mCarLocation.longitude);
                    }
                    break;
                case R.id.lin_FindMyCarActivity_AMap:
                    if (mCarLocation != null) {
                        // BAIDU좌표를 AMAP에서 네비하면 위치가 틀어짐(좌표 수정 필요)
                        CoordinateConverter cc = new CoordinateConverter();
                        // The shown position was produced by the Baidu converter in
                        // drawCarLocation, so it is converted again from BD09LL before it goes to
                        // AMap.
                        cc.from(CoordinateConverter.CoordType.BD09LL);
                        cc.coord(new LatLng(mCarLocation.latitude, mCarLocation.longitude));
                        LatLng chnConvertedLocation = cc.convert();
                        Util.startNavigation(mContext, Util.Navigation.AMAP, chnConvertedLocation.latitude, chnConvertedLocation.longitude);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // mMapView is only set once drawCarLocation has run, so these lifecycle calls must allow
        // for null when no result came back.
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    /**
     * Receives the CCS carFinder result; resultCode picks between drawing the car, the SMS change
     * screen, a forced logout, or closing the screen.
     */
    private IProtocolRequestListener mCarLocationListner = new IProtocolRequestListener() {

        @Override
        public void onComplete(int resultCode, Object object, String msg) {
            endProgress();

            switch (resultCode) {
                // 0 and 204 are the success codes; a null object there is reported as a failed
                // request and closes the screen.
                case 0:
                case 204:
                    if (object == null) {
                        // 차량위치정보 업데이트 에러 처리
                        Util.confirmDialog(mContext, getString(R.string.req_fail), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // 차량위치정보 업데이트 성공 처리

                        // UI Draw
                        String userType = preferenceUtil.getPreference("UserType", "0");
                        int userTypeInt = Integer.parseInt(userType);

                        if (userTypeInt == 0) {
                            GPSDetailG1 gpsDetailG1 = (GPSDetailG1) object;

                            // Generation 1 coordinates come as getLa()/getLo() values scaled by
                            // this fixed factor; the type is then set to 2, which drawCarLocation
                            // ignores for UserType 0.
                            mCarLocation = new LatLng(gpsDetailG1.getCoord().getLa() * 1.0000000116860974e-07,
                                    gpsDetailG1.getCoord().getLo() * 1.0000000116860974e-07);
                            typeCarLocation = 2;
                            lastUpdateDate = gpsDetailG1.getHeaderDate();
                        } else {
                            GPSDetailG2 gpsDetailG2 = (GPSDetailG2) object;
                            mCarLocation = new LatLng(gpsDetailG2.getCoord().getLat(), gpsDetailG2.getCoord().getLon());
                            typeCarLocation = gpsDetailG2.getCoord().getType();
                            lastUpdateDate = gpsDetailG2.getHeaderDate();
                        }

                        drawCarLocation();
                    }

                    break;

                // After the dialog, 450 leads to ChangeSMSActivity and closes this screen.
                case 450:
                    CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(FindMyCarActivity.this, ChangeSMSActivity.class));
                            finish();
                        }
                    });
                    break;

                case 455:
                    CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 자동 로그인 해제 후 로그인 화면으로 이동
                            UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
                            // 455 turns auto-login off for the selected user id, writes the record
                            // back, and only then opens the login screen.
                            userInfoLocalDB.autoLogin = false;
                            setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfoLocalDB);
                            startActivity(new Intent(FindMyCarActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    break;

                // Any other code shows the center dialog for that code and closes the screen when
                // dismissed.
                default:
                    CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    break;
            }
        }
    };

    /* ================
     * For Location
     * ================ */
    protected void showMessageDialog(int resId) {
        // Every dialog opened through here closes the activity on confirm.
        Util.confirmDialog(mContext, getString(resId), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on each drawCarLocation call, binding the view and resetting zoom to 12 before drawPOI
     * animates to the car.
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12);
        mBaiduMap.setMapStatus(msu);
    }

    private void drawMyPOI(LatLng loc) {
        MyLocationData locData = new MyLocationData.Builder()
                .direction(100).latitude(loc.latitude)
                .longitude(loc.longitude).build();
        mBaiduMap.setMyLocationData(locData);
    }

    private void drawPOI(int resourceId, LatLng loc) {

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resourceId);
        OverlayOptions option = new MarkerOptions().position(loc).icon(bitmap);
        mBaiduMap.addOverlay(option);

        // Centers on the marker at zoom 15, closer than the zoom 12 set by initMapView.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(loc, 15);
        mBaiduMap.animateMapStatus(msu);
    }

    /**
     * Parses an HTTP-style date in a US locale and rewrites it as "yyyy.MM.dd HH:mm" in Shanghai
     * time: a header time of 02:30 GMT becomes 10:30 on the same day. Returns null when the text
     * does not parse.
     */
    private String parseHeaderDate(String date) {
        // Square brackets are stripped first, since the parser expects the bare date text.
        String localDate = date.replace("[", "").replace("]", "");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        SimpleDateFormat originalFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // 들어오는 원본 시간 포맷은 Locale.US 설정후 파싱 하도록 한다.

        SimpleDateFormat formateDate = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Only the output format gets the Shanghai zone; the input zone comes from the zone name
        // in the parsed text.
        formateDate.setTimeZone(tz);

        String resultDate = null;
        try {
            Date parsedDate = originalFormat.parse(localDate);
            resultDate = formateDate.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }
}
