/*
 * Covers screens the server reports or the login screen links to: an optional or a mandatory
 * update notice, a service notice, and the four web pages behind the login links. Before a legacy
 * sign-in the tests add "update" and "notice" objects to the "app" section of the server data,
 * then follow the screens that login starts, passing each one's result back with returnResult. The
 * link test also opens each page URL with a real HTTP request to the server.
 */
package com.eltevia.bluelink_c.start;

import static com.eltevia.bluelink_c.AppDriver.awaitNext;
import static com.eltevia.bluelink_c.AppDriver.next;
import static com.eltevia.bluelink_c.AppDriver.returnResult;
import static com.eltevia.bluelink_c.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.ui.notice.NoticeActivity;
import com.eltevia.bluelink_c.ui.notice.UpdateNoticeActivity;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.web.WebviewActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 4: the update notice and notices the server reports; the pages the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndPagesTest {

    @After
    public void forgetServerChanges() {
        StubServer.stop();
    }

    @Test
    public void anOptionalUpdateAndANoticeShowBeforeTheSignInGoesOn() {
        LoginActivity login = AppDriver.toLogin();
        // An update with obligation false is optional; its store link points at the server's own
        // /web/store path.
        StubServer.store().data().getAsJsonObject("app").add("update", JsonParser.parseString(
                "{\"updateMessage\":\"2.58\",\"obligation\":false,\"updateURL\":[{\"appStoreNm\":\"Store\",\"appStoreURL\":\""
                        + AppConfig.SERVER + "/web/store\"}]}"));
        // The notice's title "Service break" is what the notice screen is expected to show.
        StubServer.store().data().getAsJsonObject("app").add("notice", JsonParser.parseString(
                "{\"noticeID\":\"n-1\",\"noitceTitle\":\"Service break\",\"noticeMessage\":\"Sunday 2-4 am\"}"));
        AppDriver.legacyLogin(login, "driver1", "Drive123");

        Activity update = awaitNext(login);
        assertTrue(AppDriver.screen(update == null ? login : update), update instanceof UpdateNoticeActivity);
        assertTrue(AppDriver.screen(update).contains(update.getString(R.string.UpdateNoticeActivity_Title_Optional)));
        tap(update, R.id.btn_UpdateNoticeActivity_Close); // "later"
        // Passing the closed update screen's result to login lets the sign-in go on to the notice.
        returnResult(update, login);

        // The notice is opened from the update result itself, so next is used without waiting.
        Activity notice = next(login);
        assertTrue(AppDriver.screen(notice == null ? login : notice), notice instanceof NoticeActivity);
        assertTrue(AppDriver.screen(notice).contains("Service break"));
        tap(notice, R.id.btn_NoticeActivity_Close);
        returnResult(notice, login);
        // After both screens the sign-in continues to the SMS check, as on any first legacy
        // sign-in of driver1.
        assertTrue(awaitNext(login) instanceof ChangeSMSActivity);
    }

    @Test
    public void aMandatoryUpdateStopsTheSignIn() {
        LoginActivity login = AppDriver.toLogin();
        // With obligation true the update is mandatory.
        StubServer.store().data().getAsJsonObject("app").add("update", JsonParser.parseString(
                "{\"obligation\":true,\"updateURL\":[{\"appStoreNm\":\"Store\",\"appStoreURL\":\"" + AppConfig.SERVER + "/web/store\"}]}"));
        AppDriver.legacyLogin(login, "driver1", "Drive123");
        Activity update = awaitNext(login);
        assertTrue(update instanceof UpdateNoticeActivity);
        // A mandatory update finishes the login screen, so the sign-in cannot go on.
        assertTrue(login.isFinishing());
    }

    @Test
    public void theLoginScreenLinksLoadTheirPages() throws java.io.IOException {
        LoginActivity login = AppDriver.toLogin();
        int[] links = {R.id.txt_LoginActivity_UserAgreement, R.id.txt_LoginActivity_PrivacyPolicy,
                R.id.lin_LoginActivity_ForgotPassword, R.id.lin_LoginActivity_Registration};
        // The URLs run parallel to links; the two null entries are not compared, but their pages
        // are still checked for the server prefix and a 200 answer.
        String[] urls = {AppConfig.ServerUrl.getUserAgreementUrl(), AppConfig.ServerUrl.getPrivacyPolicyUrl(), null, null};
        for (int i = 0; i < links.length; i++) {
            tap(login, links[i]);
            Activity page = next(login);
            assertTrue(page instanceof WebviewActivity);
            // The page receives its URL in the "url" extra of its intent.
            String url = page.getIntent().getStringExtra("url");
            if (urls[i] != null) {
                assertEquals(urls[i], url);
            }
            WebView web = page.findViewById(R.id.webview_dy);
            // The web view must have loaded exactly the URL it was given.
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // each page comes from the one server setting, and the stand-in has it
            assertTrue(url, url.startsWith(AppConfig.SERVER));
            // Opens the URL over HTTP and expects status 200, so each link leads to a page the
            // server serves.
            assertEquals(url, 200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        }
    }
}
