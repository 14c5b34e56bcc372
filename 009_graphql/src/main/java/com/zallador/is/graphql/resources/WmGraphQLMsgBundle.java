/*
 * Supplies the message patterns of one facility: each public constant is a message id, and the
 * contents table maps the key formed from the facility number, a dot and that id to its English
 * pattern. Callers refer to a message by its constant and pass positional arguments for the
 * numbered placeholders such as {0} and {1}. Lookups go through getContents and getFacility, so
 * the keys in the table must carry the same prefix that getFacility returns.
 */
package com.zallador.is.graphql.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the GraphQL facility, keyed "172.<id>".
 */
public class WmGraphQLMsgBundle extends B2BListResourceBundle {

	/**
	 * Prefixes every key in contents and is what getFacility returns, so a change here moves all
	 * keys at once; for example, id 29 is looked up as "172.29".
	 */
	public static final int FAC = 172;

	/**
	 * Ids run from 1 upward without gaps and must stay unique within the facility, since two
	 * constants with one id would form one key for two messages. A new id needs both a constant
	 * here and a row in contents, or it has no text.
	 */
	public static final int GRAPHQL_SCHEMA_CANNOT_BE_NULL = 1;
	public static final int ERROR_WHILE_PARSING_SCHEMA = 2;
	public static final int ERROR_NO_QUERY_OPERATION_FOUND = 3;
	public static final int ERROR_SUBSCRIPTION_NOT_SUPPORTED = 4;
	/**
	 * The patterns for 5 and 9 to 13 take the element name as two adjacent arguments, {0} and {1},
	 * so callers pass two values for it.
	 */
	public static final int ERROR_INVALID_TYPE_FOR_OPERATION = 5;
	public static final int ERROR_INTERFACE_NOT_IMPLEMENTED = 6;
	public static final int ERROR_MULTIPLE_ROOT_QUERY = 7;
	public static final int ERROR_MULTIPLE_ROOT_MUTATION = 8;
	/**
	 * From here to id 15 the reserved-name errors differ only in which element is named; the field
	 * and argument variants take four and six arguments, two per named element, in the order type,
	 * field, argument.
	 */
	public static final int ERROR_OBJECT_NAME_START_WITH_DOUBLE_UNDERSCORE = 9;
	public static final int ERROR_INTERFACE_NAME_START_WITH_DOUBLE_UNDERSCORE = 10;
	public static final int ERROR_INPUT_NAME_START_WITH_DOUBLE_UNDERSCORE = 11;
	public static final int ERROR_UNION_NAME_START_WITH_DOUBLE_UNDERSCORE = 12;
	public static final int ERROR_ENUM_NAME_START_WITH_DOUBLE_UNDERSCORE = 13;
	public static final int ERROR_FIELD_NAME_START_WITH_DOUBLE_UNDERSCORE = 14;
	/**
	 * The name reads DOUBLE_SCORE where its siblings read DOUBLE_UNDERSCORE; callers must use it
	 * exactly as written.
	 */
	public static final int ERROR_ARG_NAME_START_WITH_DOUBLE_SCORE = 15;
	/**
	 * Ids 17 to 23 share one pattern shape: the extension variants report a field redefined with
	 * another type, and the others report a name defined twice within one definition.
	 */
	public static final int ERROR_INVALID_TYPE_NO_FIELDS = 16;
	public static final int ERROR_TYPE_EXT_REDEFINING_FIELD = 17;
	public static final int ERROR_INPUT_EXT_REDEFINING_FIELD = 18;
	public static final int ERROR_TYPE_REDEFINING_FIELD = 19;
	public static final int ERROR_INPUT_REDEFINING_FIELD = 20;
	public static final int ERROR_ENUM_REDEFINING_FIELD = 21;
	public static final int ERROR_ENUM_EXT_REDEFINING_FIELD = 22;
	public static final int ERROR_ARG_REDEFINING_FIELD = 23;
	/**
	 * The pattern for 24 takes five arguments and the one for 25 takes seven; the last argument is
	 * the unknown type name.
	 */
	public static final int ERROR_INVALID_TYPE = 24;
	public static final int ERROR_INVALID_ARGUMENT = 25;
	public static final int ERROR_INVALID_UNION_MEMBER = 26;
	public static final int ERROR_TYPE_NULL = 27;
	public static final int ERROR_UNKNOWN_SCALAR_TYPE = 28;
	public static final int ERROR_DOC_TYPE_NOT_FOUND = 29;
	public static final int ERROR_GENERATE_SIG_DOCUMENT_TYPE_NOT_EXIST = 30;
	/**
	 * Ids 31 to 37 each wrap an underlying error text as their single argument {0}.
	 */
	public static final int ERROR_WHILE_CREATING_RUNTIME_WIRING = 31;
	public static final int ERROR_DATA_FETCHING = 32;
	public static final int ERROR_EXECUTION_ABORTED = 33;
	public static final int ERROR_INVALID_SYNTAX = 34;
	public static final int ERROR_OPERATION_NOT_SUPPORTED = 35;
	public static final int ERROR_VALIDATION = 36;
	public static final int ERROR_QUERY_EXECUTION = 37;
	/**
	 * Both limit messages take the measured value first and the limit second; a complexity of 120
	 * against a limit of 100 reads "Query complexity 120 exceeds the maximum complexity 100."
	 */
	public static final int QUERY_COMPLEXITY_GREATER_THAN_MAX_COMPLEXITY = 38;
	public static final int QUERY_DEPTH_GREATER_THAN_MAX_DEPTH = 39;
	/**
	 * The two ACL patterns put the user at {1} and the service at {0}, while the two method
	 * patterns put the HTTP method at {0} and the service at {1}, so argument order differs
	 * between these pairs.
	 */
	public static final int RESOLVER_NOT_FOUND = 40;
	public static final int INVALID_RESOLVER = 41;
	public static final int LOADER_SERVICE_NOT_FOUND = 42;
	public static final int ERROR_INVALID_EXECUTE_ACL_FOR_RESOLVER = 43;
	public static final int ERROR_INVALID_EXECUTE_ACL_FOR_LOADER = 44;
	public static final int ERROR_METHOD_NOT_ALLOWED_FOR_RESOLVER = 45;
	public static final int ERROR_METHOD_NOT_ALLOWED_FOR_LOADER = 46;
	/**
	 * Ids 47 to 56 cover failures while resolving a field or loading a batch; the patterns for 52
	 * and 54 take no arguments beyond the field name for 52.
	 */
	public static final int ERROR_INVALID_VALUE_LIST_FOR_FIELD = 47;
	public static final int DOCTYPE_NOT_FOUND_FOR_INPUT_FIELD = 48;
	public static final int ERROR_IN_PREPARING_RESOLVER_INPUT = 49;
	public static final int INVALID_ARG_VALUE = 50;
	public static final int ERROR_RESOLVING_FIELD = 51;
	public static final int ERROR_INTERNAL_ERROR_WHILE_RESOLVING_FIELD = 52;
	public static final int ERROR_LOADING_DATA = 53;
	public static final int ERROR_INTERNAL_ERROR_WHILE_DATA_LOADING_FIELD = 54;
	/**
	 * The pattern takes the loader name, the count of distinct keys and the count of returned
	 * values; a loader that got 2 keys and returned 3 values gives "Data loader x got 2 distinct
	 * keys but its service returned 3 values."
	 */
	public static final int ERROR_INVALID_LENGTH_FOR_VALUES = 55;
	public static final int ERROR_INVALID_DATA_FOR_VALUES = 56;
	/**
	 * Debug messages live in the same facility and key space as the errors, so their ids follow
	 * the same uniqueness rule.
	 */
	public static final int DEBUG_RESOLVING_FIELD = 57;
	public static final int DEBUG_LOADING_KEYS = 58;
	/**
	 * Ids 59 to 66 describe a data loader configuration that fails its checks; the pattern for 61
	 * states a 100-character limit in its text only.
	 */
	public static final int ERROR_DATA_LOADER_CONFIG_EMPTY = 59;
	public static final int ERROR_DATA_LOADER_NAME_EMPTY = 60;
	public static final int ERROR_LOADER_NAME_EXCEED_MAX_LIMIT = 61;
	public static final int ERROR_DATA_LOADER_TYPE_EMPTY = 62;
	public static final int ERROR_DATA_LOADER_INVALID_TYPE = 63;
	public static final int ERROR_DATA_LOADER_INVALID_DIM = 64;
	public static final int ERROR_DATA_LOADER_ALREADY_EXISTS = 65;
	public static final int ERROR_DATA_LOADER_NOT_FOUND = 66;
	/**
	 * Adding and updating each have a general pattern taking the loader name and a cause, plus
	 * narrower ones naming the missing or unknown type; 68 is the adding variant without a loader
	 * name.
	 */
	public static final int ERROR_ADDING_LOADER = 67;
	public static final int ERROR_ADDING_LOADER_NO_NAME = 68;
	public static final int ERROR_ADDING_LOADER_TYPE_NULL = 69;
	public static final int ERROR_ADDING_LOADER_INVALID_TYPE = 70;
	public static final int ERROR_ADDING_LOADER_TYPE_DOC_MISSING = 71;
	public static final int ERROR_UPDATING_LOADER = 72;
	public static final int ERROR_UPDATING_LOADER_LOADER_SVC_NULL = 73;
	public static final int ERROR_UPDATING_LOADER_TYPE_NULL = 74;
	public static final int ERROR_UPDATING_LOADER_INVALID_TYPE = 75;
	/**
	 * The last id in use; the next message takes 77.
	 */
	public static final int ERROR_UPDATING_LOADER_TYPE_DOC_MISSING = 76;

