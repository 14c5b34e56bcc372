package com.zallador.is.graphql.core;

import graphql.TypeResolutionEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.TypeResolver;

import java.util.Set;

/**
 * Simple type resolver implementation to identify type to be used for interfaces and unions data
 */

public class WmTypeResolver implements TypeResolver {

	Set<String> types;

	/**
	 * Constructor to create a type resolver
	 * @param types
	 */
	public WmTypeResolver(Set<String> types) {
		this.types = types;
	}

	/**
	 * Gets output type. Checks if the type is already present in the list of types passed to this type resolver
	 */
	@Override
	public GraphQLObjectType getType(TypeResolutionEnvironment env) {
		String type = null;
		// List fields arrive as arrays, and the first element's type is used for the whole array.
		// An empty array leaves the type null.
		if (env.getObject().getClass().isArray()) {
			OutputWrapper[] wrappers = env.getObject();
			if (wrappers != null && wrappers.length > 0) {
				OutputWrapper wrapper = wrappers[0];
				type = wrapper.getType();
			}
		} else {
			OutputWrapper wrapper = env.getObject();
			type = wrapper.getType();
		}
		
		// A type not in the set resolves to null. A null set places no restriction.
		if (types != null && !types.contains(type)) {
			return null;
		}
		
		// The type name is looked up in the executable schema of the current request.
		return (GraphQLObjectType) env.getSchema().getType(type);
	}

}
