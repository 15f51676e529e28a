/*
 * Stores settings in a private preferences file called "talrator". put writes Booleans as booleans
 * and any other value as its String.valueOf text, and getSharedPreference picks the getter from
 * the type of its default. A key must therefore be read with the same kind of default it was
 * written with. Each getInstance call builds a new wrapper, and all of them share values through
 * the file.
 */
package com.talrator.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "talrator";
    private final SharedPreferences sharedPreferences;

    private SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Non-Boolean values are stored as text: put("n", 5) stores "5", and a null value
            // stores "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Reads key in the type of defaultValue; defaultValue where it is not stored.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        }
        // A String default for a key stored as a boolean makes getString throw ClassCastException.
        return sharedPreferences.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
