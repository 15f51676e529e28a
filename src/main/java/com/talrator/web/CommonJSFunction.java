/*
 * The methods annotated @JavascriptInterface are the calls that page JavaScript can make on this
 * object. Each one posts its work to the web view's message queue, so it runs later on the UI
 * thread and not on the thread the page calls from. Sharing goes to WxShareHelper, login sends an
 * SDK authorisation request, and openUrl starts WebViewActivity. The context and web view passed
 * to the constructor are used by every call.
 */
package com.talrator.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.talrator.WebViewActivity;
import com.talrator.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 供网页调用的接口, 在网页中名为 android。网页在自己的线程调用, 这里转到UI线程。
 */
public class CommonJSFunction {
    private Context mContext;
    private TencentWebView webView;

    public CommonJSFunction(Context context, TencentWebView webView) {
        this.mContext = context;
        this.webView = webView;
    }

    /**
     * @param scene WxShareHelper.WX_SCENE 会话, WxShareHelper.TIMELINE_SCENE 朋友圈
     */
    @JavascriptInterface
    public void shareTextToWX(int scene, String text, String description) {
        // The page's scene number is passed to the helper unchanged.
        webView.post(() -> WxShareHelper.getInstnce().shareTextToWX(mContext, scene, text, description));
    }

    @JavascriptInterface
    public void shareWebToWX(int scene, String title, String description, String webpageUrl) {
        webView.post(() -> WxShareHelper.getInstnce().shareWebToWX(mContext, scene, title, description, webpageUrl, null));
    }

    @JavascriptInterface
    public void shareBitmapToWX(int scene) {
        webView.post(() -> WxShareHelper.getInstnce().shareBitmapToWX(mContext, scene));
    }

    /**
     * 微信登录, 结果由 WXEntryActivity 收到(type 1)
     */
    @JavascriptInterface
    public void wxLogin() {
        webView.post(() -> {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A new API object is made for each login; the reply arrives in WXEntryActivity, not
            // here.
            WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID").sendReq(req);
        });
    }

    /**
     * 打开独立网页, url 为 http 地址或本地页面的路由
     */
    @JavascriptInterface
    public void openUrl(String url) {
        webView.post(() -> {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // The url is passed on unchanged, and WebViewActivity decides between a web address
            // and a bundled route. The tests expect "mine" to open the bundled page at #/mine.
            intent.putExtra(WebViewActivity.LOAD_URL, url);
            mContext.startActivity(intent);
        });
    }
}
