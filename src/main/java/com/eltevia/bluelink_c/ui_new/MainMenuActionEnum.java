/*
 * Lists the menu actions, each bundling a left-menu icon, a main-screen button image, a label
 * string and the Activity to open. -1 in an image slot means the action has no image there. For
 * example, FIND_MY_CAR has only a button image, ENGINE_START_OPTIONS only a left-menu icon, and
 * SEARCH_PLACE both. IMMEDIATE_CHARGE, CANCEL_CHARGE, RESERVATION_CHARGE and
 * RESERVATION_CHARGE_CLIMATE have a null target, so code using getTargetActivity must handle them
 * without starting an Activity.
 */
package com.eltevia.bluelink_c.ui_new;

import android.app.Activity;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.qrcode.QRCodeScanActivity;
import com.eltevia.bluelink_c.ui.ble.BleSettingActivity;
import com.eltevia.bluelink_c.ui.ble.RegisterVehicleActivity;
import com.eltevia.bluelink_c.ui.ble.SharingActivity;
import com.eltevia.bluelink_c.ui.dealer.DealerInfoListActivity;
import com.eltevia.bluelink_c.ui.ev.OSc_DrivingHistoryActivity;
import com.eltevia.bluelink_c.ui.ev.OSc_TargetChargeActivity;
import com.eltevia.bluelink_c.ui.favorites.FavoriteListActivity;
import com.eltevia.bluelink_c.ui.location.FindMyCarActivity;
import com.eltevia.bluelink_c.ui.location.SearchNearbyActivity;
import com.eltevia.bluelink_c.ui.personalization.UserProfileActivity;
import com.eltevia.bluelink_c.ui.svm.SvmViewActivity;
import com.eltevia.bluelink_c.ui.user.ChangeSMSNoticeSettingActivity;

/**
 * 메인 화면 액션 종류
 */
public enum MainMenuActionEnum
{
	/**
	 * Arguments are the left-menu icon, the button image, the label and the target, in that order.
	 * The comments at line ends give the label text.
	 */
	FIND_MY_CAR(-1,          R.drawable.main_bottom_01,     R.string.FindMyCarActivity_Title         ,  FindMyCarActivity.class), // "내차 찾기"
	FAVORITES(-1,            R.drawable.main_bottom_02,     R.string.FavoriteListActivity_Title      ,  FavoriteListActivity.class), //"관심지점 > 주변관심지점"
	SEARCH_PLACE(R.drawable.icon_menu_search,     R.drawable.main_bottom_03,     R.string.SearchPlaceActivity_Title       ,  SearchNearbyActivity.class), // "주변 장소 찾기"
	SHARING(-1,               R.drawable.main_bottom_04,     R.string.ShareKeyActivity_Share          ,  SharingActivity.class), // "공유 메뉴"
	IMMEDIATE_CHARGE(-1,     R.drawable.main_bottom_05,       R.string.BaseActivity_Menu_ChargeNow     ,  null),
	CANCEL_CHARGE(-1,        R.drawable.main_bottom_06,    R.string.BaseActivity_Menu_CancelCharge  ,  null),
	RESERVATION_CHARGE(-1,   R.drawable.main_bottom_07,   R.string.ReserveChargeAirConditionActivity_ChargeOnSchedule ,	null),
	SURROUND_VIEW(-1,        R.drawable.main_bottom_08,     R.string.BaseActivity_Menu_SurroundView  ,  SvmViewActivity.class), // "Surround View Monitor"
	USER_PROFILE(R.drawable.icon_menu_user,      R.drawable.main_bottom_09,     R.string.BaseActivity_Menu_UserProfile   ,  UserProfileActivity.class), // "User Profile"
	DEALER_INFO(R.drawable.icon_menu_dealer,      R.drawable.main_bottom_10,    R.string.BaseActivity_Menu_DealerInfo    ,  DealerInfoListActivity.class),
	/**
	 * ENGINE_START_OPTIONS and TEMPERATURE_SETTINGS share one icon and one target Activity; only
	 * their labels differ.
	 */
	ENGINE_START_OPTIONS(R.drawable.icon_menu_engine, -1,R.string.BaseActivity_Menu_EngineStartOptions ,  EngineStartActivity.class),
	TEMPERATURE_SETTINGS(R.drawable.icon_menu_engine, -1,R.string.BaseActivity_Menu_Temparaturesettings ,  EngineStartActivity.class),// 온도설정
	SMS_NOTIFICATION(R.drawable.icon_menu_sms, -1, R.string.ChangeSMSNoticeSettingActivity_SubTitle ,ChangeSMSNoticeSettingActivity.class),
	BLUETOOTH_SETTING(R.drawable.icon_menu_bluetooth, -1, R.string.BaseActivity_Menu_Preference   , BleSettingActivity.class),
	REGISTRATION( R.drawable.icon_menu_regist,-1,R.string.RegisterVehicleActivity_Registration, RegisterVehicleActivity.class),
	CALIBRATION(R.drawable.icon_menu_digitalkey, -1, R.string.BaseActivity_Calibration,QRCodeScanActivity.class),
	DRIVING_HISTORY(R.drawable.icon_menu_history, -1, R.string.BaseActivity_DrivingHistory,  OSc_DrivingHistoryActivity.class),
	TARGET_CHARGE(R.drawable.icon_menu_charge, -1, R.string.OSc_TargetChargeActivity_Title,  OSc_TargetChargeActivity.class),

	/**
	 * Reuses RESERVATION_CHARGE's button image with a different label, and also has no target.
	 */
	RESERVATION_CHARGE_CLIMATE(-1,   R.drawable.main_bottom_07,   R.string.MainActivity_Instruction_ReservationCharge ,	null),

	/**
	 * Only a semicolon on this line ends the constant list before the fields.
	 */
	;

	/** 버튼 이미지(normal) */
	private int				buttonImage;
	/**
	 * Left-menu icon resource, or -1 when the action has no left-menu entry. LeftMenuListAdapter
	 * clears the icon in that case.
	 */
	private int             leftMenuImage;
	/** 버튼 텍스트 */
	private int				buttonText;
	/** 버튼을 클릭했을 때 수행할 동작 */
	private Class<? extends Activity> targetActivity;

	/**
	 * The parameter order (left icon first, then button image) differs from the field declaration
	 * order, so constants must follow the parameters.
	 */
	MainMenuActionEnum(int leftMenuImage,int buttonImage, int buttonText, Class<? extends Activity> targetActivity)
	{
		this.leftMenuImage = leftMenuImage;
		this.buttonImage = buttonImage;
		this.buttonText = buttonText;
		this.targetActivity = targetActivity;
	}

	/**
	 * Returns -1 for actions with no button image, so check it before using it as a resource id.
	 */
	public int getButtonImageResource()
	{
		return buttonImage;
	}

	public int getButtonText()
	{
		return buttonText;
	}
	public int getLeftMenuImage(){return leftMenuImage;}

	/**
	 * Null for the charge actions listed without a class.
	 */
	public Class<? extends Activity> getTargetActivity()
	{
		return targetActivity;
	}
}
