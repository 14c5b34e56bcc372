/*
 * Holds the XML naming options of one property: element name, wrapped name, namespace, prefix, and
 * the attribute and wrapped flags. getFromData builds an instance from an IData through the
 * reserved keys, and getAsIData writes it back out. A null field means "not set", so only keys
 * that hold a value go into the output. A document read in and then written out keeps absent keys
 * absent.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

public class SwaggerXMLProperty {
	
	/**
     * Reserved "name" key. 
     */
    public static final String KEY_NAME ="name"; 
    
    /**
     * Reserved "wrappedName" key. 
     */
    public static final String KEY_WRAPPED_NAME ="wrappedName"; 
    
    /**
     * Reserved "namespace" key. 
     */
    public static final String KEY_NAMESPACE ="namespace"; 
    
    /**
     * Reserved "prefix" key. 
     */
    public static final String KEY_PREFIX ="prefix"; 
    
    /**
     * Reserved "wrapped" key. 
     */
    public static final String KEY_WRAPPED ="wrapped"; 
    
    /**
     * Reserved "attribute" key. 
     */
    public static final String KEY_ATTRIBUTE ="attribute";
    
    private String name;
	private String wrappedName;
	private String namespace;
	private String prefix;
	/**
	 * The Boolean fields are tri-state. Null means the key was missing, as distinct from an
	 * explicit true or false.
	 */
	private Boolean attribute = null;
	private Boolean wrapped = null;
		
	public static SwaggerXMLProperty getFromData(IData xml){
		SwaggerXMLProperty xmlProperty = new SwaggerXMLProperty();
		// The cursor is destroyed in the finally block, so it is released even when one of the
		// reads throws.
		IDataCursor cursor = xml.getCursor();
		try {
			xmlProperty.name=IDataUtil.getString(cursor, KEY_NAME);
			xmlProperty.wrappedName=IDataUtil.getString(cursor, KEY_WRAPPED_NAME);
			xmlProperty.namespace=IDataUtil.getString(cursor, KEY_NAMESPACE);
			xmlProperty.prefix=IDataUtil.getString(cursor, KEY_PREFIX);
			// Checking presence with get before getBoolean means a missing key leaves the field
			// null instead of setting a flag.
			if(null != IDataUtil.get(cursor, KEY_ATTRIBUTE)){
				xmlProperty.setAttribute(IDataUtil.getBoolean(cursor, KEY_ATTRIBUTE));
			}
			if(null != IDataUtil.get(cursor, KEY_WRAPPED)){
				xmlProperty.setWrapped(IDataUtil.getBoolean(cursor, KEY_WRAPPED));
			}
		} finally {
			cursor.destroy();
		}
		return xmlProperty;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public Boolean isAttribute() {
		return attribute;
	}
	public void setAttribute(Boolean attribute) {
		this.attribute = attribute;
	}
	public Boolean isWrapped() {
		return wrapped;
	}
	public void setWrapped(Boolean wrapped) {
		this.wrapped = wrapped;
	}
	public String getWrappedName() {
		return wrappedName;
	}
	public void setWrappedName(String wrappedName) {
		this.wrappedName = wrappedName;
	}
	
	/**
	 * Only non-null fields are copied. For example, name "pet" with wrapped TRUE and everything
	 * else null yields an IData with just the "name" and "wrapped" keys.
	 */
	public IData getAsIData(){
		IDataMap map = new IDataMap();
		if(name != null){
			map.put(KEY_NAME, name);
		}
		if(wrappedName != null){
			map.put(KEY_WRAPPED_NAME, wrappedName);
		}
		if(namespace != null){
			map.put(KEY_NAMESPACE, namespace);
		}
		if(prefix != null){
			map.put(KEY_PREFIX, prefix);
		}
		if(attribute != null){
			map.put(KEY_ATTRIBUTE, attribute);
		}
		if(wrapped != null){
			map.put(KEY_WRAPPED, wrapped);
		}
		return map.getIData();
	}
}
