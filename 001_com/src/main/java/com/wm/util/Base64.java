package com.wm.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 2045) encoding and decoding. Encoding breaks lines after 76 characters unless told
 * not to; decoding skips line breaks and any other character outside the alphabet. The String
 * forms without UTF8 in their name use ISO-8859-1 for the characters.
 */
public class Base64 {

    private static final byte[] LINE_BREAK = { '\n' };

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return encode(data, true);
    }

    public static byte[] encode(byte[] data, boolean breakLines) {
        return (breakLines ? java.util.Base64.getMimeEncoder(76, LINE_BREAK) : java.util.Base64.getEncoder())
                .encode(data);
    }

    public static String encode(String data, boolean breakLines) {
        return encode(data, StandardCharsets.ISO_8859_1, breakLines);
    }

    public static String encodeUTF8(String data) {
        return encodeUTF8(data, true);
    }

    public static String encodeUTF8(String data, boolean breakLines) {
        return encode(data, StandardCharsets.UTF_8, breakLines);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String decode(String data) {
        return decode(data, StandardCharsets.ISO_8859_1);
    }

    public static String decodeUTF8(String data) {
        return decode(data, StandardCharsets.UTF_8);
    }

    /**
     * Decodes and reads the bytes in the named character set.
     */
    public static String decode(String data, String encoding) {
        return decode(data, Charset.forName(encoding));
    }

    private static String encode(String data, Charset charset, boolean breakLines) {
        return new String(encode(data.getBytes(charset), breakLines), StandardCharsets.US_ASCII);
    }

    private static String decode(String data, Charset charset) {
        return new String(decode(data.getBytes(StandardCharsets.US_ASCII)), charset);
    }
}
