// Stand-in for the IAIK ASN.1 object identifier, which no registry serves: an OID in dotted form.
package iaik.asn1;

public class ObjectID {

    public static final ObjectID commonName = new ObjectID("2.5.4.3");
    public static final ObjectID country = new ObjectID("2.5.4.6");
    public static final ObjectID organization = new ObjectID("2.5.4.10");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");

    private final String id;

    public ObjectID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
