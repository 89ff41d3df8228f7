package com.iflytek.msc.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the speech SDK's network check (the SDK can't be had): fails when the device has
 * no connected network.
 */
public class c {

    // Error code of a session that needs the network while the device is offline.
    private static final int NO_NETWORK = 3;

    public static void a(Context context) throws SpeechError {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new SpeechError(NO_NETWORK, 30000);
        }
    }
}
