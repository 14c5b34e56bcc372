// Stand-in for the IAIK distinguished name, which no registry serves: an X.500 name read through
// JCA's X500Principal, its attributes looked up by OID.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class Name implements Principal {

    private static final Map<String, String> KEYWORDS = new HashMap<>();

    static {
        KEYWORDS.put(ObjectID.commonName.getID(), "CN");
        KEYWORDS.put(ObjectID.organization.getID(), "O");
        KEYWORDS.put(ObjectID.organizationalUnit.getID(), "OU");
        KEYWORDS.put(ObjectID.country.getID(), "C");
    }

    private final X500Principal principal;

    public Name(X500Principal principal) {
        this.principal = principal;
    }

    public String getName() {
        return principal.getName();
    }

    /** The first value of the attribute, or null. */
    public String getRDN(ObjectID type) {
        String[] all = getRDNs(type);
        return all.length == 0 ? null : all[0];
    }

    /** All values of the attribute, in the name's order. */
    public String[] getRDNs(ObjectID type) {
        String keyword = KEYWORDS.getOrDefault(type.getID(), type.getID());
        List<String> out = new ArrayList<>();
        try {
            List<Rdn> rdns = new LdapName(principal.getName(X500Principal.RFC2253)).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--) {
                if (keyword.equalsIgnoreCase(rdns.get(i).getType()) || ("OID." + type.getID()).equalsIgnoreCase(rdns.get(i).getType()))
                    out.add(rdns.get(i).getValue().toString());
            }
        } catch (InvalidNameException e) {
            // an X500Principal's RFC 2253 form always parses
        }
        return out.toArray(new String[0]);
    }

    /** Equal to a Name or an X500Principal of the same distinguished name. */
    public boolean equals(Object o) {
        if (o instanceof Name)
            return principal.equals(((Name) o).principal);
        return principal.equals(o);
    }

    public int hashCode() {
        return principal.hashCode();
    }

    public String toString() {
        return principal.getName(X500Principal.RFC1779);
    }
}
