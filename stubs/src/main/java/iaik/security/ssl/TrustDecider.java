// Stand-in for the IAIK trust decider, which no registry serves: decides whether a peer's
// certificate chain is trusted in a handshake.
package iaik.security.ssl;

public interface TrustDecider {

    boolean isTrustedPeer(SSLCertificate peer);
}
