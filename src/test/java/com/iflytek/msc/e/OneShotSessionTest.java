/*
 * Exercises a, built on the application context, through four calls, each on a fresh instance: a
 * login, an upload of named text, a download by name and a search within that name. Each check
 * covers what the call delivers to a SpeechListener and which thread runs onEnd. The upload stores
 * text that the later download and search read back, so the first test must keep that order.
 * Recorder waits up to five seconds for the end, so a job running on another thread is awaited
 * rather than raced.
 */
package com.iflytek.msc.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OneShotSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static class Recorder implements SpeechListener {
        final List<String> data = new ArrayList<>();
        /**
         * onEnd sets error and endThread before counting down. The latch's memory ordering then
         * makes both visible to the test thread once await returns.
         */
        final CountDownLatch ended = new CountDownLatch(1);
        SpeechError error;
        Thread endThread;

        @Override
        public void onData(byte[] d) {
            data.add(new String(d, StandardCharsets.UTF_8));
        }

        @Override
        public void onEnd(SpeechError e) {
            error = e;
            endThread = Thread.currentThread();
            ended.countDown();
        }

        Recorder await() throws InterruptedException {
            assertTrue("session ended", ended.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    // Runs login, upload, download and search; each ends without error on the caller's thread.
    @Test
    public void jobsRunOnCallersThreadWithoutCrt() throws Exception {
        // With "crt=false" in the parameters each job is expected to end on the calling thread, so
        // ownThread is false for all four.
        String crt = "crt=false", name = "lines-caller";
        boolean ownThread = false;
        com.iflytek.b.b loginParams = new com.iflytek.b.b();
        loginParams.a(crt, ",");
        Recorder login = new Recorder();
        new a(context).a(login, "user", "pwd", loginParams);
        check(login.await(), ownThread);
        assertTrue(login.data.isEmpty());

        String text = "bus " + name + " north\nmetro 2\nbus " + name + " south";
        Recorder upload = new Recorder();
        new a(context).a(upload, name, crt, text.getBytes(StandardCharsets.UTF_8));
        check(upload.await(), ownThread);
        assertEquals(List.of(name), upload.data);

        Recorder download = new Recorder();
        new a(context).a(download, crt + ",name=" + name);
        check(download.await(), ownThread);
        assertEquals(List.of(text), download.data);

        Recorder search = new Recorder();
        new a(context).a(search, crt, name);
        check(search.await(), ownThread);
        // Search returns only the lines containing the name, each followed by a newline. Of the
        // three uploaded lines, the two bus lines match and the metro line drops out.
        assertEquals(List.of("bus " + name + " north\nbus " + name + " south\n"), search.data);
    }

    private static void check(Recorder r, boolean ownThread) {
        assertNull(r.error);
        if (ownThread) {
            assertNotSame(Thread.currentThread(), r.endThread);
        }
        else {
            assertSame(Thread.currentThread(), r.endThread);
        }
    }

    @Test
    public void jobRunsOnOwnThread() throws Exception {
        Recorder upload = new Recorder();
        // Empty parameters, without crt=false, move the job onto its own thread, so check expects
        // onEnd to run off the test thread.
        new a(context).a(upload, "lines-own", "", "bus 1".getBytes(StandardCharsets.UTF_8));
        check(upload.await(), true);
        assertEquals(List.of("lines-own"), upload.data);
    }

    @Test
    public void emptyInputOrMissingDataEndsInError() throws Exception {
        Recorder upload = new Recorder();
        new a(context).a(upload, "empty", "crt=false", new byte[0]);
        // Empty upload data and an empty search term both end with code 13. Downloading a name
        // that was never uploaded ends with code 5 and delivers no data.
        assertEquals(13, upload.await().error.getErrorCode());
        assertTrue(upload.data.isEmpty());

        Recorder search = new Recorder();
        new a(context).a(search, "crt=false", "");
        assertEquals(13, search.await().error.getErrorCode());

        Recorder download = new Recorder();
        new a(context).a(download, "crt=false,name=never-uploaded");
        assertEquals(5, download.await().error.getErrorCode());
        assertTrue(download.data.isEmpty());
    }
}
