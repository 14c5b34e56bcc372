// Stand-in for the IAIK RSA key, which no registry serves; it wraps the JCA key of the spec.
package iaik.security.rsa;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;

public class RSAPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final PrivateKey key;

    public RSAPrivateKey(RSAPrivateCrtKeySpec spec) throws InvalidKeyException {
        try {
            key = KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
