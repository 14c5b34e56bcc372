/*
 * Static helpers that check raw strings and read typed, checked values out of an IDataMap by key.
 * Every failure is a ValidationException built from a ValidationExceptionBundle message key, with
 * the parameter's key or display name passed as a message argument. The typed getters for int,
 * short, boolean, double, float, char, long and byte each come in two forms. The required form
 * throws on a null, empty or wrongly typed entry, and the default form returns the caller's
 * default for a missing or blank entry. Both forms accept the boxed type as is or a String, which
 * they pass to a parsing overload that maps any parse failure to one message key. The class keeps
 * no state beyond three pattern constants, so calls may come in any order.
 */
package com.wm.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationsUtil {

	/**
	 * A regex character class of punctuation and symbol characters, meant as the regularExp
	 * argument of validateForSpecialChars, where a single matching character anywhere in the value
	 * fails the check.
	 */
	public static final String SPECIAL_CHARACTERS_ONLY_REGEX = "[-#&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * The same character class as SPECIAL_CHARACTERS_ONLY_REGEX with a space added, so a value
	 * containing a blank also fails when this pattern is used.
	 */
	public static final String REMOTE_SERVER_ALIAS_REGEX = "[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Matches a whole value that starts with one or more ASCII letters, followed by any mix of
	 * letters, digits, underscores and spaces; "a1 b" matches, while "1a", "_a" and "" do not.
	 */
	public static final String NAME_WITH_SPACE_REGEX = "^[a-zA-Z]{1,}[0-9a-zA-Z_ ]{0,}$";

	/**
	 * replaceFirst removes the first match of regularExp, so the result differs from value exactly
	 * when at least one match exists; that difference is the failure test. On success the returned
	 * string equals value. A null value fails with a NullPointerException before any check, and
	 * charSet is only passed into the message.
	 */
	public static String validateForSpecialChars(String paramKey, String value, String regularExp, String charSet)
			throws ValidationException {

		String result = value.replaceFirst(regularExp, "");
		if (!value.equals(result)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "", paramKey, charSet);
		}
		return result;
	}

	/**
	 * The limit is inclusive: with maxLen 5, "abcde" passes and "abcdef" fails. Length is counted
	 * in UTF-16 chars, and value must not be null.
	 */
	public static String validateForLength(String paramKey, String value, int maxLen) throws ValidationException {
		int length = value.length();
		if (length > maxLen) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_LENGTH, "", paramKey, maxLen);

		}
		return value;

	}

	/**
	 * Null is checked first so that validateForEmpty never calls length() on a null reference.
	 */
	public static String validateForNullAndEmpty(String paramKey, String value) throws ValidationException {
		validateForNull(paramKey, value);
		validateForEmpty(paramKey, value);
		return value;
	}

	public static String validateForNull(String paramKey, String value) throws ValidationException {
		if (value == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL,
					"", paramKey);
		}
		return value;
	}

	/**
	 * Only a zero-length string fails; a string of blanks such as "  " passes here, unlike
	 * isNullOREmpty.
	 */
	public static String validateForEmpty(String paramKey, String value) throws ValidationException {
		if (value.length() == 0) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_EMPTY,
					"", paramKey);
		}
		return value;
	}
		
		/**
		 * The value is trimmed before parsing, so " 42 " gives 42. Any parse failure, including a
		 * null value or a number outside int range such as "3000000000", becomes
		 * ERROR_NOT_AN_INTEGER.
		 */
		public static int getInteger(String paramKey, String value) throws ValidationException {
			try {
				return Integer.parseInt(value.trim());
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", paramKey);
			}
		}

		/**
		 * A null or blank strValue returns defaultValue. Unlike the two-argument overload, the
		 * text is not trimmed, so " 42 " reaches Integer.parseInt unchanged and is reported as not
		 * an integer.
		 */
		public static int getInteger(String paramKey, String strValue, int defaultValue) throws ValidationException {
			if (isNullOREmpty(strValue)) {
				return defaultValue;
			}

			try {
				return Integer.parseInt(strValue);
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", paramKey);
			}
		}

		/**
		 * An Integer entry is unboxed directly. A String entry must be non-empty by length and is
		 * then trimmed and parsed, so "  " passes the empty check but fails the parse. Any other
		 * type, such as a Long, gives ERROR_INVALID_PARAM_TYPE.
		 */
		public static int getInteger(IDataMap map, String paramKey) throws ValidationException {
			Object o = map.get(paramKey);
			validateObjectForNull(paramKey, o);
			if (o instanceof Integer) {
				return (int) o;
			} else if (o instanceof String){
				String strValue = (String) o;
				validateForEmpty(paramKey, strValue);
				return getInteger(paramKey, strValue);
			}
			else{
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
			}
		}

		/**
		 * A missing entry or a blank string returns defaultValue. The blank check trims, so "   "
		 * also yields the default. A non-blank string is trimmed and parsed, and a non-Integer,
		 * non-String entry still throws a type error.
		 */
		public static int getInteger(IDataMap map, String paramKey, int defaultValue) throws ValidationException {

			Object objVal = map.get(paramKey);
			if(isNull(objVal)){
				return defaultValue;
			}
			if(objVal instanceof Integer){
				return (Integer)objVal;
			}
			else if(objVal instanceof String){
				String strValue = (String) objVal;
				if(isEmpty(strValue)){
					return defaultValue;
				}

				return getInteger(paramKey, strValue);
			}
			else{
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
			}
		}

		/**
		 * The range check is inclusive on both ends: with min 1 and max 10, a stored 10 passes and
		 * 11 fails.
		 */
		public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max) throws ValidationException {
			int value = getInteger(map, paramKey);
			return getIntegerInRange(paramKey, value, min, max);
		}

		/**
		 * The value is read under paramKey, but any range error names paramDisplayName. Null,
		 * empty and type errors from getInteger still name paramKey.
		 */
		public static int getIntegerInRange(IDataMap map, String paramKey, String paramDisplayName, int min, int max) throws ValidationException {
			int value = getInteger(map, paramKey);
			return getIntegerInRange(paramDisplayName, value, min, max);
		}

		/**
		 * When the entry is missing or blank, defaultValue itself goes through the range check, so
		 * a default outside [min, max] makes the call throw.
		 */
		public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max, int defaultValue)
				throws ValidationException {
			int value = getInteger(map, paramKey, defaultValue);
			return getIntegerInRange(paramKey, value, min, max);
		}

		/**
		 * The min and max bounds are passed into the ERROR_NOT_IN_RANGE message so it can show the
		 * allowed interval.
		 */
		private static int getIntegerInRange(String paramKey, int value, int min, int max) throws ValidationException {
			if (min <= value && value <= max) {
				return value;
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_IN_RANGE, "", paramKey, min, max);
			}
		}

		/**
		 * Blank strings count as empty because of the trim: null, "" and " \t" all return true,
		 * while " a " returns false.
		 */
		public static boolean isNullOREmpty(String value) {
			if (value == null) {
				return true;
			}
			if (value.trim().length() == 0) {
				return true;
			}
			return false;
		}

		/**
		 * The key doubles as the display name in error messages.
		 */
		public static String getString(IDataMap map, String paramKey) throws ValidationException {
			return getString(map, paramKey, paramKey);
		}

		/**
		 * getObject guarantees a non-null String, and the blank check then rejects "" and "  "
		 * with ERROR_PARAM_EMPTY. The returned string is not trimmed.
		 */
		public static String getString(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
			String result = (String) getObject(map, paramKey, paramDisplayName, String.class);
			if (isNullOREmpty(result)) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramDisplayName);
			}
			return result;
		}

		/**
		 * When getAsString yields null or a blank string, defaultValue is returned as is, and that
		 * default may itself be null.
		 */
		public static String getString(IDataMap map, String paramKey, String paramDisplayName, String defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			String strValue = map.getAsString(paramKey);
			if (isNullOREmpty(strValue)) {
				return defaultValue;
			}

			return strValue;
		}

		public static IData getIData(IDataMap map, String paramKey) throws ValidationException {
			return getIData(map, paramKey, paramKey);
		}

		/**
		 * Only a null result from getAsIData is an error here, reported under the display name,
		 * which falls back to paramKey when null.
		 */
		public static IData getIData(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			IData value = map.getAsIData(paramKey);
			if (isNull(value)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
			}

			return value;
		}

		/**
		 * A missing entry and an entry of any type other than IData[] both return defaultValue
		 * quietly. An empty IData[] is returned as is and is not replaced by the default.
		 */
		public static IData[] getIDataArray(IDataMap map, String paramKey, String paramDisplayName, IData[] defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object value = map.get(paramKey);
			if (isNull(value) || !( value instanceof IData[] )) {
				return defaultValue;
			}

			return (IData[]) value;
		}

		public static IData[] getIDataArray(IDataMap map, String paramKey) throws ValidationException {
			return getIDataArray(map, paramKey, paramKey);
		}

		/**
		 * A missing entry gives ERROR_PARAM_NULL and an entry of another type gives
		 * ERROR_IDATA_ARRAY. An empty array is accepted and returned.
		 */
		public static IData[] getIDataArray(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object value = map.get(paramKey);
			if (isNull(value)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
			}
			if (!( value instanceof IData[] )) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_IDATA_ARRAY, "", paramDisplayName);
			}

			return (IData[]) value;
		}

		public static IData getIData(IDataMap map, String paramKey, String paramDisplayName, IData defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			IData value = map.getAsIData(paramKey);
			if (isNull(value)) {
				return defaultValue;
			}

			return value;
		}

		private static boolean isNull(Object value) {
			if (value == null) {
				return true;
			}
			return false;
		}

		/**
		 * Same test as isNullOREmpty: null or blank after trimming counts as empty.
		 */
		private static boolean isEmpty(String value) {
			if (isNull(value)) {
				return true;
			}
			if (value.trim().length() == 0) {
				return true;
			}
			return false;
		}

		/**
		 * This method always throws and never returns normally. A ValidationException is rethrown
		 * as the same instance so its message key is kept, and any other Throwable is wrapped.
		 */
		public static void throwAsValidationException(Throwable th) throws ValidationException {
			if (th instanceof ValidationException) {
				throw (ValidationException) th;
			}
			throw new ValidationException(th);
		}

		public static Object getObject(IDataMap map, String paramKey, Class clazz)
				throws ValidationException {
			return getObject(map, paramKey, paramKey, clazz);
		}

		/**
		 * The checks run in a fixed order: null, then clazz.isInstance, then, for array classes
		 * only, a length check. An empty array fails with ERROR_PARAM_EMPTY, and that error names
		 * paramKey rather than paramDisplayName.
		 */
		public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz)
				throws ValidationException {
			Object obj = map.get(paramKey);
			if (obj == null) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
			}
			if (!clazz.isInstance(obj)) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());
			}
			if (clazz.isArray()) {
				Object[] objArray = (Object[]) obj;
				if (objArray.length == 0) {
					throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
				}
			}

			return obj;
		}

		/**
		 * A null entry or an empty array entry returns defaultValue, but an entry of the wrong
		 * type still throws. For example, with clazz String[].class, an empty String[] gives the
		 * default and an Integer gives a type error.
		 */
		public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz,
				Object defaultValue) throws ValidationException {
			Object obj = map.get(paramKey);
			if (obj == null) {
				return defaultValue;
			}
			if (!clazz.isInstance(obj)) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());
			}
			if (clazz.isArray()) {
				Object[] objArray = (Object[]) obj;
				if (objArray.length == 0) {
					return defaultValue;
				}
			}

			return obj;
		}
		
		/**
		 * Unlike the overload that also takes a display name, this one has no array-length check,
		 * so an empty array of the right type is returned rather than the default.
		 */
		public static Object getObject(IDataMap map, String paramKey, Class clazz,
				Object defaultValue) throws ValidationException {
			Object obj = map.get(paramKey);
			if (obj == null) {
				return defaultValue;
			}
			if (!clazz.isInstance(obj)) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, clazz.getSimpleName());
			}
			return obj;
		}
		
		/**
		 * Only presence is checked; the entry may be of any type.
		 */
		public static Object getObject(IDataMap map, String paramKey) throws ValidationException {
			Object obj = map.get(paramKey);
			if (obj == null) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
			}
			return obj;
		}

		public static Object getObject(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {
			Object obj = map.get(paramKey);
			if (obj == null) {
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
			}
			return obj;
		}

		public static boolean validateEmail(String paramKey, String value) throws ValidationException {
			validateForNullAndEmpty(paramKey, value);
			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(value);
			if(!matcher.matches()){
				throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_AN_EMAIL, "", value, paramKey);
			}
			if (value.length() > 255) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_EMAIL_TOO_LONG,
						 "", value);
			}

			return true;

		}
		/**
		 * A null or blank value always fails, even if validValues contains "" or null. Matching is
		 * case-sensitive, so "abc" does not match "ABC". The error lists the allowed values in
		 * List.toString form, such as "[A, B]".
		 */
		public static void validateStringExistsInList(String paramKey, String paramDisplayName, String value,
				String[] validValues) throws ValidationException {
			if (!isNullOREmpty(value)) {
				for (String validValue : validValues) {
					if (value.equals(validValue)) {
						return;
					}
				}
			}
			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_INVALID_VALID_VALUE, "", paramDisplayName, value,
					Arrays.asList(validValues).toString());
		}

		/**
		 * Like validateForNull, but it takes any Object and returns nothing.
		 */
		public static void validateObjectForNull(String paramKey, Object value) throws ValidationException {
			if (value == null) {
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL,
						 "", paramKey);
			}
		}

		/**
		 * The null error names paramKey, while the empty, parse and type errors name the display
		 * name. A String entry is trimmed before parsing through getInteger(String, String).
		 */
		public static int getInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramKey, o);
			if (o instanceof Integer) {
				return (int) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getInteger(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Integer.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue without any further checks. A non-blank
		 * String is trimmed and parsed, and a boxed type other than Integer is a type error.
		 */
		public static int getInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Integer) {
				return (Integer) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getInteger(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Integer.class.getSimpleName());
			}
		}

		/**
		 * Only a Short or a String is accepted; an Integer entry holding a small value is still a
		 * type error.
		 */
		public static short getShort(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Short) {
				return (short) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getShort(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Short.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. A non-blank String goes through
		 * Short.parseShort untrimmed, so " 5" fails.
		 */
		public static short getShort(IDataMap map, String paramKey, String paramDisplayName, short defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Short) {
				return (Short) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getShort(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Short.class.getSimpleName());
			}
		}

		/**
		 * Short.parseShort does not trim, and it rejects values outside -32768..32767. For
		 * example, "40000" gives ERROR_NOT_A_SHORT.
		 */
		public static short getShort(String paramDisplayName, String strValue) throws ValidationException {
			try {
				return Short.parseShort(strValue);
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", paramDisplayName);
			}
		}

		/**
		 * A Boolean entry is returned as is. A non-empty String must read "true" or "false" in any
		 * case, so "TRUE" gives true, while "yes" and "1" throw.
		 */
		public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;
			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Boolean) {
				return (boolean) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getBoolean(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Boolean.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. Other text goes through
		 * getBoolean(String, String) and is not trimmed, so " true" is rejected.
		 */
		public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName, boolean defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Boolean) {
				return (Boolean) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getBoolean(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Boolean.class.getSimpleName());
			}
		}

		public static boolean getBoolean(String paramDisplayName, String strValue) throws ValidationException {
			try {
				// Only "true" or "false", in any case, is accepted; any other text such as "yes"
				// or "1" is reported as ERROR_NOT_A_BOOLEAN.
				if (!"true".equalsIgnoreCase(strValue) && !"false".equalsIgnoreCase(strValue)) {
					// This exception is caught by the catch below and replaced by one with the
					// same message key, so the caller sees ERROR_NOT_A_BOOLEAN either way.
					throw new ValidationException(ValidationExceptionBundle.class,
							ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, "", paramDisplayName);
				}
				return Boolean.parseBoolean(strValue);
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, "", paramDisplayName);
			}
		}

		/**
		 * Only a Double or a String is accepted; an Integer or Float entry is a type error rather
		 * than being widened.
		 */
		public static double getDouble(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;
			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Double) {
				return (double) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getDouble(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Double.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. A non-blank String is parsed and must
		 * give a finite number.
		 */
		public static double getDouble(IDataMap map, String paramKey, String paramDisplayName, double defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Double) {
				return (Double) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getDouble(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Double.class.getSimpleName());
			}
		}

		/**
		 * Double.parseDouble accepts "NaN" and "Infinity" and turns overflowing text such as
		 * "1e400" into infinity. The check after parsing rejects all of these, and its throw is
		 * caught and rethrown with the same key. A null strValue also ends as ERROR_NOT_A_DOUBLE.
		 */
		public static double getDouble(String paramDisplayName, String strValue) throws ValidationException {
			try {
				Double d = Double.parseDouble(strValue);
				if (Double.isInfinite(d) || Double.isNaN(d)) {
					throw new ValidationException(ValidationExceptionBundle.class,
							ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", paramDisplayName);
				}
				return d;
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", paramDisplayName);
			}
		}

		/**
		 * Only a Float or a String is accepted; a Double entry is a type error.
		 */
		public static float getFloat(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Float) {
				return (float) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getFloat(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Float.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. A non-blank String is parsed as a float
		 * and must be finite.
		 */
		public static float getFloat(IDataMap map, String paramKey, String paramDisplayName, float defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Float) {
				return (Float) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getFloat(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Float.class.getSimpleName());
			}
		}

		/**
		 * Float range is narrower than double, so "1e39" parses to infinity and is rejected, while
		 * "1e38" is accepted. NaN and infinite results throw inside the try and are rethrown as
		 * ERROR_NOT_A_FLOAT.
		 */
		public static float getFloat(String paramDisplayName, String strValue) throws ValidationException {
			try {
				Float f = Float.parseFloat(strValue);
				if (Float.isInfinite(f) || Float.isNaN(f)) {
					throw new ValidationException(ValidationExceptionBundle.class,
							ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", paramDisplayName);
				}
				return f;
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", paramDisplayName);
			}
		}

		/**
		 * A Character entry is returned directly. A String entry must hold exactly one char, so
		 * "a" gives 'a', while "ab" fails.
		 */
		public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Character) {
				return (char) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getCharacter(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Character.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry, including " ", returns defaultValue. Any other String must be
		 * exactly one char long.
		 */
		public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName, char defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Character) {
				return (Character) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getCharacter(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Character.class.getSimpleName());
			}
		}

		/**
		 * obj is cast to String, so a non-String argument fails with ClassCastException rather
		 * than a ValidationException. The two length tests together accept only length 1. A String
		 * holding a single character outside the Basic Multilingual Plane has length 2 and is
		 * rejected.
		 */
		public static char getCharacter(String paramDisplayName, Object obj) throws ValidationException {
			String strVal = (String) obj;
			if (strVal != null && strVal.length() <= 1 && strVal.length() != 0) {
				return strVal.charAt(0);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_CHAR, "", paramDisplayName);
			}
		}

		/**
		 * Only a Long or a String is accepted; an Integer entry is a type error rather than being
		 * widened.
		 */
		public static long getLong(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Long) {
				return (long) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getLong(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Long.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. A non-blank String goes through
		 * Long.parseLong untrimmed.
		 */
		public static long getLong(IDataMap map, String paramKey, String paramDisplayName, long defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Long) {
				return (Long) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getLong(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Long.class.getSimpleName());
			}
		}

		/**
		 * Long.parseLong does not trim and rejects values outside the long range. Any such
		 * failure, including a null strValue, becomes ERROR_NOT_A_LONG.
		 */
		public static long getLong(String paramDisplayName, String strValue) throws ValidationException {
			try {
				return Long.parseLong(strValue);
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_LONG, "", paramDisplayName);
			}
		}

		/**
		 * Only a Byte or a String is accepted; the string form must fit -128..127.
		 */
		public static byte getByte(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object o = map.get(paramKey);
			validateObjectForNull(paramDisplayName, o);
			if (o instanceof Byte) {
				return (byte) o;
			} else if (o instanceof String) {
				String strValue = (String) o;
				validateForEmpty(paramDisplayName, strValue);
				return getByte(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Byte.class.getSimpleName());
			}
		}

		/**
		 * A missing or blank entry returns defaultValue. A non-blank String must parse as a byte.
		 */
		public static byte getByte(IDataMap map, String paramKey, String paramDisplayName, byte defaultValue)
				throws ValidationException {

			paramDisplayName = paramDisplayName != null ? paramDisplayName : paramKey;

			Object objVal = map.get(paramKey);
			if (isNull(objVal)) {
				return defaultValue;
			}
			if (objVal instanceof Byte) {
				return (Byte) objVal;
			} else if (objVal instanceof String) {
				String strValue = (String) objVal;
				if (isEmpty(strValue)) {
					return defaultValue;
				}

				return getByte(paramDisplayName, strValue);
			} else {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName,
						Byte.class.getSimpleName());
			}
		}

		/**
		 * Byte.parseByte rejects text outside -128..127, so "200" gives ERROR_NOT_A_BYTE while
		 * "-128" is accepted.
		 */
		public static byte getByte(String paramDisplayName, String strValue) throws ValidationException {
			try {
				return Byte.parseByte(strValue);
			} catch (Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_BYTE, "", paramDisplayName);
			}
		}

		/**
		 * Zero counts as valid here; only negative values fail, so 0 passes and -1 gives
		 * ERROR_NOT_A_POSITIVE_INTEGER.
		 */
		public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			int val = getInteger(map, paramKey, paramDisplayName);
			if (val < 0) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName,
						Integer.class.getSimpleName());
			}
			return val;
		}

		/**
		 * The default also goes through the sign check, so a negative defaultValue makes a call
		 * with a missing entry throw.
		 */
		public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue)
				throws ValidationException {

			int val = getInteger(map, paramKey, paramDisplayName, defaultValue);
			if (val < 0) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName,
						Integer.class.getSimpleName());
			}
			return val;
		}

		/**
		 * Zero is rejected along with negative values: 1 passes, while 0 and -1 fail.
		 */
		public static int getPositiveNonZeroInteger(IDataMap map, String paramKey, String paramDisplayName)
				throws ValidationException {

			int val = getInteger(map, paramKey, paramDisplayName);
			if (val <= 0) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER, "", paramDisplayName,
						Integer.class.getSimpleName());
			}
			return val;
		}

		/**
		 * The comparison is strict, so equal values fail: (3, 5) passes, while (5, 5) and (6, 5)
		 * throw. The method returns true or throws, never false.
		 */
		public static boolean isValue1LessThanValue2(int value1, int value2, String paramDisplayName1,
				String paramDisplayName2) throws ValidationException {

			if (value1 >= value2) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, "", paramDisplayName1,
						paramDisplayName2);
			}

			return true;
		}

		/**
		 * Despite its name, this method passes when value is at or above limit and throws only
		 * when value is below it; with limit 10, 10 passes and 9 throws. The limit reaches the
		 * message as a string.
		 */
		public static boolean isValueLessThanMinLimit(int value, String paramDisplayName, int limit)
				throws ValidationException {

			if (value < limit) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_VAL_LESS_THAN_MIN_LIMIT, "", paramDisplayName, limit + "");
			}

			return true;
		}

		/**
		 * The method passes when value is at or below limit; with limit 10, 10 passes and 11
		 * throws.
		 */
		public static boolean isValueMoreThanMaxLimit(int value, String paramDisplayName, int limit)
				throws ValidationException {

			if (value > limit) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_VAL_MORE_THAN_MAX_LIMIT, "", paramDisplayName, limit + "");
			}

			return true;
		}

		/**
		 * Validates that a string value does not contain the URL-encoded CR or LF
		 * sequences "%0d" or "%0a".
		 * 
		 * @param fieldName describing field/object of the value. (Eg: userId).
		 * @param str       the string value that needs to be validated
		 */
		public static void checkForEndOfLineCharacters(final String fieldName, final String str)
				throws ValidationException {
			// String.matches must cover the whole string, hence the leading and trailing ".*". str
			// must be non-null. The flags make the hex digits case-insensitive and let "." span
			// line breaks.
			final String re = "(?is).*%0[ad].*";
			// For example, "a%0Db" and "%0a" both match and throw, while "%0b" and "%0" do not.
			if (str.matches(re)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, "", fieldName);
			}
		}

		/**
		 * An absent key fails with ERROR_PARAM_NULL. A present key mapped to null reaches
		 * value.toString(), and the resulting NullPointerException is caught and reported as
		 * ERROR_NOT_A_SHORT. The value is parsed from its toString form, so a String "12" and an
		 * Integer 12 are both accepted.
		 */
		public static short getRequiredShortParam(final IDataMap data, final String paramKey)
				throws ValidationException {

			if (!data.containsKey(paramKey)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
			}

			final Object value = data.get(paramKey);
			try {
				final Short val = Short.parseShort(value.toString());
				if (val >= 0) {
					// The arithmetic is done in int and yields the parsed value again, as in 7 - 1
					// + 1 = 7. The sign branch keeps the intermediate value inside int range.
					return (short) Math.addExact(Math.subtractExact(val, 1), 1);
				} else {
					return (short) Math.subtractExact(Math.addExact(val, 1), 1);
				}
			} catch (final Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", paramKey);
			}
		}

		/**
		 * An absent key returns null rather than throwing. A present value is parsed from its
		 * toString form, so a Long 5 is accepted as 5, while a Double 5.0 ("5.0") gives
		 * ERROR_NOT_AN_INTEGER.
		 */
		public static Integer getIntegerParam(final IDataMap data, final String paramKey) throws ValidationException {

			if (data.containsKey(paramKey)) {
				final Object value = data.get(paramKey);
				try {
					final Integer val = Integer.parseInt(value.toString());
					if (val >= 0) {
						// The sign branch picks subtract-then-add for non-negative values and
						// add-then-subtract for negative ones, so neither step can overflow. For
						// example, Integer.MAX_VALUE goes to MAX_VALUE - 1 and back, and
						// Integer.MIN_VALUE goes to MIN_VALUE + 1 and back. The result always
						// equals val.
						return Math.addExact(Math.subtractExact(val, 1), 1);
					} else {
						return Math.subtractExact(Math.addExact(val, 1), 1);
					}
				} catch (final Exception e) {
					throw new ValidationException(ValidationExceptionBundle.class,
							ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", paramKey);
				}
			}
			return null;
		}

		/**
		 * Like getIntegerParam, except that an absent key is an ERROR_PARAM_NULL failure instead
		 * of a null return. A present null value ends as ERROR_NOT_AN_INTEGER through the caught
		 * NullPointerException.
		 */
		public static int getRequiredIntegerParam(final IDataMap data, final String paramKey)
				throws ValidationException {

			if (!data.containsKey(paramKey)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
			}
			final Object value = data.get(paramKey);
			try {
				final Integer val = Integer.parseInt(value.toString());
				if (val >= 0) {
					// The value is returned unchanged; the sign branch keeps the intermediate step
					// within int range, as in getIntegerParam.
					return Math.addExact(Math.subtractExact(val, 1), 1);
				} else {
					return Math.subtractExact(Math.addExact(val, 1), 1);
				}
			} catch (final Exception e) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", paramKey);
			}
		}

		/** A tag may not contain a comma, since tags are stored joined by commas. */
		public static void validateTags(final String[] tags) throws ValidationException {
			// Null elements are skipped, but the array itself must be non-null. For example, {"a",
			// null, "b,c"} fails on "b,c", and the error always names "tags".
			for (final String tag : tags) {
				if (tag != null && tag.indexOf(',') >= 0) {
					throw new ValidationException(ValidationExceptionBundle.class,
							ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "", "tags");
				}
			}
		}

		/** A "since" version is an integer or a decimal number, such as "10" or "10.5". */
		public static void validateSince(final String since) throws ValidationException {
			// Only ASCII digits with at most one dot between digit runs are accepted. "10" and
			// "10.5" pass, while "10.", ".5", "-1", "10.5.1" and "" fail, as does null.
			if (since == null || !since.matches("\\d+(\\.\\d+)?")) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_INVALID_NUMBER, "", "since");
			}
		}
}
