package com.iflytek.msc.c;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

/**
 * Base session whose a() step b repeats until the state is exiting or d_3 is set.
 */
public class c {

    protected int a_4 = 30000;

    public enum a {
        idle, init, start, recording, stoprecord, waitresult, exiting
    }

    protected boolean b_3 = true;
    protected Context c_3 = null;
    private com.iflytek.b.b i_2 = new com.iflytek.b.b();

    protected volatile boolean d_3 = false;
    protected volatile a e_2 = a.idle;
    protected long f = 0;

    protected int g = 20000;

    protected SpeechError h_2 = null;

    private Runnable j = null;

    public c(Context context) {
        j = new b(this);
        this.c_3 = context;
        d_3 = false;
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

    protected void a(com.iflytek.b.b params2) {
        i_2 = params2.clone();
    }

    protected synchronized void a(a state) {
        // Once the state is exiting, every later change is refused; each accepted change restarts
        // the clock in f.
        if (this.e_2 != a.exiting || (state == a.exiting && state == a.idle)) {
            this.e_2 = state;
            f = SystemClock.elapsedRealtime();
        }
    }

    protected void a(String tag) {
        i_2.a(tag, com.iflytek.b.c.a);
    }

    protected void b() {
        a(a.idle);
    }

    public void c() {
        // d_3 is set first so the loop in b stops and subclasses see a cancel, not an end.
        d_3 = true;
        d();
    }

    protected synchronized void d() {
        h.a(h() + " exit called");
        a(a.exiting);
    }

    public com.iflytek.b.b e() {
        return i_2;
    }

    // Starts the session, on a new thread when "crt" is set.
    protected void f() {
        a(a.init);
        if (i_2.a("crt", true)) {
            new Thread(j).start();
        }
        else {
            j.run();
        }
    }

    protected void g() {
        g = i_2.a("timeout", g);
        b_3 = i_2.a("plr", false);
    }

    protected String h() {
        return getClass().toString();
    }
}
