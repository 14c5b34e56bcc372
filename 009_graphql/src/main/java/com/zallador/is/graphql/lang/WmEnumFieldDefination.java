/*
 * Represents a single enum value as a field definition built from only a name and a parent, with
 * no type. Its IData carries the "enum" tag that the factory uses to rebuild it.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmEnumFieldDefination extends WmFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "enum";

	public WmEnumFieldDefination() {

	}

	public WmEnumFieldDefination(String name, String parent) {
		super(name, parent);
	}

	@Override
	public String toString() {
		return "WmEnumFieldDefination [name=" + getName() + ", resolverService=" + getResolverService() + ", parent="
				+ getParent() + "]";
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
	}

}
