/*
 * Shows a launch screen and, when the stored is_first preference is true, a consent dialog that
 * cannot be cancelled; when it is false, it goes straight to MainActivity and closes itself. The
 * dialog text carries two tappable titles that open WebViewActivity on an agreement page and a
 * privacy page. Both dialog buttons record the answer under is_refuse and then continue to
 * MainActivity, so the app opens whether the user accepts or declines; only the stored value
 * differs.
 */
package com.talrator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrator.sp.SharedPreferencesHelper;

/**
 *启动页
 */
public class SplashActivity extends Activity {
    /**
     * Held as fields so the button listeners created in dialog() can dismiss the same dialog
     * instance.
     */
    Dialog dialog;
    View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Read with true as the fallback, so a missing value leads to the dialog; the cast result
        // is unboxed by the test below.
        Boolean is_first = (Boolean) SharedPreferencesHelper.getInstance(this).getSharedPreference("is_first", true);
        if (is_first) {
            dialog();
        }else {
            // Calling finish() after starting MainActivity drops the splash from the back stack,
            // so Back from the main screen does not come here.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }
    }
    /**
     * Builds the consent dialog. Its text has two clickable titles that open WebViewActivity
     * with a LOAD_URL extra.
     */
    public void dialog() {
        dialog =new Dialog(this,R.style.dialog);
        // Inflated with a null parent, so the root's layout parameters are not applied until the
        // Dialog takes it as content view.
        dialogView = LayoutInflater.from(this).inflate(R.layout.diaologlayout,null);
        TextView textLike = dialogView.findViewById(R.id.textlike);
        TextView succsebtn = dialogView.findViewById(R.id.succsebtn);
        TextView caclebtn = dialogView.findViewById(R.id.caclebtn);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Text is built in order: lead-in, first title, joining word, second title, then the
        // numbered permission list; span ranges below are relative to each SpannableString, not to
        // the builder.
        spannableStringBuilder.append("本个人信息保护指引将通过");
        SpannableString spannableString = new SpannableString("《用户协议》");
        // The span covers the whole title, so a tap anywhere on it opens the page; the fade pair
        // replaces the default activity transition.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                                        intent.putExtra("LOAD_URL", "https://app.mall.example/#/xieyi");
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                    }
                                }
                ,0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span uses the same full range as the click span, so the clickable area and
        // the highlighted area match.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D1894A")),0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append("与");
        SpannableString spannableString2 = new SpannableString("《隐私政策》");
        spannableString2.setSpan(new ClickableSpan() {
                                     @Override
                                     public void onClick(@NonNull View widget) {
                                         Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                                         intent.putExtra("LOAD_URL", "https://app.mall.example/#/yinsi");
                                         startActivity(intent);
                                         overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                     }
                                 }
                ,0,spannableString2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#D1894A")),0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString2);
        spannableStringBuilder.append("帮助你了解我们如何收集、处理个人信息。为了给你提供更好的服务，我们向你申请以下权限和信息:\n");
        spannableStringBuilder.append("1.我们可能会申请系统设备权限收集国际移动设备识别码，以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，进行信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n");
        spannableStringBuilder.append("2.我们可能会申请位置权限，用于丰富信息推荐维度和提供基于位置的服务。城市/区县位置无需使用位置权限，仅通过ip地址确定“发现”中的城市及相关信息，不会收集精确位置信息。\n");
        spannableStringBuilder.append("3.为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息(口令、链接、统计参数等)。\n");
        spannableStringBuilder.append("4.你有权拒绝开启，拒绝授权不会影响App提供基本功能服务。\n");
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans,
        // and the titles would be coloured but not respond.
        textLike.setMovementMethod(LinkMovementMethod.getInstance());
        textLike.setText(spannableStringBuilder);
        // Accept path: is_refuse is stored as false before moving on, and finish() removes the
        // splash from the back stack.
        succsebtn.setOnClickListener(v -> {
            dialog.dismiss();
            SharedPreferencesHelper.getInstance(this).put("is_refuse", false);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        });
        // Decline path: the same navigation as accept, differing only in storing is_refuse as
        // true.
        caclebtn.setOnClickListener(v -> {
            dialog.dismiss();
            SharedPreferencesHelper.getInstance(this).put("is_refuse", true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        });
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Not cancelable, so Back and outside taps do not close it; the only ways out are the two
        // buttons, each of which also finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }
}
