package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's shared settings (the SDK can't be had): holds the parameter the
 * synthesis engine is initialised with. Nothing in this project sets one, so it stays empty.
 */
public class c {

    private static final c instance = new c();

    private String initParam = "";

    public static c d() {
        return instance;
    }

    public String getInitParam() {
        return initParam;
    }
}
