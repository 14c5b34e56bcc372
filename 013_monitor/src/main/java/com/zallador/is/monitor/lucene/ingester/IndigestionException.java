/*
 * Ingestion failure that carries either a plain message or a resource-bundle key with substitution
 * values, and exposes the fields held by MonitorException.
 */
package com.zallador.is.monitor.lucene.ingester;

import com.zallador.is.monitor.api.MonitorException;

public class IndigestionException extends MonitorException {
	public IndigestionException(String message) {
		super(message);
	}

	public IndigestionException(String message, Throwable t) {
		super(message, t);
	}

	/**
	 * Same as the four-argument form, with no cause.
	 */
	public IndigestionException(String bundleKey, Object[] subs) {
		this(bundleKey, subs, null);
	}

	public IndigestionException(String bundleKey, Object[] subs, Throwable t) {
		super(bundleKey, subs, t);
	}

	public String getBundleKey() {
		return super.bundleKey;
	}

	public Object[] getSubs() {
		return super.subs;
	}

	public String getMessage() {
		return super.message;
	}
}
