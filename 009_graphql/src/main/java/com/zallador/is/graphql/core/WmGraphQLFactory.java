package com.zallador.is.graphql.core;

import com.zallador.is.graphql.IWmGraphQL;
import com.zallador.is.graphql.IWmGraphQLFactory;
import com.zallador.is.graphql.WmGraphQLTypeNode;
import com.zallador.is.graphql.models.WmDataLoaderConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a factory to create GrpahQL engine for a given schema definition/ It uses bill pugh singleton pattern with static inner class to make the class thread safe
 */


public class WmGraphQLFactory implements IWmGraphQLFactory {

	/**
	 * Private singleton constructor
	 */
	private WmGraphQLFactory() {
	}

	/**
	 * Internal class required for bill pugh singleton
	 */
	private static class WmGraphQLFactoryHolder {
		/**
		 * The holder class is loaded only on the first getInstance call. JVM class initialization
		 * then creates exactly one instance without explicit synchronization.
		 */
		private static final WmGraphQLFactory INSTANCE = new WmGraphQLFactory();
	}

	/**
	 * Creates singleton instance of this class
	 * 
	 * @return returns the only instance of this class
	 */
	public static WmGraphQLFactory getInstance() {
		// Every caller gets the same factory. Each createGraphQL call still builds a new engine
		// and parses its schema again.
		return WmGraphQLFactoryHolder.INSTANCE;
	}

	/**
	 * Creates a GraphQL engine for given query and parameters
	 * 
	 * @param schema                        graphql schema definition document
	 * @param operations                    list of root fields/operation information
	 * @param types                         list of non-root fields/otherType information
	 * @param dataLoaders                   list of configuration of bulkloader services availab;e
	 * @param interfaceObjectMappings       mappings information of interface to list of objects that implement
	 * @param unionOjectMappings            mappings information of union to list of objects involved in
	 * @param graphqlTypeToDocumentMapping  list of mappings between IS document types and GraphQL schema object types
	 * @param maxQueryComplexity            Maximum complexity permitted for a soingle request
	 * @param maxQueryDepth                 Maximum depth permitted for a soingle request
	 */
	public IWmGraphQL createGraphQL(String schema, List<WmGraphQLTypeNode> operations, List<WmGraphQLTypeNode> types, List<WmDataLoaderConfig> dataLoaders,
									Map<String, Set<String>> interfaceObjectMappings, Map<String, Set<String>> unionOjectMappings,
									Map<String, String> graphqlTypeToDocumentMapping , int maxQueryComplexity , int maxQueryDepth) {
		// Create a new instance of WmGraphQL class with parameters passed
		return new WmGraphQL(schema, operations, types, dataLoaders, interfaceObjectMappings, unionOjectMappings, graphqlTypeToDocumentMapping, maxQueryComplexity, maxQueryDepth);

	}

}
