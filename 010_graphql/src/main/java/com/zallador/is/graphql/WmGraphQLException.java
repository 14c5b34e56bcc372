/*
 * Checked exception for GraphQL failures, carrying a message, a wrapped cause, or both.
 */
package com.zallador.is.graphql;

public class WmGraphQLException extends Exception {

	private static final long serialVersionUID = 1L;

	public WmGraphQLException(String message, Exception innerException) {
		super(message, innerException);
	}

	public WmGraphQLException(String message) {
		super(message);
	}
	
	public WmGraphQLException(Exception innerException) {
		super(innerException);
	}
}
