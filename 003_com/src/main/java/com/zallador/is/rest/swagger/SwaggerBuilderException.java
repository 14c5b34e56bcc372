package com.zallador.is.rest.swagger;

/** Making, rolling back or refreshing the assets of a Swagger document failed. */
public class SwaggerBuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public SwaggerBuilderException(String message) {
		super(message);
	}

	public SwaggerBuilderException(Throwable cause) {
		super(cause);
	}
}
