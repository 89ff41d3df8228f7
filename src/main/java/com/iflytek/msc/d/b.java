/*
 * Runs one synthesis session on the state loop of c. The init step loads the engine with the init
 * parameters. The start step opens an engine session and sends the text as gb2312 bytes. The
 * waitresult step then polls every 50 ms and hands returned buffers to the listener in batches
 * split where the text position changes. b() copies the upflow and downflow counters into i and j,
 * closes the engine session with a status string, and tells the listener whether the session was
 * cancelled or ended.
 */
package com.iflytek.msc.d;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.b.d;
import com.iflytek.msc.a.e;
import com.iflytek.msc.a.h;
import com.iflytek.msc.c.c;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Session that hands its text to the engine and passes returned buffers to the listener, grouped by
 * text position.
 */
public class b extends c {

    private String text = "";
    private com.iflytek.msc.d.a engine = null;
    private com.iflytek.speech.a listener = null;

    /**
     * Buffers gathered since the last report to the listener; a new list replaces it after each
     * report.
     */
    private ArrayList<byte[]> batch = null;

    /**
     * Last text position derived from the engine; 0 means none yet, so the first buffer never
     * triggers a report.
     */
    private int position = 0;
    /**
     * Text position where the current batch begins, passed with each report.
     */
    private int batchStart = 0;
    /**
     * Time of the last progress, either the start of the engine wait or the last received buffer,
     * checked against timeout.
     */
    private long lastTime = 0;

    /**
     * Upflow counter of the most recently finished session, shared by all instances.
     */
    public static int i = 0;
    public static int j = 0;

    public b(Context context) {
        super(context);
        engine = new com.iflytek.msc.d.a();
        batch = new ArrayList<byte[]>();
    }

    @Override
    protected void a() throws Exception {
        if (state == c.a.init) {
            if (!d.a(e())) {
                com.iflytek.msc.a.c.a(context);
            }
            com.iflytek.msc.d.a.a(context, com.iflytek.speech.c.d().getInitParam());
            // Start of the wait that a(lastTime, timeout) limits while the engine is not ready.
            lastTime = SystemClock.elapsedRealtime();
            a(c.a.start);
        }
        else if (state == c.a.start) {
            // Retried every 50 ms until it succeeds or more than timeout ms pass since lastTime.
            if (engine.a(context, e(), "gb2312")) {
                engine.a(text.getBytes("gb2312"));
                a(c.a.waitresult);
            }
            else {
                Thread.sleep(50);
                a(lastTime, timeout);
            }

        }
        else if (state == c.a.waitresult) {
            if (!engine.e()) {
                byte[] buffer = engine.c();
                if (buffer != null && listenerSet()) {
                    // Audio is passed on in chunks whenever the synthesized text position moves on
                    int bufferPosition = engine.d() / 2 - 1;
                    // While the position stays the same, buffers keep joining the same batch.
                    if (position != 0 && bufferPosition != position && batch.size() > 0) {
                        // The share of the text done: position 30 in a 120-character text reports 25.
                        listener.a(batch, position * 100 / text.length(), batchStart, position);
                        batch = new ArrayList<byte[]>();
                        batchStart = position;
                    }
                    // Only a received buffer moves lastTime, so timeout limits the gap between
                    // buffers rather than the whole session.
                    lastTime = SystemClock.elapsedRealtime();
                    position = bufferPosition;
                    batch.add(buffer);
                    e.b();
                }
                // Also checked when no buffer came, so a stalled engine throws a timeout
                // SpeechError that b records as the session error.
                a(lastTime, timeout);
                Thread.sleep(50);
            }
            else {
                if (listener != null) {
                    // The last batch is reported as 100 percent ending at the text length; it is
                    // empty if no buffer ever arrived.
                    listener.a(batch, 100, batchStart, text.length());
                }
                // Setting exiting here ends the loop in b, which then calls b().
                d();
            }
        }
        super.a();
    }

    private boolean listenerSet() {
        return listener != null;
    }

    /**
     * Stores the text and listener, merges params, then starts the session; params are merged
     * before f() because f reads "crt".
     */
    public void a(String text, String params, com.iflytek.speech.a listener) {
        this.text = text;
        a(params);
        this.listener = listener;
        if (text != null && !TextUtils.isEmpty(text)) {
            f();
        }
        else {
            this.listener.a(new SpeechError(13, 30000));
        }
    }

    @Override
    protected void b() {
        // Counters are read before the engine session is closed below.
        i = engine.b("upflow");
        j = engine.b("downflow");
        // The status string is "user abort" without a listener, an error code when a failure was
        // recorded, or "success" otherwise.
        if (listener == null) {
            engine.a("user abort");
        }

        else if (error != null) {
            engine.a("error" + error.getErrorCode());
            h.a("QTts Error Code = " + error.getErrorCode());
        }
        else {
            engine.a("success");
        }

        if (listener != null) {
            // Cancel wins over end; onEnd receives the session error, which is null after success.
            if (cancelled) {
                h.a("MscSynthesizer#onCancel");
                listener.b();
            }
            else {
                h.a("MscSynthesizer#onEnd");
                listener.a(error);
            }
        }

        super.b();
    }

}
