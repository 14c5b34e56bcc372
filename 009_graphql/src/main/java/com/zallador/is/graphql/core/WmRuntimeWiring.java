package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLResolverNode;
import com.zallador.is.graphql.WmGraphQLTypeNode;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;

import graphql.schema.idl.TypeRuntimeWiring;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Utility class for creating GraphQL runtime wiring for different GraphQL types.
 * 
 *
 */

public class WmRuntimeWiring {

	/**
	 * Creates and returns type runtime wiring for given GraphQL object type
	 * 
	 * @param node                         graphql object types (operations/other types)
	 * @param interfaceObjectMappings      list of mappings for interface types against object types implementing them
	 * @param unionOjectMappings           list of mappings for union types against object types involved in them
	 * @param registry                     Data loader registry to register data loaders that are available for the fields of object
	 * @param graphqlTypeToDocumentMapping document type to graphql type mappings
	 * @return returns the created type runtime wiring for the object
	 */
	public static TypeRuntimeWiring getTypeRuntimeWiringForObject(WmGraphQLTypeNode node, Map<String, Set<String>> interfaceObjectMappings, Map<String, Set<String>> unionOjectMappings,
			Map<String, String> graphqlTypeToDocumentMapping, WmDataLoaderRegistry registry) {

		// The resolver list must not be null. An empty list returns null, so the type gets no
		// wiring here.
		List<WmGraphQLResolverNode> resolvers = node.getResolvers();
		if (resolvers.isEmpty()) {
			return null;
		}

		String type = node.getName();

		TypeRuntimeWiring.Builder builder = TypeRuntimeWiring.newTypeWiring(type);

		Set<String> objectsImplementingInterface = null;
		Set<String> objectsInvolvedInUnion = null;
		WmObjectDataFetcher dataFetcher = null;

		// The interface mapping is checked before the union mapping, so an output type listed in
		// both gets the interface fetcher.
		for (WmGraphQLResolverNode resolver : resolvers) {
			String resolverOutType = resolver.getType();

			if (Objects.nonNull(interfaceObjectMappings) && interfaceObjectMappings.containsKey(resolverOutType)) {

				// mapping present for the interfaces that were implemented, use interface data fetcher
				objectsImplementingInterface = interfaceObjectMappings.get(resolverOutType);
				// The fetcher receives the set of object names allowed as concrete types for this
				// interface.
				dataFetcher = new WmInterfaceDataFetcher(resolver, objectsImplementingInterface, graphqlTypeToDocumentMapping, registry);
				builder.dataFetcher(resolver.getName(), dataFetcher);

			} else if (Objects.nonNull(unionOjectMappings) && unionOjectMappings.containsKey(resolverOutType)) {

				// mapping present for the union, use union data fetcher
				objectsInvolvedInUnion = unionOjectMappings.get(resolverOutType);
				// The union fetcher receives the set of object names that belong to the union.
				dataFetcher = new WmUnionDataFetcher(resolver, objectsInvolvedInUnion, graphqlTypeToDocumentMapping, registry);
				builder.dataFetcher(resolver.getName(), dataFetcher);

			} else {

				// no mapping present, use generic data fetcher
				dataFetcher = new WmObjectDataFetcher(resolver, graphqlTypeToDocumentMapping, registry);
				// Output types that are neither a mapped interface nor a mapped union get the
				// plain object fetcher.
				builder.dataFetcher(resolver.getName(), dataFetcher);

			}

		}

		return builder.build();
	}

	/**
	 * Creates and returns type runtime wiring for given GraphQL interface type
	 * 
	 * @param intf  name of the interface
	 * @param types list of object type names implementing the interface
	 * @return returns created type runtime wiring for the interface
	 */
	public static TypeRuntimeWiring getTypeRuntimeWiringForInterface(String intf, Set<String> types) {
		TypeRuntimeWiring.Builder builder = TypeRuntimeWiring.newTypeWiring(intf);
		// The type resolver rejects any type name not in the given set. A null set allows any
		// name.
		builder.typeResolver(new WmTypeResolver(types));
		return builder.build();
	}

	/**
	 * Creates and returns type runtime wiring for given GraphQL union type
	 * 
	 * @param union name of the union
	 * @param types list of object type names involved in the union
	 * 
	 * @return returns created type runtime wiring for the union
	 */
	public static TypeRuntimeWiring getTypeRuntimeWiringForUnion(String union, Set<String> types) {
		// Unions share the interface wiring, so both resolve types the same way.
		return getTypeRuntimeWiringForInterface(union, types);
	}

}
