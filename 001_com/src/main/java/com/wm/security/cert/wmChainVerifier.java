package com.wm.security.cert;

import com.wm.util.Config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains: each certificate is in its validity period and signed by the next
 * one, and a chain is trusted when one of its certificates is, or is signed by, a trusted
 * certificate. The default verifier trusts the JVM's trusted authorities.
 */
public class wmChainVerifier {

	private static volatile wmChainVerifier defaultVerifier;

	private final List<X509Certificate> trusted = new CopyOnWriteArrayList<>();

	/** The verifier of the JVM's trusted authorities. */
	public static wmChainVerifier getDefault() {
		if (defaultVerifier == null) {
			wmChainVerifier v = new wmChainVerifier();
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers())
							v.addTrustedCertificate(c);
					}
				}
			} catch (GeneralSecurityException e) {
				// no JVM authorities: the verifier trusts nothing
			}
			defaultVerifier = v;
		}
		return defaultVerifier;
	}

	/** Whether a peer is trusted when no truststore is set (watt.security.cert.wmChainVerifier.trustByDefault, default true). */
	public boolean trustByDefault() {
		return Config.getBooleanProperty(true, "watt.security.cert.wmChainVerifier.trustByDefault");
	}

	public void addTrustedCertificate(X509Certificate cert) {
		if (cert != null)
			trusted.add(cert);
	}

	/**
	 * @param enforceExtensions also require each issuer of the chain to be a certificate authority
	 * @throws CertificateException when a certificate is out of date or not signed by the next one
	 */
	public void verifyChain(X509Certificate[] chain, boolean enforceExtensions) throws CertificateException {
		if (chain == null || chain.length == 0)
			throw new CertificateException("Empty certificate chain");
		for (int i = 0; i < chain.length; i++) {
			chain[i].checkValidity();
			if (i + 1 < chain.length) {
				X509Certificate issuer = chain[i + 1];
				if (enforceExtensions && issuer.getBasicConstraints() < 0)
					throw new CertificateException("Issuer " + issuer.getSubjectX500Principal() + " is not a certificate authority");
				verifySignature(chain[i], issuer);
			}
		}
	}

	/** True when a certificate of the chain is trusted or signed by a trusted certificate. */
	public boolean isTrustedChain(X509Certificate[] chain) {
		if (chain == null)
			return false;
		for (X509Certificate c : chain) {
			for (X509Certificate t : trusted) {
				if (t.equals(c))
					return true;
				if (t.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
					try {
						verifySignature(c, t);
						return true;
					} catch (CertificateException e) {
						// another trusted certificate of that name may have signed it
					}
				}
			}
		}
		return false;
	}

	private static void verifySignature(X509Certificate cert, X509Certificate issuer) throws CertificateException {
		try {
			cert.verify(issuer.getPublicKey());
		} catch (GeneralSecurityException e) {
			throw new CertificateException("Certificate " + cert.getSubjectX500Principal() + " is not signed by "
					+ issuer.getSubjectX500Principal(), e);
		}
	}

	/** verifyChain, requiring CA issuers when watt.security.cert.wmChainVerifier.enforceExtensionsChecks is true. */
	public void verifyChain(X509Certificate[] chain) throws CertificateException {
		verifyChain(chain, Config.getBooleanProperty(false, "watt.security.cert.wmChainVerifier.enforceExtensionsChecks"));
	}

	/** The certificates of a truststore to add: those that are X.509 certificates. */
	public Certificate[] preProcessChain(Certificate[] certs) {
		if (certs == null)
			return null;
		List<Certificate> l = new java.util.ArrayList<>();
		for (Certificate c : certs) {
			if (c instanceof X509Certificate)
				l.add(c);
		}
		return l.toArray(new Certificate[0]);
	}

	public void clearTrustedCertificates() {
		trusted.clear();
	}
}
