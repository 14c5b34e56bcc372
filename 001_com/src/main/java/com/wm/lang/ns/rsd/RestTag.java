/*
 * Holds an immutable operation tag with an optional description and external link, and converts it
 * to and from IData, where create reads the keys that getIData writes.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** A tag that groups the operations of a descriptor. */
public class RestTag {

	private final String name;
	private final String description;
	private final RestExternalDoc externalDoc;

	public RestTag(String name, String description, RestExternalDoc externalDoc) {
		this.name = name;
		this.description = description;
		this.externalDoc = externalDoc;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public RestExternalDoc getRestExternalDoc() {
		return externalDoc;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		// The name is always put, even when null, while the description and link are left out when
		// null and read back as null.
		map.put("name", name);
		RsdUtil.putNonNull(map, "description", description);
		if (externalDoc != null)
			map.put("externalDoc", externalDoc.getIData());
		return map.getIData();
	}

	static RestTag create(IData data) {
		IDataMap map = new IDataMap(data);
		return new RestTag(map.getAsString("name"), map.getAsString("description"), RestExternalDoc.create(map.getAsIData("externalDoc")));
	}
}
