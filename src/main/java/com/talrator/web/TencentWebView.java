/*
 * Wraps the Tencent smtt WebView so that pages load with fixed settings, a script bridge and a
 * title callback. The constructor installs the navigation client and the console client, applies
 * the settings, and then exposes a CommonJSFunction object to page scripts under the name
 * "android". A URL whose text starts with "http" loads in this view, and any other scheme is
 * handed to the system as a VIEW intent. When a page finishes, its title goes to the IWebCallBack
 * set through setiWebCallBack, and loadRefresh pushes a Base64-encoded JSON command into the
 * page's callJs function.
 */
package com.talrator.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talrator.R;
import com.talrator.utils.EncodeUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class TencentWebView extends WebView {
    /**
     * Used for the intent launch in shouldOverrideUrlLoading and for the color lookup in
     * initWebViewSettings.
     */
    private Context mContext;
    /**
     * Stays null until setiWebCallBack is called; while it is null, onPageFinished skips the title
     * callback.
     */
    private IWebCallBack iWebCallBack;

    public TencentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Field initializers run before the constructor body, so client and chromeClient already
        // hold their instances here.
        this.setWebViewClient(client);
        this.setWebChromeClient(chromeClient);
        // 初始化WebView设置
        this.initWebViewSettings();
        // 注册供JS调用的接口
        this.addJavascriptInterface(new CommonJSFunction(mContext, this), "android");
    }

    /**
     * js console.log回调
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends each page console message to logcat under the tag "web log" and leaves the
            // return value to the superclass.
            Log.d("web log", consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private WebViewClient client = new WebViewClient() {
        /**
         * 非http链接交给系统处理，http链接在本WebView中加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverrideUrl", url);
            // The check is a plain prefix test, so both http and https stay in this view, while
            // schemes such as tel: go to the system.
            if (!url.startsWith("http")) {
                try {
                    // 以下固定写法
                    final Intent intent = new Intent();
                    // The new-task flag is needed because mContext is not guaranteed to be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // 防止没有安装的情况
                    e.printStackTrace();
                }
                // Returning true marks the URL as handled, even when no app could open it and the
                // exception was swallowed.
                return true;
            }
            // For http and https URLs the superclass decides, so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // 页面加载完成后，获取网页标题并回调显示
            if (null != iWebCallBack)
                iWebCallBack.onReceiveTitle(view, title);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21; with NEVER_ALLOW, an HTTPS page
            // does not load HTTP subresources.
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // JavaScript must be on for both the "android" bridge and the javascript:callJs URLs sent
        // by loadRefresh.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        // Zoom is off here and in the built-in controls below, so the page keeps the scale set by
        // wide viewport and overview mode.
        webSetting.setSupportZoom(false);//是否支持缩放，是下面那个的前提。
        webSetting.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSetting.setSupportMultipleWindows(true);//支持多窗口
        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSetting.setAppCacheEnabled(true); //应用可以有缓存
        webSetting.setDomStorageEnabled(true); // 设置缓存
        webSetting.setGeolocationEnabled(true);
        // LOAD_DEFAULT lets the cache-control headers decide between the cache and the network.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        this.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        this.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // The white resource set on the next line replaces this transparent color, so the view
        // ends up with a white background.
        this.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        this.setBackgroundResource(R.color.white);
    }

    /**
     * The callback can be replaced, or cleared with null, at any time, because onPageFinished
     * reads the current value on each page.
     */
    public void setiWebCallBack(IWebCallBack iWebCallBack) {
        this.iWebCallBack = iWebCallBack;
    }

    public void loadPage(String url) {
        Map<String, String> header = new HashMap<>();
        // Every load made through this method carries the same fixed Referer header.
        header.put("Referer", "https://app.shop.example");
        this.loadUrl(url, header);
    }

    /**
     * 调用 JS webView 页面刷新
     */
    public void loadRefresh() {
        // Builds {"func":"refresh","content":""}, serializes it and Base64-encodes it, so the
        // payload contains no quote characters that could break the JavaScript string literal.
        JSONObject json = new JSONObject();
        json.put("func", "refresh");
        json.put("content", "");
        String content = JSON.toJSONString(json);
        content = EncodeUtil.base64Encode(content);
        // If the encoded JSON is S, the URL becomes javascript:callJs("S"), which runs callJs in
        // the current page; the page must define callJs for anything to happen.
        String url = String.format("javascript:callJs(\"%s\")", content);
        Log.e("callJS", url);

        this.loadUrl(url);
    }
}
