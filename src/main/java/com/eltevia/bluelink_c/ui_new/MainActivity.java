/*
 * Drives the main vehicle screen: from the stored TMU and car records it builds the remote-command
 * list, the bottom menu buttons, a status panel with range, fuel and battery gauges and a fault
 * pager, and the BLE key icon. A tapped command is kept in currentInstruction and routed to BLE
 * actions through keystoneManager, to CCSP calls through ccspManager with a stored control token,
 * or to CCS calls through ProtocolManager once a PIN returns in onActivityResult. Status replies
 * are saved with DBUtils and read back by bindVehicleStatusPanel. Creation, a new intent and a
 * confirmed vehicle switch run getInitializeParameter, initLayout and initProcess in that order.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.layout.AutoCareAdapter2;
import com.eltevia.bluelink_c.custom.layout.AutoCareViewPager;
import com.eltevia.bluelink_c.model.AutoCareItem;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.CarInfo;
import com.eltevia.bluelink_c.network.model.CoordG2;
import com.eltevia.bluelink_c.network.model.DistanceTypeG2;
import com.eltevia.bluelink_c.network.model.DrvDistance;
import com.eltevia.bluelink_c.network.model.DtcAutocareStatus;
import com.eltevia.bluelink_c.network.model.RangeByFuel;
import com.eltevia.bluelink_c.network.model.RemoteServiceOption;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.SvmPollingRequest;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.SharingActivity;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.ev.OSc_ChargingClimateSettings;
import com.eltevia.bluelink_c.ui.ev.ReserveChargeActivity;
import com.eltevia.bluelink_c.ui.ev.ReserveChargeAirConditionActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.vehiclestatus.VehicleStatusActivity;
import com.eltevia.bluelink_c.ui.widget.GradationTextView;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.Instruction;
import com.eltevia.bluelink_c.ui.widget.discretescrollview.InstructionAdapter;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Works through inherited members such as keystoneManager, ccspManager, protocolManager,
 * preferenceUtil and mContext. Many methods here read BluelinkApp.getSelectedCarInfo() and tmuInfo
 * directly, so they assume a selected car and a loaded TMU record.
 */
public class MainActivity extends BaseActivity {

	private static final String FAKE_BLUELINEK_EXPIRED_DATE = "2020123123590000";

	/**
	 * Request codes tell results apart in onActivityResult, so each must stay distinct from the
	 * others. USER_PROFILE, AIR_CONDITIONING, CALIBRATION, FIND_MY_CAR and SVM are accepted there
	 * but need no follow-up work.
	 */
	private final static int REQUEST_CODE_PASSWORD = 13120;
	private final static int REQUEST_CODE_CCSP_CREDENTIAL = 13130;
	private final static int REQUEST_CODE_ENGINE_START_OPTION = 13140;
	private final static int REQUEST_CODE_USER_PROFILE = 13150;
	private final static int REQUEST_CODE_AIR_CONDITIONING = 13151;
	private final static int REQUEST_CODE_CALIBRATION = 13152;
	private final static int REQUEST_CODE_VEHICLE_STATUS = 13153;
	private final static int REQUEST_CODE_FIND_MY_CAR = 13160;
	private final static int REQUEST_CODE_SVM = 13161;
	private final static int REQUEST_CODE_SELECT_VEHICLE = 13162;

	/**
	 * vehicleType comes from ServiceUtil.getVehicleType(tmuInfo) and picks the charging screen in
	 * inquiryCharge. serverType 0 selects the GEN1 status panel and the FAVORITES button; any
	 * other value selects the GEN2 panel.
	 */
	int vehicleType;
	int vehicleStyle;
	int serverType;
	/**
	 * Engine and climate options sent with start commands. They are filled by
	 * getEngineStartOption, and bleEngineStart, engineStart_CCSP and popupAirCondition dereference
	 * them, so every path to those calls loads the options first.
	 */
	private SpRemoteStart m_spRemoteStart;
	/**
	 * PIN returned by PinInputActivity under REQUEST_CODE_PASSWORD and passed to every CCS
	 * ProtocolManager command.
	 */
	private String mPinNumber_CCS;

	/**
	 * Refreshed from the "controlToken" preference at the start of performRemoteControl_CCSP, so a
	 * token saved by the PIN screen is used on the next dispatch.
	 */
	private String mControlToken;
	/**
	 * Built in getInitializeParameter and read by initBottomButtons, which is why
	 * getInitializeParameter must run before initLayout.
	 */
	private List<MainMenuActionEnum> buttonActions;

	/*
	 * Layout
	 */
	private LinearLayout lin_MainActivity_BLE;
	private ImageView img_MainActivity_BLE;
	private LinearLayout lin_StatusPanel_KeyExpireDate;
	private LinearLayout lin_StatusPanel_KeyExpireDate_GEN1;
	private LinearLayout lin_remote_list;

	/**
	 * Custom scrollbar thumb; makeRemoteControlButton sets its width from the visible share of the
	 * list and moves its left margin as the list scrolls.
	 */
	private View inner_scrollbar;
	private RecyclerView rcl_MainActivity;
	private LinearLayout container_MainActivity_ScrollStatus;
	private LinearLayout lin_MainActivity_CarName;
	private LinearLayout lin_MainActivity_CarListPopup;
	/**
	 * Transparent overlay made visible for 1600 ms after a command tap. Its own click listener
	 * absorbs taps so a second command cannot be started during that window.
	 */
	private View lin_MainActivity_BlockClick;

	private TextView tv_GEN1_BluelinkUvo;
	private TextView tv_GEN2_BluelinkUvo;

	private TextView txt_StatusPanel_CarNumber;
	private ImageView img_Main_CarBg;
	private ImageView img_gen1_CarBg;
	private CarInfo carInfo;
	private TmuInfo tmuInfo;
	private InstructionAdapter instructionAdapter;

	private LinearLayout lin_StatusPanel_Center_NoInfo;
	private LinearLayout lin_StatusPanel_Center_Info;
	private GradationTextView txt_StatusPanel_Info_Range;
	private GradationTextView txt_StatusPanel_Info_Unit;
	private TextView txt_StatusPanel_Info_VirtualKeyExpire;
	private TextView txt_StatusPanel_ExpireInfo_GEN1;
	private ImageView iv_Second_Date_Panel;
	private TextView txt_StatusPanel_CarName;

	private LinearLayout lin_StatusPanel_Gen1;
	private LinearLayout lin_StatusPanel_Gen2;

	private TextView tv_label_expired_date;
	private TextView tv_label_expired_date_GEN1;

	// 차량주행 상태, Error Information
	private LinearLayout lin_StatusPanel_ErrorInfo;
	private ImageView iv_errorinfo_left, iv_errorinfo_right;
	private AutoCareViewPager vp_autocares;
	/**
	 * Kept so bindErrorPanel can remove the previous page listener before adding a new one;
	 * without this every status refresh would stack another listener on the pager.
	 */
	private ViewPager.OnPageChangeListener mAutoCarePageListener;

	// 차량주행 상태, 연료 및 배터리 게이지
	private LinearLayout lin_StatusPanel_FuelStatus;
	private LinearLayout lin_StatusPanel_BatteryStatus;
	private ImageView img_StatusPanel_FuelStatus;
	private ImageView img_StatusPanel_BatteryStatus;
	private TextView txt_StatusPanel_FuelPercent;
	private TextView txt_StatusPanel_BatteryPercent;
	private LinearLayout lin_StatusPanel_FuelGraph;
	private RelativeLayout lin_StatusPanel_BatteryGraph10;
	private LinearLayout lin_StatusPanel_BatteryGraph20;
	private TextView txt_StatusPanel_LastUpdateTime;
	private LinearLayout lin_RefreshStatus;

	/**
	 * The command chosen by the user. It survives the round trip through PinInputActivity and is
	 * read by the BLE, CCS and CCSP dispatchers. Refusal paths and action callbacks set it back to
	 * null.
	 */
	private Instruction currentInstruction;

	/**
	 * NO_INFO shows the no-data block, INFO shows range data and hides faults, and ERROR shows the
	 * fault pager in place of both.
	 */
	private enum PanelStatus {
		NO_INFO, INFO, ERROR;
	}

	/**
	 * Stored as the tag of lin_MainActivity_BLE. The icon click handler and onAssetDisconnected
	 * read the tag back to decide the next state, so every icon setter must set it.
	 */
	private enum BleIcon {
		FADING, CONNECTING, CONNECTED, AUTHENTICATED, DISCONNECTED;
	}

