// Stand-in for the IAIK algorithm identifier, which no registry serves. Registering a name for an
// OID has nothing to do here: JCA knows its algorithms by their standard names.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class AlgorithmID {

    private final ObjectID algorithm;
    private final String name;
    private final String implementationName;

    public AlgorithmID(String objectId, String name, String implementationName) {
        this.algorithm = new ObjectID(objectId);
        this.name = name;
        this.implementationName = implementationName;
    }

    public String toString() {
        return name + " (" + algorithm + ", " + implementationName + ")";
    }
}
