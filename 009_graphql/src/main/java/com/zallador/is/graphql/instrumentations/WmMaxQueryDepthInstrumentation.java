/*
 * Limits query depth with graphql-java's instrumentation and changes only the abort error text to
 * a bundle message filled with the actual depth and the configured maximum.
 */
package com.zallador.is.graphql.instrumentations;

import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;

import graphql.analysis.MaxQueryDepthInstrumentation;
import graphql.execution.AbortExecutionException;

public class WmMaxQueryDepthInstrumentation extends MaxQueryDepthInstrumentation {

	public WmMaxQueryDepthInstrumentation(int maxDepth) {
		super(maxDepth);
	}

	@Override
	protected AbortExecutionException mkAbortException(int depth, int maxDepth) {
		// The arguments are passed in the order depth, then maximum.
		String message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.QUERY_DEPTH_GREATER_THAN_MAX_DEPTH, depth,
				maxDepth);
		return new AbortExecutionException(message);
	}

}
