/*
 * Pairs a security scheme name with its scopes and converts them to and from IData; the scopes
 * list is stored as given, and a null list is left out and reads back as null, while an empty one
 * reads back empty.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

/** A security scheme an operation requires, by name, with the scopes it needs. */
public class SecurityRequirement {

	private final String name;
	private final List<String> scopes;

	public SecurityRequirement(String name, List<String> scopes) {
		this.name = name;
		this.scopes = scopes;
	}

	public String getName() {
		return name;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		RsdUtil.putList(map, "scopes", scopes);
		return map.getIData();
	}

	static SecurityRequirement create(IData data) {
		IDataMap map = new IDataMap(data);
		return new SecurityRequirement(map.getAsString("name"), RsdUtil.getList(map, "scopes"));
	}
}
