/*
 * Describes an enum type as a type definition that holds a list of enum value definitions.
 * getIData adds the ENUM type tag and, when values exist, a fields array. setIData restores the
 * parent's state and rebuilds each value through the object factory. Doc type names are rejected,
 * and equality and hash code compare the value list.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class WmEnumTypeDefination extends WmTypeDefination {

	private List<WmEnumFieldDefination> fields;

	public static final String GRAPHQL_TYPE = WmDataType.ENUM.name();

	public WmEnumTypeDefination() {
		super();
		fields = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list itself, so later addField calls change that list. A null list makes
	 * addField and setIData throw.
	 */
	public WmEnumTypeDefination(String name, List<WmEnumFieldDefination> fields) {
		super(name);
		this.fields = fields;
	}

	public List<WmEnumFieldDefination> getFields() {
		return fields;
	}

	public void addField(WmEnumFieldDefination field) {
		fields.add(field);
	}

	@Override
	public void setDocTypeName(String docTypeName) {
		// Throws for every value, null included.
		throw new UnsupportedOperationException("Enum type can not have doctype name.");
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
		WmEnumTypeDefination other = (WmEnumTypeDefination) obj;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "WmEnumTypeDefination [fields=" + fields + ", name=" + getName() + ", docTypeName=" + getDocTypeName()
				+ "]";
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLType", GRAPHQL_TYPE);
		// Unlike the complex field definition, no fields key is written when the list is null or
		// empty.
		if (fields != null && !fields.isEmpty()) {
			IData[] fieldsData = new IData[fields.size()];
			int index = 0;
			for (WmEnumFieldDefination f : fields) {
				fieldsData[index] = f.getIData();
				index++;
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
		WmEnumFieldDefination fieldDef = null;
		for (IData d: fieldsData) {
			// Each entry is expected to carry the enum tag, so that the factory returns an enum
			// field definition for this cast.
			fieldDef = (WmEnumFieldDefination) WmGraphQLObjectFactory.getFieldDefination(d);
			fields.add(fieldDef);
		}
	}

	@Override
	public String getGraphQLType() {
		return GRAPHQL_TYPE;
	}
}
