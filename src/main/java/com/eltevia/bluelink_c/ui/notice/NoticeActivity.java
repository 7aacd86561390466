/*
 * Shows one notice passed in through the launching Intent as a serialized NoticeInfo: its title,
 * its message and, when a URL is given, a button that opens that URL in an outside viewer.
 * onCreate sets the layout and then reads the parameter, builds the views and runs the empty
 * process step, in that order, because initLayout reads noticeInfo. The close button and Back both
 * end through activityFinish, which returns RESULT_OK.
 */
package com.eltevia.bluelink_c.ui.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.NoticeInfo;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity;

public class NoticeActivity extends BaseActivity{

    ContentButton webButton;
    CheckBox dontShowTodayCheck;
    TextView titleText;
    TextView descText;
    public static final  String NOTICE_INFO = "NOTICE_INFO";
    NoticeInfo noticeInfo;

    @Override
    public void getInitializeParameter() {
        // The caller must put a NoticeInfo under NOTICE_INFO, because initLayout uses noticeInfo
        // without a null check.
        noticeInfo  = (NoticeInfo) getIntent().getSerializableExtra(NOTICE_INFO);
    }

    @Override
    public void initLayout() {
        titleText = (TextView) findViewById(R.id.txt_NoticeActivity_Title);
        descText = (TextView) findViewById(R.id.txt_NoticeActivity_Desc);
        webButton = (ContentButton) findViewById(R.id.btn_NoticeActivity_Web);
        dontShowTodayCheck = (CheckBox) findViewById(R.id.chk_NoticeActivity_DontShowToday);
        // TextUtils.isEmpty counts both null and "" as no URL, so the web button is hidden in
        // either case.
        if(!TextUtils.isEmpty(noticeInfo.getNoticeURL())) {
            webButton.setVisibility(View.VISIBLE);
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(noticeInfo.getNoticeURL()));
                    startActivity(intent);
                }
            });
        }
        else {
            webButton.setVisibility(View.GONE);
        }
        titleText.setText(noticeInfo.getNoticeTitle());
        descText.setText(noticeInfo.getNoticeMessage());
        findViewById(R.id.btn_NoticeActivity_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityFinish();
            }
        });
    }

    @Override
    public void initProcess() {

    }

    @Override
    public void onBackPressed() {
        activityFinish();
    }

    /**
     * Both exits pass through here, so the opt-out is recorded the same way whichever one the user
     * takes; only the notice ID is stored, under "noticeID".
     */
    private void activityFinish(){
        if(dontShowTodayCheck.isChecked()) {
            preferenceUtil.setPreference("noticeID", noticeInfo.getNoticeID());
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        getInitializeParameter();
        initLayout();
        initProcess();
    }
}
