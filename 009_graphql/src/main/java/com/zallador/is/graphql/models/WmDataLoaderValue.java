/*
 * Holds the value side of a data loader, a GraphQL type name and a list dimension, and converts it
 * to and from an IData document with the keys "type" and "dim". Equality and the hash both use the
 * two fields, so two values match only when type and dimension agree.
 */
package com.zallador.is.graphql.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * The value side of a data loader: the GraphQL type of each value and its list dimension.
 */
public class WmDataLoaderValue {

	private String type;
	private int dim;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDim() {
		return dim;
	}

	public void setDim(int dim) {
		this.dim = dim;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("type", type);
		map.put("dim", dim);
		return map.getIData();
	}

	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		type = map.getAsString("type");
		// A document without "dim" reads as dimension 0.
		dim = map.getAsInteger("dim", 0);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, dim);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WmDataLoaderValue)) {
			return false;
		}
		WmDataLoaderValue other = (WmDataLoaderValue) obj;
		return dim == other.dim && Objects.equals(type, other.type);
	}
}
