package com.wm.lang.ns.rsd;

/**
 * The data type of a REST parameter: a Swagger type ("string", "integer", ...) together with its
 * format, and the Java type a request value is converted to.
 */
public enum RESTParamType {
	STRING("string", null),
	DATE("string", "date"),
	DATE_TIME("string", "date-time"),
	BOOLEAN("boolean", null),
	INT("integer", null),
	INTEGER("integer", "int32"),
	LONG("integer", "int64"),
	DECIMAL("number", null),
	FLOAT("number", "float"),
	DOUBLE("number", "double"),
	FILE("file", null),
	OBJECT("object", null),
	REFERENCE("ref", null);

	private final String type;
	private final String format;

	RESTParamType(String type, String format) {
		this.type = type;
		this.format = format;
	}

	/** The Swagger type name. */
	public String getType() {
		return type;
	}

	/** The Swagger format, or null when the type has none. */
	public String getFormat() {
		return format;
	}

	/**
	 * The parameter type of a Swagger type and format. A format that the type does not know gives
	 * the type's plain constant; an unknown or null type gives OBJECT.
	 */
	public static RESTParamType getRestParamType(String type, String format) {
		RESTParamType plain = null;
		for (RESTParamType t : values()) {
			if (t.type.equals(type)) {
				if (format != null && format.equals(t.format))
					return t;
				if (t.format == null && plain == null)
					plain = t;
			}
		}
		return plain != null ? plain : OBJECT;
	}
}
