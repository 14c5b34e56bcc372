/*
 * Supplies the monitor module's message texts as a java.util.ListResourceBundle: the public string
 * constants are lookup keys, the static contents table pairs each key with a pattern, and
 * getContents hands that table to the ResourceBundle machinery. A caller passes one of the
 * constants to the bundle and gets back the pattern, then fills its numbered placeholders starting
 * at {0}. ResourceBundle reads the table once to build its lookup map, so row order does not
 * matter, but every key must appear in it, keys must be distinct, and no key or value may be null.
 * The placeholder count and order of each pattern are part of the contract with the callers that
 * format it.
 */
package com.zallador.is.monitor.resources;

import java.util.ListResourceBundle;

/**
 * LuceneMonitor messages.
 */
public class LuceneMonitorMsgBundle extends ListResourceBundle {

	/**
	 * This bundle maps keys of the form "45.N" to message patterns that use {n} placeholders, and
	 * each constant below is the key a caller passes to look up its text. Every constant must also
	 * have a pair in contents, because a ResourceBundle lookup for an absent key throws
	 * MissingResourceException rather than returning null. The numbers fall in blocks: 45.1 to
	 * 45.157, then 45.200 onward, then 45.300 onward, and 45.9998 and 45.9999 for the two generic
	 * wrappers at the end.
	 */
	public final static String SERVER_VERSION = "45.1";
	/**
	 * The pattern begins with a bare {0}, so one text serves for both registration and
	 * unregistration: the caller supplies the leading word, then the category as {1} and the path
	 * as {2}.
	 */
	public final static String REGIST_UNREGIST_RESOURCE = "45.2";
	/**
	 * Arguments run value first, then variable name, then resource: {0} is the rejected text, {1}
	 * the variable it came from, {2} the resource whose chunking is turned off.
	 */
	public final static String CHUNK_DISABLE = "45.3";
	/**
	 * {0} is placed before the word "resource" as a label, and {1} carries the failure details.
	 */
	public final static String RESOURCE_FAILURE = "45.4";
	/**
	 * With a request for 5000 results and a configured maximum of 1000, {0}=5000 and {1}=1000 give
	 * "maxResults 5000 set ... Pruning to: 1000 max results."
	 */
	public final static String QUERY_MAX_RESULT_EXCEED = "45.5";
	/**
	 * Takes a single argument, the primary key of the rejected resource line.
	 */
	public final static String RESOURCELINE_INVALID_LOGGING="45.6";
	/**
	 * Three arguments: {0} the rejected maxResults, {1} the search request, {2} the configured
	 * maximum it must stay under.
	 */
	public final static String MAX_SEARCH_RESULT_INVALID = "45.7";
	/**
	 * {0} and {1} are joined by a single space before "is not a valid field", and {2} is the list
	 * of fields that may be used for sorting.
	 */
	public final static String UNDEFINED_SORT_FIELDS = "45.8";
	/**
	 * One argument, the failure details, appended after "Details:".
	 */
	public final static String FAIL_TO_CONFIG = "45.9";
	/**
	 * {0} names the search, {1} is its duration in milliseconds and {2} the totalHits count.
	 */
	public final static String SEARCH_RESULT = "45.10";
	/**
	 * Takes the same three arguments as the first-line variant below, in the same order (length,
	 * offset, resource), but its text says the leftover text goes into another event.
	 */
	public final static String EVENTLINE_TOO_LONG = "45.11";
	/**
	 * Chosen instead of the previous key when the overlong line opens an event; its text says the
	 * remainder was pruned rather than carried forward.
	 */
	public final static String FIRST_EVENTLINE_TOO_LONG = "45.12";
	/**
	 * One argument, the directory resource whose deletion was skipped.
	 */
	public final static String UNSUPPORTED_DELETE_RESOURCE = "45.13";
	public final static String FILE_RESOURCE_DELETED = "45.14";
	/**
	 * Its pattern has no placeholders, so any arguments a caller passes are not shown.
	 */
	public final static String UNABLE_DELETE_RESOURCE = "45.15";
	/**
	 * Open and close messages each take one argument naming the resource loader.
	 */
	public final static String LOADER_OPEN = "45.16";
	public final static String LOADER_CLOSE = "45.17";
	/**
	 * One argument: the details of the failed lock attempt made while fetching an IS_MONITOR
	 * primary key.
	 */
	public final static String FAIL_LOCK = "45.18";
	/**
	 * Unlike most timing messages this one reports seconds: {0} seconds, {1} documents created,
	 * {2} the location indexed.
	 */
	public final static String INDEX_PROCESSING = "45.19";
	/**
	 * Generic timing text with three arguments; for example "Search", "q1" and 15 produce "Search
	 * q1 took 15 milliseconds."
	 */
	public final static String TOOK_TIME_DESC = "45.20";
	/**
	 * Three arguments: variable name, old value, new value. The internal-configuration variant
	 * further down takes four.
	 */
	public final static String LUCENE_MANAGER_VAR_CHANGE = "45.21";
	/**
	 * Create and search-open messages both take the index target as {0} and the elapsed
	 * milliseconds as {1}.
	 */
	public final static String CREATE_INDEX = "45.22";
	public final static String OPEN_FOR_SEARCH = "45.23";
	/**
	 * {0} is the shared reader key, {1} the pending deletion count and {2} the total document
	 * count.
	 */
	public final static String PENDING_DELETION_COUNT = "45.24";
	/**
	 * Fixed text with no placeholders; it names getConnection() as the method to use.
	 */
	public final static String WRONG_CONNECTION_METHOD = "45.25";
	/**
	 * One argument, the details of the failed write to monitor.cnf.
	 */
	public final static String FAIL_WRITE_MON_CNF = "45.26";
	/**
	 * One argument, the unrecognised category; the text states that the record is skipped.
	 */
	public final static String UNKNOWN_RESOURCE_CAT = "45.27";
	/**
	 * Four arguments: {0} field name, {1} original length, {2} truncated length, {3} the full
	 * original value.
	 */
	public final static String FIELD_TRUNCATED = "45.28";
	public final static String NO_METADATA_INDEXED = "45.29";
	/**
	 * {0} is the query being run and {1} the sort specification.
	 */
	public final static String SEARCHING = "45.30";
	public final static String FAIL_ADD_METADATA = "45.31";
	/**
	 * Pairs with the get-primary-key message further down: that one takes the ts and details per
	 * attempt, while this one takes only the ts and reports that every attempt failed.
	 */
	public final static String FAIL_PK = "45.32";
	public final static String FAIL_PARSING = "45.33";
	/**
	 * One argument, the details of the text-extraction failure.
	 */
	public final static String FAIL_PROCESS_FILE = "45.34";
	/**
	 * The SQL read and execute messages each take one details argument.
	 */
	public final static String FAIL_READ_SQL = "45.35";
	public final static String FAIL_EXECUTE_SQL = "45.36";
	/**
	 * {0} names the resource and {1} gives details.
	 */
	public final static String FAIL_OPEN_RESOURCE = "45.37";
	public final static String FAIL_SAVE_EVENT = "45.38";
	/**
	 * One argument, the details of the failed row deletion.
	 */
	public final static String FAIL_DELETE_RESOURCE = "45.39";
	public final static String FAIL_LOAD_RESULT = "45.40";
	/**
	 * Takes the resource primary key, not exception details.
	 */
	public final static String FAIL_INDEX_CHUNK = "45.41";
	public final static String ALREADY_SORTED = "45.42";
	public final static String DELETE_INDEXED = "45.43";
	/**
	 * Open-index covers create/overwrite mode only; the create-index message that follows covers
	 * create or append. Both take one details argument.
	 */
	public final static String FAIL_OPEN_INDEX = "45.44";
	public final static String FAIL_CREATE_INDEX = "45.45";
	public final static String NO_DATA_INDEXED = "45.46";
	/**
	 * Two arguments: the query text and the failure details.
	 */
	public final static String FAIL_SEARCH = "45.47";
	public final static String FAIL_DELETE_DOC = "45.48";
	public final static String FAIL_COMPRESS = "45.49";
	public final static String FAIL_COMMIT_TRANSACTION = "45.50";
	/**
	 * {0} is the enable status that was being set and {1} the details.
	 */
	public final static String FAIL_SET_ENABLE = "45.51";
	public final static String FAIL_GET_PK = "45.52";
	/**
	 * One argument, the path searched for monitor.cnf.
	 */
	public final static String CONFIG_CNF_NOT_EXIST = "45.53";
	public final static String UNKNOWN_VARIABLE = "45.54";
	public final static String FAIL_QUERY_PARSE = "45.55";
	/**
	 * Value comes before variable: {0} is the bad value and {1} the variable name.
	 */
	public final static String CONFIG_INVALID_DATA = "45.56";
	/**
	 * Four arguments: {0} resource, {1} the offending line, and {2} and {3} both placed after
	 * "Details:", separated by a space.
	 */
	public final static String FAIL_PARSE_CONTENTS = "45.57";
	/**
	 * The monitor.cnf messages for a missing variable, load failure, missing value and unsupported
	 * charset each take one argument.
	 */
	public final static String CONFIG_MISSING_VAR = "45.58";
	public final static String CONFIG_FAIL_LOAD = "45.59";
	public final static String CONFIG_MISSING_VALUE = "45.60";
	public final static String CONFIG_INVALID_CHARSET = "45.61";
	/**
	 * {0} is the query expression and {1} the details.
	 */
	public final static String FAIL_CREATE_QUERY = "45.62";
	public final static String FAIL_RETRIEVE_METADATA = "45.63";
	public final static String DELETING_JDBC_DATA = "45.64";
	public final static String DELETING_INDEXED_DATA = "45.65";
	/**
	 * Fixed text naming appendIndex() as the call that puts the writer in append mode.
	 */
	public final static String DELETING_NOT_IN_APPEND = "45.66";
	/**
	 * One details argument, for deleteData failures other than the writer not being in append
	 * mode.
	 */
	public final static String DELETING_FAILED = "45.67";
	/**
	 * Two arguments, the MBean name and details; the text says the MBean stays disabled.
	 */
	public final static String MBEAN_REGISTRATION_FAILURE = "45.68";
	/**
	 * Two arguments: the MBean name and the details of the retrieval error.
	 */
	public final static String MBEAN_METRIC_DATA_FAILURE = "45.69";
	/**
	 * The MBean operation descriptions from here through rebuild have no placeholders and are
	 * fixed texts.
	 */
	public final static String MBEAN_OPER_START_DESC = "45.70";
	public final static String MBEAN_OPER_STOP_DESC = "45.71";
	public final static String MBEAN_OPER_RESTART_DESC = "45.72";
	public final static String MBEAN_OPER_DELETE_DESC = "45.73";
	public final static String MBEAN_OPER_REBUILD_INDEX_DESC = "45.74";
	public final static String MBEAN_ATTR_ALL_DOCS_DESC = "45.75";
	public final static String MBEAN_ATTR_MERGED_DOCS_DESC = "45.76";
	/**
	 * Numbering skips from 45.76 to 45.78; no constant here uses 45.77.
	 */
	public final static String MBEAN_ATTR_DELETED_DOCS_DESC = "45.78";
	public final static String MBEAN_ATTR_INDEX_DIR_SIZE_DESC = "45.79";
	public final static String MBEAN_ATTR_INDEX_DIR_FILE_COUNT_DESC = "45.80";
	/**
	 * The created, last-modified and last-access descriptions are plain timestamp labels with no
	 * placeholders.
	 */
	public final static String MBEAN_ATTR_CREATED_DESC = "45.81"; // timestamp
	public final static String MBEAN_ATTR_LAST_MOD_DESC = "45.82"; // timestamp
	public final static String MBEAN_ATTR_LAST_ACCESS_DESC = "45.83"; // timestamp
	/**
	 * {0} is the file whose attributes could not be read and {1} the details.
	 */
	public final static String MBEAN_ATTR_FILE_ACCESS_ERROR = "45.84"; 
	/**
	 * One details argument for an unexpected failure while gathering Prometheus endpoint data.
	 */
	public final static String PROMETHEUS_SCRAPE_ERROR = "45.85";
	/**
	 * Loaded and load-failed messages both take the resource path as {0}; only the failure variant
	 * adds details as {1}.
	 */
	public final static String LOADED_RESOURCE = "45.86";
	public final static String LOADED_RESOURCE_FAIL = "45.87";
	/**
	 * The "requested" messages for restart, start and stop have no placeholders, while each
	 * "completed" message takes elapsed milliseconds as {0}.
	 */
	public final static String LUCENE_RESTART_REQUESTED = "45.88";
	public final static String LUCENE_RESTART_COMPLETED = "45.89";
	/**
	 * One details argument for a failed open of the data collector.
	 */
	public final static String LUCENE_OPEN_FAIL = "45.90";
	/**
	 * {0} is the metric and {1} the field left out of the Prometheus endpoint.
	 */
	public final static String PROMETHEUS_METRIC_MISSING_VALUE = "45.91"; 
	/**
	 * {0} is the metric name and {1} the non-numeric value that was rejected.
	 */
	public final static String PROMETHEUS_METRIC_NOT_NUMERIC = "45.92";
	/**
	 * Three arguments: {0} the rejected value, and {1} and {2} the two characters that are not
	 * allowed.
	 */
	public final static String DELIMITED_DATA_FAIL = "45.93";
	/**
	 * {0} is the rejected name and {1} the extra characters allowed besides alphanumerics.
	 */
	public final static String VALIDATED_DATA_FAIL = "45.94";
	/**
	 * Four arguments: {0} a qualifier, {1} the setting, {2} the old value, {3} the new value.
	 */
	public final static String INTERNAL_CONFIG_VAR_CHANGE = "45.95";
	public final static String LUCENE_START_REQUESTED = "45.96";
	public final static String LUCENE_START_COMPLETED = "45.97";
	public final static String LUCENE_STOP_REQUESTED = "45.98";
	public final static String LUCENE_STOP_COMPLETED = "45.99";
	/**
	 * One argument, the mode in which the index was opened for updates.
	 */
	public final static String LUCENE_OPEN_FOR_UPDATES = "45.100"; 
	/**
	 * Fixed description; its text says the operation is ignored unless the index is open for write
	 * access.
	 */
	public final static String MBEAN_OPER_COMPRESS_INDEX_DESC = "45.101"; 
	/**
	 * Fixed text with no placeholders, for a rebuild whose index directory was not deleted.
	 */
	public final static String REBUILD_INDEX_ERROR = "45.102";	
	/**
	 * The resource-type descriptions from here through the Prometheus resource are fixed texts
	 * with no placeholders.
	 */
	public final static String JDBC_RESOURCE_DESC = "45.103";
	public final static String JDBC_RANGE_RESOURCE_DESC = "45.104";
	public final static String FILE_RESOURCE_DESC = "45.105";
	public final static String URL_RESOURCE_DESC = "45.106";
	public final static String DIR_RESOURCE_DESC = "45.107";
	public final static String METADATA_RESOURCE_DESC = "45.108";
	public final static String MONITOR_RESOURCE_DESC = "45.109";
	public final static String PROMETHEUS_RESOURCE_DESC = "45.110";
	/**
	 * The PERF descriptions are fixed labels for performance metrics; the refresh, count and
	 * millis entries describe the value columns that every metric shares.
	 */
	public final static String PERF_SEARCH_METRIC_DESC = "45.111";
	public final static String PERF_OPEN_INDEX_SEARCH_METRIC_DESC = "45.112";
	public final static String PERF_OPEN_INDEX_APPEND_METRIC_DESC = "45.113";
	public final static String PERF_OPEN_INDEX_CREATE_METRIC_DESC = "45.114";
	public final static String PERF_DELETE_DOCS_METRIC_DESC = "45.115";
	public final static String PERF_LOAD_RESOURCES_METRIC_DESC = "45.116";
	public final static String PERF_MERGE_INDEX_METRIC_DESC = "45.117";
	public final static String PERF_COMMIT_TRANSACTION_METRIC_DESC = "45.118";
	public final static String PERF_JDBC_GET_ROWCOUNT_METRIC_DESC = "45.119";
	public final static String PERF_JVM_STATS_COLLECTION_METRIC_DESC = "45.120";
	public final static String PERF_INDEXER_JVM_STATS_METRIC_DESC = "45.121";
	public final static String PERF_INDEXER_MONITOR_METRIC_DESC = "45.122";
	public final static String PERF_INDEXER_SERVER_DETAILS_METRIC_DESC = "45.123";
	public final static String PERF_INDEXER_SERVICE_STATS_METRIC_DESC = "45.124";
	public final static String PERF_INDEXER_SERVER_STATS_METRIC_DESC = "45.125";
	public final static String PERF_INDEXER_SERVER_LOGS_METRIC_DESC = "45.126";
	public final static String PERF_PROMETHEUS_COLLECTION_METRIC_DESC = "45.127";
	public final static String PERF_METRIC_REFRESH_SECONDS_DESC = "45.128";
	/**
	 * Count and millis both refer to the current refresh interval, whose length the
	 * refresh-seconds description gives.
	 */
	public final static String PERF_METRIC_COUNT_DESC = "45.129";
	public final static String PERF_METRIC_MILLIS_DESC = "45.130";
	/**
	 * The collection mode, opened-since and monitor-state descriptions are MBean attribute labels
	 * with no placeholders.
	 */
	public final static String MBEAN_ATTR_COLLECTION_MODE_DESC = "45.131";
	public final static String MBEAN_ATTR_OPENED_SINCE_DESC = "45.132";
	public final static String MBEAN_ATTR_MONITOR_STATE_DESC = "45.133";
	/**
	 * Requested and scheduled rebuild messages have no placeholders; the completion message
	 * further down takes elapsed seconds.
	 */
	public final static String LUCENE_INDEX_REBUILD_REQUESTED = "45.134";
	public final static String LUCENE_INDEX_REBUILD_SCHEDULED = "45.135";
	public final static String PERF_JDBC_GET_CONNECTION_METRIC_DESC = "45.136";
	/**
	 * One details argument for an unexpected engine error.
	 */
	public final static String STATISTICS_ENGINE_ERROR = "45.137";
	/**
	 * Reports seconds, not milliseconds, in {0}.
	 */
	public final static String LUCENE_INDEX_REBUILD_COMPLETED = "45.138";
	public final static String MBEAN_ATTR_INDEX_REBUILD_SINCE_DESC = "45.139";
	public final static String PERF_MERGE_REBUILD_METRIC_DESC = "45.140";
	public final static String PERF_LOADER_JVM_STATS_METRIC_DESC = "45.141";
	public final static String PERF_LOADER_MONITOR_METRIC_DESC = "45.142";
	public final static String PERF_LOADER_SERVER_DETAILS_METRIC_DESC = "45.143";
	public final static String PERF_LOADER_SERVICE_STATS_METRIC_DESC = "45.144";
	public final static String PERF_LOADER_SERVER_STATS_METRIC_DESC = "45.145";
	public final static String PERF_LOADER_FILE_METRIC_DESC = "45.146";
	public final static String PERF_INDEXER_FILE_METRIC_DESC = "45.147";
	public final static String PERF_INDEXER_DIR_METRIC_DESC = "45.148";
	public final static String PERF_LOADER_SERVER_LOGS_METRIC_DESC = "45.149";
	/**
	 * {0} is the repeated search field and {1} the value already set for it; the double quotes are
	 * escaped inside the Java string.
	 */
	public final static String REPEATED_SEARCH_TERM = "45.150";
	/**
	 * The not-enabled text has no placeholders; not-available takes the current status as {0} and
	 * the blocked operation as {1}.
	 */
	public final static String LUCENE_ENGINE_NOT_ENABLED = "45.151";
	public final static String LUCENE_ENGINE_NOT_AVAILABLE = "45.152";
	/**
	 * {0} is the index directory and {1} the details.
	 */
	public final static String LUCENE_DATA_CORRUPTED = "45.153";
	public final static String PERF_RESTART_METRIC_DESC = "45.154";
	/**
	 * Numbering skips 45.155 and 45.156 before this key; its text has no placeholders.
	 */
	public final static String DATA_COLLECTION_DISABLED = "45.157";


