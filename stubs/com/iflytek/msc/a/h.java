package com.iflytek.msc.a;

import android.util.Log;

/**
 * Stand-in for the speech SDK's log (the SDK can't be had): messages and errors to the Android log.
 */
public class h {

    private static final String TAG = "MSC";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String msg) {
        Log.e(TAG, msg);
    }
}
