/*
 * Shared string keys and values for the GraphQL layer: content types, operation names, and the
 * IData field names used for requests, schemas, resolvers, data loaders and error details. The
 * class holds only constants, which callers read through static references.
 */
package com.zallador.is.graphql;

public class WmGraphQLConstants {

	public static final String GRAPHQL_DIRECTIVE = "graphql";

	/**
	 * MIME types for JSON and GraphQL request bodies.
	 */
	public static final String APPLICATION_JSON = "application/json";
	public static final String APPLICATION_GRAPHQL = "application/graphql";
	/**
	 * QUERY and MUTATION are the lower-case keywords; the capitalised root type names are
	 * QUERY_OPERATION_NAME and its siblings below.
	 */
	public static final String QUERY = "query";	
	public static final String MUTATION = "mutation";
	/**
	 * Charset name spelled without a hyphen; Java accepts UTF8 as an alias of UTF-8.
	 */
	public static final String UTF8 = "UTF8";
	public static final String TRUE = "true";
	
	public static final String ERRORS = "errors";
	public static final String DATA = "data";
	public static final String VARIABLES = "variables";
	public static final String OPERATION_NAME = "operationName";
	public static final String SCHEMA_PARENT_DIR = "schemaParentDir";
	public static final String MAX_DEPTH = "maxQueryDepth";
	public static final String MAX_COMPLEXITY = "maxQueryComplexity";
	/**
	 * OBJECT_TYPE_NAME, OUTPUT_OBJECT_TYPE and INTERNAL start with a dollar sign, which GraphQL
	 * names cannot contain, so these keys cannot clash with schema field names.
	 */
	public static final String OBJECT_TYPE_NAME = "$typeName";
	public static final String OUTPUT_OBJECT_TYPE = "$outputObjectType";
	public static final String PARENT = "parent";
	public static final String ARGS = "args";
	public static final String RESOLVER_POST_FIX = "Resolver";

	public static final String UNION_OBJECT_MAPPING = "unionObjectMapping";
	public static final String INTERFACE_OBJECT_MAPPING = "interfaceObjectMapping";
	public static final String TYPES = "types";
	public static final String OPERATION_TYPES = "operationTypes";
	public static final String MAKE_NODE_SVC = "makeNode";
	public static final String WM_SERVER_NS = "wm.server.ns";
	public static final String SCHEMA_FILE_NAME = "_schema0";

	public static final String GRAPH_QL_SCHEMA = "graphQLSchema";
	public static final String GRAPH_QL_SCHEMA_FILE = "graphQLSchemaFile";
	/**
	 * RESOLVERS and NAME equal the literals WmGraphQLTypeNode writes to its IData. That class does
	 * not read these constants, so changing them here leaves its format unchanged.
	 */
	public static final String RESOLVERS = "resolvers";
	public static final String GRAPHQL_TYPE_TO_DOCUMENT_MAPPING = "graphqlTypeToDocumentMapping";
	
	
	//Error debugging
	public static final	String MESSAGE = "message";
	/**
	 * Keys of a GraphQL error entry: message, locations with line and column, path and extensions,
	 * plus further detail fields.
	 */
	public static final	String DESCRIPTION = "description";
	public static final	String VALIDATION_ERROR_TYPE = "validationErrorType";
	public static final	String QUERY_PATH = "queryPath";
	public static final	String ERROR_TYPE = "errorType";
	public static final	String PATH = "path";
	public static final	String EXTENSIONS = "extensions";
	public static final	String UNDERLYING_ERRORS = "underlyingErrors";
	public static final	String LOCATIONS = "locations";
	public static final	String LINE = "line";
	public static final	String COLUMN = "column";
	public static final	String SOURCE_NAME = "sourceName";
	
	public static final String GRAPHQL_TYPE_NAME = "graphqlTypeName";
	public static final String DOCUMENT_TYPE_NAME = "documentTypeName";

	public static final String GQL_IS_STRING = "gqlIsString";
	
	public static final String GQL_IS_SCALAR = "gqlIsScalar";

	public static final String GQL_SCALAR_TYPE = "gqlScalarType";
	public static final String GQL_DIM = "gqlDim";
	public static final String GQL_DOC_TYPE = "gqlDocType";

	//Additional Scalar
	public static final String SOURCE_URI = "sourceUri";
	
	public static final String VALUES = "values";
	/**
	 * VALUE holds the string outputValue, not value.
	 */
	public static final String VALUE = "outputValue";

	public static final String KEYS = "keys";
	public static final String KEY = "key";
	
	public static final String LOADER = "loader";
	public static final String BATCH_LOADER = "batchLoader";
	public static final String COMPUTABLE_FUTURE = "computableFuture";
	public static final String REGISTRY = "registry";

	public static final String INTERNAL = "$internal";
	public static final String OPERATION_TYPE = "operationType";
	
	/**
	 * LOADERS_POST_FIX is lower-case, while RESOLVER_POST_FIX and KEY_POST_FIX start with a
	 * capital.
	 */
	public static final String LOADERS_POST_FIX = "loaders";
	public static final String KEY_POST_FIX = "Key";
	


	public static final String GRAPHQL_TYPE = "graphqlType";
	public static final String WM_TYPE = "wmType";
	public static final String OTHER_TYPES = "otherTypes";	
	public static final String NAME = "name";

	public static final String DATA_LOADERS = "dataLoaders";
	/**
	 * This constant holds loaderName, not a string containing service.
	 */
	public static final String LOADER_SERVICE_NS_NAME = "loaderName";
	/**
	 * KEYS_FOLDER holds the same string as KEYS, and ENUM_VALUES the same as VALUES, so each pair
	 * is interchangeable as a map key.
	 */
	public static final String KEYS_FOLDER = "keys";
	
	public static final String SUBSCRIPTION = "subscription";
	public static final String QUERY_OPERATION_NAME = "Query";
	public static final String MUTATION_OPERATION_NAME = "Mutation";
	public static final String SUBSCRIPTION_OPERATION_NAME = "Subscription";
	public static final String ENUM_VALUES = "values";
	
}
