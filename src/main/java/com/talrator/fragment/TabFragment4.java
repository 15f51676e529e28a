/*
 * Fourth tab: opens the account page on the first lazy load, refreshes it on each resume after
 * that, and passes values posted on CALL_JS_WXCALLBACK into the page. Unlike tabs two and three,
 * later lazy loads do nothing, and refreshing is left to onResume.
 */
package com.talrator.fragment;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrator.R;
import com.talrator.task.ParamManager;
import com.talrator.utils.EncodeUtil;
import com.talrator.web.TencentWebView;

public class TabFragment4 extends BaseFragment {
    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_4;
    }


    private TencentWebView webView;
    private boolean isFirst = true;

    @Override
    protected void initView() {
        webView = mRootView.findViewById(R.id.tab4_webview);
        // A new view has no page yet, so its first lazy load opens one.
        isFirst = true;
        // Bound to the view lifecycle, so the observer is removed with the view; each value is
        // sent as {"func":"call_wx_bind","content":value}.
        LiveEventBus.get("CALL_JS_WXCALLBACK", String.class).observe(getViewLifecycleOwner(), value -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func", "call_wx_bind");
            jsonObject.put("content", value);
            callJS(JSON.toJSONString(jsonObject));
        });
    }

    public void callJS(String value) {
        if (webView != null) {
            // Base64 keeps the JSON free of quotes and newlines inside the double-quoted
            // JavaScript literal.
            String format = String.format("javascript:callJs(\"%s\")", EncodeUtil.base64Encode(value));
            Log.e("callJS", format);
            webView.loadUrl(format);
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (isFirst) {
            // The remote URL gets a t parameter set to the current milliseconds, so each new view
            // requests a URL that differs from earlier ones; the bundled route has no such
            // parameter.
            webView.loadPage(ParamManager.getInstance(getContext()).getIsLocal() ? "file:///android_asset/dist/index.html#/mine" : BASE_URL + "mine?t=" + System.currentTimeMillis());
        }
        isFirst = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume and its lazy load clears isFirst, so a new view loads
        // the page and then refreshes it straight away.
        if (!isFirst) {
            webView.loadRefresh();
        }
    }
}
