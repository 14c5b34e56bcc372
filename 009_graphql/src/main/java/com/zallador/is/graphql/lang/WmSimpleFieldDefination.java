/*
 * Adds a WmType to a field. It stores the type as a nested IData under "type" and rebuilds it in
 * setIData. It also extends hashCode and equals with the type, on top of the base fields.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * A field that has a type: a scalar or enum field without arguments, and the base of complex,
 * input and argument fields.
 */
public class WmSimpleFieldDefination extends WmFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "simple";

	private WmType type;

	public WmSimpleFieldDefination() {
	}

	public WmSimpleFieldDefination(String name, String parent, WmType type) {
		super(name, parent);
		this.type = type;
	}

	public WmType getType() {
		return type;
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		// This replaces the base "field" tag; subclasses replace it again after this call.
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		if (type != null) {
			map.put("type", type.getIData());
		}
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
		// Without a "type" entry, the field keeps the type it had before.
		IData typeData = new IDataMap(data).getAsIData("type");
		if (typeData != null) {
			type = new WmType();
			type.setIData(typeData);
		}
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(type);
	}

	@Override
	public boolean equals(Object obj) {
		// The cast cannot fail, because super.equals already returned false for null or for a
		// different class.
		return super.equals(obj) && Objects.equals(type, ((WmSimpleFieldDefination) obj).type);
	}

	@Override
	public String toString() {
		return "WmSimpleFieldDefination [type=" + type + ", name=" + getName() + ", resolverService="
				+ getResolverService() + ", parent=" + getParent() + "]";
	}
}
