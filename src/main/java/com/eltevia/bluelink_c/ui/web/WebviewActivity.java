/*
 * Opens a page in a WebView in one of two ways. A view-intent link can pass a "title" query
 * parameter that picks one of two server pages from AppConfig. Otherwise the caller passes "url"
 * and "title" extras, where the title is a string resource id. As in the share screen, onCreate
 * reads the intent, binds the views and client, then loads. Back goes through WebView history
 * first. On Lollipop and newer the status bar gets the app's color.
 */
package com.eltevia.bluelink_c.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.webview.NestedWebview;
import com.eltevia.bluelink_c.util.Logger;

public class WebviewActivity extends AppCompatActivity {

    private NestedWebview webview;
    private TextView txt_WebViewActivity_title;

    private String url;
    private int titleId;
    private String titleString;

    /**
     * Kept from getIntentData. Nothing else in this class reads it again.
     */
    private Intent intent;


    private void getIntentData() {
        intent = getIntent();
        if (intent == null) return;

        // On the link path, url is set only when the title equals one of the two localized names.
        // Any other title still shows in the header, but url stays null and nothing loads.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            titleString = uri.getQueryParameter("title");
            if(titleString != null) {
                if (titleString.equals(getString(R.string.user_agreement_without_bracket))) {
                    url = AppConfig.ServerUrl.getUserAgreementUrl();
                } else if (titleString.equals(getString(R.string.privacy_policy_without_bracket))) {
                    url = AppConfig.ServerUrl.getPrivacyPolicyUrl();
                }
            }
        }else {
            url = intent.getStringExtra("url");
            // The title extra is a resource id. A missing extra gives the default -1, and both -1
            // and 0 are treated as no title, so getString is never called with them.
            titleId = intent.getIntExtra("title", -1);
            if(titleId != 0 && titleId != -1){
                titleString = getString(titleId);
            }
        }
    }

    private void initTitle() {
        // When no title was resolved, the header keeps whatever text the layout defines.
        if(titleString != null)
            txt_WebViewActivity_title.setText(titleString);

        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadUrl() {
        // The URL is logged before the empty check, so a null URL is logged as well.
        Logger.v("WebViewActivity","loadUrl : "+url);
        if (!TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(url);
                }
            });
        }
    }

    public void getInitializeParameter() {
        getIntentData();
    }

    public void initLayout() {
        webview = findViewById(R.id.webview_dy);
        txt_WebViewActivity_title = findViewById(R.id.txt_WebViewActivity_title);
        webview.setWebviewAttribute();
        webview.setWebViewClient(new WebViewActivityClient());
        initTitle();
    }

    public void initProcess() {
        loadUrl();
    }



    @Override
    public void onBackPressed() {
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

        //Windows statusbar stylization
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }

        getInitializeParameter();
        initLayout();
        initProcess();

    }



    private class WebViewActivityClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v("WebViewActivity","shouldOverrideUrlLoading , url : "+url);
            if (url.contains("???")) {
                WebviewActivity.this.finish();
                return true;
            }

            // Links are loaded into this same view, and returning true stops the WebView from
            // handling the link itself.
            view.loadUrl(url);
            return true;
        }
    }
}
