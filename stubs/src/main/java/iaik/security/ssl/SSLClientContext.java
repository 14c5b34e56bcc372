// Stand-in for the IAIK client context, which no registry serves (see SSLContext).
package iaik.security.ssl;

import java.security.SecureRandom;

public class SSLClientContext extends SSLContext {

    public SSLClientContext(SecureRandom random) {
        super(random);
    }
}
