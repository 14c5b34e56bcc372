package com.wm.lang.ns.rsd;

/**
 * How the values of an array parameter are joined in one string, by the Swagger names. The value
 * is the regular expression that splits them.
 */
public enum CollectionFormat {
	csv(","),
	ssv(" "),
	tsv("\t"),
	pipes("\\|"),
	multi(",");

	private final String value;

	CollectionFormat(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
