/*
 * Specializes the operation type definition for mutations. The constructor fixes the operation
 * type to MUTATION, and serialization adds the MUTATION graphQLType tag over the parent's map so
 * that the factory rebuilds this class rather than a plain operation.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

public class WmMutationTypeDefination extends WmOperationTypeDefination {

	public static final String GRAPHQL_TYPE = WmDataType.MUTATION.name();

	public WmMutationTypeDefination() {
		super();
	}

	public WmMutationTypeDefination(String name, List<WmFieldDefination> fields) {
		super(name, WmOperationType.MUTATION, fields);
	}

	@Override
	public String toString() {
		return "WmMutationTypeDefination [type=" + getType() + ", fields=" + getFields() + ", name=" + getName()
				+ ", docTypeName=" + getDocTypeName() + "]";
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
