package com.iflytek.msc.e;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.c.c;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

/**
 * One-shot session: on start it performs the login, upload, download or search chosen by the last
 * a(...) call, then exits.
 */
public class a extends c {

    enum a_2 {
        login, upload, download, search
    }

    private String i = "";
    private a_2 j = a_2.upload;

    private byte[] k = null;
    private String l = "";
    private String m = "";
    private String n = "";

    private b o = new b();
    private SpeechListener p = null;

    public a(Context context) {
        super(context);
    }

    @Override
    protected void a() throws Exception {
        if (e_2 == c.a.init) {
            // 初始化会话
            a(c.a.start);
        }
        else if (e_2 == c.a.start) {
            byte[] resultData = null;
            if (j == a_2.login) {
                b.a(c_3, m, n, e());
            }
            else if (j == a_2.upload) {
                // A null or empty upload fails before o.a is called.
                if (k != null && k.length > 0) {
                    resultData = o.a(c_3, l, k, e());
                }
                else {
                    throw new SpeechError(13, 30000);
                }
            }
            else if (j == a_2.download) {
                resultData = o.a(c_3, e());
            }
            else if (j == a_2.search) {
                if (TextUtils.isEmpty(i)) {
                    throw new SpeechError(13, 30000);
                }
                else {
                    resultData = o.a(c_3, e(), i);
                }
            }

            // Login yields no data, so only the other kinds fail on a null result.
            if (j != a_2.login) {
                if (resultData == null) {
                    throw new SpeechError(5, 30000);
                }
                if (p != null) {
                    p.onData(resultData);
                }
            }
            // 退出会话
            d();
        }
        super.a();
    }

    public void a(SpeechListener listener, String params) {
        this.p = listener;
        a(params);
        j = a_2.download;
        // All fields must be set before f(), since the session may run on this thread and finish
        // before f() returns.
        f();
    }

    public void a(SpeechListener listener, String params, String keyword) {
        this.p = listener;
        a(params);
        j = a_2.search;
        this.i = keyword;
        f();
    }

    public void a(SpeechListener listener, String username, String pwd, com.iflytek.b.b params) {
        this.m = username;
        this.n = pwd;
        this.p = listener;
        j = a_2.login;
        a(params);
        f();
    }

    public void a(SpeechListener listener2, String name, String params, byte[] data) {
        this.p = listener2;
        a(params);
        this.l = name;
        this.k = data;
        j = a_2.upload;
        f();
    }

    @Override
    protected void b() {
        // A session cancelled through c() gets no onEnd.
        if (p != null && !d_3) {
            p.onEnd(h_2);
        }
        super.b();
    }
}
