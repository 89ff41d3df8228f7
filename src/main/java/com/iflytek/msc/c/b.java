package com.iflytek.msc.c;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

import java.io.IOException;

/**
 * Session body for c; any failure is kept in its error before b() runs.
 */
class b implements Runnable {

    final c session;

    b(c session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.g();
            while (session.state != c.a.exiting && !session.cancelled) {
                session.a();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            session.error = new SpeechError(14, 30000);
        }
        catch (SpeechError se) {
            se.printStackTrace();
            session.error = se;
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
            session.error = new SpeechError(ie);
        }
        catch (Exception e) {
            e.printStackTrace();
            session.error = new SpeechError(e);
        }
        finally {
            if (session.error != null) {
                h.b(session.h() + " occur Error = " + session.error.toString());
            }
            // Runs after success or any caught failure, so b() sees the final error.
            session.b();
        }
    }
}
