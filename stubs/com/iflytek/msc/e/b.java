package com.iflytek.msc.e;

import android.content.Context;

import com.iflytek.msc.a.h;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement for the speech SDK's cloud calls (the service can't be had), kept in
 * memory for the process: data uploaded under a name can be downloaded by that name (parameter
 * "name") and searched; a search returns the lines of the uploaded texts (UTF-8) that hold the
 * keyword, one per line. Login is a plain sign-in stand-in that takes any user.
 */
public class b {

    private static final Map<String, byte[]> store = new ConcurrentHashMap<String, byte[]>();

    public static void a(Context context, String user, String pwd, com.iflytek.b.b params) {
        h.a("login " + user);
    }

    // Stores data under name and answers the name it is stored under.
    public byte[] a(Context context, String name, byte[] data, com.iflytek.b.b params) {
        store.put(name, data.clone());
        return name.getBytes(StandardCharsets.UTF_8);
    }

    // The data stored under the parameter "name", or null when there is none.
    public byte[] a(Context context, com.iflytek.b.b params) {
        String name = params.b("name");
        byte[] data = name == null ? null : store.get(name);
        return data == null ? null : data.clone();
    }

    public byte[] a(Context context, com.iflytek.b.b params, String keyword) {
        StringBuilder found = new StringBuilder();
        for (byte[] data : store.values()) {
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                if (line.contains(keyword)) {
                    found.append(line).append('\n');
                }
            }
        }
        return found.toString().getBytes(StandardCharsets.UTF_8);
    }
}
