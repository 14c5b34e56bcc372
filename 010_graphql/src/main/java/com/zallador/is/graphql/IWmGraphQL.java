/*
 * Declares a GraphQL engine that executes a request against a context map and accepts new
 * complexity and depth limits.
 */
package com.zallador.is.graphql;

import com.wm.data.IData;

import java.util.Map;

public interface IWmGraphQL {
	
	Object execute(String requestQuery, String requestOperationName, Object requestVariables, Map<String, Object> requestCtx);
	
	void updateMaxQueryComplexity(int maxQueryComplexity);
	
	void updateMaxQueryDepth(int maxQueryDepth);
	
	IData[] getOtherTypes();
}
