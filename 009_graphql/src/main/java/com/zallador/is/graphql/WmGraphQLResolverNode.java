package com.zallador.is.graphql;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/**
 * One field of a GraphQL type bound to the service that resolves it, with the field's output type
 * name.
 */
public class WmGraphQLResolverNode {

	private String name;
	private String service;
	private String type;

	public WmGraphQLResolverNode(String name) {
		this.name = name;
	}

	public WmGraphQLResolverNode(IData data) {
		IDataMap map = new IDataMap(data);
		name = map.getAsString("name");
		service = map.getAsString("service");
		type = map.getAsString("type");
	}

	public String getName() {
		return name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		map.put("service", service);
		map.put("type", type);
		return map.getIData();
	}
}
