package com.eltevia.bluelink_c.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Logcat helpers. Every line goes out under the caller's tag; data objects are written as JSON so
 * their fields can be read in the log.
 */
public class LogUtils {

    private static final Gson DATA_GSON = new GsonBuilder().serializeNulls().create();
    private static final Gson DOUBLE_GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create();

    public static void logcat(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void errorLogcat(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * Writes data as JSON after the message. Data Gson cannot write is shown with toString().
     */
    public static void heungsooShowDataLog(String tag, String msg, Object data) {
        Log.d(tag, msg + " : " + toJson(DATA_GSON, data));
    }

    /**
     * Same as heungsooShowDataLog, but NaN and infinite doubles (e.g. an unset coordinate) are
     * written as they are instead of failing the conversion.
     */
    public static void ShowDoubleDataLog(String tag, String msg, Object data) {
        Log.d(tag, msg + " : " + toJson(DOUBLE_GSON, data));
    }

    private static String toJson(Gson gson, Object data) {
        try {
            return gson.toJson(data);
        } catch (Exception e) {
            return String.valueOf(data);
        }
    }
}
