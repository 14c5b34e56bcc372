/*
 * Supplies SecureRandom instances from the Entrust provider. The algorithm name is read from a
 * system property once, when the class loads.
 */
package com.wm.ext.iaik;

import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.Initializer;
import com.wm.util.Strings;

import java.security.SecureRandom;

public class SecureRandomProvider {

	private static final String algorithmKey = "watt.net.ssl.randomAlgorithm";
	private static String algorithm = null;
	static { 
		init();
	}

	/**
	 * Reads the random algorithm from the system properties, with a default for HP-UX ia64w
	 */
	public static void init(){
		algorithm = System.getProperty(algorithmKey);
		if(Strings.isEmpty(algorithm)) {
			String os = System.getProperty("os.name");
			String arch = System.getProperty("os.arch");
			// The fixed algorithm is used only when no property is set on HP-UX ia64w. It is
			// written back so that later readers of the property see it.
			if("hp-ux".equalsIgnoreCase(os) && "ia64w".equalsIgnoreCase(arch)) {
				algorithm = "FIPS186_2usingSHA1";
				System.setProperty(algorithmKey, algorithm);
			}
		}
	}

	public static SecureRandom getSecureRandom() {
		SecureRandom secureRandom;
		try {
			if(Strings.isEmpty(algorithm)) {
				secureRandom = Entrust.getDefaultSecureRandomInstance();
			} else {
				secureRandom = SecureRandom.getInstance(algorithm,"Entrust");
			}
		} catch (Exception e) {
			// Any failure, such as an unknown algorithm or a missing provider, falls back to the
			// platform's default SecureRandom.
			secureRandom = new SecureRandom();
		}
		return secureRandom;
	}

	public void addNormalModeToProviders(){
		Initializer.getInstance().setProviders(1);
	}

}
