/*
 * Third tab: on the first lazy load after a view is created it opens the cart page, bundled or
 * remote depending on the ParamManager setting. Each later lazy load refreshes the page instead,
 * and isFirst separates the two cases.
 */
package com.talrator.fragment;

import com.talrator.R;
import com.talrator.task.ParamManager;
import com.talrator.web.TencentWebView;

public class TabFragment3 extends BaseFragment {
    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_3;
    }


    private TencentWebView webView;
    private boolean isFirst = true;

    @Override
    protected void initView() {
        webView = mRootView.findViewById(R.id.tab3_webview);
        // A new view has no page yet, so its first lazy load opens one.
        isFirst = true;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The two checks are exclusive, and isFirst is cleared after both, so only this call loads
        // and every later call refreshes.
        if(isFirst){
            webView.loadPage(ParamManager.getInstance(getContext()).getIsLocal()?"file:///android_asset/dist/index.html#/shopcar":BASE_URL+"shopcar");
        }
        if(!isFirst){
            webView.loadRefresh();
        }
        isFirst = false;
    }
}
