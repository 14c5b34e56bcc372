package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** A security scheme of a descriptor: its Swagger type ("basic", "oauth2") and its name. */
public abstract class AbstractSecuritySchemeDefinition {

	private final String type;
	private final String name;

	protected AbstractSecuritySchemeDefinition(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("type", type);
		map.put("name", name);
		return map.getIData();
	}

	/** The scheme of a document of {@link #getIData()}, by its type; null for another type. */
	static AbstractSecuritySchemeDefinition create(IData data) {
		IDataMap map = new IDataMap(data);
		String type = map.getAsString("type");
		if ("basic".equals(type))
			return new BasicAuthDefinition(type, map.getAsString("name"));
		if ("oauth2".equals(type))
			return OAuth2Definition.create(map);
		return null;
	}
}
