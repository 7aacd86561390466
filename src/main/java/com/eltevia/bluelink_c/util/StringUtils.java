package com.eltevia.bluelink_c.util;

import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /** Upper case in the root locale (locale-independent), or null for null. */
    public static String toUpperCase(String str) {
        return str == null ? null : str.toUpperCase(Locale.ROOT);
    }

    /**
     * The part after the last occurrence of separator: ("a/b/c", "/") gives "c". Gives "" when
     * str is empty, separator is empty or missing, or separator ends str; null for null.
     */
    public static String substringAfterLast(String str, String separator) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        if (separator == null || separator.isEmpty()) {
            return "";
        }
        int pos = str.lastIndexOf(separator);
        if (pos == -1 || pos == str.length() - separator.length()) {
            return "";
        }
        return str.substring(pos + separator.length());
    }
}
