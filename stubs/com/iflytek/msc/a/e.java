package com.iflytek.msc.a;

import android.os.SystemClock;

/**
 * Stand-in for the speech SDK's performance log (the SDK can't be had): logs the time between
 * two audio buffers handed on.
 */
public class e {

    private static long lastTime = 0;

    public static synchronized void b() {
        long now = SystemClock.elapsedRealtime();
        h.a("buffer out, " + (lastTime == 0 ? 0 : now - lastTime) + " ms after the last");
        lastTime = now;
    }
}
