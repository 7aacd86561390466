package com.eltevia.bluelink_c.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store on SharedPreferences. Every value is kept as text: numbers and flags
 * are written with String.valueOf, and callers parse what they read back (Integer.parseInt,
 * Boolean.parseBoolean, ...).
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "BluelinkPreference";

    private static PreferenceUtil instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private PreferenceUtil(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The store of the application the context belongs to (one instance per application). */
    public static synchronized PreferenceUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferenceUtil(appContext);
        }
        return instance;
    }

    /** Returns the stored text, or "" when the key was never set. */
    public String getPreference(String key) {
        return getPreference(key, "");
    }

    public String getPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setPreference(String key, int value) {
        setPreference(key, String.valueOf(value));
    }

    public void setPreference(String key, long value) {
        setPreference(key, String.valueOf(value));
    }

    public void setPreference(String key, boolean value) {
        setPreference(key, String.valueOf(value));
    }

    public void removePreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
