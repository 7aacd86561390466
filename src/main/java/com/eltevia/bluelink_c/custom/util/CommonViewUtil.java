package com.eltevia.bluelink_c.custom.util;

import android.os.SystemClock;

/**
 * View helpers.
 */
public class CommonViewUtil {

    public static class Button {

        /** Clicks within this time of the last accepted click count as repeats (the same one-second
         * window as BaseActivity.isClickAllowed). */
        private static final long REPEAT_CLICK_INTERVAL_MS = 1000;

        private static long lastClickTime;

        /**
         * True when this click follows the last accepted click within the interval (a double
         * tap). A click that is not a repeat becomes the new last accepted click.
         */
        public static synchronized boolean isRepeatClick() {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime <= REPEAT_CLICK_INTERVAL_MS) {
                return true;
            }
            lastClickTime = now;
            return false;
        }
    }
}
