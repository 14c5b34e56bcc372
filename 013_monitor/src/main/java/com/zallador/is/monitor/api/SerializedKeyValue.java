package com.zallador.is.monitor.api;

import java.io.Serializable;

/**
 * Provides space to store properties for monitorable resource.
 */
public interface SerializedKeyValue extends Serializable, Keyable {
    /**
     * This is the literal four-letter text "null", not a null reference.
     */
    public static final String NULL = "null";

	public void setKey(String key);
	
	public Serializable getValue();
	
	public void setValue(Serializable value);
	
}
