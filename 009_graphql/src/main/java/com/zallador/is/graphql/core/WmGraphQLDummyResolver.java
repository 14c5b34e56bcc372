package com.zallador.is.graphql.core;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;

/**
 * Dummy data fetcher that returns null for all fields
 */

public class WmGraphQLDummyResolver implements DataFetcher<Object> {

	@Override
	public Object get(DataFetchingEnvironment environment) {
		// Always returns null, so every field wired to it resolves to null.
		return null;
	}


}
