/*
 * Wraps a configured X509TrustManager for TLS peer checks and adds a validity-period check on
 * every certificate once the delegate accepts the chain. Expired-certificate failures are
 * swallowed when watt.security.ssl.ignoreExpiredChains is true. This covers both a direct
 * CertificateExpiredException and one wrapped as CertificateException over
 * CertPathValidatorException. With no delegate, server checks fall back to the injected JVM
 * default manager or a freshly built platform one, unless trustByDefault is off; reload swaps the
 * delegate at runtime.
 */
package com.wm.ext.jsse;

import com.wm.util.Config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSSETrustManager implements X509TrustManager {
	
    static final String ALLOW_EXPIRED_CHAINS_PROP = "watt.security.ssl.ignoreExpiredChains";
	static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT = false;
    static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";
    static final boolean TRUST_BY_DEFAULT_DEFAULT = true;

	private X509TrustManager defaultTrustManager = null;
	private X509TrustManager jvmDefaultTrustManager = null;

	protected boolean _allowExpiredChains;
	protected boolean _trustByDefault;

	public JSSETrustManager(X509TrustManager defaultTrustManager) {
		this.defaultTrustManager = defaultTrustManager;
		// Absent properties take the defaults; present ones go through Boolean.parseBoolean, so
		// only "true" in any letter case enables a flag and a value such as "yes" disables it.
		_allowExpiredChains = (Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP) == null ? ALLOW_EXPIRED_CHAINS_DEFAULT : Boolean
                        .parseBoolean(Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP)));
        _trustByDefault = Config.getProperty(TRUST_BY_DEFAULT_PROP) == null ? TRUST_BY_DEFAULT_DEFAULT : Boolean
           .parseBoolean(Config.getProperty(TRUST_BY_DEFAULT_PROP));
	}

	/*
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */	
	public void checkClientTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		// Uses the delegate directly; unlike checkServerTrusted there is no fallback path here.
		try {
			defaultTrustManager.checkClientTrusted( certificates,  authType);
			checkValidity(certificates);
		} catch(CertificateExpiredException cee) {
			if(!_allowExpiredChains){
				throw cee;
			}
		} catch(CertificateException ce){
			// Only a CertPathValidatorException whose own cause is CertificateExpiredException can
			// be tolerated; every other failure is rethrown.
			Throwable t = ce.getCause();
			if(!(t instanceof CertPathValidatorException)){
				throw ce;
			}
			t = t.getCause();
			if(!(t instanceof CertificateExpiredException)){
				throw ce;
			}
			if(!_allowExpiredChains){
				throw ce;
			}							
		}
	}

	/*
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	public void checkServerTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException {
		if (defaultTrustManager != null) {
			try {
				defaultTrustManager.checkServerTrusted(certificates, authType);
				checkValidity(certificates);
			} catch(CertificateExpiredException cee) {
				if(!_allowExpiredChains){
					throw cee;
				}
			} catch(CertificateException ce){
				Throwable t = ce.getCause();
				if(!(t instanceof CertPathValidatorException)){
					throw ce;
				}
				t = t.getCause();
				if(!(t instanceof CertificateExpiredException)){
					throw ce;
				}
				if(!_allowExpiredChains){
					throw ce;
				}
			}
		} else {
			if(!_trustByDefault){
				throw new CertificateException("No Truststore configured");
			}
			// Unlike the delegate path, only a directly thrown CertificateExpiredException is
			// tolerated here; wrapped expiry failures propagate.
			X509TrustManager tm = jvmDefaultTrustManager != null ? jvmDefaultTrustManager : platformTrustManager();
			try {
				tm.checkServerTrusted(certificates, authType);
				checkValidity(certificates);
			} catch(CertificateExpiredException cee) {
				if(!_allowExpiredChains){
					throw cee;
				}
			}
        }      
	}

	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default trust store. The result is
			// not stored in jvmDefaultTrustManager, so each call builds a new factory.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached when the factory yields no X509TrustManager.
		throw new CertificateException("No Truststore configured");
	}

	/*
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		if (defaultTrustManager == null) {
			X509TrustManager tm = jvmDefaultTrustManager;
			if (tm == null) {
				try {
					tm = platformTrustManager();
				} catch (CertificateException e) {
					// getAcceptedIssuers declares no checked exceptions, so a failure becomes an
					// empty array.
					return new X509Certificate[0];
				}
			}
			return tm.getAcceptedIssuers();
		} else {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Replace the trust manager used for the checks
	 *
	 * @param tm the new trust manager
	 */
	public void reload(X509TrustManager tm) {
		// Passing null switches server checks to the fallback path.
		defaultTrustManager = tm;
	}

	private void checkValidity(X509Certificate[] certificates)
			throws CertificateExpiredException,
			CertificateNotYetValidException {
		// A null chain passes; each certificate is checked against the current time, and the first
		// one out of range throws.
		if (certificates != null) {
			for (X509Certificate certificate : certificates) {
				certificate.checkValidity();
			}
		}
	}

	public X509TrustManager getJvmDefaultTrustManager() {
		return jvmDefaultTrustManager;
	}

	public void setJvmDefaultTrustManager(X509TrustManager jvmDefaultTrustManager) {
		this.jvmDefaultTrustManager = jvmDefaultTrustManager;
	}
	
}
