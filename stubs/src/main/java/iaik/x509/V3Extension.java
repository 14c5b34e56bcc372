// Stand-in for the IAIK X.509 v3 extension, which no registry serves.
package iaik.x509;

import iaik.asn1.ObjectID;

public abstract class V3Extension {

    private boolean critical;

    public abstract ObjectID getObjectID();

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }
}
