package com.wm.lang.ns.rsd;

/** Where a REST parameter is taken from, by the Swagger "in" value. */
public enum RESTParamSourceType {
	BODY("body"),
	QUERY("query"),
	PATH("path"),
	HEADER("header"),
	FORM("formData");

	private final String value;

	RESTParamSourceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The source of a Swagger "in" value, or null when there is none of that name. */
	public static RESTParamSourceType getSourceType(String in) {
		for (RESTParamSourceType t : values()) {
			if (t.value.equals(in))
				return t;
		}
		return null;
	}
}
