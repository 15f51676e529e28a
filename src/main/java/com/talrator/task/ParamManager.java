package com.talrator.task;

import android.content.Context;

import com.talrator.sp.SharedPreferencesHelper;

/**
 * 运行参数
 */
public class ParamManager {
    private final Context context;

    private ParamManager(Context context) {
        this.context = context;
    }

    public static ParamManager getInstance(Context context) {
        return new ParamManager(context);
    }

    /**
     * true loads the bundled page (assets/dist) instead of the remote site; false unless "is_local" is stored.
     */
    public boolean getIsLocal() {
        return (Boolean) SharedPreferencesHelper.getInstance(context).getSharedPreference("is_local", false);
    }
}
