/*
 * Unchecked counterpart of WmGraphQLException whose toString returns only the message, without the
 * class name that Throwable.toString adds.
 */
package com.zallador.is.graphql;

public class WmGraphQLRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WmGraphQLRuntimeException(String message, Throwable innerException) {
		super(message, innerException);
	}

	public WmGraphQLRuntimeException(String message) {
		super(message);
	}
	
	public WmGraphQLRuntimeException(Throwable throwable) {
		super(throwable);
	}
	
	@Override
	public String toString() {
		return this.getMessage();
	}
}
