/*
 * Declares the factory that builds an IWmGraphQL from a schema string, operation and type nodes,
 * data loader configs, interface and union mappings, a type-to-document mapping and query limits.
 */
package com.zallador.is.graphql;

import com.zallador.is.graphql.models.WmDataLoaderConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IWmGraphQLFactory {
	
	IWmGraphQL createGraphQL(String graphQLTypeSchema, List<WmGraphQLTypeNode> operations, List<WmGraphQLTypeNode> types, 
			List<WmDataLoaderConfig> dataLoaders, Map<String, Set<String>> interfaceObjectMapping, 
			Map<String, Set<String>> unionObjectMapping, Map<String, String> graphqlTypeToDocumentMapping, 
			int maxQueryComplexity, int maxQueryDepth);
}
