package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.ServerException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Verifies server chains against the given truststore alias and rebuilds its verifier when that
 * truststore is refreshed.
 */
public class SSLTrustManager implements X509TrustManager, ISTruststoreListenerIf {
	
	private wmChainVerifier verifier = null;
	private String trustStoreAlias = null;
	private X509Certificate[] authorities = null;
	
	private static final int LOAD_CERT_FROM = 8;
	private static final int LOAD_NOCERT_FROM = 9;
	private static final int PORT_REQ_CERT = 10;

	/**
	 * The verifier stays null until createVerifier runs, and checkServerTrusted requires it.
	 */
	public SSLTrustManager(String trustStoreAlias) {
		this.trustStoreAlias = trustStoreAlias;
	}

	/**
	 * not used, but needs to be implemented to satisfy the interface.
	 */
	public void checkClientTrusted(X509Certificate[] cert, String authType) {
	}

	/**
	 * @exception CertificateException   exception, e.g., if there
	 * are problems verifying the received certificate.
	 */
	public synchronized void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		// The chain is verified first, then checked for a trusted anchor. Either step failing
		// rejects the server.
		verifier.verifyChain(cert, false);
		boolean isChainTrusted = verifier.isTrustedChain(cert);
		if (!isChainTrusted) {
			// The server chain is not trusted: release the truststore listener,
			// disable and reject the certificate.
			try {
				// A failure to unregister is ignored so the certificate exception below is still
				// thrown.
				cleanup();
			} catch (ServerException e) {
				// ignore
			}
			// Both methods are empty here and act only if overridden.
			setEnabled(false);
			setRunning(false);
			JournalLogger.logWarning(17, 9, null);
			throw new LocalizedCertificateException(CertificateExceptionBundle.class,CertificateExceptionBundle.CERT_ERROR_IN_CHAIN, "");
		}
	}
	
	public void setEnabled(boolean enable) {
		// Do nothing
	}
	
	public void setRunning(boolean running) {
		// Do nothing
	}

	/**
	 * @return the available authorities when doing trust checking
	 */
	public X509Certificate[] getAcceptedIssuers() {
		// Null when the default truststore is used or the alias returned no certificates.
		return authorities;
	}
	
	/**
	 * Called when trust store is refreshed at runtime. 
	 * */
	public synchronized void trustStoreRefreshed(String trustStoreAlias) throws ServerException {
		// The old alias must be unregistered before it is replaced, or the listener stays
		// registered under it.
		cleanup();
		this.trustStoreAlias = trustStoreAlias;
		verifier = null;
		verifier = createVerifier();
	}
	
	/**
	 * Create necessary objects used by this TrustManager
	 * @return chain verifier
	 */
	public wmChainVerifier createVerifier() throws ServerException {
		setupClientCert();
		return verifier;
	}
	
	private void setupClientCert() throws ServerException {
		boolean useDefTS = false;
		try {
			// A null or blank alias selects the default verifier, and no listener is registered.
			trustStoreAlias = (trustStoreAlias == null) ? "" : trustStoreAlias.trim();

			if (trustStoreAlias.length() == 0) useDefTS = true;

			if (useDefTS) {
				verifier = wmChainVerifier.getDefault();
			}
			else {
				verifier = new wmChainVerifier();

				// register for detailed notifications on this keystore alias
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, trustStoreAlias);

				// Certificates are added to the new verifier only after the listener is
				// registered.
				authorities = ISKeyStoreAccessorUtil.getTrustedCertificates(trustStoreAlias);

				// The truststore may return no trusted certificates; log either case
				// and continue initialization.
				if (null != authorities) {
					JournalLogger.logDebug(LOAD_CERT_FROM, 6,
							trustStoreAlias, "");
				} else {
					JournalLogger.logDebug(LOAD_NOCERT_FROM, 6,
							trustStoreAlias, "");
				}

				if (null != authorities) {
					JournalLogger.logDebugPlus(5,
							PORT_REQ_CERT, 6,
							"");
				
					if (authorities != null && authorities.length > 0) {
						for (int i=0; i<authorities.length; i++) {
							verifier.addTrustedCertificate(authorities[i]);
						}
					}
				}
			}
		}
		catch(ServerException se) {
			JournalLogger.logCritical(9998, 6, se);
			throw se;
		}
		catch(Throwable t) {
			JournalLogger.logCritical(9998, 6, t);
			// Only the message is kept in the ServerException, and the original cause is not
			// attached.
			throw new ServerException(t.getMessage());
		}
		finally {
			// Resetting to null makes cleanup skip unregistering, since nothing was registered for
			// the default truststore.
			if (useDefTS) {
				// make sure to flag channel's use of global truststore
				trustStoreAlias = null;
			}
		}
	}
	
	/**
	 * Does nothing when the default truststore is in use.
	 */
	public void cleanup() throws ServerException {
		if (trustStoreAlias != null) {
			ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, trustStoreAlias);
		}
	}

}
