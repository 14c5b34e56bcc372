/*
 * Models a GraphQL argument as an input field whose serialized IData is tagged with the field type
 * "argument". The object factory uses that tag to rebuild it as this class.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmArgumentDefination extends WmInputFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "argument";

	public WmArgumentDefination() {

	}

	public WmArgumentDefination(String name, String parent, WmType type) {
		super(name, parent, type);
	}

	@Override
	public IData getIData() {
		// The tag is put after the parent's entries are copied into the map.
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
	}
	
	@Override
	public String toString() {
		return "WmArgumentDefination [defaultValue=" + getDefaultValue() + ", type=" + getType() + ", name=" + getName()
				+ ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
	}
	
}
