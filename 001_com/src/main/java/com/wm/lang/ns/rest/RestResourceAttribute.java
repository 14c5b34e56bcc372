/*
 * Holds one JSON:API resource attribute and writes it as a record; name and type are always
 * written, description and default value only when they are set.
 */
package com.wm.lang.ns.rest;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** An attribute of a JSON:API resource: its name, data type, description and default value. */
public class RestResourceAttribute {

	private final String name;
	private final String type;
	private final String description;
	private final String defaultValue;

	public RestResourceAttribute(String name, String type, String description, String defaultValue) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	/**
	 * A description or default that was never given leaves no key in the record, rather than a key
	 * with an empty value.
	 */
	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		map.put("type", type);
		if (description != null)
			map.put("description", description);
		if (defaultValue != null)
			map.put("defaultValue", defaultValue);
		return map.getIData();
	}
}
