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
 * Session that hands text k to l and passes returned buffers to m, grouped by text position.
 */
public class b extends c {

    private String k = "";
    private com.iflytek.msc.d.a l = null;
    private com.iflytek.speech.a m = null;

    private ArrayList<byte[]> n = null;

    private int o = 0;
    private int p = 0;
    private long q = 0;

    public static int i = 0;
    public static int j = 0;

    public b(Context context) {
        super(context);
        l = new com.iflytek.msc.d.a();
        n = new ArrayList<byte[]>();
    }

    @Override
    protected void a() throws Exception {
        if (e_2 == c.a.init) {
            if (!d.a(e())) {
                com.iflytek.msc.a.c.a(c_3);
            }
            com.iflytek.msc.d.a.a(c_3, com.iflytek.speech.c.d().getInitParam());
            // Start of the wait that a(q, g) limits while l is not ready.
            q = SystemClock.elapsedRealtime();
            a(c.a.start);
        }
        else if (e_2 == c.a.start) {
            // Retried every 50 ms until it succeeds or more than g ms pass since q.
            if (l.a(c_3, e(), "gb2312")) {
                l.a(k.getBytes("gb2312"));
                a(c.a.waitresult);
            }
            else {
                Thread.sleep(50);
                a(q, g);
            }

        }
        else if (e_2 == c.a.waitresult) {
            if (!l.e()) {
                byte[] buffer = l.c();
                if (buffer != null && listenerSet()) {
                    // Audio is passed on in chunks whenever the synthesized text position moves on
                    int percent = (l.d() / 2 - 1);
                    // A batch goes out only when the position moves, so buffers at the same
                    // position stay together.
                    if (o != 0 && percent != o && n.size() > 0) {
                        // o is a text position: o 30 in a 120-character text reports 25.
                        int percent2 = o * 100 / k.length();
                        m.a(n, percent2, p, o);
                        n = new ArrayList<byte[]>();
                        p = o;
                    }
                    // The timeout counts from the last buffer, not from the start.
                    q = SystemClock.elapsedRealtime();
                    o = percent;
                    n.add(buffer);
                    e.b();
                }
                a(q, g);
                Thread.sleep(50);
            }
            else {
                if (m != null) {
                    // The final batch reports 100 and the full text length as its end.
                    m.a(n, 100, p, k.length());
                }
                d();
            }
        }
        super.a();
    }

    private boolean listenerSet() {
        return m != null;
    }

    public void a(String text, String params, com.iflytek.speech.a listener) {
        this.k = text;
        a(params);
        this.m = listener;
        if (text != null && !TextUtils.isEmpty(text)) {
            f();
        }
        else {
            this.m.a(new SpeechError(13, 30000));
        }
    }

    @Override
    protected void b() {
        i = l.b("upflow");
        j = l.b("downflow");
        if (m == null) {
            l.a("user abort");
        }

        else if (h_2 != null) {
            l.a("error" + h_2.getErrorCode());
            h.a("QTts Error Code = " + h_2.getErrorCode());
        }
        else {
            l.a("success");
        }

        if (m != null) {
            if (d_3) {
                h.a("MscSynthesizer#onCancel");
                m.b();
            }
            else {
                h.a("MscSynthesizer#onEnd");
                m.a(h_2);
            }
        }

        super.b();
    }

}
