/*
 * Extends a simple field definition with a list of argument definitions and round-trips both
 * through IData. getIData writes the parent's entries, the "complex" field type tag and an
 * arguments array. setIData reads the parent's entries, then rebuilds each argument through the
 * object factory and appends it. Equality and hash code include the argument list.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class WmComplexFieldDefination extends WmSimpleFieldDefination {

	/**
	 * The list starts empty so that addArgument and setIData can append without a null check.
	 */
	private List<WmArgumentDefination> arguments = new ArrayList<WmArgumentDefination>();

	public static final String GRAPHQL_FIELD_TYPE = "complex";

	public WmComplexFieldDefination() {

	}

	public WmComplexFieldDefination(String name, String parent, WmType type) {
		super(name, parent, type);
	}

	public List<WmArgumentDefination> getArguments() {
		return arguments;
	}

	public void addArgument(WmArgumentDefination arg) {
		this.arguments.add(arg);
	}

	@Override
	public IData getIData() {
		IDataMap map = new IDataMap(super.getIData());
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		int index = 0;
		if (arguments != null && !arguments.isEmpty()) {
			IData[] fieldsData = new IData[arguments.size()];
			for (WmArgumentDefination f : arguments) {
				fieldsData[index++] = f.getIData();
			}
			map.put("arguments", fieldsData);
		} else {
			// An empty array is written instead of leaving out the key, so readers find an
			// arguments entry even when there are none.
			map.put("arguments", new IData[0]);
		}
		return map.getIData();
	}

	@Override
	public void setIData(IData data) {
		super.setIData(data);
		IDataMap map = new IDataMap(data);
		IData[] argumentsData = map.getAsIDataArray("arguments");
		WmArgumentDefination argDef = null;
		// Arguments are appended to the existing list, so calling setIData on an instance that
		// already has arguments keeps the old ones too.
		for (IData d : argumentsData) {
			// The cast succeeds for entries tagged argument or complexArgument, which the factory
			// builds as this type or its subclass.
			argDef = (WmArgumentDefination) WmGraphQLObjectFactory.getFieldDefination(d);
			arguments.add(argDef);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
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
		WmComplexFieldDefination other = (WmComplexFieldDefination) obj;
		if (arguments == null) {
			if (other.arguments != null)
				return false;
		} else if (!arguments.equals(other.arguments))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "WmComplexFieldDefination [arguments=" + arguments + ", type=" + getType() + ", name=" + getName()
				+ ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
	}

}
