package com.wm.ext.jsse;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.x509.directory.EntrustHostnameVerifier;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import iaik.asn1.ObjectID;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * This class contains static methods that provide functionality related to Entrust SSL verification.
 * 
 */
public class EntrustUtils {

	/**
	 * Server property indicating whether to run in FIPS mode. 
	 * Valid values true, false; default is false.
	 */
	private static final String PROP_FIPS_MODE = "watt.security.fips.mode";
	private static final String ENTRUST = "Entrust";
	private static final String IAIK = "IAIK";
	/**
	 * One verifier instance is shared by every caller.
	 */
	private static EntrustHostnameVerifier hostnameVerifier = new EntrustHostnameVerifier();
	
	/**
	 * Becomes true only after FIPS initialization succeeds.
	 */
	static boolean runningInFipsMode =  false;
	
	
	/**
	 * Get the EntrustHostnameVerifier object that is used to verify the SSL
	 * certificates with the host name of the server connection.
	 * 
	 * @return an EntrustHostnameVerifier object
	 */	
	public static EntrustHostnameVerifier getEntrusthostnameverifier() {
		
		return hostnameVerifier;
	}
	
	/**
	 * This method will return true if Server name passed matches the virtual Server name(the one retrieved from the peer certificate of the socket).
	 * 
	 * @param serverName
	 * @param socket
	 * @param checkHostname "true" or "log" to perform the check
	 * 
	 */
	public static boolean verifyHostName(String serverName, SSLSocket socket, String checkHostname) throws SSLPeerUnverifiedException {
		
		Certificate[] jsseCF = socket.getSession().getPeerCertificates();

		// Without a leaf peer certificate, the check fails before any hostname comparison.
		if (jsseCF == null || jsseCF.length == 0 || jsseCF[0] == null)
			return false;

		// Only "true" and "log" run the check, and both are treated the same here. Any other
		// value, including null, returns false.
		if ("true".equals(checkHostname) || "log".equals(checkHostname)) {
			try {
				return getEntrusthostnameverifier().verifyServer(serverName,
						Util.convertCertificateChain(jsseCF));
			} catch (CertificateException e) {
				// A chain that cannot be converted counts as a mismatch.
				return false;
			}
		}
		return false;
	
	}
	
	/**
	 * This method will validate the extended key purpose 
	 * @param remoteCertChain
	 * @param checkExtendedKeyPurpose
	 */
	
	public static boolean verifyExtendedKeyPurpose(Certificate[] remoteCertChain, String checkExtendedKeyPurpose) {
		
		boolean valid = true;
		V3Extension ext;
		// The standard X.509 extendedKeyUsage extension identifier.
		String OID_EXT_KEY_USAGE = "2.5.29.37";
		ObjectID serverAuth = ExtendedKeyUsage.serverAuth;

		try {
			// now, turn it into iaik format
			X509Certificate[] iaikCertChain = Util.convertCertificateChain(remoteCertChain);

			ext = iaikCertChain[0].getExtension(new ObjectID(OID_EXT_KEY_USAGE));
			// A leaf certificate without this extension may serve any purpose.
			if (ext instanceof ExtendedKeyUsage) {
				ObjectID [] kps = (((ExtendedKeyUsage) ext)).getKeyPurposeIDs();
				boolean emptyKeyPurpose = (kps == null || kps.length == 0);
				// A non-critical extension passes whatever purposes it lists. A critical one
				// passes only if every listed purpose is serverAuth.
				if (ext.isCritical()) {
					if (emptyKeyPurpose) { // critical and empty => invalid.
						valid = false;
					} else {
						for (int i = 0; i < kps.length; i++) {
							if (!serverAuth.equals(kps[i]))
								valid = false;
						}
					}
				}
			}
		}
		catch (Exception e){
			// Any failure yields false, including an empty chain, where index 0 does not exist.
			valid = false;
		}
		return valid;
		
	}
	

	/**
	 * Sets the property that selects the Entrust SDK chain verifier.
	 */
	public static void setEntrustProperties() {
		Config.setProperty("com.entrust.toolkit.chainVerifierV1", "true");
	}
	
