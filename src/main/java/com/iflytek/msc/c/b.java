package com.iflytek.msc.c;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

import java.io.IOException;

/**
 * Session body for c; any failure is kept in h_2 before b() runs.
 */
class b implements Runnable {

    final c a_4;

    b(c clo) {
        a_4 = clo;
    }

    @Override
    public void run() {
        try {
            a_4.g();
            while (a_4.e_2 != c.a.exiting && !a_4.d_3) {
                a_4.a();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            a_4.h_2 = new SpeechError(14, 30000);
        }
        catch (SpeechError se) {
            se.printStackTrace();
            a_4.h_2 = se;
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
            a_4.h_2 = new SpeechError(ie);
        }
        catch (Exception e) {
            e.printStackTrace();
            a_4.h_2 = new SpeechError(e);
        }
        finally {
            if (a_4.h_2 != null) {
                h.b(a_4.h() + " occur Error = " + a_4.h_2.toString());
            }
            // Runs after success or any caught failure, so b() sees the final h_2.
            a_4.b();
        }
    }
}
