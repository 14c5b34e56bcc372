// Stand-in for the IAIK ASN.1 library, which no registry serves: a DER structure could not be read.
package iaik.asn1;

public class CodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public CodingException(String message) {
        super(message);
    }
}
