/*
 * Adapts a BasicXDataCursor to the IDataCursor interface so that XData can be walked as IData.
 * String keys are turned into QName keys by unformatKey and back by formatKey, using the form
 * local#namespace. Passing the key "*attributes" to first, last, next or previous does not move
 * the cursor; it sets a flag that makes getValue return the referring entry's metadata, and any
 * other move clears that flag. The error-mode calls and destroy do nothing.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;

import java.util.ResourceBundle;

import javax.xml.namespace.QName;

class XIDataCursor implements IDataCursor {

    ResourceBundle bundle = BasicData.bundle;
    BasicXDataCursor cursor = null;
    /**
     * Set by a lookup of "*attributes"; while it is set, getValue returns the metadata of the
     * entry that refers to this data instead of the current value.
     */
    boolean atAttributes = false;

    
    XIDataCursor(BasicXData xdata) {
    	
        this.cursor = xdata.getXDataCursor();
    }

    /**
     * Used by getCursorClone: the clone works on a copy of the underlying cursor, so moving the
     * clone leaves this cursor in place, and atAttributes starts false.
     */
    XIDataCursor(XIDataCursor original) {
    	
        this.cursor = original.cursor.getCopy();
    }

    public void home() {
    	
        cursor.home();
    }

    public String getKey() {

        return (cursor.isHome()) ? null : formatKey(cursor.getKey());
    }
    
    /**
     * Turns a stored key into its string form. A null key gives "". A QName with namespace urn:x
     * and local part a gives a#urn:x, and one with no namespace gives just a. Any other key type
     * signals an inconsistent state.
     */
    static String formatKey(Object k) {
    
    	if (k == null) {
    		return "";
    	}
    	
    	if (k instanceof String) {
    		return (String) k;
    	}
    	
    	if (k instanceof QName) {
    		QName q = ((QName) k);
    		String uri = q.getNamespaceURI();
    		if (uri.isEmpty()) {
    			return q.getLocalPart();
    		}
    		
    		return q.getLocalPart() + "#" + q.getNamespaceURI();
    	}
    	
    	throw new XDataException.InconsistentXDataState();
    }
    
    /**
     * Inverse of formatKey, splitting at the first #: a#urn:x gives a QName with namespace urn:x
     * and local part a, and a key without # stays a String.
     */
    static Object unformatKey(String key) {
        int i = key.indexOf("#");
        if (i >= 0) {
        	return new QName(key.substring(i + 1), key.substring(0, i));
        }
        
        return key;
    }

    public void setErrorMode(int m) {
    	
    	// no-op - interface compatibility
    }

    public DataException getLastError() {
    	
    	// no-op - interface compatibility
    	return null;
    }

    public boolean hasMoreErrors() {

    	// no-op - interface compatibility
    	return false;
    }
    
    public Object getValue() {
    
    	if (atAttributes) {
    		return cursor.data.referringEntry.getMetadata();
    	}
    	
        return (cursor.isHome()) ? null : cursor.getValue();
    }

    /**
     * Renaming does nothing at the home position. A null key is rejected before unformatKey, which
     * would fail on it.
     */
    public void setKey(String key) {
    
        if (cursor.isHome()) {
            return;
        }
        
        if (key == null) {
            throw new XDataException.KeyIsNotQNameOrString();
        }
        
        Object o = unformatKey(key);
        if (o instanceof QName) {
        	cursor.rename((QName) o);
        } else {
        	cursor.rename(key);
        }
        return;
    }

    public void setValue(Object value) {
    
        if (cursor.isHome()) {
        	return;
        }
	
        cursor.setValue(value);
    }
    
    /**
     * Returns whether the underlying cursor still stands on an element after the deletion.
     */
    public boolean delete() {
    
        if (cursor.isHome()) {
        	return false;
        }
        
        cursor.delete();
        return (!cursor.isHome());
    }

    public void insertBefore(String key, Object value) {
    
        if (key == null) {
            throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
        }
        
        cursor.insertElementBefore(unformatKey(key), value);
    }

    public void insertAfter(String key, Object value) {
    
        if (key == null) {
            throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
        }
        
        cursor.insertElementAfter(unformatKey(key), value);
    }
    
    public IData insertDataBefore(String key) {

        if (key == null) {
            throw new IllegalArgumentException(bundle
                    .getString(BasicDataBundle.DATA_KEY_IS_NULL));
        }

        return cursor.insertNewDataElementBefore(unformatKey(key));
	
    }

    public IData insertDataAfter(String key) {

        if (key == null) {
            throw new IllegalArgumentException(bundle
                    .getString(BasicDataBundle.DATA_KEY_IS_NULL));
        }

        return cursor.insertNewDataElementAfter(unformatKey(key));
    }
    
    public boolean next() {

    	atAttributes = false;
        return cursor.next(); 
    }

    /**
     * The "*attributes" pseudo-key only sets the flag and returns true; the cursor stays where it
     * is.
     */
    public boolean next(String key) {
  
    	if (key.equals("*attributes")) {
    		System.out.println("in the next groove");
    		return (atAttributes = true);
    	}

    	atAttributes = false;
    	return cursor.nextElement(unformatKey(key));
    }

    public boolean previous() {

    	atAttributes = false;
        return cursor.previous();       
    }

	public boolean previous(String key) {

    	if (key.equals("*attributes")) {
    		System.out.println("in the prev groove");
    		return (atAttributes = true);
    	}

		atAttributes = false;
	    return cursor.previousElement(unformatKey(key));
    }

	public boolean first() {
		
    	atAttributes = false;
        return cursor.first();
	}

    public boolean last() {
    	
    	atAttributes = false;
    	return cursor.last();
    }

    public void destroy() {

    	// no-op - interface compatibility
    }

    /**
     * An empty document has no more data. At home, the first element is still ahead. Otherwise a
     * clone is advanced, so this cursor's position is unchanged.
     */
    public boolean hasMoreData() {
    	
    	BasicXData bd = cursor.getDocument();
    	
    	if (bd.isEmpty()) {
    		return false;
    	}
    	
    	if (cursor.isHome()) {
    		return true;
    	}
    	
    	return getCursorClone().next();
    }

    public IDataCursor getCursorClone() {
        return new XIDataCursor(this);
    }

    public String toString() {
    
        if (cursor.isHome()) {
            return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
        }
        
        return bundle.getString(BasicDataBundle.IDATACURSOR) + ":" + formatKey(cursor.getKey());
    }

    /**
     * Searches forward from the first element for an exact match of the formatted key, so a QName
     * key must be given as local#namespace. Returns false at once on an empty document.
     */
    public boolean first(String key) {
    	
    	if (key.equals("*attributes")) {
    		System.out.println("in the first grove");
    		return (atAttributes = true);
    	}
    	
    	atAttributes = false;
    	first();
        if (getKey() == null) {
            return false;
        }

        while (true) {
            if (getKey().equals(key)) {
                return true;
            }
            if (!next()) {
                return false;
            }
        }
    }

    /**
     * Mirrors first(String) but walks backward from the last element, so with duplicate keys it
     * stops on the last one.
     */
    public boolean last(String key) {

    	if (key.equals("*attributes")) {
    		System.out.println("in the last grove");
    		return (atAttributes = true);
    	}

    	atAttributes = false;
    	last();
        if (getKey() == null) {
            return false;
        }

        while (true) {
            if (getKey().equals(key)) {
                return true;
            }
            if (!previous()) {
                return false;
            }
        }
    }
}
