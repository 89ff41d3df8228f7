package com.iflytek.msc.a;

import android.os.SystemClock;

/**
 * Stand-in for the speech SDK's performance log (the SDK can't be had): logs the time between
 * two audio buffers handed on.
 */
public class e {

    private static long a = 0;

    public static synchronized void b() {
        long now = SystemClock.elapsedRealtime();
        h.a("buffer out, " + (a == 0 ? 0 : now - a) + " ms after the last");
        a = now;
    }
}
