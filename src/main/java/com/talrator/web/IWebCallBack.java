/*
 * Callback through which a web view reports its page title to the screen that hosts it.
 */
package com.talrator.web;

import com.tencent.smtt.sdk.WebView;

/**
 * 网页加载完成后回调标题
 */
public interface IWebCallBack {
    void onReceiveTitle(WebView view, String title);
}
