package com.wm.util;

import java.io.ByteArrayOutputStream;

/**
 * An output stream that collects its bytes in memory.
 */
public class ByteOutputBuffer extends ByteArrayOutputStream {
}
