/*
 * Treats a GraphQL object type as an interface type definition with a different tag. Fields,
 * equality and parsing all come from the parent; only the OBJECT graphQLType written in getIData
 * and returned by getGraphQLType differs.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

public class WmObjectTypeDefination extends WmInterfaceTypeDefination {

	public static final String GRAPHQL_TYPE = WmDataType.OBJECT.name();

	public WmObjectTypeDefination() {

	}

	public WmObjectTypeDefination(String name, List<WmFieldDefination> fields) {
		super(name,fields);
		
	}

	@Override
	public String toString() {
		return "WmObjectTypeDefination [fields=" + getFields() + ", name=" + getName() + ", docTypeName="
				+ getDocTypeName() + "]";
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLType", GRAPHQL_TYPE);
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
	}
	
	@Override
	public String getGraphQLType() {
		return GRAPHQL_TYPE;
	}

}
