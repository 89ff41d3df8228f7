package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's error (the SDK can't be had): an error code and the group it
 * belongs to, written from what the session classes pass and read.
 */
public class SpeechError extends Exception {

    // Code given to an error that wraps an unexpected exception.
    private static final int UNKNOWN = 1;

    private final int code;
    private final int group;

    public SpeechError(int code, int group) {
        super("error " + code + " (" + group + ")");
        this.code = code;
        this.group = group;
    }

    public SpeechError(Throwable cause) {
        super(cause);
        code = UNKNOWN;
        group = 30000;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SpeechError " + code + "/" + group + (getCause() != null ? ": " + getCause() : "");
    }
}
