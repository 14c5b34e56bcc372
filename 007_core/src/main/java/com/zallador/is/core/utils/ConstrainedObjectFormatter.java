package com.zallador.is.core.utils;

import com.wm.formatter.FormatFactory;
import com.wm.formatter.UiFormatter;

import java.util.Date;
import java.util.Locale;

/**
 * This class provides access to the default formatters for the different object classes available in the wm formatter
 * class. It may be used for a simple value formatting operation where a formatter instance is not maintained.
 * A formatter is obtained from the FormatFactory on every method invocation.
 *
 */
public class ConstrainedObjectFormatter {

	/**
	 * Returns a formatted, string representation for theObjectToFormat using the instructions provided by the current
	 * Locale.
	 *
	 * @param theObjectToFormat
	 *            the object to format
	 *
	 * @return the formatted, string representation for this class' value.
	 */
	public static String getUiFormattedString(Object theObjectToFormat) {

		// Null input gives null, not an empty string.
		if (theObjectToFormat == null) {
			return null;
		}

		UiFormatter focusLostFormatter = null;

		// The default locale is read on every call, so a later Locale.setDefault takes effect
		// immediately.
		final Locale localToFormatTo = Locale.getDefault();

		try {

			// These types do not overlap, so branch order does not matter. Subclasses of Date also
			// take the Date branch.
			if (theObjectToFormat instanceof Byte) {
				focusLostFormatter = FormatFactory.getFormatterInstance(101,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Character) {
				focusLostFormatter = FormatFactory.getFormatterInstance(102,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Date) {
				focusLostFormatter = FormatFactory.getFormatterInstance(108,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Double) {
				focusLostFormatter = FormatFactory.getFormatterInstance(103,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Float) {
				focusLostFormatter = FormatFactory.getFormatterInstance(104,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Integer) {
				focusLostFormatter = FormatFactory.getFormatterInstance(105,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Long) {
				focusLostFormatter = FormatFactory.getFormatterInstance(106,
						localToFormatTo);
			} else if (theObjectToFormat instanceof Short) {
				focusLostFormatter = FormatFactory.getFormatterInstance(107,
						localToFormatTo);
			} else {
				// Return toString() for all other cases.
				return theObjectToFormat.toString();
			}

			// Any exception from the factory or the formatter, including a null formatter, falls
			// back to toString() instead of propagating.
			return focusLostFormatter.format(theObjectToFormat);

		} catch (Exception e) {
			// Return toString() for all error cases.
			return theObjectToFormat.toString();
		}
	}
}
