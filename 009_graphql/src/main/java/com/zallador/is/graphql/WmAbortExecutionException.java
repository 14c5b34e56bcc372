/*
 * Wraps an aborted-execution GraphQL error, always reporting ExecutionAborted and exposing each
 * underlying error wrapped as a WmGraphQLError.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;
import graphql.execution.AbortExecutionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WmAbortExecutionException extends WmGraphQLError {
    /**
     * Stays an empty immutable list unless the wrapped error is an AbortExecutionException whose
     * underlying list is non-null.
     */
    private List<WmGraphQLError> underlyingErrors = Collections.emptyList();

    public WmAbortExecutionException(String message, GraphQLError error) {
        super(message, error);

        if (error instanceof AbortExecutionException) {
            List<GraphQLError> tmp = ((AbortExecutionException) error).getUnderlyingErrors();

            if (tmp != null) {
                this.underlyingErrors = new ArrayList<>();

                for (GraphQLError e : tmp) {
                    // Each wrapped entry keeps its own message, not the outer message.
                    this.underlyingErrors.add(new WmGraphQLError(e));
                }
            }
        }
    }

    @Override
    public ErrorType getErrorType() {
        return ErrorType.ExecutionAborted;
    }

    public List<WmGraphQLError> getUnderlyingErrors() {
        return underlyingErrors;
    }
}
