/*
 * Holds either a plain message or a resource key with substitution values. For a resource key, the
 * text is formatted once, at construction, by Utils.processorErrorMessage and stored, and
 * getMessage returns that stored text.
 */
package com.zallador.is.monitor.api;

import com.zallador.is.monitor.lucene.Utils;
import com.wm.util.LocalizedException;

/**
 * Base exception for all the monitor exceptions.
 */
public class MonitorException extends LocalizedException  
{
	public String bundleKey;
	public Object[]subs;
	public String message;

	/**
	 * With a plain message, bundleKey and subs stay null.
	 */
	public MonitorException(String msg) {
		this.message = msg;
	}

	public MonitorException(String msg, Throwable e) {
		super(e);
		this.message = msg;
	}

	public MonitorException(String resourceKey, Object[] subs) {
		this(resourceKey, subs, null);
	}

	public MonitorException(String resourceKey, Object[] subs, Throwable e) {
		super(e);
		this.bundleKey = resourceKey;
		this.subs = subs;
		// Formatting happens here and not in getMessage, so later changes to subs do not alter the
		// message.
		this.message = Utils.processorErrorMessage(resourceKey, subs);
	}

	public String getBundleKey() {
		return bundleKey;
	}

	public Object[] getSubs() {
		return subs;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
