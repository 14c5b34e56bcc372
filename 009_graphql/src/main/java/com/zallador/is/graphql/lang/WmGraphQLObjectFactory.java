/*
 * Rebuilds field and type definitions from their IData form by reading a tag string and picking
 * the matching class. Each branch creates an empty instance with the no-argument constructor and
 * lets its setIData restore the rest, so the tags checked here must match the ones each class
 * writes in getIData. Container definitions call getFieldDefination for their nested fields, which
 * makes deserialization recursive through this factory.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmGraphQLObjectFactory {

	public static WmFieldDefination getFieldDefination(IData data) {
		IDataMap map = new IDataMap(data);
		String type = map.getAsString("graphQLFieldType");
		// A null tag makes the string switch throw NullPointerException.
		switch (type) {
		case WmEnumFieldDefination.GRAPHQL_FIELD_TYPE: {
			WmEnumFieldDefination wmEnumFieldDefination = new WmEnumFieldDefination();
			wmEnumFieldDefination.setIData(data);
			return wmEnumFieldDefination;
		}
		// Tags are compared exactly and case-sensitively, so "Simple" would reach the default
		// branch.
		case "simple": {
			WmSimpleFieldDefination wmSimpleFieldDefination = new WmSimpleFieldDefination();
			wmSimpleFieldDefination.setIData(data);
			return wmSimpleFieldDefination;
		}
		case WmComplexFieldDefination.GRAPHQL_FIELD_TYPE: {
			// A complex field's setIData calls back into this method once for each of its
			// arguments.
			WmComplexFieldDefination wmComplexFieldDefination = new WmComplexFieldDefination();
			wmComplexFieldDefination.setIData(data);
			return wmComplexFieldDefination;
		}
		case "input": {
			WmInputFieldDefination wmInputFieldDefination = new WmInputFieldDefination();
			wmInputFieldDefination.setIData(data);
			return wmInputFieldDefination;
		}
		case WmArgumentDefination.GRAPHQL_FIELD_TYPE: {
			WmArgumentDefination wmArgumentDefination = new WmArgumentDefination();
			wmArgumentDefination.setIData(data);
			return wmArgumentDefination;
		}
		case WmComplexArgumentDefination.GRAPHQL_FIELD_TYPE: {
			WmComplexArgumentDefination wmComplexArgumentDefination = new WmComplexArgumentDefination();
			wmComplexArgumentDefination.setIData(data);
			return wmComplexArgumentDefination;
		}
		case WmComplexInputFieldDefination.GRAPHQL_FIELD_TYPE: {
			WmComplexInputFieldDefination wmComplexInputFieldDefination = new WmComplexInputFieldDefination();
			wmComplexInputFieldDefination.setIData(data);
			return wmComplexInputFieldDefination;
		}
		case "union":{
			WmUnionFieldDefination wmUnionFieldDefination = new WmUnionFieldDefination();
			wmUnionFieldDefination.setIData(data);
			return wmUnionFieldDefination;
		}
		default: {
			// An unrecognized tag yields a base WmFieldDefination, so subclass-only entries such
			// as arguments are not read.
			WmFieldDefination obj = new WmFieldDefination();
			obj.setIData(data);
			return obj;
		}
		}
	}

	/**
	 * Uses equals on the constants, so a null or unknown graphQLType reaches the final branch
	 * instead of throwing.
	 */
	public static WmTypeDefination getTypeDefination(IData data) {
		IDataMap map = new IDataMap(data);
		String type = map.getAsString("graphQLType");
		// The tags are tested in sequence. For example, "OBJECT" fails the enum, input and
		// interface checks and then builds an object type definition.
		if (WmEnumTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmEnumTypeDefination wmEnumTypeDefination = new WmEnumTypeDefination();
			wmEnumTypeDefination.setIData(data);
			return wmEnumTypeDefination;
		} else if (WmInputTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmInputTypeDefination wmInputTypeDefination = new WmInputTypeDefination();
			wmInputTypeDefination.setIData(data);
			return wmInputTypeDefination;
		} else if (WmInterfaceTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmInterfaceTypeDefination wmInterfaceTypeDefination = new WmInterfaceTypeDefination();
			wmInterfaceTypeDefination.setIData(data);
			return wmInterfaceTypeDefination;
		} else if (WmObjectTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmObjectTypeDefination wmObjectTypeDefination = new WmObjectTypeDefination();
			wmObjectTypeDefination.setIData(data);
			return wmObjectTypeDefination;
		} else if ("operation".equals(type)) {
			WmOperationTypeDefination wmOperationTypeDefination = new WmOperationTypeDefination();
			wmOperationTypeDefination.setIData(data);
			return wmOperationTypeDefination;
		} else if (WmMutationTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmMutationTypeDefination wmMutationTypeDefination = new WmMutationTypeDefination();
			wmMutationTypeDefination.setIData(data);
			return wmMutationTypeDefination;
		} else if (WmQueryTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmQueryTypeDefination wmQueryTypeDefination = new WmQueryTypeDefination();
			wmQueryTypeDefination.setIData(data);
			return wmQueryTypeDefination;
		} else if (WmUnionTypeDefination.GRAPHQL_TYPE.equals(type)) {
			WmUnionTypeDefination wmUnionTypeDefination = new WmUnionTypeDefination();
			wmUnionTypeDefination.setIData(data);
			return wmUnionTypeDefination;
		} else  {
			WmTypeDefination wmTypeDefination = new WmTypeDefination();
			wmTypeDefination.setIData(data);
			return wmTypeDefination;
		}
	}

}
