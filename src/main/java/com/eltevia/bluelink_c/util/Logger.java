/*
 * Converts between a string map and URL-encoded query text, alongside fixed tag and log-file-name
 * constants and logging entry points. mapToString and stringToMap form a pair: keys and values are
 * encoded with URLEncoder in UTF-8, so characters such as & and = inside them survive the round
 * trip.
 */
package com.eltevia.bluelink_c.util;

import android.app.Activity;

import com.eltevia.bluelink_c.constant.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Picked once, when the class loads, from AppConfig.isUvo.
     */
    public static final String LOG_FILE_NAME = AppConfig.isUvo ? "UVO_Log.txt" : "Bluelink_Log.txt";
    public static final String PERFORM_TAG = "Bluelink_Perform";
    public static final String TAG = "Bluelink";

    public static void d(String tag, String message) {
    }

    public static void e(String message) {
    }

    /**
     * A null map gives an empty string; pairs follow keySet order and are joined with &, so key "a
     * b" with value "1&2" becomes "a+b=1%262". Null keys or values encode as empty text.
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : map.keySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            String value = map.get(key);
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(key != null ? URLEncoder.encode(key, "UTF-8") : "");
                sb.append("=");
                sb.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
                stringBuilder.append(sb.toString());
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch only wraps the checked
                // exception.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Splits on & and then on =, decoding each side: "a=1&b" gives a mapped to "1" and b to an
     * empty string. Only the first two pieces count, so a raw "a=1=2" yields "1"; duplicate keys
     * keep the last value; empty input gives one entry with an empty key, and null input throws
     * NullPointerException.
     */
    public static Map<String, String> stringToMap(String input) {
        Map<String, String> map = new HashMap<>();
        for (String pair : input.split("&")) {
            String[] keyValue = pair.split("=");
            try {
                map.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return map;
    }

    public static void d(String message) {
    }

    public static void e(Exception e) {
    }

    public static void e(String tag, String message) {
    }

    private static void f(String level, String message) {
    }

    private static void f(String level, String tag, String message) {
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void start(String name) {
    }

    public static void t(Activity activity, String message) {
    }

    public static void v(String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void w(String message) {
    }

    public static void w(String tag, String message) {
    }
}
