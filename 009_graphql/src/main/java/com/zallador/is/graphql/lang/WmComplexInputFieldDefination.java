/*
 * Input field definition distinguished only by its serialized graphQLFieldType tag,
 * "complexInput", which the object factory matches to recreate this class. The parent stores and
 * restores the rest of its state.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmComplexInputFieldDefination extends WmInputFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "complexInput";

	public WmComplexInputFieldDefination() {

	}

	public WmComplexInputFieldDefination(String name, String parent, WmType type) {
		super(name, parent, type);
	}

	
	@Override
	public String toString() {
		return "WmComplexInputFieldDefination [defaultValue=" + getDefaultValue() + ", type=" + getType() + ", getName()="
				+ getName() + ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
	}

	@Override
	public IData getIData() {
		// Takes the parent's map and adds this class's tag.
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
	}

}
