package com.wm.util.coder;

import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes Values as JSON and reads JSON back into Values, in the form IDataJSONCoder gives.
 */
public class JSONCoder extends Coder {

    private final IDataJSONCoder coder = new IDataJSONCoder();

    public void setPrettyPrint(boolean prettyPrint) {
        coder.setPrettyPrint(prettyPrint);
    }

    public void encode(OutputStream os, Values values) throws IOException {
        coder.encode(os, values);
    }

    public Values decode(InputStream is) throws IOException {
        return Values.use(coder.decode(is));
    }
}
