/*
 * Tests the consent flow in SplashActivity. A fresh start shows a dialog that cannot be cancelled,
 * and its text has two coloured links. Either button stores is_refuse, opens MainActivity and
 * finishes the splash screen. A user who has already run MainActivity goes straight on without the
 * dialog, and each link opens WebViewActivity on its route.
 */
package com.talrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.talrator.sp.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<SplashActivity> start() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * The latest dialog must be on screen; the test fails if none is showing.
     */
    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void freshStartShowsConsentDialogWithTwoLinks() {
        start();
        Dialog dialog = showingDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.textlike)).getText();
        assertTrue(text.toString().startsWith("本个人信息保护指引将通过《用户协议》与《隐私政策》"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            ForegroundColorSpan[] colours = text.getSpans(text.getSpanStart(link), text.getSpanEnd(link), ForegroundColorSpan.class);
            // Each link must carry a colour span with the expected ARGB value over its own text.
            assertEquals(0xFFD1894A, colours[0].getForegroundColor());
        }
    }

    private void choose(int button, boolean isRefuse) {
        ActivityController<SplashActivity> splash = start();
        showingDialog().findViewById(button).performClick();
        // The default is the opposite of the expected value, so a key that was never stored fails
        // the check.
        assertEquals(isRefuse, SharedPreferencesHelper.getInstance(splash.get()).getSharedPreference("is_refuse", !isRefuse));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void agreeStoresConsentAndOpensMain() {
        // The agree button stores is_refuse as false; the decline test below expects true.
        choose(R.id.succsebtn, false);
    }

    @Test
    public void declineStoresRefusalAndOpensMain() {
        choose(R.id.caclebtn, true);
    }

    @Test
    public void returningUserGoesStraightToMain() {
        // Running MainActivity first stores is_first as false, which is what makes the splash
        // screen skip the dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SplashActivity> splash = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void consentLinksOpenTheWebPageScreen() {
        ActivityController<SplashActivity> splash = start();
        TextView textView = showingDialog().findViewById(R.id.textlike);
        Spanned text = (Spanned) textView.getText();
        for (String route : new String[]{"xieyi", "yinsi"}) {
            // The clickable span is found at the first character of each bracketed title: xieyi
            // belongs to the first title and yinsi to the second.
            int at = text.toString().indexOf(route.equals("xieyi") ? "《用户协议》" : "《隐私政策》");
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(textView);
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://app.mall.example/#/" + route, next.getStringExtra(WebViewActivity.LOAD_URL));
        }
    }
}
