/*
 * Describes a field's type without its wrappers. For example, [[String]!] is stored as name
 * String, dimension 2 and required true. The wrapper inside is not kept. The dataType tells which
 * kind of type the name refers to. getIData and setIData write and read these four values as plain
 * IData entries.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * A field's type with its list and non-null wrappers taken off: the named type, the number of
 * list levels and whether the outermost wrapper is non-null.
 */
public class WmType {

	private String name;
	/**
	 * The number of list levels; 0 means the type is not a list.
	 */
	private int dimension;
	/**
	 * Only the outermost wrapper counts, so [String!] and [String] both give false.
	 */
	private boolean required;
	private WmDataType dataType;

	public WmType() {
	}

	public WmType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public WmDataType getDataType() {
		return dataType;
	}

	public void setDataType(WmDataType dataType) {
		this.dataType = dataType;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		map.put("dimension", dimension);
		map.put("required", required);
		if (dataType != null) {
			map.put("dataType", dataType.name());
		}
		return map.getIData();
	}

	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		name = map.getAsString("name");
		// Missing entries fall back to 0 and false, the same values the no-argument constructor
		// leaves.
		dimension = map.getAsInteger("dimension", 0);
		required = map.getAsBoolean("required", false);
		String type = map.getAsString("dataType");
		// An absent dataType stays null; an unknown name makes valueOf throw
		// IllegalArgumentException.
		dataType = type == null ? null : WmDataType.valueOf(type);
	}

	@Override
	public int hashCode() {
		// All four values count, so the same name with another dimension or kind is a different
		// type.
		return Objects.hash(name, dimension, required, dataType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		WmType other = (WmType) obj;
		return dimension == other.dimension && required == other.required && dataType == other.dataType
				&& Objects.equals(name, other.name);
	}

	@Override
	public String toString() {
		return "WmType [name=" + name + ", dimension=" + dimension + ", required=" + required + ", dataType="
				+ dataType + "]";
	}
}
