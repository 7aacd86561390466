/*
 * Shows an update prompt in one of two modes read from the Intent: optional (UPDATE_SELECT, also
 * the default) or mandatory (any other value). initLayout sets the checkbox, divider, close button
 * style and texts for the mode, and initProcess shows one store button for each AppStoreInfo entry
 * passed under KEY_UPDATE_URL. onCreate runs both after setContentView because both look up views.
 * The close button and Back both end through activityFinish.
 */
package com.eltevia.bluelink_c.ui.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.AppStoreInfo;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity;

import java.util.ArrayList;

public class UpdateNoticeActivity extends BaseActivity {

    public static final String KEY_UPDATE_TYPE = "KEY_UPDATE_TYPE";
    public static final int UPDATE_SELECT = 0;
    public static final int UPDATE_FORCE = 1;
    public static final String KEY_UPDATE_URL = "KEY_UPDATE_URL";


    ArrayList<AppStoreInfo> appStoreList;
    CheckBox dontShowTodayCheck;
    View exitButtonLine;
    Button closeButton;
    TextView titleText;
    TextView descText;
    private int updateType = UPDATE_SELECT;

    @Override
    public void getInitializeParameter() {
        // A missing extra leaves the prompt in optional mode.
        updateType = getIntent().getIntExtra(KEY_UPDATE_TYPE, UPDATE_SELECT);
        // This is null when the extra is absent, and initProcess then shows no store buttons.
        appStoreList = (ArrayList<AppStoreInfo>) getIntent().getSerializableExtra(KEY_UPDATE_URL);
    }

    @Override
    public void initLayout() {
        dontShowTodayCheck = (CheckBox) findViewById(R.id.chk_UpdateNoticeActivity_DontShowToday);
        exitButtonLine = findViewById(R.id.line_UpdateNoticeActivity_ExitButton);
        closeButton = (Button) findViewById(R.id.btn_UpdateNoticeActivity_Close);
        titleText = (TextView) findViewById(R.id.txt_UpdateNoticeActivity_title);
        descText = (TextView) findViewById(R.id.txt_UpdateNoticeActivity_desc);

        // Only UPDATE_SELECT gives the optional layout; UPDATE_FORCE or any other number, such as
        // 5, falls to the mandatory branch.
        if( updateType == UPDATE_SELECT ){
            dontShowTodayCheck.setVisibility(View.VISIBLE);
            exitButtonLine.setVisibility(View.GONE);
            closeButton.setBackgroundResource(R.drawable.btn_bottom_a_background);
            closeButton.setText(R.string.UpdateNoticeActivity_Later);
            titleText.setText(R.string.UpdateNoticeActivity_Title_Optional);
            descText.setText(R.string.UpdateNoticeActivity_Desc_Optional);
        }

        else{
            // The mandatory layout hides the checkbox, so the user has no way to put off a forced
            // update.
            exitButtonLine.setVisibility(View.VISIBLE);
            dontShowTodayCheck.setVisibility(View.GONE);
            closeButton.setBackgroundResource(R.drawable.btn_bottom_b_background);
            closeButton.setText(getString(R.string.Common_Close));
            titleText.setText(R.string.UpdateNoticeActivity_Title_Mandatory);
            descText.setText(R.string.UpdateNoticeActivity_Desc_Mandatory);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityFinish();
            }
        });
    }

    @Override
    public void initProcess() {
        if(appStoreList != null){
            for( int i = 0 ; i < appStoreList.size() ; i++ ){


                // Entry i is matched to the view named btn_UpdateNoticeActivity_store plus i, so
                // index 0 uses btn_UpdateNoticeActivity_store0. The layout must define one such
                // button for every list entry, because btn is used without a null check.
                ContentButton btn  = findViewById(getResources().getIdentifier("btn_UpdateNoticeActivity_store"+i,"id",getPackageName()));

                    btn.setText(appStoreList.get(i).getAppStoreNm());
                    // The URL is copied into a local for each pass of the loop, so each listener
                    // opens its own entry's store link.
                    String storeUrl = appStoreList.get(i).getAppStoreURL();
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToAppStore(storeUrl);
                        }
                    });
                    btn.setVisibility(View.VISIBLE);


            }
        }



    }

    private void activityFinish(){
        // The mode check means a forced update never records a hold time; in optional mode the
        // current epoch milliseconds are saved under "holdUpdateNoticeTime".
        if(dontShowTodayCheck.isChecked() && updateType == UPDATE_SELECT) {
            long currentTime = System.currentTimeMillis();
            preferenceUtil.setPreference("holdUpdateNoticeTime", currentTime);
        }
        // The result carries an empty Intent with no extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void goToAppStore(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        activityFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_notice);
        getInitializeParameter();
        initLayout();
        initProcess();
    }

}
