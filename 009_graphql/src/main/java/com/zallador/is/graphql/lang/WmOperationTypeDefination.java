/*
 * Marks an object type as the query or mutation root. It adds an operationType key to the object
 * type's IData and reads it back. Its getGraphQLType override makes the base classes write
 * "operation" as the type tag.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

/**
 * A root operation type (query or mutation): an object type that also records which operation it
 * serves.
 */
public class WmOperationTypeDefination extends WmObjectTypeDefination {

	public static final String GRAPHQL_TYPE = "operation";

	private WmOperationType type;

	public WmOperationTypeDefination() {
	}

	public WmOperationTypeDefination(String name, WmOperationType type, List<WmFieldDefination> fields) {
		super(name, fields);
		this.type = type;
	}

	public WmOperationType getType() {
		return type;
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLType", GRAPHQL_TYPE);
		// A definition without an operation type writes no operationType key.
		if (type != null) {
			map.put("operationType", type.name());
		}
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
		String t = new IDataMap(data).getAsString("operationType");
		// An absent key leaves the type null; a name that is no WmOperationType constant makes
		// valueOf throw IllegalArgumentException.
		type = t == null ? null : WmOperationType.valueOf(t);
	}

	@Override
	public String getGraphQLType() {
		return GRAPHQL_TYPE;
	}
}
