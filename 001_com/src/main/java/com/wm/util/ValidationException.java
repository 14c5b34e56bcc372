package com.wm.util;

/**
 * A value that fails a check; its message comes from the bundle class under the key, with the
 * arguments filled in.
 */
public class ValidationException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public ValidationException(Class<?> bundleClass, String bundleKey, String sourceId, Object... subs) {
		super(bundleClass, bundleKey, sourceId, subs);
	}

	public ValidationException(Throwable t) {
		super(t);
	}
}
