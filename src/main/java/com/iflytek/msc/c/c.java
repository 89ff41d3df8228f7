package com.iflytek.msc.c;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

/**
 * Base session whose a() step b repeats until the state is exiting or the session is cancelled.
 */
public class c {

    protected int a_4 = 30000;

    public enum a {
        idle, init, start, recording, stoprecord, waitresult, exiting
    }

    protected boolean plr = true;
    protected Context context = null;
    private com.iflytek.b.b params = new com.iflytek.b.b();

    protected volatile boolean cancelled = false;
    protected volatile a state = a.idle;
    protected long stateTime = 0;

    protected int timeout = 20000;

    protected SpeechError error = null;

    private Runnable runner = null;

    public c(Context context) {
        runner = new b(this);
        this.context = context;
        cancelled = false;
    }

    // Throws a timeout error once more than timeout ms have passed since lastTime.
    public static void a(long lastTime, int timeout) throws SpeechError {
        long now = SystemClock.elapsedRealtime();
        // Strictly greater: lastTime 1000 with timeout 20000 passes at 21000 and throws at 21001.
        if (now - lastTime > timeout) {
            throw new SpeechError(2, 30000);
        }
    }

    // One step of the session loop, run until the session exits or is cancelled.
    protected void a() throws Exception {

    }

    protected void a(com.iflytek.b.b newParams) {
        params = newParams.clone();
    }

    protected synchronized void a(a state) {
        // Once the state is exiting, every later change is refused; each accepted change restarts
        // the clock in stateTime.
        if (this.state != a.exiting || (state == a.exiting && state == a.idle)) {
            this.state = state;
            stateTime = SystemClock.elapsedRealtime();
        }
    }

    protected void a(String paramString) {
        params.a(paramString, com.iflytek.b.c.a);
    }

    protected void b() {
        a(a.idle);
    }

    public void c() {
        // cancelled is set first so the loop in b stops and subclasses see a cancel, not an end.
        cancelled = true;
        d();
    }

    protected synchronized void d() {
        h.a(h() + " exit called");
        a(a.exiting);
    }

    public com.iflytek.b.b e() {
        return params;
    }

    // Starts the session, on a new thread when "crt" is set.
    protected void f() {
        a(a.init);
        if (params.a("crt", true)) {
            new Thread(runner).start();
        }
        else {
            runner.run();
        }
    }

    protected void g() {
        timeout = params.a("timeout", timeout);
        plr = params.a("plr", false);
    }

    protected String h() {
        return getClass().toString();
    }
}
