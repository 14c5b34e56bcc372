package com.zallador.is.odata;

/**
 * Application specific exception used by all OData operations.
 *
 *
 */
public class ODataException extends Exception {

	/**
	 * Constructs a new ODataException with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public ODataException(String msg) {
		super(msg);
	}

	/**
	 * Construct a new ODataException with an existing exceptions message and
	 * stack trace.
	 * 
	 * @param e
	 *            existing {@link Exception}
	 */
	public ODataException(Exception e) {
		// The wrapped exception is kept as the cause so its stack trace survives; its message,
		// possibly null, becomes this message.
		super(e.getMessage(), e);
	}
}
