/*
 * Describes a GraphQL input type as a named type definition with a list of input field
 * definitions. getIData tags the map with INPUT and writes a fields array only when the list has
 * entries. setIData restores the parent's state and appends each field rebuilt by the object
 * factory. Equality and hash code include the field list.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class WmInputTypeDefination extends WmTypeDefination {

	private List<WmInputFieldDefination> fields;

	public static final String GRAPHQL_TYPE = WmDataType.INPUT.name();

	public WmInputTypeDefination() {
		super();
		fields = new ArrayList<>();
	}

	/**
	 * Stores the given list reference, so a null list makes addField and setIData throw
	 * NullPointerException.
	 */
	public WmInputTypeDefination(String name, List<WmInputFieldDefination> fields) {
		super(name);
		this.fields = fields;
	}

	public List<WmInputFieldDefination> getFields() {
		return fields;
	}

	/**
	 * Appends without checking for duplicates, unlike the interface type's addField.
	 */
	public void addField(WmInputFieldDefination argument) {
		fields.add(argument);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((fields == null) ? 0 : fields.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		WmInputTypeDefination other = (WmInputTypeDefination) obj;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "WmInputTypeDefination [fields=" + fields + ", name=" + getName() + ", docTypeName=" + getDocTypeName()
				+ "]";
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLType", GRAPHQL_TYPE);
		int index = 0;
		if (fields != null && !fields.isEmpty()) {
			IData[] fieldsData = new IData[fields.size()];
			for (WmInputFieldDefination f : fields) {
				fieldsData[index++] = f.getIData();
			}
			map.put("fields", fieldsData);
		}
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
		IDataMap map = new IDataMap(data);
		IData[] fieldsData = map.getAsIDataArray("fields");
		WmInputFieldDefination fieldDef = null;
		for (IData d : fieldsData) {
			// Accepts the input, argument, complex argument and complex input tags, because for
			// those the factory returns the input field definition or one of its subclasses.
			fieldDef = (WmInputFieldDefination) WmGraphQLObjectFactory.getFieldDefination(d);
			fields.add(fieldDef);
		}
	}

	@Override
	public String getGraphQLType() {
		return GRAPHQL_TYPE;
	}

}
