package com.wm.util;

/**
 * This class contains security utility methods. Some methods are invoked
 * by classes in the security area but not from within IS. Thus, the method
 * is public but not documented. 
 */
public class SecurityUtil
{
	// set flag to signal that the jce unlimited policies are not found
	private static boolean isJCEUnlimitedPolicyFound = false;

	/**
	 * Returned by getFipsProvider when FIPS mode is off or when no provider property is set.
	 */
	static String DEFAULT_PROVIDER = "Entrust"; // the default FIPS provider

	/**
	 * Return the name of the default or administrator specified FIPS compliant security provider.
	 * <pre>
	 * If the 'FIPS' mode is enabled via the JVM system property <b>watt.security.fips.mode</b>
	 *     if a value for the 'provider' is given via the JVM system property <b>watt.security.fips.provider</b>
	 *     	   use that value as the provider
	 * otherwise
	 *     use the default Entrust security provider.     
	 * </pre>
	 * @return Name of FIPS security provider
	 */
	public static String getFipsProvider()
	{
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// Any other value, or no value, falls through to the default provider.
		if (Boolean.getBoolean("watt.security.fips.mode"))
		{
			String provider = System.getProperty("watt.security.fips.provider");
			if (provider != null)
			{
				// Surrounding whitespace is dropped, so " X " yields "X".
				String prov = provider.trim();
				if (prov.length() > 0)
				{
					return prov;
				}
			}
		}

		return DEFAULT_PROVIDER;
	}

	/**
	 * Return whether FIPS mode is enabled or not.
	 * <pre>
	 * FIPS mode is enabled if the system property 'watt.security.fips.mode' is set.
	 * </pre>
	 * @return true if FIPS mode is enabled
	 */
	public static boolean isInFipsMode()
	{
		return Boolean.getBoolean("watt.security.fips.mode");
	}
	
	// method to fetch the status whether the jce unlimited policies are found
	public static boolean isJCEUnlimitedPolicyFound()
	{
		return isJCEUnlimitedPolicyFound;
	}
	
	/**
	 * set whether the jce unlimited policies are found
	 * @param isJCEFound
	 */
	public static void setJCEUnlimitedPolicyFound( boolean isJCEFound )
	{
		isJCEUnlimitedPolicyFound = isJCEFound;
	}

	// set once checkAndSetLocalDev has run; secureLocalDev holds its outcome
	private static boolean localDevSet = false;
	private static boolean secureLocalDev = false;

	/**
	 * Return whether checkAndSetLocalDev has run.
	 */
	public static boolean isLocalDevSet()
	{
		return localDevSet;
	}

	/**
	 * Record whether the given URL is reached in secure local development: the JVM system property
	 * <b>watt.security.secureLocalDev</b> is true and the URL points at this machine.
	 * @param url URL about to be called
	 */
	public static void checkAndSetLocalDev(String url)
	{
		secureLocalDev = isSecureLocalDev(url);
		localDevSet = true;
	}

	/**
	 * Return the outcome of the last checkAndSetLocalDev.
	 */
	public static boolean isSecureLocalDev()
	{
		return secureLocalDev;
	}

	/**
	 * Return whether secure local development applies to the given URL: the JVM system property
	 * <b>watt.security.secureLocalDev</b> is true and the URL's host is a loopback address.
	 * @param url URL about to be called
	 */
	public static boolean isSecureLocalDev(String url)
	{
		if (url == null || !Boolean.getBoolean("watt.security.secureLocalDev"))
		{
			return false;
		}
		try
		{
			String host = new java.net.URI(url).getHost();
			return host != null && java.net.InetAddress.getByName(host).isLoopbackAddress();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Return whether certificates of the cloud connection are trusted by default, set by the JVM
	 * system property <b>watt.security.ilive.trustByDefault</b>.
	 */
	public static boolean isIliveTrustByDefault()
	{
		return Boolean.getBoolean("watt.security.ilive.trustByDefault");
	}

	/**
	 * Return whether the server runs as a cloud runtime, set by the JVM system property
	 * <b>watt.server.cloudRuntime</b>.
	 */
	public static boolean isCloudRuntime()
	{
		return Boolean.getBoolean("watt.server.cloudRuntime");
	}
}
