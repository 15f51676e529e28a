/*
 * Robolectric tests for MainActivity and its tab pages. They check which address each tab's web
 * view loads, when a tab gets a refresh call instead of a reload, how tabs come back after a
 * rotation, and which views receive event-bus messages after their views are rebuilt. Pages are
 * called through javascript:callJs URLs; callJs reads the JSON back out of such a URL so the tests
 * can check its func and content fields.
 */
package com.talrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrator.sp.SharedPreferencesHelper;
import com.talrator.web.TencentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the home route; tab routes such as tool/toolindex and shopcar are appended to it.
     */
    static final String BASE_URL = "https://app.mall.example/#/";
    private ActivityController<MainActivity> main;

    /** The JSON that a javascript:callJs("…") URL hands the page. */
    static JSONObject callJs(String url) {
        // The code drops the fixed prefix and the two closing characters `")`, so
        // javascript:callJs("XYZ") yields XYZ, which is then Base64-decoded as UTF-8 JSON.
        String base64 = url.substring("javascript:callJs(\"".length(), url.length() - 2);
        return JSON.parseObject(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    /**
     * TencentWebView wraps a platform WebView, which getView() returns so that its shadow can
     * report the loaded URLs.
     */
    private ShadowWebView web(int id) {
        TencentWebView view = main.get().findViewById(id);
        return shadowOf((WebView) view.getView());
    }

    @Test
    public void homeLoadsSiteWithReferer() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(BASE_URL, web(R.id.f1_webview).getLastLoadedUrl());
        // The home page request must carry a Referer header with the site origin.
        assertEquals("https://app.shop.example", web(R.id.f1_webview).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void homeLoadsBundledPageWhenLocal() {
        // is_local makes the home tab load the bundled page instead of the site.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).put("is_local", true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("file:///android_asset/dist/index.html", web(R.id.f1_webview).getLastLoadedUrl());
    }

    @Test
    public void tabsLoadTheirRoutesOnceThenRefresh() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_tool).performClick();
        // Opening a tab for the first time loads its route.
        assertEquals(BASE_URL + "tool/toolindex", web(R.id.tab2_webview).getLastLoadedUrl());
        main.get().findViewById(R.id.tab_cart).performClick();
        assertEquals(BASE_URL + "shopcar", web(R.id.tab3_webview).getLastLoadedUrl());
        main.get().findViewById(R.id.tab_tool).performClick();
        // Going back to an already loaded tab sends a refresh call instead of loading it again.
        assertEquals("refresh", callJs(web(R.id.tab2_webview).getLastLoadedUrl()).getString("func"));
        // While the activity is paused, the first opening of the mine tab loads its route with a
        // t= query; resuming the activity then sends it a refresh.
        main.pause();
        main.get().findViewById(R.id.tab_mine).performClick();
        assertTrue(web(R.id.tab4_webview).getLastLoadedUrl().startsWith(BASE_URL + "mine?t="));
        main.resume();
        assertEquals("refresh", callJs(web(R.id.tab4_webview).getLastLoadedUrl()).getString("func"));
    }

    @Test
    public void rotationKeepsOneShownCopyOfEachTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_tool).performClick();
        main.recreate();
        List<Fragment> tabs = main.get().getSupportFragmentManager().getFragments();
        // Only home and tool were ever added, so the rebuilt manager holds exactly those two; home
        // is hidden and tool is the one shown.
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isHidden());
        assertFalse(tabs.get(1).isHidden());
    }

    @Test
    public void recreatedTabViewsLoadTheirPagesAndOldViewsHearNoMore() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_tool).performClick();
        main.get().findViewById(R.id.tab_cart).performClick();
        main.get().findViewById(R.id.tab_mine).performClick();
        ShadowWebView oldHome = web(R.id.f1_webview);
        ShadowWebView oldMine = web(R.id.tab4_webview);
        main.pause();
        FragmentManager manager = main.get().getSupportFragmentManager();
        List<Fragment> tabs = manager.getFragments();
        // Detaching destroys each tab's view while keeping the fragment, so the messages posted
        // next have no live view to reach.
        for (Fragment fragment : tabs) {
            manager.beginTransaction().detach(fragment).commitNow();
        }
        LiveEventBus.get("CLIP_BOARD_CONTENT", String.class).post("口令");
        LiveEventBus.get("CALL_JS_WXCALLBACK", String.class).post("{}");
        // The old views still hold the URLs they had before the posts, which shows they no longer
        // receive messages.
        assertEquals(BASE_URL, oldHome.getLastLoadedUrl());
        assertEquals("refresh", callJs(oldMine.getLastLoadedUrl()).getString("func"));
        // Attaching again builds new views, and each one loads its own route again.
        for (Fragment fragment : tabs) {
            manager.beginTransaction().attach(fragment).commitNow();
        }
        assertEquals(BASE_URL + "tool/toolindex", web(R.id.tab2_webview).getLastLoadedUrl());
        assertEquals(BASE_URL + "shopcar", web(R.id.tab3_webview).getLastLoadedUrl());
        assertTrue(web(R.id.tab4_webview).getLastLoadedUrl().startsWith(BASE_URL + "mine?t="));
        LiveEventBus.get("CLIP_BOARD_CONTENT", String.class).post("口令");
        LiveEventBus.get("CALL_JS_WXCALLBACK", String.class).post("{}");
        // Only the new views receive messages: clipboard text goes to the home page and the WeChat
        // login callback goes to the mine page.
        assertEquals("call_clip_board", callJs(web(R.id.f1_webview).getLastLoadedUrl()).getString("func"));
        assertEquals("call_wx_bind", callJs(web(R.id.tab4_webview).getLastLoadedUrl()).getString("func"));
    }

    @Test
    public void clipboardTextReachesHomePage() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The space and double quotes check that the Base64 round trip keeps characters that would
        // break a JavaScript string literal.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "口令 \"1\""));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The home tab is hidden first, to show that it still receives clipboard text while
        // another tab is in front.
        main.get().findViewById(R.id.tab_tool).performClick();
        main.windowFocusChanged(true);
        JSONObject json = callJs(web(R.id.f1_webview).getLastLoadedUrl());
        assertEquals("call_clip_board", json.getString("func"));
        assertEquals("口令 \"1\"", json.getString("content"));
    }

    @Test
    public void clipboardIsNotReadAfterDecline() {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).put("is_refuse", true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "口令"));
        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // After a decline, the home page keeps its first URL because no clipboard call is sent.
        assertEquals(BASE_URL, web(R.id.f1_webview).getLastLoadedUrl());
    }
}
