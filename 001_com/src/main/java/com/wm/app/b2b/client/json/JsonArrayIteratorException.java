package com.wm.app.b2b.client.json;

import com.wm.util.LocalizedRuntimeException;

/**
 * Unchecked, so callers need not declare it. The bundle forms pass a resource key and substitution
 * values on for a localized message.
 */
public class JsonArrayIteratorException extends LocalizedRuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonArrayIteratorException() {
		super();
	}

	/**
	 * @param msg
	 */
	public JsonArrayIteratorException(String msg) {
		super(msg);
	}

	/**
	 * @param bundleClass
	 * @param bundleKey
	 * @param sourceId
	 * @param sub1
	 */
	public JsonArrayIteratorException(Class bundleClass, String bundleKey, String sourceId, String sub1) {
		super(bundleClass, bundleKey, sourceId, sub1);
	}

	/**
	 * @param bundleClass
	 * @param bundleKey
	 * @param sourceId
	 */
	public JsonArrayIteratorException(Class bundleClass, String bundleKey, String sourceId) {
		super(bundleClass, bundleKey, sourceId);
	}

	/**
	 * @param bundleClass
	 * @param bundleKey
	 * @param sourceId
	 * @param subs
	 */
	public JsonArrayIteratorException(Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
		super(bundleClass, bundleKey, sourceId, subs);
	}

}
