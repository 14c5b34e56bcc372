// Stand-in for the IAIK PKCS#8 reader, which no registry serves; JCA's key factories read the key.
package iaik.pkcs.pkcs8;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public final class PrivateKeyInfo {

    private PrivateKeyInfo() {
    }

    /** The key of a DER PKCS#8 PrivateKeyInfo, tried as RSA, EC and DSA. */
    public static PrivateKey getPrivateKey(byte[] der) throws InvalidKeyException {
        for (String alg : new String[] { "RSA", "EC", "DSA" }) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception e) {
                // try the next algorithm
            }
        }
        throw new InvalidKeyException("Not a PKCS#8 private key");
    }
}
