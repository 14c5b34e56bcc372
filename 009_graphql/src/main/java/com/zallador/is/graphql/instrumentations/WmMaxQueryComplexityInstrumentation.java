/*
 * Enforces a maximum query complexity through graphql-java's instrumentation and changes only the
 * abort error text to a localized bundle message. The complexity calculation and the limit check
 * stay in the parent.
 */
package com.zallador.is.graphql.instrumentations;

import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;

import graphql.analysis.FieldComplexityCalculator;
import graphql.analysis.MaxQueryComplexityInstrumentation;
import graphql.execution.AbortExecutionException;

public class WmMaxQueryComplexityInstrumentation extends MaxQueryComplexityInstrumentation {

	public WmMaxQueryComplexityInstrumentation(int maxComplexity) {
		super(maxComplexity);
	}

	public WmMaxQueryComplexityInstrumentation(int maxComplexity, FieldComplexityCalculator fieldComplexityCalculator) {
		super(maxComplexity, fieldComplexityCalculator);
	}

	/**
	 * The parent calls this when the computed total exceeds the limit. Both numbers become message
	 * arguments, for example 120 and 100.
	 */
	@Override
	protected AbortExecutionException mkAbortException(int totalComplexity, int maxComplexity) {
		String message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.QUERY_COMPLEXITY_GREATER_THAN_MAX_COMPLEXITY,
				totalComplexity, maxComplexity);
		return new AbortExecutionException(message);
	}

}
