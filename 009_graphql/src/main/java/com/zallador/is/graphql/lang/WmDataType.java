package com.zallador.is.graphql.lang;

/**
 * The kind of a GraphQL type as the schema parser classifies it. The names are written as the
 * graphQLType tags of serialized type definitions and as the graphqlType of other types.
 */
public enum WmDataType {
	SCALAR, OBJECT, INTERFACE, UNION, ENUM, INPUT, QUERY, MUTATION, DEFAULT
}
