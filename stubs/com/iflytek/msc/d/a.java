package com.iflytek.msc.d;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;

/**
 * Plain stand-in for the speech SDK's synthesis engine (the engine can't be had). It turns the
 * text it is fed into 16 kHz 16-bit PCM, a short tone per character and silence per space or
 * punctuation, cut into buffers at most 4096 bytes long. The text is spoken in parts that end at a
 * space or punctuation mark; every buffer of a part carries the position of the part's end.
 */
public class a {

    private static final int BYTES_PER_CHAR = 1600; // 50 ms
    private static final int BUFFER_SIZE = 4096;

    private static boolean ready = false;

    private String encoding = null;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<byte[]>();
    private final ArrayDeque<Integer> positions = new ArrayDeque<Integer>();
    private boolean fed = false;
    private int position = 0;
    private int upflow = 0;
    private int downflow = 0;

    // Initialises the engine once for the process; init parameters are not used by this stand-in.
    public static synchronized void a(Context context, String initParam) {
        ready = true;
    }

    // Begins a session whose text comes in the given encoding; false while the engine is not ready.
    public boolean a(Context context, com.iflytek.b.b params, String encoding) {
        synchronized (a.class) {
            if (!ready) {
                return false;
            }
        }
        this.encoding = encoding;
        buffers.clear();
        positions.clear();
        fed = false;
        position = 0;
        return true;
    }

    // Feeds the session's text; its audio is ready at once.
    public void a(byte[] text) throws UnsupportedEncodingException {
        upflow += text.length;
        String s = new String(text, encoding);
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (i == s.length() - 1 || isPause(s.charAt(i))) {
                render(s.substring(start, i + 1), i + 1);
                start = i + 1;
            }
        }
        fed = true;
    }

    private static boolean isPause(char ch) {
        return Character.isWhitespace(ch) || !Character.isLetterOrDigit(ch);
    }

    private void render(String part, int end) {
        byte[] pcm = new byte[part.length() * BYTES_PER_CHAR];
        for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            if (isPause(ch)) {
                continue;
            }
            double step = 2 * Math.PI * (200 + ch % 600) / 16000;
            for (int s = 0; s < BYTES_PER_CHAR / 2; s++) {
                short v = (short) (8000 * Math.sin(step * s));
                int at = i * BYTES_PER_CHAR + 2 * s;
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
        for (int at = 0; at < pcm.length; at += BUFFER_SIZE) {
            byte[] buf = new byte[Math.min(BUFFER_SIZE, pcm.length - at)];
            System.arraycopy(pcm, at, buf, 0, buf.length);
            buffers.add(buf);
            positions.add(end);
        }
    }

    // The next audio buffer, or null when none is ready.
    public byte[] c() {
        byte[] buf = buffers.poll();
        if (buf != null) {
            position = positions.poll();
            downflow += buf.length;
        }
        return buf;
    }

    // Position of the last buffer handed out: bytes of the text spoken so far in UTF-16 with its
    // 2-byte byte order mark.
    public int d() {
        return 2 * position + 2;
    }

    // True once all of the fed text's audio has been handed out.
    public boolean e() {
        return fed && buffers.isEmpty();
    }

    // Traffic of the session: "upflow" bytes of text taken in, "downflow" bytes of audio given out.
    public int b(String key) {
        if ("upflow".equals(key)) {
            return upflow;
        }
        if ("downflow".equals(key)) {
            return downflow;
        }
        return 0;
    }

    // Ends the session for the given reason; unfetched audio is dropped.
    public void a(String reason) {
        buffers.clear();
        positions.clear();
        fed = false;
    }
}
