package com.iflytek.b;

/**
 * Stand-in for the speech SDK's parameter constants (the SDK can't be had): the separator of
 * the "key=value" pairs in a parameter string.
 */
public class c {

    public static final String a = ",";
}
