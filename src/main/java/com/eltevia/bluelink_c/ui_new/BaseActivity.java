/*
 * Provides the shared base for the app's screens. onCreate installs a common frame layout, and the
 * overridden setContentView inflates each subclass layout into that frame's container. onCreate
 * also registers the activity on a shared stack and sets up singleton network, preference and BLE
 * managers. Subclasses call initSlideMenu with the id of their menu button, which builds a side
 * drawer 85% of the screen wide; setLeftSlideMenu then swaps the drawer's starter rows for an
 * action list built by getMainLeftMenuList. Helpers for progress dialogs, toasts, launches,
 * logout, token refresh and Bluetooth/GPS prompts read mContext and preferenceUtil, so they work
 * only after super.onCreate.
 */
package com.eltevia.bluelink_c.ui_new;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.tabs.TabLayout;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ble.ActionListAdapter;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.dialog.DialogOnCancelListener;
import com.eltevia.bluelink_c.custom.manager.ActivityStackManager;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.datadto.VehicleInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPAccountProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.CCSPAccessTokenResponse;
import com.eltevia.bluelink_c.network.model.RemoteServiceOption;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.RegisterVehicleActivity;
import com.eltevia.bluelink_c.ui.ble.VirtualKeyManageActivity;
import com.eltevia.bluelink_c.ui.ble.keystatus.BleAllKeysStatusActivity;
import com.eltevia.bluelink_c.ui.ble.keystatus.BleMyRequestActivity;
import com.eltevia.bluelink_c.ui.ble.keystatus.BleRequestsActivity;
import com.eltevia.bluelink_c.ui.dealer.DealerInfoListActivity;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.user.CCSPChangePinActivity;
import com.eltevia.bluelink_c.ui.user.ChangePasswordActivity;
import com.eltevia.bluelink_c.ui.user.ChangePinActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.MyListActivity;
import com.eltevia.bluelink_c.ui.user.MyQRCodeActivity;
import com.eltevia.bluelink_c.ui.user.PasswordInputActivity;
import com.eltevia.bluelink_c.ui.user.UserInfoActivity;
import com.eltevia.bluelink_c.ui.web.WebviewActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code for the password screen opened from the starter menu's account row;
     * onActivityResult matches on it to pass the entered password on to the user info screen.
     */
    public static final int REQUESTCODE_PASSWORD_USERINFO = 15121;

    public BluelinkModel mBlueLinkModel;
    /**
     * Points at this activity itself and is assigned in onCreate. Dialogs, intents and DB helpers
     * here all use it as their context, so it is null until super.onCreate has run.
     */
    public AppCompatActivity mContext;
    /**
     * True while the side drawer is open. menuLeftSlideAnimationToggle flips it, and onBackPressed
     * reads it to close the drawer instead of leaving the screen.
     */
    public boolean isLeftExpanded;
    /**
     * Shared stack of live activities: onCreate pushes this instance, onDestroy pops it, and
     * finishAllActivities finishes everything on it.
     */
    public ActivityStackManager mActivityStackManager = ActivityStackManager.getInstance();
    /**
     * Bluetooth-off prompt from the latest checkBluetooth call, kept so onStop can dismiss it if
     * it is still showing.
     */
    public CustomDialog bluetoothDialog;
    public RelativeLayout rel_MainContainer;
    public RelativeLayout rel_SubMenuLayout_DealerInfo;
    public RelativeLayout rel_SubMenuLayout_ShareKey;
    public RelativeLayout rel_SubMenuLayout_AddVehicle;
    /**
     * Screen size in pixels, captured once in onCreate from the default display.
     */
    public int displayWidth;
    public int displayHeight;
    /**
     * Set to true at the start of logout, before either the CCSP path or the server logout path
     * runs.
     */
    public boolean mLogout = false;
    protected TextView txtSubMenuCarName;
    protected TextView txtGetSharedCount;
    protected TextView txtMasterRequestedCount;
    protected TextView txtMasterSharingCount;
    /**
     * These two counters show the values stored under MyCCSPCount and SharedCCSPCount and are
     * visible only while the REMOTE tab is selected; the master and shared counters above belong
     * to the DIGITAL tab.
     */
    protected TextView txtCcspSharingCount;
    protected TextView txtCcspSharedCount;
    protected TextView txtSharedRequestsCount;
    protected CCSPAccountProtocolManager ccspAccountManager;
    protected CCSPProtocolManager ccspManager;
    protected ProtocolManager protocolManager;
    /**
     * Created in onCreate only for CCSP builds outside the login screen, so it is null in every
     * other case; logout and getBLEConnectState check for that.
     */
    protected KeystoneManager keystoneManager;
    protected ImageView imgRequestBadge;
    protected ImageView imgMyRequestBadge;
    protected PreferenceUtil preferenceUtil;
    protected LinearLayout linVirtualKeyStatus;
    int delayMs = 200;
    boolean enabledFlag = false;
    /**
     * Assigned in onCreate and read on every onResume by checkGPSStatus.
     */
    public LocationManager locationManager;
    /**
     * GPS prompt from the latest checkGPSStatus call, dismissed by onStop.
     */
    public CustomDialog locationDialog;
    private View view_line;
    private ActionListAdapter policyAdapter;
    private DisplayMetrics metrics;
    /**
     * Drawer width in pixels, set in initSlideMenu to 85% of the screen width (1080 px wide gives
     * 918). It is used both as the drawer's layout width and as the distance the main layout
     * slides.
     */
    private int leftMenuWidth;
    /**
     * The one loading dialog shared by all startProgress variants. endProgress sets it back to
     * null, and onResume shows it again whenever it is not null.
     */
    private LoadingDialog mProgressDialog;
    /**
     * elapsedRealtime of the last accepted click, read and updated by isClickAllowed.
     */
    private long lastClickTime = 0L;
    private RelativeLayout rel_MainLayout;
    private RelativeLayout rel_SubMenu_CarName;
    private RelativeLayout rel_SubMenuLayout;
    private RelativeLayout.LayoutParams leftMenuLayoutPrams;
    private Button btn_SubMenuLayout_My;
    private LinearLayout lin_SubMenuLayout_MyRequestCount_Starter;
    private LinearLayout lin_SubMenuLayout_MyAccount;
    private LinearLayout lin_SubMenuLayout_ChangePassword;
    private LinearLayout lin_SubMenuLayout_ChangeSMS;
    private LinearLayout lin_SubMenuLayout_ChangePIN;
    private LinearLayout lin_SubMenuLayout_MyQRCode;
    private LinearLayout lin_SubMenuLayout_ManageKeys;
    private LinearLayout lin_SubMenuLayout_VIN;
    private LinearLayout lin_SubMenuLayout_UseBLE;
    private LinearLayout lin_SubMenuLayout_Close;
    private LinearLayout lin_LeftMenu_List;
    private LinearLayout lin_LeftMenu_KeyListTitle;
    private RelativeLayout rel_SubMenuLayout_Logout;
    private RelativeLayout rel_SubMenuLayout_CustomerCenter;
    private RelativeLayout rel_SubMenuLayout_Help;
    private LinearLayout lin_LeftMenu_KeyInfo_Master_Sharing;
    private LinearLayout lin_LeftMenu_KeyInfo_Master_Requested;
    private LinearLayout lin_LeftMenu_KeyInfo_Shared_Shared;
    private LinearLayout lin_LeftMenu_KeyInfo_Shared_Requests;
    private LinearLayout layout_StarterMenu;
    private TextView txt_SubMenuLayout_UserID;
    private TextView txt_SubMenuLayout_MyRequestCount_Starter;
    private TextView txt_SubMenuLayout_CurrentVersion;
    private View view_TouchPannel;
    private TextView txt_subMenuLayout_PrivacyPolicy;
    private TextView txt_subMenuLayout_UserAgreement;
    private FrameLayout lin_badge;
    private TextView tv_badge;
    private ImageView img_SubMenuLayout_UserPhoto;
    private TabLayout tab_keycount;
    private LinearLayout lin_title_keycount;
    private TextView tv_title_mycar;
    private View line_tablayout;

    /**
     * Chooses which counters and rows the drawer shows from the tag of the selected tab, as set in
     * setupTabLayout. DIGITAL shows the BLE key counts and both request rows; REMOTE shows only
     * the two CCSP counts and hides the request rows. All these views must be found before the
     * listener is attached, because creating the first tab selects it at once.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            switch (tab.getTag().toString()) {
                case "DIGITAL":
                    txtMasterSharingCount.setVisibility(View.VISIBLE);
                    txtGetSharedCount.setVisibility(View.VISIBLE);
                    txtCcspSharingCount.setVisibility(View.GONE);
                    txtCcspSharedCount.setVisibility(View.GONE);
                    lin_LeftMenu_KeyInfo_Master_Requested.setVisibility(View.VISIBLE);
                    lin_LeftMenu_KeyInfo_Shared_Requests.setVisibility(View.VISIBLE);
                    break;

                case "REMOTE":
                    txtMasterSharingCount.setVisibility(View.GONE);
                    txtGetSharedCount.setVisibility(View.GONE);
                    txtCcspSharingCount.setVisibility(View.VISIBLE);
                    txtCcspSharedCount.setVisibility(View.VISIBLE);
                    lin_LeftMenu_KeyInfo_Master_Requested.setVisibility(View.GONE);
                    lin_LeftMenu_KeyInfo_Shared_Requests.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    // Ignores a click that follows the last accepted one within one second
    protected boolean isClickAllowed() {
        // Example: clicks at 5000 ms and 5800 ms. The second is refused and lastClickTime stays at
        // 5000, so a third click at 6100 ms passes because 1100 exceeds 1000. elapsedRealtime is
        // used so changes to the wall clock don't move the window.
        long currentClickTime = SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime > 1000L) {
            lastClickTime = currentClickTime;
            return true;
        }
        Logger.i("Two Touch...");
        return false;
    }

    /**
     * Rebuilds the drawer's action list on every call. Old rows are removed first so repeated
     * calls don't stack duplicates; then each action gets one inflated row with its icon, label
     * and click handler.
     */
    private void addLeftMenu() {
        List<MainMenuActionEnum> actionList = getMainLeftMenuList();
        LinearLayout lin_LeftMenu_List = findViewById(R.id.lin_LeftMenu_List_Container);
        lin_LeftMenu_List.removeAllViews();

        for (final MainMenuActionEnum action : actionList) {
            View view = getLayoutInflater().inflate(R.layout.item_leftmenu, null, false);
            ((ImageView) view.findViewById(R.id.img_Item_LeftMenu)).setBackgroundResource(action.getLeftMenuImage());
            ((TextView) view.findViewById(R.id.txt_Item_LeftMenu)).setText(action.getButtonText());
            lin_LeftMenu_List.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row goes through the shared click throttle before onMainMenuActionClick
                    // dispatches its action.
                    if (isClickAllowed()) {
                        onMainMenuActionClick(action);
                    }
                }
            });
        }
    }

    /**
     * Builds the drawer actions in a fixed order from the selected vehicle's remote-service
     * options, the stored UserType and the vehicle type. Example: remoteIGN 1, remoteClimate 0, no
     * profile, UserType 1, vehicle type 32 with remoteCharging 1 and no virtual key gives
     * ENGINE_START_OPTIONS, TARGET_CHARGE, DRIVING_HISTORY, SMS_NOTIFICATION. The method also
     * hides the add-vehicle and share-key rows on non-CCSP builds, so initSlideMenu must have
     * found those views first.
     */
    public List<MainMenuActionEnum> getMainLeftMenuList() {
        List<MainMenuActionEnum> actionList = new ArrayList<>();

        // A stored UserType of "0", or no stored value, limits the list to the option-based and
        // profile entries; a non-numeric value makes parseInt throw.
        int userType = Integer.parseInt(preferenceUtil.getPreference("UserType", "0"));
        // The remote-service flags come from the locally stored vehicle info; a flag adds its
        // entry only when it equals exactly 1.
        RemoteServiceOption option = DBUtils.getTmuInfo(mContext).getRemoteServiceOption();
        if (!BluelinkApp.isCCSP()) {
            rel_SubMenuLayout_AddVehicle.setVisibility(View.GONE);
            rel_SubMenuLayout_ShareKey.setVisibility(View.GONE);
        }

        if (option.remoteIGN == 1) // 시동 시작 옵션
            actionList.add(MainMenuActionEnum.ENGINE_START_OPTIONS);

        if (option.remoteClimate == 1) // 온도 설정
            actionList.add(MainMenuActionEnum.TEMPERATURE_SETTINGS);

        if (ServiceUtil.isUserProfileAvailable(mContext)) {
            Logger.v(this.getClass().getSimpleName(), "getMainLeftMenuList USER_PROFILE ");
            actionList.add(MainMenuActionEnum.USER_PROFILE);
        }

        // Vehicle types other than 30, 32, 41 and 42 add no type-specific entries.
        if (userType != 0) {
            switch (ServiceUtil.getVehicleType(mContext)) {
                case 30:
                    actionList.add(MainMenuActionEnum.SMS_NOTIFICATION);
                    break;
                case 42:
                    actionList.add(MainMenuActionEnum.SMS_NOTIFICATION);
                    break;
                case 32:
                    if (option.remoteCharging == 1)
                        actionList.add(MainMenuActionEnum.TARGET_CHARGE);

                    actionList.add(MainMenuActionEnum.DRIVING_HISTORY);
                    actionList.add(MainMenuActionEnum.SMS_NOTIFICATION);
                    break;
                case 41:
                    actionList.add(MainMenuActionEnum.SMS_NOTIFICATION);
                    break;
            }

            // The Bluetooth and calibration entries need a selected car that carries virtual key
            // info.
            if(BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {

                actionList.add(MainMenuActionEnum.BLUETOOTH_SETTING); // 블루투스 설정
                actionList.add(MainMenuActionEnum.CALIBRATION);
            }
        }

        return actionList;
    }

    /**
     * Loads the user's photo from an app-private file named after the stored selectedUserID plus
     * "_profile.jpg" and wraps it in a circular drawable. A missing file or any read error goes to
     * the catch block, and bytes that don't decode are handled too; both cases fall back to the
     * bundled default user image. The stream is closed in finally on every path.
     */
    private RoundedBitmapDrawable getUserImageFromLocal() {
        Logger.e(this.getClass().getSimpleName(), "getUserImageFromLocal()");
        String fileName = preferenceUtil.getPreference("selectedUserID") + "_profile.jpg";
        FileInputStream fis = null;
        RoundedBitmapDrawable roundedDrawable = null;

        try {
            fis = openFileInput(fileName);
            // The buffer is sized from available(), and the loop keeps reading until the stream
            // reports end of file.
            byte[] storedByteArray = new byte[fis.available()];
            while (fis.read(storedByteArray) != -1) ;
            logcat("이미지 사이즈가 몇이냐? : " + storedByteArray.length);

            Bitmap bitmap = Util.getBitmapFromByteArray(storedByteArray);
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ble_user_default);

            roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedDrawable.setCircular(true);

        } catch (Exception e) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ble_user_default);
            roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedDrawable.setCircular(true);

            return roundedDrawable;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return roundedDrawable;
    }

    /**
     * Prepares the starter form of the drawer: the starter block is shown and the dynamic list
     * hidden until setLeftSlideMenu swaps them. All starter rows share leftStarterMenuListener,
     * which dispatches on the view id.
     */
    private void initSlideMenu_StarterMenu() {

        layout_StarterMenu = (LinearLayout) findViewById(R.id.layout_StarterMenu);
        layout_StarterMenu.setVisibility(View.VISIBLE);
        lin_LeftMenu_List = (LinearLayout) findViewById(R.id.lin_LeftMenu_List);
        lin_LeftMenu_List.setVisibility(View.GONE);

        lin_SubMenuLayout_MyAccount = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_MyAccount);
        lin_SubMenuLayout_ChangePassword = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_ChangePassword);
        lin_SubMenuLayout_ChangeSMS = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_ChangeSMS);
        lin_SubMenuLayout_ChangePIN = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_ChangePIN);
        lin_SubMenuLayout_MyQRCode = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_MyQRCode);
        lin_SubMenuLayout_ManageKeys = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_ManageKeys);
        lin_SubMenuLayout_VIN = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_VIN);
        lin_SubMenuLayout_UseBLE = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_UseBLE);
        lin_SubMenuLayout_MyRequestCount_Starter = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_MyRequestCount_Starter);
        txt_SubMenuLayout_MyRequestCount_Starter = (TextView) findViewById(R.id.txt_SubMenuLayout_MyRequestCount_Starter);

        lin_SubMenuLayout_MyRequestCount_Starter.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_MyAccount.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_ChangePassword.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_ChangeSMS.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_ChangePIN.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_MyQRCode.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_ManageKeys.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_VIN.setOnClickListener(leftStarterMenuListener);
        lin_SubMenuLayout_UseBLE.setOnClickListener(leftStarterMenuListener);
    }

    /**
     * Routes starter rows by view id and, unlike leftMenuListener, does not go through
     * isClickAllowed. On non-CCSP builds, account details need the password screen first, and its
     * result is handled in onActivityResult. The SMS row acts only on CCSP builds, and the UseBLE
     * row has a listener but no matching case.
     */
    private View.OnClickListener leftStarterMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_SubMenuLayout_MyAccount:
                    if (BluelinkApp.isCCSP()) {
                        startActivity(UserInfoActivity.class);
                    } else {
                        startActivityForResult(PasswordInputActivity.class, REQUESTCODE_PASSWORD_USERINFO);
                    }
                    break;

                case R.id.lin_SubMenuLayout_ChangePassword:
                    startActivity(ChangePasswordActivity.class);
                    break;
                case R.id.lin_SubMenuLayout_ChangeSMS:
                    if (BluelinkApp.isCCSP()) {
                        resetPhoneNumber();
                    }
                    break;
                case R.id.lin_SubMenuLayout_ChangePIN:
                    if (BluelinkApp.isCCSP()) {
                        startActivity(CCSPChangePinActivity.class);
                    } else {
                        startActivity(ChangePinActivity.class);
                    }
                    break;
                case R.id.lin_SubMenuLayout_MyQRCode:
                    startActivity(MyQRCodeActivity.class);
                    break;
                case R.id.lin_SubMenuLayout_ManageKeys:
                    startActivity(VirtualKeyManageActivity.class);
                    break;
                case R.id.lin_SubMenuLayout_VIN:
                    startActivity(RegistVinActivity.class);
                    break;
                case R.id.lin_SubMenuLayout_MyRequestCount_Starter:
                    startActivity(BleMyRequestActivity.class);
                    break;
            }
        }
    };

    /**
     * Asks for confirmation, then requests a phone-number reset using the stored ccspAccessToken.
     * Every outcome ends the progress dialog. Only success blanks PhoneNumber in the locally
     * stored user record and then logs out; the three failure callbacks leave local data as it
     * was.
     */
    private void resetPhoneNumber() {
        Util.selectDialog(mContext, true, getString(R.string.reset_phonenumber),
                getString(R.string.yes), getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startProgress(R.string.connect);
                        CCSPAccountProtocolManager manager = CCSPAccountProtocolManager.getInstance();
                        String ccspAccessToken = preferenceUtil.getPreference("ccspAccessToken");
                        manager.resetPhoneNumber(ccspAccessToken, new RetrofitCallbackCustom<>(mContext, new RetrofitCallbackCustom.ResponseListener() {
                            @Override
                            public void errorResponse(int code, String msg) {
                                endProgress();
                                toastDebug("PhoneNumber 초기화 실패 : errorResponse");
                            }

                            @Override
                            public void needRefreshToken(int code, Object object) {
                                endProgress();
                                toastDebug("PhoneNumber 초기화 실패 : needRefreshToken");
                            }

                            @Override
                            public void networkFail() {
                                endProgress();
                                toastDebug("PhoneNumber 초기화 실패 : networkFail");
                            }

                            @Override
                            public void successResponse(int code, Object object) {
                                endProgress();
                                String userId = preferenceUtil.getPreference("selectedUserID");
                                UserInfoLocalDB finalData = DBUtils.getUserInfoLocalDB(mContext, userId);
                                finalData.PhoneNumber = "";
                                DBUtils.setUserInfoLocalDB(mContext, userId, finalData);
                                // Logging out here follows whichever path logout picks for the
                                // build, so on CCSP builds the user returns to the login screen.
                                logout();
                            }
                        }));
                    }
                }, null);
    }

    /**
     * Copies the four BLE key counts into the drawer and decides whether each badge shows. The
     * request badges compare against counts saved on the previous call: with a saved
     * ownerRequestKeyCnt of 2 and a new accept count of 3 the badge shows. A saved 0 never shows
     * it, so the first call after a reset only records a baseline.
     */
    public void bindKeyStatus(BleKeyCountResponse bleKeyCntResponse) {

        Logger.i("BaseActivity", "bindKeyStatus()");

        int countMine = bleKeyCntResponse.getOwnerShareKeyCnt();
        txtMasterSharingCount.setText(countMine + "");

        int ownerRequestKeyAcceptCnt = bleKeyCntResponse.getOwnerRequestKeyAcceptCnt();
        txtMasterRequestedCount.setText(ownerRequestKeyAcceptCnt + "");

        int countSharedKey = bleKeyCntResponse.getUserShareKeyAcceptCnt();
        txtGetSharedCount.setText(countSharedKey + "");

        int userRequestKeyCnt = bleKeyCntResponse.getUserRequestKeyCnt();
        txtSharedRequestsCount.setText(userRequestKeyCnt + "");

        txt_SubMenuLayout_MyRequestCount_Starter.setText(userRequestKeyCnt + "");
        // Both request badges start hidden on every call, so a badge shown earlier disappears
        // unless this response raises the count again.
        imgRequestBadge.setVisibility(View.GONE);
        imgMyRequestBadge.setVisibility(View.GONE);

        int ownerRequestKeyCnt = Integer.parseInt(preferenceUtil.getPreference("ownerRequestKeyCnt", "0"));
        int userRequestKeyCntPre = Integer.parseInt(preferenceUtil.getPreference("userRequestKeyCnt", "0"));

        if (ownerRequestKeyCnt != 0 && ownerRequestKeyCnt < ownerRequestKeyAcceptCnt) {
            imgRequestBadge.setVisibility(View.VISIBLE);
        }
        if (userRequestKeyCntPre != 0 && userRequestKeyCntPre < userRequestKeyCnt) {
            imgMyRequestBadge.setVisibility(View.VISIBLE);
        }

        // The new counts are saved after the comparison, so the next call compares against this
        // response.
        preferenceUtil.setPreference("ownerRequestKeyCnt", ownerRequestKeyAcceptCnt);
        preferenceUtil.setPreference("userRequestKeyCnt", userRequestKeyCnt);
        // For owners, accepted owner requests are added to the user's own request count before the
        // total badge is shown; this step requires a selected car.
        if (BluelinkApp.getSelectedCarInfo().isOwner) {
            userRequestKeyCnt = userRequestKeyCnt + ownerRequestKeyAcceptCnt;
        }
        // Example: 60 own requests plus 50 accepted for an owner gives 110, shown as "99+"; a
        // total of 0 hides the badge.
        if (userRequestKeyCnt > 0) {
            lin_badge.setVisibility(View.VISIBLE);
            String textMsg = String.valueOf(userRequestKeyCnt);
            if (userRequestKeyCnt > 99) {
                textMsg = "99+";
            }
            tv_badge.setText(textMsg);
        } else {
            lin_badge.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the REMOTE tab counters from values saved in preferences, showing 0 when nothing is
     * stored.
     */
    public void bindCCSPShareCount() {
        int myCCSPCount = Integer.parseInt(preferenceUtil.getPreference("MyCCSPCount", "0"));
        int sharedCCSPCount = Integer.parseInt(preferenceUtil.getPreference("SharedCCSPCount", "0"));

        txtCcspSharingCount.setText(String.valueOf(myCCSPCount));
        txtCcspSharedCount.setText(String.valueOf(sharedCCSPCount));
    }

    /**
     * Non-CCSP builds hide the whole key-count area and return. Otherwise the tab bar is hidden
     * when AppConfig.isUvo is set without the stored uvoBle flag, but the tabs are still created.
     */
    private void setupTabLayout() {
        if (!BluelinkApp.isCCSP()) {
            tab_keycount.setVisibility(View.GONE);
            linVirtualKeyStatus.setVisibility(View.GONE);
            line_tablayout.setVisibility(View.GONE);
            return;
        }

        boolean uvoBle = Boolean.parseBoolean(preferenceUtil.getPreference("uvoBle", "false"));
        if(AppConfig.isUvo && !uvoBle) {
            tab_keycount.setVisibility(View.GONE);
        }

        // Tabs are added only once, REMOTE at index 0 and DIGITAL at index 1, so repeated
        // initSlideMenu calls don't duplicate them; later calls just select the REMOTE tab again.
        // leftMenuListener relies on these tags to choose its target screen.
        if(tab_keycount.getTabCount() == 0) {
            View tab1 = getLayoutInflater().inflate(R.layout.tablayout_remoteservice, null);
            tab_keycount.addTab(tab_keycount.newTab().setCustomView(tab1).setTag("REMOTE"));
            View tab2 = getLayoutInflater().inflate(R.layout.tablayout_digitalkey, null);
            tab_keycount.addTab(tab_keycount.newTab().setCustomView(tab2).setTag("DIGITAL"));
        } else {
            tab_keycount.getTabAt(0).select();
        }
    }

    /**
     * Forwards the request to keystoneManager and passes its result unchanged to the caller's
     * callback, logging both outcomes. keystoneManager exists only on CCSP builds outside the
     * login screen, so this is callable only there.
     */
    public void enableBLE(String message, final KeystoneCallback<String> callback) {
            Logger.d("BaseActivity", "enableBle");
            keystoneManager.enableBLE(message, new KeystoneCallback<String>() {
                @Override
                public void Error(KeystoneException e) {
                    logcat("enable ble callback 실패 e=" + e.getMessage());
                    callback.Error(e);
                }

                @Override
                public void Success(String s) {
                    logcat("enable ble callback 성공. msg" + s);
                    callback.Success(s);
                }
            });
    }

    public void disableBLE() {
        logcat("disableBLE()");
        keystoneManager.disableBLE();
    }

    /**
     * Returns false when there is no selected car or the car has no virtual key info; otherwise
     * the answer comes from getBLEConnectState.
     */
    public boolean checkBleAvailable() {
        if (BluelinkApp.getSelectedCarInfo() == null ||
                BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null)
            return false;

        return getBLEConnectState();
    }

    /**
     * Only ASSET_AUTHENTICATED counts as connected. Any other state, a null state or a missing
     * manager falls through to false after logging.
     */
    public boolean getBLEConnectState() {
        // 연결상태 여부 체크
        if (keystoneManager != null && keystoneManager.currentConnectionState != null) {
            if (keystoneManager.currentConnectionState == ConnectionState.ASSET_AUTHENTICATED) {
                return true;
            }
        } else {
            if (keystoneManager == null)
                Logger.e("keystoneManager is null...?");
            else if (keystoneManager.currentConnectionState == null)
                Logger.e("currentConnexctionState is null... didChangeConnectionState - connectionState 문제!!");
        }

        // 연결이 안됨
        Logger.i("Ble Not Connected.");
        toastDebug("Ble Not Connected.");
        return false;
    }

    protected void updateRemoteTimeStamp() {
        // Records the current time as the start of the remote-command cooldown that
        // isRemoteCommandAllowed enforces.
        preferenceUtil.setPreference("remoteTimeStamp", System.currentTimeMillis());
    }

    protected void resetRemoteTimeStamp() {
        // Storing 0 puts the deadline at 30000 ms after the epoch, long past, so the next check
        // passes.
        preferenceUtil.setPreference("remoteTimeStamp", 0);
    }

    protected boolean isRemoteCommandAllowed() {
        // The deadline is the stored time plus 30 seconds. Example: a stored 1,000,000 gives
        // 1,030,000, so a check at 1,020,000 returns false with 10,000 ms left and a check at
        // 1,031,000 returns true. A non-numeric stored value makes parseLong throw.
        long remoteTimeStamp = Long.parseLong(preferenceUtil.getPreference("remoteTimeStamp", "0")) + 30000L;

        if (remoteTimeStamp == 0) {
            return true;
        }
        else if (System.currentTimeMillis() <= remoteTimeStamp) {
            Logger.v("remoteTimeStamp", "not yet " + System.currentTimeMillis() + " " + remoteTimeStamp + " remain: " + (remoteTimeStamp - System.currentTimeMillis()));
            return false;
        }
        else {
            Logger.v("remoteTimeStamp", "ok " + System.currentTimeMillis() + " " + remoteTimeStamp);
            return true;
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the content view's window token, so whichever field in this window has focus loses
        // the keyboard.
        inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

    public void showKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle mBundle = new Bundle();

        switch (requestCode) {
            case REQUESTCODE_PASSWORD_USERINFO:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                mBundle.putString("KEY_PASSWORD", data.getStringExtra("KEY_PASSWORD"));
                startActivity(UserInfoActivity.class, mBundle);
                break;
        }
    }

    /**
     * Builds the side drawer once the screen's layout is set. A 0 id or a layout without
     * rel_MainLayout returns early, leaving the drawer fields null, and later drawer calls then
     * have no views to work on. A click on containerLayoutId and any touch on the overlay panel
     * both toggle the drawer. preferenceUtil must already exist, so this runs after
     * super.onCreate.
     */
    public void initSlideMenu(int containerLayoutId) {

        if (containerLayoutId == 0) {
            return;
        }
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        leftMenuWidth = (int) (metrics.widthPixels * 0.85);

        rel_MainLayout = (RelativeLayout) findViewById(R.id.rel_MainLayout);
        if (rel_MainLayout == null) { return; }

        ViewStub stub = (ViewStub) findViewById(R.id.rel_SubMenuLayout);

        // The stub is inflated only while it is still in the hierarchy. Its width is then set to
        // leftMenuWidth so the drawer is exactly as wide as the distance the main layout slides.
        if (stub != null) {
            View inflate = stub.inflate();
            leftMenuLayoutPrams = (RelativeLayout.LayoutParams) inflate.getLayoutParams();
            leftMenuLayoutPrams.width = leftMenuWidth;
            inflate.setLayoutParams(leftMenuLayoutPrams);
        }
        findViewById(containerLayoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLeftSlideAnimationToggle();
            }
        });

        view_TouchPannel = findViewById(R.id.view_TouchPannel);
        view_TouchPannel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuLeftSlideAnimationToggle();
                // Returning true consumes the whole touch, so nothing behind the open drawer's
                // overlay receives it.
                return true;
            }
        });

        initSlideMenu_StarterMenu();

        rel_SubMenu_CarName = (RelativeLayout) findViewById(R.id.rel_SubMenu_CarName);
        txtSubMenuCarName = (TextView) findViewById(R.id.txt_SubMenu_CarName);

        img_SubMenuLayout_UserPhoto = (ImageView) findViewById(R.id.img_SubMenuLayout_UserPhoto);
        // The photo starts hidden; updateUserPhoto shows it only when a profile is available.
        img_SubMenuLayout_UserPhoto.setVisibility(View.GONE);
        txt_SubMenuLayout_UserID = (TextView) findViewById(R.id.txt_SubMenuLayout_UserID);
        txt_SubMenuLayout_UserID.setText(preferenceUtil.getPreference("selectedUserID"));

        txt_SubMenuLayout_CurrentVersion = (TextView) findViewById(R.id.txt_SubMenuLayout_CurrentVersion);
        String spanned = String.format(getString(R.string.BaseActivity_CurrentVer), "2.57", Integer.valueOf(464));
        txt_SubMenuLayout_CurrentVersion.setText(spanned);

        btn_SubMenuLayout_My = (Button) findViewById(R.id.btn_SubMenuLayout_My);
        lin_SubMenuLayout_Close = (LinearLayout) findViewById(R.id.lin_SubMenuLayout_Close);

        rel_SubMenuLayout_CustomerCenter = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_CustomerCenter);
        rel_SubMenuLayout_DealerInfo = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_DealerInfo);
        rel_SubMenuLayout_Help = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_Help);
        rel_SubMenuLayout_Logout = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_Logout);

        btn_SubMenuLayout_My.setOnClickListener(leftMenuListener);
        // The My button stays hidden until setLeftSlideMenu switches the drawer to its full form.
        btn_SubMenuLayout_My.setVisibility(View.GONE);
        lin_SubMenuLayout_Close.setOnClickListener(leftMenuListener);

        rel_SubMenuLayout_CustomerCenter.setOnClickListener(leftMenuListener);
        rel_SubMenuLayout_DealerInfo.setOnClickListener(leftMenuListener);
        rel_SubMenuLayout_Help.setOnClickListener(leftMenuListener);
        rel_SubMenuLayout_Logout.setOnClickListener(leftMenuListener);

        // These two rows are hidden again by getMainLeftMenuList on non-CCSP builds, and
        // setLeftSlideMenu shows add-vehicle again on CCSP builds.
        rel_SubMenuLayout_AddVehicle = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_AddVehicle);
        rel_SubMenuLayout_AddVehicle.setOnClickListener(leftMenuListener);

        rel_SubMenuLayout_ShareKey = (RelativeLayout) findViewById(R.id.rel_SubMenuLayout_ShareKey);
        rel_SubMenuLayout_ShareKey.setOnClickListener(leftMenuListener);

        lin_badge = findViewById(R.id.lin_badge);
        tv_badge = findViewById(R.id.tv_badge);
        linVirtualKeyStatus = (LinearLayout) findViewById(R.id.lin_LeftMenu_VirtualKeyStatus);

        lin_LeftMenu_KeyInfo_Master_Sharing = (LinearLayout) findViewById(R.id.lin_LeftMenu_KeyInfo_Master_Sharing);
        lin_LeftMenu_KeyInfo_Master_Sharing.setOnClickListener(leftMenuListener);

        lin_LeftMenu_KeyInfo_Master_Requested = (LinearLayout) findViewById(R.id.lin_LeftMenu_KeyInfo_Master_Requested);
        lin_LeftMenu_KeyInfo_Master_Requested.setOnClickListener(leftMenuListener);

        lin_LeftMenu_KeyInfo_Shared_Shared = (LinearLayout) findViewById(R.id.lin_LeftMenu_KeyInfo_Get_Shared);
        lin_LeftMenu_KeyInfo_Shared_Shared.setOnClickListener(leftMenuListener);

        lin_LeftMenu_KeyInfo_Shared_Requests = (LinearLayout) findViewById(R.id.lin_LeftMenu_KeyInfo_Shared_Requests);
        lin_LeftMenu_KeyInfo_Shared_Requests.setOnClickListener(leftMenuListener);

        /**
         * Bind Key stautus
         */
        txtMasterSharingCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_Master_Sharing);
        // Every counter starts at "0" and is found here, before the tab listener is attached,
        // because creating the first tab runs that listener against these views.
        txtMasterSharingCount.setText("0");

        txtMasterRequestedCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_Master_Requested);
        txtMasterRequestedCount.setText("0");

        txtGetSharedCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_Get_Shared);
        txtGetSharedCount.setText("0");

        txtSharedRequestsCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_Shared_Requests);
        txtSharedRequestsCount.setText("0");

        txtCcspSharingCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_CCSP_Sharing);
        txtCcspSharingCount.setText("0");

        txtCcspSharedCount = (TextView) findViewById(R.id.txt_LeftMenu_KeyInfo_CCSP_Shared);
        txtCcspSharedCount.setText("0");

        tab_keycount = findViewById(R.id.tab_keycount);
        line_tablayout = findViewById(R.id.line_tablayout);
        // Attaching the listener before setupTabLayout lets the first REMOTE selection apply its
        // visibility rules.
        tab_keycount.addOnTabSelectedListener(tabSelectedListener);

        // The CCSP counts are filled from preferences right away; the BLE counts stay at 0 until
        // bindKeyStatus runs.
        bindCCSPShareCount();
        setupTabLayout();

        // bindKeyStatus writes to these badge views, so it works only after initSlideMenu has
        // found them.
        imgRequestBadge = findViewById(R.id.img_SubMenuLayout_RequestBadge);
        imgMyRequestBadge = findViewById(R.id.img_SubMenuLayout_MyRequestBadge);
        lin_title_keycount = findViewById(R.id.lin_title_keycount);
        tv_title_mycar = findViewById(R.id.tv_title_mycar);
        view_line = findViewById(R.id.view_line);

        txt_subMenuLayout_UserAgreement = (TextView)findViewById(R.id.txt_subMenuLayout_UserAgreement);
        txt_subMenuLayout_PrivacyPolicy = (TextView)findViewById(R.id.txt_subMenuLayout_PrivacyPolicy);
        txt_subMenuLayout_UserAgreement.setOnClickListener(leftMenuListener);
        txt_subMenuLayout_PrivacyPolicy.setOnClickListener(leftMenuListener);
    }

    /**
     * Switches the drawer from starter rows to the full menu. The action list, the My button and
     * the car name appear; the starter block and its request count are hidden; on CCSP builds the
     * add-vehicle row returns. Every view used here is found in initSlideMenu, which must have run
     * first.
     */
    public void setLeftSlideMenu() {
        lin_LeftMenu_List.setVisibility(View.VISIBLE);
        btn_SubMenuLayout_My.setVisibility(View.VISIBLE);
        lin_SubMenuLayout_MyRequestCount_Starter.setVisibility(View.GONE);
        layout_StarterMenu.setVisibility(View.GONE);
        rel_SubMenu_CarName.setVisibility(View.VISIBLE);

        if (BluelinkApp.isCCSP()) {
            rel_SubMenuLayout_AddVehicle.setVisibility(View.VISIBLE);
        }
        addLeftMenu();

        updateUserPhoto();
    }

    /**
     * For CCSP builds with a BLE vehicle and profile support, shows the stored base64 profile
     * image as a circle. If no image is stored, the view becomes visible but keeps whatever it
     * already showed. A CCSP BLE vehicle without profile support leaves the view as it is, and
     * every other case hides it.
     */
    protected void updateUserPhoto() {
        if (BluelinkApp.isCCSP() && ServiceUtil.isBleVehicleType(mContext)) {
            if (ServiceUtil.isUserProfileAvailable(mContext)) {
                img_SubMenuLayout_UserPhoto.setVisibility(View.VISIBLE);
                if (DBUtils.getProfileImage(mContext) != null) {
                    String base64Image = DBUtils.getProfileImage(mContext);
                    byte[] byteImage = Util.base64Decode(base64Image);
                    Bitmap bitmap = Util.getBitmapFromByteArray(byteImage);
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedDrawable.setCircular(true);
                    img_SubMenuLayout_UserPhoto.setImageDrawable(roundedDrawable);

                }
            }
        } else {
            img_SubMenuLayout_UserPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Main drawer router, throttled by isClickAllowed. Logout asks for confirmation first. The
     * policy links open a web view with a URL from AppConfig and a title given as a string
     * resource id.
     */
    private View.OnClickListener leftMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickAllowed()) return;
            Bundle bundle;

            switch (v.getId()) {
                case R.id.lin_SubMenuLayout_Close:
                    menuLeftSlideAnimationToggle();

                    break;
                case R.id.btn_SubMenuLayout_My:
                    startActivity(MyListActivity.class);

                    break;

                case R.id.rel_SubMenuLayout_CustomerCenter:
                    Util.pwSearchCallPopup(mContext);
                    break;

                case R.id.rel_SubMenuLayout_DealerInfo:
                    startActivity(DealerInfoListActivity.class);
                    break;

                case R.id.rel_SubMenuLayout_Help:
                    bundle = new Bundle();
                    bundle.putInt("enterActivity", 1);

                    startActivity(HelpActivity.class, bundle);
                    break;

                case R.id.rel_SubMenuLayout_Logout:
                    // The dialog's buttons read no then yes, and only the second listener logs
                    // out.
                    Util.selectDialog(mContext, getString(R.string.logout),
                            getString(R.string.no), getString(R.string.yes),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BaseActivity.this.logout();
                                }
                            });
                    break;
                case R.id.lin_LeftMenu_KeyInfo_Master_Sharing:
                    bundle = new Bundle();
                    // The two key-info rows depend on the selected tab's tag: DIGITAL opens the
                    // BLE key status screen and REMOTE opens the CCSP share list, with index 0 for
                    // sharing and 1 for shared.
                    if (tab_keycount.getTabAt(tab_keycount.getSelectedTabPosition()).getTag().equals("DIGITAL")) {
                        bundle.putInt(BleAllKeysStatusActivity.KEY_SHOW_INDEX, 0);
                        startActivity(BleAllKeysStatusActivity.class, bundle);
                    } else {
                        bundle.putInt("KEY_SELECTED_TAB", 0);
                        startActivity(CCSPShareCarListActivity.class, bundle);
                    }
                    break;
                case R.id.lin_LeftMenu_KeyInfo_Get_Shared:
                    bundle = new Bundle();
                    if (tab_keycount.getTabAt(tab_keycount.getSelectedTabPosition()).getTag().equals("DIGITAL")) {
                        bundle.putInt(BleAllKeysStatusActivity.KEY_SHOW_INDEX, 1);
                        startActivity(BleAllKeysStatusActivity.class, bundle);
                    } else {
                        bundle.putInt("KEY_SELECTED_TAB", 1);
                        startActivity(CCSPShareCarListActivity.class, bundle);
                    }
                    break;
                case R.id.lin_LeftMenu_KeyInfo_Master_Requested:
                    bundle = new Bundle();
                    startActivity(BleRequestsActivity.class, bundle);
                    break;
                case R.id.lin_LeftMenu_KeyInfo_Shared_Requests:
                    startActivity(BleMyRequestActivity.class);
                    break;
                case R.id.rel_SubMenuLayout_AddVehicle:
                    bundle = new Bundle();
                    bundle.putBoolean("KEY_FIRST_REGISTER_MODE", false);
                    startActivity(RegisterVehicleActivity.class, bundle);
                    break;
                case R.id.rel_SubMenuLayout_ShareKey:
                    startActivity(CCSPShareMenuActivity.class);
                    break;
                case R.id.txt_subMenuLayout_UserAgreement:
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("url", AppConfig.ServerUrl.getUserAgreementUrl());
                    intent.putExtra("title", R.string.user_agreement_without_bracket);
                    startActivity(intent);
                    break;
                case R.id.txt_subMenuLayout_PrivacyPolicy:
                    intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("url", AppConfig.ServerUrl.getPrivacyPolicyUrl());
                    intent.putExtra("title", R.string.privacy_policy_without_bracket);
                    startActivity(intent);
                    break;
            }
        }
    };

    public void logcat(String msg) {

        LogUtils.logcat(getClass().getSimpleName(), msg);
    }

    public void errorLogcat(String msg, Throwable e) {

        LogUtils.errorLogcat(getClass().getSimpleName(), msg, e);
    }

    public void heungsooShowDataLog(Object data) {
        LogUtils.heungsooShowDataLog(getClass().getSimpleName(), data.getClass().getSimpleName(), data);
    }

    public void heungsooShowDataLog(String msg, Object data) {
        LogUtils.heungsooShowDataLog(getClass().getSimpleName(), msg, data);
    }

    public void errorLogcat(String msg, Exception e) {

        LogUtils.errorLogcat(getClass().getSimpleName(), msg, e);
    }

    /**
     * Hooks each subclass implements; the code here never calls them itself.
     */
    public abstract void initProcess();

    public abstract void initLayout();

    public abstract void getInitializeParameter();

    @Override
    public void setContentView(int layoutResID) {
        rel_MainContainer = findViewById(R.id.rel_MainContainer);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(layoutResID, rel_MainContainer);
    }

    @Override
    public void onBackPressed()
    {
        Logger.e("Activity onBackPressed", this.getClass().getSimpleName());
        // Back first closes an open drawer; only a closed drawer lets the activity handle back
        // normally.
        if (isLeftExpanded) {
            menuLeftSlideAnimationToggle();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opening slides rel_MainLayout right by leftMenuWidth and shows the overlay that catches
     * taps; closing slides it back to 0 and hides the overlay. The flag changes before the
     * animation starts, so a second toggle during the animation reverses it at once.
     */
    public void menuLeftSlideAnimationToggle() {

        if (!isLeftExpanded) {
            isLeftExpanded = true;
            ObjectAnimator animation = ObjectAnimator.ofFloat(rel_MainLayout, "translationX", leftMenuWidth);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
            view_TouchPannel.setVisibility(View.VISIBLE);
            view_TouchPannel.setEnabled(true);
        } else {
            isLeftExpanded = false;
            ObjectAnimator animation = ObjectAnimator.ofFloat(rel_MainLayout, "translationX", 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
            view_TouchPannel.setVisibility(View.GONE);
            view_TouchPannel.setEnabled(false);
        }
    }

    /**
     * Property Get / Set Start
     * ************************************************
     */

    public UserInfoLocalDB getUserInfoLocalDB(String userId) {
        // Returns null for a null userId without reading the database.
        UserInfoLocalDB userInfo = null;

        if(userId != null){
            userInfo = DBUtils.getUserInfoLocalDB(mContext, userId);
        }

        return userInfo;
    }

    public boolean setUserInfolocalDB(String userId, UserInfoLocalDB userInfo) {

        return DBUtils.setUserInfoLocalDB(mContext, userId, userInfo);
    }

    public VehicleInfoLocalDB getVehicleInfoLocalDB(String userId, String vinId, String carId) {

        return DBUtils.getVehicleLocalDB(mContext, userId, vinId, carId);
    }

    public boolean setVehicleInfoLocalDB(String usreId, String vinId, String carId, VehicleInfoLocalDB vehicleData) {

        return DBUtils.setVehicleLocalDB(mContext, usreId, vinId, carId, vehicleData);
    }

    public void toast(String msg) {

        logcat(msg);

        // Posted to the UI thread so network callbacks can call it directly; the toast is built on
        // the application context.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Logger.i("Toast : " + msg);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void toast_Long(String msg) {

        logcat(msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Logger.i("Toast : " + msg);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void toastDebug(String msg) {
    }

    public void confirmDialog(String msg) {

        // Posted to the UI thread like the toasts, so it can be called from callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Util.confirmDialog(mContext, msg);
            }
        });
    }

    public void confirmDialog(String msg, View.OnClickListener listener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Util.confirmDialog(mContext, msg, listener);
            }
        });
    }

    /**
     * Every progress variant reuses the dialog while it is showing, changing only its text, and
     * otherwise creates a new one. This variant and the int variant make it non-cancelable. The
     * two variants with a cancel listener build it with the extra true flag and leave
     * cancelability as the dialog sets it.
     */
    public void startProgress(String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = new LoadingDialog(mContext, msg);
                } else {
                    mProgressDialog.setProgressText(msg);

                }
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    public interface OnTokenRefreshListener {
        void onTokenRefreshSuccess();
    }

    /**
     * Finishes every activity on the shared stack, which is how the GPS prompt and the
     * session-expired dialog leave the app.
     */
    protected void finishAllActivities() {
        mActivityStackManager.finishAll();
    }

    /**
     * Exchanges the stored ccspRefreshToken for new tokens while a progress dialog is shown. A 400
     * response clears all three stored tokens and sends the user to login, whether the dialog is
     * confirmed or cancelled. A network failure or an empty body only ends the progress. On
     * success the new values are saved and set into both protocol managers before the listener
     * runs, and the progress dialog is left open for the caller to end.
     */
    public void refreshToken(OnTokenRefreshListener onTokenRefreshListener) {
        logcat("토큰 만료로 리프레시 토큰 시작..");
        startProgress(R.string.connect);
        String redirectUri = AppConfig.ServerUrl.CCSP_LOGIN_REDIRECT_URL;

        ccspAccountManager.refreshAccessToken(preferenceUtil.getPreference("ccspRefreshToken"), redirectUri, new Callback<CCSPAccessTokenResponse>() {
            @Override
            public void onResponse(Call<CCSPAccessTokenResponse> call, Response<CCSPAccessTokenResponse> response) {
                if (response.code() == 400) {
                    preferenceUtil.setPreference("ccspAccessToken", "");
                    preferenceUtil.setPreference("ccspRefreshToken", "");
                    preferenceUtil.setPreference("controlToken", "");
                    Util.confirmDialog(mContext, getString(R.string.BaseActivity_SessionExpired), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(LoginActivity.class);
                            finishAllActivities();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startActivity(LoginActivity.class);
                            finishAllActivities();
                        }
                    });
                } else {
                    // Every non-400 response that carries a body is read as a token body. The sid
                    // and uid are taken from the decoded JWT body and stay empty strings if that
                    // body cannot be parsed as JSON with those keys.
                    CCSPAccessTokenResponse accessTokenResponse = response.body();
                    if (accessTokenResponse == null) {
                        endProgress();
                        return;
                    }
                    // 토큰 저장
                    String accessToken = accessTokenResponse.getAccess_token();
                    String refreshToken = accessTokenResponse.getRefresh_token();
                    String tokenType = accessTokenResponse.getToken_type();
                    // The decoded map's header and body entries are used as strings below.
                    Map map = Util.getJwtDecode(accessToken);
                    logcat("Refresh 토큰 header : " + (String) map.get("header"));
                    logcat("Refresh 토큰 body : " + (String) map.get("body"));

                    String ccspSID = "";
                    String ccspUID = "";
                    try {
                        JSONObject json = new JSONObject((String) map.get("body"));
                        ccspSID = json.getString("sid");
                        ccspUID = json.getString("uid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    preferenceUtil.setPreference("ccspAccessToken", accessToken);
                    if (!TextUtils.isEmpty(refreshToken)) { // refreshToken은 없을 수도 있다
                        preferenceUtil.setPreference("ccspRefreshToken", refreshToken);
                    }
                    preferenceUtil.setPreference("ccspTokenType", tokenType);
                    // The token time is stored as milliseconds since the epoch, in string form.
                    preferenceUtil.setPreference("ccspTokenTime", String.valueOf(new Date().getTime()));
                    preferenceUtil.setPreference("ccspSID", ccspSID);
                    preferenceUtil.setPreference("ccspUID", ccspUID);
                    // Headers are updated before the listener runs, so a request it retries
                    // carries the new token.
                    ccspManager.setHeaderData(accessToken, ccspSID, ccspUID);
                    DkcProtocolManager.getInstance().setHeaderData(accessToken, preferenceUtil.getPreference("selectedUserID"));

                    if (onTokenRefreshListener != null) {
                        onTokenRefreshListener.onTokenRefreshSuccess();
                    }
                }

            }

            @Override
            public void onFailure(Call<CCSPAccessTokenResponse> call, Throwable t) {
                endProgress();
            }
        });
    }

    public void startProgress(int messageResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while the activity is finishing, so no dialog opens on a window that is
                // closing.
                if (!isFinishing()) {

                    if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                        mProgressDialog = new LoadingDialog(mContext, getString(messageResId));
                    } else {
                        mProgressDialog.setProgressText(getString(messageResId));
                    }
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        });
    }

    public void startProgress(String msg, final DialogOnCancelListener cancelListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = new LoadingDialog(mContext, msg, true);
                } else {

                    mProgressDialog.setProgressText(msg);
                }

                mProgressDialog.show();

                // The cancel listener is set after show and only when one is given.
                if (cancelListener != null) {
                    mProgressDialog.setOnCancelListener(cancelListener);
                }
            }
        });
    }

    public void startProgress(int msgRes, final DialogOnCancelListener cancelListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = new LoadingDialog(mContext, getString(msgRes), true);
                } else {

                    mProgressDialog.setProgressText(getString(msgRes));
                }

                mProgressDialog.show();


                if (cancelListener != null) {
                    mProgressDialog.setOnCancelListener(cancelListener);
                }
            }
        });
    }

    public void endProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {

                        mProgressDialog.dismiss();
                    }
                }
                // Clears the field even when the dialog wasn't showing, so onResume won't show it
                // again and the next startProgress builds a fresh one.
                mProgressDialog = null;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Installs the base layout first so a subclass's setContentView finds rel_MainContainer.
        // mContext, the stack entry, screen size and managers follow. preferenceUtil is assigned
        // last, so nothing earlier in this method can read preferences.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);

        Logger.v("BaseActivity", "onCreate() " + this.getClass().getSimpleName());

        mContext = this;
        mActivityStackManager.push(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        // 상태바 색 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colors the status bar on API 21 and later.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.statusbar_color));
        }

        // Gps
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Manager 객체 생성
        ccspAccountManager = CCSPAccountProtocolManager.getInstance();
        ccspManager = CCSPProtocolManager.getInstance();
        // The keystone manager is created only for CCSP builds outside LoginActivity; every BLE
        // helper depends on it.
        if (BluelinkApp.isCCSP() && !(mContext instanceof LoginActivity)) {
            keystoneManager = KeystoneManager.getInstance(this);
        }
        preferenceUtil = PreferenceUtil.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume rechecks GPS. On CCSP builds, except on the login, vehicle selection and
        // help screens, it also prompts about Bluetooth; when AppConfig.isUvo is set this also
        // needs the stored uvoBle flag. A progress dialog still held from before the pause is
        // shown again.
        super.onResume();
        checkGPSStatus();
        if(AppConfig.isUvo) {
            boolean uvoBle = Boolean.parseBoolean(preferenceUtil.getPreference("uvoBle" , "false"));
            if(uvoBle) {
                if(BluelinkApp.isCCSP() && !(mContext instanceof LoginActivity) && !(mContext instanceof SelectVehicleActivity) && !(mContext instanceof HelpActivity)){
                    checkBluetooth(false);
                }
            }
        } else {
            if(BluelinkApp.isCCSP() && !(mContext instanceof LoginActivity) && !(mContext instanceof SelectVehicleActivity) && !(mContext instanceof HelpActivity)){
                 checkBluetooth(false);
            }
        }

        Logger.v("BaseActivity", "onResume , mProgressDialog : " + mProgressDialog);
        if(mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onStop() {
        // Dismisses prompts that are still showing when the activity stops; a later resume creates
        // them again if their conditions still hold.
        super.onStop();
        logcat("onStop");

        if (locationDialog != null && locationDialog.isShowing())
            locationDialog.dismiss();

        if (bluetoothDialog != null && bluetoothDialog.isShowing())
            bluetoothDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the window goes away, then removes this instance
        // from the shared stack.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mActivityStackManager.pop(this);

        super.onDestroy();
    }

    public void startActivity(Class<?> cls) {

        // A null class is ignored. Both launch helpers copy the bundle into the intent's extras
        // only when one is given.
        if (cls == null) {
            return;
        }

        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {

        if (cls == null) {
            return;
        }

        Intent intent = new Intent(mContext, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {

        if (cls == null) {
            return;
        }

        startActivityForResult(cls, requestCode, null);
    }

    /**
     * Same as the plain launch helper but reports back through onActivityResult under requestCode.
     */
    public void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {

        if (cls == null) {
            return;
        }

        Intent intent = new Intent(mContext, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the full display height minus the height available to the app; for example, 2340 px
     * real and 2210 px usable give 130.
     */
    public int getSoftKeyHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        //실제 화면의 크기
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;

        DisplayMetrics outMetricsWithoutDecors = new DisplayMetrics();
        display.getMetrics(outMetricsWithoutDecors);

        //하드웨어 하드 버튼 영역을 제외한 화면의 크기
        int heightPixelsWith = outMetricsWithoutDecors.heightPixels;
        int widthPixelsWith = outMetricsWithoutDecors.widthPixels;

        int softHeight = heightPixels - heightPixelsWith;

        return softHeight;
    }

    /**
     * When GPS is off, shows a prompt whose "no" button and back cancellation finish every
     * activity on the stack, while "yes" opens the location settings. With GPS on, nothing
     * happens. It runs on every resume, so the prompt keeps returning until GPS is on.
     */
    public void checkGPSStatus() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationDialog = Util.selectDialog(mContext,
                    getString(R.string.gps_disable_noti_01),
                    getString(R.string.no), getString(R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishAllActivities();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishAllActivities();
                        }
                    });
        }
    }

    /**
     * CCSP builds log out locally at once, disabling BLE first when a keystone manager exists.
     * Other builds send a logout request and finish the work in logoutListener.
     */
    public void logout() {

        mLogout = true;
        if (BluelinkApp.isCCSP()) {
            if (keystoneManager != null) {
                disableBLE();
            }
            logoutCCSP();
        } else {
            startProgress(R.string.connect);
            protocolManager = null;
            protocolManager = new ProtocolManager();
            protocolManager.logoutReq(this, logoutListener);
        }

    }

    /**
     * Turns off auto-login and blanks the stored password in the local user record, clears the
     * session keys and the selected car, then opens login and finishes every activity in this
     * task. The user record is read before selectedUserID is cleared, because that id is the
     * record's key.
     */
    public void logoutCCSP() {
        Logger.e(getClass().getSimpleName(), "logoutCCSP()");
        DBUtils.setPowerSavingReceived(mContext, false);
        String userId = preferenceUtil.getPreference("selectedUserID");
        UserInfoLocalDB finalData = DBUtils.getUserInfoLocalDB(this, userId);
        if(finalData != null){
            finalData.autoLogin = false;
            finalData.UserPassword = "";
            DBUtils.setUserInfoLocalDB(this, preferenceUtil.getPreference("selectedUserID"), finalData);
        }
        Logger.e(getClass().getSimpleName(), "restart LoginActivity");
        preferenceUtil.setPreference("ccspAccessToken", "");
        preferenceUtil.setPreference("controlToken", "");
        preferenceUtil.setPreference("selectedUserID", "");
        preferenceUtil.setPreference("ccspCarId", "");
        preferenceUtil.setPreference("phoneNumber", "");
        preferenceUtil.removePreference("KEY_PROFILE_INDEX");
        BluelinkApp.removeSelectedCarInfo();

        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Ends the progress dialog first. Results 0 and 204 turn off auto-login, blank the password,
     * clear the user id and phone number, and open login. Result 455 shows a dialog whose button
     * turns off auto-login, keeping the stored password, and then opens login. Any other result
     * only ends the progress.
     */
    private IProtocolRequestListener logoutListener = new IProtocolRequestListener() {
        @Override
        public void onComplete(int type, Object data, String message) {

            endProgress();
            switch (type) {
                case 0:
                case 204:
                    String userId = preferenceUtil.getPreference("selectedUserID");
                    UserInfoLocalDB finalData = DBUtils.getUserInfoLocalDB(mContext, userId);
                    if (finalData != null) {
                        finalData.autoLogin = false;
                        finalData.UserPassword = "";
                        DBUtils.setUserInfoLocalDB(mContext, userId, finalData);
                    }
                    preferenceUtil.setPreference("selectedUserID", "");
                    preferenceUtil.setPreference("phoneNumber", "");
                    finishAffinity();

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    break;
                case 455:
                    CommonCenterDialog.Success(mContext, type, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String userID = preferenceUtil.getPreference("selectedUserID");
                            UserInfoLocalDB finalData1 = DBUtils.getUserInfoLocalDB(mContext, userID);
                            finalData1.autoLogin = false;

                            DBUtils.setUserInfoLocalDB(mContext, userID, finalData1);

                            startActivity(new Intent(mContext, LoginActivity.class));
                            finishAffinity();
                        }
                    });
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * By default, opens the action's target when it has one. Driving history and target charge are
     * held back by the 30-second remote cooldown and show a wait message instead. Temperature
     * settings and engine start options open their target with a mode extra of 1.
     */
    public void onMainMenuActionClick(MainMenuActionEnum action) {
        switch (action) {
            default:
                if (action.getTargetActivity() != null) {
                    startActivity(action.getTargetActivity());
                }
                break;
            case DRIVING_HISTORY:
            case TARGET_CHARGE:
                if (!isRemoteCommandAllowed()) {
                    toast_Long(getResources().getString(R.string.remote_control_wait));
                    return;
                }
                startActivity(action.getTargetActivity());
                break;
            case TEMPERATURE_SETTINGS:
                if (action.getTargetActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_IS_CLIMATE", 1);
                    startActivity(action.getTargetActivity(), bundle);
                }
                break;
            case ENGINE_START_OPTIONS:
                if (action.getTargetActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_DATA_MODE", 1);
                    startActivity(action.getTargetActivity(), bundle);
                }
                break;
        }
    }

    /**
     * Does nothing without a Bluetooth adapter, with Bluetooth already on, or when the selected
     * user has no stored record. Otherwise a prompt offers the system enable request with request
     * code 10030; declining or cancelling stores isBluetoothOffAlertEnable as false in the user
     * record.
     */
    public void checkBluetooth(boolean dialogOpenOnOff) {
        final String userId = preferenceUtil.getPreference("selectedUserID");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 단말기가 블루투스를 지원하지 않는 경우
        if (bluetoothAdapter == null) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) { // 블루투스가 켜져있지않은 경우
            final UserInfoLocalDB userInfo = getUserInfoLocalDB(userId);
            if (userInfo == null) {
                return;
            }
            bluetoothDialog = Util.selectDialog(mContext, getString(R.string.BaseActivity_BluetoothOn),
                    getString(R.string.no), getString(R.string.yes),
                    new View.OnClickListener() {   // 거절 버튼
                        @Override
                        public void onClick(View v) {
                            userInfo.isBluetoothOffAlertEnable = false;
                            setUserInfolocalDB(userId, userInfo);
                        }
                    }, new View.OnClickListener() {    // 확인 버튼
                        @Override
                        public void onClick(View v) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 10030);
                        }
                    }, new DialogInterface.OnCancelListener() { // back 키
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The cancel path reads the record again and skips the update if it
                            // has since disappeared.
                            UserInfoLocalDB userinfo = getUserInfoLocalDB(userId);
                            if (userinfo != null) {
                                userinfo.isBluetoothOffAlertEnable = false;
                                setUserInfolocalDB(userId, userinfo);
                            }
                        }
                    });
        }
    }

    /**
     * When the adapter state changes to STATE_ON, stores isBluetoothOffAlertEnable as true for the
     * selected user. Every other state and action is ignored.
     */
    private BroadcastReceiver bluetoothOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_ON:
                        String userId = preferenceUtil.getPreference("selectedUserID");
                        final UserInfoLocalDB userInfo = getUserInfoLocalDB(userId);
                        if (userInfo != null) {
                            userInfo.isBluetoothOffAlertEnable = true;
                            setUserInfolocalDB(userId, userInfo);
                        }

                        break;
                }
            }
        }
    };
}
