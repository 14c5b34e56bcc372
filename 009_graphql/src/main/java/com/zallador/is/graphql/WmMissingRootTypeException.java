/*
 * Wraps a GraphQL error and always reports OperationNotSupported, whatever the wrapped error's own
 * type.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;

public class WmMissingRootTypeException extends WmGraphQLError {
    public WmMissingRootTypeException(String message, GraphQLError missingRootTypeException) {
        super(message, missingRootTypeException);
    }

    @Override
    public ErrorType getErrorType() {
        return ErrorType.OperationNotSupported;
    }
}
