package com.zallador.is.graphql.lang;

/**
 * The root operation an operation type definition stands for.
 */
public enum WmOperationType {
	QUERY, MUTATION
}
