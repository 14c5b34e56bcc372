/*
 * Wraps one non-directory file as JMX composite data whose values are read fresh from the
 * filesystem on each lookup. get maps five fixed keys to the file name, size and access, creation
 * and modify times, and getAll, containsKey, containsValue, values and toString all go through
 * get, so each call re-reads the attributes. When the attributes cannot be read, get returns null
 * for every key and the collection methods leave those keys out. getKey identifies the composite
 * by the file's absolute path.
 */
package com.zallador.is.monitor.jmx;

import com.zallador.is.monitor.api.Keyable;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;

public class FileComposite implements CompositeData, Serializable, Keyable{
    public static final String NAME = "name";
    public static final String SIZE = "size";
    public static final String ACCESS_TS = "access";
    public static final String CREATE_TS = "create";
    public static final String MODIFY_TS = "modify";

    /**
     * Fixed key order that values, containsValue and toString walk.
     */
    private static final String[] KEYS = {NAME, SIZE, ACCESS_TS, CREATE_TS, MODIFY_TS};
    
    private File file = null;
    
    /**
     * A path that does not exist passes both checks, because isDirectory is false for it; get then
     * returns null until its attributes can be read.
     */
    public FileComposite(File file) {
    	if (file == null)
    		throw new IllegalArgumentException("'file' is required");
    	if (file.isDirectory())
    		throw new IllegalArgumentException("'file' must not be a directory");
    	
    	this.file = file;
    }
    
    public CompositeType getCompositeType() {
        return null;
    }
    
    public Object get(String key) {
    	Object obj = null;
    	// Attributes are read on every call, and the name is withheld too when they cannot be
    	// read; size comes back as a Long and the three times as FileTime values.
    	BasicFileAttributes attrs = getAttrs();
    	if (attrs != null && key != null) {
	    	if (NAME.equals(key))
	    		obj = file.getName();
	    	else if (SIZE.equals(key))
	    		obj = attrs.size();
	    	else if (ACCESS_TS.equals(key))
	    		obj = attrs.lastAccessTime();
	    	else if (MODIFY_TS.equals(key))
	    		obj = attrs.lastModifiedTime();
	    	else if (CREATE_TS.equals(key))
	    		obj = attrs.creationTime();
    	}
    	return obj;
    }

    /**
     * Null values are dropped rather than kept, so positions need not line up with keys; for
     * example {"name","bogus","size"} yields two values.
     */
    public Object[] getAll(String[] keys) {
        List<Object> values = new ArrayList<Object>();
        if (keys != null) {
	        for (int idx=0; idx<keys.length; idx++) {
	        	Object v = get(keys[idx]);
	        	if (v != null)
	        		values.add(v);
	        }
        }
        return values.toArray(new Object[] {});
    }
    
    public boolean containsKey(String key) {
    	if (key != null)
    		return get(key) != null;
    	else
    		return false;
    }
    
    /**
     * Each key's value is re-read and compared with equals, so a FileTime matches only a FileTime
     * for the same instant.
     */
    public boolean containsValue(Object value) {
    	boolean state = false;
    	if (value != null) {
	        for (int idx=0; idx<KEYS.length; idx++) {
	        	Object v = get(KEYS[idx]);
	        	if (value.equals(v)) {
	        		state = true;
	        		break;
	        	}
	        }
    	}
        return state;
    }
    
    public Collection<?> values() {
        List<Object> values = new ArrayList<Object>();
        for (int idx=0; idx<KEYS.length; idx++) {
        	Object v = get(KEYS[idx]);
        	if (v != null)
        		values.add(v);
        }
        return values;
    }
    
    /**
     * Any failure, such as a missing file or an I/O error, becomes null, which every other lookup
     * treats as "no value".
     */
    public BasicFileAttributes getAttrs() {
    	try {
    		return Files.readAttributes(file.toPath(), BasicFileAttributes.class);
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Null values are still written, giving for example "name=a.txt size=12 access=null ... "
    	// with a trailing space.
    	for (String key : KEYS) {
    		sb.append(key).append("=").append(get(key)).append(" ");
    	}
    	
    	if (sb.length() == 0)
    		return super.toString();
    	else
    		return sb.toString();
    }

	/**
	 * Two composites for the same path share one key.
	 */
	@Override
	public String getKey() {
		return file.getAbsolutePath();
	}
}
