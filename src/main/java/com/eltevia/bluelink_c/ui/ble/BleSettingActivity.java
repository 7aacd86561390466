/*
 * Shows toggles for the stored PassiveActionPreference, saves the edits locally, then sends them
 * to the car through keystoneManager. initLayout reads the preference that getInitializeParameter
 * loads, and initProcess hides views that initLayout binds, so the three depend on running in that
 * order. The Save button writes the preference to the database and then calls
 * sendBlePassiveActionPreference. That method checks the virtual key and BLE availability before
 * sendPassiveActionPreference sends the saved copy. The screen closes after the send succeeds or
 * fails, or when a check stops it.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;

public class BleSettingActivity extends BaseActivity_CommonGNB {
    /**
     * A single object that every toggle edits in place; nothing is written to the database until
     * Save is pressed.
     */
    private PassiveActionPreference passiveActionPreference;

    private CommonToggleButton toggle_BleSettingActivity_PassiveModeOnOff;
    private LinearLayout lin_BleSettingActivity_PassiveAction;
    private CommonToggleButton toggle_BleSettingActivity_PassiveEngineControl;
    private CommonToggleButton toggle_BleSettingActivity_PassiveDoorControl;
    private CommonToggleButton toggle_BleSettingActivity_PassiveTrunkControl;
    private CommonToggleButton toggle_BleSettingActivity_PassiveWelcomeControl;
    private View divider_welcome_control;
    private CommonToggleButton toggle_BleSettingActivity_PassiveWindowControl;
    private View divider_window_control;
    private CommonToggleButton toggle_BleSettingActivity_warning_notice;
    private View divider_warning_notice;

    /**
     * Copies the clicked toggle's checked state into the preference; with no preference loaded,
     * clicks are ignored.
     */
    private View.OnClickListener toggleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (passiveActionPreference == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.toggle_BleSettingActivity_PassiveModeOnOff:
                    // The master switch also shows or hides the group of individual action
                    // toggles.
                    lin_BleSettingActivity_PassiveAction.setVisibility(toggle_BleSettingActivity_PassiveModeOnOff.isChecked() ? View.VISIBLE : View.GONE);
                    passiveActionPreference.setUsePassiveAction(toggle_BleSettingActivity_PassiveModeOnOff.isChecked());
                    break;

                case R.id.toggle_BleSettingActivity_PassiveEngineControl:
                    passiveActionPreference.setPassiveEngineControl(toggle_BleSettingActivity_PassiveEngineControl.isChecked());
                    break;

                case R.id.toggle_BleSettingActivity_PassiveDoorControl:
                    passiveActionPreference.setPassiveDoorControl(toggle_BleSettingActivity_PassiveDoorControl.isChecked());
                    break;

                case R.id.toggle_BleSettingActivity_PassiveTrunkControl:
                    passiveActionPreference.setPassiveTrunkControl(toggle_BleSettingActivity_PassiveTrunkControl.isChecked());
                    break;

                case R.id.toggle_BleSettingActivity_PassiveWelcomeControl:
                    passiveActionPreference.setWelcomeControl(toggle_BleSettingActivity_PassiveWelcomeControl.isChecked());
                    break;

                case R.id.toggle_BleSettingActivity_PassiveWindowControl:
                    boolean autoWindowUp = toggle_BleSettingActivity_PassiveWindowControl.isChecked();
                    passiveActionPreference.setAutoWindowUp(autoWindowUp);
                    // Only switching window-up on shows the confirmation message; the value is
                    // stored before the dialog either way.
                    if (autoWindowUp) {
                        confirmDialog(getString(R.string.MSG_CHECK_IN_CAR));
                    }
                    break;
                case R.id.toggle_BleSettingActivity_warning_notice:
                    passiveActionPreference.setWarningNotice(toggle_BleSettingActivity_warning_notice.isChecked());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_setting);
    }

    /**
     * With no virtual key on the selected car, or when checkBleAvailable is false, the screen
     * closes without sending; the Save handler has already saved the values locally.
     */
    private void sendBlePassiveActionPreference() {
        if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
            finish();
            return;
        }
        if (checkBleAvailable()) {
            sendPassiveActionPreference();
        } else {
            finish();
        }
    }

    private void sendPassiveActionPreference() {
        // Reads back from the database rather than using the field, so the value sent is the one
        // just saved.
        PassiveActionPreference personalization = DBUtils.getPassiveActionPreference(mContext);

        // Success and error both close the screen; only a debug toast tells them apart.
        KeystoneCallback<byte[]> rs = new KeystoneCallback<byte[]>() {
            @Override
            public void Success(byte[] a) {
                toastDebug("performAction_SET_PREFERENCE() Success");

                finish();
            }

            @Override
            public void Error(KeystoneException e) {
                toastDebug("performAction_SET_PREFERENCE() Error");

                finish();
            }
        };
        // Targets the asset id of the selected car's virtual key, which
        // sendBlePassiveActionPreference has checked is not null.
        keystoneManager.performAction_SET_PREFERENCE(personalization, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, rs);
    }

    @Override
    public void getInitializeParameter() {
        // May be null; initLayout then leaves the toggles unset and shows no Save button.
        passiveActionPreference = DBUtils.getPassiveActionPreference(mContext);
    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BaseActivity_Menu_Preference));

        toggle_BleSettingActivity_PassiveModeOnOff = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveModeOnOff);
        toggle_BleSettingActivity_PassiveModeOnOff.setOnClickListener(toggleButtonListener);

        toggle_BleSettingActivity_PassiveEngineControl = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveEngineControl);
        toggle_BleSettingActivity_PassiveEngineControl.setOnClickListener(toggleButtonListener);

        toggle_BleSettingActivity_PassiveDoorControl = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveDoorControl);
        toggle_BleSettingActivity_PassiveDoorControl.setOnClickListener(toggleButtonListener);

        toggle_BleSettingActivity_PassiveTrunkControl = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveTrunkControl);
        toggle_BleSettingActivity_PassiveTrunkControl.setOnClickListener(toggleButtonListener);

        toggle_BleSettingActivity_PassiveWelcomeControl = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveWelcomeControl);
        toggle_BleSettingActivity_PassiveWelcomeControl.setOnClickListener(toggleButtonListener);
        divider_welcome_control = findViewById(R.id.divider_welcome_control);

        toggle_BleSettingActivity_PassiveWindowControl = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_PassiveWindowControl);
        toggle_BleSettingActivity_PassiveWindowControl.setOnClickListener(toggleButtonListener);
        divider_window_control = findViewById(R.id.divider_window_control);

        toggle_BleSettingActivity_warning_notice = (CommonToggleButton)findViewById(R.id.toggle_BleSettingActivity_warning_notice);
        toggle_BleSettingActivity_warning_notice.setOnClickListener(toggleButtonListener);
        divider_warning_notice = findViewById(R.id.divider_warning_notice);

        // Checked states, binding of lin_BleSettingActivity_PassiveAction and the Save button all
        // depend on a loaded preference. Without one, the listener's null check keeps clicks away
        // from that unbound view.
        if (passiveActionPreference != null) {
            toggle_BleSettingActivity_PassiveModeOnOff.setChecked(passiveActionPreference.isUsePassiveAction());
            toggle_BleSettingActivity_PassiveEngineControl.setChecked(passiveActionPreference.isPassiveEngineControl());
            toggle_BleSettingActivity_PassiveDoorControl.setChecked(passiveActionPreference.isPassiveDoorControl());
            toggle_BleSettingActivity_PassiveTrunkControl.setChecked(passiveActionPreference.isPassiveTrunkControl());
            toggle_BleSettingActivity_PassiveWelcomeControl.setChecked(passiveActionPreference.isWelcomeControl());
            toggle_BleSettingActivity_PassiveWindowControl.setChecked(passiveActionPreference.isAutoWindowUp());
            toggle_BleSettingActivity_warning_notice.setChecked(passiveActionPreference.isWarningNotice());

            lin_BleSettingActivity_PassiveAction = (LinearLayout)findViewById(R.id.lin_BleSettingActivity_PassiveAction);
            lin_BleSettingActivity_PassiveAction.setVisibility(passiveActionPreference.isUsePassiveAction() ? View.VISIBLE : View.GONE);

            // Save persists first and then tries to send, so a failed or skipped send does not
            // undo the local save.
            showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBUtils.savePassiveActionPreference(mContext, passiveActionPreference);

                    sendBlePassiveActionPreference();
                }
            });
        }
    }

    @Override
    public void initProcess() {
        // A TmuInfo flag equal to 1 shows the feature's toggle and its divider; any other value
        // hides both. Hiding a toggle leaves its stored value unchanged, and that value is still
        // sent on Save.
        TmuInfo tmuInfo = DBUtils.getTmuInfo(this);

        if (1 == (tmuInfo.bleWelcome)) {
            toggle_BleSettingActivity_PassiveWelcomeControl.setVisibility(View.VISIBLE);
            divider_welcome_control.setVisibility(View.VISIBLE);
        } else {
            toggle_BleSettingActivity_PassiveWelcomeControl.setVisibility(View.GONE);
            divider_welcome_control.setVisibility(View.GONE);
        }
        if (1 == (tmuInfo.windowSafetyOption)) {
            toggle_BleSettingActivity_PassiveWindowControl.setVisibility(View.VISIBLE);
            divider_window_control.setVisibility(View.VISIBLE);
        } else {
            toggle_BleSettingActivity_PassiveWindowControl.setVisibility(View.GONE);
            divider_window_control.setVisibility(View.GONE);
        }
    }
}
