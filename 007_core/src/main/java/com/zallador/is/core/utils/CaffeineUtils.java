package com.zallador.is.core.utils;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

import java.text.CollationKey;
import java.text.Collator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains various utility functions.
 *
 */
public class CaffeineUtils
{

	/**
	 * Validate the input with respect to the input's NSRecord.
	 *
	 * @param input
	 *           input (IData) that is to be validated
	 *
	 * @param node
	 *           NSRecord that describes the input
	 *
	 * @return true if the input is valid with respect to the NSRecord, otherwise
	 *         false
	 */
	public static boolean validateInput(IData input, NSRecord node)
	{
		// A missing input or missing record counts as valid, as does a record with no fields.
		if (input == null || node == null)
		{
			return true;
		}
		NSField[] fields = node.getFieldNodes();
		if (fields.length == 0)
		{
			return true;
		}
		// Combined with the per-field key check below, this requires the input keys to match the
		// record fields one for one. For example, a record with three fields and an input with
		// four entries fails here.
		if (fields.length != ValuesEmulator.size(input))
		{
			return false;
		}
		// Fields are checked in record order, and the first mismatch returns false.
		for (int i = 0; i < fields.length; i++)
		{
			NSField field = fields[i];
			int type = field.getType();
			int dim = field.getDimensions();
			String name = field.getName();
			// check if the input has the named element that the NSField describes
			if (!containsKey(input, name))
			{
				return false;
			}
			// A null value is accepted for any field type.
			Object data = ValuesEmulator.get(input, name);
			if (data == null)
			{
				// if no value in IData, leave it in case the server knows
				// the value to fill in
			}
			else if (data instanceof String)
			{
				// check if the NSField is also a String (field type 1)
				if (type != 1)
				{
					return false;
				}
			}
			else if (data instanceof String[])
			{
				// check if the NSField is a String array
				if (type != 1 || dim != 1)
				{
					return false;
				}
			}
			else if (data instanceof String[][])
			{
				// check if the NSField is a two-dimensional String array
				if (type != 1 || dim != 2)
				{
					return false;
				}
			}
			else if (data instanceof Values)
			{
				// check if the NSField is an IS document (field type 2)
				if (type != 2 || dim != 0)
				{
					return false;
				}
				// recursively validate the IS document
				if (!validateInput((Values) data, (NSRecord) field))
				{
					return false;
				}
			}
			else if (data instanceof Values[])
			{
				// check if the NSField is an IS document array
				if (type == 2 && dim == 1)
				{
					// Every element is validated against the same field record, so an empty array
					// passes.
					Values[] dataArray = (Values[]) data;
					for (int j = 0; j < dataArray.length; j++)
					{
						// recursively validate each element of the IS document array
						if (!validateInput(dataArray[j], (NSRecord) field))
						{
							return false;
						}
					}
				}
				else
				{
					return false;
				}
			}
			else if (data instanceof IData)
				{
					// check if the NSField is an IS document
					if (type != 2 || dim != 0)
					{
						return false;
					}
					// recursively validate the IS document
					if (!validateInput((IData) data, (NSRecord) field))
					{
						return false;
					}
				}
				else if (data instanceof IData[])
				{
					// check if the NSField is an IS document array
					if (type == 2 && dim == 1)
					{
						IData[] dataArray = (IData[]) data;
						for (int j = 0; j < dataArray.length; j++)
						{
							// recursively validate each element of the IS document array
							if (!validateInput(dataArray[j], (NSRecord) field))
							{
								return false;
							}
						}
					}
					else
					{
						return false;
					}
				}
			else
			{
				// the data is unknown object class
				return false;
			}
		}
		// all of the NSFields are valid with respect to the document describing
		// the target IS service
		return true;
	}

	// Checks for the key with a cursor over the IData instance
	public static boolean containsKey(IData data, String param)
	{
		boolean ret = false;
		// The cursor is released before returning, whatever the lookup found.
		IDataCursor ipc = data.getCursor();

		if (ipc.first(param))
		{
			ret = true;
		}
		ipc.destroy();

		return ret;
	}

	/**
	 * Splits on any single character of delimiter and drops empty tokens. For example, "a,,b" with
	 * "," gives {"a","b"}. Null input gives null.
	 */
	public static String[] tokenize(String theString, String delimiter)
	{

		if (theString == null)
		{
			return null;
		}

		StringTokenizer t = new StringTokenizer(theString, delimiter);
		// The token count is taken before iterating, so the array is sized exactly.
		String[] theTokens = new String[t.countTokens()];
		int i = 0;
		while (t.hasMoreTokens())
		{
			theTokens[i++] = t.nextToken();

		}

		return theTokens;

	}

	/*
	 * We will strip out all blank lines. We will use Collation Keys to do the comparison
	 * for the blank string as well as the compare string.
	 */
	public static String[] stripOutBlankLines(String[] inStringArray)
	{
		if (inStringArray == null)
		{
			return null;
		}

		Vector strippedVector = new Vector();
		CollationKey compareKey = null;

		// A line counts as blank when its collation key under the default locale equals the key of
		// the empty string.
		Collator coll = Collator.getInstance();
		CollationKey blankKey = coll.getCollationKey("");

		for (int i = 0; i < inStringArray.length; i++)
		{

			compareKey = coll.getCollationKey(inStringArray[i]);
			if (compareKey.compareTo(blankKey) != 0)
			{
				strippedVector.addElement(inStringArray[i]);
			}
		}

		int strippedSize = strippedVector.size();
		String[] strippedArray = new String[strippedSize];
		for (int i = 0; i < strippedSize; i++)
		{
			strippedArray[i] = (String) strippedVector.elementAt(i);
		}

		return strippedArray;
	}

	/**
	 * Edits the array in place and removes at most one trailing ending per element. For example,
	 * "ab\n\n" with "\n" becomes "ab\n". An empty ending leaves every element unchanged.
	 */
	public static void stripOffLineEndings(String[] stringArray, String lineEndingString)
	{
		if (stringArray == null)
		{
			return;
		}

		if (lineEndingString == null)
		{
			return;
		}

		int lineEndingLength = lineEndingString.length();
		for (int i = 0; i < stringArray.length; i++)
		{
			String currentString = stringArray[i];
			boolean endsWithLineEnding = currentString.endsWith(lineEndingString);
			if (endsWithLineEnding)
			{
				int currentStringLength = currentString.length();
				int lengthWithoutLineEnding = currentStringLength - lineEndingLength;
				stringArray[i] = currentString.substring(0, lengthWithoutLineEnding);
			}

		}

	}
}
