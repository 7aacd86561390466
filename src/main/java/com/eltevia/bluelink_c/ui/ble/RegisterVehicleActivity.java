/*
 * Entry screen for digital-key setup, offering key sharing, a subscription page in the browser and
 * BLE registration. onCreate runs getInitializeParameter, initLayout and initProcess in that
 * order, because initProcess reads firstRegisterMode and the views found in initLayout. In
 * first-register mode it shows the side menu and refreshes the user's key request count on every
 * resume; otherwise it shows a back button. Starting BLE registration disables a live BLE
 * connection, records that in isBeenAuthenticated and opens RegisterOwnerActivity. Its result
 * either moves on to the main screen or turns BLE back on.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.etc.HelpActivity;
import com.eltevia.bluelink_c.ui.etc.HiddenMenuActivity;
import com.eltevia.bluelink_c.ui.web.CCSPShareActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterVehicleActivity extends BaseActivity {

    TextView txt_SubMenuLayout_MyRequestCount_Starter;
    LinearLayout sharingLayout;
    LinearLayout firstRegisterModeLayout;

    /**
     * Intent extra read once in getInitializeParameter; when it is absent the screen runs in
     * normal mode, as if false.
     */
    public static final String KEY_FIRST_REGISTER_MODE = "KEY_FIRST_REGISTER_MODE";

    /**
     * Chooses between the first-registration layout (side menu, request counter) and the normal
     * layout (back button, BLE button).
     */
    boolean firstRegisterMode;

    Button blueLinkSubscriptionButton;
    Button useBleButton;

    /**
     * The request codes tell onActivityResult which launched screen is returning.
     */
    public static final int REQUEST_CODE_REGISTER_OWNER = 8900;
    public static final int REQUEST_CODE_SUBSCRIPTION = 8901;
    public static final int REQUEST_QRCODE_CALIBRATION = 13232;

    /**
     * Counts logo taps inside the 5-second window that the first tap starts; the hidden menu opens
     * on the 20th tap.
     */
    private int hiddenMenuClickCount = 0;

    //BLE was disabled before registration, so it is enabled again when registration is canceled
    private boolean isBeenAuthenticated;


    @Override
    public void getInitializeParameter() {
        firstRegisterMode = getIntent().getBooleanExtra(KEY_FIRST_REGISTER_MODE, false);

        if (firstRegisterMode) {
            // The slide menu is set up only in first-register mode, before initLayout looks up the
            // views.
            initSlideMenu(R.id.lin_MenuButton);
        }
    }

    @Override
    public void initLayout() {
        txt_SubMenuLayout_MyRequestCount_Starter = (TextView)findViewById(R.id.txt_SubMenuLayout_MyRequestCount_Starter);

        sharingLayout = (LinearLayout)findViewById(R.id.lin_RegisterVehicleActivity_Sharing);
        sharingLayout.setOnClickListener(btListener);

        firstRegisterModeLayout = (LinearLayout)findViewById(R.id.lin_RegisterVehicleActivity_FirstRegisterMode);

        blueLinkSubscriptionButton = (Button)findViewById(R.id.btn_RegisterVehicleActivity_BlueLinkSubscription);
        blueLinkSubscriptionButton.setOnClickListener(btListener);
        // The subscription label is a format string filled with the app name from AppConfig.
        blueLinkSubscriptionButton.setText(String.format(getString(R.string.RegisterVehicleActivity_BlueLinkSubscription), AppConfig.getAppName()));

        useBleButton = (Button) findViewById(R.id.btn_RegisterVehicleActivity_UseBLE);
        useBleButton.setOnClickListener(btListener);

        findViewById(R.id.id_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tap that finds the counter at 0 schedules the reset, so taps are
                // counted from that tap. For example, 20 taps within 4 s open the menu, while 19
                // taps followed by the 5000 ms reset start over from 0.
                if(hiddenMenuClickCount == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hiddenMenuClickCount = 0;
                        }
                    }, 5000);
                }
                ++hiddenMenuClickCount;

                // Equality, not >=, so taps 21 and later in the same window do not open the menu
                // again.
                if (hiddenMenuClickCount == 20) {
                    startActivity(HiddenMenuActivity.class);
                }
            }
        });
    }

    @Override
    public void initProcess() {
        blueLinkSubscriptionButton.setEnabled(true);
        useBleButton.setEnabled(true);

        // First-register mode hides the add-vehicle, dealer-info, tab and virtual-key-status
        // views, which belong to the base layout. It shows the menu button and request counter and
        // hides the direct BLE button.
        if (firstRegisterMode) {
            rel_SubMenuLayout_AddVehicle.setVisibility(View.GONE);
            findViewById(R.id.lin_MenuButton).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_Back).setVisibility(View.GONE);

            rel_SubMenuLayout_DealerInfo.setVisibility(View.GONE);
            firstRegisterModeLayout.setVisibility(View.VISIBLE);

            txt_SubMenuLayout_MyRequestCount_Starter.setVisibility(View.VISIBLE);
            useBleButton.setVisibility(View.GONE);

            findViewById(R.id.tab_layout).setVisibility(View.GONE);

            findViewById(R.id.lin_LeftMenu_VirtualKeyStatus).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lin_MenuButton).setVisibility(View.GONE);
            findViewById(R.id.btn_Back).setVisibility(View.VISIBLE);

            // Back behaves like the system back key, so a caller that started this screen for a
            // result gets the default result.
            findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            firstRegisterModeLayout.setVisibility(View.GONE);
        }

        // The flag is stored as a string preference; a missing value defaults to "false".
        boolean isUvoBle = Boolean.parseBoolean(preferenceUtil.getPreference("uvoBle", "false"));
        // Runs after the mode branch, so for this app configuration the BLE entry points stay
        // hidden in either mode unless the flag is true.
        if(AppConfig.isUvo && !isUvoBle){
            useBleButton.setVisibility(View.GONE);
            firstRegisterModeLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_REGISTER_OWNER) {
            if (resultCode == RESULT_OK) {
                // Both the selected car and its virtual key info must exist; if either is missing,
                // an OK result leaves the user on this screen.
                if(BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null)
                    moveMainActivity();
            } else{
                //re-enable BLE that was disabled before registration
                if (isBeenAuthenticated) {
                    // isBeenAuthenticated is true only when a BLE connection was disabled just
                    // before registration started, so BLE is turned back on only in that case.
                    if(BluelinkApp.getSelectedCarInfo() != null && BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() != null) {
                        enableBLE(BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<String>() {
                            @Override
                            public void Error(KeystoneException e) {
                                // Only a Bluetooth-off error is shown to the user; every other
                                // failure is only logged.
                                if(e.getErrorType() == KeystoneErrorType.KEYSTONE_UNAVAILABLE_BLUETOOTH)
                                    toast(getString(R.string.BaseActivity_BluetoothOff));
                                else
                                    Logger.i("RegisterVehicleActivity", "enableBLE Error");
                            }

                            @Override
                            public void Success(String s) {
                                Logger.i("RegisterVehicleActivity", "enableBLE Error");
                            }
                        });
                    }
                }
                // Checked on every non-OK result, whether or not BLE was re-enabled; the extra
                // defaults to false.
                if (data != null) {
                    boolean result = data.getBooleanExtra("EXTRA_BLE_UNOPEN", false);
                    if (result) {
                        toast(getResources().getString(R.string.network_error_unopend_vin));
                    }
                }
            }
        }
        //returned from the subscription page in the browser
        else if (requestCode == REQUEST_CODE_SUBSCRIPTION) {
            // Runs for any result code, because the browser is started with a request code and
            // what it returns is not checked. On confirm, finishAffinity closes this task's
            // activities, and vehicle selection then starts as a fresh task.
            Util.selectDialog(this, getString(R.string.MSG_ARE_YOU_REBOOT_APP_TO_USE), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    Intent intent = new Intent(RegisterVehicleActivity.this, SelectVehicleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_vehicle);
        // The order matters: the mode flag and slide menu come first, then view lookups, then
        // visibility rules that need both.
        getInitializeParameter();
        initLayout();
        initProcess();
    }

    private void bindMyRequestCount(BleKeyCountResponse response) {
        // Shows the user's own key request count as plain digits in the counter view.
        txt_SubMenuLayout_MyRequestCount_Starter.setText(String.valueOf(response.getUserRequestKeyCnt()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched only in first-register mode, where the counter is visible, and
        // again on every return to the screen.
        if(firstRegisterMode)
            getBleKeyCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getBleKeyCount() {
        Logger.e("RegisterVehicleActivity", "getBleKeyCount()");
        // The callback is asynchronous. Retrofit gives a null body for non-success HTTP codes, so
        // those and network failures both end in the same server-error dialog.
        DkcProtocolManager.getInstance().getBleKeyCount(new Callback<BleKeyCountResponse>() {
            @Override
            public void onResponse(Call<BleKeyCountResponse> call, Response<BleKeyCountResponse> response) {
                BleKeyCountResponse body = response.body();
                if (body != null) {
                    bindMyRequestCount(body);
                } else {
                    confirmDialog(getString(R.string.network_unknown_server_error));
                }
            }

            @Override
            public void onFailure(Call<BleKeyCountResponse> call, Throwable t) {
                confirmDialog(getString(R.string.network_unknown_server_error));
            }
        });
    }

    private void registerAsset(String assetID){
    }

    private void getVirtualKey() {
        logcat("get Virtual Key..");
    }

    /**
     * Shared by the sharing row and both buttons; the view id chooses the action.
     */
    private View.OnClickListener btListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.lin_RegisterVehicleActivity_Sharing:
                    startActivity(SharingActivity.class);
                    break;

                case R.id.btn_RegisterVehicleActivity_BlueLinkSubscription:
                    gotoSubscription();
                    break;

                case R.id.btn_RegisterVehicleActivity_UseBLE:

                    //disable BLE while registering; it is enabled again on cancel
                    isBeenAuthenticated = false;
                    // The flag is reset on each tap and set only when a connection is live at that
                    // moment, so a later cancel restores only what this tap turned off.
                    if(getBLEConnectState()) {
                        isBeenAuthenticated = true;
                        disableBLE();
                        toastDebug("disableBLE");
                    }
                    // The outcome is handled in onActivityResult under
                    // REQUEST_CODE_REGISTER_OWNER.
                    startActivityForResult(RegisterOwnerActivity.class, REQUEST_CODE_REGISTER_OWNER);
                    break;
            }
        }
    };

    private void gotoSubscription() {

        // User details come from the local store under the currently selected user id.
        UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));

        String mobileNum = userInfoLocalDB.userInfo_CCSP.getMobileNum();
        String param = "email=%s&name=%s&mobileNum=%s&cocd=%s&masterId=%s";
        // Email, name and mobile number are URI-encoded, so a name "A B" is sent as "A%20B". cocd
        // is "K" when isUvo is set and "H" otherwise, and masterId is inserted as stored.
        param = String.format(param ,
                Uri.encode(userInfoLocalDB.userInfo_CCSP.getEmail()),
                Uri.encode(userInfoLocalDB.userInfo_CCSP.getName()),
                Uri.encode(mobileNum),
                AppConfig.isUvo ? "K" : "H",
                preferenceUtil.getPreference("ccspUID"));

        // The query string is appended to a fixed subscription page address and opened outside the
        // app.
        String url = "https://subscription.example/dlw/qropen/auth/one.do?"+param;
        gotoBrowser(url);

    } //gotoSubscription

    private void gotoBrowser(String url) {
        // If no app can handle ACTION_VIEW, the exception is only printed; no result arrives and
        // the restart prompt never shows.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    } //gotoBrowser

    private void moveMainActivity() {
        Logger.e("RegisterVehicle", "moveMainActivitu()");

        // The caller has already checked that a selected car exists, so carInfo is not null here.
        NewCarInfo carInfo = BluelinkApp.getSelectedCarInfo();
        String selectedUserID = preferenceUtil.getPreference("selectedUserID");
        preferenceUtil.setPreference("ccspCarId", carInfo.getCcspCarID());
        // The car's virtual-key asset id is stored as the selected vin for the screens opened
        // next.
        preferenceUtil.setPreference("selectedVin", carInfo.virtualKeyAssetId);

        if (firstRegisterMode) {
            // Until the HelpPage preference reads "true", first-register mode goes to the help
            // screen with enterActivity 0 instead of the main screen.
            if (!Boolean.parseBoolean(preferenceUtil.getPreference("HelpPage", "false"))) {
                Bundle bundle = new Bundle();
                bundle.putInt("enterActivity", 0);
                startActivity(HelpActivity.class, bundle);
            } else
                startActivity(MainActivity.class);
        } else
            startActivity(MainActivity.class);

        // This screen is closed so that back from the next screen does not return here.
        finish();
    }

    /**
     * Builds a dialog with two share buttons. Each tap first dismisses the dialog, then opens
     * either the BLE sharing screen or a web share page built from the stored ccspUID.
     */
    private void popupShareSelect() {
        Util.customViewDialog(mContext, null, null, R.layout.customdialog_share_select, new CustomDialog.OnCustomInitialize() {

            CustomDialog dialog;

            // Uses the dialog saved in onInitialize, so it relies on onInitialize having run
            // before any button can be tapped.
            private View.OnClickListener popupListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    switch(v.getId()){
                        case R.id.btn_ble_share:
                            startActivity(SharingActivity.class);
                            break;
                        case R.id.btn_ccsp_share:
                            // URL_SHARE_REQUEST is a format string whose placeholder receives the
                            // ccspUID preference.
                            String urlParams = String.format(AppConfig.ServerUrl.URL_SHARE_REQUEST, preferenceUtil.getPreference("ccspUID"));
                            startWebviewActivity(urlParams);
                            break;
                    }
                }
            };

            @Override
            public void onInitialize(View v, CustomDialog d) {

                dialog = d;

                v.findViewById(R.id.btn_ccsp_share).setOnClickListener(popupListener);
                v.findViewById(R.id.btn_ble_share).setOnClickListener(popupListener);
            }
        }, getString(R.string.Common_Close), null, false);
    }

    private void startWebviewActivity(String url){
        // The page URL travels to the web view under the KEY_WEBVIEW_URL extra.
        Intent intent = new Intent(this, CCSPShareActivity.class);
        intent.putExtra("KEY_WEBVIEW_URL", url);
        startActivity(intent);
    }
}
