/*
 * Shows a message from the launching intent and, when its one button is tapped, runs an action
 * chosen by an integer code from the same intent and then closes. Depending on the code, it turns
 * Bluetooth LE off through the KeystoneManager singleton, also restarts the task at vehicle
 * selection, or opens the QR code scan screen.
 */
package com.eltevia.bluelink_c.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

public class DialogActivity extends Activity {


    /**
     * Intent extra keys: the content text is shown as is, and the error code reads as 0 when
     * missing, which matches no case below.
     */
    public static String DIALOG_ACTIVITY_CONTENT = "DIALOG_ACTIVITY_CONTENT";
    public static String DIALOG_ACTIVITY_ERRORCODE = "DIALOG_ACTIVITY_ERRORCODE";

    private Button ok_button;
    private TextView dialog_content_textview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Touching outside the window no longer closes it, so the button is the normal way out.
        setFinishOnTouchOutside(false);
        dialog_content_textview = (TextView)findViewById(R.id.dialog_content_textview);
        ok_button = (Button)findViewById(R.id.ok_button);

        Intent intent = getIntent();
        String dialog_content_name = intent.getStringExtra(DIALOG_ACTIVITY_CONTENT);
        int errorCode = intent.getIntExtra(DIALOG_ACTIVITY_ERRORCODE, 0);
        dialog_content_textview.setText(dialog_content_name);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 517 and 518 share one branch; 516 and 10 only turn BLE off and stay in the
                // current task.
                switch (errorCode) {
                    case 516:
                        KeystoneManager.getInstance(getApplicationContext()).disableBLE();
                        break;
                    case 517:
                    case 518:
                        Logger.v("DialogActivity", "disableBLE()");
                        KeystoneManager.getInstance(getApplicationContext()).disableBLE();
                        Intent intent = new Intent(DialogActivity.this, SelectVehicleActivity.class);
                        // CLEAR_TASK with NEW_TASK drops every activity in the task, leaving
                        // vehicle selection as the only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    case 10: {
                        KeystoneManager.getInstance(getApplicationContext()).disableBLE();
                        break;
                    }
                    case 14: {
                        Util.startQRCodeScanActivity(DialogActivity.this, null, 12345, 3);
                        break;
                    }

                }
                // Runs after every branch, including codes with no case, so a tap always closes
                // the dialog.
                finish();
            }
        });
    }
}
