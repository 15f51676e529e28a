/*
 * isBlank is true for null, empty or whitespace-only text, and false for " a ".
 */
package com.talrator.utils;

public class StringUtils {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
