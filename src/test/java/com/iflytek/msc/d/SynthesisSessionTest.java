/*
 * Drives b, built on the Robolectric application context, with TEXT and a recording listener to
 * pin the order and shape of its callbacks. A run produces batches carrying a percent and a
 * character range, then either one end call or a cancel call. JUnit creates a fresh test instance
 * per test, so each test gets its own session field.
 */
package com.iflytek.msc.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.speech.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynthesisSessionTest {

    // 17 characters in three parts that end at punctuation: 0-3, 3-10, 10-17.
    private static final String TEXT = "你好，今天天气很好。我们去公园吧！";

    private final b session = new b(RuntimeEnvironment.getApplication());

    /**
     * Logs each batch as "percent% begin-end xcount" so that a whole run compares as one list.
     * With cancelOnFirstBatch set, it calls session.c() from inside the first batch callback.
     */
    class Recorder implements com.iflytek.speech.a {
        final List<String> batches = new ArrayList<>();
        boolean ended;
        boolean cancelled;
        boolean cancelOnFirstBatch;
        SpeechError error;

        @Override
        public void a(ArrayList<byte[]> buffers, int percent, int begin, int end) {
            batches.add(percent + "% " + begin + "-" + end + " x" + buffers.size());
            if (cancelOnFirstBatch) {
                session.c();
            }
        }

        @Override
        public void a(SpeechError e) {
            ended = true;
            error = e;
        }

        @Override
        public void b() {
            cancelled = true;
        }
    }

    @Test
    public void buffersGoOutGroupedByPositionThenEnd() {
        Recorder r = new Recorder();
        session.a(TEXT, "crt=false", r);
        // The expected percents are the end offset over 17 characters with the fraction dropped:
        // 3/17 gives 17, 10/17 gives 58 rather than 59, and 17/17 gives 100.
        assertEquals(List.of("17% 0-3 x2", "58% 3-10 x3", "100% 10-17 x3"), r.batches);
        assertTrue(r.ended);
        assertNull(r.error);
        assertFalse(r.cancelled);
    }

    @Test
    public void endsWithNoListener() throws Exception {
        // With no listener, the call runs on its own thread so that a hang shows up as a thread
        // still alive after five seconds rather than a stuck test. session.c() is called either
        // way before the assertion.
        Thread t = new Thread(() -> session.a(TEXT, "crt=false", null));
        t.start();
        t.join(5000);
        boolean running = t.isAlive();
        session.c();
        assertFalse(running);
    }

    @Test
    public void emptyTextFailsAtOnce() {
        Recorder r = new Recorder();
        session.a("", "", r);
        assertTrue(r.ended);
        // An empty text ends through the end callback at once, with error code 13 and no batch.
        assertEquals(13, r.error.getErrorCode());
        assertTrue(r.batches.isEmpty());
    }

    @Test
    public void cancelEndsInCancelCall() {
        Recorder r = new Recorder();
        r.cancelOnFirstBatch = true;
        session.a(TEXT, "crt=false", r);
        // Cancelling inside the first batch stops all later batches and reports through b()
        // instead of the end callback.
        assertEquals(List.of("17% 0-3 x2"), r.batches);
        assertTrue(r.cancelled);
        assertFalse(r.ended);
    }
}
