/*
 * Static helpers that copy, type-convert and rename values in IDataMap objects, either from one
 * map to another or within a single map. The copy methods write a key only when the typed getter
 * returns a non-null value, so an entry already in the target survives a missing source value. The
 * replace methods pass the same map as both source and target to rewrite values in typed form. The
 * convert methods remove each key before putting its converted value back.
 */
package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;
import com.wm.util.Strings;

public final class IDataMapUtil
{

	/** utility for copying non-empty Strings */
	public static void copyNonEmptyString(IDataMap source, IDataMap target, String keySrc, String keyDest)
	{
		// A null source or target makes this call do nothing.
		if (source == null || target == null) return;

		// When the getter falls back to its null default, keyDest in target is left as it is.
		String value = source.getAsNonEmptyString(keySrc, null);
		if (value != null)
			target.put(keyDest, value);
	}


	/** utility for copying values from one IDataMap to another using supplied keys */
	public static void copyKeyValuePairs(IDataMap source, IDataMap target, String... keys)
	{
		if (source == null || target == null) return;
		
		for(String key: keys) 
		{
			// A null value is skipped, so target keeps whatever it already held under that key.
			Object value = source.get(key);
			if (value != null)
				target.put(key, value);
		}
	}


	/** utility for copying non-empty Strings */
	public static void copyNonEmptyStrings(IDataMap source, IDataMap target, String... keys)
	{
		if (source == null || target == null) return;

		for (String key : keys)
		{
			String value = source.getAsNonEmptyString(key, null);
			if (value != null)
				target.put(key, value);
		}
	}
	
	public static void copyLongs(IDataMap source, IDataMap target, String... keys)
	{
		if (source == null || target == null) return;

		for (String key : keys)
		{
			// A null result from getAsLong is skipped rather than written as null.
			Long value = source.getAsLong(key, null);
			if (value != null)
				target.put(key, value);
		}
	}
	
	public static void copyIntegers(IDataMap source, IDataMap target, String... keys)
	{
		if (source == null || target == null) return;

		for (String key : keys)
		{
			Integer value = source.getAsInteger(key, null);
			if (value != null)
				target.put(key, value);
		}
	}

	/** utility for copying Booleans */
	public static void copyBooleans(IDataMap source, IDataMap destination, String... keys)
	{
		if (source == null || destination == null) return;

		for (String key : keys)
		{
			Boolean value = source.getAsBoolean(key, null);
			if (value != null)
				destination.put(key, value);
		}
	}
	
	/** utility for replacing non-empty Strings */
	public static void replaceNonEmptyStrings(IDataMap in, String... keys)
	{
		// Because source and target are the same map, each key's value is overwritten by its
		// non-empty String form, and a key without one keeps its old value.
		copyNonEmptyStrings(in, in, keys);
	}
	
	/** utility for replacing Booleans */
	public static void replaceBooleans(IDataMap in, String... keys)
	{
		// Same-map copy: each key whose value reads as a Boolean is overwritten with that Boolean.
		copyBooleans(in, in, keys);
	}
	
	public static void replaceIntegers(IDataMap in, String... keys)
	{
		copyIntegers(in, in, keys);
	}

	public static void replaceLongs(IDataMap in, String... keys)
	{
		copyLongs(in, in, keys);
	}

	/** utility for converting String to Boolean */
	public static void convertStringToBoolean(IDataMap in, String... keys)
	{
		if (in == null || keys == null) return;

		for (String key : keys)
		{
			if (in.containsKey(key))
			{
				// The value is read before the key is removed, and the primitive result is stored
				// back boxed as a Boolean.
				boolean b = in.getAsBoolean(key);
				in.remove(key);
				in.put(key, b);
			}
		}
	}

	/** utility for converting Boolean to String */
	public static void convertBooleanToString(IDataMap in, String... keys)
	{
		if (in == null || keys == null) return;

		for (String key : keys)
		{
			if (in.containsKey(key))
			{
				// The stored result is always the string "true" or "false".
				boolean b = in.getAsBoolean(key);
				in.remove(key);
				in.put(key, Boolean.toString(b));
			}
		}
	}

	/** utility for converting String to integer */
	public static void convertStringToInt(IDataMap in, String... keys)
	{
		if (in == null || keys == null) return;

		for (String key : keys)
		{
			if (in.containsKey(key))
			{
				Integer i = in.getAsInteger(key);
				// A value that does not read as an Integer leaves the key and its original value
				// untouched.
				if (i == null) continue;
				in.remove(key);
				in.put(key, i);
			}
		}
	}

	/** utility for converting integer to String */
	public static void convertIntToString(IDataMap in, String... keys)
	{
		if (in == null || keys == null) return;

		for (String key : keys)
		{
			// A key that is present with a null value is left as it is.
			if (in.containsKey(key) && in.get(key)!=null)
			{
				Object i = in.get(key);
				in.remove(key);
				in.put(key, i.toString());
			}
		}
	}
	
	/** utility for converting Strings to String arrays */
	public static void convertStringToStringArray(IDataMap in, String delimiter, String... keys)
	{
		if (in == null || keys == null || delimiter == null) return;

		for (String key : keys)
		{
			if (in.containsKey(key))
			{
				// For example "a,b" with delimiter "," becomes {"a","b"}. The delimiter is a
				// regular expression for split, an empty string becomes an empty array, and null
				// stays as a null String[] entry.
				String s = in.getAsString(key);
				in.remove(key);
				if (!Strings.isEmpty(s))
				{
					in.put(key, s.split(delimiter));
				}
				else
				{
					if (s == null)
						in.put(key, (String[])null);
					else
						in.put(key, new String[0]);
				}
			}
		}
	}
	
	/** utility for converting String arrays to String */
	public static void convertStringArrayToString(IDataMap in, String delimiter, String... keys)
	{
		if (in == null || keys == null || delimiter == null) return;

		for (String key : keys)
		{
			if (in.containsKey(key))
			{
				// For example {"a","b"} with delimiter "," becomes "a,b". An empty array becomes
				// "" and null stays as a null String entry.
				String[] s = in.getAsStringArray(key);
				in.remove(key);
				if (s != null && s.length > 0)
				{
					in.put(key, String.join(delimiter, s));
				}
				else
				{
					if (s == null)
						in.put(key, (String)null);
					else
						in.put(key, "");
				}
			}
		}
	}
	
	public static void renameKeys(IDataMap in, String from, String to)
	{
		// Nothing changes unless both names are non-empty and the from key is present.
		if(in != null  && !Strings.isEmpty(from) && !Strings.isEmpty(to) &&  in.containsKey(from)) {
            Object o = in.get(from);
			in.remove(from);
			in.put(to, o);
		}
	}


}
