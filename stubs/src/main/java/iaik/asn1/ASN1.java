// Stand-in for the IAIK ASN.1 library, which no registry serves: reads a DER SEQUENCE whose
// components are INTEGERs (as a PKCS#1 key is), other components kept as their raw bytes.
package iaik.asn1;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ASN1 {

    private final List<Component> components = new ArrayList<>();

    public ASN1(byte[] der) throws CodingException {
        int[] pos = { 0 };
        if (der.length < 2 || (der[0] & 0xff) != 0x30)
            throw new CodingException("Not a DER SEQUENCE");
        pos[0] = 1;
        int end = length(der, pos);
        end += pos[0];
        if (end > der.length)
            throw new CodingException("DER SEQUENCE longer than its data");
        while (pos[0] < end) {
            int tag = der[pos[0]++] & 0xff;
            int len = length(der, pos);
            if (pos[0] + len > end)
                throw new CodingException("DER component longer than its SEQUENCE");
            byte[] body = java.util.Arrays.copyOfRange(der, pos[0], pos[0] + len);
            pos[0] += len;
            // Only INTEGER components are decoded here, and only one level deep: every other
            // component, even a nested SEQUENCE, stays as its raw bytes. The IAIK library instead
            // decodes each ASN.1 type into its own object.
            components.add(new Component(tag == 0x02 ? new BigInteger(body) : body));
        }
    }

    private static int length(byte[] der, int[] pos) throws CodingException {
        if (pos[0] >= der.length)
            throw new CodingException("DER data ends early");
        int b = der[pos[0]++] & 0xff;
        if (b < 0x80)
            return b;
        int n = b & 0x7f;
        if (n == 0 || n > 4 || pos[0] + n > der.length)
            throw new CodingException("Bad DER length");
        int len = 0;
        for (int i = 0; i < n; i++)
            len = (len << 8) | (der[pos[0]++] & 0xff);
        return len;
    }

    public Component getComponentAt(int i) throws CodingException {
        if (i < 0 || i >= components.size())
            throw new CodingException("No component " + i);
        return components.get(i);
    }

    /** One component: a BigInteger for an INTEGER, else its bytes. */
    public static final class Component {
        private final Object value;

        Component(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
