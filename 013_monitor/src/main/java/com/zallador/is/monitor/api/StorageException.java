/*
 * A MonitorException raised when an event cannot be stored. Its overridden getters return the
 * bundle key, substitution arguments and message fields inherited from MonitorException.
 */
package com.zallador.is.monitor.api;

/**
 * Indicates a storage exception for an event
 *
 */
public class StorageException extends MonitorException {
	
	public StorageException(String message) {
		super(message);
	}
	
	public StorageException(String message, Throwable t) {
		super(message, t);
	}
	
	/**
	 * Bundle-key form without a cause, which passes a null cause to the full constructor.
	 */
	public StorageException(String bundleKey, Object subs[]) {
		this(bundleKey, subs, null);
	}
	
	public StorageException(String bundleKey, Object subs[], Throwable t) {
		super(bundleKey, subs, t);
	}
	
	@Override
	public String getBundleKey() {
		return super.bundleKey;
	}
	
	@Override
	public Object[] getSubs() {
		return super.subs;
	}
	
	@Override
	public String getMessage() {
		return super.message;
	}
}
