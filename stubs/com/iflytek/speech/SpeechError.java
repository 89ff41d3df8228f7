package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's error (the SDK can't be had): an error code and the group it
 * belongs to, written from what the session classes pass and read.
 */
public class SpeechError extends Exception {

    // Code given to an error that wraps an unexpected exception.
    private static final int UNKNOWN = 1;

    private final int a;
    private final int b;

    public SpeechError(int code, int group) {
        super("error " + code + " (" + group + ")");
        a = code;
        b = group;
    }

    public SpeechError(Throwable cause) {
        super(cause);
        a = UNKNOWN;
        b = 30000;
    }

    public int getErrorCode() {
        return a;
    }

    @Override
    public String toString() {
        return "SpeechError " + a + "/" + b + (getCause() != null ? ": " + getCause() : "");
    }
}
