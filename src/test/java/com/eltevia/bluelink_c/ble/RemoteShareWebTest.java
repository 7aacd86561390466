/*
 * Checks that the app opens the remote-sharing web page with the signed-in account's bearer token
 * and that it reacts to the page's redirect after a share. The WebView's last URL and headers are
 * read from Robolectric's shadow and replayed against the stub server through http. http plays the
 * browser but does not follow redirects, so the test hands the Location to the app's WebViewClient
 * itself. The two row helpers force measure and layout, so views that appear only on layout exist;
 * KeySharingTest reuses the list helper.
 */
package com.eltevia.bluelink_c.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.web.CCSPShareActivity;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

/** Job 6: sharing the remote services on the web page, opened with the signed-in account's token. */
@RunWith(RobolectricTestRunner.class)
public class RemoteShareWebTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The WebView engine: loads an address with the headers the app gave (or a form post); returns code and body or Location. */
    static String[] http(String url, Map<String, String> headers, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With redirects left unfollowed, a 302 returns its Location for the test to pass to the
        // WebViewClient.
        c.setInstanceFollowRedirects(false);
        // headers may be null, as for the form post, which is then sent without any token.
        if (headers != null) {
            headers.forEach(c::setRequestProperty);
        }
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // setDoOutput must come before getOutputStream, and the body must be written before
            // getResponseCode sends the request.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // A Location header wins over the body, whatever the response code.
        if (c.getHeaderField("Location") != null) {
            return new String[]{String.valueOf(code), c.getHeaderField("Location")};
        }
        // HttpURLConnection throws from getInputStream on error codes, so codes from 400 up read
        // the error stream instead, e.g. the 401 below.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        return new String[]{String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }

    static View row(View root) {
        // Lays the view out on a fixed 1080 by 1920 screen. It returns the root, never null, so
        // the caller's first check only forces layout and the list lookup decides.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    static View row(RecyclerView list, int index) {
        // AT_MOST 4000 lets the list size itself to its content up to that height, so the rows
        // within it are laid out as children. getChildAt counts those rows from the top and
        // returns null past the last one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(index);
    }

    @Test
    public void ownerSharesTheCarOnTheWebPage() throws Exception {
        MainActivity main = AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        main.onMainMenuActionClick(MainMenuActionEnum.SHARING);
        AppDriver.dialog().findViewById(R.id.btn_ccsp_share).performClick();
        Activity list = AppDriver.awaitNext(main);
        // the pager adds its pages when it is laid out
        assertTrue(AppDriver.screen(list), AppDriver.await(() -> row(list.getWindow().getDecorView()) != null
                && list.findViewById(R.id.rcl_CCSPShareCar) != null, 20_000));
        RecyclerView cars = list.findViewById(R.id.rcl_CCSPShareCar);
        assertTrue(AppDriver.texts(row(cars, 0)).contains("Created : 2023.03.01 12:00"));
        row(cars, 0).findViewById(R.id.btn_CCSPShare_Share).performClick();
        CCSPShareActivity web = (CCSPShareActivity) AppDriver.awaitNext(list);

        WebView view = web.findViewById(R.id.webview_dy);
        String url = shadowOf(view).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        // The app builds the page address from the account's uid and the selected car's id.
        assertEquals(StubServer.baseUrl() + "/web/share?uid=u-1001&carId=c-2001", url);
        String token = PreferenceUtil.getInstance(web).getPreference("ccspAccessToken");
        // The header must carry the same token the app stored under ccspAccessToken.
        assertEquals("Bearer " + token, headers.get("Authorization"));

        // the page is the account's only with its own token
        assertEquals("401", http(url, Map.of("Authorization", "Bearer x.y.z"), null)[0]);
        String[] page = http(url, headers, null);
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("<form method=\"post\" action=\"/web/share\">"));

        // the user shares with another account; the page's redirect goes to the app's web client
        String[] posted = http(StubServer.baseUrl() + "/web/share", null, "uid=u-1001&carId=c-2001&email=newbie3%40example.com");
        assertEquals("302", posted[0]);
        // A return of true means the app's client handles the address itself instead of loading
        // it. idle then runs the work it posted, which puts up the success dialog.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, posted[1]));
        AppDriver.idle();
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(web.getString(R.string.CCSPShareActivity_Toast_ShareSuccess)));
        AppDriver.answer(true);
        // Answering the dialog finishes the web screen with RESULT_OK.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        boolean shared = false;
        // |= keeps shared true once any entry matches, so the new share may sit anywhere in the
        // list.
        for (JsonElement e : StubServer.store().shares()) {
            shared |= "u-1003".equals(e.getAsJsonObject().get("uid").getAsString());
        }
        assertTrue(shared);
    }

    @Test
    public void aSharedCarShowsWhenItWasShared() {
        MainActivity main = AppDriver.toMainOnlyCar("friend2@example.com", "Share456");
        main.onMainMenuActionClick(MainMenuActionEnum.SHARING);
        AppDriver.dialog().findViewById(R.id.btn_ccsp_share).performClick();
        Activity list = AppDriver.awaitNext(main);
        // The shared user's row shows a "Shared :" time, where the owner's row showed "Created :".
        assertTrue(AppDriver.screen(list), AppDriver.await(() -> AppDriver.texts(row(list.getWindow().getDecorView()))
                .contains("Shared : 2024.01.10 09:30"), 20_000));
    }
}
