// Stand-in for the IAIK utilities, which no registry serves: a stream of DER (or PEM) data.
package iaik.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream {

    public ASN1InputStream(InputStream in) {
        super(in);
    }
}