	/**
	 * Returns "0" when the telephony service reports an empty or null id, and null when there is
	 * no telephony service or the call throws, for example when getDeviceId is refused for lack of
	 * permission.
	 */
	public String getDeviceIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		if (telephonyManager != null) {
			try {
				deviceId = telephonyManager.getDeviceId();
				if (deviceId == null || deviceId.length() == 0)
					deviceId = "0";
			} catch (Exception exception) {
				LogUtils.errorLogcat("getDeviceIMEI", "에러났음", exception);
			}
		}
		return deviceId;
	}

	/**
	 * Loads TMU and car records from the database and derives serverType, vehicleType and
	 * vehicleStyle. tmuInfo is dereferenced right away, so a stored TMU record is a precondition.
	 * It also saves serverType under "UserType" and builds the bottom-button list.
	 */
	@Override
	public void getInitializeParameter() {
		tmuInfo = DBUtils.getTmuInfo(mContext);
		carInfo = DBUtils.getCarInfo(mContext);

		serverType = tmuInfo.getServerType();
		vehicleType = ServiceUtil.getVehicleType(tmuInfo);
		vehicleStyle = ServiceUtil.getVehicleStyle(carInfo);

		preferenceUtil.setPreference("UserType", String.valueOf(serverType));
		Logger.d("MainActivity", "onCreate() , BluelinkApp.isCCSP() : " + BluelinkApp.isCCSP()
				+ " serverType :" + serverType + " vehicleType :" + vehicleType + " vehicleStyle :" + vehicleStyle);
		buttonActions = getMainBottomButtonList();
	}

	@Override
	public void initLayout() {
		/*
		 * 블루투스 이미지 초기화
		 */
		lin_MainActivity_BLE = findViewById(R.id.lin_MainActivity_BLE);
		img_MainActivity_BLE = findViewById(R.id.img_MainActivity_BLE);
		lin_StatusPanel_KeyExpireDate = findViewById(R.id.lin_StatusPanel_KeyExpireDate);
		lin_StatusPanel_KeyExpireDate_GEN1 = findViewById(R.id.lin_StatusPanel_KeyExpireDate_GEN1);
		lin_remote_list = findViewById(R.id.lin_remote_list);
		rcl_MainActivity = findViewById(R.id.rcl_MainActivity);
		container_MainActivity_ScrollStatus = findViewById(R.id.container_MainActivity_ScrollStatus);
		inner_scrollbar = findViewById(R.id.inner_scrollbar);

		tv_GEN1_BluelinkUvo = findViewById(R.id.tv_GEN1_BluelinkUvo);
		tv_GEN2_BluelinkUvo = findViewById(R.id.tv_GEN2_BluelinkUvo);
		tv_GEN1_BluelinkUvo.setText(AppConfig.getAppName()+"!");
		tv_GEN2_BluelinkUvo.setText(AppConfig.getAppName()+"!");

		// The order matters: initStatusPanel finds the gauge and expiry views that initProcess and
		// setVehicleNameAndType write to later, and initBottomButtons needs buttonActions from
		// getInitializeParameter.
		initSlideMenu(R.id.lin_MenuButton);// 왼쪽 메뉴바 설정
		initStatusPanel();
		initCommandButtonView();
		initBottomButtons();
		setLeftSlideMenu();

		// The BLE icon is shown only for CCSP accounts whose selected car is a BLE vehicle type
		// and has virtual-key info. Any exception in this block, such as a missing selected car,
		// ends every activity in the task and restarts at LoginActivity.
		try{
			// ble 사용 중인 차량이 아니면, DKC 에 접근하지 않는다.
			if (BluelinkApp.isCCSP() && ServiceUtil.isBleVehicleType(mContext)
					&& BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				// An already authenticated connection just gets its icon. Otherwise a connection
				// is started unless the power-saving flag is set; onResume shows a dialog for that
				// flag and clears it when the user confirms.
				if (keystoneManager.currentConnectionState == ConnectionState.ASSET_AUTHENTICATED) {
					setBleIconAuthenticated();
				} else {
					if (!DBUtils.getPowerSavingReceived(this)) {
						enableBle();
					}
				}
			} else {
				Logger.i("MainActivity", "bleFunc : " + ServiceUtil.isBleVehicleType(mContext) + ", "
						+ "call disableBLE()");
				// For CCSP accounts without a usable key, any BLE session is torn down so no
				// connection to this car stays open.
				if (BluelinkApp.isCCSP() && keystoneManager != null) {
					disableBLE();
				}
				lin_MainActivity_BLE.setVisibility(View.GONE);

			}
		}catch (Exception e){
			e.printStackTrace();
			finishAffinity();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		// A null tag counts as not DISCONNECTED, so tapping before any icon state is set
		// disconnects instead of connecting. Tapping a DISCONNECTED icon reconnects; any other
		// state disconnects and shows the disconnected icon.
		lin_MainActivity_BLE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BleIcon connectState = (BleIcon) lin_MainActivity_BLE.getTag();
				logcat("BLE 아이콘 클릭함 keystoneManager.currentConnectionState= "
						+ keystoneManager.currentConnectionState + " connectState=" + connectState);

				if (connectState == BleIcon.DISCONNECTED) {
					enableBle();
				} else {
					disableBLE();
					setBleIconDisconnected();
				}
			}
		});

		//[ CarBackground User Image
		img_Main_CarBg = findViewById(R.id.img_Main_CarBg);
		img_gen1_CarBg = findViewById(R.id.img_gen1_CarBg);

		ImageView img_CarSelect = findViewById(R.id.img_MainActivity_CarSelect);
		lin_MainActivity_CarName = findViewById(R.id.lin_MainActivity_CarName);
		lin_MainActivity_CarListPopup = findViewById(R.id.lin_MainActivity_CarListPopup);
		lin_MainActivity_CarListPopup.setVisibility(View.GONE);
		// The vehicle name opens the selector only when more than one car is listed; with zero or
		// one car the selector arrow is hidden and the name does not respond to taps.
		if (BluelinkApp.carListInfo != null && BluelinkApp.carListInfo.size() > 1) {
			lin_MainActivity_CarName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BluelinkApp.carListInfo.size() > 1) {

						// Before switching cars the remote-command timestamp is reset and BLE is
						// disconnected, because the key session belongs to the current car. A
						// RESULT_OK reply re-runs the full initialization for the new selection.
						resetRemoteTimeStamp();
						disableBLE();
						Intent intent = new Intent(MainActivity.this, SelectVehicleActivity.class);
						intent.putExtra("EXTRA_FROM_ACTIVITY", 11);
						startActivityForResult(intent, REQUEST_CODE_SELECT_VEHICLE);
					}
				}
			});
		} else {
			img_CarSelect.setVisibility(View.GONE);
		}

		lin_MainActivity_BlockClick = findViewById(R.id.lin_MainActivity_BlockClick);
		// The listener only logs, which is enough to consume taps while the overlay is visible.
		lin_MainActivity_BlockClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logcat("키 블록중...");
			}
		});

		setDynamicMargins();
	}

	private void makeCarSelectPanel() {
		RelativeLayout.LayoutParams infoParam = (RelativeLayout.LayoutParams) lin_MainActivity_CarListPopup
				.getLayoutParams();
		int topMargin = findViewById(R.id.rel_MainLayout_Top).getHeight() + lin_MainActivity_CarName.getHeight();
		infoParam.topMargin = topMargin;
		lin_MainActivity_CarListPopup.setLayoutParams(infoParam);
		lin_MainActivity_CarListPopup.setVisibility(View.VISIBLE);
	}

	/**
	 * Each spacer gets 0.7 percent of displayHeight, rounded and treated as dp. For example, a
	 * displayHeight of 2000 gives round(14.0) = 14, and Util.dpToPx(14) becomes the top margin of
	 * all three spacers.
	 */
	private void setDynamicMargins() {
		((ViewGroup.MarginLayoutParams) findViewById(R.id.margin_distance).getLayoutParams()).topMargin = Util
				.dpToPx((int) Math.round(displayHeight * 0.007));
		((ViewGroup.MarginLayoutParams) findViewById(R.id.margin_gen1).getLayoutParams()).topMargin = Util
				.dpToPx((int) Math.round(displayHeight * 0.007));
		((ViewGroup.MarginLayoutParams) findViewById(R.id.margin_noinfo).getLayoutParams()).topMargin = Util
				.dpToPx((int) Math.round(displayHeight * 0.007));
		Logger.i("Set Margins = " + (int) Math.round(displayHeight * 0.007) + "dp");
	}

	/**
	 * Picks the GEN1 or GEN2 status panel. GEN1 (serverType 0) shows only the expiry date; under
	 * AppConfig.isUvo it also hides the last-update row and its divider. GEN2 asks for the latest
	 * vehicle status, which fills the panel when the reply arrives.
	 */
	@Override
	public void initProcess() {
		Logger.e("Main", "initProcess() " + "serverType=" + serverType + " DeviceType="
				+ ServiceUtil.getVehicleType(mContext));

		if (AppConfig.isUvo)
			lin_StatusPanel_KeyExpireDate_GEN1.setVisibility(View.GONE);

		if (serverType == 0) {
			lin_StatusPanel_Gen1.setVisibility(View.VISIBLE);
			lin_StatusPanel_Gen2.setVisibility(View.GONE);
			setKeyExpireDate();
			if (AppConfig.isUvo) {
				findViewById(R.id.lin_StatusPanel_LastUpdateTime).setVisibility(View.GONE);
				findViewById(R.id.line_StatusPanel).setVisibility(View.GONE);
			}
		} else {
			lin_StatusPanel_Gen1.setVisibility(View.GONE);
			lin_StatusPanel_Gen2.setVisibility(View.VISIBLE);
			getLatestVehicleStatus();
		}

		setVehicleNameAndType();
	}

	/**
	 * One listener serves the detail button, the refresh button and both fault-pager arrows,
	 * switching on the view id.
	 */
	private View.OnClickListener mStatusPanelBtListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.lin_StatusPanel_GoDetail:
				// The detail screen opens only when a click is allowed and no remote command is
				// still pending. It receives vehicleStyle and reports back under
				// REQUEST_CODE_VEHICLE_STATUS, which rebinds the panel from the database.
				if (isClickAllowed()) {
					if (isRemoteCommandAllowed()) {
						Bundle bundle = new Bundle();
						bundle.putInt("KEY_VEHICLE_TYPE", vehicleStyle);
						startActivityForResult(VehicleStatusActivity.class, REQUEST_CODE_VEHICLE_STATUS, bundle);
					} else {
						toast_Long(getResources().getString(R.string.remote_control_wait));
					}
				}
				break;
			case R.id.lin_RefreshStatus:
				// A manual refresh asks for a live status through CCSP or CCS, depending on the
				// account type; it never uses BLE or DKC.
				if (BluelinkApp.isCCSP()) {
					getVehicleStatus_CCSP();
				} else {
					getVehicleStatus_CCS();
				}
				break;

			case R.id.iv_errorinfo_left:
				// The arrows step the pager by one page. ViewPager clamps the index, so tapping
				// left on the first page or right on the last page stays put.
				vp_autocares.setCurrentItem(vp_autocares.getCurrentItem() - 1, true);
				break;

			case R.id.iv_errorinfo_right:
				vp_autocares.setCurrentItem(vp_autocares.getCurrentItem() + 1, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared result handler for every CCS command. nRet 0 or 204 counts as success and shows the
	 * success dialog; any other code goes to CommonCenterDialog.EnhancedSuccess, which presents
	 * the code to the user.
	 */
	private IProtocolRequestListener mCCSRemoteCallback = new IProtocolRequestListener() {

		@Override
		public void onComplete(int nRet, Object returnValue, String message) {
			endProgress();

			if (nRet == 0 || nRet == 204) {
				String str = getResources().getString(R.string.remote_control_success);
				Util.confirmDialog(mContext, str);

			} else {
				logcat("mCCSRemoteCallback EnhancedSuccess, nRet : " + nRet);
				CommonCenterDialog.EnhancedSuccess(mContext, nRet);
			}
		}
	};

	private IProtocolRequestListener mEvInquiryListener = new IProtocolRequestListener() {

		@Override
		public void onComplete(int nRet, Object returnValue, String message) {
			endProgress();

			if (nRet == 0 || nRet == 204) {
				ReservChargeInfos m_reservChargeInfos = (ReservChargeInfos) returnValue;
				Bundle bundle = new Bundle();
				bundle.putSerializable("KEY_RESERVE_CHARGE_INFO", m_reservChargeInfos);

				switch (vehicleType) {

				case 30:
				case 31:
					startActivity(ReserveChargeAirConditionActivity.class, bundle);
					break;

				case 32:
				case 41:
				case 42:
					startActivity(OSc_ChargingClimateSettings.class, bundle);
					break;

				default:
					break;
				}
			} else {
				logcat("mEvInquiryListener 디폴트로 빠짐, nRet : " + nRet);
				CommonCenterDialog.EnhancedSuccess(mContext, nRet);
			}
		}
	};

	/**
	 * Set by the first back press and cleared by a delayed task 3000 ms later; a second press
	 * while it is true exits the app.
	 */
	boolean exitPending = false;

	private LocationClient mLocationClient = new LocationClient(this);

	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			if (bdlocation != null) {
				int altitude = (int) bdlocation.getAltitude();

				logcat("현재 위치 , latitude : " + bdlocation.getLatitude() + ", longitude : "
						+ bdlocation.getLongitude() + ", altitude : " + bdlocation.getAltitude()
						+ " , int altitude : " + altitude);

				CoordG2 coordInfo = new CoordG2();
				coordInfo.setType(0);
				coordInfo.setAlt(bdlocation.getAltitude());
				coordInfo.setLon(bdlocation.getLongitude());
				coordInfo.setLat(bdlocation.getLatitude());

				logcat("현재위치를 담아 서버로 전송해야함.");
				stopGetCurrentLocation();
			}
		}
	};

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("WGS84");
		option.setScanSpan(10 * 1000);
		option.setLocationNotify(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
	}

	/**
	 * An open side menu is closed first. Otherwise the first press shows a hint and arms
	 * exitPending. A second press within 3 seconds disconnects BLE on CCSP accounts, finishes
	 * every activity in the task and exits the process.
	 */
	@Override
	public void onBackPressed() {
		if (isLeftExpanded) {
			menuLeftSlideAnimationToggle();
		} else {
			if (!exitPending) {
				toast(getString(R.string.MainActivity_ClickExit));
				exitPending = true;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 3000);
			} else {
				if (BluelinkApp.isCCSP()) {
					disableBLE();
					setBleIconDisconnected();
				}
				finishAffinity();
				System.exit(0);
			}
		}
	}

	/**
	 * The status bar is colored only on API 21 and above, where Window.setStatusBarColor exists.
	 * The three init calls follow in the order initLayout and initProcess depend on.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.background_top));
		}

		getInitializeParameter();
		initLayout();
		initProcess();
	}

	/**
	 * Re-running all three steps re-reads the database and rebuilds the views, so a new intent for
	 * this single activity refreshes it for the current selection.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		logcat("onNewIntent()");
		super.onNewIntent(intent);

		getInitializeParameter();
		initLayout();
		initProcess();
	}

	/**
	 * Detaching the connection listener stops keystone events from changing this screen while it
	 * is not visible; onResume attaches it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (keystoneManager != null) {
			keystoneManager.setKeystoneConnectedListener(null);
		}
	}

	/**
	 * For a selected BLE vehicle, onResume fetches the key count, refreshes the expiry date and
	 * shows the BLE icon when a virtual key exists. The user photo is refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (BluelinkApp.getSelectedCarInfo() != null && ServiceUtil.isBleVehicleType(mContext)) {
			getBleKeyCount();

			setKeyExpireDate();
			if (BluelinkApp.getSelectedCarInfo() != null
					&& BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {

				Logger.i("MainActivity", "lin_MainActivity_BLE Visible.");
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);

				// The power-saving flag stays set until the user confirms this dialog, and while
				// it is set initLayout does not start a BLE connection.
				if (DBUtils.getPowerSavingReceived(MainActivity.this)) {
					confirmDialog(getString(R.string.msg_power_saving), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DBUtils.setPowerSavingReceived(MainActivity.this, false);
						}
					});
				}

				// onPause set the listener to null, so it normally has to be attached again here.
				if (!keystoneManager.isAliveKeystoneConnectedListener()) {
					keystoneManager.setKeystoneConnectedListener(mKeystoneConnectedListener);
				}

				Logger.i("MainActivity",
						"onResume() keystoneManager.currentConnectionState=" + keystoneManager.currentConnectionState);

				// Connection changes during the pause were not delivered, so the current state is
				// replayed through the listener to bring the icon up to date. The empty asset id
				// tells onAssetAuthenticated not to send a new status request for the replay.
				if (mKeystoneConnectedListener != null) {
					switch (keystoneManager.currentConnectionState) {
					case ASSET_DISCONNECTED:
						mKeystoneConnectedListener.onAssetDisconnected("");
						break;

					case ASSET_CONNECTING:
						mKeystoneConnectedListener.onAssetConnecting("");
						break;

					case ASSET_CONNECTED:
						mKeystoneConnectedListener.onAssetConnected("");
						break;

					case ASSET_AUTHENTICATED:
						mKeystoneConnectedListener.onAssetAuthenticated("");
						break;

					default:
						break;
					}
				}
			} else {
				Logger.i("MainActivity", "lin_MainActivity_BLE Gone.");
				lin_MainActivity_BLE.setVisibility(View.GONE);
			}
		}

		updateUserPhoto();
	}

	@Override
	protected void onDestroy() {
		logcat("onDestroy!");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		startGetCurrentLocation(); //GPS
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.v("MainActivity", "onActivityResult() " + "requestCode=" + requestCode);

		switch (requestCode) {
		// The PIN arrives as "KEY_PIN_NUMBER". The command to send is still in currentInstruction
		// from before the PIN screen opened.
		case REQUEST_CODE_PASSWORD:
			if (resultCode == RESULT_OK) {
				mPinNumber_CCS = data.getStringExtra("KEY_PIN_NUMBER");
				performRemoteControl_CCS();
			}
			break;

		// Reached either when no control token was stored or when a CCSP call reported an expired
		// token. performRemoteControl_CCSP re-reads the token and resends whatever is in
		// currentInstruction.
		case REQUEST_CODE_CCSP_CREDENTIAL:
			if (resultCode == RESULT_OK) {
				performRemoteControl_CCSP();
			}
			break;

		case REQUEST_CODE_ENGINE_START_OPTION:
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					String actionMode = data.getExtras().getString("RETURN_ACTION_MODE");
					// Options are re-read from the database before sending, so changes saved on
					// the options screen are used. "RETURN_ACTION_MODE" then picks BLE, CCSP or
					// the CCS PIN path; any other or missing mode goes to the PIN screen.
					getEngineStartOption();

					heungsooShowDataLog("엔진스타트 화면에서 메인으로 돌아옴..", m_spRemoteStart);

					if ("BLE".equalsIgnoreCase(actionMode)) {
						bleEngineStart();
					} else if ("CCSP".equalsIgnoreCase(actionMode)) {
						checkControlToken();
					} else {
						startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
					}
				}
			} else {
				// Leaving the options screen without RESULT_OK means the options were only saved
				// and no command is sent.
				Logger.i("Main", "save only ENGINE_START_OPTION");
			}
			break;

		case REQUEST_CODE_USER_PROFILE:
		case REQUEST_CODE_AIR_CONDITIONING:
		case REQUEST_CODE_CALIBRATION:
			break;
		case REQUEST_CODE_VEHICLE_STATUS:
			logcat("vehicle status detail 화면에서 돌아왔으므로 다시 로드함");
			bindVehicleStatusPanel();
			break;
		case REQUEST_CODE_FIND_MY_CAR:
		case REQUEST_CODE_SVM:
			break;
		// A new vehicle choice re-runs the whole initialization so the records, panels, buttons
		// and BLE state match the new car.
		case REQUEST_CODE_SELECT_VEHICLE:
			if (resultCode == RESULT_OK) {
				getInitializeParameter();
				initLayout();
				initProcess();
			}
			break;
		default:
			Logger.e("Main", "do not read here requestCode=" + requestCode);
			break;
		}
	}

	/**
	 * Handles the bottom-menu actions. Remote-style actions check isRemoteCommandAllowed, which
	 * gates commands while an earlier one may still be running, and show the wait toast when
	 * refused. Actions not listed here go to the base class.
	 */
	@Override
	public void onMainMenuActionClick(final MainMenuActionEnum menuAction) {
		switch (menuAction) {

		case FIND_MY_CAR:
			if (isRemoteCommandAllowed()) {

				// Only non-CCSP accounts are checked for TMS control here; CCSP accounts go
				// straight to the target screen.
				if (!BluelinkApp.isCCSP() && !ServiceUtil.isTMSControlAvailable(this)) {
					confirmDialog(getString(R.string.MSG_NOT_SUPPORT_REMOTE_CONTROL));
					return;
				}

				if (menuAction.getTargetActivity() != null) {
					startActivity(menuAction.getTargetActivity());
				}
			} else {
				toast_Long(getResources().getString(R.string.remote_control_wait));
			}
			break;
		case SURROUND_VIEW:
			// A stored SVM record lets the screen open even while remote commands are held back.
			// Only CCSP accounts proceed; for other accounts this case does nothing. Without TMS
			// control, owners see the subscription message and shared users see the unsupported
			// message.
			if (DBUtils.getSvmInfo(mContext) != null || isRemoteCommandAllowed()) {
				if (BluelinkApp.isCCSP()) {
					if (ServiceUtil.isTMSControlAvailable(this)) {
						startActivityForResult(menuAction.getTargetActivity(), REQUEST_CODE_SVM);
					} else {
						if (BluelinkApp.getSelectedCarInfo().isOwner) {
							confirmDialog(String.format(getString(R.string.no_subscribe_bluelink_service),
									AppConfig.getAppName()));
						} else {
							confirmDialog(getString(R.string.not_support_function));
						}
					}
				}

			} else {
				toast_Long(getResources().getString(R.string.remote_control_wait));
			}
			break;

		case SEARCH_PLACE:
			if (BluelinkApp.isCCSP()) {
				if (ServiceUtil.isTMSControlAvailable(this)) {
					if (menuAction.getTargetActivity() != null) {
						startActivity(menuAction.getTargetActivity());
					}
				} else {
					if (BluelinkApp.getSelectedCarInfo().isOwner) {
						confirmDialog(String.format(getString(R.string.no_subscribe_bluelink_service),
								AppConfig.getAppName()));
					} else {
						confirmDialog(getString(R.string.not_support_function));
					}
				}
			} else {
				if (menuAction.getTargetActivity() != null) {
					startActivity(menuAction.getTargetActivity());
				}
			}
			break;

		case SHARING:
			// The "uvoBle" preference is parsed as a boolean with "false" as the default. When
			// AppConfig.isUvo is set and it is false, the CCSP share list opens directly instead
			// of the two-option share dialog.
			boolean isUvoBle = Boolean.parseBoolean(preferenceUtil.getPreference("uvoBle", "false"));
			if (AppConfig.isUvo && !isUvoBle) {
				startActivity(CCSPShareCarListActivity.class);
			} else
				popupShareSelect();
			break;
		case USER_PROFILE:
			startActivityForResult(menuAction.getTargetActivity(), REQUEST_CODE_USER_PROFILE);
			break;

		case REGISTRATION:
			startActivity(menuAction.getTargetActivity());
			break;

		// Both charge actions set currentInstruction first, because the token or PIN step that
		// follows reads it to know what to send.
		case CANCEL_CHARGE:
			if (isRemoteCommandAllowed()) {
				currentInstruction = Instruction.CANCEL_CHARGE;
				if (BluelinkApp.isCCSP()) {
					checkControlToken();
				} else {
					startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
				}
			} else {
				toast_Long(getResources().getString(R.string.remote_control_wait));
			}
			break;

		// Both reservation actions map to EV_INQUIRY, which opens a charging screen chosen by
		// vehicleType once the token or PIN step finishes.
		case RESERVATION_CHARGE_CLIMATE:
		case RESERVATION_CHARGE:
			if (isRemoteCommandAllowed()) {
				currentInstruction = Instruction.EV_INQUIRY;
				if (BluelinkApp.isCCSP()) {
					checkControlToken();
				} else {
					startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
				}
			} else {
				toast_Long(getResources().getString(R.string.remote_control_wait));
			}
			break;
		case CALIBRATION:
			// Calibration needs an active BLE key; the QR scan result comes back under
			// REQUEST_CODE_CALIBRATION.
			if (checkBleAvailable()) {
				Util.startQRCodeScanActivity(mContext, null, REQUEST_CODE_CALIBRATION, 3);
			} else {
				toast(getString(R.string.no_have_virtual_key_no_navigation));
			}
			break;

		default:
			super.onMainMenuActionClick(menuAction);
			break;
		}
	}

	/**
	 * Decides whether the tapped command may run. CCSP accounts try BLE first, then TMS control
	 * with the pending-command check, and otherwise explain why remote control is unavailable.
	 * Other accounts need the pending-command check, a TMS-capable TMU and a non-empty stored
	 * expiry date that ServiceUtil.isValidExpireDate accepts.
	 */
	private void onInstructionItemSelected() {
		lin_MainActivity_BlockClick.setVisibility(View.VISIBLE);

		if (BluelinkApp.isCCSP()) {
			if (checkBleAvailable()) {
				Logger.i("MainActivity", "BLE Remote Service Available");
				performInstruction();
			} else if (ServiceUtil.isTMSControlAvailable(this)) {
				Logger.i("MainActivity", "Bluelink Remote Service CCSP Available");
				// A BLE command skips the pending-command check, which applies only to server-side
				// commands.
				if (isRemoteCommandAllowed()) {
					performInstruction();
				} else {
					toast_Long(getResources().getString(R.string.remote_control_wait));
					currentInstruction = null;
				}
			} else {
				Logger.e("MainActivity", "Bluelink Remote Service Not Available");
				// With no TMU record the no-virtual-key message is shown; otherwise
				// checkNotAvailable_CCSP picks a message from the ownership and key state.
				if (tmuInfo == null) {
					confirmDialog(String.format(getString(R.string.no_have_virtual_key), AppConfig.getAppName()));
				} else {
					checkNotAvailable_CCSP();
				}
			}
		} else {
			Logger.i("MainActivity", "Bluelink Remote Service GENERAL Available\"");
			if (!isRemoteCommandAllowed()) {
				toast_Long(getResources().getString(R.string.remote_control_wait));
				currentInstruction = null;
			} else if (tmuInfo.isTmsAvailable()) {
				String expireDate = DBUtils.getExpireDate(mContext);
				// The expiry date must be stored and accepted by ServiceUtil.isValidExpireDate; an
				// empty or rejected date clears the command and shows the expired-service message.
				if (!TextUtils.isEmpty(expireDate) && ServiceUtil.isValidExpireDate(Util.getDateFormat(expireDate))) {
					performInstruction();
				} else {
					currentInstruction = null;
					confirmDialog(getString(R.string.MSG_TMS_SERVICE_EXPIRED));
				}
			} else {
				confirmDialog(getString(R.string.MSG_NOT_SUPPORT_REMOTE_CONTROL));
			}
		}

		// 연속 입력을 막기 위해 잠시 화면 클릭을 차단한다.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The overlay is removed 1600 ms after every tap, whichever branch above ran.
				lin_MainActivity_BlockClick.setVisibility(View.GONE);
			}
		}, 1600);
	}

	/**
	 * Only called after TMS control was found unavailable. An owner whose TMU still reports TMS
	 * support therefore sees the expired-service message; otherwise the message depends on whether
	 * a virtual-key asset id and virtual-key info exist.
	 */
	private void checkNotAvailable_CCSP() {
		if (BluelinkApp.getSelectedCarInfo() == null)
			return;

		if (BluelinkApp.getSelectedCarInfo().isOwner) {
			if (tmuInfo.isTmsAvailable()) {
				confirmDialog(getString(R.string.MSG_TMS_SERVICE_EXPIRED));
			} else if (TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().virtualKeyAssetId)) {
				confirmDialog(getString(R.string.MSG_NOT_SUPPORT_REMOTE_CONTROL));
			} else if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
				confirmDialog(getString(R.string.SelectVehicleActivity_BLEUnavailable));
			} else {
				confirmDialog(getString(R.string.no_have_virtual_key_no_navigation));
			}
		} else if (TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().virtualKeyAssetId)) {
			confirmDialog(getString(R.string.no_have_virtual_key_no_navigation));
		} else if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
			confirmDialog(getString(R.string.SelectVehicleActivity_BLEUnavailable));
		} else {
			confirmDialog(getString(R.string.no_have_virtual_key_no_navigation));
		}
	}

	/**
	 * An empty stored token sends the user to the PIN screen, whose result under
	 * REQUEST_CODE_CCSP_CREDENTIAL calls performRemoteControl_CCSP; a stored token sends right
	 * away.
	 */
	private void checkControlToken() {
		if (preferenceUtil.getPreference("controlToken").equals("")) {
			startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
		} else {
			performRemoteControl_CCSP();
		}
	}

	/**
	 * Dispatches the BLE action for currentInstruction. Unlike the CCS dispatcher it does not
	 * clear the field; mKeystoneRemoteActionCallback clears it when the action reports back.
	 */
	private void performControl_BLE() {
		Logger.i("Bluelink_Perform", "performAction()");

		if (currentInstruction == null) {
			Logger.d("MainActivity", "currentInstruction is Null");
			return;
		}

		// Window control takes 1, 2 or 3 for open, close and stop; horn-and-light and light are
		// sent with 1.
		switch (currentInstruction) {
		case ENGINE_START:
			bleEngineStart();
			break;

		case ENGINE_STOP:
			if (!checkCurrentBLEProcessing())
				bleEngineStop();
			break;

		case DOOR_UNLOCK:
			if (!checkCurrentBLEProcessing())
				bleDoorUnlock();
			break;

		case DOOR_LOCK:
			if (!checkCurrentBLEProcessing())
				bleDoorLock();
			break;

		case HORN_AND_LIGHT:
			if (!checkCurrentBLEProcessing()) {
				Logger.d(MainActivity.class.getSimpleName(), "bleHornAndLight ON");
				bleHornAndLight(1);
			}
			break;

		case LIGHT:
			if (!checkCurrentBLEProcessing()) {
				Logger.d(MainActivity.class.getSimpleName(), "bleLight ON");
				bleLight(1);
			}
			break;

		case WINDOW_ALL_OPEN:
			if (!checkCurrentBLEProcessing())
				bleWindowAll(1);
			break;
		case WINDOW_ALL_CLOSE:
			if (!checkCurrentBLEProcessing())
				bleWindowAll(2);
			break;
		case WINDOW_ALL_STOP:
			if (!checkCurrentBLEProcessing())
				bleWindowAll(3);
			break;
		case SUNROOF_OPEN:
			if (!checkCurrentBLEProcessing())
				bleSunroofOpen();
			break;
		case SUNROOF_CLOSE:
			if (!checkCurrentBLEProcessing())
				bleSunroofClose();
			break;

		// Climate start does not go over BLE here: the popup's buttons send through the CCSP token
		// or the CCS PIN path.
		case AIR_CONDITIONING_START:
			popupAirCondition();
			break;
		case SLIDING_DOOR_OPEN:
			if (!checkCurrentBLEProcessing())
				blePSD_Open();
			break;
		case SLIDING_DOOR_CLOSE:
			if (!checkCurrentBLEProcessing())
				blePSD_Close();
			break;
		case TRUNK_UNLOCK:
			if (!checkCurrentBLEProcessing())
				trunk_UnLock_BLE();
			break;
		default:
			toastDebug("default로 빠짐 -> " + currentInstruction.getActionId());
			break;
		}
	}

	private boolean checkCurrentBLEProcessing() {

		return false;

	}

	/**
	 * Sends the CCS command for currentInstruction using the PIN from the last PinInputActivity
	 * result. VEHICLE_STATUS is handled only here, so getLatestVehicleStatus can reuse this
	 * dispatcher without a PIN.
	 */
	private void performRemoteControl_CCS() {
		if (currentInstruction == null)
			return;

		switch (currentInstruction) {
		case ENGINE_START:
			engineStart();
			break;

		case ENGINE_STOP:
			engineStop();
			break;

		case DOOR_UNLOCK:
			doorUnlock();
			break;

		case DOOR_LOCK:
			doorLock();
			break;

		case HORN_AND_LIGHT:
			hornAndLight();
			break;

		case LIGHT:
			light();
			break;

		case WINDOW_ALL_OPEN:
			windowOpen();
			break;
		case WINDOW_ALL_CLOSE:
			windowClose();
			break;

		case AIR_CONDITIONING_START:
			startAirCondition();
			break;

		case TRUNK_UNLOCK:
			trunk_Unlock_CCS();
			break;

		case IMMEDIATE_CHARGE:
			startEvCharge();
			break;

		case CANCEL_CHARGE:
			cancelEvCharge();
			break;

		case AIR_CONDITIONING_STOP:
			stopAirCondition();
			break;

		case EV_INQUIRY:
			inquiryCharge();
			break;

		case VEHICLE_STATUS:
			getLatestVehicleStatus_CCS();
			break;

		default:
			toastDebug("default로 빠짐 -> " + currentInstruction.getActionId());
			break;
		}
		// Clearing the command after dispatch means one PIN entry sends exactly one command.
		currentInstruction = null;
	}

	/**
	 * Sends the CCSP command for currentInstruction with the stored control token. The command is
	 * not cleared here, so when a callback reports an expired token the PIN screen's result calls
	 * this method again and resends the same command.
	 */
	private void performRemoteControl_CCSP() {
		if (currentInstruction == null)
			return;

		mControlToken = preferenceUtil.getPreference("controlToken");

		switch (currentInstruction) {
		case ENGINE_START:
			engineStart_CCSP();
			break;

		case ENGINE_STOP:
			engineStop_CCSP();
			break;

		case DOOR_UNLOCK:
			doorUnLock_CCSP();
			break;

		case DOOR_LOCK:
			doorLock_CCSP();
			break;

		case HORN_AND_LIGHT:
			hornAndLight_CCSP();
			break;

		case LIGHT:
			light_CCSP();
			break;

		case WINDOW_ALL_OPEN:
			windowOpen_CCSP();
			break;

		case WINDOW_ALL_CLOSE:
			windowClose_CCSP();
			break;

		case AIR_CONDITIONING_START:
			startAirCondition_CCSP();
			break;

		case TRUNK_UNLOCK:
			trunk_Unlock_CCSP();
			break;

		case SLIDING_DOOR_OPEN:
			remoteSlidingDoorOpen_CCSP();
			break;

		case SLIDING_DOOR_CLOSE:
			remoteSlidingDoorClose_CCSP();
			break;

		case IMMEDIATE_CHARGE:
			startEvCharge_CCSP();
			break;

		case CANCEL_CHARGE:
			cancelEvCharge_CCSP();
			break;

		case AIR_CONDITIONING_STOP:
			stopAirCondition_CCSP();
			break;

		case EV_INQUIRY:
			inquiryCharge();
			break;

		default:
			toastDebug("default로 빠짐 -> " + currentInstruction.getActionId());
			break;
		}
	}

	private void performInstruction() {
		// Start commands need the saved engine and climate options before any popup or send reads
		// m_spRemoteStart.
		if (currentInstruction == Instruction.ENGINE_START || currentInstruction == Instruction.AIR_CONDITIONING_START)
			getEngineStartOption();

		// Engine start opens a confirmation popup unless the user chose not to see it again; in
		// that case it goes to the routing branch below like other commands.
		if (currentInstruction == Instruction.ENGINE_START && !DBUtils.getDontShow_EngineStartOption(mContext)) {
			popupEngineStartOptionSetting();
		} else if (currentInstruction == Instruction.AIR_CONDITIONING_START) {
			popupAirCondition();
		} else {
			// Routing order for CCSP accounts is BLE first, then CCSP over the network; with
			// neither available nothing is sent.
			if (BluelinkApp.isCCSP()) {
				if (checkBleAvailable()) {
					Logger.i("Main", "performInstruction " + "BLE Remote Service Available");
					performControl_BLE();
				} else if (ServiceUtil.isTMSControlAvailable(this)) {
					Logger.i("Main", "performInstruction " + "Bluelink Remote Service CCSP Available");
					checkControlToken();
				} else {
					Logger.e("Main", "performInstruction " + "Bluelink Remote Service Not Available");
				}
			} else {
				Logger.i("Main", "performInstruction " + "Bluelink Remote Service GENERAL Available");
				// Non-CCSP commands always need a fresh PIN, and the REQUEST_CODE_PASSWORD result
				// calls performRemoteControl_CCS.
				startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
			}
		}
	}

	/**
	 * Keystone events may arrive off the main thread, so each icon setter posts its view changes
	 * with runOnUiThread.
	 */
	private void setBleIconFading() {
		Logger.i("MainActivity", "setBleIconFading()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				// The tag records the state for the click handler; clearing the animation stops
				// any leftover connecting animation.
				lin_MainActivity_BLE.setTag(BleIcon.FADING);
				img_MainActivity_BLE.setAnimation(null);
				img_MainActivity_BLE.setBackground(getDrawable(R.drawable.icon_ble_4));
			}
		});
	}

	private void setBleIconAuthenticated() {
		Logger.i("MainActivity", "setBleIconAuthenticated()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.i("MainActivity", "setBleIconAuthenticated() run");
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				lin_MainActivity_BLE.setTag(BleIcon.AUTHENTICATED);
				img_MainActivity_BLE.setAnimation(null);
				img_MainActivity_BLE.setBackground(getDrawable(R.drawable.icon_ble_3));
			}
		});
	}

	private void setBleIconDisconnected() {
		Logger.i("MainActivity", "setBleIconDisconnected()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				lin_MainActivity_BLE.setTag(BleIcon.DISCONNECTED);
				img_MainActivity_BLE.setAnimation(null);
				img_MainActivity_BLE.setBackground(getDrawable(R.drawable.icon_ble_1));
				Logger.i("MainActivity", "setBleIconDisconnected() run");
			}
		});
	}

	/**
	 * Builds a new three-frame AnimationDrawable each time and starts it, so repeated connecting
	 * events restart the animation.
	 */
	private void setBleIconConnecting() {
		Logger.i("MainActivity", "setBleIconConnecting()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				lin_MainActivity_BLE.setTag(BleIcon.CONNECTING);
				AnimationDrawable animationDrawable = makeAnimationDrawable();
				img_MainActivity_BLE.setBackground(animationDrawable);
				animationDrawable.start();
				Logger.i("MainActivity", "setBleIconConnecting() run");
			}
		});
	}

	/**
	 * Requires a selected car with virtual-key info, because the asset id is read through them.
	 * checkBluetooth(false) runs before the keystone connect call.
	 */
	private void enableBle() {
		Logger.v("MainActivity", "enableBle()");
		checkBluetooth(false);
		super.enableBLE(BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<String>() {

			@Override
			public void Error(KeystoneException e) {
				// Any connect error shows the disconnected icon; only a Bluetooth-off error also
				// shows a toast.
				setBleIconDisconnected();
				if (e.getErrorType() == KeystoneErrorType.KEYSTONE_UNAVAILABLE_BLUETOOTH) {
					toast(getString(R.string.BaseActivity_BluetoothOff));
				} else {
					Logger.i("Main", "enableBLE Error");
				}
			}

			@Override
			public void Success(String result) {
				// Success shows the fading icon rather than the authenticated one;
				// onAssetAuthenticated switches it once the key is authenticated.
				lin_MainActivity_BLE.setVisibility(View.VISIBLE);
				setBleIconFading();
			}
		});
	}

	/**
	 * Receives results of every BLE action started on this screen. Action ids arrive as strings
	 * and are parsed as ints, and both result methods end by clearing currentInstruction.
	 */
	private KeystoneManager.KeystoneActionResultListener mKeystoneRemoteActionCallback = new KeystoneManager.KeystoneActionResultListener() {

		@Override
		public void onActionError(String actionId, String actionName, int errorCode) {
			endProgress();
			Logger.i("Bluelink_Perform", "onActionError()");

			Logger.i("Main", "mKeystoneRemoteActionCallback onActionError " + "currentInstruction="
					+ (currentInstruction != null ? getString(currentInstruction.getStringResId()) : null));
			Instruction instruction = currentInstruction;

			int nActionId = Integer.valueOf(actionId);
			switch (nActionId) {
			// Ids 1 and 2 show active_door_lock_err_1 when errorCode is 1 and
			// active_door_lock_err_2 otherwise. Id 5 shows active_engine_start_err_5 only for
			// errorCode 5, and any unlisted id falls back to active_door_lock_err_2.
			case 1:
			case 2:
				if (errorCode == 1)
					MainActivity.this.confirmDialog(getString(R.string.active_door_lock_err_1));
				else
					MainActivity.this.confirmDialog(getString(R.string.active_door_lock_err_2));
				break;
			case 5:
				if (errorCode == 5) {
					MainActivity.this.confirmDialog(getString(R.string.active_engine_start_err_5));
				} else {
					MainActivity.this.confirmDialog(getString(R.string.active_engine_start_err_2));
				}
				break;

			case 9:
				MainActivity.this.confirmDialog(getString(R.string.active_door_lock_err_2));
				break;

			case 10000:
				MainActivity.this.confirmDialog(getString(R.string.active_engine_stop_err_4));
				break;

			default:
				MainActivity.this.confirmDialog(getString(R.string.active_door_lock_err_2));
				Logger.d("MainActivity",
						"BLE KeystoneCallback onActionError " + "actionName=" + actionName + " errCode=" + errorCode);
				break;
			}
			currentInstruction = null;
		}

		@Override
		public void onActionKeystoneCallbackError(String actionId) {
			endProgress();
			if (AppConfig.isShowDebugToast)
				toast_Long("BLE KeystoneCallback onActionError");
		}

		@Override
		public void onActionSuccess(String actionId, String actionName) {
			endProgress();
			Logger.i("Bluelink_Perform", "onActionSuccess()" + actionId + " " + actionName);

			// The command is copied to a local because the field is cleared at the end of this
			// method, before the posted toast runs.
			Instruction instruction = currentInstruction;
			int nActionId = Integer.valueOf(actionId);
			switch (nActionId) {
			case 1:
			case 2:
			case 5:
			case 14:
			case 10000:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
				Logger.i(getClass().getSimpleName(),
						"mKeystoneRemoteActionCallback onActionSuccess " + " currentInstruction ="
								+ getString(currentInstruction.getStringResId()));
				if (currentInstruction != null) {
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showActionSuccessToast(instruction);
						}
					});

				}
				break;

			// 차량 상태 조회 결과
			case 129:
				// This id carries a status result; the panel is redrawn from whatever status the
				// database holds.
				bindVehicleStatusPanel();
				break;

			default:
				if (AppConfig.isShowDebugToast)
					MainActivity.this.toast_Long("BLE KeystoneCallback onActionError " + "actionName=" + actionName);
				break;
			}

			currentInstruction = null;
		}
	};

	/**
	 * Shows a full-screen toast with the command's icon and text, then cancels it after 700 ms,
	 * shorter than Toast.LENGTH_SHORT.
	 */
	public void showActionSuccessToast(Instruction instruction) {
		Logger.v("BaseActivity", "bleSuccessToast() actionId=" + instruction.getActionId());
		View toastView = getLayoutInflater().inflate(R.layout.layout_ble_toast, null);
		((ImageView) toastView.findViewById(R.id.img_BleToast)).setImageResource(instruction.getIcon());
		((TextView) toastView.findViewById(R.id.txt_BleToast)).setText(instruction.getStringResId());

		final Toast successToast = new Toast(getApplicationContext());
		successToast.setGravity(Gravity.FILL, 0, 0);
		successToast.setDuration(Toast.LENGTH_SHORT);
		successToast.setView(toastView);
		successToast.show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				successToast.cancel();
			}
		}, 700);
	}

	private void bleVehicleStatus() {
		startProgress(R.string.remote_control);
		keystoneManager.performAction_ACTIVE_VEHICLE_STATUS(MainActivity.this, true, mKeystoneRemoteActionCallback);
	}

	/**
	 * Each BLE command method returns true once the action is handed to keystoneManager. When BLE
	 * is unavailable it returns false, and only shared users (not owners) are told they lack a
	 * key.
	 */
	private boolean bleDoorLock() {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_DOOR_LOCK(MainActivity.this, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private void toastSlaveBleNotAvailable() {
		toast_Long(getString(R.string.no_have_virtual_key_no_navigation));
	}

	private boolean bleDoorUnlock() {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_DOOR_UNLOCK(MainActivity.this, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleEngineStop() {
		if (checkBleAvailable()) {
			// Engine stop uses a fresh options object with only the engine field set to 2, while
			// engine start sends the saved options with the engine field set to 1.
			SpRemoteStart spRemoteStop = new SpRemoteStart();
			spRemoteStop.setEngine(2);
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_ENGINE_STOP(MainActivity.this, spRemoteStop, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleEngineStart() {
		if (checkBleAvailable()) {
			m_spRemoteStart.setEngine(1);
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_ENGINE_START(MainActivity.this, m_spRemoteStart, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleHornAndLight(int on) {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_HORN_AND_LIGHT(on, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleLight(int on) {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_LIGHTS(on, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	/**
	 * No progress dialog is started here, but the action callback still calls endProgress when the
	 * action reports back.
	 */
	private boolean bleWindowAll(int onStopOff) {
		if (checkBleAvailable()) {
			keystoneManager.performAction_ACTIVE_WINDOW_CONTROL(onStopOff, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleSunroofOpen() {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_SUNROOF_CONTROL(true, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	private boolean bleSunroofClose() {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_SUNROOF_CONTROL(false, mKeystoneRemoteActionCallback);
			return true;
		} else {
			if (!BluelinkApp.getSelectedCarInfo().isOwner) {
				toastSlaveBleNotAvailable();
			}
			return false;
		}
	}

	/**
	 * Unlike the door and engine methods, the trunk and sliding-door methods show the no-key toast
	 * to owners as well.
	 */
	private boolean trunk_UnLock_BLE() {
		if (checkBleAvailable()) {
			keystoneManager.performAction_ACTIVE_TRUNK_UNLOCK(true, mKeystoneRemoteActionCallback);
			return true;
		} else {
			toastSlaveBleNotAvailable();
			return false;
		}
	}

	private boolean blePSD_Open() {
		if (checkBleAvailable()) {
			startProgress(R.string.remote_control);
			keystoneManager.performAction_ACTIVE_PSD_OPEN(mKeystoneRemoteActionCallback);
			return true;
		} else {
			toastSlaveBleNotAvailable();
			return false;
		}
	}

	private boolean blePSD_Close() {
		if (checkBleAvailable()) {
			keystoneManager.performAction_ACTIVE_PSD_CLOSE();
			return true;
		} else {
			toastSlaveBleNotAvailable();
			return false;
		}
	}

	private void callSVMPolling() {
		SvmPollingRequest svmPollingRequest = new SvmPollingRequest();
		svmPollingRequest.setCCID(getDeviceIMEI() + "_BLU");
		svmPollingRequest.setLat("37.123456");
		svmPollingRequest.setLon("127.123456");
		svmPollingRequest.setSvcSID("svcSid");
		svmPollingRequest.setReqBreak("");
		svmPollingRequest.setServiceNo("P10");
		svmPollingRequest.setSID(preferenceUtil.getPreference("header_SID"));

		protocolManager = new ProtocolManager();
		protocolManager.svmPolling(mContext, new IProtocolRequestListener() {
			@Override
			public void onComplete(int nRet, Object returnValue, String message) {
				logcat("svm Polling onComplete, bdlResponse : " + returnValue);
			}
		}, svmPollingRequest);
	}

	/**
	 * Each CCS command builds a fresh ProtocolManager in the shared field before sending. All of
	 * them pass mPinNumber_CCS and report to mCCSRemoteCallback.
	 */
	private void doorLock() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteDoorLock(mContext, mCCSRemoteCallback, INetworkActionCode.N_DOOR_LOCK, true,
				mPinNumber_CCS);
	}

	/**
	 * CCSP commands send mControlToken, which performRemoteControl_CCSP has just read from
	 * preferences, and report to mCCSPRemoteCallback.
	 */
	private void doorLock_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteDoorLock(mControlToken, mCCSPRemoteCallback);
	}

	private void doorUnlock() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteDoorLock(mContext, mCCSRemoteCallback, INetworkActionCode.N_DOOR_UNLOCK, false,
				mPinNumber_CCS);
	}

	private void doorUnLock_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteDoorUnlock(mControlToken, mCCSPRemoteCallback);
	}

	private void engineStart() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteStart(mContext, mCCSRemoteCallback, INetworkActionCode.N_REMOTE_START, mPinNumber_CCS,
				m_spRemoteStart);
	}

	private void engineStart_CCSP() {
		// Without a stored CCSP car id the start request is not sent and no progress dialog is
		// shown.
		if (TextUtils.isEmpty(preferenceUtil.getPreference("ccspCarId"))) {
			return;
		}

		startProgress(R.string.remote_control);
		ccspManager.remoteEngineStart(mControlToken, m_spRemoteStart, mCCSPRemoteCallback);
	}

	private void engineStop() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteStop(mContext, mCCSRemoteCallback, INetworkActionCode.N_REMOTE_STOP, mPinNumber_CCS);
	}

	private void engineStop_CCSP() {
		startProgress(R.string.connect);
		ccspManager.remoteEngineStop(mControlToken, mCCSPRemoteCallback);
	}

	private void trunk_Unlock_CCS() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteWindowClose(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	private void trunk_Unlock_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteTrunkUnlock(mControlToken, mCCSPRemoteCallback);
	}

	private void hornAndLight() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteLightControl(mContext, mCCSRemoteCallback, INetworkActionCode.N_ON_HORNNLIGHT,
				mPinNumber_CCS);
	}

	private void hornAndLight_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteHornAndLight(mControlToken, mCCSPRemoteCallback);
	}

	private void light() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteLightControl(mContext, mCCSRemoteCallback, INetworkActionCode.N_ON_LIGHT, mPinNumber_CCS);
	}

	private void light_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteLight(mControlToken, mCCSPRemoteCallback);
	}

	private void windowOpen() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteWindowOpen(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	private void windowOpen_CCSP() {
		startProgress(R.string.remote_control);

		ccspManager.remoteWindowOpen(mControlToken, mCCSPRemoteCallback);
	}

	private void windowClose() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.remoteWindowClose(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	private void windowClose_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.remoteWindowClose(mControlToken, mCCSPRemoteCallback);
	}

	private void startAirCondition() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.evStartFATC(mContext, mCCSRemoteCallback, m_spRemoteStart, mPinNumber_CCS);
	}

	/**
	 * Climate and charge commands on CCSP report to mEvCallback instead of mCCSPRemoteCallback, so
	 * their success does not update the remote timestamp.
	 */
	private void startAirCondition_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.startAirCondition(mControlToken, mEvCallback);
	}

	private void stopAirCondition() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();

		protocolManager.evStopFATC(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	private void stopAirCondition_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.stopAirCondition(mControlToken, mEvCallback);
	}

	private void remoteSlidingDoorOpen_CCSP() {
		startProgress(R.string.connect);
		ccspManager.remoteSlidingDoorOpen(mControlToken, mCCSPRemoteCallback);
	}

	private void remoteSlidingDoorClose_CCSP() {
		startProgress(R.string.connect);
		ccspManager.remoteSlidingDoorClose(mControlToken, mCCSPRemoteCallback);
	}

	private void startEvCharge() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.evCharge(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	private void startEvCharge_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.evCharge(mControlToken, mEvCallback);
	}

	private void cancelEvCharge_CCSP() {
		startProgress(R.string.remote_control);
		ccspManager.evChargeCancel(mControlToken, mEvCallback);
	}

	private void cancelEvCharge() {
		startProgress(R.string.remote_control);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.evCancel(mContext, mCCSRemoteCallback, mPinNumber_CCS);
	}

	/**
	 * Opens a charging screen picked by vehicleType: 32 and 42 open OSc_ChargingClimateSettings,
	 * 30 and 31 open ReserveChargeAirConditionActivity, and 41 opens ReserveChargeActivity. Any
	 * other type opens nothing.
	 */
	private void inquiryCharge() {
		switch (vehicleType) {
		case 32:
		case 42:
			startActivity(OSc_ChargingClimateSettings.class);
			break;

		case 30:
		case 31:
			startActivity(ReserveChargeAirConditionActivity.class);
			break;

		case 41:
			startActivity(ReserveChargeActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * NO_INFO leaves the error panel's visibility unchanged, while INFO and ERROR set it
	 * explicitly.
	 */
	private void setPanelStatus(PanelStatus parStatus) {
		switch (parStatus) {
		case NO_INFO:
			lin_StatusPanel_Center_NoInfo.setVisibility(View.VISIBLE);
			lin_StatusPanel_Center_Info.setVisibility(View.GONE);
			break;

		case INFO:
			lin_StatusPanel_Center_NoInfo.setVisibility(View.GONE);
			lin_StatusPanel_Center_Info.setVisibility(View.VISIBLE);
			lin_StatusPanel_ErrorInfo.setVisibility(View.GONE);
			break;
		case ERROR:
			lin_StatusPanel_Center_NoInfo.setVisibility(View.GONE);
			lin_StatusPanel_Center_Info.setVisibility(View.GONE);
			lin_StatusPanel_ErrorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void setScrollStatus(int pageCount, int position) {
		container_MainActivity_ScrollStatus.removeAllViews();
		View scrollPoint = new View(mContext);
		scrollPoint.setBackgroundResource(R.drawable.main_scroll_point);
		int pointWidth = Util.dpToPx(60) / pageCount;
		LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pointParams.leftMargin = position * pointWidth;
		container_MainActivity_ScrollStatus.addView(scrollPoint, pointParams);
	}

	/**
	 * CCSP accounts fetch status over BLE when available, otherwise through CCSP when TMS control
	 * is available, otherwise through DKC when the car has a virtual-key asset id; with none of
	 * these nothing is fetched.
	 */
	private void getLatestVehicleStatus() {
		if (BluelinkApp.isCCSP()) {
			if (checkBleAvailable()) {
				bleVehicleStatus();
			} else if (ServiceUtil.isTMSControlAvailable(this)) {
				Logger.i("MainActivity", "Bluelink Vehicle CCSP. " + ": 블루링크 서비스 가능");
				getLatestVehicleStatus_CCSP();
			} else if (BluelinkApp.getSelectedCarInfo() != null
					&& !TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().getVirtualKeyAssetId())) {
				getVehicleStatus_DKC();
			}

		} else {
			Logger.i("MainActivity", "Bluelink Vehicle CCS. " + "블루링크 서비스 가능");
			// Reuses the CCS dispatcher so the request goes out without a PIN; the dispatcher
			// clears currentInstruction afterwards.
			currentInstruction = Instruction.VEHICLE_STATUS;
			performRemoteControl_CCS();
		}
	}

	/**
	 * Saves and draws any reply whose result is 1, even with a null status; setVehicleStatusOnView
	 * then shows the no-info block. Failures end the progress dialog without a message.
	 */
	private void getLatestVehicleStatus_CCS() {
		Logger.e(MainActivity.class.getSimpleName(), "requestVehicleStatus()");
		startProgress(R.string.connect);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.vehiceStatusInstant(mContext, new IProtocolRequestListener() {
			@Override
			public void onComplete(int nRet, Object returnValue, String message) {
				endProgress();
				if (nRet == 0 || nRet == 204) {
					VehicleStatusResultG2 vehicleStatusResultG2 = (VehicleStatusResultG2) returnValue;

					// Only a successful reply with result 1 replaces the stored status, so the
					// panel keeps the last good data otherwise.
					if (vehicleStatusResultG2 != null && vehicleStatusResultG2.getResult() == 1) {
						DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
						bindVehicleStatusPanel();
					}
				}

			}
		});
	}

	/**
	 * Manual CCS refresh: it also requires a non-null status before saving, and it shows an error
	 * dialog for failure codes other than 1000.
	 */
	private void getVehicleStatus_CCS() {
		startProgress(R.string.connect);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.vehicleStatus(mContext, new IProtocolRequestListener() {
			@Override
			public void onComplete(int nRet, Object returnValue, String message) {
				endProgress();
				if (nRet == 0 || nRet == 204) {
					VehicleStatusResultG2 vehicleStatusResultG2 = (VehicleStatusResultG2) returnValue;

					if (vehicleStatusResultG2 != null && vehicleStatusResultG2.getResult() == 1
							&& vehicleStatusResultG2.getStatus() != null) {
						DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
						bindVehicleStatusPanel();
					} else {
						heungsooShowDataLog("Vehicle Status 오류", vehicleStatusResultG2);
					}
				} else if (nRet != 1000) {
					CommonCenterDialog.EnhancedSuccess(mContext, nRet);
				}

			}
		});
	}

	/**
	 * Manual CCSP refresh with the stored control token. Network failures show a generic
	 * server-error dialog.
	 */
	private void getVehicleStatus_CCSP() {
		startProgress(R.string.connect);
		String controlToken = preferenceUtil.getPreference("controlToken");
		ccspManager.getVehicleStatus(controlToken, new retrofit2.Callback<VehicleStatusResultG2>() {

			@Override
			public void onFailure(Call<VehicleStatusResultG2> call, Throwable t) {
				endProgress();
				errorLogcat("getVehicleStatus_CCSP failure", t);
				confirmDialog(getString(R.string.network_unknown_server_error));
			}

			@Override
			public void onResponse(Call<VehicleStatusResultG2> call, Response<VehicleStatusResultG2> response) {
				endProgress();
				if (response.code() == 200 || response.code() == 204) {
					// The remote timestamp is updated for any 200 or 204 reply, before the body is
					// checked.
					updateRemoteTimeStamp();

					VehicleStatusResultG2 vehicleStatusResultG2 = response.body();
					if (vehicleStatusResultG2 == null || vehicleStatusResultG2.getResult() != 1
							|| vehicleStatusResultG2.getStatus() == null) {
						heungsooShowDataLog("Vehicle Status 오류", vehicleStatusResultG2);
						return;
					}
					DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
					bindVehicleStatusPanel();
				} else {
					// An expired token opens the PIN screen; its result calls
					// performRemoteControl_CCSP, which acts on currentInstruction rather than
					// repeating this refresh.
					if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
						startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
					} else {
						CommonCenterDialog.EnhancedSuccess(mContext, response.code());
					}
				}
			}
		});
	}

	/**
	 * Fetches the latest stored status by CCSP without a control token, and only when the selected
	 * car has a CCSP car id. Failures are only logged.
	 */
	private void getLatestVehicleStatus_CCSP() {
		Logger.e("Main", "getLatestVehicleStatus_CCSP()");

		if (TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().getCcspCarID()))
			return;

		startProgress(R.string.connect);
		ccspManager.getLastestVehicleStatus(new retrofit2.Callback<VehicleStatusResultG2>() {

			@Override
			public void onFailure(Call<VehicleStatusResultG2> call, Throwable t) {
				endProgress();
				Logger.e("Main", "getLatestVehicleStatus_CCSP fail");
			}

			@Override
			public void onResponse(Call<VehicleStatusResultG2> call, Response<VehicleStatusResultG2> response) {
				endProgress();
				if (response.code() == 200 || response.code() == 204) {
					VehicleStatusResultG2 vehicleStatusResultG2 = response.body();
					if (vehicleStatusResultG2 != null && vehicleStatusResultG2.getResult() == 1) {
						DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
						bindVehicleStatusPanel();
					} else {
						heungsooShowDataLog("Vehicle Status 오류", vehicleStatusResultG2);
					}
				}

			}
		});
	}

	/**
	 * DKC를 통하여 차량의 상태 값 요청
	 *
	 */
	private void getVehicleStatus_DKC() {
		// Asks DKC for the car status by virtual-key asset id, using the singleton
		// DkcProtocolManager.
		String assetId = BluelinkApp.getSelectedCarInfo().virtualKeyAssetId;

		// 1. 인스턴스 생성
		DkcProtocolManager dkcProtocolManager = DkcProtocolManager.getInstance();

		// The keystone device id is set on the shared manager before each request.
		dkcProtocolManager.setDeviceId(keystoneManager.getDeviceID());

		startProgress(R.string.connect);

		dkcProtocolManager.getCarStatus(assetId, new RetrofitCallbackDkc<VehicleStatusResultG2>(this, true) {
			@Override
			public void onFailure(Call<VehicleStatusResultG2> call, Throwable t) {
				super.onFailure(call, t);
				MainActivity.this.endProgress();
			}

			@Override
			public void onResponse(Call<VehicleStatusResultG2> call, Response<VehicleStatusResultG2> response) {
				super.onResponse(call, response);
				MainActivity.this.endProgress();

				if (response.code() == 200 || response.code() == 204) {

					VehicleStatusResultG2 vehicleStatusResultG2 = response.body();

					// The reply body is saved as is for 200 and 204; bindVehicleStatusPanel only
					// logs if the database then returns null.
					DBUtils.saveVehicleStatusResult(MainActivity.this, vehicleStatusResultG2);
					MainActivity.this.bindVehicleStatusPanel();
				}
			}
		});
	}

	/**
	 * Shows the virtual key's end timestamp as "yyyy.MM.dd HH:mm" and switches the label and icon
	 * to the digital-key variant. It requires virtual-key info on the selected car.
	 */
	private void setDigitalKeyExpireDate() {
		String digitalKeyExpire = Util
				.convertDateString(
						BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().validationPeriod.endTimestamp,
						"yyyy.MM.dd HH:mm");
		txt_StatusPanel_Info_VirtualKeyExpire.setText(digitalKeyExpire);

		tv_label_expired_date.setText(getString(R.string.MainActivity_text_DigitalKeyUntil));
		iv_Second_Date_Panel.setImageResource(R.drawable.main_icon_digitalkey);
	}

	/**
	 * The stored expiry date is read as "yyyyMMdd" and shown as "yyyy.MM.dd" on both panels. An
	 * empty date leaves both texts as they were, but the service icon is still set.
	 */
	private void setBluelinkExpireDate() {
		String expireDate = DBUtils.getExpireDate(this);
		if (!TextUtils.isEmpty(expireDate)) {
			txt_StatusPanel_Info_VirtualKeyExpire
					.setText(Util.convertDateString("yyyyMMdd", "yyyy.MM.dd", expireDate));
			txt_StatusPanel_ExpireInfo_GEN1
					.setText(Util.convertDateString("yyyyMMdd", "yyyy.MM.dd", expireDate));
			tv_label_expired_date.setText(String.format(getString(R.string.MainActivity_text_BlueLinkUntil), AppConfig.getAppName()));
			tv_label_expired_date_GEN1.setText(String.format(getString(R.string.MainActivity_text_BlueLinkUntil), AppConfig.getAppName()));
		}
		iv_Second_Date_Panel.setImageResource(R.drawable.main_icon_bluelink);
	}

	/**
	 * Owners and non-CCSP accounts see the service expiry when TMS control is available and
	 * otherwise have both expiry rows hidden. Shared CCSP users see the digital-key expiry, or
	 * have only the GEN2 row hidden when there is no key info.
	 */
	private void setKeyExpireDate() {

		if (BluelinkApp.isCCSP()) {
			if (BluelinkApp.getSelectedCarInfo().isOwner) {
				if (!ServiceUtil.isTMSControlAvailable(mContext)) {
					lin_StatusPanel_KeyExpireDate.setVisibility(View.GONE);
					lin_StatusPanel_KeyExpireDate_GEN1.setVisibility(View.GONE);
				} else {
					setBluelinkExpireDate();
				}
			} else {
				if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
					lin_StatusPanel_KeyExpireDate.setVisibility(View.GONE);
				} else {
					setDigitalKeyExpireDate();
				}
			}
		} else {
			if (!ServiceUtil.isTMSControlAvailable(mContext)) {
				lin_StatusPanel_KeyExpireDate.setVisibility(View.GONE);
				lin_StatusPanel_KeyExpireDate_GEN1.setVisibility(View.GONE);
			} else {
				setBluelinkExpireDate();
			}
		}
	}

	/**
	 * Finds the status-panel views and sets their listeners. It reads tmuInfo through setGauges,
	 * so getInitializeParameter must run first.
	 */
	private void initStatusPanel() {
		lin_StatusPanel_Gen1 = findViewById(R.id.lin_StatusPanel_Gen1);
		lin_StatusPanel_Gen2 = findViewById(R.id.lin_StatusPanel_Gen2);
		txt_StatusPanel_CarName = findViewById(R.id.txt_StatusPanel_CarName);
		txt_StatusPanel_CarNumber = findViewById(R.id.txt_StatusPanel_CarNumber);
		txt_StatusPanel_LastUpdateTime = findViewById(R.id.txt_StatusPanel_LastUpdateTime);

		lin_StatusPanel_Center_NoInfo = findViewById(R.id.lin_StatusPanel_Center_NoInfo);
		lin_StatusPanel_Center_Info = findViewById(R.id.lin_StatusPanel_Center_Info);
		txt_StatusPanel_Info_Range = findViewById(R.id.txt_StatusPanel_Info_Range);
		txt_StatusPanel_Info_Unit = findViewById(R.id.txt_StatusPanel_Info_Unit);
		txt_StatusPanel_Info_VirtualKeyExpire = findViewById(R.id.txt_StatusPanel_Info_VirtualKeyExpire);
		txt_StatusPanel_ExpireInfo_GEN1 = findViewById(R.id.txt_StatusPanel_ExpireInfo_GEN1);
		iv_Second_Date_Panel = findViewById(R.id.iv_second_date_panel);

		// Error Information
		lin_StatusPanel_ErrorInfo = findViewById(R.id.lin_StatusPanel_ErrorInfo);
		vp_autocares = findViewById(R.id.vp_autocares);
		iv_errorinfo_left = findViewById(R.id.iv_errorinfo_left);
		iv_errorinfo_right = findViewById(R.id.iv_errorinfo_right);
		iv_errorinfo_left.setOnClickListener(mStatusPanelBtListener);
		iv_errorinfo_right.setOnClickListener(mStatusPanelBtListener);

		// 연료기 배터리 게이지 처리
		lin_StatusPanel_FuelStatus = findViewById(R.id.lin_StatusPanel_FuelStatus);
		// Brought to the front so the gauges draw above overlapping views in the panel.
		lin_StatusPanel_FuelStatus.bringToFront();
		lin_StatusPanel_BatteryStatus = findViewById(R.id.lin_StatusPanel_BatteryStatus);
		lin_StatusPanel_BatteryStatus.bringToFront();
		img_StatusPanel_FuelStatus = findViewById(R.id.img_StatusPanel_FuelStatus);
		img_StatusPanel_BatteryStatus = findViewById(R.id.img_StatusPanel_BatteryStatus);
		txt_StatusPanel_FuelPercent = findViewById(R.id.txt_StatusPanel_FuelPercent);
		txt_StatusPanel_BatteryPercent = findViewById(R.id.txt_StatusPanel_BatteryPercent);
		// 배터리 게이지
		lin_StatusPanel_BatteryGraph10 = findViewById(R.id.lin_StatusPanel_BatteryGraph10);
		lin_StatusPanel_BatteryGraph20 = findViewById(R.id.lin_StatusPanel_BatteryGraph20);
		// 연료 게이지
		lin_StatusPanel_FuelGraph = findViewById(R.id.lin_StatusPanel_FuelGraph);
		// Called with null, setGauges only lays out the gauge type from the TMU flags; the values
		// come later from setVehicleStatusOnView.
		setGauges(null);

		LinearLayout lin_StatusPanel_GoDetail = findViewById(R.id.lin_StatusPanel_GoDetail);
		lin_StatusPanel_GoDetail.bringToFront();
		lin_StatusPanel_GoDetail.setOnClickListener(mStatusPanelBtListener);

		tv_label_expired_date = findViewById(R.id.tv_label_expired_date);
		tv_label_expired_date.setText(String.format(getString(R.string.MainActivity_text_BlueLinkUntil), AppConfig.getAppName()));
		tv_label_expired_date_GEN1 = findViewById(R.id.tv_label_expired_date_GEN1);
		tv_label_expired_date_GEN1.setText(String.format(getString(R.string.MainActivity_text_BlueLinkUntil), AppConfig.getAppName()));

		lin_RefreshStatus = findViewById(R.id.lin_RefreshStatus);
		// The refresh button appears only for vehicle types 30, 31, 32, 41 and 42, the same set
		// that takes range from the EV status in setVehicleStatusOnView.
		switch (ServiceUtil.getVehicleType(mContext)) {
		case 30:
		case 31:
		case 32:
		case 41:
		case 42:

			lin_RefreshStatus.setVisibility(View.VISIBLE);
			lin_RefreshStatus.setOnClickListener(mStatusPanelBtListener);
			break;
		default:
			lin_RefreshStatus.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * With virtual-key info, the key policy is fetched first and the command list is built on the
	 * UI thread when it arrives; a policy error leaves the list unbuilt. Without key info the list
	 * is built at once with no policy.
	 */
	private void initCommandButtonView() {
		Logger.d(MainActivity.class.getSimpleName(), "initCommandButtonView");

		VirtualKey virtualKeyInfo;
		if (BluelinkApp.getSelectedCarInfo() != null) {
			virtualKeyInfo = BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo();
		} else {
			virtualKeyInfo = null;
		}

		if (BluelinkApp.getSelectedCarInfo() != null && virtualKeyInfo != null) {
			keystoneManager.getPolicy(virtualKeyInfo.policyId, new KeystoneCallback<Policy>() {
				@Override
				public void Error(KeystoneException e) {
					logcat("getPolicy Error()");
				}

				@Override
				public void Success(final Policy policy) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							makeRemoteControlButton(policy);
						}
					});
				}
			});
		} else {
			makeRemoteControlButton(null);
		}
	}

	private void makeRemoteControlButton(Policy policy) {
		// The old adapter is detached first so a rebuild with no commands leaves an empty list
		// rather than stale buttons.
		rcl_MainActivity.setAdapter(null);
		container_MainActivity_ScrollStatus.setVisibility(View.GONE);

		final List<Instruction> instructions = getInstructions();
		if (instructions == null || instructions.size() == 0)
			return;

		lin_remote_list.setVisibility(View.VISIBLE);
		container_MainActivity_ScrollStatus.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams recyclerParams = (LinearLayout.LayoutParams) rcl_MainActivity.getLayoutParams();
		int listWidth = getResources().getDisplayMetrics().widthPixels - recyclerParams.leftMargin
				- recyclerParams.rightMargin;
		// Item size fits 3.25 items in the list width. For example, a width of 1040 px gives 1040
		// / 6.5 * 2 = 320 px items and 320 / 6.5 = 49 px padding (truncated).
		int itemSize = (int) (listWidth / 6.5 * 2.0);
		int itemPadding = (int) (itemSize / 6.5);

		instructionAdapter = new InstructionAdapter(this, instructions, checkBleAvailable());
		if (!AppConfig.isUvo) {
			instructionAdapter.setItemSize(itemSize);
			instructionAdapter.setAnimationDrawable(mContext);
		}
		// The policy is passed only when the car has virtual-key info; otherwise the adapter gets
		// no policy.
		if (BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
			instructionAdapter.setVirtualKeyPolicy(policy);
		}

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rcl_MainActivity.setLayoutManager(layoutManager);
		rcl_MainActivity.setAdapter(instructionAdapter);

		// The tapped position indexes the same list the adapter shows, so currentInstruction
		// always matches the tapped button.
		instructionAdapter.setOnItemClickListener(new InstructionAdapter.OnItemClickListener() {
			@Override
			public void onInstructionSelect(int position) {
				Logger.i("Main", "onInstructionSelect position=" + position);
				currentInstruction = instructions.get(position);
				onInstructionItemSelected();
			}
		});

		// 전체 스크롤 길이에 맞춰 스크롤바 크기를 정한다.
		float padding = itemPadding;
		// Estimated content width is count * (itemSize * 0.87 - 2 * padding) + 4 * padding. With 8
		// items, 320 px items and 49 px padding: 8 * (278.4 - 98) + 196 = 1639 px, so the visible
		// ratio is 1040 / 1639, about 0.63 of the track.
		float itemCount = instructions.size();
		float doublePadding = itemPadding * 2;
		final int totalScrollWidth = (int) (itemCount * (itemSize * 0.87f - doublePadding) + padding + padding
				+ doublePadding);
		float visibleRatio = (float) listWidth / totalScrollWidth;

		final int scrollbarTrackDp;
		if (AppConfig.isUvo) {
			scrollbarTrackDp = 316;
		} else {
			scrollbarTrackDp = 60;
		}

		// The track is 316 dp when AppConfig.isUvo is set and 60 dp otherwise; the thumb gets the
		// visible ratio of that width.
		int scrollbarWidth = (int) (Util.dpToPx(scrollbarTrackDp) * visibleRatio);
		LinearLayout.LayoutParams scrollbarParams = new LinearLayout.LayoutParams(scrollbarWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		inner_scrollbar.setLayoutParams(scrollbarParams);

		rcl_MainActivity.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// A haptic tick is played when a fling starts settling.
				if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
					rcl_MainActivity.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int scrollOffset = rcl_MainActivity.computeHorizontalScrollOffset();
				// Once the first item has scrolled out, the offset is shifted by the gap between
				// the estimated width and RecyclerView's reported range, so the thumb position
				// follows the same scale used to size it.
				int adjustedOffset = layoutManager.findFirstVisibleItemPosition() != 0
						? scrollOffset + (totalScrollWidth - rcl_MainActivity.computeHorizontalScrollRange())
						: scrollOffset;
				// The thumb's left margin is the track width times offset / total. For example, an
				// offset of 820 of 1639 puts it halfway along the track.
				int scrollbarLeft = (int) (Util.dpToPx(scrollbarTrackDp) * ((float) adjustedOffset / totalScrollWidth));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inner_scrollbar.getLayoutParams();
				params.leftMargin = scrollbarLeft;
				inner_scrollbar.setLayoutParams(params);
			}
		});
	}

	/**
	 * Builds the command list in a fixed order from the TMU remote options, adding paired commands
	 * together, such as engine start and stop. A null tmuInfo gives an empty list. Climate stop,
	 * vehicle status and EV inquiry are never listed; they are reached only through popups, menus
	 * or status calls.
	 */
	public List<Instruction> getInstructions() {
		List<Instruction> instructions = new ArrayList<>();
		if (tmuInfo != null) {
			RemoteServiceOption remoteServiceOption = tmuInfo.getRemoteServiceOption();
			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteIGN)) {
				instructions.add(Instruction.ENGINE_START);
				instructions.add(Instruction.ENGINE_STOP);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteClimate)) {
				instructions.add(Instruction.AIR_CONDITIONING_START);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteDoor)) {
				instructions.add(Instruction.DOOR_UNLOCK);
				instructions.add(Instruction.DOOR_LOCK);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteHorn)) {
				instructions.add(Instruction.HORN_AND_LIGHT);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteLight)) {
				instructions.add(Instruction.LIGHT);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteWindow)) {
				instructions.add(Instruction.WINDOW_ALL_OPEN);
				instructions.add(Instruction.WINDOW_ALL_CLOSE);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteTrunk)) {
				instructions.add(Instruction.TRUNK_UNLOCK);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteSunroof)) {
				instructions.add(Instruction.SUNROOF_OPEN);
				instructions.add(Instruction.SUNROOF_CLOSE);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remotePSD)) {
				instructions.add(Instruction.SLIDING_DOOR_OPEN);
				instructions.add(Instruction.SLIDING_DOOR_CLOSE);
			}

			if (remoteServiceOption.getAvailableRemote(remoteServiceOption.remoteCharging)) {
				instructions.add(Instruction.IMMEDIATE_CHARGE);
				instructions.add(Instruction.CANCEL_CHARGE);
			}
		}

		return instructions;
	}

	/**
	 * Builds the bottom-menu actions in display order, with FIND_MY_CAR always first.
	 */
	public List<MainMenuActionEnum> getMainBottomButtonList() {
		List<MainMenuActionEnum> actions = new ArrayList<>();

		// 차량찾기 활성화
		actions.add(MainMenuActionEnum.FIND_MY_CAR);
		// The type here is read from tmuInfo.getVehicleType(), not from the vehicleType field,
		// which comes from ServiceUtil.getVehicleType(tmuInfo).
		int vehicleType = tmuInfo.getVehicleType();

		// 예약충전/공조 활성화
		switch (vehicleType) {
		// Types 41 and 42 get the charge reservation; 30 and 32 get charge plus climate; type 31
		// gets neither button.
		case 41:
		case 42:
			actions.add(MainMenuActionEnum.RESERVATION_CHARGE);
			break;

		case 30:
		case 32:
			actions.add(MainMenuActionEnum.RESERVATION_CHARGE_CLIMATE);
			break;

		default:
			break;
		}

		// Only an svm value of exactly 1 adds the surround-view button.
		if (tmuInfo.svm == 1)
			actions.add(MainMenuActionEnum.SURROUND_VIEW);

		if (serverType == 0) {
			actions.add(MainMenuActionEnum.FAVORITES);
		} else {
			if (ServiceUtil.isTMSControlAvailable(mContext)) {
				actions.add(MainMenuActionEnum.SEARCH_PLACE);
			}
		}

		if(BluelinkApp.isCCSP()) {
			actions.add(MainMenuActionEnum.SHARING);
		}

		// Up to five actions can be added (find car, one reservation, surround view, favorites or
		// place search, sharing), but initBottomButtons shows only the first four.
		return actions;
	}

	/**
	 * All four slots are hidden first so that slots left over from an earlier, longer list do not
	 * stay visible after a re-init.
	 */
	private void initBottomButtons() {
		int[] buttonIDs = new int[] { R.id.lin_MainActivity_BottomButton_1, R.id.lin_MainActivity_BottomButton_2,
				R.id.lin_MainActivity_BottomButton_3, R.id.lin_MainActivity_BottomButton_4 };
		int[] subButtonIDs = new int[] { R.id.img_MainActivity_BottomButton_1, R.id.img_MainActivity_BottomButton_2,
				R.id.img_MainActivity_BottomButton_3, R.id.img_MainActivity_BottomButton_4, };
		int[] subTxtIDs = new int[] { R.id.txt_MainActivity_BottomButton_1, R.id.txt_MainActivity_BottomButton_2,
				R.id.txt_MainActivity_BottomButton_3, R.id.txt_MainActivity_BottomButton_4, };

		for (int id : buttonIDs) {
			LinearLayout lin = findViewById(id);
			lin.setVisibility(View.GONE);
		}

		// Slots are filled in list order until either the actions or the four slots run out; extra
		// actions get no button.
		for (int i = 0; i < buttonActions.size() && i < buttonIDs.length; i++) {
			LinearLayout btn = findViewById(buttonIDs[i]);
			ImageView subImg = findViewById(subButtonIDs[i]);
			TextView subTxt = findViewById(subTxtIDs[i]);
			btn.setVisibility(View.VISIBLE);

			// A negative image resource keeps the layout's default background.
			if (buttonActions.get(i).getButtonImageResource() > -1)
				subImg.setBackgroundResource(buttonActions.get(i).getButtonImageResource());

			subTxt.setText(buttonActions.get(i).getButtonText());
			// The index is copied to a final local because the click listener captures it after
			// the loop moves on.
			final int index = i;
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isClickAllowed())
						onMainMenuActionClick(buttonActions.get(index));
				}
			});

		}
	}

	/**
	 * Sets the car name and plate in the status panel and the side menu, then loads the car image.
	 * CCSP accounts take the name from the selected car and others from the car record; an empty
	 * name becomes val_empty.
	 */
	private void setVehicleNameAndType() {
		String vehicleName = "";

		// CCSP 이면...
		if (BluelinkApp.isCCSP()) {
			vehicleName = BluelinkApp.getSelectedCarInfo().getVehicleName();
		} else {
			vehicleName = carInfo.getModelNm();
		}

		if (TextUtils.isEmpty(vehicleName)) {
			vehicleName = getString(R.string.val_empty);
		}

		// A non-empty plate is shown in brackets after a space; an empty plate hides the plate
		// view and adds nothing to the side-menu text.
		String number = carInfo.getPlateNo();
		if (!TextUtils.isEmpty(number)) {
			number = " [" + number + "]";
			txt_StatusPanel_CarNumber.setVisibility(View.VISIBLE);
		} else {
			txt_StatusPanel_CarNumber.setVisibility(View.GONE);
			number = "";
		}

		txt_StatusPanel_CarName.setText(vehicleName);
		txt_StatusPanel_CarNumber.setText(number);
		txtSubMenuCarName.setText(vehicleName + number);
		Logger.d("setVehicleNameAndType", vehicleStyle + "");
		setCarImage(R.drawable.main_car_default);
	}

	/**
	 * Loads the car picture into the GEN1 or GEN2 image view, chosen by serverType. A null URL
	 * makes Glide show the fallback, the same default drawable used as placeholder and on error.
	 */
	private void setCarImage(int defId) {
		Logger.d(MainActivity.class.getSimpleName(), "setCarImage()");
		String urlCarImage = null;

		if (BluelinkApp.isCCSP()) {
			if (BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().carImageUrl != null) {
				urlCarImage = BluelinkApp.getSelectedCarInfo().carImageUrl;

			}
		} else {
			urlCarImage = carInfo.carImageUrl;
		}
		Logger.d(MainActivity.class.getSimpleName(), "urlCarImage=" + urlCarImage);

		ImageView CarImg = null;

		if (serverType == 0)
			CarImg = img_gen1_CarBg;
		else
			CarImg = img_Main_CarBg;

		// Decoded images are cached on disk but skip the memory cache, so each load decodes the
		// picture again.
		Glide.with(mContext).load(urlCarImage).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(defId)
				.skipMemoryCache(true).error(defId).fallback(defId).into(CarImg);
	}

	/**
	 * The database copy is the only source for the panel; every status path saves first and then
	 * calls this. Drawing is posted to the UI thread because BLE results can arrive on other
	 * threads.
	 */
	private void bindVehicleStatusPanel() {
		Logger.i("Main", "bindVehicleStatusPanel() DB에서 읽어서 차량 정보 바인딩함");
		// DB에서 데이터 읽어오기

		VehicleStatusResultG2 vehicleStatusResultG2 = DBUtils.getVehicleStatusResult(mContext);
		if (vehicleStatusResultG2 == null)
		{
			logcat("Vehicle Status 오류");
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVehicleStatusOnView(vehicleStatusResultG2);
				}
			});
		}
	}

	/**
	 * Confirmation shown before engine start. The first listener sends the start with the saved
	 * options by the same route order as performInstruction; the second opens the options screen,
	 * whose result sends the command.
	 */
	private void popupEngineStartOptionSetting() {
		Util.selectDialog(mContext, getResources().getString(R.string.engine_start_reset_confirm),
				getString(R.string.no), getString(R.string.yes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (BluelinkApp.isCCSP()) {
							// 블루투스 차량이면 진행
							if (checkBleAvailable()) {
								Logger.i(getClass().getSimpleName(),
										"Engine StartOption " + "BLE Remote Service Available");
								performControl_BLE();
							} else if (ServiceUtil.isTMSControlAvailable(MainActivity.this)) {
								Logger.i(getClass().getSimpleName(),
										"Engine StartOption " + "Bluelink Remote Service Available");
								checkControlToken();
							}
						} else {
							startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoEngineStartActivityForSend2Car();
					}
				});
	}

	private void gotoEngineStartActivityForSend2Car() {
		// 편의사항 설정변경
		Bundle bundle = new Bundle();
		// Mode 0 opens the options screen for a send; its result comes back under
		// REQUEST_CODE_ENGINE_START_OPTION.
		bundle.putInt("EXTRA_DATA_MODE",0);
		startActivityForResult(EngineStartActivity.class, REQUEST_CODE_ENGINE_START_OPTION, bundle);
	}

	/**
	 * Two-button dialog that opens either the CCSP share list or the BLE key sharing screen; the
	 * dialog is dismissed before either screen opens.
	 */
	private void popupShareSelect() {
		Util.customViewDialog(mContext, null, null, R.layout.customdialog_share_select, new CustomDialog.OnCustomInitialize() {

					CustomDialog dialog;
					private View.OnClickListener popupListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();

							switch (v.getId()) {

							case R.id.btn_ccsp_share:
								startActivity(CCSPShareCarListActivity.class);
								break;

							case R.id.btn_ble_share:
								// BLE sharing opens only for CCSP accounts; otherwise the tap just
								// closes the dialog.
								if (BluelinkApp.isCCSP()) {
									startActivity(SharingActivity.class);
								}
								break;

							default:
								break;
							}
						}
					};

					@Override
					public void onInitialize(View view, CustomDialog customDialog) {
						dialog = customDialog;
						view.findViewById(R.id.btn_ccsp_share).setOnClickListener(popupListener);
						view.findViewById(R.id.btn_ble_share).setOnClickListener(popupListener);
					}
				}, getString(R.string.Common_Close), null, false);
	}

	/**
	 * 에어컨 설정을 통한 BLE/CCSP 엔진 시동
	 */
	private void popupAirCondition() {

		// Requires m_spRemoteStart with air temperature set; getEngineStartOption provides both
		// before this popup is reached.
		AirTempG2 airtemp = m_spRemoteStart.getAirTemp();
		
		String hvacTemp = Util.getTempFromHex(airtemp.getUnit(), airtemp.getValue(), airtemp.getHvacTempType());
		// The LOW and HIGH values are shown without a unit; any other value gets Celsius for unit
		// 0 and Fahrenheit for any other unit.
		if (!hvacTemp.equalsIgnoreCase("LOW") && !hvacTemp.equalsIgnoreCase("HIGH")) {
			hvacTemp = hvacTemp + getString(airtemp.getUnit() == 0 ? R.string.celsius : R.string.fahrenheit);
		}

		String defrostStr = m_spRemoteStart.isDefrost() ? getString(R.string.Common_On) : getString(R.string.Common_OFF);
		// The third line of the summary is On when getHeating1 is non-zero and Off when it is
		// zero.
		String rnpStr = m_spRemoteStart.getHeating1() != 0 ? getString(R.string.Common_On) : getString(R.string.Common_OFF);
		String msg = String.format(getString(R.string.ClimatePopup_Text), hvacTemp, defrostStr, rnpStr);
		Util.customViewDialog(mContext, null, msg, R.layout.customdialog_charge_setting,
				new CustomDialog.OnCustomInitialize() {
					CustomDialog dialog;
					private View.OnClickListener popupListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							switch (v.getId()) {
							case R.id.btn_CustomDialog_AirConditionStart:
							case R.id.btn_CustomDialog_AirConditionStop:
								// Start and stop both set currentInstruction and then take the
								// CCSP token or CCS PIN path; this popup never sends over BLE.
								currentInstruction = v.getId() == R.id.btn_CustomDialog_AirConditionStart
										? Instruction.AIR_CONDITIONING_START : Instruction.AIR_CONDITIONING_STOP;
								if (BluelinkApp.isCCSP()) {
									checkControlToken();
								} else {
									startActivityForResult(PinInputActivity.class, REQUEST_CODE_PASSWORD);
								}
								break;
							// Changing settings opens the options screen in climate mode; its
							// result under REQUEST_CODE_AIR_CONDITIONING triggers no send.
							case R.id.btn_CustomDialog_changeSetting:
								Bundle bundle = new Bundle();
								bundle.putInt("EXTRA_IS_CLIMATE",1);
								startActivityForResult(EngineStartActivity.class, REQUEST_CODE_AIR_CONDITIONING,bundle);
								break;
							default:
								break;
							}
						}
					};

					@Override
					public void onInitialize(View view, CustomDialog customDialog) {
						dialog = customDialog;
						view.findViewById(R.id.btn_CustomDialog_changeSetting).setOnClickListener(popupListener);
						view.findViewById(R.id.btn_CustomDialog_AirConditionStart).setOnClickListener(popupListener);
						view.findViewById(R.id.btn_CustomDialog_AirConditionStop).setOnClickListener(popupListener);
					}
				}, getString(R.string.Common_Close), null, false);
	}

	/**
	 * Type 0 shows a wide fuel-only gauge and hides the battery; type 2 uses a narrower gauge with
	 * the plug-in images. Any other type gets no images. A null status stops after the layout
	 * step.
	 */
	private void setFuelGauge(final VehicleStatusG2 vehicleStatusG2, final int type) {
		ViewGroup.LayoutParams layoutParamsFuelGauge = lin_StatusPanel_FuelGraph.getLayoutParams();
		final int emptyImageId;
		final int greenImageId;
		final int redImageId;
		int fuelGaugeCount = 0;

		if (type == 0) // 휘발유만 있을 때
		{
			// 차량 연료 게이지
			lin_StatusPanel_BatteryStatus.setVisibility(View.GONE);
			layoutParamsFuelGauge.width = Util.dpToPx(18);
			lin_StatusPanel_FuelGraph.setLayoutParams(layoutParamsFuelGauge);

			emptyImageId = R.drawable.main_fuel_empty;
			greenImageId = R.drawable.main_fuel_blue;
			redImageId = R.drawable.main_fuel_red;
		} else if (type == 2) // 배터리와 휘발유를 둘 다 띄우는 차량
		{
			layoutParamsFuelGauge.width = Util.dpToPx(12);
			lin_StatusPanel_FuelGraph.setLayoutParams(layoutParamsFuelGauge);

			emptyImageId = R.drawable.main_fuel_phev_empty;
			greenImageId = R.drawable.main_fuel_phev_blue;
			redImageId = R.drawable.main_fuel_phev_red;
		} else {
			emptyImageId = 0;
			greenImageId = 0;
			redImageId = 0;
		}

		if (vehicleStatusG2 == null)
			return;

		int fuelGauge = vehicleStatusG2.getFuelLevel();
		logcat("fuelGauge=" + fuelGauge + "%");
		// Twenty segments of 5 percent each: 37 percent fills 7 segments, 100 fills all 20, and 1
		// to 4 percent is raised to 1 so a non-empty tank never looks empty.
		fuelGaugeCount = fuelGauge / 5;
		if (fuelGauge > 0 && fuelGauge < 5)
			fuelGaugeCount = 1;

		// 연료량 퍼센티지 표시
		txt_StatusPanel_FuelPercent.setText("" + fuelGauge + "%");
		txt_StatusPanel_FuelPercent.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_ffffff_333333));

		// 연료 경고상태
		if (vehicleStatusG2.isLowFuelLight()) {
			// The low-fuel light, not the percentage, decides the warning icon, the warning text
			// color and red segments.
			img_StatusPanel_FuelStatus.setBackgroundResource(R.drawable.main_fuel_war);
			txt_StatusPanel_FuelPercent.setTextColor(ContextCompat.getColor(mContext, R.color.buttonText_VehicleStatus_Warn));
		} else {
			img_StatusPanel_FuelStatus.setBackgroundResource(R.drawable.main_fuel_nor);
			txt_StatusPanel_FuelPercent.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_ffffff_333333));
		}

		// 연료 그래프
		for (int i = 0; i < (20); i++) {
			// Segments are found by resource name "img_StatusPanel_FuelGraph" plus index, so the
			// layout must define ids 0 to 19.
			ImageView fuel_graph = findViewById(
					getResources().getIdentifier("img_StatusPanel_FuelGraph" + i, "id", getPackageName()));

			if (i < fuelGaugeCount) {
				if (vehicleStatusG2.isLowFuelLight())
					fuel_graph.setBackgroundResource(redImageId);
				else
					fuel_graph.setBackgroundResource(greenImageId);
			} else {
				fuel_graph.setBackgroundResource(emptyImageId);
			}
		}
	}

	/**
	 * Draws the battery gauge with ten 10 percent segments for type 1 or twenty 5 percent segments
	 * for type 2. A null status or EV status stops after the layout step.
	 */
	private void setBatteryGauge(final VehicleStatusG2 vehicleStatusG2, final int type) {
		ViewGroup.MarginLayoutParams layoutParamsBatteryStatus = (ViewGroup.MarginLayoutParams) lin_StatusPanel_BatteryStatus
				.getLayoutParams();
		final int topImageId;
		final int midImageId;
		final int bottomImageId;
		int batteryGauge = 0;
		int count = 0;
		int rate = 0;

		if (type == 1) // 배터리만 있을 때
		{
			// Type 1 hides the fuel gauge, the twenty-segment graph and the status icon, and uses
			// end-cap images for the first and last segments.
			layoutParamsBatteryStatus.leftMargin = Util.dpToPx(31);

			lin_StatusPanel_FuelStatus.setVisibility(View.GONE);
			lin_StatusPanel_BatteryGraph20.setVisibility(View.GONE);
			img_StatusPanel_BatteryStatus.setVisibility(View.GONE);

			count = 10;
			rate = 10;

			// AppConfig.isUvo picks the blue segment set; otherwise the green set is used.
			if (AppConfig.isUvo) {
				topImageId = R.drawable.aeev_battery_b_top;
				midImageId = R.drawable.aeev_battery_b_mid;
				bottomImageId = R.drawable.aeev_battery_b_bottom;
			} else {
				topImageId = R.drawable.aeev_battery_g_top;
				midImageId = R.drawable.aeev_battery_g_mid;
				bottomImageId = R.drawable.aeev_battery_g_bottom;
			}
		} else if (type == 2) // 배터리와 휘발유를 둘 다 띄우는 차량
		{
			layoutParamsBatteryStatus.leftMargin = Util.dpToPx(3);

			lin_StatusPanel_BatteryGraph10.setVisibility(View.GONE);

			count = 20;
			rate = 5;

			topImageId = 0;
			midImageId = 0;
			bottomImageId = 0;
		} else {
			topImageId = 0;
			midImageId = 0;
			bottomImageId = 0;
		}

		if (vehicleStatusG2 == null || vehicleStatusG2.getEvStatus() == null)
		{
			return;
		}

		batteryGauge = vehicleStatusG2.getEvStatus().getBatteryStatus();
		logcat("batteryGauge=" + batteryGauge + "%");
		// The rate sets the segment size: 45 percent fills 4 of 10 segments for type 1 and 9 of 20
		// for type 2; any level between 1 and the rate is raised to one segment.
		int filledCount = batteryGauge / rate;

		if (batteryGauge > 0 && batteryGauge < rate)
			filledCount = 1;

		// 배터리 퍼센티지 표시
		txt_StatusPanel_BatteryPercent.setText("" + batteryGauge + "%");
		txt_StatusPanel_BatteryPercent.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_ffffff_333333));

		// Only type 2 has a status icon, which switches to the warning image at 10 percent or
		// below.
		if (type == 2) {
			if (batteryGauge <= 10) {
				img_StatusPanel_BatteryStatus.setBackgroundResource(R.drawable.main_ev_war);
				txt_StatusPanel_BatteryPercent.setTextColor(ContextCompat.getColor(mContext, R.color.buttonText_VehicleStatus_Warn));
			} else {
				img_StatusPanel_BatteryStatus.setBackgroundResource(R.drawable.main_ev_nor);
				txt_StatusPanel_BatteryPercent.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_ffffff_333333));
			}
		}

		// 배터리 그래프
		for (int i = 0; i < count; i++) {
			ImageView fuel_graph = null;
			if (type == 1) {
				fuel_graph = findViewById(
						getResources().getIdentifier("img_StatusPanel_BatteryGraph10_" + i, "id", getPackageName()));
			} else if (type == 2) {
				fuel_graph = findViewById(
						getResources().getIdentifier("img_StatusPanel_BatteryGraph20_" + i, "id", getPackageName()));
			}

			if (i < filledCount) {
				// At 10 percent or below, filled segments turn red: type 1 uses its red bottom cap
				// for segment 0 and red middle images above it; type 2 uses the plain red segment.
				if (batteryGauge <= 10) {
					if (type == 1 && i == 0)
						fuel_graph.setBackgroundResource(R.drawable.aeev_battery_r_bottom);
					else if (type == 1)
						fuel_graph.setBackgroundResource(R.drawable.aeev_battery_r_mid);
					else
						fuel_graph.setBackgroundResource(R.drawable.main_fuel_red);
				} else {
					if (type == 1 && i == 0)
						fuel_graph.setBackgroundResource(bottomImageId);
					else if (type == 1 && i == 9)
						fuel_graph.setBackgroundResource(topImageId);
					else if (type == 1)
						fuel_graph.setBackgroundResource(midImageId);
					else
						fuel_graph.setBackgroundResource(R.drawable.main_fuel_phev_green);
				}
			} else {
				// Unfilled segments use the empty images: type 1 uses empty bottom and top caps at
				// indexes 0 and 9.
				if (type == 1 && i == 0)
					fuel_graph.setBackgroundResource(R.drawable.aeev_battery_e_bottom);
				else if (type == 1 && i == 9)
					fuel_graph.setBackgroundResource(R.drawable.aeev_battery_e_top);
				else if (type == 1)
					fuel_graph.setBackgroundResource(R.drawable.aeev_battery_e_mid);
				else
					fuel_graph.setBackgroundResource(R.drawable.main_fuel_empty);
			}
		}
	}

	/**
	 * Picks the gauge type from the TMU flags: both flags 1 gives type 2, remainFuel alone type 0,
	 * batteryStatus alone type 1, and neither hides both gauges.
	 */
	private void setGauges(VehicleStatusG2 vehicleStatusG2) {
		// Both gauges are made visible again first because the single-type modes hide the other
		// gauge, and a later call may need it back.
		lin_StatusPanel_FuelStatus.setVisibility(View.VISIBLE);
		lin_StatusPanel_BatteryStatus.setVisibility(View.VISIBLE);

		/* 0:휘발유, 1:배터리, 2:휘발유+배터리 */
		if ((tmuInfo.remainFuel == 1 && tmuInfo.batteryStatus == 1)) {
			setGaugeSetting(2, vehicleStatusG2); // 휘발유+배터리
		} else {
			if (tmuInfo.remainFuel == 1) {
				setGaugeSetting(0, vehicleStatusG2); // 휘발유
			} else if (tmuInfo.batteryStatus == 1) {
				setGaugeSetting(1, vehicleStatusG2); // 배터리
			} else {
				lin_StatusPanel_FuelStatus.setVisibility(View.GONE);
				lin_StatusPanel_BatteryStatus.setVisibility(View.GONE);
			}
		}
	}

	private void setGaugeSetting(final int type, final VehicleStatusG2 vehicleStatusG2) {

		if (type == 0) {
			setFuelGauge(vehicleStatusG2, type);
		} else if (type == 1) {
			setBatteryGauge(vehicleStatusG2, type);
		} else if (type == 2) {
			setFuelGauge(vehicleStatusG2, type);
			setBatteryGauge(vehicleStatusG2, type);
		}
	}

	/**
	 * Main 화면에서 표시할 차량 상태값 바인딩
	 *
	 * @param vehicleStatusResultG2 : 차량 상태 값 정보
	 */
	private void setVehicleStatusOnView(VehicleStatusResultG2 vehicleStatusResultG2) {
		// Fills the GEN2 panel from a saved status result; bindVehicleStatusPanel calls it on the
		// UI thread.
		LogUtils.heungsooShowDataLog(MainActivity.class.getSimpleName(), "vehicleStatusResultG2",
				vehicleStatusResultG2);
		setPanelStatus(PanelStatus.INFO);

		String latestUpdateTime = vehicleStatusResultG2.getLatestUpdateTime();
		String lastUpdateTime = "-";

		// The update time is read as "yyyyMMddHHmmss" and shown as "yyyy.MM.dd HH:mm", or "-" when
		// missing.
		if (!TextUtils.isEmpty(latestUpdateTime)) {
			lastUpdateTime = Util.convertDateString("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm", latestUpdateTime);
		}
		txt_StatusPanel_LastUpdateTime.setText(lastUpdateTime);

		setKeyExpireDate();

		VehicleStatusG2 vehicleStatus = vehicleStatusResultG2.getStatus();

		// A result without a status shows the no-info block and leaves the gauges and fault pager
		// as they were.
		if (vehicleStatus == null) {
			setPanelStatus(PanelStatus.NO_INFO);
			return;
		}

		// Range appears only when the TMU reports remainDistance 1; otherwise the no-info block is
		// shown, though the gauges and faults below are still drawn.
		if (tmuInfo.remainDistance == 1) {
			lin_StatusPanel_Center_Info.setVisibility(View.VISIBLE);

			switch (ServiceUtil.getVehicleType(mContext)) {

			case 30:
			case 31:
			case 32:
			case 41:
			case 42:

				if (vehicleStatus.getEvStatus() != null && vehicleStatus.getEvStatus().getDrvDistance() != null) {
					// Each drive-distance entry with a total range overwrites the text, so the
					// last such entry wins.
					for (DrvDistance drvDistance : vehicleStatus.getEvStatus().getDrvDistance()) {

						RangeByFuel rangeByFuel = drvDistance.getRangeByFuel();
						if (rangeByFuel != null) {
							if (rangeByFuel.getTotalAvailableRange() != null) {
								String rangeWithComma = Util.getRangeWithComma(
										rangeByFuel.getTotalAvailableRange().getDistance_Rounded());
								txt_StatusPanel_Info_Range.setText(rangeWithComma);
								txt_StatusPanel_Info_Unit
										.setText(rangeByFuel.getTotalAvailableRange().getDistanceUnit());
							}
						}
					}
				}
				break;

			// Vehicle types outside the EV set read range from the distance-to-empty value
			// instead.
			default:
				DistanceTypeG2 dte = vehicleStatus.getDte();
				if (dte != null) {
					String rangeWithComma = Util.getRangeWithComma(dte.getDistance_Rounded());
					txt_StatusPanel_Info_Range.setText(rangeWithComma);
					txt_StatusPanel_Info_Unit.setText(dte.getDistanceUnit());
				}
				break;
			}
		} else {
			setPanelStatus(PanelStatus.NO_INFO);
		}

		setGauges(vehicleStatus);

		// Runs last because any fault switches the panel to ERROR, which hides the range block set
		// above.
		bindErrorPanel(vehicleStatus);
	}

	private void bindErrorPanel(VehicleStatusG2 vehicleStatus) {

		Logger.v("MainActivity", "bindErrorPanel()");
		heungsooShowDataLog("VehicleStatusG2", vehicleStatus);

		// A missing fault record is replaced by a newly created DtcAutocareStatus, so the checks
		// below run on a non-null object.
		DtcAutocareStatus dtcAutocareStatus = vehicleStatus.getDtcAutocare();

		if (dtcAutocareStatus == null)
			dtcAutocareStatus = new DtcAutocareStatus();

		// Faults are added in a fixed order, each only when its flag equals 1; brake oil and
		// engine oil use boolean flags from the status itself.
		final List<AutoCareItem> errorItems = new ArrayList<>();

		if (dtcAutocareStatus.getDtcEPS() == 1)
			errorItems.add(AutoCareItem.EPS);

		if (dtcAutocareStatus.getDtcSCC() == 1)
			errorItems.add(AutoCareItem.SCC);

		if (dtcAutocareStatus.getDtcECS() == 1)
			errorItems.add(AutoCareItem.ECS);

		if (dtcAutocareStatus.getDtcLDC() == 1)
			errorItems.add(AutoCareItem.LDC);

		if (dtcAutocareStatus.getDtcLDWS() == 1)
			errorItems.add(AutoCareItem.LDWS);

		if (dtcAutocareStatus.getDtcHCU() == 1)
			errorItems.add(AutoCareItem.HCU);

		if (dtcAutocareStatus.getDtcMOTOR() == 1)
			errorItems.add(AutoCareItem.MOTOR);

		if (dtcAutocareStatus.getDtcBMS() == 1)
			errorItems.add(AutoCareItem.BMS);

		if (dtcAutocareStatus.getDtcACU() == 1)
			errorItems.add(AutoCareItem.ACU);

		if (dtcAutocareStatus.getDtcMCU() == 1)
			errorItems.add(AutoCareItem.MCU);

		if (dtcAutocareStatus.getDtcAAF() == 1)
			errorItems.add(AutoCareItem.AAF);

		if (dtcAutocareStatus.getDtcTPMS() == 1)
			errorItems.add(AutoCareItem.TPMS);

		if (dtcAutocareStatus.getDtcABSESC() == 1)
			errorItems.add(AutoCareItem.ABSESC);

		if (dtcAutocareStatus.getDtcECU() == 1)
			errorItems.add(AutoCareItem.ECU);

		if (dtcAutocareStatus.getDtcEPB() == 1)
			errorItems.add(AutoCareItem.EPB);

		if (dtcAutocareStatus.getDtcAT() == 1)
			errorItems.add(AutoCareItem.AT);

		if (vehicleStatus.isBreakOilStatus())
			errorItems.add(AutoCareItem.BREAK_OIL);

		if (vehicleStatus.isEngineOilStatus())
			errorItems.add(AutoCareItem.ENGINE_OIL);

		// A new adapter is created on every bind, so the pager always shows the current fault
		// list.
		final AutoCareAdapter2 adapter = new AutoCareAdapter2(MainActivity.this, errorItems);
		vp_autocares.setAdapter(adapter);

		// With more than one fault the right arrow is lit, since page 0 has a next page.
		if (errorItems.size() > 1)
			iv_errorinfo_right.setBackgroundResource(R.drawable.warning_right_on);

		if (mAutoCarePageListener != null)
			vp_autocares.removeOnPageChangeListener(mAutoCarePageListener);
		mAutoCarePageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Arrow states follow the page: first page lights only the right arrow, middle
				// pages light both, and the last page lights only the left. With one fault the
				// arrows are left unchanged.
				if (errorItems.size() > 1) {
					if (position == 0) {
						iv_errorinfo_left.setBackgroundResource(R.drawable.warning_left_nor);
						iv_errorinfo_right.setBackgroundResource(R.drawable.warning_right_on);
					} else if (position != (adapter.getCount() - 1)) {
						iv_errorinfo_left.setBackgroundResource(R.drawable.warning_left_on);
						iv_errorinfo_right.setBackgroundResource(R.drawable.warning_right_on);
					} else if (position == (adapter.getCount() - 1)) {
						iv_errorinfo_left.setBackgroundResource(R.drawable.warning_left_on);
						iv_errorinfo_right.setBackgroundResource(R.drawable.warning_right_nor);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		vp_autocares.addOnPageChangeListener(mAutoCarePageListener);

		// Any fault switches the panel to ERROR; with none, only the fault area is hidden.
		if (errorItems.size() > 0)
			setPanelStatus(PanelStatus.ERROR);
		else
			lin_StatusPanel_ErrorInfo.setVisibility(View.GONE);

	}

	/**
	 * Keeps the BLE icon and the command buttons in step with connection changes; onResume also
	 * calls it to replay the current state.
	 */
	private KeystoneManager.KeystoneConnectedListener mKeystoneConnectedListener = new KeystoneManager.KeystoneConnectedListener() {

		@Override
		public void onAssetAuthenticated(String assetId) {
			Logger.i("Main", "mKeystoneConnectedListener onAssetAuthenticated");
			setBleIconAuthenticated();
			// Only real events carry an asset id, so a replay from onResume, which passes an empty
			// id, does not send a status request. A real authentication requests the status over
			// BLE and refreshes the buttons' BLE state.
			if (!TextUtils.isEmpty(assetId)) {
				bleVehicleStatus();
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (instructionAdapter != null) {
							instructionAdapter.setBLEState(checkBleAvailable());
							instructionAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		// Both connected and connecting show the animated icon; only authentication shows the
		// steady connected icon.
		@Override
		public void onAssetConnected(String assetId) {
			setBleIconConnecting();
		}

		@Override
		public void onAssetConnecting(String assetId) {
			setBleIconConnecting();
		}

		@Override
		public void onAssetDisconnected(String assetId) {
			Logger.i("Main", "mKeystoneConnectedListener onAssetDisconnected");
			// A user-chosen disconnect, recorded in the tag, keeps the disconnected icon; any
			// other drop shows the fading icon. The command buttons are refreshed either way,
			// since BLE no longer counts as available.
			if (lin_MainActivity_BLE.getTag() == BleIcon.DISCONNECTED) {
				setBleIconDisconnected();
			} else {
				setBleIconFading();
			}
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (instructionAdapter != null) {
						instructionAdapter.setBLEState(checkBleAvailable());
						instructionAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onAssetRegister(String assetId) {
			Logger.i("Main", "mKeystoneConnectedListener onAssetRegister");
		}

		@Override
		public void onCalibrationFail() {
			Logger.e("Main", "mKeystoneConnectedListener onCalibrationFail");

		}

		@Override
		public void onCalibrationSuccess() {
			Logger.i("Main", "mKeystoneConnectedListener onCalibrationSuccess");

		}

		@Override
		public void onReceivedError(KeystoneErrorType errorType) {
			Logger.i("Main", "KeystoneConnectedListener onReceivedError");
		}
	};

	/*
	 * 애니메이션 처리..
	 */

	private AnimationDrawable makeAnimationDrawable() {
		// Builds a looping animation from drawables named "icon_ble_2_1" to "icon_ble_2_3", each
		// shown for 300 ms.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		int frameDuration = 300;
		animationDrawable.setOneShot(false);

		for (int i = 1; i <= 3; i++) {
			String resName = "icon_ble_" + String.format("2_%d", i);
			int resID = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());

			animationDrawable.addFrame(mContext.getDrawable(resID), frameDuration);
		}

		return animationDrawable;
	}

	/**
	 * Key-count replies are bound only while a car is selected and the user has not logged out,
	 * because the reply can arrive after either has changed. Failures and empty bodies send no
	 * message to the user.
	 */
	private void getBleKeyCount() {
		Logger.i("MainActivity", "getBleKeyCount()");

		DkcProtocolManager.getInstance().getBleKeyCount(new retrofit2.Callback<BleKeyCountResponse>() {

					@Override
					public void onFailure(Call<BleKeyCountResponse> call, Throwable t) {
					}

					@Override
					public void onResponse(Call<BleKeyCountResponse> call, Response<BleKeyCountResponse> response) {
						BleKeyCountResponse bleKeyCountResponse = response.body();
						if (bleKeyCountResponse != null) {
							if (BluelinkApp.getSelectedCarInfo() != null && !mLogout) {
								bindKeyStatus(bleKeyCountResponse);
							}
						} else {
							toastDebug("getBleKeyCount() Fail");
						}
					}
				});

	}

	/**
	 * Loads saved engine and climate options and puts them into m_spRemoteStart.
	 */
	private void getEngineStartOption() {

		m_spRemoteStart = DBUtils.getEngineStartOption(mContext);

		logcat("엔진스타트옵션 조회, userid " + preferenceUtil.getPreference("selectedUserID")
				+ " , virtualKeyAssetId : " + preferenceUtil.getPreference("selectedVin"));

		if (m_spRemoteStart != null) {
			heungsooShowDataLog(m_spRemoteStart);
		}

		// A missing record or one without air temperature is replaced by defaults and written
		// back, so later reads return the same values.
		if (m_spRemoteStart == null || m_spRemoteStart.getAirTemp() == null) {
			m_spRemoteStart = new SpRemoteStart();

			AirTempG2 airTemp = new AirTempG2();
			// Default temperature is 24.0 in unit 0, which popupAirCondition labels as Celsius.
			// The temperature type comes from the TMU, or 1 when no TMU is loaded. Climate control
			// is set to 1 and ignition duration to 10.
			airTemp.setValue(0, 24.0f, tmuInfo != null ? tmuInfo.hvacTempType : 1);
			m_spRemoteStart.setAirTemp(airTemp);

			m_spRemoteStart.setAirCtrl(1);

			m_spRemoteStart.setIgniOnDuration(10);

			DBUtils.updateEngineStartOption(mContext, m_spRemoteStart);
		}
	}

	private void startGetCurrentLocation() {
	}

	private void stopGetCurrentLocation() {
	}

	/**
	 * Result handler for CCSP climate and charge commands. Failures and error codes behave as in
	 * mCCSPRemoteCallback, but success does not update the remote timestamp.
	 */
	private retrofit2.Callback<Void> mEvCallback = new retrofit2.Callback<Void>() {

		@Override
		public void onFailure(Call<Void> call, Throwable t) {
			endProgress();
			Logger.e("inquiryCharge fail");
			confirmDialog(getString(R.string.network_unknown_server_error));
		}

		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			endProgress();
			if (response.code() == 200 || response.code() == 204) {
				String str = getResources().getString(R.string.remote_control_success);
				Util.confirmDialog(mContext, str);
			} else {
				// An expired token opens the PIN screen; because performRemoteControl_CCSP keeps
				// currentInstruction, the same command is sent again after the PIN is entered.
				if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
					startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
				} else {
					CommonCenterDialog.EnhancedSuccess(mContext, response.code());
				}
			}
		}

	};

	/**
	 * Result handler for most CCSP commands: 200 or 204 records the time and shows the success
	 * dialog, an expired token asks for the PIN again, and other codes go to
	 * CommonCenterDialog.EnhancedSuccess.
	 */
	private retrofit2.Callback<Void> mCCSPRemoteCallback = new retrofit2.Callback<Void>() {

		@Override
		public void onFailure(Call<Void> call, Throwable t) {
			endProgress();
			errorLogcat("mCCSPRemoteCallback failure", t);
			confirmDialog(getString(R.string.network_unknown_server_error));
		}

		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			endProgress();
			if (response.code() == 200 || response.code() == 204) {

				// The timestamp is recorded only for successful commands; a vehicle switch resets
				// it before leaving this screen.
				updateRemoteTimeStamp();

				String str = getResources().getString(R.string.remote_control_success);
				Util.confirmDialog(mContext, str);

			} else {
				if (CCSPProtocolManager.isExpiredControlToken(response.code())) {
					startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
				} else {
					// 실패 시 예외처리
					Logger.v("mCCSPRemoteCallback error (EnhancedSuccess), ", "code : " + response.code());
					CommonCenterDialog.EnhancedSuccess(mContext, response.code());
				}
			}
		}

	};
}
