package com.wm.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class Streams {

    /** Everything left on the stream; the stream is closed afterwards. */
    public static byte[] readFully(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    /**
     * Copies in to out, bufSize bytes at a time, at most max bytes (all when max is negative), and
     * gives the count copied; both streams are closed afterwards when close is set.
     */
    public static int pipe(InputStream in, java.io.OutputStream out, int bufSize, int max, boolean close) throws IOException {
        byte[] buf = new byte[bufSize];
        int total = 0, n;
        try {
            while ((max < 0 || total < max) && (n = in.read(buf, 0, max < 0 ? bufSize : Math.min(bufSize, max - total))) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
        } finally {
            if (close) {
                in.close();
                out.close();
            }
        }
        return total;
    }
}
