/*
 * Pins how c.a(start, limit) behaves under Robolectric's controlled clock. With exactly 20000 ms
 * elapsed and a limit of 20000 it returns normally. One millisecond later it throws a SpeechError
 * with code 2.
 */
package com.iflytek.msc.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import com.iflytek.speech.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    @Test
    public void timesOutOnlyAfterMoreThanTimeout() throws SpeechError {
        long last = SystemClock.elapsedRealtime();
        // The shadow clock moves only when advanced, so the elapsed time at the first call is
        // exactly 20000 ms and at the second exactly 20001 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20000));
        c.a(last, 20000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        try {
            c.a(last, 20000);
            fail("no timeout");
        }
        catch (SpeechError e) {
            assertEquals(2, e.getErrorCode());
        }
    }
}
