/*
 * Resolves union fields with the interface data fetcher's logic unchanged. The constructor hands
 * the resolver node, the member names, the member-to-document mapping and the loader registry to
 * the parent.
 */
package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLResolverNode;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;

import java.util.Map;
import java.util.Set;

public class WmUnionDataFetcher extends WmInterfaceDataFetcher {

	public WmUnionDataFetcher(WmGraphQLResolverNode resolverNode, Set<String> unionMembers,
			Map<String, String> unionMemberToDocumentMapping,
			WmDataLoaderRegistry dataLoaderRegistry) {
		super(resolverNode, unionMembers, unionMemberToDocumentMapping, dataLoaderRegistry);
	}

}
