// Stand-in for the IAIK cipher suite, which no registry serves (see SSLSocket).
package iaik.security.ssl;

public class CipherSuite {

    private final String name;

    public CipherSuite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
