/*
 * Wraps a GraphQL error and always reports InvalidSyntax, whatever the wrapped error's type.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;

public class WmInvalidSyntaxError extends WmGraphQLError {
    public WmInvalidSyntaxError(String message, GraphQLError error) {
        super(message, error);
    }

    @Override
    public ErrorType getErrorType() {
        return ErrorType.InvalidSyntax;
    }
}
