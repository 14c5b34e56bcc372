package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/**
 * A field of an input type with a scalar or enum type, and the base of arguments. It keeps the
 * SDL default value as graphql-java parsed it.
 */
public class WmInputFieldDefination extends WmSimpleFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "input";

	private Object defaultValue;

	public WmInputFieldDefination() {
	}

	public WmInputFieldDefination(String name, String parent, WmType type) {
		super(name, parent, type);
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		if (defaultValue != null) {
			map.put("defaultValue", defaultValue);
		}
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
		defaultValue = new IDataMap(data).get("defaultValue");
	}

	@Override
	public String toString() {
		return "WmInputFieldDefination [defaultValue=" + defaultValue + ", type=" + getType() + ", name=" + getName()
				+ ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
	}
}
