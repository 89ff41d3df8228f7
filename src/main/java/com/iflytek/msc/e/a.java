/*
 * Runs one cloud request per session on the state loop of c: login, upload of named data,
 * download, or keyword search. Each public overload stores its inputs and task, then calls f().
 * The start step makes that single request, passes any result bytes to the listener's onData, and
 * exits. Anything thrown here becomes the session error that b() hands to onEnd.
 */
package com.iflytek.msc.e;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.c.c;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

public class a extends c {

    enum Task {
        login, upload, download, search
    }

    private String keyword = "";
    /**
     * Overwritten by every overload before f(), so the default only matters if no overload ran.
     */
    private Task task = Task.upload;

    private byte[] data = null;
    private String name = "";
    private String username = "";
    private String password = "";

    /**
     * Used for upload, download and search; login goes through the static b.a instead.
     */
    private b cloud = new b();
    private SpeechListener listener = null;

    public a(Context context) {
        super(context);
    }

    @Override
    protected void a() throws Exception {
        if (state == c.a.init) {
            // 初始化会话
            a(c.a.start);
        }
        else if (state == c.a.start) {
            byte[] resultData = null;
            if (task == Task.login) {
                // Login yields no result bytes, so onData is never called for it.
                b.a(context, username, password, e());
            }
            else if (task == Task.upload) {
                // A null or empty upload fails before cloud.a is called.
                if (data != null && data.length > 0) {
                    resultData = cloud.a(context, name, data, e());
                }
                else {
                    throw new SpeechError(13, 30000);
                }
            }
            else if (task == Task.download) {
                resultData = cloud.a(context, e());
            }
            else if (task == Task.search) {
                if (TextUtils.isEmpty(keyword)) {
                    throw new SpeechError(13, 30000);
                }
                else {
                    resultData = cloud.a(context, e(), keyword);
                }
            }

            // For every task but login, a missing result is thrown as an error and reaches the
            // listener through onEnd.
            if (task != Task.login) {
                if (resultData == null) {
                    throw new SpeechError(5, 30000);
                }
                if (listener != null) {
                    listener.onData(resultData);
                }
            }
            // 退出会话
            d();
        }
        super.a();
    }

    public void a(SpeechListener listener, String params) {
        this.listener = listener;
        a(params);
        task = Task.download;
        f();
    }

    public void a(SpeechListener listener, String params, String keyword) {
        this.listener = listener;
        a(params);
        task = Task.search;
        this.keyword = keyword;
        f();
    }

    /**
     * This overload takes its parameters as an object, which a(com.iflytek.b.b) clones.
     */
    public void a(SpeechListener listener, String username, String pwd, com.iflytek.b.b params) {
        this.username = username;
        this.password = pwd;
        this.listener = listener;
        task = Task.login;
        a(params);
        f();
    }

    public void a(SpeechListener listener, String name, String params, byte[] data) {
        this.listener = listener;
        // Inputs are set before f() because f runs the session on this same thread when "crt" is
        // false.
        a(params);
        this.name = name;
        this.data = data;
        task = Task.upload;
        f();
    }

    @Override
    protected void b() {
        // A cancelled session gets no onEnd callback.
        if (listener != null && !cancelled) {
            listener.onEnd(error);
        }
        super.b();
    }
}