	/**
	 * The validation messages each take one argument, the name of the value checked; "maxResults"
	 * with NOT_POSITIVE reads "maxResults must be a positive integer."
	 */
	public final static String NOT_POSITIVE = "45.200";
	public final static String NOT_NULL = "45.201";
	/**
	 * Reads as "greater than or equal to 0", so zero passes here but not under NOT_POSITIVE.
	 */
	public final static String NOT_NEGATIVE = "45.202";

	
	/**
	 * One details argument when the monitor module fails to start.
	 */
	public final static String FAIL_START = "45.300";
	/**
	 * One argument, the category that is already registered.
	 */
	public final static String CAT_REGISTERED = "45.301";
	/**
	 * One details argument for the failed insert of mirrored data.
	 */
	public final static String FAIL_INSERT_MIRRORED_DATA = "45.302";
	/**
	 * Takes only the file path, with no details argument.
	 */
	public final static String FAIL_OPEN_FILE = "45.303";
	/**
	 * {0} is the directory path and {1} the details.
	 */
	public final static String FAIL_DIGEST_PATH = "45.304";
	/**
	 * {0} is the write target and {1} the details.
	 */
	public final static String FAIL_WRITE_DATA = "45.305";
	/**
	 * {0} is the extraction target and {1} the details.
	 */
	public final static String FAIL_EXTRACT_RESOURCE = "45.306";
	/**
	 * One argument, the configured category that has no resource configurations.
	 */
	public final static String NO_CONFIG = "45.307";
	/**
	 * One details argument.
	 */
	public final static String FAIL_TO_CHECK_SOURCE = "45.308";
	/**
	 * {0} names the kind of path and {1} is the path itself.
	 */
	public final static String FAILED_TO_CREATE_PATH = "45.309";

