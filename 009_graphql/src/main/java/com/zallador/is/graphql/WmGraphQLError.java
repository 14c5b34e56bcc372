/*
 * Holds a message and an optional GraphQL error, and forwards the location, type, path and
 * extension queries to that error; subclasses override getErrorType to fix the reported category.
 */
package com.zallador.is.graphql;

import graphql.ErrorType;
import graphql.GraphQLError;
import graphql.language.SourceLocation;

import java.util.List;
import java.util.Map;

public class WmGraphQLError {
    private final String message;
    /**
     * Null when built from a message alone, in which case every forwarding getter returns null.
     */
    private final GraphQLError error;

    public WmGraphQLError(GraphQLError e) {
        this.message = e.getMessage();
        this.error = e;
    }

    public WmGraphQLError(String message) {
        this.message = message;
        this.error = null;
    }

    /**
     * The message here may differ from the wrapped error's own message, which the single-argument
     * constructor copies instead.
     */
    public WmGraphQLError(String message, GraphQLError e) {
        this.message = message;
        this.error = e;
    }

    public String getMessage() {
        return message;
    }

    public List<SourceLocation> getLocations() {
        if (error != null) {
            return error.getLocations();
        } else {
            return null;
        }
    }

    public ErrorType getErrorType() {
        if (error != null) {
            return error.getErrorType();
        } else {
            return null;
        }
    }

    public List<Object> getPath() {
        if (error != null) {
            return error.getPath();
        } else {
            return null;
        }
    }

    public Map<String, Object> getExtensions() {
        if (error != null) {
            return error.getExtensions();
        } else {
            return null;
        }
    }
}
