/*
 * Shows a help web page and then sends the user onward, in one of two modes read from the
 * enterActivity intent extra. In the default vehicle-list mode, the start button and the final
 * back press both store the skip checkbox under the HelpPage preference and restart the task at
 * MainActivity. In submenu mode, the button opens the manual page in WebviewActivity and back
 * behaves normally. onCreate reads the mode before building the layout, because initLayout picks
 * the button text and checkbox visibility from it. The page load comes last, so the custom
 * WebViewClient is already installed.
 */
package com.eltevia.bluelink_c.ui.etc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.webview.GeneralWebView;
import com.eltevia.bluelink_c.network.model.CarInfo;
import com.eltevia.bluelink_c.ui.web.WebviewActivity;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;

public class HelpActivity extends BaseActivity {
    /**
     * Values of the enterActivity extra; any value other than 0 takes the submenu branch of every
     * mode check below.
     */
    public static final int ENTER_VEHICLE_LIST_ACTIVITY = 0;
    public static final int ENTER_SUBMENU_ACTIVITY = 1;

    public static final String INTENT_PARAM_ENTER_ACTIVITY = "enterActivity";

    private LinearLayout lin_StartLayout;
    private LinearLayout btn_Back;
    private ContentButton btn_start;
    private CheckBox skipCheckBox;
    private GeneralWebView webview;

    /**
     * Stays 0 when the intent is null or lacks the extra, so a plain launch runs in vehicle-list
     * mode.
     */
    private int paramEnterActivity = ENTER_VEHICLE_LIST_ACTIVITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_help);

        getInitializeParameter();
        initLayout();
        initProcess();
    }

    @Override
    public void getInitializeParameter() {
        Intent intent = getIntent();
        if (intent != null) {
            paramEnterActivity = intent.getIntExtra(INTENT_PARAM_ENTER_ACTIVITY, ENTER_VEHICLE_LIST_ACTIVITY);
        }
    }

    @Override
    public void initLayout() {
        lin_StartLayout = findViewById(R.id.lin_StartLayout);
        skipCheckBox = findViewById(R.id.skipCheckBox);

        btn_Back = (LinearLayout) findViewById(R.id.btn_Back);
        btn_start = (ContentButton) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(btnListener);

        webview = (GeneralWebView) findViewById(R.id.webview);

        if (paramEnterActivity == ENTER_VEHICLE_LIST_ACTIVITY) {
            btn_start.setText(
                    String.format(getString(R.string.HelpActivity_StartBlueLink), AppConfig.getAppName()));
            skipCheckBox.setVisibility(View.VISIBLE);
        }else {
            btn_start.setText(String.format(getString(R.string.HelpActivity_Manual)));
            skipCheckBox.setVisibility(View.GONE);
        }

        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Back button onClick Event */
                onBackPressed();
            }
        });

        // The client set here handles link clicks and the reveal step for the page that
        // loadHelpPage starts later in initProcess.
        webview.setWebviewAttribute();
        webview.setWebViewClient(new HelpWebViewClient());
    }

    @Override
    public void initProcess() {
        loadHelpPage();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web page history; only when none is left does the mode decide
        // between jumping to MainActivity and closing normally.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            if (paramEnterActivity == ENTER_VEHICLE_LIST_ACTIVITY) {
                goMainActivity();
            } else {
                super.onBackPressed();
            }
        }
    }

    /************************************************
     * Private functions
     ************************************************/
    private void goMainActivity() {
        /* Store the skip checkbox state. */
        preferenceUtil.setPreference("HelpPage", skipCheckBox.isChecked());

        /* Goto MainActivity from startup activity and clear task */
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity in the current task so MainActivity
        // becomes its root, and finish() closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void loadHelpPage() {
        CarInfo carInfo = DBUtils.getCarInfo(mContext);

        // With no stored car, the default help page loads with the view left visible. With a car,
        // the view is hidden until onPageCommitVisible, and an empty help URL also falls back to
        // the default.
        if (carInfo == null) {
            webview.loadUrl(AppConfig.ServerUrl.getDefaultHelpUrl());
        } else {
            webview.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(carInfo.getHelpUrl())) {
                webview.loadUrl(AppConfig.ServerUrl.getDefaultHelpUrl());
            } else {
                webview.loadUrl(carInfo.getHelpUrl());
            }
        }
    }

    /************************************************
     * Private classes
     ************************************************/
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v("HelpActivity", "shouldOverrideUrlLoading , url : " + url);
            // A URL containing this marker closes the help screen instead of loading anything.
            if (url.contains("???")) {
                finish();
                return true;
            }

            // Every other link loads in this same view, and returning true stops the system from
            // handling it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // Undoes the INVISIBLE set in loadHelpPage once the new page's content is ready to
            // draw.
            webview.setVisibility(View.VISIBLE);
        }
    }

    /************************************************
     * GUI event handler
     ************************************************/
    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start:
                    if (paramEnterActivity == ENTER_VEHICLE_LIST_ACTIVITY) {
                        goMainActivity();
                    } else {
                        // In submenu mode the manual opens in a separate WebviewActivity, leaving
                        // this screen on the back stack.
                        Intent intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", AppConfig.ServerUrl.getManualUrl());
                        // The title is stored as an int extra holding the string resource id, not
                        // the text itself.
                        intent.putExtra("title", R.string.HelpActivity_Manual);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
