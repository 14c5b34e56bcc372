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
}
