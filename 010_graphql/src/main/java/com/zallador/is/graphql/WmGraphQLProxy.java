/*
 * Process-wide holder of the IWmGraphQLFactory that builds GraphQL engines. A factory is set on
 * the single instance, and createGraphQL passes all its arguments to that factory unchanged.
 */
package com.zallador.is.graphql;

import com.zallador.is.graphql.models.WmDataLoaderConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WmGraphQLProxy {
	
	private IWmGraphQLFactory factory;
	
	private WmGraphQLProxy() { }
	
	/**
	 * Holder-class idiom: the instance is created on the first getInstance call, and class
	 * initialization makes that thread-safe.
	 */
	private static class WmGraphQLProxyHolder {
		private static final WmGraphQLProxy instance = new WmGraphQLProxy();
	}
	
	public static WmGraphQLProxy getInstance() {
		return WmGraphQLProxyHolder.instance;
	}
		
	public IWmGraphQLFactory getGraphQLFactory() {
		return this.factory;
	}
	
	public void setGraphQLFactory(IWmGraphQLFactory factory) {
		this.factory = factory;
	}
	
	public IWmGraphQL createGraphQL(String graphQLTypeSchema, List<WmGraphQLTypeNode> operations, List<WmGraphQLTypeNode> types, 
			List<WmDataLoaderConfig> dataLoaders, Map<String, Set<String>> interfaceObjectMapping, 
			Map<String, Set<String>> unionObjectMapping,  Map<String, String> graphqlTypeToDocumentMapping, 
			int maxQueryComplexity, int maxQueryDepth) {
		
		if(factory == null) {
		}
		
		// setGraphQLFactory must have been called first, because the call goes to factory
		// directly.
		return factory.createGraphQL(graphQLTypeSchema, operations, types, dataLoaders, interfaceObjectMapping, unionObjectMapping,
				graphqlTypeToDocumentMapping, maxQueryComplexity, maxQueryDepth);
	}
}
