/*
 * With the WeChat app missing, every WXAPIFactory call is mocked so that it returns one mock API,
 * which records the requests it is sent. setUp starts MainActivity and takes the bridge object
 * that the home web view exposes to its page as "android". Each bridge test calls one bridge
 * method, runs the queued UI-thread work, and then checks the single request that was sent.
 * Response tests build WXEntryActivity directly and hand it an SDK response, as WeChat would.
 */
package com.talrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talrator.web.CommonJSFunction;
import com.talrator.web.TencentWebView;
import com.talrator.wxapi.WXEntryActivity;
import com.talrator.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The WeChat app is absent: the test stands in for the SDK's WXAPIFactory to read the requests,
 * and plays WeChat's part by handing WXEntryActivity its responses.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * This mock is returned for every WXAPIFactory call, so requests from the helper and from the
     * bridge both reach it.
     */
    private final IWXAPI api = mock(IWXAPI.class);
    private MockedStatic<WXAPIFactory> factory;
    private ActivityController<MainActivity> main;
    private CommonJSFunction bridge;

    @Before
    public void setUp() {
        // Every static method of the factory answers with api; the static mock is active only
        // until tearDown closes it.
        factory = mockStatic(WXAPIFactory.class, invocation -> api);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TencentWebView home = main.get().findViewById(R.id.f1_webview);
        bridge = (CommonJSFunction) shadowOf((WebView) home.getView()).getJavascriptInterface("android");
    }

    @After
    public void tearDown() {
        // The static mock must be closed, or later tests on this thread would still see the mocked
        // factory.
        factory.close();
    }

    /** The request that the bridge call, once run on the UI thread, handed to the SDK. */
    private <T extends BaseReq> T sent(Class<T> type) {
        // The bridge only posts its work, so nothing is sent until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
        // This check fails unless exactly one request was sent.
        verify(api).sendReq(req.capture());
        return type.cast(req.getValue());
    }

    @Test
    public void bridgeSharesTextWithDefaultWhereWeChatIsAbsent() {
        // A blank text is replaced with the default text. The mock says WeChat is not installed
        // (isWXAppInstalled returns false), so the user gets a toast, yet the request is still
        // sent.
        bridge.shareTextToWX(WxShareHelper.TIMELINE_SCENE, " ", "描述");
        SendMessageToWX.Req req = sent(SendMessageToWX.Req.class);
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(WxShareHelper.TIMELINE_SCENE, req.scene);
        assertEquals("省钱365,返利真靠谱", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void bridgeSharesWebPageWithDefaultTitleAndLogo() {
        // A null title is replaced with the default title, and a logo thumbnail is attached.
        bridge.shareWebToWX(WxShareHelper.WX_SCENE, null, "描述", "https://app.mall.example/#/mine");
        SendMessageToWX.Req req = sent(SendMessageToWX.Req.class);
        assertEquals("省钱365,返利真靠谱", req.message.title);
        assertEquals("https://app.mall.example/#/mine", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void bridgeSharesImageWithThumbnail() {
        bridge.shareBitmapToWX(WxShareHelper.WX_SCENE);
        SendMessageToWX.Req req = sent(SendMessageToWX.Req.class);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // The shared image's thumbnail decodes to a width of 100 pixels.
        assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }

    @Test
    public void bridgeLogsInWithWeChat() {
        bridge.wxLogin();
        assertEquals("snsapi_userinfo", sent(SendAuth.Req.class).scope);
    }

    @Test
    public void bridgeOpensPage() {
        // A relative route is passed on unchanged.
        bridge.openUrl("goods?id=1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("goods?id=1", started.getStringExtra(WebViewActivity.LOAD_URL));
    }

    @Test
    public void errorResponseToastsAndCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A cancelled response shows the failure toast and closes the screen.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareResponseToastsAndCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A new response has error code 0 (ERR_OK), so this is a successful share.
        entry.onResp(new SendMessageToWX.Resp());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginResponseReachesMinePage() {
        main.get().findViewById(R.id.tab_mine).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The login result reaches the mine page 300 ms after the response. At 299 ms the page
        // still shows the refresh call from opening the tab, and after 1 ms more the call_wx_bind
        // call carries the code as authCode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals("refresh", MainActivityTest.callJs(mineUrl()).getString("func"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        JSONObject json = MainActivityTest.callJs(mineUrl());
        assertEquals("call_wx_bind", json.getString("func"));
        assertEquals("CODE1", JSON.parseObject(json.getString("content")).getString("authCode"));
    }

    private String mineUrl() {
        return shadowOf((WebView) ((TencentWebView) main.get().findViewById(R.id.tab4_webview)).getView()).getLastLoadedUrl();
    }
}
