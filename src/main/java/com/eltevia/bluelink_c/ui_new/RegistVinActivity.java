/*
 * Shows a VIN registration form with three CommonEditText fields. The user id is filled from the
 * "selectedUserID" preference, the user name starts empty, and the VIN field masks what is typed.
 * initLayout looks up these views and attaches click listeners to the confirm button and the guide
 * area.
 */
package com.eltevia.bluelink_c.ui_new;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;

public class RegistVinActivity extends BaseActivity_CommonGNB {

    CommonEditText userNameInput;
    CommonEditText vinInput;
    CommonEditText userIdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so initLayout's findViewById calls must run after onCreate has
        // set it.
        setContentView(R.layout.activity_regist_vin);
    }

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        setTitleText("Register VIN");
        userIdInput = findViewById(R.id.txt_RegistVinActivity_UserID);
        userIdInput.setContentText(preferenceUtil.getPreference("selectedUserID"));
        userNameInput = findViewById(R.id.edt_RegistVinActivity_UserName);
        // The name field starts empty rather than keeping any earlier value.
        userNameInput.setContentText("");
        vinInput = findViewById(R.id.edt_RegistVinActivity_Vin);
        // The password variation only applies together with TYPE_CLASS_TEXT, and it makes the VIN
        // show as masked characters while typed.
        vinInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        findViewById(R.id.btn_RegistVinActivity_Confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.lin_RegistVinActivity_Guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void initProcess() {

    }
}
