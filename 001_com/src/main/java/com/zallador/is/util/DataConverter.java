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

	/**
	 * The value as the given type: text, numbers and booleans are converted, any other value is
	 * given when it is of that type; the default otherwise.
	 */
	public static Object getAsType(Class<?> type, Object value, Object defaultValue) {
		Object result = null;
		if (value == null) {
			result = null;
		} else if (type.isInstance(value)) {
			result = value;
		} else if (type == String.class) {
			result = getAsString(value);
		} else if (type == Boolean.class) {
			String text = value.toString().trim();
			result = "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
		} else if (type == Integer.class) {
			result = getAsInteger(value, null);
		} else if (type == Long.class || type == Number.class) {
			try {
				result = getAsLong(value);
			} catch (NumberFormatException e) {
				result = null;
			}
		}
		return result == null ? defaultValue : result;
	}

	/** An IData as it is, a map as an IData holding its entries; null otherwise. */
	public static com.wm.data.IData getAsIData(Object value) {
		if (value instanceof com.wm.data.IData) {
			return (com.wm.data.IData) value;
		}
		if (value instanceof java.util.Map) {
			@SuppressWarnings("unchecked")
			java.util.Map<String, ?> map = (java.util.Map<String, ?>) value;
			return new com.zallador.util.IDataMap(map).getIData();
		}
		return null;
	}

	/** An array whose elements are IData (or maps); null for any other value. */
	public static com.wm.data.IData[] getAsIDataArray(Object value) {
		if (value instanceof com.wm.data.IData[]) {
			return (com.wm.data.IData[]) value;
		}
		if (!(value instanceof Object[])) {
			return null;
		}
		Object[] in = (Object[]) value;
		com.wm.data.IData[] out = new com.wm.data.IData[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = getAsIData(in[i]);
			if (out[i] == null && in[i] != null) {
				return null;
			}
		}
		return out;
	}

	/** An array's elements as text, a single value as a one-element array; null for null. */
	public static String[] getAsStringArray(Object value) {
		if (value == null || value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof Object[]) {
			Object[] in = (Object[]) value;
			String[] out = new String[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = getAsString(in[i]);
			}
			return out;
		}
		return new String[] { value.toString() };
	}
}
