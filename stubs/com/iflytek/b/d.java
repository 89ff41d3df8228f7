package com.iflytek.b;

/**
 * Stand-in for the speech SDK's parameter checks (the SDK can't be had): whether the parameters
 * ask for the local engine ("engine_type=local"), which needs no network.
 */
public class d {

    public static boolean a(b params) {
        return "local".equals(params.b("engine_type"));
    }
}
