package com.zallador.is.graphql.core;

import graphql.schema.idl.TypeRuntimeWiring;

import java.util.Set;

/**
 * This ia Dummy type wiring object that returns null for all fields in the object
 */
public class WmGraphQLDummyWiring {
	
	/**
	 * Returns type runtime wiring for the given object
	 * 
	 * @param type
	 * @param fields
	 * @return
	 */
	public static TypeRuntimeWiring getWiringForType(String type, Set<String> fields) {
		// An empty field set yields no wiring instead of a wiring with no fetchers.
		if (fields.isEmpty()) {
			return null;
		}
		TypeRuntimeWiring.Builder builder = TypeRuntimeWiring.newTypeWiring(type);
		for (String field : fields) {
			// Each field gets its own resolver instance, and every one returns null.
			builder.dataFetcher(field, new WmGraphQLDummyResolver());
		}
		return builder.build();
	}
	
	/**
	 * Returns type runtime wiring for the given interface
	 * 
	 * @param intf
	 * @param types
	 * @return
	 */
	public static TypeRuntimeWiring getTypeRuntimeWiringForInterface(String intf, Set<String> types) {

		TypeRuntimeWiring.Builder builder = TypeRuntimeWiring.newTypeWiring(intf);
		builder.typeResolver(new WmTypeResolver(types));
		return builder.build();
	}
	
	/**
	 * Returns type runtime wiring for the given union
	 * 
	 * @param union
	 * @param types
	 * @return
	 */
	public static TypeRuntimeWiring getTypeRuntimeWiringForUnion(String union, Set<String> types) {
		// Unions are resolved like interfaces, through a WmTypeResolver over the member type
		// names.
		return getTypeRuntimeWiringForInterface(union, types);
	}

	
	
	
}
