/*
 * Holds the message texts for this integration package as a table of key and text pairs, plus int
 * constants that pick a text by number. getContents hands the static contents table to the
 * B2BListResourceBundle base class. Each key is a string "21.<n>", and each int constant here
 * equals the <n> of one key, so 8014 selects the row "21.8014". The texts carry numbered {0}, {1}
 * placeholders whose numbers fix the order in which callers must pass arguments. Several rows have
 * no matching constant.
 */
package com.zallador.is.integrationlive;

import com.wm.util.B2BListResourceBundle;

/**
 * Supplies only data to the base bundle. Adding a message means adding a row to contents. If
 * callers need to refer to it by number, it also needs a constant whose value is the number after
 * "21." in that row's key.
 */
public class ILiveMsgBundle extends B2BListResourceBundle
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.util.B2BListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the static table itself rather than a copy, so every instance and every call
		// share one array. The array is built once, when the class is initialized.
		return contents;
	}

	/**
	 * Selects "21.8001", whose text takes one argument: the account alias name that was not found.
	 */
	public static final int ERROR_ACCOUNT_DOESNT_EXIST = 8001;
	/**
	 * Selects "21.8012", with two arguments in order: the account as {0}, then the error as {1}.
	 */
	public static final int ERROR_ENABLING_LISTENER = 8012;
	/**
	 * Selects "21.8013", which has the same argument shape as 8012: account first, then error.
	 */
	public static final int ERROR_DISABLING_LISTENER = 8013;
	/**
	 * Selects "21.8014", with four arguments: service name, request ID, timeout value, and the
	 * asynchronous flag, in that order.
	 */
	public static final int REQUEST_TO_EXECUTE_SERVICE = 8014;
	/**
	 * Selects "21.8015", with two arguments: service name, then the asynchronous flag.
	 */
	public static final int WAITING_FOR_A_RESPONSE = 8015;
	/**
	 * Selects "21.8016", with five arguments: service, request ID, error, reader ID, session ID.
	 */
	public static final int ERROR_IN_EXECUTING_SERVICE = 8016;
	/**
	 * Selects "21.8017", which needs nine arguments {0} to {8}: service, request ID, reader ID,
	 * session ID, request queue, response queue, response event time, published host, and
	 * execution time in milliseconds as the last one.
	 */
	public static final int EXECUTED_SERVICE = 8017;
	/**
	 * Selects "21.8018", with six arguments. The request ID comes first here, unlike 8014. Next
	 * come two values printed back to back as "{1} {2}", then the application, the account, and
	 * the event timestamp delta in milliseconds.
	 */
	public static final int RECEIVED_REQUEST_TO_EXECUTE_SERVICE = 8018;
	/**
	 * Selects "21.8019", with three arguments. Request ID comes first, then service, then error.
	 */
	public static final int ERROR_SENDING_RESPONSE = 8019;
	/**
	 * Selects "21.8020", with five arguments: service, request ID, session ID, service execution
	 * milliseconds, and total elapsed milliseconds.
	 */
	public static final int EXECUTED_RECEIVED_REQUEST = 8020;
	/**
	 * Selects "21.8021", with six arguments: service, account, request ID, session ID, error, and
	 * elapsed time.
	 */
	public static final int ERROR_EXECUTING_RECEIVED_REQUEST = 8021;
	/**
	 * Selects "21.8022", with one argument: the account name. The next key, "21.8023" (account
	 * valid), has no constant here.
	 */
	public static final int ERROR_IN_TEST_CONNECTION = 8022;
	/**
	 * Selects "21.8024", with three arguments: service, request ID, and timeout in milliseconds.
	 * Key "21.8042" is the same text with reader and session IDs added as {3} and {4}.
	 */
	public static final int REQUEST_TIMED_OUT = 8024;
	/**
	 * Selects "21.8027", with three arguments: service, on-premise server, application.
	 */
	public static final int APPLICATION_IS_NOTSHARED = 8027;
	/**
	 * Selects "21.8028", with two arguments: the reader filter, then the window size. The variants
	 * 8066 and 8067 take only the filter.
	 */
	public static final int STARTING_READER_WITH_FILTER = 8028;

	/**
	 * Selects "21.8039", with one argument: the maximum number of threads that the
	 * watt.server.threadPool.cloudRequests setting named in the text allows.
	 */
	public static final int ONPREMISE_THREADPOOL_MAXLIMIT = 8039;
	/**
	 * Selects "21.8040", which has no placeholders, so it needs no arguments.
	 */
	public static final int ONPREMISE_THREADPOOL_MAXED_WARNING = 8040;
	/**
	 * Selects "21.8041", with five arguments: service, account, request ID, measured execution
	 * milliseconds, and configured timeout milliseconds. For example, 35000 and 30000 read "took
	 * 35000 milliseconds, which is more than the configured request timeout of 30000
	 * milliseconds".
	 */
	public static final int ONPREMISE_SERVICE_EXECUTION_TIMEOUT = 8041;
	/**
	 * Selects "21.8042", with five arguments: service, request ID, timeout milliseconds, reader
	 * ID, session ID.
	 */
	public static final int REQUEST_TIMED_OUT_JOURNALLOG = 8042;
	/**
	 * Selects "21.8043", with four arguments: request ID, error, reader ID, session ID.
	 */
	public static final int ERROR_CLOSING_UMREADER = 8043;
	/**
	 * Selects "21.8044", with three arguments: service, request ID, and the breakdown text as {2}.
	 */
	public static final int EXECUTED_SERVICE_TIME_BREAKDOWN = 8044;

	/**
	 * Selects "21.8045", with one argument: the error. The text itself sends readers to the error
	 * log for the stack trace.
	 */
	public static final int ERROR_STARTING_CONNECTORS = 8045;
	/**
	 * Selects "21.8046", with two arguments: account, then error.
	 */
	public static final int SERVICE_PROCESSOR_THREADPOOL_ERROR = 8046;

	/**
	 * Selects "21.8047", with three arguments: account, error, and the delay in milliseconds
	 * before the monitor tries the restart again.
	 */
	public static final int ERROR_RESTARTING_LISTENER = 8047;
	/**
	 * Selects "21.8048", with one argument: the account whose listener is not running.
	 */
	public static final int RESTARTING_LISTENER = 8048;
	/**
	 * Selects "21.8049", with one argument: the account. STOPPING_LISTENER is its one-argument
	 * counterpart.
	 */
	public static final int STARTING_LISTENER = 8049;

	/**
	 * Selects "21.8050", with one argument: the account.
	 */
	public static final int STOPPING_LISTENER = 8050;
	/**
	 * Selects "21.8051", with no placeholders.
	 */
	public static final int LISTENERS_MONITOR_STARTED = 8051;
	/**
	 * Selects "21.8052", with no placeholders.
	 */
	public static final int LISTENERS_MONITOR_INTERRUPTED = 8052;
	/**
	 * Selects "21.8053", with no placeholders.
	 */
	public static final int LISTENERS_MONITOR_STOPPED = 8053;
	/**
	 * Selects "21.8054", with no placeholders.
	 */
	public static final int LISTENERS_MONITOR_SWEEPING = 8054;
	/**
	 * Selects "21.8055", with two arguments: account, then error.
	 */
	public static final int LISTENER_ASYNC_EXP_QUEUE_DELETE = 8055;
	/**
	 * Selects "21.8056", with one argument: the account.
	 */
	public static final int LISTENER_RESTARTED_AFTER_QUEUE_DELETE = 8056;
	/**
	 * Selects "21.8057", with two arguments: account, then error.
	 */
	public static final int ERROR_RESTARTING_LISTENER_AFTER_QUEUE_DELETE = 8057;
	/**
	 * Selects "21.8058", with two arguments: account, then error. Key 8059 uses the same order.
	 */
	public static final int ONPREMISE_LISTENER_GOT_ASYNC_EXCEPTION = 8058;
	/**
	 * Selects "21.8059", with two arguments: account, then error.
	 */
	public static final int ILIVE_LISTENER_GOT_ASYNC_EXCEPTION = 8059;
	/**
	 * Selects "21.8060", with two arguments: account, then the idle time in milliseconds.
	 */
	public static final int RESTARTING_IDLE_LISTENER = 8060;

	/**
	 * Selects "21.8061", with four arguments in the same order as 8014: service, request ID,
	 * timeout, asynchronous flag.
	 */
	public static final int REQUEST_TO_EXECUTE_REMOTEADMIN_SERVICE = 8061;
	/**
	 * Selects "21.8062", with seven arguments: service, request ID, reader ID, session ID, request
	 * queue, response queue, execution milliseconds. It lacks the event time and host of 8017, so
	 * the execution time sits at {6} instead of {8}.
	 */
	public static final int EXECUTED_REMOTEADMIN_SERVICE = 8062;
	/**
	 * Selects "21.8063", with five arguments, the same order as 8042: service, request ID, timeout
	 * milliseconds, reader ID, session ID.
	 */
	public static final int REMOTEADMIN_REQUEST_TIMED_OUT_JOURNALLOG = 8063;
	/**
	 * Selects "21.8064", with five arguments, the same order as 8016: service, request ID, error,
	 * reader ID, session ID.
	 */
	public static final int ERROR_IN_EXECUTING_REMOTEADMIN_SERVICE = 8064;
	/**
	 * Selects "21.8065", with three arguments: service, request ID, breakdown text.
	 */
	public static final int EXECUTED_REMOTEADMIN_SERVICE_TIME_BREAKDOWN = 8065;
	/**
	 * Selects "21.8066", with one argument: the filter. It takes no window size, unlike 8028.
	 */
	public static final int STARTING_ADMIN_READER_WITH_FILTER = 8066;
	/**
	 * Selects "21.8067", with one argument: the filter.
	 */
	public static final int STARTING_EDGESERVER_SERVICE_READER_WITH_FILTER = 8067;
	/**
	 * Selects "21.8068", with no placeholders.
	 */
	public static final int SERVICE_NAME_CANNOT_BE_EMPTY = 8068;

	/**
	 * Selects "21.8075", with three arguments: service, request ID, and the name of the missing
	 * parameter. Keys 8069 to 8074 do not exist in contents.
	 */
	public static final int CONNECTION_ALIAS_MISSING = 8075;
	/**
	 * Selects "21.8076", with three arguments, but {2} appears twice. For example, arguments (svc,
	 * 42, stage) read "using value of stage from invokestate because the parameter stage is
	 * missing".
	 */
	public static final int STAGE_MISSING = 8076;
	/**
	 * Selects "21.8077", with four arguments: request ID, service, error, and the request timeout
	 * that has elapsed.
	 */
	public static final int ERROR_SENDING_RESPONSE_TTL_EXPIRED_ABORT = 8077;
	/**
	 * Selects "21.8078", with four arguments: request ID, service, error, and the retry value
	 * shown in parentheses.
	 */
	public static final int ERROR_SENDING_RESPONSE_RETRY = 8078;
	/**
	 * Selects "21.8079", with five arguments: request ID, service, error, the retry value, and the
	 * wait in milliseconds.
	 */
	public static final int ERROR_SENDING_REQUEST_RETRY = 8079;
	/**
	 * Selects "21.8080", with four arguments in the same order as 8077: request ID, service,
	 * error, elapsed timeout.
	 */
	public static final int ERROR_SENDING_REQUEST_TTL_EXPIRED_ABORT = 8080;
	/**
	 * Selects "21.8085", with no placeholders. Keys 8081 to 8084 do not exist.
	 */
	public static final int SERVICE_DATA_PROVIDED_AT_TRACE_ONLY = 8085;
	/**
	 * Selects "21.8086", with two arguments: the account connection, then the user. The text
	 * points to accounts.cnf and its umURL.
	 */
	public static final int ERROR_CREATING_UM_SESSION = 8086;
	/**
	 * Selects "21.8087", with no placeholders.
	 */
	public static final int EDGERUNTIME_PINGER_INTERRUPTED = 8087;
	/**
	 * Selects "21.8088", with no placeholders.
	 */
	public static final int EDGERUNTIME_PINGER_STOPPED = 8088;
	/**
	 * Selects "21.8089", with two arguments: tenant alias, then exception.
	 */
	public static final int EDGERUNTIME_PINGER_FAILED = 8089;
	/**
	 * Selects "21.8090", where {0} is the allowed maximum and appears twice, and {1} is the
	 * configured threshold. For example, (100, 150) reads "cannot be more than the allowed max
	 * value 100. The configured threshold of 150 is reduced to the current max value 100."
	 */
	public static final int SESSION_POOL_SIZE_MAX = 8090;
	/**
	 * Selects "21.8091", with no placeholders.
	 */
	public static final int SESSION_POOL_SWEEPER_THREAD_INTERRUPTED = 8091;

	/* Integration Live Tenant Monitoring and Sync */

	public static final int UPDATE_FREQ_TOO_SMALL = 1;
	/**
	 * Selects "21.2", with three arguments: the package, then two values printed as "{1}: {2}".
	 * Key "21.3", which takes tenant and user, has no constant here.
	 */
	public static final int GIT_UPDATE_EXCEPTN = 2;
	/**
	 * Selects "21.4", with one argument: the tenant.
	 */
	public static final int NO_CREDS_FOR_TENANT_PKG = 4;
	/**
	 * Selects "21.5", with one argument: the package whose local repository is absent.
	 */
	public static final int LOCAL_GIT_REPO_ERROR = 5;
	/**
	 * Selects "21.6", with one argument: the push command results.
	 */
	public static final int GIT_PUSH_CMD_RESULTS = 6;
	/**
	 * Selects "21.7", with two arguments: package, then the exception text.
	 */
	public static final int GIT_EXCEPTION = 7;
	/**
	 * Selects "21.11", with one argument: the path. Keys "21.8" to "21.10", about the
	 * updateSeconds setting, have no constants here.
	 */
	public static final int PATH_IN_ADDCOMMAND = 11;
	/**
	 * Selects "21.12", with one argument: the path.
	 */
	public static final int PATH_IN_REMOVECOMMAND = 12;
	/**
	 * Selects "21.13", with three counts in the order added, changed, removed. For example, (2, 1,
	 * 0) reads "Added 2, changed 1, removed 0."
	 */
	public static final int LOCAL_GIT_REPO_STATUS = 13;
	/**
	 * Selects "21.14", with one argument: the package name from which no tenant could be taken.
	 */
	public static final int NO_TENANT_FOR_PKG = 14;
	/**
	 * Selects "21.15", with two arguments: package, then reason.
	 */
	public static final int GIT_MERGE_ERROR = 15;
	/**
	 * Selects "21.6004", with one argument: the error detail. It is declared among the small
	 * numbers, but its row sits with the other 6000 keys in contents.
	 */
	public static final int LOAD_ACCOUNT_INFO_FAILURE = 6004;
	/**
	 * Selects "21.6005", with no placeholders.
	 */
	public static final int NO_ACCOUNT_SETTINGS_DEFINED = 6005;
	/**
	 * Selects "21.5001", with no placeholders.
	 */
	public static final int ENTER_EXECUTE_ILIVE_SERVICE = 5001;
	/**
	 * Selects "21.5002", with no placeholders.
	 */
	public static final int EXIT_EXECUTE_ILIVE_SERVICE = 5002;
	/**
	 * Selects "21.5003", with two arguments: service, then response.
	 */
	public static final int RESPONSE_FROM_ILIVE_SERVICE = 5003;
	/**
	 * Selects "21.5005", with one argument: the conversion step. Key "21.5004" takes two arguments
	 * and has no constant.
	 */
	public static final int IDATA_TO_JSON_STEP = 5005;
	/**
	 * Selects "21.5007", with one argument: the JSON text. Key 5006 does not exist.
	 */
	public static final int INPUT_DATA_IN_JSON_FORMAT = 5007;
	/**
	 * Selects "21.5008", with no placeholders.
	 */
	public static final int TENANT_INVALID_CREDENTIALS = 5008;
	/**
	 * Selects "21.5009", with five arguments: two values printed as "{0} {1}", the tenant alias,
	 * the forced flag, and the sanitized pipeline data. The text breaks onto a new line before the
	 * data.
	 */
	public static final int ILIVE_OUTBOUND_TO_CLOUD_REQUEST = 5009;
	/**
	 * Selects "21.5010", with one argument: the sanitized response.
	 */
	public static final int ILIVE_OUTBOUND_TO_CLOUD_RESPONSE = 5010;
	/**
	 * Selects "21.5011", with two arguments: details, then response data, with a line break
	 * between them.
	 */
	public static final int ILIVE_OUTBOUND_TO_CLOUD_RESPONSE_ERROR = 5011;
	/**
	 * Selects "21.5012", with three arguments: service, the iterator flag, and the sanitized
	 * parameters.
	 */
	public static final int ILIVE_INBOUND_FROM_CLOUD_REQUEST = 5012;
	/**
	 * Selects "21.5013", with three arguments: run-as user, session, response data.
	 */
	public static final int ILIVE_INBOUND_FROM_CLOUD_RESPONSE = 5013;
	/**
	 * Selects "21.5014", with one argument: the exception.
	 */
	public static final int ILIVE_INBOUND_FROM_CLOUD_RESPONSE_ERROR = 5014;
	/**
	 * Selects "21.5015", with one argument: the details.
	 */
	public static final int ILIVE_DATA_SANITATION_ERROR = 5015;
	/**
	 * Selects "21.5016", with no placeholders.
	 */
	public static final int ENTER_EXECUTE_ONPREM_SERVICE = 5016;
	/**
	 * Selects "21.5017", with no placeholders.
	 */
	public static final int EXIT_EXECUTE_ONPREM_SERVICE = 5017;
	/**
	 * Selects "21.5018", with one argument: the decoded value.
	 */
	public static final int JSON_DECODED = 5018;
	/**
	 * Selects "21.5019", with two arguments: the error, then the response string after a line
	 * break.
	 */
	public static final int JSON_DECODING_ERROR = 5019;
	/**
	 * Selects "21.5020", with one argument: the sanitized response string.
	 */
	public static final int ILIVE_OUTBOUND_TO_CLOUD_BODY_RESPONSE = 5020;
	/**
	 * Selects "21.5021", with four arguments: two values printed as "{0} {1}", the response code,
	 * and the response string.
	 */
	public static final int CLOUD_RESPONSE_ERROR_TO_ACCOUNT_DELETE = 5021;
	/**
	 * Selects "21.5022", with three arguments: REST URL, response code, response string.
	 */
	public static final int REST_SERVICE_CLOUD_RESPONSE_ERROR_WITH_FORCE_ENABLED = 5022;
	/**
	 * Selects "21.5023", with two arguments: the error first, then the service.
	 */
	public static final int ILIVE_CONCURRENT_REQUEST_LIMIT_SETTINGS_ERROR = 5023;
	/**
	 * Selects "21.18", with one argument: the package.
	 */
	public static final int DELETE_PACKAGE = 18;
	/**
	 * Selects "21.19", with one argument: the package.
	 */
	public static final int DELETE_PACKAGE_SUCCESS = 19;
	/**
	 * Selects "21.20", with one argument: the package.
	 */
	public static final int RECLONE_PACKAGE = 20;
	/**
	 * Selects "21.21", with no placeholders.
	 */
	public static final int USERNAME_REQUIRED = 21;
	/**
	 * Selects "21.22", with no placeholders. Key "21.23" has no constant.
	 */
	public static final int URL_REQUIRED = 22;
	/**
	 * Selects "21.24", with no placeholders.
	 */
	public static final int GIT_PROCESSOR_REGISTERED = 24;
	/**
	 * Selects "21.25", with no placeholders.
	 */
	public static final int GIT_PROCESSOR_UNREGISTERED = 25;

	/**
	 * Selects "21.7026", with one argument: the file.
	 */
	public static final int ACCOUNT_INFO_SAVED = 7026;
	/**
	 * Selects "21.7027", with one argument: the file.
	 */
	public static final int ACCOUNT_INFO_LOADED = 7027;
	/**
	 * Selects "21.7028", with one argument: the account.
	 */
	public static final int ACCOUNT_INFO_DELETED = 7028;
	/**
	 * Selects "21.7029", with one argument: the account.
	 */
	public static final int ACCOUNT_INFO_FOUND = 7029;
	/**
	 * Selects "21.7030", with one argument: the account.
	 */
	public static final int ACCOUNT_INFO_NOTFOUND = 7030;
	/**
	 * Selects "21.7031", with one argument: the account.
	 */
	public static final int ACCOUNT_INFO_ADDED = 7031;
	/**
	 * Selects "21.7032", with one argument: the account.
	 */
	public static final int ACCOUNT_INFO_LOADEDFROMILIVE = 7032;


	/**
	 * Selects "21.7036", whose text takes three arguments: application, number of tenants uploaded
	 * to, and the list of failed tenant uploads. Keys 7033 to 7035 have no constants.
	 */
	public static final int NOT_SERVICE_NOT_SHARABLE = 7036;
	/**
	 * Selects "21.7037", with two arguments: account, then the list of applications using it.
	 */
	public static final int ACCOUNT_WITH_APPS_DELETE_ERROR = 7037;

	/**
	 * Selects "21.7038", with one argument: the service that cannot be shared.
	 */
	public static final int NO_SERVICE_SIGNATURE_FIELDS_NOT_SHARABLE = 7038;
	/**
	 * Selects "21.7039", with one argument: the service.
	 */
	public static final int STRING_TABLE_FIELD_NOT_SHARABLE = 7039;
	/**
	 * Selects "21.7040", with one argument: the service.
	 */
	public static final int RECURSIVE_REFERENCE_NOT_SHARABLE = 7040;
	/**
	 * Selects "21.7041", with no placeholders.
	 */
	public static final int SHARABLE_SERVICE_OVERRIDE = 7041;

	/**
	 * Selects "21.7043", with no placeholders. Its counterpart "21.7049" has no constant, and key
	 * 7042 does not exist.
	 */
	public static final int TENANT_CONNECTION_NOT_ENABLED = 7043;
	/**
	 * Selects "21.7050", with two arguments: tenant, then details.
	 */
	public static final int ERROR_LOADING_ACCOUNT_INFO_FROM_TENANT = 7050;
	/**
	 * Selects "21.7051", with two arguments: application, then tenant connection.
	 */
	public static final int TENANT_CONNECTION_ALIAS_NOT_ENABLED = 7051;
	/**
	 * Selects "21.7052", with two arguments: account, then details.
	 */
	public static final int UM_CONNECTION_DISABLE_ERROR = 7052;
	/**
	 * Selects "21.3001", with one argument: the URLs.
	 */
	public static final int SESSION_REALM_NODE_CONNECT = 3001;
	/**
	 * Selects "21.3002", with one argument: the user.
	 */
	public static final int SESSION_GENERATE_ASSERTION = 3002;
	/**
	 * Selects "21.3003", with two arguments: user, then assertion.
	 */
	public static final int SESSION_GENERATED_ASSERTION = 3003;
	/**
	 * Selects "21.3004", with one argument: the URLs.
	 */
	public static final int SESSION_CONNECT = 3004;
	/**
	 * Selects "21.3005", with one argument: the user.
	 */
	public static final int SESSION_CREATE_WITH_ASSERTION = 3005;
	/**
	 * Selects "21.3006", with no placeholders.
	 */
	public static final int SESSION_CONNECT_ILIVE_NO_CREDENTIALS = 3006;
	/**
	 * Selects "21.3007", with one argument: the user.
	 */
	public static final int SESSION_CONNECT_ON_PREMISE_CREDENTIALS = 3007;
	/**
	 * Selects "21.3008", with no placeholders.
	 */
	public static final int SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME = 3008;
	/**
	 * Selects "21.3009", with no placeholders.
	 */
	public static final int SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS = 3009;
	/**
	 * Selects "21.3010", with one argument: the session ID.
	 */
	public static final int SESSION_CREATED_SUCCESSFULLY = 3010;
	
	/**
	 * Selects "21.3011", with one argument: the user.
	 */
	public static final int SESSION_REALM_NODE_CREATE_WITH_ASSERTION = 3011;
	/**
	 * Selects "21.3012", with no placeholders.
	 */
	public static final int SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME = 3012;
	/**
	 * Selects "21.3013", with no placeholders.
	 */
	public static final int SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS = 3013;
	/**
	 * Selects "21.3014", with no placeholders.
	 */
	public static final int SESSION_REALM_NODE_CREATED_SUCCESSFULLY = 3014;
	/**
	 * Selects "21.3015", with one argument: the session ID.
	 */
	public static final int SESSION_CLOSING = 3015;
	/**
	 * Selects "21.3016", with one argument: the session ID.
	 */
	public static final int SESSION_CLOSED = 3016;
	/**
	 * Selects "21.3017", with no placeholders.
	 */
	public static final int SESSION_REALM_NODE_CLOSING = 3017;
	/**
	 * Selects "21.3018", with no placeholders.
	 */
	public static final int SESSION_REALM_NODE_CLOSED = 3018;
	/**
	 * Selects "21.3019", with two arguments: connection, then session ID.
	 */
	public static final int SESSION_DISCONNECTED = 3019;
	/**
	 * Selects "21.3020", with two arguments: connection, then session ID.
	 */
	public static final int SESSION_RECONNECTED = 3020;
	/**
	 * Selects "21.3021", with four arguments: connection, session ID, attempt number, wait
	 * milliseconds. For example, (a, s1, 3, 5000) reads "Reconnect attempt number 3. Waiting for
	 * 5000 milliseconds."
	 */
	public static final int SESSION_RETRY = 3021;
	/**
	 * Selects "21.3022", with two arguments: connection, then session ID.
	 */
	public static final int SESSION_RETRY_ENDED = 3022;
	
	/**
	 * Selects "21.3023", with two arguments: passman handle, then exception.
	 */
	public static final int PASSMAN_RETRIEVE_FAILURE = 3023;
	/**
	 * Selects "21.3024", with one argument: the exception.
	 */
	public static final int PASSMAN_CREATE_FAILURE = 3024;
	/**
	 * Selects "21.3025", with one argument: the exception.
	 */
	public static final int TENANT_LOAD_FAILURE = 3025;
	/**
	 * Selects "21.3026", with no placeholders.
	 */
	public static final int TENANT_ALIAS_MISSING = 3026;
	/**
	 * Selects "21.3027", with one argument: the alias already in use.
	 */
	public static final int TENANT_ALIAS_REUSE_ERROR = 3027;
	/**
	 * Selects "21.3028", with one argument: the connection.
	 */
	public static final int CONNECTION_IN_USE_DELETE_ERROR = 3028;
	/**
	 * Selects "21.3030", with one argument: the reason. Key "21.3029" has no constant.
	 */
	public static final int SMTP_CLIENT_NOT_CREATED = 3030;
	/**
	 * Selects "21.3031", with no placeholders.
	 */
	public static final int HYBRID_ALERT_MAIL_NOT_SENT_SMTP_NULL = 3031;
	/**
	 * Selects "21.3032", with no placeholders.
	 */
	public static final int HYBRID_ALERT_MAIL_NOT_SENT_NO_PROPERTIES = 3032;
	/**
	 * Selects "21.3033", with one argument: the reason.
	 */
	public static final int HYBRID_ALERT_MAIL_NOT_SENT = 3033;
	/**
	 * Selects "21.3034", with no placeholders.
	 */
	public static final int HYBRID_ALERT_MAIL_SENT = 3034;
	/**
	 * Selects "21.3035", with one argument: the session.
	 */
	public static final int ATTEMPT_TO_SEND_DISCONNECTED_MAIL = 3035;
	/**
	 * Selects "21.3036", with one argument: the session.
	 */
	public static final int ATTEMPT_TO_SEND_RECONNECTED_MAIL = 3036;
	/**
	 * Selects "21.3037", with no placeholders.
	 */
	public static final int ATTEMPT_TO_SEND_TENANT_MAIL = 3037;
	/**
	 * Selects "21.3038", with two arguments: session, then error.
	 */
	public static final int ERROR_SENDING_DISCONNECTED_MAIL = 3038;
	/**
	 * Selects "21.3039", with two arguments: session, then error.
	 */
	public static final int ERROR_SENDING_RECONNECTED_MAIL = 3039;
	/**
	 * Selects "21.3040", with one argument: the error.
	 */
	public static final int ERROR_SENDING_TENANT_MAIL = 3040;
	/**
	 * Selects "21.3041", with one argument, which opens the text and is followed by a colon.
	 */
	public static final int SESSION_DISCONNECTED_ALERT = 3041;
	/**
	 * Selects "21.3042", with one argument: the account.
	 */
	public static final int SESSION_DISCONNECTED_ALERT_BODY = 3042;
	/**
	 * Selects "21.3043", with one argument, which opens the text before a colon.
	 */
	public static final int SESSION_RECONNECTED_ALERT = 3043;
	/**
	 * Selects "21.3044", with one argument: the account.
	 */
	public static final int SESSION_RECONNECTED_ALERT_BODY = 3044;
	/**
	 * Selects "21.3045", with no placeholders.
	 */
	public static final int TENANT_CONNECTION_ALERT_DISCONNECTED_SUBJECT = 3045;
	/**
	 * Selects "21.3046", with no placeholders.
	 */
	public static final int TENANT_CONNECTION_ALERT_BODY = 3046;
	/**
	 * Selects "21.3047", with one argument: the session ID.
	 */
	public static final int SESSION_CREATION_HEALTH_API = 3047;
	/**
	 * Selects "21.3048", with two arguments: connection, then exception.
	 */
	public static final int TEST_TENANT_FAILED = 3048;
	/**
	 * Selects "21.3049", with no placeholders.
	 */
	public static final int START_TENANT_MONITOR = 3049;
	/**
	 * Selects "21.3050", with one argument: the error.
	 */
	public static final int ERROR_SCHEDULING_TENANT_MONITOR = 3050;
	/**
	 * Selects "21.3051", with no placeholders.
	 */
	public static final int TENANT_CONNECTION_ALERT_RECONNECTED_SUBJECT = 3051;
	/**
	 * Selects "21.3052", with no placeholders. The text names gzip and deflate as the supported
	 * schemes.
	 */
	public static final int UNSUPPORTED_COMPRESSION_SCHEME = 3052;
	/**
	 * Selects "21.3053", where {0} is the exception and {1} the request ID, though the request ID
	 * prints first. For example, (e, r7) reads "for the requestID: r7 due to the exception: e".
	 */
	public static final int ERROR_WHILE_COMPRESSION = 3053;
	/**
	 * Selects "21.3054", with two arguments: {0} the exception, {1} the request ID.
	 */
	public static final int ERROR_WHILE_DECOMPRESSION = 3054;
	/**
	 * Selects "21.3055", where {0} is the maximum buffer size and {1} the request ID, which again
	 * prints first.
	 */
	public static final int PAYLOAD_EXCEED_SERVER_MAX_BUFFER_SIZE = 3055;

	/**
	 * Selects "21.3056", with five arguments: two values printed as "{0}/{1}", the location {2},
	 * the current count, and the session ID.
	 */
	public static final int SESSION_COUNT_INCREMENTED = 3056;
	/**
	 * Selects "21.3057", with five arguments in the same order as 3056.
	 */
	public static final int SESSION_COUNT_DECREMENTED = 3057;
	/**
	 * Selects "21.3058", with four arguments: "{0}/{1}", the location, and the maximum session
	 * count.
	 */
	public static final int SESSION_LEAK = 3058;

	/**
	 * Selects "21.103", with three arguments: status, package name, remote URL. This row sits at
	 * the end of contents, away from the other small keys.
	 */
	public static final int GIT_HEALTH_CHECK_STATUS = 103;
	/**
	 * Selects "21.104", with one argument: the error.
	 */
	public static final int GIT_HEALTH_CHECK_ERROR = 104;
	/**
	 * Selects "21.105", with two arguments: the git status, then the report.
	 */
	public static final int GIT_HEALTH_CHECK_REPORT = 105;
	/**
	 * Selects "21.106", with five arguments: the error, a second value, tenant package, tenant ID,
	 * remote URL. The text breaks onto a new line after the first two.
	 */
	public static final int GIT_HEALTH_CONNECTION_ERROR = 106;
	/**
	 * This is the messages for ILive Messages.
	 */
	static final Object[][] contents =
	   {

		   {
			   "21.1",
			   "Tenant packages will not be updated more frequently than once per minute. The value set for watt.server.ilive.updateMinutes is too small. Using 1."
		   }, //ILiveMsgBundle.UPDATE_FREQ_TOO_SMALL
		   {
			   "21.2",
			   "Exception updating package {0} from Git server. {1}: {2}. See the Error Log for the stack trace."
		   }, //ILiveMsgBundle.GIT_UPDATE_EXCEPTN
		   {
			   "21.3",
			   "No Git credentials were found for tenant {0} (user {1}). Cannot access the remote Git repository."
		   },
		   {
			   "21.4",
			   "Tenant {0} has no credentials. Cannot fetch tenant's package from repository."
		   }, //ILiveMsgBundle.NO_CREDS_FOR_TENANT_PKG
		   {
			   "21.5",
			   "The local Git repository does not exist for package {0}."
		   }, //ILiveMsgBundle.LOCAL_GIT_REPO_ERROR
		   {
			   "21.6",
			   "Git push command execution results: {0}"
		   }, //ILiveMsgBundle.GIT_PUSH_CMD_RESULTS
		   {
			   "21.7",
			   "An exception occurred during the Git operation for package {0}: {1}"
		   }, //ILiveMsgBundle.GIT_EXCEPTION
		   {
			   "21.8",
			   "Tenant packages cannot be updated more frequently than every 60 seconds. The value set for watt.server.ilive.updateSeconds is too small."
		   },
		   {
			   "21.9",
			   "watt.server.ilive.updateSeconds must be an integer of -1 or greater than 59."
		   },
		   {
			   "21.10",
			   "The following error occurred while updating watt.server.ilive.updateSeconds: {0}. See Error Log for the full stack trace."
		   },
		   {
			   "21.11",
			   "Path included in AddCommand: {0}."
		   }, //ILiveMsgBundle.PATH_IN_ADDCOMMAND
		   {
			   "21.12",
			   "Path included in RmCommand: {0}."
		   }, //ILiveMsgBundle.PATH_IN_REMOVECOMMAND
		   {
			   "21.13",
			   "Local Git repository status: Added {0}, changed {1}, removed {2}."
		   }, //ILiveMsgBundle.LOCAL_GIT_REPO_STATUS
		   {
			   "21.14",
			   "Package name {0} is not in the expected format. Could not determine tenant from name of package."
		   }, //ILiveMsgBundle.NO_TENANT_FOR_PKG
		   {
			   "21.15",
			   "Unable to merge fetched updates to package {0}: {1}"
		   }, //ILiveMsgBundle.GIT_MERGE_ERROR
		   {
			   "21.16",
			   "No value is set for watt.server.ilive.git.host parameter."
		   },
		   {
			   "21.17",
			   "Push to remote repository failed for the following reason: {0}"
		   },
		   {
			   "21.18",
			   "Merge resulted in an error, deleting the package {0}."
		   },
		   {
			   "21.19",
			   "Deleted package {0} successfully."
		   },
		   {
			   "21.20",
			   "Recloning the package {0} from remote repository."
		   },
		   {
			   "21.21",
			   "User Name must be specified."
		   },
		   {
			   "21.22",
			   "webMethods Cloud URL must be specified."
		   },
		   {
			   "21.23",
			   "webMethods Cloud Connector Service"
		   },
		   {
			   "21.24",
			   "Registered GitRemotePushProcessor processor."
		   },
		   {
			   "21.25",
			   "Unregistered GitRemotePushProcessor processor."
		   },

		   {
			   "21.2001",
			   "An error occurred while connecting to the Universal Messaging Realm. Error: {0}"
		   },
		   {
			   "21.2002",
			   "User {0} is not authorized to perform administrative functions on the Universal Messaging Realm."
		   },
		   
		   {
			   "21.3001",
			   "Creating realm node connection with the webMethods Cloud server. URLs {0}."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CONNECT
		   {
			   "21.3002",
			   "Generating the single sign-on assertion for user {0}."
		   }, //ILiveMsgBundle.SESSION_GENERATE_ASSERTION
		   {
			   "21.3003",
			   "Generated the single sign-on assertion for user {0}: {1}."
		   }, //ILiveMsgBundle.SESSION_GENERATED_ASSERTION
		   {
			   "21.3004",
			   "Creating a connection with the webMethods Cloud server. URLs {0}."
		   }, //ILiveMsgBundle.SESSION_CONNECT
		   {
			   "21.3005",
			   "Creating a single sign-on assertion session with webMethods Cloud for user {0}."
		   }, //ILiveMsgBundle.SESSION_CREATE_WITH_ASSERTION
		   {
			   "21.3006",
			   "Creating a session with webMethods Cloud."
		   }, //ILiveMsgBundle.SESSION_CONNECT_ILIVE_NO_CREDENTIALS
		   { "21.3007",
			   "Creating a session with webMethods Cloud for user {0} from on-premise."
		   }, //ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_CREDENTIALS
		   { "21.3008",
			   "Creating a session with webMethods Cloud from on-premise."
		   }, //ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME
		   { "21.3009",
			   "Creating a session with webMethods Cloud from on-premise without any credentials."
		   }, //ILiveMsgBundle.SESSION_CONNECT_ON_PREMISE_NO_CREDENTIALS
		   {
			   "21.3010",
			   "Integration Server successfully created a Session with the webMethods Cloud. Session ID: {0}."
		   }, //ILiveMsgBundle.SESSION_CREATED_SUCCESSFULLY
		   {
			   "21.3011",
			   "Creating a realm node single signon assertion session with webMethods Cloud for user {0}."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CREATE_WITH_ASSERTION
		   { "21.3012",
			   "Creating a realm node session with webMethods Cloud."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS_NO_USERNAME
		   { "21.3013",
			   "Creating a realm node session with webMethods Cloud without any credentials."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CREATE_ON_PREMISE_NO_CREDENTIALS
		   {
			   "21.3014",
			   "The Session with the webMethods Cloud was created successfully for the realm node."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CREATED_SUCCESSFULLY
		   {
			   "21.3015",
			   "Closing the session with webMethods Cloud. Session ID: {0}."
		   }, //ILiveMsgBundle.SESSION_CLOSING
		   {
			   "21.3016",
			   "Closed the session with webMethods Cloud. Session ID: {0}."
		   }, //ILiveMsgBundle.SESSION_CLOSED
		   {
			   "21.3017",
			   "Closing the realm node session with webMethods Cloud."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CLOSING
		   {
			   "21.3018",
			   "Closed the realm node session with webMethods Cloud."
		   }, //ILiveMsgBundle.SESSION_REALM_NODE_CLOSED
		   {
			   "21.3019",
			   "Connection {0} with the webMethods Cloud server disconnected. Session ID: {1}."
		   }, //ILiveMsgBundle.SESSION_DISCONNECTED
		   {
			   "21.3020",
			   "Connection {0} with the webMethods Cloud server reconnected. Session ID: {1}."
		   }, //ILiveMsgBundle.SESSION_RECONNECTED
		   {
			   "21.3021",
			   "Attempting to reconnect {0} with the webMethods Cloud server. Session ID: {1}. Reconnect attempt number {2}. Waiting for {3} milliseconds."
		   }, //ILiveMsgBundle.SESSION_RETRY
		   {
			   "21.3022",
			   "Attempting to reconnect {0} with the webMethods Cloud server ended. Session ID: {1}."
		   }, //ILiveMsgBundle.SESSION_RETRY_ENDED
		   {
			   "21.3023",
			   "Error retrieving password for passman handle {0}. Exception: {1}"
		   }, //ILiveMsgBundle.PASSMAN_RETRIEVE_FAILURE
		   {
			   "21.3024",
			   "Error creating passman handle for password.  Exception: {0}"
		   }, //ILiveMsgBundle.PASSMAN_CREATE_FAILURE
		   {
			   "21.3025",
			   "Error loading webMethods Cloud tenant connections.  Exception: {0}"
		   }, //ILiveMsgBundle.TENANT_LOAD_FAILURE
		   {
			   "21.3026",
			   "Invalid attempt to add a webMethods Cloud tenant connection without an alias"
		   }, //ILiveMsgBundle.TENANT_ALIAS_MISSING
		   {
			   "21.3027",
			   "Invalid attempt to add a webMethods Cloud tenant connection with an existing alias: {0}"
		   }, //ILiveMsgBundle.TENANT_ALIAS_REUSE_ERROR
		   {
			   "21.3028",
			   "Invalid attempt to delete a webMethods Cloud tenant connection ({0}) with deployed applications.  Applications must be removed first."
		   }, //ILiveMsgBundle.CONNECTION_IN_USE_DELETE_ERROR
		   {
			   "21.3029",
			   "Invalid attempt to add a webMethods Cloud tenant connection with unknown alias: {0}"
		   },  
		   {
			   "21.3030",
			   "Unable to create an SMTP client instance for a hybrid connectivity alert: {0}"
		   }, 
		   {
			   "21.3031",
			   "Unable to create an SMTP client instance for a hybrid connectivity alert: SMTPClient is null."
		   }, 
		   {
			   "21.3032",
			   "Unable to create an SMTP client instance for a hybrid connectivity alert: The email properties are not configured."
		   }, 
		   {
			   "21.3033",
			   "Unable to send a mail for a hybrid connectivity alert: {0}"
		   }, 
		   {
			   "21.3034",
			   "Mail for a hybrid connectivity alert sent successfully."
		   }, 
		   {
			   "21.3035",
			   "Attempt to send a hybrid connectivity alert mail for disconnected session {0}."
		   },
		   {
			   "21.3036",
			   "Attempt to send a hybrid connectivity alert mail for reconnected session {0}."
		   },
		   {
			   "21.3037",
			   "Attempt to send a hybrid connectivity alert mail from Tenant Connection Monitor."
		   },
		   {
			   "21.3038",
			   "Error while sending the alert message or mail for the disconnected session {0}: {1}"
		   },
		   {
			   "21.3039",
			   "Error while sending the alert message or mail for the reconnected session {0}: {1}"
		   },
		   {
			   "21.3040",
			   "Error while sending the alert message or mail from the tenant connection monitor: {0}"
		   },
		   {
			   "21.3041",
			   "{0}: Connection is disconnected from the webMethods Cloud server."
		   },
		   {
			   "21.3042",
			   "The {0} account is disconnected from the webMethods Cloud server. Contact the webMethods Cloud Administrator to resolve the issue."
		   },
		   {
			   "21.3043",
			   "{0}: Connection to webMethods Cloud restored."
		   },
		   {
			   "21.3044",
			   "The {0} account connection is restored."
		   },
		   {
			   "21.3045",
			   "Tenant connection(s) disconnected from webMethods Cloud."
		   },
		   {
			   "21.3046",
			   "Contact the webMethods Cloud administrator to resolve the issue."
		   },
		   { "21.3047",
			   "Integration Server successfully created a Session with webMethods Cloud for checking the health indicator status. Session ID: {0}."
		   }, 
		   { "21.3048",
			   "The {0} connection testing failed with the {1} exception."
		   }, 
		   { "21.3049",
			   "Started the tenant connection monitor thread."
		   }, 
		   { "21.3050",
			   "Error in scheduling the tenant monitoring task: {0}"
		   }, 
		   { "21.3051",
			   "Tenant connection(s) to webMethods Cloud restored."
		   },
		   { "21.3052",
			   "Invalid compressionScheme. Supported compression schemes are gzip and deflate."
		   }, 
		   { "21.3053",
			   "Failed to compress the data for the requestID: {1} due to the exception: {0}. Using the original payload without compression."
		   },
		   { "21.3054",
			   "The {0} exception while de-compressing the data for requestID: {1}."
		   },
		   { "21.3055",
			   "The request or response payload size for the requestID: {1} has exceeded the maximum buffer size allowed by the Server (UM): {0}."
		   },
		   { "21.3056",
			   "Session count incremented after initializing a session for {0}/{1} at {2}: Current Count - {3}., Session ID: {4}"
		   },
		   { "21.3057",
			   "Session count decremented after closing a session for {0}/{1} at {2}: Current Count - {3}, Session ID: {4}"
		   },
		   { "21.3058",
			   "Session limit exceeded for {0}/{1} at {2}: Maximum Sessions - {3}."
		   },
		   

		   { "21.4001",
			   "Save Docker Services definition failed exception={0}."
		   },
		   { "21.4002",
			   "Docker Services URL {2} invalid for package={0}; services={1}; exception={3}."
		   },
		   { "21.4003",
			   "Reading Docker Services definition failed exception={0}."
		   },
		   { "21.4004",
			   "Docker Services definition saved."
		   },
		   { "21.4005",
			   "Invalid character in Docker Services URL {2} at location {3} for package={0}; services={1}."
		   },


		   /* iLive web service execution messages */   
		   { "21.5001",
			   "Enter: method that executes REST service to cloud tenant ..."
		   }, //ILiveMsgBundle.ENTER_EXECUTE_ILIVE_SERVICE
		   {
			   "21.5002",
			   "Exit: method that executes REST service to cloud tenant ..."
		   }, //ILiveMsgBundle.EXIT_EXECUTE_ILIVE_SERVICE
		   {
			   "21.5003",
			   "Response from webMethods Cloud service {0}: {1}"
		   }, //ILiveMsgBundle.RESPONSE_FROM_ILIVE_SERVICE
		   {
			   "21.5004",
			   "webMethods Cloud service returned the following error: {0} {1}. Contact the webMethods Cloud Administrator to resolve the issue."
		   },
		   {
			   "21.5005",
			   "IData to JSON conversion step: {0}"
		   }, //ILiveMsgBundle.IDATA_TO_JSON_STEP
		   {
			   "21.5007",
			   "Input data in JSON format: {0}"
		   }, //ILiveMsgBundle.INPUT_DATA_IN_JSON_FORMAT
		   {
			   "21.5008",
			   "The credentials for the tenant connection are not valid.  The tenant connection will remain disabled until proper credentials are provided to avoid Cloud account lockout."
		   }, //ILiveMsgBundle.TENANT_INVALID_CREDENTIALS
		   {
			   "21.5009",
			   "--> outbound request: {0} {1} for tenantAlias: {2}. forced? {3} \n sanitized pipeline data: {4}"
		   }, 
		   {
			   "21.5010",
			   "<-- sanitized tenant response:  {0}"
		   }, 
		   {
			   "21.5011",
			   "<-- tenant response error: details: {0}, \n response data: {1}"
		   }, 
		   {
			   "21.5012",
			   "<-- on-premise service invoke: {0}, Use iterator? {1}  \n sanitized service parameters: {2}"
		   }, 
		   {
			   "21.5013",
			   "--> on-premise service response: Run as user: {0}, Session: {1}, \n response data: {2}"
		   }, 
		   {
			   "21.5014",
			   "Exception executing request. {0}"
		   }, 
		   {
			   "21.5015",
			   "Exception while sanitizing data. This content will not be logged.  Details: {0}"
		   },
		   {
			   "21.5016",
			   "Enter: method that receives service request from UM ..."
		   },
		   {
			   "21.5017",
			   "Exit: method that receives service request from UM ..."
		   },
		   {
			   "21.5018",
			   "JSON decoded: {0}"
		   },
		   {
			   "21.5019",
			   "JSON decoding error: {0} \n Response string: {1}"
		   },
		   {
			   "21.5020",
			   "Sanitized response body string: Response string: {0}"
		   },
		   {
			   "21.5021",
			   "{0} {1} has been deleted locally but could not be removed from the Cloud tenant.  Additional work may be required to remove the uploaded account from the tenant. Response code: {2},  Response string: {3}"
		   },
		   {
			   "21.5022",
			   "The Cloud tenant returned an error in response to the on-premise configuration update. Additional work may be required to update the Cloud tenant configuration.REST URL: {0} Response code: {1},  Response string: {2}"
		   },
		   {
			   "21.5023",
			   "The {0} error occurred while setting the concurrent request limit settings for the {1} service."
		   },
		   
		   { "21.6001",
			   "Tenant connection(s) saved successfully."
		   },
		   { "21.6002",
			   "Tenant connection(s) could not be saved because of the following error: {0}"
		   },
		   {
			   "21.6003",
			   "The following error occurred while saving settings: {0}. See the error log for the full stack trace."
		   },
		   {
			   "21.6004",
			   "An error occurred while loading information from the webMethods Cloud environment. {0}"
		   }, //ILiveMsgBundle.LOAD_ACCOUNT_INFO_FAILURE
		   {
			   "21.6005",
			   "webMethods Cloud information was not loaded because the settings are not specified."
		   }, //ILiveMsgBundle.NO_ACCOUNT_SETTINGS_DEFINED
		   {
			   "21.6006",
			   "The User Name parameter is required."
		   },
		   {
			   "21.6007",
			   "The Password parameter is required."
		   },
		   {
			   "21.6008",
			   "The webMethods Cloud URL is required."
		   },
		   {
			   "21.6009",
			   "Error testing connection for tenant - {0}. Details: {1}."
		   },
		   {
			   "21.6010",
			   "Delete not allowed for the default tenant connection."
		   },
		   {
			   "21.6011",
			   "Delete not allowed on tenant connection with dependencies. Remove linked accounts and applications before deleting the connection."
		   },
		   {
			   "21.6012",
			   "The alias cannot be changed for the default tenant connection."
		   },
		   {
			   "21.6013",
			   "The 'alias' field is required for a tenant connection."
		   },
		   {
			   "21.6014",
			   "Tenant connection(s) could not be loaded because of the following error: {0}"
		   },
		   {
			   "21.6015",
			   "Edge Runtime tenant connection {0} does not have the required parameter agentID."
		   },
		   {
			   "21.6016",
			   "Edge Runtime tenant connection {0} does not have the required parameter accessToken."
		   },

		   /* iLive message service execution messages */
		   {
			   "21.7001",
			   "Application {0} saved successfully."
		   },
		   { "21.7002",
			   "Application {0} deleted successfully."
		   },
		   {
			   "21.7003",
			   "Could not save application {0}. A service with Display Name {1} already exists"
		   },
		   {
			   "21.7004",
			   "Could not save application {0} because there are no services selected."           
		   },
		   {
			   "21.7005",
			   "The Name parameter is required."
		   },
		   {
			   "21.7006",
			   "The packageName parameter is required."
		   },
		   { "21.7007",
			   "The following error occurred while saving application {0}: {1}. See the error log for the full stack trace."
		   },
		   {
			   "21.7008",
			   "The following error occurred while deleting application {0}: {1} See the error log for the full stack trace."
		   },
		   {
			   "21.7009",
			   "The application named {0} does not exist."
		   },
		   {
			   "21.7010",
			   "An application named {0} already exists."
		   },
		   {
			   "21.7011",
			   "Could not save application {0} because the Display Name field for one or more of the services is empty."
		   },
		   { "21.7012",
			   "Application {0} could not be saved because the Name contains: {1}."
		   },
		   {
			   "21.7013",
			   "Application {0} could not be saved because the service Display Name {1} contains: {2}"
		   },
		   {
			   "21.7014",
			   "The following error occurred while uploading application {0}: {1}. See the error log for the full stack trace."
		   },
		   {
			   "21.7015",
			   "Application {0} was uploaded successfully to all selected tenants."
		   },
		   {
			   "21.7016",
			   "Application {0} could not be uploaded because of the following error: {1}"
		   },
		   {
			   "21.7017",
			   "No value for User Name is specified on the webMethods Cloud > Settings screen."
		   },
		   {
			   "21.7018",
			   "No value for Password is specified on the webMethods Cloud > Settings screen."
		   },
		   {
			   "21.7019",
			   "No value for webMethods Cloud URL is specified on the webMethods Cloud > Settings screen."
		   },
		   {
			   "21.7020",
			   "Applications require that at least one account be selected before they can be uploaded."
		   },
		   {
			   "21.7021",
			   "No accounts exist. Go to webMethods Cloud > Accounts and create an account." 
		   },
		   {
			   "21.7022",
			   "The on-premise Integration Server could not upload the application because the service {0} does not exist."
		   },
		   {
			   "21.7023",
			   "The application {0} named cannot be more than 32 characters long."
		   },
		   {
			   "21.7024",
			   "Deletion of application {0} failed because of the following error: {1}. See the error log for the full stack trace."
		   },
		   {
			   "21.7025",
			   "Application {0} does not exist."
		   },
		   {
			   "21.7026",
			   "Account settings saved to file {0}."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_SAVED
		   {
			   "21.7027",
			   "Account settings loaded from file {0}."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_LOADED
		   { "21.7028",
			   "Account {0} deleted."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_DELETED
		   {
			   "21.7029",
			   "Account {0} found."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_FOUND
		   {
			   "21.7030",
			   "Account {0} not found."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_NOTFOUND
		   { "21.7031",
			   "Account {0} added."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_ADDED
		   {
			   "21.7032",
			   "Settings for account {0} loaded from webMethods Cloud."
		   }, //ILiveMsgBundle.ACCOUNT_INFO_LOADEDFROMILIVE
		   {
			   "21.7033",
			   "Could not save application {0}. The description parameter is required."
		   },
		   {
			   "21.7034",
			   "Application {0} could not be saved because the service {1} cannot be configured to batch data." 
		   },
		   {
			   "21.7035",
			   "Application {0} was uploaded successfully but some on-premise accounts are disabled. Enable the accounts to serve any requests from Integration Cloud."  
		   },
		   {
			   "21.7036",
			   "Application {0} was uploaded successfully to {1} tenants, but the following tenant uploads failed: {2}"
		   },
		   {
			   "21.7037",
			   "Cannot delete a Cloud account {0} because it is in use by the following applications(s): {1}"
		   },
		   {
			   "21.7038",
			   "{0} cannot be shared because the service signature does not have input and output fields."
		   },
		   {
			   "21.7039",
			   "{0} cannot be shared because the service signature contains a field of type String Table."
		   },
		   {
			   "21.7040",
			   "{0}: has recursive references, not sharable."
		   },
		   {
			   "21.7041",
			   "The internal filter that controls which services are sharable based on signature requirements is overridden."
		   },
		   {
			   "21.7043",
			   "Tenant connection is not enabled."
		   },
		   {
			   "21.7044",
			   "Application {0} was not deleted.  Check server log for more details."
		   },
		   
		   {
			   "21.7045",
			   "Application {0} was not deleted from all tenants. Delete the application from remaining tenants."
		   },
		   
		   {
			   "21.7046",
			   "Tenant connection {0} deleted."
		   },
		   {
			   "21.7047",
			   "Tenant connection {0} not deleted."
		   },
		   {
			   "21.7048",
			   "Application {0} does not exist."
		   },		   
		   {
			   "21.7049",
			   "Tenant connection is enabled."
		   },
		   {
			   "21.7050",
			   "Error getting {0} tenant info from remote tenant. Details: {1}"
		   },
		   {
			   "21.7051",
			   "Could not upload application {0} as the tenant connection {1} is not enabled."
		   },
		   {
			   "21.7052",
			   "After deleting a Cloud account {0}, an error occurred while disabling the cloud tenant connection.  Details. {1}"
		   },

		   /* iLive account service execution messages */
		   {
			   "21.8001",
			   "Account with alias name {0} does not exist."
		   }, //ILiveMsgBundle.ERROR_ACCOUNT_DOESNT_EXIST
		   {
			   "21.8002",
			   "Account with alias name {0} already exists."
		   },
		   {
			   "21.8003", 
			   "The Alias Name parameter is required."
		   },
		   {
			   "21.8004", 
			   "The Realm URL parameter is required."
		   },
		   {
			   "21.8005", 
			   "The Tenant ID parameter is required."
		   },
		   {
			   "21.8006", 
			   "The Run As User parameter is required."
		   },
		   {
			   "21.8007", 
			   "Created account {0} successfully."
		   },
		   {
			   "21.8008", 
			   "Updated account {0} successfully. In order for changes to take effect, you will need to upload and enable the account."
		   },
		   {
			   "21.8009", 
			   "Removed account {0} successfully on stage {1}."
		   },
		   {
			   "21.8010", 
			   "Enabled account {0}."
		   },
		   {
			   "21.8011", 
			   "Disabled account {0}. Sessions on IS used by tenant connections for the account will be closed. The 'Current Sessions' count will lag until connections close."
		   },
		   {
			   "21.8012", 
			   "Error occurred while enabling the listener for account {0}. Error: {1}."
		   }, //ILiveMsgBundle.ERROR_ENABLING_LISTENER
		   {
			   "21.8013", 
			   "Error occurred while disabling the listener for account {0}. Error: {1}." 
		   }, //ILiveMsgBundle.ERROR_DISABLING_LISTENER
		   {
			   "21.8014",
			   "Request to execute service {0} with request ID {1} and timeout value of {2}. Is Asynchronous: {3}."
		   }, //ILiveMsgBundle.REQUEST_TO_EXECUTE_SERVICE
		   {
			   "21.8015",
			   "Waiting for a response from service {0}. Is Asynchronous {1}."
		   }, //ILiveMsgBundle.WAITING_FOR_A_RESPONSE
		   {
			   "21.8016",
			   "Error when executing service {0} with request ID {1}. Error : {2}. Reader ID: {3}; Session ID: {4}."
		   }, //ILiveMsgBundle.ERROR_IN_EXECUTING_SERVICE
		   {
			   "21.8017",
			   "Executed service {0} with request ID {1}. Reader ID: {2}; Session ID: {3}; ReqQ: {4}; RespQ: {5}; Response event time: {6} publishedHost : {7}; Service execution took {8} milliseconds."
		   }, //ILiveMsgBundle.EXECUTED_SERVICE
		   {
			   "21.8018",
			   "Received request ID {0} to execute {1} {2} for application {3} using account {4}. Event timestamp delta is {5} ms."
		   }, //ILiveMsgBundle.RECEIVED_REQUEST_TO_EXECUTE_SERVICE
		   {
			   "21.8019",
			   "Error sending response to request ID {0}, which requested execution of service {1}. Error: {2}."
		   }, //ILiveMsgBundle.ERROR_SENDING_RESPONSE
		   {
			   "21.8020",
			   "Executed service {0} for request ID {1}. Session ID: {2}. Service execution took: {3} ms; Total elapsed time={4} ms."
		   }, //ILiveMsgBundle.EXECUTED_RECEIVED_REQUEST
		   {
			   "21.8021",
			   "Error executing service {0} account {1} for request ID {2}. Session ID: {3}. Error: {4}. Elapsed time={5}."
		   }, //ILiveMsgBundle.ERROR_EXECUTING_RECEIVED_REQUEST
		   {
			   "21.8022",
			   "Test of the account {0} failed. Confirm that the related tenant connection is enabled."
		   }, //ILiveMsgBundle.ERROR_IN_TEST_CONNECTION
		   {
			   "21.8023",
			   "The account {0} is valid."
		   },
		   {
			   "21.8024", 
			   "Error occurred while executing service {0} with request ID {1}. The on-premise Integration Server did not respond within the configured request timeout of {2} milliseconds. Check on-premise logs."
		   }, //ILiveMsgBundle.REQUEST_TIMED_OUT
		   {
			   "21.8025",
			   "Account information for {0} uploaded successfully on stage {1}."
		   },
		   {
			   "21.8026",
			   "The information for account {0} was not uploaded successfully on stage {1}. Check the Integration Server logs for more details. Error: {2}"
		   },
		   {
			   "21.8027",
			   "Service {0} is not shared by on-premise server {1} for application {2}."
		   }, //ILiveMsgBundle.APPLICATION_IS_NOTSHARED
		   {
			   "21.8028",
			   "Creating reader with a filter: {0}, and window size: {1}."
		   }, //ILiveMsgBundle.STARTING_READER_WITH_FILTER
		   {
			   "21.8029",
			   "Invalid account {0} associated with the execution of service {1}."
		   },
		   {
			   "21.8030",
			   "Account name parameter not specified for the execution of service {0}."
		   },
		   {
			   "21.8031",
			   "Account {0} was not removed from stage {1}. Check the Integration Server logs for more details. Error: {2}"
		   },
		   {
			   "21.8032",
			   "Invalid value {1} specified for the stage parameter of account {0}."
		   },
		   {
			   "21.8033",
			   "No account information is configured for webMethods Cloud."
		   },
		   {
			   "21.8034",
			   "The webMethods Cloud account endpoint to which the on-premise Integration Server should send responses is not valid"
		   },
		   {
			   "21.8035",
			   "Invalid account settings. Make sure that webMethods Cloud Tenant Connection settings are configured and enabled."
		   },
		   {
			   "21.8036",
			   "Stage for the account is not configured on webMethods Cloud. Contact webMethods Cloud Administrator."
		   },
		   {
			   "21.8037",
			   "Stage for the application is not configured on webMethods Cloud. Contact webMethods Cloud Administrator"
		   },
		   {
			   "21.8038",
			   "Account information for {0} uploaded successfully on stage {1} but account is disabled. Enable the account to serve any requests from Integration Cloud."
		   },
		   {
			   "21.8039", 
			   "The watt.server.threadPool.cloudRequests parameter value allows up to {0} threads in the server thread pool to process service requests from webMethods Cloud."
		   }, //ILiveMsgBundle.ONPREMISE_THREADPOOL_MAXLIMIT
		   {
			   "21.8040",
			   "Server thread pool is using the maximum number of threads allowed for processing requests from the webMethods Cloud. Requests from webMethods Cloud will block until a thread becomes available."
		   }, //ILiveMsgBundle.ONPREMISE_THREADPOOL_MAXED_WARNING
		   {
			   "21.8041",
			   "Error occurred while executing service {0} account {1} with request ID {2}. Service execution took {3} milliseconds, which is more than the configured request timeout of {4} milliseconds."
		   }, //ILiveMsgBundle.ONPREMISE_SERVICE_EXECUTION_TIMEOUT
		   {
			   "21.8042",
			   "Error occurred while executing service {0} with request ID {1}. The on-premise Integration Server did not respond within the configured request timeout of {2} milliseconds. Check on-premise logs. Reader ID: {3}; Session ID: {4}."
		   }, //ILiveMsgBundle.REQUEST_TIMED_OUT_JOURNALLOG
		   {
			   "21.8043",
			   "Error occurred while attempting to close the reader for request ID {0}. Error: {1}. Reader ID: {2}; Session ID: {3}."
		   }, //ILiveMsgBundle.ERROR_CLOSING_UMREADER
		   {
			   "21.8044",
			   "Executed service {0} with request ID {1}. Breakdown of service execution: {2}."
		   }, //ILiveMsgBundle.EXECUTED_SERVICE_TIME_BREAKDOWN
		   {
			   "21.8045",
			   "Error occurred while attempting to start listeners. Error: {0}. Check error log for stack trace."
		   }, //ILiveMsgBundle.ERROR_STARTING_CONNECTORS
		   {
			   "21.8046",
			   "Error occurred while attempting to start a thread to handle an incoming Cloud request for account {0}. Error: {1}. Check error log for stack trace."
		   }, //ILiveMsgBundle.SERVICE_PROCESSOR_THREADPOOL_ERROR
		   {
			   "21.8047",
			   "Error occurred while restarting the listener for account {0}. Error: {1}. The monitor thread will attempt to restart the listener again in {2} milliseconds."
		   }, //ILiveMsgBundle.ERROR_RESTARTING_LISTENER
		   {
			   "21.8048",
			   "Listener for account {0} is not running. Monitor thread attempting restart."
		   }, //ILiveMsgBundle.RESTARTING_LISTENER
		   {
			   "21.8049",
			   "Starting listener for account {0}."
		   }, //ILiveMsgBundle.STARTING_LISTENER
		   { 
			   "21.8050",
			   "Stopping listener for account {0}."
		   }, //ILiveMsgBundle.STOPPING_LISTENER
		   {
			   "21.8051",
			   "Started monitor thread for on-premise listeners."
		   }, //ILiveMsgBundle.LISTENERS_MONITOR_STARTED
		   {
			   "21.8052",
			   "On-premise listeners monitor thread interrupted. Exiting."
		   }, //ILiveMsgBundle.LISTENERS_MONITOR_INTERRUPTED
		   {
			   "21.8053",
			   "Stopped on-premise listeners monitor thread."
		   }, //ILiveMsgBundle.LISTENERS_MONITOR_STOPPED
		   {
			   "21.8054",
			   "On-premise listeners monitor thread is checking listeners and automatically restarting failed listeners."
		   }, //ILiveMsgBundle.LISTENERS_MONITOR_SWEEPING
		   {
			   "21.8055",
			   "On-premise listener for account {0} has received notification that associated UM queue was recreated. The listener will now be restarted. Error: {1}."
		   }, //ILiveMsgBundle.LISTENER_ASYNC_EXP_QUEUE_DELETE
		   {
			   "21.8056",
			   "On-premise listener for account {0} was restarted after associated UM queue recreated."
		   }, //ILiveMsgBundle.LISTENER_RESTARTED_AFTER_QUEUE_DELETE
		   {
			   "21.8057",
			   "Error occurred while restarting on-premise listener for account {0} after associated UM queue recreated. On-premise listeners monitor will attempt to restart it later. Error: {1}."
		   }, //ILiveMsgBundle.ERROR_RESTARTING_LISTENER_AFTER_QUEUE_DELETE
		   {
			   "21.8058",
			   "On-premise listener for account {0} received an asynchronous error. Error: {1}." 
		   }, //ILiveMsgBundle.ONPREMISE_LISTENER_GOT_ASYNC_EXCEPTION
		   {
			   "21.8059",
			   "webMethods Cloud listener for account {0} received an asynchronous error. Error: {1}." 
		   }, //ILiveMsgBundle.ILIVE_LISTENER_GOT_ASYNC_EXCEPTION
		   {
			   "21.8060",
			   "Listener for account {0} has not received any requests in {1} milliseconds. Monitor thread attempting to restart listener."
		   }, //ILiveMsgBundle.RESTARTING_IDLE_LISTENER
		   {
			   "21.8061",
			   "Request to execute remote-admin service {0} with request ID {1} and timeout value of {2}. Is Asynchronous: {3}."         
		   }, //ILiveMsgBundle.REQUEST_TO_EXECUTE_REMOTEADMIN_SERVICE
		   {
			   "21.8062",
			   "Executed remote-admin service {0} with request ID {1}. Reader ID: {2}; Session ID: {3}; ReqQ: {4}; RespQ: {5}; Service execution took {6} milliseconds."
		   }, //ILiveMsgBundle.EXECUTED_REMOTEADMIN_SERVICE
		   {
			   "21.8063",
			   "Error occurred while executing remote-admin service {0} with request ID {1}. The on-premise Integration Server did not respond within the configured request timeout of {2} milliseconds. Check on-premise logs. Reader ID: {3}; Session ID: {4}." 
		   }, //ILiveMsgBundle.REMOTEADMIN_REQUEST_TIMED_OUT_JOURNALLOG
		   {
			   "21.8064",
			   "Error when executing remote-admin service {0} with request ID {1}. Error : {2}. Reader ID: {3}; Session ID: {4}."
		   },  //ILiveMsgBundle.ERROR_IN_EXECUTING_REMOTEADMIN_SERVICE 
		   {
			   "21.8065",
			   "Executed remote-admin service {0} with request ID {1}. Breakdown of service execution: {2}." 
		   }, //ILiveMsgBundle.EXECUTED_REMOTEADMIN_SERVICE_TIME_BREAKDOWN
		   {
			   "21.8066",
			   "Creating remote-admin reader with a filter: {0}." 
		   }, //ILiveMsgBundle.STARTING_ADMIN_READER_WITH_FILTER
		   {
			   "21.8067",
			   "Creating Edge Runtime service reader with a filter: {0}." 
		   }, //ILiveMsgBundle.STARTING_EDGESERVER_SERVICE_READER_WITH_FILTER
		   { "21.8068",
			   "Rejecting request because the required parameter ServiceName is not supplied."
		   }, //ILiveMsgBundle.SERVICE_NAME_CANNOT_BE_EMPTY

		   { "21.8075",
			   "Error occurred while executing service {0} with request ID {1}. The required parameter {2} is missing in the supplied properties."
		   }, // ILiveMsgBundle.CONNECTION_ALIAS_MISSING
		   { "21.8076",
			   "While executing service {0} with request ID {1}, using value of {2} from invokestate because the parameter {2} is missing in the supplied properties."
		   }, // ILiveMsgBundle.STAGE_MISSING
		   {
			   "21.8077",
			   "Error sending response to request ID {0}, which requested execution of service {1}. Error: {2}. Aborting retries because request timeout {3} has elapsed."
		   }, // ILiveMsgBundle.ERROR_SENDING_RESPONSE_TTL_EXPIRED_ABORT 
		   { "21.8078",
			   "Error sending response to request ID {0}, which requested execution of service {1}. Error: {2}. Attempting retry ({3})."
		   }, // ILiveMsgBundle.ERROR_SENDING_RESPONSE_RETRY
		   { "21.8079",
			   "Error sending request with request ID {0}, which requested execution of service {1}. Error: {2}. Attempting retry ({3}). Waiting for {4} milliseconds."
		   }, // ILiveMsgBundle.ERROR_SENDING_REQUEST_RETRY
		   {
			   "21.8080",
			   "Error sending request with request ID {0}, which requested execution of service {1}. Error: {2}. Aborting retries because request timeout {3} has elapsed."
		   }, // ILiveMsgBundle.ERROR_SENDING_REQUEST_TTL_EXPIRED_ABORT 
		   {
			   "21.8085",
			   "Service body data only logged at TRACE level" 
		   }, //ILiveMsgBundle.SERVICE_DATA_PROVIDED_AT_TRACE_ONLY
		   {
			   "21.8086",
			   "The account connection {0} for user {1} is unable to create a session with the UM server. Check accounts.cnf for the umURL"
		   }, //ILiveMsgBundle.ERROR_CREATING_UM_SESSION 
		   {
			   "21.8087", "Edge Runtime pinger thread interrupted. Exiting."       
		   },//ILiveMsgBundle.EDGERUNTIME_PINGER_INTERRUPTED
		   {
			   "21.8088", "Stopped Edge Runtime pinger thread."       
		   },
		   {
			   "21.8089",
			   "Exception occurred when Edge Runtime attempted to send status for the tenant alias {0}. Exception: {1}."
		   }, //ILiveMsgBundle.EDGERUNTIME_PINGER_FAILED
		   { "21.8090",
			   "Warning: UM session pool's size threshold cannot be more than the allowed max value {0}. The configured threshold of {1} is reduced to the current max value {0}."
		   }, //ILiveMsgBundle.SESSION_POOL_SIZE_MAX 
		   { 
			   "21.8091", 
			   "UM Session pool sweeper thread interrupted. Exiting."
		   }, //ILiveMsgBundle.SESSION_POOL_SWEEPER_THREAD_INTERRUPTED
		   
		   
		   /* iLive internal account messages */
		   {
			   "21.9001",
			   "Uploaded account information for {0} successfully."
		   },
		   {
			   "21.9002",
			   "Removed account information for {0} successfully."
		   },
		   {
			   "21.9003",
			   "Cannot delete account {0} because it is in use by other applications."
		   },
		   {
			   "21.9004",
			   "No account with alias name {0} exists."
		   },
		   {
			   "21.9005",
			   "The account {0} successfully connected to the on-premise Integration Server {1}."
		   },
		   {
			   "21.9006",
			   "Unable to connect to on-premise Integration Server for account {0}."
		   },
		   {
			   "21.9007",
			   "Upload action not permitted for account {0} with description {1} because account is on an Edge Runtime."
		   },
		   /* iLive on-premise services messages */
		   {
			   "21.1001",
			   "The on-premise service signature cannot be null or empty."
		   },
		   {
			   "21.1002",
			   "Package name cannot be null or empty."
		   },
		   {
			   "21.1003",
			   "The on-premise service name cannot be null or empty."
		   },
		   {
			   "21.1004",
			   "Connector service name cannot be null or empty."
		   },
		   {
			   "21.1005",
			   "An error occurred while creating the webMethods Cloud connector service. Details: {0}"
		   },
		   {
			   "21.1006",
			   "Interface name cannot be null or empty."
		   },
		   {
			   "21.1007",
			   "Application name cannot be null or empty."
		   },
		   {
			   "21.1008",
			   "An error occurred while creating the application interface. Details: {0}"
		   },
		   {
			   "21.1009",
			   "Application {0} saved successfully."
		   },
		   {
			   "21.1010",
			   "Operation {0} cannot be deleted because it is referenced by other assets."
		   },
		   {
			   "21.1011",
			   "Deleted application {0} and its operations successfully."
		   },
		   {
			   "21.8898",
			   "Exception -> {0}"
		   },
		   {
			   "21.8899",
			   "{0}"
		   },
		   {
			   "21.9998",
			   "Exception -> {0}"
		   },
		   {
			   "21.9999",
			   "{0}"
		   },
		   /* messages from feature-defined messages */
		   { "21.103",
			   "Git HealthIndicator Status: {0}, Package Name: {1}, Git Remote URL: {2}"
		   }, 
		   {
			   "21.104",
			   "GitHealthIndicator Error: {0}"
		   },
		   { "21.105",
			   "GitHealthIndicator gitStatus: {0}, Report: {1}"
		   }, 
		   { "21.106",
			   "Git Health Indicator connection error: {0}, {1} \n Tenant Package: {2}, Tenant ID: {3}, Git Remote URL: {4}"
		   }, 

	   };
}
