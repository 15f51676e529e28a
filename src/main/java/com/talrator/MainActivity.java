/*
 * Hosts four tab pages in one container and switches between them with show and hide, so each
 * page's web view keeps its state while another tab is shown. onCreate records that the consent
 * dialog has been seen, reuses any tab fragments the fragment manager restored, and checks the
 * home button; that check fires the RadioGroup listener, which calls showTab. The fragments array
 * and current are shared between onCreate and showTab: the array maps tab positions to fragments,
 * and current is the one to hide on the next switch. Each time the window gains focus, clipboard
 * text is published on the event bus unless the user declined.
 */
package com.talrator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrator.fragment.TabFragment1;
import com.talrator.fragment.TabFragment2;
import com.talrator.fragment.TabFragment3;
import com.talrator.fragment.TabFragment4;
import com.talrator.sp.SharedPreferencesHelper;

/**
 * 主页: 四个网页标签, 用 show/hide 切换
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Index i is both the RadioGroup child position and the fragment tag String.valueOf(i);
     * onCreate may swap an entry for the restored instance.
     */
    private final Fragment[] fragments = {new TabFragment1(), new TabFragment2(), new TabFragment3(), new TabFragment4()};
    /**
     * The fragment shown last; showTab hides it before showing another. It stays null until the
     * first switch unless a visible fragment was restored.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The next start skips the consent dialog.
        SharedPreferencesHelper.getInstance(this).put("is_first", false);
        // After a rotation the fragment manager brings back the tabs that were added; use those.
        for (int i = 0; i < fragments.length; i++) {
            // Tags "0" to "3" come from the add in showTab; a tab that was never opened has no
            // fragment, so this returns null.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (restored != null) {
                fragments[i] = restored;
                // Only the visible restored tab becomes current, so the next showTab hides it;
                // without this, two tabs would stay visible.
                if (!restored.isHidden()) {
                    current = restored;
                }
            }
        }
        RadioGroup tabs = findViewById(R.id.main_tabs);
        // The tab's position comes from the button's position in the group, so the buttons must
        // sit in the same order as the fragments array. For example, the third button gives index
        // 2, which is TabFragment3.
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(group.indexOfChild(group.findViewById(checkedId))));
        tabs.check(R.id.tab_home);
    }

    private void showTab(int index) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // Each fragment is added only once, under its index tag; later switches only show it, so
        // its page is not loaded again.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment, String.valueOf(index));
        }
        // The transaction runs synchronously, so isAdded() and isHidden() are already correct when
        // the next tab click arrives.
        transaction.commitNow();
        current = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Android 10 and later let only the focused app read the clipboard.
        Boolean is_refuse = (Boolean) SharedPreferencesHelper.getInstance(this).getSharedPreference("is_refuse", false);
        // is_refuse is written when the consent dialog is declined. Unboxing is safe because a
        // Boolean default makes the read return a Boolean.
        if (!hasFocus || is_refuse) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // No clip, no items, or a first item without text all give null; TextUtils.isEmpty treats
        // null and "" alike.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        if (!TextUtils.isEmpty(text)) {
            // The text is posted again on every focus gain, even when it is unchanged; the home
            // tab's page receives it as a call_clip_board call.
            LiveEventBus.get("CLIP_BOARD_CONTENT", String.class).post(text.toString());
        }
    }
}
