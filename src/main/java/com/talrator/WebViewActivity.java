/*
 * Hosts one web page chosen by the LOAD_URL extra and shows the title the web view reports in a
 * header text. onCreate styles the status bar, binds the views, then calls initContentView, which
 * registers the title callback before starting the load. toBack walks web history before closing,
 * while the hardware Back key closes at once.
 */
package com.talrator;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrator.web.TencentWebView;

/**
 * 独立的腾讯WebView
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String LOAD_URL = "LOAD_URL";
    private TextView titleTV;
    private TencentWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Dark status-bar icons exist only from API 23, so the white bar and the light-status-bar
        // flag are applied together behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏的颜色
            getWindow().setStatusBarColor(
                    this.getResources().getColor(R.color.white));
            //设置状态栏图标颜色和字体颜色为黑色
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview_wv);
        titleTV = findViewById(R.id.webview_title);
        // A missing extra yields null, and initContentView calls startsWith on it, so callers need
        // to supply LOAD_URL.
        initContentView(getIntent().getStringExtra(LOAD_URL));
    }

    public void initContentView(String url) {
        webView.setiWebCallBack((view, title) -> {
            /**
             * 设置头标题
             */
            if(title==null){
                title="";
            }
            titleTV.setText(title);
        });
        // Values starting with http, which covers https, load unchanged; anything else is treated
        // as a route and appended after #/ to the bundled index page, e.g. shopcar opens the
        // bundled shopcar route.
        if (url.startsWith("http")) {
            webView.loadPage(url);
        } else {
            webView.loadPage("file:///android_asset/dist/index.html#/" + url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key closes the activity directly, without stepping through web history
        // as toBack does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }



    /**
     * Takes a View so it can serve as a click handler; it goes back one page while history exists
     * and closes the activity only when none remains.
     */
    public void toBack(View v){
        if(webView.canGoBack()){
            webView.goBack();
            return;
        }else{
            super.finish();
        }
    }
}
