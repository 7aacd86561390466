/*
 * Shows a screen whose one button opens the QR scan screen under REQUEST_CODE_QRSCAN, then passes
 * that scan's outcome back to its own caller and closes. A RESULT_OK from the scan finishes this
 * screen with RESULT_OK, and any other result finishes it with RESULT_CANCELED.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

public class RegisterOwnerActivity extends BaseActivity_CommonGNB {

    public static final int REQUEST_CODE_QRSCAN = 12345;

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BaseActivity_Menu_BLE_Registration));

        findViewById(R.id.btn_RegisterOwnerActivity_QRScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //QRScan 액티비티 호출
                Util.startQRCodeScanActivity(mContext, null, REQUEST_CODE_QRSCAN, 2);
            }
        });
    }

    @Override
    public void initProcess() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_owner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code only reach the super call and leave this screen open.
        if(requestCode == REQUEST_CODE_QRSCAN) {
            if(resultCode == RESULT_OK) {
                logcat("캘리브레이션까지 성공한 케이스. 메인으로 이동");
                setResult(RESULT_OK);
                finish();

            } else {
                // Every non-OK code, including the RESULT_CANCELED that a back press produces,
                // takes this branch.
                Logger.e(RegisterOwnerActivity.class.getSimpleName(), "onActivityResult() RESULT_CANCEL");

                toastDebug("Digital Key registration Canceled");

                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
