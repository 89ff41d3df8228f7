package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the speech SDK's synthesis listener (the SDK can't be had), written from the
 * synthesis session's calls.
 */
public interface a {

    // A batch of audio buffers for the text from begin to end, with the share of the text done.
    void a(ArrayList<byte[]> buffers, int percent, int begin, int end);

    // The synthesis ended, with its error or null.
    void a(SpeechError error);

    // The synthesis was cancelled.
    void b();
}
