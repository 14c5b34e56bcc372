package com.zallador.is.monitor.lucene;

import java.io.Serializable;

/**
 * A value held under a key; the base of the named values (fields, variables, properties).
 */
public abstract class SimpleCachedValue {

	private String key = null;
	private Serializable value = null;

	protected void setKey(String key) {
		this.key = key;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}
}
