package com.zallador.is.util;

/**
 * Converts loosely typed values, as read from configuration documents, to the type a caller needs.
 * Numbers convert directly and text is parsed; a null value gives null or the given default.
 */
public class DataConverter {

	private DataConverter() {
	}

	public static String getAsString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Returns null when the value is null or its text is empty.
	 */
	public static String getAsNonEmptyString(Object value) {
		String text = getAsString(value);
		return (text == null || text.isEmpty()) ? null : text;
	}

	public static Integer getAsInteger(Object value) {
		return getAsInteger(value, null);
	}

	/**
	 * Text that is not a whole number gives the default.
	 */
	public static Integer getAsInteger(Object value, Integer defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Text that is not a whole number throws NumberFormatException.
	 */
	public static Long getAsLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? null : Long.valueOf(value.toString().trim());
	}

	/**
	 * Text other than true or false, in any case, gives the default.
	 */
	public static boolean getAsBoolean(Object value, boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String text = getAsString(value);
		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		return defaultValue;
	}
}
