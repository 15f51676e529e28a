/*
 * Shows a long-duration toast; the call needs a looper thread, normally the UI thread.
 */
package com.talrator.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void longToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
