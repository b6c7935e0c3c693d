/*
 * Tells whether a string is null or has no characters.
 */
package com.melredor.sdk.utils;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean isNullorEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
