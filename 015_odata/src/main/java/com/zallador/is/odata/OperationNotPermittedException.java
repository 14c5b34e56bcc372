package com.zallador.is.odata;

/**
 * Application specific exception thrown for OData operations not permitted on
 * the OData elements. A situation where an operation cannot be performed. eg.
 * delete the ODataProperty for an entity when the entity has PropertyKeys
 *
 *
 */
public class OperationNotPermittedException extends ODataException {

	/**
	 * Contructor
	 * 
	 * @param msg
	 *            Exception message
	 */
	public OperationNotPermittedException(String msg) {
		super(msg);
	}

	/**
	 * Constructor
	 * 
	 * @param ex
	 *            Exception
	 */
	public OperationNotPermittedException(Exception ex) {
		// Delegates to ODataException, so the wrapped exception's message becomes this message and
		// the exception is kept as the cause.
		super(ex);
	}

}
