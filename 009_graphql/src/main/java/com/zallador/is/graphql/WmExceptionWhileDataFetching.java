/*
 * Wraps a GraphQL error and always reports DataFetchingException, whatever the wrapped error's own
 * type.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;

public class WmExceptionWhileDataFetching extends WmGraphQLError {
    public WmExceptionWhileDataFetching(String message, GraphQLError error) {
        super(message, error);
    }

    @Override
    public ErrorType getErrorType() {
        return ErrorType.DataFetchingException;
    }
}
