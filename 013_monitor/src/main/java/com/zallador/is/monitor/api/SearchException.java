/*
 * A search-specific MonitorException. Each constructor forwards to the parent, and each override
 * returns the same inherited field.
 */
package com.zallador.is.monitor.api;

/**
 * Exception from the search method or any method that it calls.
 *
 */
public class SearchException extends MonitorException {

	public SearchException(String msg) {
		super(msg);
	}

	public SearchException(String msg, Throwable e) {
		super(msg, e);
	}

	public SearchException(String resourceKey, Object[] subs) {
		// This delegates with no cause, just as MonitorException does.
		this(resourceKey, subs, null);
	}

	public SearchException(String resourceKey, Object[] subs, Throwable e) {
		super(resourceKey, subs, e);
	}

	@Override
	public String getBundleKey() {
		return bundleKey;
	}

	@Override
	public Object[] getSubs() {
		return subs;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
