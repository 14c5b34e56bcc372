/*
 * Variant of the argument definition that differs only in its serialized graphQLFieldType tag,
 * "complexArgument". The object factory maps that tag back to this class.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmComplexArgumentDefination extends WmArgumentDefination {

	public static final String GRAPHQL_FIELD_TYPE = "complexArgument";

	public WmComplexArgumentDefination() {

	}

	public WmComplexArgumentDefination(String name, String parent, WmType type) {
		super(name, parent, type);
	}

	@Override
	public IData getIData() {
		// This builds on the argument parent's map and puts the complexArgument tag after the
		// parent has written its own.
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
		return "WmComplexArgumentDefination [defaultValue=" + getDefaultValue() + ", type=" + getType() + ", name="
				+ getName() + ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
	}

}
