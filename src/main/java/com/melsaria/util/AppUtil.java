package com.melsaria.util;

import android.os.SystemClock;

/**
 * Guards against double clicks.
 */
public class AppUtil {

    private static final long CLICK_INTERVAL = 1000L;

    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * True unless an allowed click came less than 1000 ms before. A clock that went back (a new
     * boot) allows the click.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
