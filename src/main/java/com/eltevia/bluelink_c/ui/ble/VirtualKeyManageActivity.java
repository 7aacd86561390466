/*
 * Shows a key-management screen that switches between a key-exists layout and a no-key layout. The
 * first layout depends on the boolean KEY_EXIST intent extra. The request-key button switches to
 * the key-exists layout and the sharing-status row switches to the no-key layout. The other rows
 * registered with the same listener change nothing.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

public class VirtualKeyManageActivity extends BaseActivity_CommonGNB {

    LinearLayout keyExistLayout, keyNoExistLayout;
    ContentButton requestKeyButton;
    TextView myRequestsText, mySharingStatusText;

    /**
     * 리스너 정의
     */
    private View.OnClickListener btListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Each handled case makes exactly one of the two layouts visible, the same rule
            // initLayout follows.
            switch (view.getId()) {
                case R.id.btn_VirtualKeyManageActivity_requestKey:
                    keyExistLayout.setVisibility(View.VISIBLE);
                    keyNoExistLayout.setVisibility(View.GONE);
                    break;
                case R.id.lin_VirtualKeyManageActivity_MySharingStatus:
                    keyExistLayout.setVisibility(View.GONE);
                    keyNoExistLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtualkey_manage);
    }

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        setTitleText("Manage Keys");
        // Defaults to false, so an intent without the extra opens on the no-key layout.
        boolean key = getIntent().getBooleanExtra("KEY_EXIST", false);
        this.keyExistLayout = findViewById(R.id.lin_VirtualKeyManageActivity_KeyExist);
        this.keyNoExistLayout = findViewById(R.id.lin_VirtualKeyManageActivity_KeyNoExist);
        this.requestKeyButton = findViewById(R.id.btn_VirtualKeyManageActivity_requestKey);
        this.requestKeyButton.setOnClickListener(this.btListener);
        // MyKeys and MyRequests share the listener but have no case in its switch, so clicks on
        // them do nothing.
        findViewById(R.id.lin_VirtualKeyManageActivity_MyKeys).setOnClickListener(this.btListener);
        findViewById(R.id.lin_VirtualKeyManageActivity_MyRequests).setOnClickListener(this.btListener);
        findViewById(R.id.lin_VirtualKeyManageActivity_MySharingStatus).setOnClickListener(this.btListener);
        this.myRequestsText = findViewById(R.id.txt_VirtualKeyManageActivity_MyRequests);
        this.mySharingStatusText = findViewById(R.id.txt_VirtualKeyManageActivity_MySharingStatus);
        // Sets the starting layout so that exactly one of the two is visible before any click.
        if (key) {
            this.keyExistLayout.setVisibility(View.VISIBLE);
            this.keyNoExistLayout.setVisibility(View.GONE);
        } else {
            this.keyExistLayout.setVisibility(View.GONE);
            this.keyNoExistLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initProcess() {

    }
}
