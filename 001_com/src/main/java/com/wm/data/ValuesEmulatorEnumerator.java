/*
 * Walks an IData cursor and reports each distinct key once. The constructor collects all keys from
 * a clone of the cursor. nextElement then moves the given cursor to the next key not yet reported,
 * and subclasses decide what getValue returns.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * An implementation of Enumeration capable of
 * enumerating over an IDataCursor.
 */
abstract class ValuesEmulatorEnumerator
	implements Enumeration {

    HashMap<String, Object> notfound;
    IDataCursor next;
    
    ValuesEmulatorEnumerator(IDataCursor n) {
    	notfound = new HashMap<String, Object>();
        next = n;
        IDataCursor cr = next.getCursorClone();
        while (cr.next()) {
        	if (!notfound.containsKey(cr.getKey())) {
        		notfound.put(cr.getKey(), "");
        	}
		}
        cr.destroy();
    }
	
    public boolean hasMoreElements() {
        return (!notfound.isEmpty());
    }

    public abstract Object getValue(IDataCursor c);
    
    public Object nextElement() {
    	boolean b;
    	while ((b = next.next()) && !notfound.containsKey(next.getKey())) ;
    	if (!b) {
    		throw new NoSuchElementException();
    	}
    	String k = next.getKey();
    	if ( k != null ) {
        	notfound.remove(next.getKey());
    	}
        return getValue(next);
    }
}
