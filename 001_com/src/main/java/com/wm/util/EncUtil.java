package com.wm.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * The character encodings the server uses on the network and for files: watt.server.netEncoding
 * (UTF8 when unset) and watt.server.fileEncoding (the JVM's file encoding when unset).
 */
public class EncUtil {

    public static String getNetEncoding() {
        return property("watt.server.netEncoding", "UTF8");
    }

    public static String getFileEncoding() {
        return property("watt.server.fileEncoding", System.getProperty("file.encoding"));
    }

    /** The string's bytes in the network encoding (UTF-8 if that encoding is unknown). */
    public static byte[] getNetBytes(String s) {
        try {
            return s.getBytes(getNetEncoding());
        } catch (UnsupportedEncodingException e) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The string in Unicode normal form C, so names typed in different forms compare equal. */
    public static String normalize(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    private static String property(String key, String def) {
        String v = Config.getProperty(key);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }
}
