// Stand-in for the IAIK client trust decider, which no registry serves: also picks the client's
// certificate and key when the server asks for one.
package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

public interface ClientTrustDecider extends TrustDecider {

    SSLCertificate getCertificate(byte[] certificateTypes, Principal[] certificateAuthorities, String keyExchangeAlgorithm);

    PrivateKey getPrivateKey();
}
