package com.zallador.is.odata;

import java.text.MessageFormat;

/**
 * Application specific exception thrown for validations like name validation,
 * key Validation, etc.
 *
 *
 */
public class ValidationException extends Exception {
	/**
	 * getMessage returns this field; no constructor passes anything to super, so the superclass
	 * message stays null.
	 */
	protected String exceptionMessage;

	/**
	 * Constructor.
	 * 
	 * @param error
	 *            Exception message
	 */
	public ValidationException(String error) {
		exceptionMessage = error;
	}

	/**
	 * Constructor.
	 * 
	 * @param msg
	 *            Exception message
	 * @param params
	 *            Exception message parameters
	 */
	public ValidationException(String msg, Object[] params) {
		exceptionMessage = formatMessage(msg, params);
	}

	private String formatMessage(String msg, Object[] params) {
		if (null == params) {
			return msg;
		}
		// Null or empty params leave msg untouched.
		if (params.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			return mf.format(params);
		}
		return msg;
	}

	@Override
	public String getMessage() {
		return exceptionMessage;
	}
}