	/**
	 * Two arguments: the resource path and its JDBC URL.
	 */
	public final static String JDBC_URL_PATH = "45.310";
	/**
	 * {0} is the JDBC resource path and {1} the details of the hashing failure.
	 */
	public final static String JDBC_URL_HASH_ERROR = "45.311";
	/**
	 * One argument, the resource whose documents are being deleted; the text says they will be
	 * re-indexed.
	 */
	public final static String JDBC_URL_CHANGE = "45.312";

	/**
	 * Prefixes its single argument with "Exception --> ".
	 */
	public final static String EXCEPTION = "45.9998";
	/**
	 * The pattern is just {0}, so the looked-up text is whatever single argument the caller
	 * supplies.
	 */
	public final static String MESSAGE = "45.9999";
	
	/**
	 * Each row is a {key, text} pair. When ListResourceBundle builds its lookup map, it throws
	 * NullPointerException on a null key or value and ClassCastException on a key that is not a
	 * String. If a key appears twice, the later row replaces the earlier one.
	 */
	static final Object[][] contents = {
				{ RESOURCE_FAILURE, "{0} resource failure. Details: {1}" },
				{ QUERY_MAX_RESULT_EXCEED, "maxResults {0} set for the search request has exceeded the configured maximum allowed value. Pruning to: {1} max results."},
				{ RESOURCELINE_INVALID_LOGGING, "The resourceLine with primary key {0} is invalid."},
			    { UNDEFINED_SORT_FIELDS, "{0} {1} is not a valid field for sorting. The valid sorting fields are: {2}."},
			    { FAILED_TO_CREATE_PATH, "Unable to create {0} path: {1}." },
				{ EVENTLINE_TOO_LONG, "Event line too long {0} at offset {1} in resource {2}. Rest of text will be included in another event."},
				{ FIRST_EVENTLINE_TOO_LONG, "First line in event is too long {0} at offset {1} in resource {2}. Remaining text was pruned from event."},
				{ UNSUPPORTED_DELETE_RESOURCE, "Ignored attempt to delete directory resource : {0}. Unsupported action. Attempt to delete directory resource ignored."},
				{ FILE_RESOURCE_DELETED, "File resource deleted: {0}"},
				{ UNABLE_DELETE_RESOURCE, "Unable to delete file resource. File resource cannot be deleted File may be in use by another application or you may not have the access permissions needed to delete the file."},
				{ LOADER_OPEN, "Resource loader opened: {0}"},
				{ LOADER_CLOSE, "Resource loader closed: {0}"},
				{ INDEX_PROCESSING, "Indexing completed in {0} seconds; created {1} documents in {2}."},
				{ TOOK_TIME_DESC, "{0} {1} took {2} milliseconds."},  // multi substitution
				{ LUCENE_MANAGER_VAR_CHANGE, "The value of variable {0} changed from {1} to {2}" },
				{ CREATE_INDEX, "Opening {0} for create/overwrite index in {1} milliseconds."},
				{ OPEN_FOR_SEARCH, "Opening {0} for search in {1} milliseconds."},
				{ PENDING_DELETION_COUNT, "Shared index reader key {0} pending deletion count: {1}. Total docs: {2}."},
				{ WRONG_CONNECTION_METHOD, "Get connection failed. For getting ISInternal SQL database connection, use getConnection()."},
				{ UNKNOWN_RESOURCE_CAT, "Resource line contains an unknown resource category {0}. Skipping record." },
				{ FIELD_TRUNCATED, "{0} field value length truncated from {1} to {2}. The original value was: {3}." },
				{ NO_METADATA_INDEXED, "No metadata indexed for resource category: {0}." },
				{ FAIL_ADD_METADATA, "Failed to add metadata document for {0} resource."},
				{ FAIL_INSERT_MIRRORED_DATA, "Unable to insert mirrored data. Details: {0}"},
				{ FAIL_PARSING, "Failed to parse text from file. Details: {0}"} ,
				{ FAIL_PROCESS_FILE, "Failed to process file {0}. Details: {1}"} ,
				{ FAIL_READ_SQL, "Failed to read SQL rows. Details: {0}" },
			   { FAIL_EXECUTE_SQL, "Failed to execute SQL query. Details: {0}" },
			   { FAIL_OPEN_RESOURCE, "Unable to open resource {0}. Details: {1}" },
				{ FAIL_SAVE_EVENT, "Unable to save event in table. Details: {0}" },
				{ FAIL_DELETE_RESOURCE, "Unable to delete resource rows from table. Details: {0}" },
				{ FAIL_LOAD_RESULT, "Unable to load search results. Details: {0}" },
				{ FAIL_INDEX_CHUNK, "Failed to index chunk. The resource primary key is {0}" },
				{ FAIL_OPEN_INDEX, "Failed to open index in create/overwrite mode. Details: {0}" },
				{ FAIL_CREATE_INDEX, "Failed to create or append index. Details: {0}" },
				{ NO_DATA_INDEXED, "No data has been indexed in this location: {0}" },
				{ FAIL_SEARCH, "Executing the search query {0} failed. Details: {1}" },
				{ REPEATED_SEARCH_TERM, "Search query is invalid. Search field \"{0}\" already has a value \"{1}\" specified in the search query. One search field can only have one value specified." },
				{ FAIL_DELETE_DOC, "Failed to delete documents using query: {0}. Details: {1}" },
				{ FAIL_COMPRESS, "Failed to merge index. Details: {0}" },
				{ FAIL_COMMIT_TRANSACTION, "Failed to commit transaction to Lucene index. Details: {0}" },
				{ FAIL_SET_ENABLE, "setEnabled failed. Failed to set enable status of Statistics Data Collector to {0}. Details: {1}" },
				{ FAIL_GET_PK, "Unable to get primary key for ts {0} from IS_MONITOR table. Details: {1}" },
				{ FAIL_PK, "All attempts to get the primary key for ts {0} from IS_MONITOR table failed." },
				{ FAIL_LOCK, "Acquiring a lock failed while getting IS_MONITOR primary key. Details: {0}" },
				{ FAIL_START, "Failed to start the monitor module. Details: {0}" },
				{ CHUNK_DISABLE, "The value {0} of the variable {1} is not a legal long value. Query JDBC chunking disabled for resource: {2}." },
				{ FAIL_PARSE_CONTENTS, "Failed to parse additional data from CONTENTS CLOB of {0} resource. Line: ({1}). Details: {2} {3}" }, 
				{ FAIL_EXTRACT_RESOURCE, "Failed to extract monitorRepo resources to {0}. Details: {1}" },
				{ NO_CONFIG, "Configured resource category {0} has no resource configurations."}, 
				{ FAIL_OPEN_FILE, "Failed to open file for write append. File path: {0}" },
				{ FAIL_DIGEST_PATH, "Unable to digest {0} directory path. Details: {1}" },
				{ FAIL_WRITE_DATA, "Failed to write service statistics to {0}.  Details: {1}" },
				{ FAIL_QUERY_PARSE, "Lucene query expression cannot be parsed. Use a valid Lucene query expression. Details: {0}" },   
				{ CONFIG_INVALID_DATA, "Invalid value {0} for variable {1} detected in monitor.cnf file." },
				{ CONFIG_MISSING_VAR, "Missing variable {0} in monitor.cnf file."}, 
				{ CONFIG_FAIL_LOAD, "Failed to load monitor.cnf. Details: {0}" }, 
				{ CONFIG_MISSING_VALUE, "Value is missing for {0} variable in monitor.cnf file." }, 
				{ CONFIG_INVALID_CHARSET, "Charset {0} is not supported." },   
				{ FAIL_CREATE_QUERY, "Failed to create a valid Lucene query with queryExpression {0}. Details: {1}" }, 
				{ FAIL_RETRIEVE_METADATA, "Unable to retrieve metadata for resource category: {0}.  Details: {1}" }, 
				{ ALREADY_SORTED, "Field: {0} is already included in sorted fields." }, 
				{ DELETE_INDEXED, "Resource previously indexed. Deleting {0} entries from this resource prior to re-indexing." }, 
				{ SEARCHING, "Searching: {0}; sort by {1}." }, 
				{ SEARCH_RESULT, "Search {0} completed in {1} milliseconds. Got totalHits: {2}." }, 
				{ SERVER_VERSION, "Server version: {0}." }, 
				{ REGIST_UNREGIST_RESOURCE, "{0} resource: category {1} for path: {2}" },  
				{ FAIL_TO_CHECK_SOURCE, "Failed to check if IS is running from source. Details: {0}" },  
				{ FAIL_TO_CONFIG, "Failed to set configuration variables for Statistics Data Collector. Details: {0}"},
				{ CAT_REGISTERED, "{0} category is already registered." },
				{ PROMETHEUS_SCRAPE_ERROR, "Unexpected error collecting current metric data for Prometheus endpoint. Details: {0}" },
				{ MAX_SEARCH_RESULT_INVALID, "Failed to set maxResults to {0} for the search request {1}. maxResults must be a positive integer and less than the value of the 'maxResults' {2} set for the Statistics Data Collector."},
				{ LOADED_RESOURCE, "Loaded Statistics Data Collector resource from path: {0}" }, 
				{ LOADED_RESOURCE_FAIL, "Unable to load Statistics Data Collector resource from path: {0}.  Details: {1}" }, 
				{ LUCENE_DATA_CORRUPTED, "Indexed data under the directory {0} is corrupted. Details: {1}" }, 
				{ LUCENE_RESTART_REQUESTED, "A restart action for the IS Statistics Data Collector is underway." }, 
				{ LUCENE_RESTART_COMPLETED, "IS Statistics Data Collector Restart successfully completed in {0} milliseconds" }, 
				{ LUCENE_INDEX_REBUILD_REQUESTED, "IS Statistics Data Collector Index Rebuild is underway." }, 
				{ LUCENE_INDEX_REBUILD_SCHEDULED, "IS Statistics Data Collector Index Rebuild request completed. The index is scheduled to be rebuilt." },   
				{ LUCENE_START_REQUESTED, "Startup action for the IS Statistics Data Collector is underway." }, 
				{ LUCENE_START_COMPLETED, "IS Statistics Data Collector Startup successfully completed in {0} milliseconds" }, 
				{ LUCENE_STOP_REQUESTED, "Stop action for the IS Statistics Data Collector is underway." }, 
				{ LUCENE_STOP_COMPLETED, "IS Statistics Data Collector Stop successfully completed in {0} milliseconds" }, 
				{ LUCENE_OPEN_FOR_UPDATES, "IS Statistics Data Collector index is OPEN for updates.  Mode: {0}" }, 
				{ LUCENE_OPEN_FAIL, "An attempt to open the IS Statistics Data Collector has failed. Details: {0}" }, 
				{ REBUILD_INDEX_ERROR, "An attempt to rebuild the index was incomplete because the index directory was not deleted in the filesystem." }, 
				
				{ PROMETHEUS_METRIC_MISSING_VALUE, "Prometheus {0} is missing its data value.  The {1} field will not be included in the Prometheus endpoint." }, 
				{ PROMETHEUS_METRIC_NOT_NUMERIC, "Prometheus metric {0} contains a non-numeric data value: {1}.  It will not be included in the Prometheus endpoint." }, 
				{ DELIMITED_DATA_FAIL, "{0} is not a legal value. [ {1} and {2} ] characters are not allowed." }, 
				{ VALIDATED_DATA_FAIL, "{0} is not a legal name.  Alphanumeric and {1} characters only." }, 
				
				{ FAIL_WRITE_MON_CNF, "Failed to write configuration to monitor.cnf. Details: {0}" },
				{ UNKNOWN_VARIABLE, "Unexpected variable detected in monitor.cnf: {0}" },
				{ CONFIG_CNF_NOT_EXIST, "Cannot find monitor.cnf in the path: {0}" },
				{ INTERNAL_CONFIG_VAR_CHANGE, "Changed {0} internal configuration setting ({1}) from {2} to {3}" },
				{ DELETING_JDBC_DATA, "Deleted the resource {0} data older than {1} from JDBC data source: {2}." }, 
				{ DELETING_INDEXED_DATA, "Deleted indexed documents of resource {0} older than {1} from the index directory." },
				{ DELETING_NOT_IN_APPEND, "deleteData failed. Index writer is not in 'append' mode. Use appendIndex() to set the indexer writer to 'append' mode." }, 
				{ DELETING_FAILED, "deleteData failed. Details: {0}" },

				{ MBEAN_REGISTRATION_FAILURE, "Unexpected error while registering JMX MBean: {0}.  Details: {1}  Note: this Mbean will remain disabled." }, // multi
				{ MBEAN_METRIC_DATA_FAILURE, "Unexpected error while retrieving data from JMX MBean: {0}. Details: {1}"}, // multi
				{ MBEAN_OPER_START_DESC, "Start IS Statistics Data Collector if stopped." },
				{ MBEAN_OPER_STOP_DESC, "Stop IS Statistics Data Collector if started." },
				{ MBEAN_OPER_RESTART_DESC, "Stop and start IS Statistics Data Collector." },
				{ MBEAN_OPER_DELETE_DESC, "Delete statistics data older than configured retention period." },
				{ MBEAN_OPER_REBUILD_INDEX_DESC, "Delete IS Statistics Data Collector index. Existing statistics data will be re-indexed upon startup. which will take some time to complete." },
				{ MBEAN_OPER_COMPRESS_INDEX_DESC, "Compress IS Statistics Data Collector index and remove documents marked for deletion. Index must be open for write access or this is ignored." },
				{ MBEAN_ATTR_ALL_DOCS_DESC, "Indexed documents count. Excludes documents marked for deletion." }, 
				{ MBEAN_ATTR_MERGED_DOCS_DESC, "Index documents merge count. The number of deleted documents purged from disk during last merge operation." },
				{ MBEAN_ATTR_DELETED_DOCS_DESC, "Indexed documents deleted count. The number of documents marked for deletion and eligible for disk removal with next merge operation." }, 
				{ MBEAN_ATTR_INDEX_DIR_SIZE_DESC, "Index directory size in megabytes." },
				{ MBEAN_ATTR_INDEX_DIR_FILE_COUNT_DESC, "Index directory segment file count." }, 
				{ MBEAN_ATTR_CREATED_DESC, "Timestamp when file was created." },
				{ MBEAN_ATTR_LAST_MOD_DESC, "Timestamp when file was last modified." },
				{ MBEAN_ATTR_LAST_ACCESS_DESC, "Timestamp when file was accessed." }, 
				{ MBEAN_ATTR_FILE_ACCESS_ERROR, "An unexpected error occurred reading file attributes for file: {0}.  Details: {1}" },  
				{ PERF_METRIC_REFRESH_SECONDS_DESC, "A performance metric value is periodically reset after this many seconds have elapsed." },
				{ PERF_METRIC_COUNT_DESC, "The number of times a monitored component has executed in the current refresh rate time interval." },
				{ PERF_METRIC_MILLIS_DESC, "The slowest measured duration in milliseconds a monitored component has executed in the current refresh rate time interval." },
				
				{ PERF_SEARCH_METRIC_DESC, "Statistics query against indexed data." }, 
				{ PERF_OPEN_INDEX_SEARCH_METRIC_DESC, "Statistics index opened for read access." }, 
				{ PERF_OPEN_INDEX_APPEND_METRIC_DESC, "Statistics index opened for write append access." }, 
				{ PERF_OPEN_INDEX_CREATE_METRIC_DESC, "Statistics index overwritten and opened for write access." }, 
				{ PERF_DELETE_DOCS_METRIC_DESC, "A collection of indexed Statistics documents marked for deletion." }, 
				{ PERF_LOAD_RESOURCES_METRIC_DESC, "Resource data load for a Statistics doc reference." }, 
				{ PERF_MERGE_INDEX_METRIC_DESC, "Statistics index merged and compacted after removing documents marked for deletion." }, 
				{ PERF_MERGE_REBUILD_METRIC_DESC, "Statistics index deleted and rebuilt from registered resources." }, 
				{ PERF_COMMIT_TRANSACTION_METRIC_DESC, "Collection of Statistics documents committed as a transaction to the index." }, 
				{ PERF_JDBC_GET_ROWCOUNT_METRIC_DESC, "SQL query row count." }, 
				{ PERF_JDBC_GET_CONNECTION_METRIC_DESC, "In-use connection count." }, 
				{ PERF_JVM_STATS_COLLECTION_METRIC_DESC, "JMX MBean data collection for Statistics metrics." }, 
				{ PERF_LOADER_JVM_STATS_METRIC_DESC, "A collection of new 'jvmstats' resource statistics loaded." }, 
				{ PERF_LOADER_MONITOR_METRIC_DESC, "A collection of new IS_MONITOR table statistics loaded." }, 
				{ PERF_LOADER_SERVER_DETAILS_METRIC_DESC, "A collection of new 'serverdetails' resource statistics loaded into the IS_SERVER_DETAILS table." }, 
				{ PERF_LOADER_SERVICE_STATS_METRIC_DESC, "A collection of new 'servicestats' resource statistics loaded into the IS_SERVICE_STATS table." }, 
				{ PERF_LOADER_SERVER_STATS_METRIC_DESC, "A collection of new 'serverstats' resource statistics loaded into the IS_SERVER_STATS table." }, 
				{ PERF_LOADER_SERVER_LOGS_METRIC_DESC, "A collection of new 'serverlog' statistics loaded into the IS_MONITOR table." },
				{ PERF_LOADER_FILE_METRIC_DESC, "File-based data loaded." }, 
				{ PERF_INDEXER_JVM_STATS_METRIC_DESC, "A collection of new 'jvmstats' resource statistics indexed." }, 
				{ PERF_INDEXER_MONITOR_METRIC_DESC, "A collection of new IS_MONITOR table statistics indexed" }, 
				{ PERF_INDEXER_SERVER_DETAILS_METRIC_DESC, "A collection of new 'serverdetails' resource statistics indexed." }, 
				{ PERF_INDEXER_SERVICE_STATS_METRIC_DESC, "A collection of new 'servicestats' resource statistics indexed." }, 
				{ PERF_INDEXER_SERVER_STATS_METRIC_DESC, "A collection of new 'serverstats' resource statistics indexed." }, 
				{ PERF_INDEXER_SERVER_LOGS_METRIC_DESC, "A collection of new 'serverlog' statistics indexed." },
				{ PERF_INDEXER_DIR_METRIC_DESC, "Directory tree metadata indexed." },
				{ PERF_INDEXER_FILE_METRIC_DESC, "File-based data indexed." }, 
				{ PERF_RESTART_METRIC_DESC, "Number of milliseconds required to restart Lucene Monitor engine." }, 
				{ PERF_PROMETHEUS_COLLECTION_METRIC_DESC, "Data collection for the Prometheus 'metrics' endpoint." },
				{ MBEAN_ATTR_COLLECTION_MODE_DESC, "Data collection mode - i.e. Statistics implementation (v1, v2, or both)" },
				{ MBEAN_ATTR_OPENED_SINCE_DESC, "Timestamp when the Statistics Data Collector was last opened/started." },
				{ MBEAN_ATTR_MONITOR_STATE_DESC, "Latest Statistics Data Collector state." },
				{ STATISTICS_ENGINE_ERROR, "An unexpected error has occurred in the Statistics Data Collector engine. Details: {0}" },
				{ LUCENE_INDEX_REBUILD_COMPLETED, "Index rebuilding completed in {0} seconds" },
				{ MBEAN_ATTR_INDEX_REBUILD_SINCE_DESC, "Timestamp when the Statistics Data Collector was last requested to perform an index rebuild." }, 
				
				{ NOT_POSITIVE, "{0} must be a positive integer." },
				{ NOT_NULL, "{0} cannot be null." },
				{ NOT_NEGATIVE, "{0} must be an integer greater than or equal to 0." },
	    	 	{ JDBC_RESOURCE_DESC, "JDBC resource that queries all of the rows of data defined by its first and last row ids"}, 
	    	 	{ JDBC_RANGE_RESOURCE_DESC, "JDBC resource that queries a subset of data defined by its first and last row ids"},
	    	 	{ FILE_RESOURCE_DESC, "File resource" }, 
	    	 	{ URL_RESOURCE_DESC, "URL resource" }, 
	    	 	{ DIR_RESOURCE_DESC, "Recursively acquires file attributes for a given directory tree."}, 
	    	 	{ METADATA_RESOURCE_DESC, "Index statistics for a resource including the last rowid or line number processed during the operation." },
	    	 	{ MONITOR_RESOURCE_DESC, "Statistics Data Collector's internal log messages"}, 
	    	 	{ PROMETHEUS_RESOURCE_DESC, "Prometheus metrics data contributed from the Statistics Data Collector."}, 
				{ LUCENE_ENGINE_NOT_ENABLED, "The Statistics Data Collector engine is not enabled." },
				{ DATA_COLLECTION_DISABLED, "Data collection of the Statistics Data Collector is disabled. Enable it in the dashboard configuration to see metrics." },
				{ LUCENE_ENGINE_NOT_AVAILABLE, "The Statistics Data Collector status is {0}.  It is not able to complete the {1} operation at this time." }, 
				{ JDBC_URL_PATH, "The JDBC URL for resource path {0} is {1}" }, 
				{ JDBC_URL_HASH_ERROR, "Unable to calculate hash for JDBC resource path {0}.  Details: {1}"},  
				{ JDBC_URL_CHANGE, "JDBC datasource URL has changed. Initiating a deletion of all Lucene documents for resource {0}. All records for this resource will be re-indexed shortly."},  
	        { EXCEPTION, "Exception --> {0}" },
	        { MESSAGE, "{0}" }
			};

	/**
	 * @return the contents.
	 */
	@Override
	protected Object[][] getContents() {
		// Hands back the shared static table itself; ListResourceBundle reads it when it first
		// builds its lookup map.
		return contents;
	}
}
