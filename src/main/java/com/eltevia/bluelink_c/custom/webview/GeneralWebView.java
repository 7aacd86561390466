package com.eltevia.bluelink_c.custom.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's own pages (help and similar).
 */
public class GeneralWebView extends WebView {

    public GeneralWebView(Context context) {
        super(context);
    }

    public GeneralWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns on what the pages need: JavaScript, DOM storage, a wide viewport fitted to the screen
     * and pinch zoom without the on-screen zoom buttons.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebviewAttribute() {
        WebViewSettingsHelper.apply(getSettings());
    }

    static final class WebViewSettingsHelper {
        private WebViewSettingsHelper() {
        }

        static void apply(WebSettings settings) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }
}
