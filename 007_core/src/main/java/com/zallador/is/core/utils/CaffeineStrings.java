package com.zallador.is.core.utils;

import java.text.Collator;

/**
 * This class provides some locale-sensitive string operations.
 */
public class CaffeineStrings
{
	/**
	 * Method to localize the String.compareTo() method.
	 *
	 * @param s1
	 *                Source string
	 * @param s2
	 *                Object being compared to.
	 *
	 * @return -1, 0, 1 to indicate less than, equal to, or greater than respectively.
	 */
	public static final int compare(String s1, String s2)
	{
		// Nulls sort before any non-null string, and two nulls compare equal.
		if (s1 == null)
		{
			return (s2 == null) ? 0 : -1;
		}

		if (s2 == null)
		{
			return 1;
		}

		// A new Collator is created on each call, so it follows the default locale at call time.
		// NO_DECOMPOSITION skips Unicode normalization, so composed and decomposed forms of the
		// same letter may compare unequal.
		final Collator CollatorObject = Collator.getInstance();
		CollatorObject.setDecomposition(Collator.NO_DECOMPOSITION);
		return CollatorObject.compare(s1, s2);
	}

	/**
	 * Method to localize the String.equals() method.
	 *
	 * @param s1
	 *                Source string
	 * @param s2
	 *                Object being compared to.
	 *
	 * @return true of equal or both strings null.
	 */
	public static final boolean equals(String s1, String s2)
	{
		// Equality follows the collation rules of the default locale, not String.equals.
		return (compare(s1, s2) == 0) ? true : false;
	}

	/**
	 * Method to localize the String.equalsIgnoreCase() method.
	 * <p>
	 * If both strings are null they are considered equal to each other.
	 *
	 * @param s1
	 *                Source string
	 * @param s2
	 *                Object being compared to.
	 *
	 * @return true if equal ignoring case or both strings null.
	 */
	public static final boolean equalsIgnoreCase(String s1, String s2)
	{
		if (s1 == null)
		{
			return (s2 == null) ? true : false;
		}

		if (s2 == null)
		{
			return false;
		}

		final Collator CollatorObject = Collator.getInstance();
		// SECONDARY strength ignores case but still distinguishes accents. For example, "a" equals
		// "A" but not "á".
		CollatorObject.setStrength(Collator.SECONDARY);
		CollatorObject.setDecomposition(Collator.NO_DECOMPOSITION);
		return CollatorObject.equals(s1, s2);
	}

	/**
	 * Concatenate two arrays of String.
	 *
	 * @param source
	 *           	the first array to copy.
	 *
	 * @param str
	 * 			the second array to copy.
	 *
	 * @return An array containing all elements of both input arrays.
	 */
	public static String[] concat(String[] source, String[] str)
	{
		String[] result = null;
		// With nothing to append, the caller's own source array is returned, not a copy.
		if (str == null || str.length == 0)
		{
			return source; // Simply return original array if nothing to append.
		}
		else
		{
			// For example, {"a","b"} plus {"c"} gives {"a","b","c"}.
			result = new String[source.length + str.length];
			int index = 0;
			System.arraycopy(source, 0, result, index, source.length);
			index += source.length;
			System.arraycopy(str, 0, result, index, str.length);
		}
		return result;
	}

	/**
	 * Return a new string with a plain space between each character in the original string.
	 *
	 * @param theString
	 * 			the original string.
	 *
	 * @return the spaced string.
	 */
	public static String addSpacesBetweenChars(String theString)
	{
		// Null and strings shorter than two chars are returned as they are. For example, "abc"
		// becomes "a b c".
		if ((theString != null) && (theString.length() >= 2))
		{
			final int strLen = theString.length();
			// Exact capacity is n chars plus n-1 spaces: 2*3-1 = 5 for "abc".
			final StringBuffer stringBuffer = new StringBuffer(strLen * 2 - 1);
			for (int i = 0; i < strLen - 1; i++)
			{
				stringBuffer.append(theString.charAt(i));
				stringBuffer.append(' ');
			}
			stringBuffer.append(theString.charAt(strLen - 1));

			return stringBuffer.toString();
		}
		else
		{
			return theString;
		}
	}
}
