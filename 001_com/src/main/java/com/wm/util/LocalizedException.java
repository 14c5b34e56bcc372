package com.wm.util;

/**
 * Base of the exceptions whose message can be given as plain text or taken from a cause;
 * subclasses that resolve their text from a message bundle override getMessage().
 */
public class LocalizedException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalizedException() {
		super();
	}

	public LocalizedException(String msg) {
		super(msg);
	}

	public LocalizedException(Throwable t) {
		super(t);
	}
}
