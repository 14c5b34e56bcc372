package com.wm.util;

import java.security.cert.CertificateException;
import java.util.ResourceBundle;

/** A certificate that fails a check, with its message taken from a bundle class under a key. */
public class LocalizedCertificateException extends CertificateException {

	private static final long serialVersionUID = 1L;

	public LocalizedCertificateException(Class<?> bundleClass, String bundleKey, String sourceId) {
		super(ResourceBundle.getBundle(bundleClass.getName()).getString(bundleKey));
	}
}
