package com.zallador.is.rest.openapi;

/** The formats an OpenAPI document is served in, by the query that asks for them. */
public enum OpenAPIFormat {
	JSON("json"), YAML("yaml");

	private final String value;

	OpenAPIFormat(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The format a URL query names ("json" or "yaml"), or null. */
	public static OpenAPIFormat getOpenAPIFormat(String query) {
		for (OpenAPIFormat f : values()) {
			if (f.value.equals(query))
				return f;
		}
		return null;
	}
}