	/**
	 * Each row pairs a string key with its pattern. Because the keys are built from the constants
	 * above, renumbering a constant moves its text without editing any row. The table is built
	 * once when the class loads, and the order of rows plays no part in which key a row belongs
	 * to.
	 */
	private static final Object[][] contents = {
		{ FAC + "." + GRAPHQL_SCHEMA_CANNOT_BE_NULL, "The GraphQL schema must not be empty." },
		{ FAC + "." + ERROR_WHILE_PARSING_SCHEMA, "Error while parsing the GraphQL schema: {0}" },
		{ FAC + "." + ERROR_NO_QUERY_OPERATION_FOUND, "The GraphQL schema defines no query operation." },
		{ FAC + "." + ERROR_SUBSCRIPTION_NOT_SUPPORTED, "Subscription operations are not supported." },
		{ FAC + "." + ERROR_INVALID_TYPE_FOR_OPERATION, "Operation type {0} {1} must be an object type." },
		{ FAC + "." + ERROR_INTERFACE_NOT_IMPLEMENTED, "Interface {0} is not implemented by any object type." },
		{ FAC + "." + ERROR_MULTIPLE_ROOT_QUERY, "The schema defines more than one root query type." },
		{ FAC + "." + ERROR_MULTIPLE_ROOT_MUTATION, "The schema defines more than one root mutation type." },
		{ FAC + "." + ERROR_OBJECT_NAME_START_WITH_DOUBLE_UNDERSCORE, "Object type {0} {1}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_INTERFACE_NAME_START_WITH_DOUBLE_UNDERSCORE, "Interface {0} {1}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_INPUT_NAME_START_WITH_DOUBLE_UNDERSCORE, "Input type {0} {1}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_UNION_NAME_START_WITH_DOUBLE_UNDERSCORE, "Union {0} {1}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_ENUM_NAME_START_WITH_DOUBLE_UNDERSCORE, "Enum {0} {1}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_FIELD_NAME_START_WITH_DOUBLE_UNDERSCORE, "Type {0} {1}, field {2} {3}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_ARG_NAME_START_WITH_DOUBLE_SCORE, "Type {0} {1}, argument {2} {3} of field {4} {5}: names starting with \"__\" are reserved." },
		{ FAC + "." + ERROR_INVALID_TYPE_NO_FIELDS, "Type {0} {1} has no fields." },
		{ FAC + "." + ERROR_TYPE_EXT_REDEFINING_FIELD, "Type {0} {1}: an extension redefines field {2} {3} with another type." },
		{ FAC + "." + ERROR_INPUT_EXT_REDEFINING_FIELD, "Input type {0} {1}: an extension redefines field {2} {3} with another type." },
		{ FAC + "." + ERROR_TYPE_REDEFINING_FIELD, "Type {0} {1} defines field {2} {3} more than once." },
		{ FAC + "." + ERROR_INPUT_REDEFINING_FIELD, "Input type {0} {1} defines field {2} {3} more than once." },
		{ FAC + "." + ERROR_ENUM_REDEFINING_FIELD, "Enum {0} {1} defines value {2} {3} more than once." },
		{ FAC + "." + ERROR_ENUM_EXT_REDEFINING_FIELD, "Enum {0} {1}: an extension redefines value {2} {3}." },
		{ FAC + "." + ERROR_ARG_REDEFINING_FIELD, "Type {0} {1}, field {2} {3} defines argument {4} {5} more than once." },
		{ FAC + "." + ERROR_INVALID_TYPE, "Type {0} {1}, field {2} {3}: unknown type {4}." },
		{ FAC + "." + ERROR_INVALID_ARGUMENT, "Type {0} {1}, field {2} {3}, argument {4} {5}: unknown type {6}." },
		{ FAC + "." + ERROR_INVALID_UNION_MEMBER, "Union {0} {1}: member {2} is not an object type." },
		{ FAC + "." + ERROR_TYPE_NULL, "Field {0} has no type name." },
		{ FAC + "." + ERROR_UNKNOWN_SCALAR_TYPE, "Unknown scalar type {0}." },
		{ FAC + "." + ERROR_DOC_TYPE_NOT_FOUND, "No document type found for type {0}." },
		{ FAC + "." + ERROR_GENERATE_SIG_DOCUMENT_TYPE_NOT_EXIST, "Cannot build the signature of {0}: document type {1} does not exist." },
		{ FAC + "." + ERROR_WHILE_CREATING_RUNTIME_WIRING, "Error while creating the GraphQL runtime wiring: {0}" },
		{ FAC + "." + ERROR_DATA_FETCHING, "Error while fetching data: {0}" },
		{ FAC + "." + ERROR_EXECUTION_ABORTED, "Execution aborted: {0}" },
		{ FAC + "." + ERROR_INVALID_SYNTAX, "Invalid syntax: {0}" },
		{ FAC + "." + ERROR_OPERATION_NOT_SUPPORTED, "Operation not supported: {0}" },
		{ FAC + "." + ERROR_VALIDATION, "Validation error: {0}" },
		{ FAC + "." + ERROR_QUERY_EXECUTION, "Error while executing the query: {0}" },
		{ FAC + "." + QUERY_COMPLEXITY_GREATER_THAN_MAX_COMPLEXITY, "Query complexity {0} exceeds the maximum complexity {1}." },
		{ FAC + "." + QUERY_DEPTH_GREATER_THAN_MAX_DEPTH, "Query depth {0} exceeds the maximum depth {1}." },
		{ FAC + "." + RESOLVER_NOT_FOUND, "Resolver service {0} not found." },
		{ FAC + "." + INVALID_RESOLVER, "{0} is not a service and cannot resolve field {1}." },
		{ FAC + "." + LOADER_SERVICE_NOT_FOUND, "Loader service {0} not found." },
		{ FAC + "." + ERROR_INVALID_EXECUTE_ACL_FOR_RESOLVER, "User {1} may not execute resolver service {0}." },
		{ FAC + "." + ERROR_INVALID_EXECUTE_ACL_FOR_LOADER, "User {1} may not execute loader service {0}." },
		{ FAC + "." + ERROR_METHOD_NOT_ALLOWED_FOR_RESOLVER, "HTTP method {0} is not allowed for resolver service {1}." },
		{ FAC + "." + ERROR_METHOD_NOT_ALLOWED_FOR_LOADER, "HTTP method {0} is not allowed for loader service {1}." },
		{ FAC + "." + ERROR_INVALID_VALUE_LIST_FOR_FIELD, "Field {0} takes a single document, but a list was returned." },
		{ FAC + "." + DOCTYPE_NOT_FOUND_FOR_INPUT_FIELD, "Document type {0} of input field {1} of resolver {2} not found." },
		{ FAC + "." + ERROR_IN_PREPARING_RESOLVER_INPUT, "Error while preparing the input of resolver {0}: {1}" },
		{ FAC + "." + INVALID_ARG_VALUE, "Invalid value for argument {0}." },
		{ FAC + "." + ERROR_RESOLVING_FIELD, "Error while resolving field {0}: {1}" },
		{ FAC + "." + ERROR_INTERNAL_ERROR_WHILE_RESOLVING_FIELD, "Internal error while resolving field {0}." },
		{ FAC + "." + ERROR_LOADING_DATA, "Error while loading data: {0}" },
		{ FAC + "." + ERROR_INTERNAL_ERROR_WHILE_DATA_LOADING_FIELD, "Internal error while loading data." },
		{ FAC + "." + ERROR_INVALID_LENGTH_FOR_VALUES, "Data loader {0} got {1} distinct keys but its service returned {2} values." },
		{ FAC + "." + ERROR_INVALID_DATA_FOR_VALUES, "The loader service must return values as a document list." },
		{ FAC + "." + DEBUG_RESOLVING_FIELD, "Invoking resolver service {0} for field {1}" },
		{ FAC + "." + DEBUG_LOADING_KEYS, "Invoking loader service {0} with {1}" },
		{ FAC + "." + ERROR_DATA_LOADER_CONFIG_EMPTY, "The data loader configuration is empty." },
		{ FAC + "." + ERROR_DATA_LOADER_NAME_EMPTY, "The data loader name must not be empty." },
		{ FAC + "." + ERROR_LOADER_NAME_EXCEED_MAX_LIMIT, "The data loader name must not be longer than 100 characters." },
		{ FAC + "." + ERROR_DATA_LOADER_TYPE_EMPTY, "The data loader type must not be empty." },
		{ FAC + "." + ERROR_DATA_LOADER_INVALID_TYPE, "{0} is not a type of the GraphQL schema." },
		{ FAC + "." + ERROR_DATA_LOADER_INVALID_DIM, "The data loader dimension is not valid." },
		{ FAC + "." + ERROR_DATA_LOADER_ALREADY_EXISTS, "Data loader {0} already exists." },
		{ FAC + "." + ERROR_DATA_LOADER_NOT_FOUND, "Data loader {0} not found." },
		{ FAC + "." + ERROR_ADDING_LOADER, "Cannot add data loader {0}: {1}" },
		{ FAC + "." + ERROR_ADDING_LOADER_NO_NAME, "Cannot add data loader: {0}" },
		{ FAC + "." + ERROR_ADDING_LOADER_TYPE_NULL, "Cannot add data loader {0}: no type given." },
		{ FAC + "." + ERROR_ADDING_LOADER_INVALID_TYPE, "Cannot add data loader {0}: unknown type {1}." },
		{ FAC + "." + ERROR_ADDING_LOADER_TYPE_DOC_MISSING, "Cannot add data loader {0}: type {1} has no document type." },
		{ FAC + "." + ERROR_UPDATING_LOADER, "Cannot update data loader {0}: {1}" },
		{ FAC + "." + ERROR_UPDATING_LOADER_LOADER_SVC_NULL, "Cannot update data loader {0}: it has no loader service." },
		{ FAC + "." + ERROR_UPDATING_LOADER_TYPE_NULL, "Cannot update data loader {0}: no type given." },
		{ FAC + "." + ERROR_UPDATING_LOADER_INVALID_TYPE, "Cannot update data loader {0}: unknown type {1}." },
		{ FAC + "." + ERROR_UPDATING_LOADER_TYPE_DOC_MISSING, "Cannot update data loader {0}: type {1} has no document type." },
	};

	/**
	 * Hands out the one static table, so its rows are this bundle's entire catalogue.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Returns the same number that prefixes every key, keeping the facility and its keys in step.
	 */
	@Override
	public int getFacility() {
		return FAC;
	}
}
