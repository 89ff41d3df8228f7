package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's listener of a one-shot session (the SDK can't be had): the data a
 * session returns, then its end with the error it ended in (null on success).
 */
public interface SpeechListener {

    void onData(byte[] data);

    void onEnd(SpeechError error);
}
