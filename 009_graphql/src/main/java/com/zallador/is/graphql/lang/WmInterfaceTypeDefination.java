/*
 * Holds an interface type's field definitions and converts them to and from IData, using the
 * INTERFACE tag and a fields array that is left out when empty. setIData appends factory-built
 * fields of any kind without a cast. The object type definition extends this class and only swaps
 * the tag. Equality and hash code cover the field list.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class WmInterfaceTypeDefination extends WmTypeDefination {

	private List<WmFieldDefination> fields;

	public static final String GRAPHQL_TYPE = WmDataType.INTERFACE.name();

	public WmInterfaceTypeDefination() {
		super();
		fields = new ArrayList<WmFieldDefination>();
	}

	public WmInterfaceTypeDefination(String name, List<WmFieldDefination> fields) {
		super(name);
		this.fields = fields;
	}

	public List<WmFieldDefination> getFields() {
		return fields;
	}

	/**
	 * Skips a field already present by equals and reports whether it was added. The contains check
	 * scans the list, so each call takes time linear in its size.
	 */
	public boolean addField(WmFieldDefination field) {
		if (!fields.contains(field)) {
			fields.add(field);
			return true;
		}
		return false;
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
		WmInterfaceTypeDefination other = (WmInterfaceTypeDefination) obj;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "WmInterfaceTypeDefination [fields=" + fields + ", name=" + getName() + ", docTypeName="
				+ getDocTypeName() + "]";
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLType", GRAPHQL_TYPE);
		int index = 0;
		if (fields != null && !fields.isEmpty()) {
			IData[] fieldsData = new IData[fields.size()];
			for (WmFieldDefination f : fields) {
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
		WmFieldDefination fieldDef = null;
		for (IData d : fieldsData) {
			// No cast is needed because fields of any kind are kept, including the base class for
			// unknown tags. Unlike addField, this path does not skip duplicates.
			fieldDef = WmGraphQLObjectFactory.getFieldDefination(d);
			fields.add(fieldDef);
		}
	}

	@Override
	public String getGraphQLType() {
		return GRAPHQL_TYPE;
	}
}
