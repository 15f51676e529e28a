/*
 * First tab: loads the home page, bundled or remote depending on the ParamManager setting, and
 * forwards clipboard text posted on the event bus into that page. Each CLIP_BOARD_CONTENT value is
 * wrapped in a small JSON message and delivered through callJs.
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

public class TabFragment1 extends BaseFragment {
    private TencentWebView webView;
    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_1;
    }

    @Override
    protected void initView() {
        webView = mRootView.findViewById(R.id.f1_webview);
        webView.loadPage(ParamManager.getInstance(getContext()).getIsLocal()?"file:///android_asset/dist/index.html":BASE_URL);
        // The observer ends with this view; hiding the tab does not stop it, so clipboard posts
        // reach the page even while this tab is hidden.
        LiveEventBus.get("CLIP_BOARD_CONTENT", String.class).observe(getViewLifecycleOwner(), value -> {
            // For a posted value abc the message becomes
            // {"func":"call_clip_board","content":"abc"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func", "call_clip_board");
            jsonObject.put("content", value);
            callJs(JSON.toJSONString(jsonObject));
        });
    }
    public void callJs(String value){
        // Guards calls that arrive before initView has bound the view.
        if(webView!=null){
            // Base64 output uses only letters, digits, +, / and =, so the JSON fits inside the
            // double-quoted JavaScript literal without escaping quotes or newlines.
            String format = String.format("javascript:callJs(\"%s\")", EncodeUtil.base64Encode(value));
            Log.e("callJs",format);
            webView.loadUrl(format);
        }
    }
}
