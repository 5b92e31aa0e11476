package com.elnevan.patient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.UserLoginFragment;

import org.junit.Test;

import java.lang.reflect.Method;

/**
 * The Find tab loads the forum with the app's session cookie; the page's show() logs in again,
 * and sends the user to the login screen when the server refuses the stored account.
 */
public class ForumTest extends AppTestBase {
    @Test
    public void forumLoadsWithTheSessionAndShowLogsInAgain() throws Exception {
        storeUser("13800000025", "secret25");
        launch();
        waitFor("the silent login", () -> server.loggedIn("13800000025"));
        clickId(R.id.bottom_find);
        assertEquals(DiscuzFragment.class, screen());

        WebView web = activity.findViewById(R.id.discuz);
        String url = HttpUtils.getFindUrl();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + ";jsessionid="));
        String session = loaded.substring(loaded.indexOf('=') + 1);
        assertFalse(session.isEmpty());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertNotNull(cookie);
        assertTrue(cookie, cookie.contains(session));

        // a link to another site opens in the browser, away from the page script's bridge
        String outside = "http://elsewhere.example/page";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());

        Object bridge = shadowOf(web).getJavascriptInterface("show");
        Method show = bridge.getClass().getMethod("show");
        // Android 4.2 and later hand the page only the bridge's annotated methods
        assertNotNull(show.getAnnotation(JavascriptInterface.class));
        show.setAccessible(true);
        server.dropSessions();
        show.invoke(bridge);
        waitFor("the login again", () -> server.loggedIn("13800000025"));

        server.changePassword("13800000025", "changed-elsewhere");
        server.dropSessions();
        show.invoke(bridge);
        waitFor("the login screen", () -> screen() == UserLoginFragment.class);
    }
}
