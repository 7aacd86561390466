/*
 * Shows the key-sharing record passed in the intent in one of two modes and lets the user revoke
 * it. getInitializeParameter reads the KEY_IS_ME flag, the record as JSON and the model name.
 * initLayout needs vehicleModelName and initProcess needs isMe and the record, so
 * getInitializeParameter must run before both. In owner mode the two virtual keys are summed up as
 * text in two sections. Otherwise the owner's name and email are shown and each key gets a
 * BleMyKeyDetailFragment in a two-tab pager. Revoking asks for confirmation, then a PIN through
 * PinInputActivity, and a successful CCSP result revokes the first key and returns its id to the
 * caller.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.OwnersKeySharing;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.BlueLinkViewPager;
import com.eltevia.bluelink_c.ui.widget.FragmentViewPagerCtrl;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class BleMyKeysDetailActivity extends BaseActivity_CommonGNB {
    private final static String TAG = "BleMyKeysDetailActivity";
    /**
     * Intent extra: true selects the owner layout and the owner wording of the revoke prompt. When
     * it is absent the value is false, which selects the shared-key layout.
     */
    public static final String KEY_IS_ME = "KEY_IS_ME";
    /**
     * Intent extra holding the OwnersKeySharing record as JSON. An empty or missing string leaves
     * ownersKeySharing null, and both layouts then only log "No key data".
     */
    public static final String KEY_OWNER_SHARING_DATA_JSON = "KEY_OWNER_SHARING_DATA_JSON";
    /**
     * Intent extra whose value is inserted into the screen title through the my_vehiclename
     * format.
     */
    public static final String KEY_MODEL_NAME = "KEY_MODEL_NAME";

    /**
     * The two request codes let onActivityResult tell apart which PIN flow returned;
     * requestPincode picks one by BluelinkApp.isCCSP().
     */
    private static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;// 명시적으로 1900으로 고정
    private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;// 명시적으로 1901로 고정

    //My Key 용
    private boolean isMe = false;
    /**
     * Views of the owner layout. The second key's right button is hidden when that key is missing.
     */
    LinearLayout ownerLayout;
    TextView key1Text;
    LinearLayout key1DetailLayout;
    TextView key1DetailText;
    TextView key2Text;
    LinearLayout key2DetailLayout;
    TextView key2DetailText;

    LinearLayout key1RightButton;
    LinearLayout key2RightButton;

    LinearLayout key1NoDataLayout;
    LinearLayout key2NoDataLayout;

    //Slave 용
    LinearLayout slaveLayout;
    /**
     * Views of the shared-key layout. They are looked up only in bindKeyOnView's non-owner branch,
     * so they stay null in owner mode.
     */
    TextView ownerNameText;
    TextView ownerEmailText;

    private OwnersKeySharing ownersKeySharing;
    private FragmentPagerAdapter adapter;
    private String vehicleModelName;

    /**
     * Built by initFragmentSlave. It holds the pager, the tabs and the two key fragments.
     */
    private FragmentViewPagerCtrl mViewPagerCtrl;
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_my_keys_detail);
    }


    @Override
    public void getInitializeParameter() {
        if (getIntent() != null) {
            isMe = getIntent().getBooleanExtra(KEY_IS_ME, false);
            String data = getIntent().getStringExtra(KEY_OWNER_SHARING_DATA_JSON);
            if (!TextUtils.isEmpty(data)) {
                ownersKeySharing = new Gson().fromJson(data, OwnersKeySharing.class);
            }
            vehicleModelName = getIntent().getStringExtra(KEY_MODEL_NAME);

        }
    }

    @Override
    public void initLayout() {

        ownerLayout = findViewById(R.id.lin_BleKeySharingDetail_Owner);

        key1Text=findViewById(R.id.tv_key1);
        // The key string resource is a format with one argument, the key number 1 or 2.
        key1Text.setText(String.format(getString(R.string.BleManageSharedKeyActivity_Key),1));
        key1DetailLayout=findViewById(R.id.lin_key1_detail);

        key2Text=findViewById(R.id.tv_key2);
        key2Text.setText(String.format(getString(R.string.BleManageSharedKeyActivity_Key),2));
        key2DetailLayout=findViewById(R.id.lin_key2_detail);

        key1NoDataLayout = findViewById(R.id.lin_Key1_NoData);
        key2NoDataLayout = findViewById(R.id.lin_Key2_NoData);

        slaveLayout = findViewById(R.id.lin_BleKeySharingDetail_Slave);

        //title
        setTitleText(String.format(getString(R.string.my_vehiclename), vehicleModelName));

        // The revoke button in the common top bar opens a two-button dialog whose last listener
        // calls requestPincode. Revocation itself waits for the PIN screen's result.
        setCommonGNB_RightButton(getString(R.string.BleGetSharedKeyDetailActivity_Revoke), R.drawable.selector_b_gr_04, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Owner mode uses confirm_revoke; the shared-key mode uses its own confirmation
                // wording.
                String message = isMe ? getString(R.string.confirm_revoke) : getString(R.string.BleMyKeysDetailActivity_ConfirmRevoke);

                Util.selectDialog(mContext, message, getString(R.string.no), getString(R.string.yes), null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        requestPincode();
                    }
                });
            }
        });
        key1RightButton = findViewById(R.id.btn_key1_right);
        key2RightButton = findViewById(R.id.btn_key2_right);

        key1DetailText=findViewById(R.id.tv_key1_detail);
        key2DetailText=findViewById(R.id.tv_key2_detail);
    }

    @Override
    public void initProcess() {
        bindKeyOnView();
    }


    /**
     * isMe picks which of the two layouts is visible and how the keys are shown: as text in owner
     * mode, or as pager fragments otherwise.
     */
    private void bindKeyOnView() {
        if (isMe) {
            ownerLayout.setVisibility(View.VISIBLE);
            slaveLayout.setVisibility(View.GONE);
            if (ownersKeySharing != null) {
                VirtualKey virtualKey1 = ownersKeySharing.getVirtualKey1();
                if (virtualKey1 != null) {
                    // Builds up to three lines: creation time, then Android or iOS, then the
                    // model. If createdDate is null the text starts with the OS line's leading
                    // line break.
                    String tempText="";
                    Date createdDate = virtualKey1.createdDate;
                    if (createdDate != null) {
                        String strKeyCreatedTime = Util.convertDateString(createdDate, "yyyy.MM.dd HH:mm");
                        tempText += strKeyCreatedTime;
                    }
                    String os = virtualKey1.device.properties.get("os");
                    String model = virtualKey1.device.properties.get("name");

                    // Same OS rule as the detail fragment: only A, in any case, means Android.
                    tempText += "A".equalsIgnoreCase(os) ? "\nAndroid" : "\niOS";
                    tempText += "\n" + model;

                    key1DetailText.setText(tempText);

                } else {
                    // A missing first key shows its no-data section; unlike the second key, its
                    // right button is left as laid out.
                    key1NoDataLayout.setVisibility(View.VISIBLE);
                    key1DetailLayout.setVisibility(View.GONE);
                }

                VirtualKey virtualKey2 = ownersKeySharing.getVirtualKey2();
                if (virtualKey2 != null) {
                    // A present second key sets detail visible and no-data hidden explicitly,
                    // whatever the layout's defaults are.
                    key2NoDataLayout.setVisibility(View.GONE);
                    key2DetailLayout.setVisibility(View.VISIBLE);
                    String tempText="";
                    Date createdDate = virtualKey2.createdDate;
                    if (createdDate != null) {
                        String strKeyCreatedTime = Util.convertDateString(createdDate, "yyyy.MM.dd HH:mm");
                        tempText += strKeyCreatedTime;
                    }
                    String os = virtualKey2.device.properties.get("os");
                    String model = virtualKey2.device.properties.get("name");

                    tempText += "A".equalsIgnoreCase(os) ? "\nAndroid" : "\niOS";
                    tempText += "\n" + model;

                    key2DetailText.setText(tempText);

                } else {
                    key2RightButton.setVisibility(View.GONE);
                    key2NoDataLayout.setVisibility(View.VISIBLE);
                    key2DetailLayout.setVisibility(View.GONE);
                }
            } else {
                Logger.d(TAG, "No key data");
            }
        } else {

            ownerLayout.setVisibility(View.GONE);
            slaveLayout.setVisibility(View.VISIBLE);

            // In shared-key mode the collapsed section's underline is hidden.
            findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);

            ownerNameText = findViewById(R.id.tv_owner_name);
            ownerEmailText = findViewById(R.id.tv_owner_email);

            if (ownersKeySharing != null) {

                String username = ownersKeySharing.getName();
                // An empty or null name or email falls back to the val_empty string.
                username = TextUtils.isEmpty(username) ? getString(R.string.val_empty) : username;
                ownerNameText.setText(username);

                String email = ownersKeySharing.getUserIdEmail();
                email = TextUtils.isEmpty(email) ? getString(R.string.val_empty) : email;
                ownerEmailText.setText(email);

                initFragmentSlave();

            } else {
                Logger.d(TAG, "No key data");
            }

        }
    }

    /**
     * Both fragments are created and added even when a key is missing, so the pager always has two
     * tabs. A fragment without arguments shows its no-data layout.
     */
    private void initFragmentSlave() {

        Fragment virtualKey1Fragment = new BleMyKeyDetailFragment();
        Fragment virtualKey2Fragment = new BleMyKeyDetailFragment();



        VirtualKey virtualKey1 = ownersKeySharing.getVirtualKey1();
        VirtualKey virtualKey2 = ownersKeySharing.getVirtualKey2();

        if (virtualKey1 != null) {
            String jsonDataKey1 = new Gson().toJson(virtualKey1, VirtualKey.class);
            Bundle bundle = new Bundle();
            // Same key as BleMyKeyDetailFragment.VirtualKeyJsonData. The key is turned into JSON
            // because the Bundle carries it as a string, and the fragment parses it back with
            // Gson.
            bundle.putString("VirtualKeyJsonData", jsonDataKey1);
            virtualKey1Fragment.setArguments(bundle);
        }
        if (virtualKey2 != null) {
            String jsonDataKey2 = new Gson().toJson(virtualKey2, VirtualKey.class);
            Bundle bundle = new Bundle();
            bundle.putString("VirtualKeyJsonData", jsonDataKey2);
            virtualKey2Fragment.setArguments(bundle);
        }

        fragmentList = new ArrayList<>();
        fragmentList.add(virtualKey1Fragment);
        fragmentList.add(virtualKey2Fragment);
        ArrayList<String> titleList = new ArrayList<>();
        // Tab titles use the same format resource with 1 and 2, matching the order of
        // fragmentList.
        titleList.add(getString(R.string.BleManageSharedKeyActivity_Key,1));
        titleList.add(getString(R.string.BleManageSharedKeyActivity_Key,2));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);

        BlueLinkViewPager viewPager = findViewById(R.id.fragmentViewPager);
        viewPager.setPagingEnabled(false);
        mViewPagerCtrl = new FragmentViewPagerCtrl(viewPager, getSupportFragmentManager(), fragmentList, titleList, tabLayout);
        // Either page hides the bottom button.
        mViewPagerCtrl.setOnPageSelectedListener(new FragmentViewPagerCtrl.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    hideBottomButton();
                } else {
                    hideBottomButton();
                }
            }

        });
    }


    /**
     * The request code chosen here decides in onActivityResult whether revocation follows.
     */
    private void requestPincode() {
        Intent intent = new Intent(mContext, PinInputActivity.class);
        if (BluelinkApp.isCCSP()) {
            startActivityForResult(intent, REQUEST_CODE_CCSP_CREDENTIAL);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CCS_CREDENTIAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.i(TAG, "onActivityResult() requestCode=" + requestCode);

        // Only RESULT_OK under REQUEST_CODE_CCSP_CREDENTIAL calls revokeUserKey; the CCS code and
        // any other result end here with no action.
        switch (requestCode) {
            case REQUEST_CODE_CCS_CREDENTIAL:

                break;
            case REQUEST_CODE_CCSP_CREDENTIAL:
                if (resultCode == RESULT_OK) {
                    revokeUserKey(ownersKeySharing);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK, but without the RevokeVirtualKeyId extra that a
        // successful revocation adds.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends only the first key's user id and asset id. A record without a first key gets only the
     * cannot-revoke dialog and no request. key must be non-null.
     */
    public void revokeUserKey(final OwnersKeySharing key) {

        VirtualKey virtualKey1 = key.getVirtualKey1();
        if (virtualKey1 == null) {
            Util.confirmDialog(mContext, getString(R.string.MSG_CANT_REVOKE));
        } else {
            Logger.e(BleMyKeysDetailActivity.class.getSimpleName(), "revokeUserKey()");
            // The progress indicator started here is ended in both callbacks before any dialog
            // appears.
            startProgress(R.string.connect);

            keystoneManager.revokeUserKey(virtualKey1.user.id, virtualKey1.asset.id, new KeystoneCallback<String[]>() {
                @Override
                public void Error(KeystoneException exception) {
                    endProgress();
                    // On failure, a cannot-revoke dialog and a debug toast appear and the screen stays open.
                    toastDebug("Revoke Fail");
                    Util.confirmDialog(mContext, getString(R.string.MSG_CANT_REVOKE));
                }

                @Override
                public void Success(String[] result) {
                    endProgress();
                    confirmDialog(getString(R.string.BleMyKeysDetailActivity_SuccessRevoke), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setResult and finish are posted to the UI thread from the dialog's
                            // button listener.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.v(BleMyKeysDetailActivity.class.getSimpleName(), "key.getVirtualKey1().id=" + key.getVirtualKey1().id);

                                    Intent intent = new Intent();
                                    // The caller receives the revoked key's id under
                                    // RevokeVirtualKeyId together with RESULT_OK.
                                    intent.putExtra("RevokeVirtualKeyId", key.getVirtualKey1().id);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                        }
                    });
                }
            });

        }
    }

}
