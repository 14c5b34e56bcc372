package com.wm.data;

import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Provides IData equivalents and supplements to the developer API of
 * the Values class.
 */
public class ValuesEmulator {
	
    /**
     * Gets (or null if it doesn't exist) value identified by key.
     * @param pipeline
     * @param key The key string identifier for the value.
     */
    public static Object get(IData pipeline, String key) {
    	IDataCursor item = pipeline.getCursor();
        // Only the first entry with this key is seen; later duplicates are ignored. A missing key
        // and a stored null both give null.
        Object val = item.first(key) ? item.getValue() : null;
        item.destroy();
        return val;
    }
    
    /**
     * Returns the String representation of the value of the key,
     * null if there is no value.
     * @param pipeline
     * @param key
     * @return
     * @exclude
     */
    public static String getString(IData pipeline, String key) {
    	Object o = get(pipeline, key);
    	if (o instanceof String)
    		return (String) o;
    	if (o == null)
    		return null;
    	// Values that are not Strings are converted with toString, for example an MInteger.
    	return o.toString();
    }
    
    /**
     * Returns the trimmed String representation of the value of the key,
     * null if string is empty.
     * @param pipeline
     * @param key
     * @return
     * @exclude
     */
    public static String getNonEmptyString(IData pipeline, String key) {
    	String s = getString(pipeline, key);
    	if (s != null) {
    		// Whitespace-only text counts as empty, so "  " gives null and " a " gives "a".
    		s = s.trim();
    		if (s.length() == 0)
    			s = null;
    	}
    	return s;
    }

    /**
     * 
     * @param pipeline
     * @param key
     * @return
     * @exclude
     */
    public static String[] getStringArray(IData pipeline, String key) {
    	Object o = get(pipeline, key);
    	// A value of any other type gives null, the same result as a missing key.
    	return (o instanceof String[])? (String[]) o : null;
    }

    /**
     * 
     * @param pipeline
     * @param key
     * @return
     * @exclude
     */
    public static Values getValues(IData pipeline, String key) {
    	Object o = get(pipeline, key);
    	return (o instanceof Values)? (Values) o : null;
    }

    /**
     * Returns false if value is null, not present, or not a Boolean or String.
     * @param pipeline
     * @param key
     * @return
     * @exclude
     */
    public static boolean getBoolean(IData pipeline, String key) {
    	Object o = get(pipeline, key);
    	if (o instanceof Boolean)
    		return (Boolean) o;
    	if (o instanceof String)
    		return Boolean.valueOf(o.toString());
    	return false;
    }
    
    /**
     * Returns -1 if there is no key, or the value cannot be parsed
     * as an int
     */
    public static int getInt(IData pipeline, String key) {
    	return getInt(pipeline, key, -1);
    }

    /**
     * Returns specified default value if there is no key, or the value cannot
     * be parsed as an int
     */
    public static int getInt(IData pipeline, String key, int def) {
    	Object o = get(pipeline, key);
    	if (o == null)
    		return def;
    	try {
			// Parses the toString form, so "42" gives 42. " 42", "4.2" and "3000000000", which
			// overflows an int, all give def.
			return Integer.parseInt(o.toString());
		} catch (Exception e) {
			return def;
		}
    }
    
    /**
     * Removes the key and returns the value, will return null if no value
     * for key
     */
    public static Object remove(IData pipeline, String key) {
    	IDataCursor item = pipeline.getCursor();
        
        if (!item.first(key)) {
            item.destroy();
            return null;
        }
        
        Object res = item.getValue();
    	// Only the first entry with this key is removed; any duplicates stay.
    	item.delete();
    	item.destroy();
    	return res;
    }
    
    /**
     * Puts the <code>value</code> into the <code>pipeline</code>
     * under the <code>key</code>.
     *
     * @return Returns the old value assigned to the key or will return
     * null if none.
     */
    public static Object put(IDataCursor item, String key, Object value) {
    	// The caller keeps ownership of the cursor: it is not destroyed here and is left wherever
    	// first or last moved it. Only the first match is replaced.
    	if (item.first(key)) {
    		Object res = item.getValue();
    		item.setValue(value);
    		return res;
    	}
    	
        // Moves to the final entry so that a new key is appended at the end.
        item.last();
        item.insertAfter(key, value);
        return null;
    }
    
    /**
     * Puts the value for the key to IData.
     *
     * @return Returns the old value assigned to the key or null if none.
     */
    public static Object put(IData pipeline, String key, Object value) {
    	IDataCursor item = pipeline.getCursor();
        
        if (item.first(key)) {
            Object res = item.getValue();
            item.setValue(value);
            item.destroy();
            return res;
        }
        
        item.last();
        item.insertAfter(key, value);
        item.destroy();
        return null;
    }
    
    /**
     * Puts an MInteger as the value for the key to IData.
     * @param pipeline
     * @param key
     * @param value
     * @return Returns the old value assigned to the key or null if none.
     * @exclude
     */

    public static Object put(IData pipeline, String key, int value) {
        // The int is stored boxed as an MInteger, not as an Integer.
        return put(pipeline, key, new MInteger(value));
    }
    
    /**
     * Returns the number of elements of the IData
     * object.
     *
     * @param data - The IData object to find the number of elements for.
     * @return The number of elements of the IData object.
     */
    public static int size(IData data) {
    	IDataCursor c = data.getCursor();
        
        int sz = 0;
        // Counts every entry, including duplicate keys, by walking the whole cursor.
        while ( c.next() )
           sz++;
        
        c.destroy();
        return sz;
    }

    /**
     * Return an Enumeration of the keys
     * (String objects) contained in this IData
     * object.
     */
    public static Enumeration<String> keys(IData data) {
        return new ValuesEmulatorKeysEnumerator(data.getCursor());
    }

    /**
     * Returns an Enumeration of the values
     * of this IData object.
     *
     */
    public static Enumeration elements(IData data) {
    	 return new ValuesEmulatorValueEnumerator(data.getCursor());
    }

    /**
     * Returns String[] with keys
     * of this IData object.
     *
     */
    public static String[] getKeys(IData data) {
    	// Yields each distinct key once, in the order of its first occurrence.
    	ValuesEmulatorKeysEnumerator enumerator = new ValuesEmulatorKeysEnumerator(data.getCursor());
    	ArrayList<String> keys = new ArrayList<String>();
    	while(enumerator.hasMoreElements()) {
    		String nextElement = (String) enumerator.nextElement();
    		keys.add(nextElement);
    	}
    	return keys.toArray(new String[0]);
    }
}
