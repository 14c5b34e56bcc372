/*
 * Maps the untrusted-chain message to key "1" for ResourceBundle lookups by key.
 */
package com.wm.security.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of certificate checks.
 */
public class CertificateExceptionBundle extends B2BListResourceBundle {

	/**
	 * Lookups must pass the string "1", not the int 1.
	 */
	public static final String CERT_ERROR_IN_CHAIN = String.valueOf(1);

	private static final Object[][] contents = {
			{ CERT_ERROR_IN_CHAIN, "The certificate chain is not trusted." } };

	protected Object[][] getContents() {
		return contents;
	}
}
