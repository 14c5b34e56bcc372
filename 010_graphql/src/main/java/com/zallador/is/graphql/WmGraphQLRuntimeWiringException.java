/*
 * Unchecked exception with message, cause and message-plus-cause constructors; unlike
 * WmGraphQLRuntimeException it keeps the default toString, which prefixes the class name.
 */
package com.zallador.is.graphql;

/**
 * Runtime exception thrown when the GraphQL runtime wiring fails.
 */
public class WmGraphQLRuntimeWiringException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public WmGraphQLRuntimeWiringException(String message, Throwable innerException) {
		super(message, innerException);
	}

	public WmGraphQLRuntimeWiringException(String message) {
		super(message);
	}
	
	public WmGraphQLRuntimeWiringException(Throwable throwable) {
		super(throwable);
	}
}
