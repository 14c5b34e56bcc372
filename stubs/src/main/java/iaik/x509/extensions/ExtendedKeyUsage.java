// Stand-in for the IAIK extended key usage extension, which no registry serves: the key purposes
// of a certificate as JCA reads them.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class ExtendedKeyUsage extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.37");
    public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1");

    private final ObjectID[] purposes;

    public ExtendedKeyUsage(ObjectID[] purposes) {
        this.purposes = purposes;
    }

    public ObjectID getObjectID() {
        return oid;
    }

    public ObjectID[] getKeyPurposeIDs() {
        return purposes;
    }
}
