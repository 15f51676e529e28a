package com.talrator.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtil {

    /**
     * Base64 of the UTF-8 bytes, on one line so that it fits in a javascript: string literal.
     */
    public static String base64Encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
