package com.hd.fashion.ads;

import android.os.SystemClock;

/**
 * A single app-wide timer: running from start(ms) until ms have passed.
 */
public class Throttle {
    private static long endTime;

    public static void start(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() < endTime;
    }
}
