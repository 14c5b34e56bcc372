/*
 * Parses an HTTP request body into a Values set and merges it into the caller's input, for certain
 * request types only. The public method decides whether to read the body and logs its choice when
 * debug is set; the private helper parses through the supplied ContentHandler and merges.
 */
package com.wm.app.b2b.server;

import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;

public final class HttpInvokeHandlerUtil {

    public static Values getContentForPostAndPut(ProtocolState state, ContentHandler cHandler, Values in, boolean debug) throws IOException {
        // only request types that carry a body are read
        if (state.getRequestType() == 2 || state.getRequestType() == 1 || state.getRequestType() == 8 || state.getRequestType() == 6) {
            InputStream ins = state.getInStream();
            if (debug) {
                System.out.println("HTTPInvokeManager._process POST/PUT inputStream:(" + ins + ")");
            }
            // A null stream leaves the input unchanged, and a body with the samlassertion content
            // type is never parsed here.
            if (ins != null && !"x-content/samlassertion".equals(state.getContentType())) {
                in = getPostParams(state, cHandler, in, ins);
            }

        } else {
            if (debug) {
                System.out.println("HTTPInvokeManager._process not POST or PUT:(" + state.getRequestType() + ")");
            }
        }
        return in;
    }

    private static Values getPostParams(ProtocolState state, ContentHandler cHandler, Values in, InputStream ins) throws IOException {
        Values inAdd = cHandler.getInputValues(ins, state.getInvokeState());
        // With no prior input, the parsed values become the result; otherwise they go into the
        // existing object through copyFrom, and that same object is returned.
        if (in == null) {
            in = inAdd;
        } else {
            in.copyFrom(inAdd);
        }
        return in;
    }

}
