package com.zallador.is.odata;

import java.text.MessageFormat;

/**
 * Application Runtime Exception for OData
 * <p>
 * Override {@link #getMessage()} to return a customized exception message - for
 * example, by extending this class and adding error logic within
 * {@link #getMessage()}.
 * 
 *
 */
public class ODataRuntimeException extends RuntimeException {

	/**
	 * getMessage returns this field, which the constructors fill instead of the superclass
	 * message.
	 */
	protected String exceptionMessage;

	/**
	 * Constructor.
	 * 
	 * @param msg
	 *            Exception message
	 * @param params
	 *            Exception message parameters
	 */
	public ODataRuntimeException(String msg, Object[] params) {
		exceptionMessage = formatMessage(msg, params);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg
	 *            Exception message
	 */
	public ODataRuntimeException(String msg) {
		exceptionMessage = msg;
	}

	private String formatMessage(String msg, Object[] params) {
		if (null == params) {
			return msg;
		}
		// MessageFormat runs only when there are parameters, so a message with literal braces or
		// quotes passes through unchanged when params is null or empty.
		if (params.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			return mf.format(params);
		}
		return msg;
	}

	/**
	 * Returns the exception message.
	 * <p>
	 * Note: Override this method to return a customized exception message,
	 * e.g. by extending this class and adding additional error logic within
	 * this method.
	 */
	@Override
	public String getMessage() {
		return exceptionMessage;
	}

}
