/*
 * Wraps a GraphQL error, always reporting ValidationError, and copies the validation type,
 * description and query path when the wrapped error is a ValidationError.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;
import graphql.validation.ValidationError;
import graphql.validation.ValidationErrorType;

import java.util.List;

public class WmValidationError extends WmGraphQLError {
    private final String description;
    private final ValidationErrorType validationErrorType;
    private final List<String> queryPath;

    public WmValidationError(String message, GraphQLError error) {
        super(message, error);

        if (error instanceof ValidationError) {
            ValidationError vError = (ValidationError) error;
            this.validationErrorType = vError.getValidationErrorType();
            this.description = vError.getDescription();
            this.queryPath = vError.getQueryPath();
        } else {
            this.validationErrorType = null;
            this.description = null;
            this.queryPath = null;
        }
    }

    @Override
    public ErrorType getErrorType() {
        return ErrorType.ValidationError;
    }

    public String getDescription() {
        return description;
    }

    public ValidationErrorType getValidationErrorType() {
        return validationErrorType;
    }

    public List<String> getQueryPath() {
        return queryPath;
    }
}
