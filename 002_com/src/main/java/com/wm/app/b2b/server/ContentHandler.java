package com.wm.app.b2b.server;

import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads a pipeline from a request body of one media type and writes one as a response body. */
public interface ContentHandler {

    /** The media type this handler writes. */
    String getContentType();

    /** The pipeline a request body holds. */
    Values getInputValues(InputStream in, InvokeState state) throws IOException;

    void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException;
}
