/*
 * Holds a certificate chain together with its private key and classifies a certificate by its
 * public key. The constructor rejects a null key, or a chain that isNull reports as null, empty or
 * holding a null element. It then computes certType once, from element 0, through
 * getCertificateType. That method tests the key's Java type first and then its algorithm name.
 * Only for a DH key does it fall back to the certificate's signature algorithm through
 * getCertSigAlg.
 */
package com.wm.security;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.interfaces.DHPublicKey;

public class ISKeyAndCert {

	private X509Certificate[] certChain;
	private PrivateKey privateKey;
	private int certType;

	public ISKeyAndCert(X509Certificate[] certChain, PrivateKey privateKey) {
		if (privateKey == null || isNull(certChain)) {
			throw new NullPointerException("CertificateChain and PrivateKey may not be null!");
		}
		this.certChain = certChain;
		this.privateKey = privateKey;
		// The setters below do not recompute certType; it is set only here.
		this.certType = getCertificateType(this.certChain[0]);
	}

	public X509Certificate[] getCertificateChain() {
		return certChain;
	}

	public void setCertificateChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public static int getCertificateType(X509Certificate cert) {
		PublicKey publicKey = cert.getPublicKey();
		// 256 is what the method returns for any key that matches no branch below, including a
		// non-DH key that getEC_ECDSA_certType also leaves at 256.
		int type = 256;
		String algorithm = publicKey.getAlgorithm();

		if (publicKey instanceof RSAPublicKey) {
			type = 1;
		} else {
			if (publicKey instanceof DSAPublicKey) {
				type = 2;
			} else {
				// The algorithm name is compared without regard to case, and "EC" or "ECDSA"
				// yields the same value 2 as a DSA key.
				if (("EC".equalsIgnoreCase(algorithm)) || ("ECDSA".equalsIgnoreCase(algorithm))) {
					type = 2;
				} else {
					type = getEC_ECDSA_certType(publicKey, cert);
				}
			}
		}
		return type;
	}

	private static int getEC_ECDSA_certType(PublicKey publicKey, X509Certificate cert) {
		int type = 256;
		// For a DH key signed with "SHA256withRSA", sigAlg is 1 and the type is 3; with
		// "SHA1withDSA", sigAlg is 2 and the type is 4.
		if (publicKey instanceof DHPublicKey) {
			int sigAlg = getCertSigAlg(cert);
			if (sigAlg == 1) {
				type = 3;
			} else {
				type = (sigAlg == 2) ? 4 : 256;
			}
		}
		return type;
	}

	static boolean isNull(Object[] o) {
		boolean result = false;
		// An empty array counts as null. Otherwise the scan stops at the first null element.
		if ((o == null) || (o.length == 0)) {
			result = true;
		} else {
			for (int i = 0; i < o.length; i++) {
				if (o[i] == null) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	static int getCertSigAlg(X509Certificate x509Certificate) {
		int sigAlg = 0;
		// The name is matched by substring after lower-casing, and "rsa" is tested first. So
		// "SHA256withRSA" gives 1, while "SHA256withECDSA" contains "dsa" and gives 2.
		String sigAlgName = x509Certificate.getSigAlgName().toLowerCase();

		if (sigAlgName.indexOf("rsa") != -1) {
			sigAlg = 1;
		} else {
			if ((sigAlgName.indexOf("dsa") != -1) || (sigAlgName.indexOf("dss") != -1)) {
				sigAlg = 2;
			}
		}
		return sigAlg;
	}
}