	/**
	 * Initialize the SDK in FIPS mode. 
	 */
	public static void initFIPSMode() throws SecurityException {
		// Boolean.getBoolean reads a JVM system property, not Config. It is true only for "true",
		// ignoring case.
		if (Boolean.getBoolean(PROP_FIPS_MODE) == true) {
			try {
				SecurityEngine.initialize(true);
				JournalLogger.logWarning(40, 25);
				setRunningInFipsMode(true);
			} catch (SecurityException se) {
				JournalLogger.logCritical(42, 25, se.getMessage());
				// Rethrown after logging so the caller sees the failure. runningInFipsMode stays
				// false.
				throw(se);
			}
		}
		else {
			JournalLogger.logInfo(41, 25);
		}
		// Providers are set in both modes, after any FIPS initialization.
		Initializer.getInstance().setProviders(4);
		Util.setEncoding("ISO8859_1");

	}

	/**
	 * 
	 * @param isRunningInFipsMode whether the SDK runs in FIPS mode
	 */
	public static void setRunningInFipsMode(boolean isRunningInFipsMode ) {
		
		runningInFipsMode = isRunningInFipsMode;
	}
		
	/**
	 * Moves the Entrust and IAIK Providers to the position defined in the server property
	 *  watt.net.ssl.entrustProvider.position; nothing is moved unless the position is positive.
	 */
	public static void moveEntrustProvider() {

		// Check if the position parameter is specified in the property.
		int entrustPosition = Config.getIntProperty(0,"watt.net.ssl.entrustProvider.position");

		// The default of 0, or any non-positive value, leaves the provider order untouched.
		if (entrustPosition > 0) {
			Provider[] providers = Security.getProviders();
			Provider ingres_security_provider = null;
			Provider sun_jsse_provider = null;

			for (Provider provider : providers) {
				if (ENTRUST.equalsIgnoreCase(provider.getName())) {
					ingres_security_provider = provider;
				} else if (IAIK.equalsIgnoreCase(provider.getName())) {
					sun_jsse_provider = provider;
				}
			}

			if (ingres_security_provider == null || sun_jsse_provider == null)
				return;
			Provider[] selectedProviders = {ingres_security_provider, sun_jsse_provider};

			for (Provider selectedProvider : Arrays.asList(selectedProviders)) {
				// Both are removed first, so the inserts below place them rather than being
				// skipped as already installed.
				Security.removeProvider(selectedProvider.getName());
			}

			// Positions are 1-based. Entrust goes at entrustPosition and IAIK directly after. For
			// example, 3 puts Entrust third and IAIK fourth.
			Security.insertProviderAt(ingres_security_provider, entrustPosition);
			Security.insertProviderAt(sun_jsse_provider, entrustPosition + 1 );
		}
	}

	/**
	 * Check if Entrust or IAIK provider is in one of the first two positions of the list.
	 */
	private static boolean isEntrustAtTheTop() {
		Provider[] securityProviders = Security.getProviders();

		// Reads indexes 0 and 1, so at least two providers must be installed.
		return (ENTRUST.equalsIgnoreCase(securityProviders[0].getName()) ||
				IAIK.equalsIgnoreCase(securityProviders[0].getName()) ||
				ENTRUST.equalsIgnoreCase(securityProviders[1].getName()) ||
				IAIK.equalsIgnoreCase(securityProviders[1].getName()));
	}
	
	/**
	 * Checks if Entrust or IAIK is in one of the first two positions of the provider list.
	 * If true and not running in FIPS mode, the providers are reset 
	 * through the Entrust Initializer.
	 * 
	 * Return true if the providers were reset.
	 */
	public static boolean checkAndMoveEntrustToLast() {
		// Providers are reset only outside FIPS mode, using the same system property as
		// initFIPSMode.
		if (Boolean.getBoolean(PROP_FIPS_MODE) == false && isEntrustAtTheTop()) {
			Initializer.getInstance().setProviders(4);
			return true;
		}
			
		return false;
	}
	
}
