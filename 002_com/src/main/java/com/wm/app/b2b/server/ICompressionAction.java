package com.wm.app.b2b.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * One compression scheme: gives the compressed, or the decompressed, form of a stream's bytes.
 */
public interface ICompressionAction {

    InputStream compress(InputStream in) throws IOException;

    InputStream decompress(InputStream in) throws IOException;
}
