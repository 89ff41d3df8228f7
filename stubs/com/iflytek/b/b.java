package com.iflytek.b;

import java.util.HashMap;

/**
 * Stand-in for the speech SDK's session parameters (the SDK can't be had): "key=value" pairs read
 * from parameter strings, with typed look-ups that fall back to a default.
 */
public class b implements Cloneable {

    private HashMap<String, String> values = new HashMap<String, String>();

    // Adds the pairs of text, split at separator; later values replace earlier ones.
    public void a(String text, String separator) {
        if (text == null) {
            return;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public String b(String key) {
        return values.get(key);
    }

    public boolean a(String key, boolean def) {
        String value = values.get(key);
        if (value == null) {
            return def;
        }
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int a(String key, int def) {
        try {
            return Integer.parseInt(values.get(key));
        }
        catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public b clone() {
        try {
            b copy = (b) super.clone();
            copy.values = new HashMap<String, String>(values);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
