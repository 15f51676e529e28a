/*
 * Tests WebViewActivity. A web address in LOAD_URL is loaded unchanged and its title is shown once
 * the page finishes. A route loads the bundled page at that hash, and the web view settings are
 * checked. Back steps through history before closing, and links with other schemes go to the
 * system. Page console output is written to the log.
 */
package com.talrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrator.web.TencentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private ActivityController<WebViewActivity> screen;
    private WebView web;

    /**
     * Starts the screen with the given LOAD_URL and keeps the underlying WebView for the later
     * checks.
     */
    private ShadowWebView open(String loadUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.LOAD_URL, loadUrl);
        screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        web = (WebView) ((TencentWebView) screen.get().findViewById(R.id.webview_wv)).getView();
        return shadowOf(web);
    }

    @Test
    public void httpUrlLoadsAsGivenAndTitleShows() {
        ShadowWebView shadow = open("https://app.mall.example/#/xieyi");
        assertEquals("https://app.mall.example/#/xieyi", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals("https://app.mall.example/#/xieyi", web.getTitle());
        // The title bar shows the same text as the web view's title.
        assertEquals(web.getTitle(), ((TextView) screen.get().findViewById(R.id.webview_title)).getText().toString());
    }

    @Test
    public void routeLoadsBundledPage() {
        // The route "mine" becomes the bundled page's #/mine address.
        assertEquals("file:///android_asset/dist/index.html#/mine", open("mine").getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        ShadowWebView shadow = open("mine");
        shadow.setCanGoBack(true);
        // Each toBack call goes back one step while there is history, and closes the screen once
        // there is none.
        screen.get().toBack(null);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.get().isFinishing());
        shadow.setCanGoBack(false);
        screen.get().toBack(null);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void backKeyCloses() {
        open("mine").setCanGoBack(true);
        // The back key closes the screen even when there is history to go back to.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void otherSchemesGoToTheSystemAndHttpStays() {
        ShadowWebView shadow = open("mine");
        // A link with another scheme returns true and opens in a new task through an ACTION_VIEW
        // intent.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An http link returns false, so the web view loads it itself and no activity is started.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://app.mall.example/#/mine"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // From here on, starting an activity that nothing can handle throws; the weixin link must
        // still return true, so the activity catches that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("page ready", "index.html", 1, ConsoleMessage.MessageLevel.LOG));
        // Console messages from the page are logged under the tag "web log".
        assertEquals("page ready", ShadowLog.getLogsForTag("web log").get(0).msg);
    }
}
