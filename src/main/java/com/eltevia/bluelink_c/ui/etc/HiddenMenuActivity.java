package com.eltevia.bluelink_c.ui.etc;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

/**
 * Developer settings, opened by 20 quick taps on the logo of the vehicle registration screen.
 * Each switch is saved in the app preferences as soon as it changes, as the string "true" or
 * "false":
 * <ul>
 * <li>{@link #KEY_IS_SUV}: vehicle status drawn with the SUV layout (read through
 * Util.getHiddenMenuPreferencesData when AppConfig.isUseHiddenMenuPreference is set);</li>
 * <li>{@link #KEY_QRCODE_SEND_BUTTON}: the QR scan screens show their test buttons and skip the VIN
 * check.</li>
 * </ul>
 */
public class HiddenMenuActivity extends BaseActivity_CommonGNB {

    public static final String KEY_IS_SUV = "HiddenMenu_isSUV";
    public static final String KEY_QRCODE_SEND_BUTTON = "isQRCode_SendButton";

    private CheckBox chk_HiddenMenu_SUV;
    private CheckBox chk_HiddenMenu_QRCodeSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_menu);
    }

    @Override
    public void getInitializeParameter() {
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.screens_hidden_menu_title));
        chk_HiddenMenu_SUV = findViewById(R.id.chk_HiddenMenu_SUV);
        chk_HiddenMenu_QRCodeSendButton = findViewById(R.id.chk_HiddenMenu_QRCodeSendButton);
    }

    @Override
    public void initProcess() {
        bindSwitch(chk_HiddenMenu_SUV, KEY_IS_SUV);
        bindSwitch(chk_HiddenMenu_QRCodeSendButton, KEY_QRCODE_SEND_BUTTON);
    }

    /**
     * Shows the stored value (false when unset) and stores every change.
     */
    private void bindSwitch(CheckBox checkBox, final String key) {
        checkBox.setChecked(Boolean.parseBoolean(preferenceUtil.getPreference(key, "false")));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceUtil.setPreference(key, String.valueOf(isChecked));
            }
        });
    }
}
