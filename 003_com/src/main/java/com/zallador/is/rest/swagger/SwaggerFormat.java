package com.zallador.is.rest.swagger;

/** The formats a Swagger document is served in, by the URL query that asks for them. */
public enum SwaggerFormat {
	JSON("json"), YAML("yaml");

	private final String value;

	SwaggerFormat(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
