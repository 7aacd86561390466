/*
 * Shows a web page inside an embedded WebView and returns RESULT_OK to the caller once the page
 * navigates to a profile redirect. The URL and an optional title come from Intent extras. The
 * first load adds a bearer token header read from preferences. onCreate calls
 * getInitializeParameter, initLayout and initProcess in that order, so the extras are read before
 * the title is set, and the WebView exists before the load. The inner client keeps every
 * navigation inside the same WebView, and Back steps through its history before closing the
 * screen.
 */
package com.eltevia.bluelink_c.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.custom.webview.NestedWebview;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.Logger;

import java.util.HashMap;

public class CCSPShareActivity extends BaseActivity {


    /**
     * Bound in initLayout, so it is null until onCreate has inflated the layout and used by
     * loadUrl and onBackPressed only after that.
     */
    private NestedWebview webview;
    private TextView txt_WebViewActivity_title;

    private String url;
    private String ccspToken;
    private String title;

    /**
     * When there is no Intent, url and title stay null, so loadUrl skips loading and initTitle
     * keeps the default string.
     */
    private void getIntentData() {
        Intent intent = getIntent();

        if (intent == null) return;

        url = intent.getStringExtra("KEY_WEBVIEW_URL");
        title = intent.getStringExtra("KEY_WEBVIEW_TITLE");
    }

    private void initTitle() {
        // The default string is set first and replaced only by a non-empty title extra, so a null
        // or "" extra keeps the default.
        txt_WebViewActivity_title.setText(R.string.confirm_share);
        if (!TextUtils.isEmpty(title))
            txt_WebViewActivity_title.setText(title);
        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Only this first load carries the Authorization and Content-Type headers, because the client
     * reloads later links with view.loadUrl(url) and no header map.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> headerMap = new HashMap<>();
                    // The token is read from preferences when the load runs, not when the activity
                    // is created.
                    headerMap.put("Authorization", "Bearer " + preferenceUtil.getPreference("ccspAccessToken"));
                    headerMap.put("Content-Type", "application/json");

                    webview.loadUrl(url, headerMap);
                    // only header names are logged so the access token stays out of the log
                    Logger.v(getClass().getSimpleName(), "url : " + url + "\nWEBVIEW HEADER : " + headerMap.keySet().toString());

                }
            });
        }


    }

    @Override
    public void getInitializeParameter() {
        getIntentData();
    }

    @Override
    public void initLayout() {
        webview = findViewById(R.id.webview_dy);
        txt_WebViewActivity_title = findViewById(R.id.txt_WebViewActivity_title);
        webview.setWebviewAttribute();
        webview.setWebViewClient(new CCSPWebViewClient());
        initTitle();
    }

    @Override
    public void initProcess() {
        loadUrl();
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and the activity only closes once there is no
        // earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // The order matters: initTitle needs the title from the extras, and loadUrl needs the
        // webview bound by initLayout.
        getInitializeParameter();
        initLayout();
        initProcess();
    }

    /**
     * Logs page start and finish, and decides how each link is handled.
     */
    private class CCSPWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.v(CCSPWebViewClient.class.getSimpleName(), "CCSP onPageFinished , url : " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v(CCSPWebViewClient.class.getSimpleName(), "CCSP onPageStarted , url : " + url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v(CCSPWebViewClient.class.getSimpleName(), "CCSP shouldOverrideUrlLoading , url : " + url);

            // Any URL whose text contains "/profile/redirect" ends the flow with a confirmation
            // dialog instead of loading the page. For example, ".../profile/redirect?car_id=7"
            // matches.
            if (url.contains("/profile/redirect")) {
                Uri uri = Uri.parse(url);
                final String car_id = uri.getQueryParameter("car_id");

                confirmDialog(getString(R.string.CCSPShareActivity_Toast_ShareSuccess), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Intent(CCSPShareActivity.this, SelectVehicleActivity.class).putExtra("EXTRA_FROM_ACTIVITY", 13);
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK when the dialog's click listener runs.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

                return true;
            }

            // All other URLs are loaded into this same view, and returning true stops the WebView
            // from handling the link itself.
            view.loadUrl(url);
            return true;
        }
    }

}
