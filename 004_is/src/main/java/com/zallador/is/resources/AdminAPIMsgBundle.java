/*
 * Maps short string message keys of the form "30.n" to English message patterns for an
 * administrative REST API, through java.util.ListResourceBundle. Public constants name each key,
 * so callers can look up text with ResourceBundle.getString instead of repeating the code strings.
 * The static contents table pairs each key with its pattern, and getContents hands that table to
 * the superclass, which builds its key lookup from it. Patterns use {n} placeholders and doubled
 * apostrophes in java.text.MessageFormat syntax, so arguments are filled in after lookup. Three
 * constants are message patterns rather than keys: two public ones and one private one.
 */
package com.zallador.is.resources;

import java.util.ListResourceBundle;

/**
 * Holds no instance state: every key and pattern is static, so any number of instances share one
 * table. ResourceBundle.getBundle can create it through the implicit public no-argument
 * constructor. Because the class name carries no locale suffix, it serves as the root-locale
 * bundle for its base name. Looking up a key that has no entry in the table makes the superclass
 * throw MissingResourceException rather than return null.
 */
public class AdminAPIMsgBundle extends ListResourceBundle
{

  /**
   * Shared pattern for refusing an operation on an enabled alias. It is private, so outside code
   * reaches it only through MQTT_CANNOT_CHANGE_ENABLED_ALIAS, JMS_CANNOT_CHANGE_ENABLED_ALIAS and
   * MESSAGING_CANNOT_CHANGE_ENABLED_ALIAS, which all map to this same text, and editing it changes
   * all three messages at once. {0} is the HTTP operation and {1} the alias: DELETE and orders
   * give "Cannot perform HTTP operation DELETE on alias orders because it is enabled. Please
   * disable alias and try again."
   */
  private static final String ENABLED_ALIAS_OPERATION_MESSAGE = "Cannot perform HTTP operation {0} on alias {1} because it is enabled. Please disable alias and try again.";
  
  /**
   * A ready pattern, not a bundle key: no entry in contents uses it as a key, so callers format it
   * directly instead of passing it to getString. Its text matches the patterns stored under
   * SCHEDULER_BAD_ACTION, THREAD_ACTION_INVALID and SESSION_ACTION_INVALID, so both routes give
   * the same wording. The escaped quotes put literal double quotes around {0}: start, enable and
   * disable give: Invalid action: "start". Valid actions are enable and disable.
   */
  public static final String INVALID_ACTION_MESSAGE = "Invalid action: \"{0}\". Valid actions are {1} and {2}.";
  /**
   * Also a direct pattern rather than a key, and its text matches the one stored under
   * INVALID_ACTION_SELECTION. {1} takes an already-joined list, so the caller chooses the
   * separators. For example, foo and the string "enable, disable" give: Invalid action: "foo".
   * Valid action(s): enable, disable.
   */
  public static final String INVALID_ACTION_LIST_MESSAGE = "Invalid action: \"{0}\". Valid action(s): {1}.";

  /**
   * Keys are matched as whole strings, never as numbers, so "30.1", "30.10" and "30.100" are
   * unrelated entries and the dotted form implies no ordering. This routing-file pattern takes the
   * file as {0} and the API as {1}: routes.xml and admin give "routes.xml not found. Cannot
   * initialize the administrative API for admin."
   */
  public static final String ROUTING_FILE_NOT_FOUND = "30.1";
  /**
   * Same two-argument layout as ROUTING_FILE_NOT_FOUND, with {0} the file and {1} the API, and the
   * fixed text adds that the coder returned null. Arguments are bound by index, not by name, so
   * swapping them puts the API name where the file name belongs.
   */
  public static final String ROUTING_FILE_INVALID = "30.2";
  /**
   * Takes the file in {0} and the API in {1}, like the two keys above, so a caller can pass one
   * argument array to whichever of the three conditions applies.
   */
  public static final String ROUTING_FILE_NORESOURCES = "30.3";
  /**
   * Takes four arguments: {0} the file, {1} the offending method, and {2} and {3} joined by a
   * literal dot. routes.xml, TRACE, Users and list give "routes.xml contains an unsupported HTTP
   * method: TRACE in Users.list." With only three arguments, MessageFormat leaves the text {3} in
   * the output rather than failing.
   */
  public static final String ROUTING_FILE_BADMETHOD = "30.4";
  /**
   * The most general required-parameter message, with the name in {0}: alias gives "alias is
   * required." MessageFormat renders a null argument as the word null, which would give "null is
   * required."
   */
  public static final String PARAM_REQD = "30.5";

  /**
   * {0} is the method as received; PATCH gives "The request uses an unsupported HTTP method:
   * PATCH." BAD_URL_METHOD is the separate key for a method that the matched URL does not allow.
   */
  public static final String BAD_METHOD = "30.6";
  /**
   * The escaped quotes in the Java literal put real double quotes around the URL, so /admin/foo
   * gives: The URL "/admin/foo" does not identify a known resource operation.
   */
  public static final String BAD_URL = "30.7";
  /**
   * Only the method in {0} appears in the text. Unlike BAD_URL, the URL itself is not echoed, so
   * callers cannot surface it through this key.
   */
  public static final String BAD_URL_METHOD = "30.8";
  /**
   * Three arguments: {0} and {1} are joined by a dot to name the template's owner, and {2} is the
   * variable. A, b and id give "The urlTemplate for A.b contains 0-length variable: id". The key
   * "30.11" is distinct from "30.110" and "30.111" even though they share a prefix.
   */
  public static final String URL_EMPTY_VAR = "30.11";
  /**
   * {0} and {1} name the two conflicting routing entries and {2} the HTTP method they share. The
   * text already begins with the literal ERROR: prefix, so a caller that adds its own level label
   * would print two.
   */
  public static final String DUPLICATE_RESOP = "30.12";
  /**
   * {0} carries the exception detail after the colon. EXCEPTION ("Exception --> {0}") and MESSAGE
   * ("{0}") wrap detail with less text, or none.
   */
  public static final String ADMIN_EXCEPTION = "30.13";
  /**
   * {0} is the setting name and {1} the configured group. BAD_READONLY_ACL ("30.36") uses the same
   * two-argument layout, with ACL in place of user group, so a caller can pass identical arguments
   * to either key.
   */
  public static final String BAD_READONLY_GRP = "30.14";
  /**
   * Has no placeholders. MessageFormat ignores extra arguments, so under it the result is
   * "Resource not found." whatever the caller supplies.
   */
  public static final String RESOURCE_NOT_FOUND = "30.15";
  /**
   * {0} names the product API that has not been initialized. API_NOTPRESENT ("30.38") is a
   * separate key whose text says the API is not present.
   */
  public static final String API_NOT_FOUND = "30.16";
  /**
   * Four arguments: {0}.{1} identify the field, {2} is the default value and {3} the declared
   * type. The text opens with WARNING:, marking a notice about generated Swagger rather than a
   * request failure. MessageFormat formats Number arguments by locale, so a default of 1000 passed
   * as an Integer appears as 1,000 under an English locale; passing it as a String keeps the
   * digits as they are.
   */
  public static final String SWAGGER_BAD_DEFAULT_TYPE = "30.17";
  /**
   * Denial text for write methods with no placeholders. It names POST, PUT, PATCH and DELETE,
   * while NOT_A_READONLY_ADMIN names GET, so the two keys divide the HTTP methods between them in
   * their wording.
   */
  public static final String NOT_AN_ADMIN = "30.18";
  public static final String NOT_A_READONLY_ADMIN = "30.19";
  /**
   * {0} is the field and {1} the malformed mapping. Braces or apostrophes inside {1} are copied as
   * they are, because MessageFormat parses only the pattern, never the arguments.
   */
  public static final String SWAGGER_BAD_DISCRIMINATOR_MAPPING = "30.20";
  /**
   * The doubled apostrophe in field''s is MessageFormat syntax for one literal apostrophe, so
   * formatting gives "The x field's discriminatorMapping property ...". A single apostrophe there
   * would open a quoted section, and the placeholders after it would print as literal text instead
   * of being filled.
   */
  public static final String SWAGGER_BAD_DISCRIMINATOR_MAPPING_REF = "30.21";
  /**
   * Same field''s escaping as the key above. {0} is the field whose oneOf refers to an unknown
   * class, and {1} is that class.
   */
  public static final String SWAGGER_BAD_ONE_OF_REF = "30.22";
  /**
   * {0} and {1} are separated by a comma and a space in the text, and {2} is the class that could
   * not be found.
   */
  public static final String SWAGGER_BAD_RESOP_OUT = "30.23";
  /**
   * The three registration-file keys each take only the file name in {0} and differ by condition:
   * no APIs in the file ("30.24"), an empty file ("30.25"), or a file not found or unreadable
   * ("30.26").
   */
  public static final String REGFILE_NO_APIS = "30.24";
  public static final String REGFILE_EMPTY = "30.25";
  public static final String REGFILE_MISSING = "30.26";
  /**
   * The three configuration-change keys form a sequence. ATTEMPT takes two arguments, a method and
   * a target; SUCCESS and FAILURE take the same two plus the payload in {2}. A payload string such
   * as {"x":1} is inserted literally, because braces in arguments are never parsed.
   */
  public static final String CONFIG_CHANGE_ATTEMPT = "30.27";
  public static final String CONFIG_CHANGE_SUCCESS = "30.28";
  public static final String CONFIG_CHANGE_FAILURE = "30.29";
  /**
   * Has no placeholders. It asks for credentials, whereas NOT_AN_ADMIN and NOT_A_READONLY_ADMIN
   * refuse a caller whose role does not fit the method.
   */
  public static final String NOT_LOGGED_IN = "30.30";
  /**
   * Both enum warnings take three arguments: {0} the field, {1} its container, and {2} either the
   * invalid datatype (BAD_ENUM_TYPE) or the datatype that the listed values fail to match
   * (BAD_ENUM_VAL).
   */
  public static final String MSGKEY_BAD_ENUM_TYPE = "30.31";
  public static final String MSGKEY_BAD_ENUM_VAL = "30.32";
  /**
   * {0} is the raw URL segment that could not be decoded. Percent signs and braces in that segment
   * are safe as an argument, where MessageFormat copies them literally; spliced into the pattern
   * itself, a brace would be parsed.
   */
  public static final String PARAM_DECODING_ERR = "30.33";
  /**
   * {0} is the parameter name. NOT_A_STRING ("30.293") maps to nearly the same text, "{0} must be
   * a string.", without the word parameter.
   */
  public static final String PARAM_MUST_BE_STRING = "30.34";
  /**
   * Three arguments, the API followed by Class= and Method= values: admin, Foo and init give
   * "Error initializing the admin API. Class=Foo, Method=init".
   */
  public static final String API_INIT_ERROR = "30.35";
  public static final String BAD_READONLY_ACL = "30.36";
  /**
   * {0} is the group members were moved from and {1} the group they were moved to. The text
   * reports that read-only access continues, so it is informational even though it sits among
   * error keys.
   */
  public static final String MIGRATE_READONLY = "30.37";
  public static final String API_NOTPRESENT = "30.38";
  
  // Cache Manager and port error messages
  public static final String CACHEMGR_BADACTION = "30.100";
  /**
   * Generic rule tying one field to another. enabled, true and keyStore give "When enabled is
   * true, keyStore is required." A Boolean argument prints as true or false.
   */
  public static final String PORT_ONE_FIELD_REQUIRES_OTHER = "30.101";
  /**
   * {0} is the duplicate alias. Unlike REMOTE_SERVER_ALREADY_EXISTS, the text does not mention PUT
   * or PATCH.
   */
  public static final String PORT_ALIAS_ALREADY_EXISTS = "30.102";
  /**
   * {0} is the alias, {1} the expected protocol and {2} the actual one: p1, HTTPS and HTTP give
   * "p1 is not a HTTPS port. Its protocol is HTTP." The article a is fixed text, whatever protocol
   * is passed.
   */
  public static final String PORT_WRONG_PROTOCOL = "30.103";
  public static final String PORT_BAD_ALIAS = "30.104";
  /**
   * {0} names the setting, {1} the port and {2} the rejected value, in that order.
   */
  public static final String PORT_BAD_IPACCESSMODE = "30.105";
  /**
   * Uses {2} twice; MessageFormat substitutes the same argument at each occurrence, so three
   * arguments are enough. access, allow and allowList give "When access is allow, allowList may
   * not be specified or allowList should be specified as null or []." Square brackets are plain
   * text; only braces and apostrophes are special in patterns.
   */
  public static final String PORT_WRONG_LIST = "30.106";
  /**
   * PORT_ALREADY_PRIMARY and PORT_NOT_ENABLED both take only the port alias in {0}; the second
   * states that a port must be enabled before it can become primary.
   */
  public static final String PORT_ALREADY_PRIMARY = "30.107";
  public static final String PORT_NOT_ENABLED = "30.108";
  /**
   * {0} is the parameter name, {1} the value received and {2} the allowed value or values as one
   * string. action, go and "suspend or resume" give "Invalid action: go. Must be suspend or
   * resume."
   */
  public static final String PORT_BADACTION = "30.109";
  /**
   * {0} is the missing field and {1} the port whose resource access settings lack it.
   */
  public static final String PORT_MISSING_FLD = "30.110";
  /**
   * CREATE_SUSPENDED takes two arguments, the method and parameter to use instead.
   * UPDATE_SUSPENDED takes four: {0} and {1} are the methods that cannot suspend, {2} and {3} the
   * method and parameter that can. PUT, PATCH, POST and action give "You cannot suspend or resume
   * a port with PUT or PATCH. Use the POST method with an action parameter to suspend and resume."
   */
  public static final String PORT_CREATE_SUSPENDED = "30.111";
  public static final String PORT_UPDATE_SUSPENDED = "30.112";
  /**
   * {0} is the port number. If it is passed as an Integer, MessageFormat applies locale grouping,
   * so 5555 prints as "Port number 5,555 is already in use..." under an English locale; passing
   * the number as a String keeps 5555.
   */
  public static final String PORT_NUMBER_IN_USE = "30.113";

  // JDBCPool Admin Component
  public static final String JDBCPOOL_MIN_MAX_CONN = "30.153";
  /**
   * No placeholders. The bounds it describes, above minConnections and at most maxConnections, are
   * spelled out in words, so computed limits cannot be passed into this message.
   */
  public static final String JDBCPOOL_THRESHOLD = "30.154";
  /**
   * {0} is the offending count. NOT_NON_NEGATIVE_INTEGER states the same non-negative rule for any
   * field name.
   */
  public static final String JDBCPOOL_WAITING_THREADS = "30.155";
  /**
   * The pattern starts with a space before Missing, so the formatted text has a leading blank. {0}
   * is the field name.
   */
  public static final String REQUIRED_FIELD_MISSING = "30.157";

  // Cluster Admin Component
  public static final String CLUSTER_INPUT_INVALID = "30.158";
  /**
   * {0} names the rejected input and comes before a colon: port gives "port: invalid input".
   */
  public static final String CLUSTER_EMPTY_PATCH_PAYLOAD = "30.159";
  public static final String CLUSTER_PATCH_FAILED = "30.160";
  /**
   * No placeholders, so it cannot name which parameters are missing. CLUSTER_EMPTY_PATCH_PAYLOAD
   * is the separate key for a patch with no content.
   */
  public static final String INVALID_PATCH_PAYLOAD = "30.161";

  //Package Service Error Messages
  public static final String PKGS_SERVICE_INVALID_INPUT = "30.162";
  public static final String PKGS_MISSING_PACKAGE = "30.163";
  /**
   * Doubled apostrophes wrap {0} in literal single quotes, so pkgA gives 'pkgA' is an invalid
   * package name or the package does not exist. With single apostrophes, '{0}' would be a quoted
   * section and print {0} literally.
   */
  public static final String PKGS_INVALID_PKGNAME = "30.164";
  /**
   * Fixed text that does not name the package involved.
   */
  public static final String PKGS_SYSTEM_PACKAGE = "30.165";
  /**
   * {0} is the service and {1} its package. The text binds them by position, so swapping the
   * arguments gives a misleading sentence.
   */
  public static final String PKGS_SERVICE_EXECUTION_DISABLE= "30.166";
  
  //JDBCFunction Admin Component Error messages
  public static final String JDBCFUNCTION_INVALID_POOLALIAS= "30.167";
  /**
   * {0} is the pool alias that does not exist. JDBCPOOL_DRIVER_NOT_FOUND ("30.227") is the driver
   * counterpart, with the alias after a comma.
   */
  public static final String JDBCFUNCTION_POOLALIAS_NOT_EXIST= "30.168";
  /**
   * The numeric-type keys take only the field name in {0}: NOT_AN_INTEGER with timeout gives
   * "timeout must be an integer." NOT_POSITIVE_INTEGER and NOT_NON_NEGATIVE_INTEGER differ only in
   * whether zero is excluded or allowed.
   */
  public static final String NOT_AN_INTEGER= "30.169";
  public static final String NOT_POSITIVE_INTEGER= "30.170";
  /**
   * "30.177" sits out of numeric order between "30.170" and "30.171". This has no effect, because
   * keys are looked up by exact string and never by range or position.
   */
  public static final String NOT_NON_NEGATIVE_INTEGER= "30.177";
  /**
   * The Java literal escapes the backslash and the double quote, so the formatted text lists one
   * backslash and one plain quote among the characters. The list contains no braces or
   * apostrophes, so MessageFormat leaves it unchanged.
   */
  public static final String CACHE_INVALID_NAME = "30.171";
  /**
   * {0} is the cache name and {1} the setting that must be present as a positive integer.
   */
  public static final String CACHE_CLUSTER_MAX_REQD = "30.172";
  /**
   * Four arguments: {0} the cache, {1} and {2} the two settings, and {3} the value both must have;
   * c1, persistent, overflow and false give "The c1 cache is distributed. Both persistent and
   * overflow must be false."
   */
  public static final String CACHE_CLUSTER_BAD_PERSIST = "30.173";
  /**
   * Uses {0}, {1} and {3} but not {2}, so the caller passes at least four arguments for the last
   * slot to fill, and the third is ignored. a, b, x and true give "Either a or b may be true but
   * not both."; with only three arguments, {3} stays as literal text.
   */
  public static final String CACHE_OVERFLOW_PERSIST = "30.174";
  /**
   * {0} is the cache name and {1} the cache manager searched.
   */
  public static final String CACHE_NOT_FOUND = "30.175";
  /**
   * JDBCFUNCTION_DUPLICATE and JDBCDRIVER_DUPLICATE ("30.178") take only the alias in {0}.
   * JDBCPOOL_DUPLICATE ("30.264") is the pool version of the same message.
   */
  public static final String JDBCFUNCTION_DUPLICATE = "30.176";
  public static final String JDBCDRIVER_DUPLICATE = "30.178";
  
  /**
   * Fixed text with no placeholder, so the rejected port value is not echoed.
   */
  public static final String SWAGGER_BADPORT = "30.179";

  
  /**
   * The add and delete refusals for audit loggers have no placeholders, so no argument is needed.
   */
  public static final String AUDIT_LOGGER_ADD_NOT_SUPPORTED = "30.181";
  public static final String AUDIT_LOGGER_DELETE_NOT_SUPPORTED = "30.182";
  
  /**
   * "30.183" is also the value of SFTP_NO_PAYLOAD and FTP_NO_PAYLOAD, so all three constants look
   * up this single entry and return the same text. Changing it here changes the SFTP and FTP
   * messages as well.
   */
  public static final String NO_PAYLOAD = "30.183";

  // AdminJournalLoggingComponent Error Messages
  public static final String JOURNAL_LOGGER_BAD_FACILITY_CODE = "30.184";
  /**
   * {0} is the component code exactly as received.
   */
  public static final String JOURNAL_LOGGER_BAD_COMPONENT_CODE = "30.185";
  /**
   * Three arguments: {0} the threshold received, {1} the logging component and {2} its code. The
   * accepted threshold names are fixed text, so the message does not change if the set of levels
   * changes.
   */
  public static final String JOURNAL_LOGGER_BAD_LOG_THRESHOLD = "30.187";
  /**
   * {0} is the name from the URL and {1} the name in the payload; the text requires them to match.
   */
  public static final String JOURNAL_LOGGER_RESOURCE_NAME_MISMATCH = "30.188";

  // AdminKeyStoreComponent Error messages
  public static final String KEYSTORE_INVALID_ALIAS = "30.189";
  /**
   * {0} is the provider name that is not registered.
   */
  public static final String KEYSTORE_INVALID_PROVIDER = "30.190";
  /**
   * {0} is the location, shown inside parentheses.
   */
  public static final String KEYSTORE_INVALID_LOCATION = "30.191";
  /**
   * ''{0}'' and it''s both rely on doubled apostrophes: ks1 gives Error: Cannot load the keystore
   * alias 'ks1', because it's not found. TRUSTSTORE_ALIAS_NOT_FOUND has the same layout for
   * truststores.
   */
  public static final String KEYSTORE_ALIAS_NOT_FOUND = "30.192";
  public static final String TRUSTSTORE_ALIAS_NOT_FOUND = "30.193";

  /**
   * NOT_A_FLOAT and NOT_POSITIVE_FLOAT follow the single-argument layout of NOT_AN_INTEGER, with
   * the field name in {0}.
   */
  public static final String NOT_A_FLOAT= "30.194";
  public static final String NOT_POSITIVE_FLOAT= "30.195";
  /**
   * Three arguments: the field, then the low and high bounds. Bounds passed as Integers are
   * formatted by locale, so port, 1 and 65535 give "port must be between 1 and 65,535." under an
   * English locale; Strings print the digits unchanged.
   */
  public static final String INTEGER_NOT_IN_RANGE = "30.196";
  /**
   * {0} is the field name, not the offending value.
   */
  public static final String CONTAINS_NON_ASCII_CHARS = "30.197";
  /**
   * KEYSTORE_ALREADY_EXISTS and TRUSTSTORE_ALREADY_EXISTS put literal single quotes around the
   * alias with doubled apostrophes, like the not-found keys above.
   */
  public static final String KEYSTORE_ALREADY_EXISTS = "30.198";
  public static final String TRUSTSTORE_ALREADY_EXISTS = "30.199";
  
  //Audit Logger Error Code Messages
  public static final String AUDIT_LOGGER_NOT_AVAILABLE = "30.200";
  /**
   * {0} is the logger name that was not recognized.
   */
  public static final String AUDIT_LOGGER_ACTION_MISSING = "30.201";
  /**
   * Four arguments: {0} the action value from the URL, {1} the logger, and {2} and {3} the two
   * allowed actions.
   */
  public static final String AUDIT_LOGGER_ACTION_INVALID = "30.202";
  /**
   * AUDIT_LOGGER_NOT_BOOLEAN and AUDIT_LOGGER_QUEUETYPE_INVALID have identical text, "Field {0}
   * value must be {1} or {2}.", so only the key tells them apart.
   */
  public static final String AUDIT_LOGGER_NOT_BOOLEAN = "30.203";
  /**
   * {1} is the value found. As a Number it is formatted by locale; as the raw String it appears
   * exactly as typed.
   */
  public static final String AUDIT_LOGGER_NOT_NUMERIC = "30.204";
  public static final String AUDIT_LOGGER_QUEUETYPE_INVALID = "30.205";
  public static final String AUDIT_LOGGER_INVALID_CATEGORY = "30.206";
  /**
   * The remote-server keys take the alias in {0}. TEST_FAILED, DELETE_FAILED and ADD_FAILED add
   * the cause in {1}.
   */
  public static final String REMOTE_SERVER_NOT_FOUND = "30.208";
  public static final String REMOTE_SERVER_ACTION_MISSING = "30.209";
  /**
   * {0} is the action value and {1} the alias, the reverse of AUDIT_LOGGER_ACTION_INVALID, where
   * the logger comes second.
   */
  public static final String REMOTE_SERVER_ACTION_INVALID = "30.210";
  public static final String REMOTE_SERVER_TEST_FAILED = "30.211";
  /**
   * {0} is the alias. The text tells the user to pick another alias or update the existing one
   * with PUT or PATCH.
   */
  public static final String REMOTE_SERVER_ALREADY_EXISTS = "30.212";
  public static final String REMOTE_SERVER_DELETE_FAILED = "30.213";
  public static final String REMOTE_SERVER_ADD_FAILED = "30.214";

  // License component error messages
  public static final String LICENSE_INPUT_NOT_GIVEN = "30.215";
  /**
   * {0} is the path that does not exist or does not hold a license file.
   */
  public static final String LICENSE_WRONG_FILE_PATH = "30.216";
  public static final String LICENSE_EMPTY_FILE = "30.217";
  /**
   * Fixed text: an expired key and an invalid key get this same message.
   */
  public static final String LICENSE_EXPIRED_OR_INVALID = "30.218";
  public static final String LICENSE_FILE_NOT_PROVIDED = "30.219";

  // Server component error messages
  public static final String SERVER_BAD_ACTION = "30.220";
  /**
   * Seven arguments: the action received in {0}, then six allowed actions in {1} to {6}, with a
   * serial comma before the last. With fewer arguments, the unmatched placeholders remain as
   * literal {n} text.
   */
  public static final String PACKAGESMGR_BADACTION = "30.221";

  /**
   * THREADPOOL_MAX_NOT_POSITIVE and THREADPOOL_MIN_NOT_POSITIVE both put the value found in {0}.
   */
  public static final String THREADPOOL_MAX_NOT_POSITIVE = "30.222";
  public static final String THREADPOOL_MIN_NOT_POSITIVE = "30.223";
  /**
   * {0} is the minimum and {1} the maximum: 50 and 10 give "The Minimum number of server threads
   * 50 cannot exceed the Maximum number of server threads 10."
   */
  public static final String THREADPOOL_MAX_LESS_THAN_MIN = "30.224";
  /**
   * Both threshold keys state the 0 to 100 integer range as fixed text and put the value found in
   * {0}.
   */
  public static final String THREADPOOL_SCHEDULER_THRESHOLD_ERROR = "30.225";
  public static final String THREADPOOL_THRESHOLD_ERROR = "30.226";

  /**
   * {0} is the driver alias, placed after a comma at the end of the sentence.
   */
  public static final String JDBCPOOL_DRIVER_NOT_FOUND = "30.227";
  /**
   * {0} and {1} are joined by a single space, so together they read as one phrase after the word
   * for.
   */
  public static final String JDBC_RESOURCE_ACTION_PARM_MISSING = "30.228";
  /**
   * SERVER_CANNOT_QUIESCE0 is a heading, and QUIESCE1 to QUIESCE4 are four separate condition
   * lines: port set, enabled, not suspended, and allow access mode. None has placeholders, and
   * combining the heading with the relevant conditions is left to the caller.
   */
  public static final String SERVER_CANNOT_QUIESCE0 = "30.229";
  public static final String SERVER_CANNOT_QUIESCE1 = "30.230";
  public static final String SERVER_CANNOT_QUIESCE2 = "30.231";
  public static final String SERVER_CANNOT_QUIESCE3 = "30.232";
  public static final String SERVER_CANNOT_QUIESCE4 = "30.233";
  /**
   * Fixed text that gives no cause.
   */
  public static final String SERVER_CANNOT_UNQUIESCE = "30.234";

  // License error message
  public static final String LICENSE_TC_MODIFY_SUCCESS = "30.235";
  
  /**
   * {0} is the server parameter that was not recognized.
   */
  public static final String EXTENDED_SETTINGS_ERROR = "30.236";

  public static final String AUDIT_LOGGER_LOG_NAME_MISSING = "30.237";
  /**
   * {0} is the alias and {1} the illegal characters. PROXY_SERVER_ALIAS_INVALID maps to the same
   * text.
   */
  public static final String REMOTE_SERVER_ALIAS_INVALID = "30.238";
  
  //Health Gauge 
  public static final String HEALTH_INDICATOR_NOT_FOUND =  "30.239";
  /**
   * {0} is the indicator and {1} the list of indicators that do have properties.
   */
  public static final String HEALTH_INDICATOR_NOT_UPDATABLE =  "30.240";
  /**
   * {0} is the action received and {1} and {2} the two valid actions.
   */
  public static final String HEALTH_INDICATOR_ACTION_INVALID =  "30.241";
  /**
   * The text places {1}, the value, before {0}, the property, but arguments are still passed as
   * property then value: load and 200 give "The value 200 is invalid for property load."
   */
  public static final String HEALTH_INDICATOR_PROPERTIES_VALUE_INVALID = "30.242";
  /**
   * Fixed text. The MSR license keys "30.955" to "30.958" give more specific license reasons and
   * end with the same closing sentence.
   */
  public static final String HEALTH_INDICATOR_NO_MICROSERVICESLIC = "30.243";
  /**
   * {0} is the indicator and {1} the property name that was not found.
   */
  public static final String HEALTH_INDICATOR_PROPERTY_NOT_FOUND = "30.244";
  
  // Resource Settings.
  public static final String RESOURCES_NO_INPUT = "30.245";
  /**
   * {0} is the list of required fields that the PUT body lacks.
   */
  public static final String RESOURCES_MISSING_FIELD = "30.246";
  /**
   * {0} is the field, and {1} to {3} are three allowed values separated only by spaces in the
   * pattern, so any commas must be part of the arguments.
   */
  public static final String RESOURCES_WRONG_TLS_TSTORE_SESSION_SETTING = "30.247";
  /**
   * RESOURCES_NOT_POS_INTEGER and RESOURCES_NOT_IN_RANGE take only the field in {0}; the 0 to 100
   * range is fixed text.
   */
  public static final String RESOURCES_NOT_POS_INTEGER = "30.248";
  public static final String RESOURCES_NOT_IN_RANGE = "30.249";
  /**
   * Same minimum-then-maximum order as THREADPOOL_MAX_LESS_THAN_MIN, but each value is shown
   * inside parentheses.
   */
  public static final String RESOURCES_INVALID_THREAD_VALUE = "30.250";
  
  // Help Component.
  public static final String HELP_CANNOT_INSTANTIATE_CLASS = "30.251";
  
 // Kerberos Component
  public static final String KERBEROS_RESOURCE_SAVED = "30.252";
 
  //Packages Component Error messages 
  public static final String PACKAGESMGR_NOT_INSTALL_ACTION = "30.253";
  public static final String PACKAGESMGR_FILENAME_NOT_INCLUDED = "30.254";
  /**
   * {0} is the field and {1} the value found, after the fixed phrase about true or false.
   */
  public static final String PACKAGESMGR_NOT_BOOLEAN = "30.255";
  
//JDBCFunction Admin Component Error Messages
  public static final String JDBCFUNCTION_FIELDS_NOT_UPDATABLE="30.256";
  /**
   * {0} is the field and {1} to {4} the four allowed values, giving "x must be one of a, b, c or
   * d."
   */
  public static final String NOT_ONE_OF_FOUR_VALUES = "30.257";
  /**
   * {0} is the function whose restart failed.
   */
  public static final String JDBCFUNCTION_ACTION_FAIL = "30.258";
  
  //Resources Component Error Messages
  public static final String RESOURCES_MISSING_FIELD_AUTH_CODE = "30.259";
  public static final String RESOURCES_IRRELEVANT_INPUT_FIELDS_BASIC = "30.260";
  /**
   * Fixed text; it is the OAUTH counterpart of RESOURCES_IRRELEVANT_INPUT_FIELDS_BASIC.
   */
  public static final String RESOURCES_IRRELEVANT_INPUT_FIELDS_OAUTH = "30.261";
  /**
   * Escaped quotes surround {1} and {2}: failFastMode, true and false give Field failFastMode
   * value must be "true" or "false" in String format.
   */
  public static final String JDBCFUNCTION_PARM_ACTIVE = "30.262";
  
  //JDBCPools Admin Component Error Messages
  public static final String JDBCPOOL_DBURL_INVALID = "30.263";
  /**
   * {0} is the pool alias that already exists.
   */
  public static final String JDBCPOOL_DUPLICATE = "30.264";
  /**
   * {0} is the percentage received, followed by a space and a percent sign. A percent sign has no
   * special meaning in MessageFormat, so it prints as is.
   */
  public static final String JDBCPOOL_THRESHOLD_PERCENT = "30.265";
  /**
   * {0} is the field that was refused and {1} the list of fields that can be updated.
   */
  public static final String JDBCPOOL_FIELDS_NOT_UPDATABLE = "30.266";
  public static final String JDBCPOOL_UPDATE_ALIAS_UID_PSW_MISSING = "30.269";
  
  //JDBCFunction Admin Component Error Messages
  public static final String JDBCFUNCTION_ACTION_INVALID="30.273";
  
  /**
   * {0} is the action received and {1} the single valid action.
   */
  public static final String JDBCPOOL_ACTION_INVALID="30.274";
  /**
   * The DRIVER, POOL and FUNCTION _MODIFIED_SUCCESS keys are success notices that take the alias
   * in {0}. The driver notice asks for affected functions to be restarted; the other two ask for a
   * server restart.
   */
  public static final String JDBCDRIVER_MODIFIED_SUCCESS = "30.275";
  public static final String JDBCPOOL_MODIFIED_SUCCESS = "30.276";
  public static final String JDBCFUNCTION_MODIFIED_SUCCESS = "30.277";
  
  // MQTT Connection Alias Admin Component
  public static final String MQTT_FIELD_MISSING = "30.278";
  /**
   * Fixed text stating which characters clientId may contain. JMS_REGEX states the same rule with
   * the parameter name in {0}.
   */
  public static final String MQTT_CLIENT_ID_INVALID = "30.279";
  /**
   * Fixed text, identical word for word to PROXY_SERVER_USERNAME_PSW_MISSING.
   */
  public static final String MQTT_USERNAME_PSW_MISSING = "30.280";
  public static final String MQTT_WILL_QOS_MISSING = "30.281";
  /**
   * {0} is the rejected willQos; the range 0 to 2 inclusive is fixed text.
   */
  public static final String MQTT_WILL_QOS_INVALID = "30.282";
  public static final String MQTT_WILL_TOPIC_MISSING = "30.283";
  /**
   * {0} is the package name that does not exist.
   */
  public static final String MQTT_PACKAGE_INVALID = "30.284";
  public static final String MQTT_NON_NEGATIVE_INTEGER = "30.285";
  /**
   * {0} is the action received and {1} and {2} the two valid actions.
   */
  public static final String MQTT_BAD_ACTION = "30.286";
  /**
   * Fixed text giving -1 as the lower bound. MESSAGING_CSQSIZE_INVALID states the same bound for
   * messaging aliases.
   */
  public static final String MQTT_CSQ_SIZE_INVALID = "30.287";

  // Data type errors
  public static final String NOT_A_SHORT = "30.288";
  /**
   * NOT_A_BYTE, NOT_A_LONG, NOT_A_BOOLEAN, NOT_A_DOUBLE and NOT_A_STRING each take only the field
   * name in {0}.
   */
  public static final String NOT_A_BYTE = "30.289";
  public static final String NOT_A_LONG = "30.290";
  public static final String NOT_A_BOOLEAN = "30.291";
  public static final String NOT_A_DOUBLE = "30.292";
  public static final String NOT_A_STRING = "30.293";
  /**
   * Maps to the shared private enabled-alias pattern, so it takes the HTTP operation in {0} and
   * the alias in {1}.
   */
  public static final String MQTT_CANNOT_CHANGE_ENABLED_ALIAS = "30.294";
  
  // MQTT Admin Trigger Component
  public static final String MQTT_TRIGGER_DOES_NOT_EXIST = "30.295";
  /**
   * Fixed text giving the two conditions under which a suspend is refused: the trigger is not
   * enabled, or it is not connected to an active broker.
   */
  public static final String MQTT_TRIGGER_CANNOT_SUSPEND = "30.296";

  // AdminJournalLoggingComponent Error Messages
  public static final String JOURNAL_NO_VALID_INPUT = "30.297";
  /**
   * {0} is the component name that was not recognized.
   */
  public static final String JOURNAL_INVALID_NAME = "30.298";
  
  /**
   * {0} is the global variable key that was not found.
   */
  public static final String GLOBAL_VARIABLE_NOT_FOUND = "30.299";

  //Packages Service recover/salvage/activate/archive
  public static final String PACKAGESMGR_CANNOT_RECOVER = "30.300";
  /**
   * {0} is the package that cannot be activated.
   */
  public static final String PACKAGESMGR_CANNOT_ACTIVATE = "30.301";
  /**
   * {0} is the field that was null or empty.
   */
  public static final String PACKAGESMGR_ARCHIVE_MISSING_FIELD = "30.302";
  /**
   * Five arguments: the filter used in {0} and four valid filters in {1} to {4}.
   */
  public static final String PACKAGESMGR_ARCHIVE_INVALID_FILTER = "30.303";
  /**
   * {0} is the type used, and {1} and {2} are the two valid types.
   */
  public static final String PACKAGESMGR_ARCHIVE_INVALID_TYPE = "30.304";
  public static final String PACKAGESMGR_ARCHIVE_MISSING_TARGET_PKG_VERSION = "30.305";
  /**
   * Three arguments: the field, its value, and a closing explanation in {2}, which the pattern
   * follows with a period.
   */
  public static final String PACKAGESMGR_ARCHIVE_INVALID_FORMAT = "30.306";

  //Quiesce component error messages
  public static final String QUIESCE_PORT_ALIAS_NOT_EXIST = "30.310";
  /**
   * Fixed text. QUIESCE_PORT_ALIAS_NOT_EXIST, the key before it, puts the alias in literal double
   * quotes.
   */
  public static final String QUIESCE_PORT_ALIAS_NULL = "30.311";
  /**
   * "30.312" is also the value of GRPC_CHANNEL_BADACTION and GRPC_PROVIDER_DESCRIPTOR_BADACTION,
   * so all three constants look up this entry. action, stop, enable and disable give "Invalid
   * action: stop. Valid values are enable and disable." through any of them.
   */
  public static final String QUIESCE_BAD_ACTION = "30.312";

  //Error message : Keyalias cannot be empty
  public static final String KEYSTORE_KEYALIAS_EMPTY = "30.325";
  
  //Error message : Input fields are empty 
  public static final String KEYSTORE_INPUTS_EMPTY = "30.326";
  
  /**
   * {0} is the field that should hold a string array.
   */
  public static final String NOT_A_STRING_ARRAY = "30.327";
  
  /**
   * Escaped double quotes surround all three arguments: the value received, then two allowed
   * values.
   */
  public static final String NOT_VALID_DENIAL_ACTION = "30.328";
  
  /**
   * {0} is the alias, shown inside literal double quotes.
   */
  public static final String JNDI_ALIAS_ALREADY_EXISTS = "30.329";
  /**
   * {1} is one pre-joined list of valid actions, not separate arguments.
   */
  public static final String JNDI_BAD_ACTION = "30.330";
  /**
   * {0} is the WebSocket port alias that was not found.
   */
  public static final String WEBSOCKET_PORT_NOT_FOUND = "30.331";
  /**
   * EMAIL_PORT_NOT_FOUND is "30.374" and NOT_EMAIL_PROTOCOL is "30.372", so their numbers run
   * opposite to their order here; this has no effect because keys are matched exactly.
   */
  public static final String EMAIL_PORT_NOT_FOUND = "30.374";
  public static final String NOT_EMAIL_PROTOCOL = "30.372";
  /**
   * Success notice with the port alias in {0}.
   */
  public static final String EMAIL_PORT_UPDATED = "30.373";
  
  
  /**
   * KEYSTORE_UPDATED uses "30.482" and TRUSTSTORE_UPDATED uses "30.333", yet the two success
   * messages have the same layout, with the store name in {0}.
   */
  public static final String KEYSTORE_UPDATED ="30.482";
  public static final String TRUSTSTORE_UPDATED ="30.333";
  /**
   * {0} is the parameter that is required.
   */
  public static final String JNDI_MISSING_PARAM = "30.332";
  
  // AdminAuditLoggingComponent Error Messages
  public static final String AUDIT_LOGGER_NO_VALID_INPUT = "30.334";
  /**
   * {0} is the field and {1} the list of valid values.
   */
  public static final String AUDIT_LOGGER_INVALID_LEVEL_OR_LOGLEVEL = "30.335";
  /**
   * {0} and {1} are the lower and upper limits of retryWait.
   */
  public static final String AUDIT_LOGGER_INVALID_RETRYWAIT = "30.336";
  /**
   * {0} is the field and {1} the list of expected values.
   */
  public static final String AUDIT_LOGGER_UNEXPECTED_CONNECTIONALIAS = "30.337";
  /**
   * Five arguments: {0} the field, {1} the value it cannot take, {2} the controlling setting, {3}
   * that setting's state, and {4} what must also be updated.
   */
  public static final String AUDIT_LOGGER_NULL_CONNECTIONALIAS = "30.338";
  /**
   * Five arguments, with {1} shown inside parentheses as the rejected target value.
   */
  public static final String AUDIT_LOGGER_INVALID_CONNECTIONALIAS = "30.339";
  /**
   * Six arguments, {0} to {5}: {1} is the value the field must keep, {2} the rejected value, and
   * {3} to {5} the condition needed to change it.
   */
  public static final String AUDIT_LOGGER_INVALID_READERTHREAD = "30.340";
  
  // Proxy Server Component Error Messages
  public static final String PROXY_SERVER_ALIAS_NOT_EXIST = "30.341";
  /**
   * {0} is the action received and {1} and {2} the two valid actions.
   */
  public static final String PROXY_SERVER_BAD_ACTION = "30.342";
  public static final String PROXY_SERVER_USERNAME_PSW_MISSING = "30.343";
  /**
   * {0} is the protocol received; the supported protocols are fixed text.
   */
  public static final String PROXY_SERVER_BAD_PROTOCOL = "30.344";
  public static final String PROXY_SERVER_ALIAS_INVALID = "30.345";
  /**
   * {0} is the proxy alias that already exists.
   */
  public static final String PROXY_SERVER_ALIAS_ALREADY_EXISTS = "30.346";
  /**
   * PROXY_SERVER_BAD_STATUS, PROXY_SERVER_WRONG_SOCKS_VERSION and PROXY_SERVER_WRONG_IS_DEFAULT
   * each take the received value in {0} and list the allowed values as fixed text.
   */
  public static final String PROXY_SERVER_BAD_STATUS = "30.347";
  public static final String PROXY_SERVER_WRONG_SOCKS_VERSION = "30.348";
  public static final String PROXY_SERVER_WRONG_IS_DEFAULT = "30.349";
  
  /**
   * Five arguments: {0} the field, {1} its current value, {2} the requested value, {3} the setting
   * that must be enabled, and {4} the target named at the end. AUDIT_LOGGER_RETRYWAIT_UNUPDATABLE
   * uses the same layout.
   */
  public static final String AUDIT_LOGGER_INVALID_MAXRETRY = "30.351";
  public static final String AUDIT_LOGGER_RETRYWAIT_UNUPDATABLE = "30.352";
  /**
   * {0} is the list of security categories that need values.
   */
  public static final String AUDIT_LOGGER_MISSING_CATEGORY = "30.353";
  
  /**
   * KEYSTORE_ALIAS_MISSING_PARAM and KEYSTORE_PSW_MISSING_PARAM have no placeholders. Their
   * doubled apostrophes print as 'keyAlias' or 'password', can't and 'configuredKeyAliases'.
   */
  public static final String KEYSTORE_ALIAS_MISSING_PARAM = "30.354";
  
  // Scheduler Component Error Messages
  public static final String SCHEDULER_BAD_ACTION = "30.355";

  // Service Monitor Component Error Messages
  public static final String MONITOR_SERVICE_NOT_ENABLED = "30.360";
  /**
   * Three arguments: {0} the parameter, {1} the value received and {2} the only valid value.
   */
  public static final String MONITOR_INVALID_RESUBMIT_ACTION = "30.361";
  /**
   * MONITOR_SERVICE_NODE_ERROR and MONITOR_DOCUMENT_NODE_ERROR take the node name in {0}.
   */
  public static final String MONITOR_SERVICE_NODE_ERROR = "30.362";
  public static final String MONITOR_DOCUMENT_NODE_ERROR = "30.363";
  /**
   * Five arguments: the parameter, the value received, and three valid values.
   */
  public static final String MONITOR_INVALID_ADMIN_ACTION = "30.364";  
  // IPAccess error Messages
  public static final String IPACCESS_FIELD_FORBIDDEN = "30.365";
  /**
   * {0} is the access mode and {1} the count of denied hosts. A count passed as Integer 1200
   * prints as 1,200 under an English locale.
   */
  public static final String IPACESS_ALLOW_UPDATED = "30.366";
  public static final String IPACCESS_DENY_UPDATED = "30.367";
  /**
   * {1} is the default allowed host, shown inside literal square brackets.
   */
  public static final String IPACCESS_DENY_DEFAULT = "30.368";
  /**
   * {0} is the mode the user asked for and {1} the array field to send empty.
   * IPACCESS_DENY_LIST_EXISTS uses the same two arguments.
   */
  public static final String IPACCESS_ALLOW_LIST_EXISTS = "30.369";
  public static final String IPACCESS_DENY_LIST_EXISTS = "30.370";  
  
  // Archive error Messages
  public static final String MONITOR_INVALID_ARCHIVE_ACTION = "30.371";  

  /**
   * Fixed text naming audience and maxGlobalSkew as the accepted payload fields.
   */
  public static final String JWT_GLOBAL_SETTINGS_NO_PAYLOAD = "30.380";
 
  // Service Monitor Document time stamps based search 
  public static final String TIMESTAMPS_REQUIRED = "30.381";
  /**
   * TIMESTAMPS_REQUIRED, TIMESTAMP_REQUIRED and TIMESTAMP_INVALID start with a space before the
   * quoted name. TIMESTAMPS_REQUIRED takes two names, the others one.
   */
  public static final String TIMESTAMP_REQUIRED = "30.382";
  public static final String TIMESTAMP_INVALID = "30.383";
  /**
   * {0} is the field name, shown in literal double quotes.
   */
  public static final String GREATER_THAN_ZERO = "30.384";
  /**
   * {0} carries the search failure detail.
   */
  public static final String LUCENE_SEARCH_FAILED = "30.385";
  /**
   * {0} is the start field and {1} the end field; the text requires the first not to be later than
   * the second.
   */
  public static final String START_END_CHECK = "30.386";
  public static final String SERVER_ID_INVALID = "30.387";
  /**
   * {0} is the page value, shown in literal double quotes.
   */
  public static final String INVALID_PAGE_NUMBER = "30.388";
  /**
   * {0} is the time series resource that was not found.
   */
  public static final String BAD_TIMESERIES_URL = "30.389"; 

  
  /**
   * {0} is the supplied values and {1} the allowed ones.
   */
  public static final String INVALID_FAC_PAYLOAD = "30.391";

    // LDAP Admin Error Messages
  public static final String LDAP_NOT_INITIALISED = "30.392";
  /**
   * {0} is the parameter name the LDAP directory rejected.
   */
  public static final String LDAP_INVALID_PARAMETER = "30.393";
  /**
   * {0} is appended after poolMax with one space.
   */
  public static final String LDAP_MINPOOL_MAXPOOL = "30.394";
  public static final String LDAP_EMPTY_PATCH_REQUEST = "30.395";
  public static final String LDAP_INVALID_NUMBER_INPUT = "30.396";
  /**
   * {0} follows the closing period directly with no space, so any separator must be part of the
   * argument; an empty string leaves the sentence unchanged.
   */
  public static final String LDAP_CDS_CONFIGURED = "30.397";
  public static final String LDAP_NULL_INPUT = "30.398";
  public static final String LDAP_GROUP_NOT_PRESENT = "30.399";
  /**
   * {0} is also appended directly after memberAttribute with no space, before the final period.
   */
  public static final String LDAP_GROUP_MEMATTRIBUTE_NOT_PRESENT = "30.400";
  
  
  //Client Certificate Admin Error Messages
  public static final String CLIENT_CERTIFICATE_INPUT_MISSING = "30.401";
  /**
   * Fixed text stating that no client certificate matches.
   */
  public static final String CLIENT_CERTIFICATE_NOT_EXISTS = "30.402";
  /**
   * {0} is the usage value that is not valid.
   */
  public static final String CLIENT_CERTIFICATE_INVALID_USAGE = "30.432";


  //JWT Admin Error Messages
  public static final String JWT_ISSUER_TRUSTSTORE_INVALID = "30.403";
  /**
   * Fixed text requiring both a truststore and a certificate alias.
   */
  public static final String JWT_ISSUER_TRUSTSTORE_OR_CERTIFICATE_EMPTY = "30.404";
  public static final String JWT_ISSUER_DUPLICATE_TRUSTSTORE = "30.405";
  public static final String JWT_ISSUER_CERTALIAS_INVALID = "30.480";
  /**
   * {0} names what the empty PATCH tried to update.
   */
  public static final String JWT_EMPTY_PAYLOAD_PATCH = "30.481";
  /**
   * JWT_ISSUER_NOT_EXISTS and JWT_ISSUER_SKEW_NOT_EXISTS take the issuer in {0}.
   */
  public static final String JWT_ISSUER_NOT_EXISTS = "30.496";
  public static final String JWT_ISSUER_SKEW_NOT_EXISTS = "30.497";
  
  // Scheduled Task
  public static final String SCHEDULED_TASK_SERVICE_INVALID = "30.406";
  /**
   * SCHEDULED_TASK_DATE_EMPTY and SCHEDULED_TASK_TIME_EMPTY are fixed texts for one-time tasks;
   * SCHEDULED_TASK_FIELD_EMPTY takes the field name in {0}.
   */
  public static final String SCHEDULED_TASK_DATE_EMPTY = "30.407";
  public static final String SCHEDULED_TASK_TIME_EMPTY = "30.408";
  public static final String SCHEDULED_TASK_FIELD_EMPTY = "30.409";
  /**
   * The key is the string "30.0410", with a leading zero after the dot, and lookups compare
   * strings exactly, so "30.410" is a different key. The 35000 in the text is part of the pattern,
   * so it never gets locale grouping.
   */
  public static final String SCHEDULED_TASK_LATENESS_INVALID = "30.0410";
  public static final String SCHEDULED_TASK_TYPE_ERROR = "30.411";
  /**
   * SUSPEND, WAKEUP and CANCEL each have a SUCCESS and a FAILURE key with fixed text. The WAKEUP
   * messages say resumed and the CANCEL messages say deleted.
   */
  public static final String SCHEDULED_TASK_SUSPEND_SUCCESS = "30.412";
  public static final String SCHEDULED_TASK_SUSPEND_FAILURE = "30.413";
  public static final String SCHEDULED_TASK_WAKEUP_SUCCESS = "30.414";
  public static final String SCHEDULED_TASK_WAKEUP_FAILURE = "30.415";
  public static final String SCHEDULED_TASK_CANCEL_SUCCESS = "30.416";
  public static final String SCHEDULED_TASK_CANCEL_FAILURE = "30.417";
  /**
   * {0} is the taskId that was not found.
   */
  public static final String SCHEDULED_TASK_INVALID_ID = "30.418";
  /**
   * NOT_IDATA, EMPTY_IDATA and INVALID_IDATA take only the field name in {0}.
   */
  public static final String NOT_IDATA = "30.419";
  public static final String EMPTY_IDATA = "30.420";
  public static final String INVALID_IDATA = "30.421";
  /**
   * Fixed text for a ScheduledTask URL that does not match.
   */
  public static final String SCHEDULED_TASK_INVALID_URL = "30.431";

  // Specific scheduled task tasktype validation errors
  public static final String SCHEDULED_TASK_ONE_TIME_INVALID_FIELD = "30.461";
  /**
   * The ONE_TIME, REPEAT and COMPLEX invalid-field keys take the field in {0} and differ only in
   * the task kind they name.
   */
  public static final String SCHEDULED_TASK_REPEAT_INVALID_FIELD = "30.462";
  public static final String SCHEDULED_TASK_COMPLEX_INVALID_FIELD = "30.463";
  
  /**
   * Fixed text requiring the start date and time to be no later than the end date and time.
   */
  public static final String SCHEDULED_TASK_STARTDATE_ENDDATE_COMBINATION_INVALID = "30.618";
  /**
   * The date and time format keys take the field in {0}; YYYY/MM/DD and HH:MM:SS are fixed text.
   */
  public static final String SCHEDULED_TASK_DATE_FORMAT_INVALID = "30.619";
  public static final String SCHEDULED_TASK_TIME_FORMAT_INVALID = "30.620";
  /**
   * Fixed text about monthList and dayOfMonthList.
   */
  public static final String SCHEDULED_TASK_DAY_MONTH_INVALID = "30.621";
  /**
   * SCHEDULED_TASK_INVALID_TARGET, SCHEDULED_TASK_INVALID_SVC_INPUT and
   * SCHEDULED_TASK_SVC_NOT_LOADED each take one name in {0}.
   */
  public static final String SCHEDULED_TASK_INVALID_TARGET = "30.622";
  public static final String SCHEDULED_TASK_INVALID_SVC_INPUT = "30.623";
  public static final String SCHEDULED_TASK_SVC_NOT_LOADED = "30.624";
  
  /**
   * {0} is the field that must be a positive long.
   */
  public static final String NOT_POSITIVE_LONG = "30.422";
  
  //JMS Connection Alias Admin Component
  public static final String JMS_BAD_ACTION = "30.423";
  /**
   * Same text as MESSAGING_MISSING_PARAMETER, "Parameter {0} is required.", so the two differ only
   * by key.
   */
  public static final String JMS_MISSING_PARAMETER = "30.424";
  /**
   * {0} is the parameter name; the allowed characters are fixed text.
   */
  public static final String JMS_REGEX = "30.425";
  /**
   * JMS_POSITIVE_INTEGER and JMS_NON_NEGATIVE_INTEGER take the parameter in {0}.
   */
  public static final String JMS_POSITIVE_INTEGER = "30.426";
  public static final String JMS_NON_NEGATIVE_INTEGER = "30.427";
  /**
   * Two arguments: {0} the parameter and {1} the limit it may not exceed.
   */
  public static final String JMS_GREATER_THAN = "30.428";
  /**
   * {0} is the parameter; -1, 0 and positive integers are named as fixed text.
   */
  public static final String JMS_NEGATIVE_ONE_BOUND = "30.429";
  /**
   * Fixed text stating the conditions for per-destination pooling and how to turn it off.
   */
  public static final String JMS_DESTINATION = "30.430";
  /**
   * {0} is the log name given and {1} the list of valid names.
   */
  public static final String AUDIT_LOG_INVALID_LOG_NAME = "30.433";
  
  /**
   * {0} is the Kerberos setting whose null value requires all Kerberos settings to be null.
   */
  public static final String KRB_JAASCTX_NULL = "30.434";
  /**
   * {0} is the setting that was supplied and {1} the setting that is null.
   */
  public static final String KRB_PSW_NO_CLIENT = "30.435";
  
  // Extended Settings 
  public static final String SETTING_NAME_INVALID = "30.436";
  /**
   * Fixed text; no setting name is passed.
   */
  public static final String SETTING_RESTART_SERVER_MESSAGE = "30.437";
  public static final String SETTING_INVALID_VALUES = "30.438";
  public static final String SETTING_ACTION_PARM_MISSING = "30.439";
  public static final String SETTING_MISSING_PARM_NAME = "30.440";
  /**
   * {0} is inside parentheses. The pattern lets MessageFormat print the parenthesis as is, since
   * only braces and apostrophes are special.
   */
  public static final String SETTING_STARTS_WITH_WATT = "30.441";
  
  /**
   * Fixed text with doubled apostrophes, like KEYSTORE_ALIAS_MISSING_PARAM.
   */
  public static final String KEYSTORE_PSW_MISSING_PARAM = "30.498";
  
  /**
   * ''{0}'' prints the provider class inside literal single quotes.
   */
  public static final String SECURITY_PROVIDER_EXISTS_ALREADY = "30.499";

  // user admin component
  public static final String USER_NOT_FOUND = "30.442";
  /**
   * USER_ALREADY_EXISTS, like USER_NOT_FOUND, takes only the user name in {0}.
   */
  public static final String USER_ALREADY_EXISTS = "30.443";
  /**
   * {0} is the OpenID provider that was not found.
   */
  public static final String PROVIDER_NOT_FOUND = "30.444";
  /**
   * USER_CREATE_FAILED and USER_DELETE_FAILED take the user in {0} and the cause in {1}.
   */
  public static final String USER_CREATE_FAILED = "30.445";
  public static final String USER_DELETE_FAILED = "30.446";
  /**
   * Same text as ACL_GROUP_NOT_FOUND, "Group(s) do not exist: {0}.", with {0} holding the missing
   * groups.
   */
  public static final String USER_GROUP_NOT_FOUND = "30.447";
  /**
   * {0} is the description of the unmet password requirements.
   */
  public static final String USER_PSW_NOT_VALID = "30.448";
  public static final String USER_NAME_NOT_VALID = "30.449";
  /**
   * USER_BOTH_PSW_AND_PROVIDER and USER_NEITHER_PSW_NOR_PROVIDER cover the two sides of one rule,
   * that exactly one of password or OpenID provider is given.
   */
  public static final String USER_BOTH_PSW_AND_PROVIDER = "30.467";
  public static final String USER_NEITHER_PSW_NOR_PROVIDER = "30.468";
  public static final String USER_PSW_EMPTY = "30.469";
  /**
   * USER_ACTION_REQUIRED and USER_ONLY_ACTION_ALLOWED are fixed texts about a POST for a specific
   * user.
   */
  public static final String USER_ACTION_REQUIRED = "30.470";
  public static final String USER_ONLY_ACTION_ALLOWED = "30.471";
  public static final String USER_ANONYMOUS_GROUP_INVALID = "30.472";
  /**
   * {0} is the user and {1} the cause, the same layout as the create and delete failures.
   */
  public static final String USER_PATCH_FAILED = "30.473";
  /**
   * USER_OPENID_PSW_NOT_ALLOWED and USER_PSW_OPENID_NOT_ALLOWED are fixed texts, each refusing in
   * a PATCH the field that belongs to the other kind of user.
   */
  public static final String USER_OPENID_PSW_NOT_ALLOWED = "30.474";
  public static final String USER_PSW_OPENID_NOT_ALLOWED = "30.475";
  
  // thread & session user component
  public static final String THREAD_ACTION_INVALID = "30.450";
  /**
   * Same text as THREAD_ACTION_INVALID and INVALID_ACTION_MESSAGE, with the action in quotes as
   * {0} and two valid actions.
   */
  public static final String SESSION_ACTION_INVALID = "30.451";
  
  // packages user component
  public static final String BAD_PKG_NAME = "30.452";
  
  // custom ports user component
  public static final String NO_PORT = "30.453";
  
  /**
   * Shares its first sentence with RESOURCES_NO_INPUT; this key says the following where that one
   * says one of the following. {0} is the list.
   */
  public static final String RESOURCES_INVALID_INPUT = "30.454";
  
  /**
   * {0} is the host and {1} the name of the list that holds it.
   */
  public static final String IPACCESS_INVALID_HOST = "30.455";

  // password settings sub resource
  public static final String PSW_ENFORCEMENT_MODE_INVALID = "30.456";
  /**
   * Fixed text requiring the minimum length to be no greater than the maximum.
   */
  public static final String PSW_LENGTH_MISMATCH = "30.457";
  /**
   * Fixed text: the four minimum character counts summed must not exceed the maximum length.
   */
  public static final String PSW_SUM_LENGTH_MISMATCH = "30.458";
  /**
   * Fixed text requiring the notice days to be below the expiration interval.
   */
  public static final String PSW_EXPIRATION_MISMATCH = "30.459";
  /**
   * PSW_EXPIRATION_EMPTY_EMAIL and PSW_EXPIRATION_EMPTY_USER refuse empty or null list entries.
   */
  public static final String PSW_EXPIRATION_EMPTY_EMAIL = "30.460";
  public static final String PSW_EXPIRATION_EMPTY_USER = "30.464";
  /**
   * PSW_EXPIRATION_NON_USERS and PSW_EXPIRATION_BAD_EMAILS put the offending list in {0}.
   */
  public static final String PSW_EXPIRATION_NON_USERS = "30.465";
  public static final String PSW_EXPIRATION_BAD_EMAILS = "30.466";
  
  // account locking settings sub resource
  public static final String ACCOUNT_LOCKING_INVALID_TIME_UNIT = "30.476";
  /**
   * {0} and {1} are the two valid policy values.
   */
  public static final String ACCOUNT_LOCKING_INVALID_POLICY = "30.477";

  // generic field and action selection
  public static final String INVALID_FIELD_SELECTION = "30.478";
  /**
   * The bundle copy of INVALID_ACTION_LIST_MESSAGE. Code that holds that constant gets the same
   * text without a lookup.
   */
  public static final String INVALID_ACTION_SELECTION = "30.479";
  
  // JMS Connection Alias Error Messages
  public static final String JMS_PRODUCER_CACHING_MODE_INVALID = "30.493";
  /**
   * Five arguments: the value received and four valid values.
   */
  public static final String JMS_MONITOR_WM_CONNECTION_FACTORY_INVALID = "30.494";
  /**
   * Maps to the shared private enabled-alias pattern, like the MQTT and messaging keys.
   */
  public static final String JMS_CANNOT_CHANGE_ENABLED_ALIAS = "30.495";
  
  // custom ports get resource ref object
  public static final String PORT_KEY_ALIAS_UNUPDATABLE = "30.483";
  /**
   * Three arguments: {0} the kind of store, {1} the name given, shown in parentheses, and {2} the
   * list of valid names.
   */
  public static final String PORT_KEYSTORE_NOTFOUND = "30.484";

  // resume update ports
  public static final String PORT_LISTNER_RESUME = "30.485";
  
  // forbidden custom ports field messages
  public static final String AUDIT_LOGGER_MESSAGE = "30.486";
  /**
   * Fixed text that does not name the package.
   */
  public static final String PORT_WRONG_PKG = "30.487";
  /**
   * {0} is the field and {1} the list of valid values.
   */
  public static final String PORT_INVALID_IDPROVIDER = "30.488";
  /**
   * {0} is the missing Kerberos data.
   */
  public static final String PORT_KBR_DATA_MISSING = "30.489";
  
  
  // basic custom ports validation checks
  public static final String PORT_NO_VALID_INPUT = "30.490";
  /**
   * {0} is the field whose value is missing.
   */
  public static final String PORT_NO_VALUE = "30.491";
  
  /**
   * {0} and {1} are the two fields that must be given together or not at all.
   */
  public static final String SERVER_CERTIFICATE_REQUIRED_FIELD_MISSING = "30.501";
  /**
   * The keystore, truststore and key-alias not-found keys take the name in {0} and the input field
   * in {1}.
   */
  public static final String SERVER_CERTIFICATE_KEYSTORE_NOTFOUND = "30.502";
  public static final String SERVER_CERTIFICATE_TRUSTSTORE_NOTFOUND = "30.503";
  public static final String SERVER_CERTIFICATE_KEYALIAS_NOTFOUND = "30.504";
  /**
   * The pattern starts with a space, so the output has a leading blank; {0} is the field.
   */
  public static final String SERVER_CERTIFICATE_INPUT_NULL = "30.505";
  /**
   * {0} is the field whose value is missing.
   */
  public static final String SERVER_CERTIFICATE_KEYALIAS_EMPTY = "30.506";
  /**
   * {0} is the field required for a PUT.
   */
  public static final String SERVER_CERTIFICATE_FIELD_MISSING = "30.507";  
  public static final String SERVER_CERTIFICATE_EMPTY_PATCH_REQUEST = "30.508";
  /**
   * PORT_NOT_SUSPENDED and PORT_ALREADY_SUSPENDED take the port in {0} and refuse a resume or a
   * suspend that would not change the state.
   */
  public static final String PORT_NOT_SUSPENDED = "30.509";
  public static final String PORT_ALREADY_SUSPENDED = "30.510";
  /**
   * {0} and {1} are the two fields; the first may not exceed the second.
   */
  public static final String PORT_MIN_GREATERTHAN_MAX = "30.511";
  public static final String PORT_DEL_PRIMARY = "30.512";
  
  // SFTP Server Component
  public static final String SFTP_INVALID_URL = "30.513";
  /**
   * "30.183" is the NO_PAYLOAD key, so this constant returns the general no-payload message, not a
   * text specific to SFTP.
   */
  public static final String SFTP_NO_PAYLOAD = "30.183";
  /**
   * The SFTP server and user alias keys take the alias in {0}.
   */
  public static final String SFTP_SERVER_ALIAS_DOES_NOT_EXIST = "30.515";
  public static final String SFTP_SERVER_ALIAS_ALREADY_EXIST = "30.516";
  public static final String SFTP_USER_ALIAS_DOES_NOT_EXIST = "30.517";
  public static final String SFTP_USER_ALIAS_ALREADY_EXIST = "30.518";
  
  // Universal Messaging Component
  public static final String MESSAGING_MISSING_PARAMETER = "30.519";
  /**
   * {0} is the parameter name; same text as JMS_MISSING_PARAMETER.
   */
  public static final String MESSAGING_REGEX = "30.520";
  /**
   * The BASIC, SSL and encryption missing-parameter keys are fixed texts that each list the
   * parameters their mode requires.
   */
  public static final String MESSAGING_BROKER_BASIC_AUTH_MISSING_PARAMETER = "30.521";
  public static final String MESSAGING_BROKER_SSL_AUTH_MISSING_PARAMETER = "30.522";
  public static final String MESSAGING_BROKER_ENCRYPTED_MISSING_PARAMETER = "30.523";
  /**
   * Maps to the shared private enabled-alias pattern.
   */
  public static final String MESSAGING_CANNOT_CHANGE_ENABLED_ALIAS = "30.524";
  /**
   * {0} is the parameter name.
   */
  public static final String MESSAGING_NON_NEGATIVE = "30.525";
  /**
   * Fixed text: -1 means unlimited, and 0 and positive integers are also accepted.
   */
  public static final String MESSAGING_CSQSIZE_INVALID = "30.526";
  /**
   * {0} to {2} are the three allowed clientAuth values.
   */
  public static final String MESSAGING_CLIENT_AUTH_INVALID = "30.528";
  /**
   * The escaped quotes print "BASIC" with literal double quotes.
   */
  public static final String MESSAGING_USERNAME_PASSWORD_MISSING = "30.529";  
  /**
   * {0} and {1} are the two allowed logging types.
   */
  public static final String MESSAGING_LOGGING_TYPE_INVALID = "30.530";
  /**
   * Four arguments: the action received and three valid actions.
   */
  public static final String MESSAGING_BAD_ACTION = "30.531";
  /**
   * Three arguments: the type received and two valid types.
   */
  public static final String MESSAGING_TYPE_INVALID = "30.532";
  /**
   * The truststore, encrypted and truststoreType keys for SSL are fixed texts with "SSL" in
   * literal double quotes.
   */
  public static final String MESSAGING_TRUSTSTORE_MISSING_SSL = "30.533";
  public static final String MESSAGING_ENCRYPTED_SSL_INVALID = "30.534";
  public static final String MESSAGING_TRUSTSTORETYPE_MISSING_SSL = "30.535";
  /**
   * {0} is the keystoreType received and {1} the valid types.
   */
  public static final String MESSAGING_BROKER_KEYSTORETYPE_INVALID = "30.536";
  
  // Trigger
  public static final String JMS_TRIGGER_BAD_ACTION = "30.537";
  /**
   * Fixed text: a JMS trigger can be suspended only when enabled and connected to an active
   * broker.
   */
  public static final String JMS_TRIGGER_CANNOT_SUSPEND = "30.538";
  /**
   * Four arguments: the triggerType received and three valid types.
   */
  public static final String JMS_TRIGGER_BAD_TYPE = "30.539";
  /**
   * TRIGGER_BAD_ACTION and TRIGGER_BAD_STATE each take the value received and two valid values.
   */
  public static final String TRIGGER_BAD_ACTION = "30.540";
  public static final String TRIGGER_BAD_STATE = "30.541";
  /**
   * Four arguments: {0} the action received, and {1} to {3} the valid actions.
   */
  public static final String MQTT_TRIGGER_BAD_ACTION = "30.542";
  
  // Universal Messaging error
  public static final String MESSAGING_CERTIFICATE_BASED_INVALID_REALMURL = "30.543";
  
  
  /**
   * {0} names the port the package was given for.
   */
  public static final String EGPORT_WRONG_PKG = "30.600";
  /**
   * Fixed text for a URL that does not match an Enterprise Gateway port resource.
   */
  public static final String EGPORT_INVALID_URL = "30.601";
  /**
   * EGPORT_EMPTY_EXTERNAL_PORT and EGPORT_EMPTY_REG_PORT are fixed texts, one for each port of the
   * pair.
   */
  public static final String EGPORT_EMPTY_EXTERNAL_PORT = "30.602";
  public static final String EGPORT_EMPTY_REG_PORT = "30.603";
  /**
   * Fixed text that does not name the alias, unlike EGPORT_ALREADY_EXIST, which takes it in {0}.
   */
  public static final String EGPORT_NOT_EXIST = "30.604";
  public static final String EGPORT_ALREADY_EXIST = "30.605";
  /**
   * {0} is the field and {1} the port it belongs to.
   */
  public static final String EGPORT_NO_VALUE = "30.606";
  /**
   * Same text as FTP_PORT_INVALID_VALUE: {0} is the field and {1} the maximum, which is
   * locale-grouped if passed as a Number.
   */
  public static final String EGPORT_FIELD_INVALID_VALUE = "30.607";
  /**
   * {0} names the port for which keyStore is null.
   */
  public static final String EGPORT_KEYSTORE_NULL = "30.608";
  /**
   * Four arguments: {0} the kind of store, {1} the name given, {2} the port, and {3} the list of
   * valid names.
   */
  public static final String EGPORT_KEYSTORE_NOTFOUND = "30.609";
  /**
   * {0} is the field and {1} the list of accepted values.
   */
  public static final String EGPORT_WRONG_TLS_TSTORE_SETTING = "30.610";
  /**
   * EGPORT_PKG_NOT_SAME and EGPORT_PORT_NUM_EQUAL are fixed texts tying the external and
   * registration ports together.
   */
  public static final String EGPORT_PKG_NOT_SAME = "30.612";
  public static final String EGPORT_PORT_NUM_EQUAL = "30.613";
  /**
   * {0} is the kind of HTTP port and {1} the allowed clientAuth values.
   */
  public static final String EGPORT_HTTP_WRONG_CLIENT_AUTH = "30.614";
  public static final String EGPORT_EMPTY_PATCH_PAYLOAD  = "30.615";
  /**
   * Same text as FTP_DISABLED_PKD: {0} is the disabled package and {1} what it cannot be
   * associated with.
   */
  public static final String EGPORT_DISABLED_PKD  = "30.625";
  public static final String EGPORT_INVALID_PORT  = "30.626";
  
  /**
   * The internal-server-port keys mirror the Enterprise Gateway ones: a fixed invalid-URL text and
   * a fixed empty-patch text.
   */
  public static final String INTERNAL_SERVER_PORT_INVALID_URL = "30.611";
  public static final String INTERNAL_SERVER_PORT_EMPTY_PATCH_PAYLOAD  = "30.616";
  
  
  /**
   * {0} is the alias; this is the internal-port counterpart of PORT_BAD_ALIAS.
   */
  public static final String INTERNAL_SERVER_PORT_BAD_ALIAS = "30.617";
  
  // ACL Error Messages
  public static final String ACL_NOT_FOUND = "30.725";
  /**
   * {0} is the ACL name that already exists.
   */
  public static final String ACL_ALREADY_EXISTS = "30.726";
  /**
   * ACL_CREATE_FAILED, ACL_DELETE_FAILED, ACL_PATCH_FAILED and ACL_REPLACE_FAILED all take the ACL
   * in {0} and the cause in {1}.
   */
  public static final String ACL_CREATE_FAILED = "30.727";
  public static final String ACL_DELETE_FAILED = "30.728";
  public static final String ACL_PATCH_FAILED = "30.729";
  public static final String ACL_ALLOW_MUST_BE_STRING_ARRAY = "30.730";
  public static final String ACL_DENY_MUST_BE_STRING_ARRAY = "30.731";
  /**
   * Same text as USER_GROUP_NOT_FOUND; {0} is the list of groups.
   */
  public static final String ACL_GROUP_NOT_FOUND = "30.732";
  /**
   * {0} is the ACL; the cause Not allowed is fixed text.
   */
  public static final String ACL_NOT_DELETABLE = "30.733";
  /**
   * The 256-character limit is fixed text; GROUP_NAME_TOO_LONG states the same limit for groups.
   */
  public static final String ACL_NAME_TOO_LONG = "30.734";
  /**
   * Fixed text using the same typographic-quote escapes as the allow and deny keys.
   */
  public static final String ACL_PAYLOAD_REQUIRED = "30.735";
  public static final String ACL_REPLACE_FAILED = "30.736";
  
  // Statistics Data Collector
  public static final String LUCENE_CONFIG_LOADING_FAILED = "30.630";
  /**
   * The Statistics Data Collector failure keys take the detail in {0}; some patterns put no space
   * after Details:, so a separator is part of the argument there.
   */
  public static final String LUCENE_CONFIG_WRITING_FAILED = "30.631";
  /**
   * Fixed text for a request with no body.
   */
  public static final String EMPTY_REQUEST="30.632";
  public static final String LUCENE_CONFIG_RESTORE_FAILED = "30.633";
  public static final String LUCENE_MODULE_RESTART_FAILED = "30.634";
  /**
   * {0} is the variable given and {1} the list of valid variables.
   */
  public static final String LUCENE_CONFIG_INVALID_VARS = "30.635";
  /**
   * {0} is the variable missing from a PUT.
   */
  public static final String LUCENE_CONFIG_MISSING_VARS = "30.636";
  /**
   * {0} is the variable that is null.
   */
  public static final String LUCENE_CONFIG_NULL_VARS = "30.637";
  /**
   * The pattern begins with a space; {0} is the action, and the valid actions are fixed text.
   */
  public static final String LUCENE_CONFIG_INVALID_ACTION = "30.638";
  /**
   * Fixed text for a restart while the module is disabled.
   */
  public static final String LUCENE_DISABLED= "30.639";
  
  
  
  // group admin component
  public static final String GROUP_NOT_FOUND = "30.700";
  /**
   * Fixed text that does not name the group, unlike GROUP_NOT_FOUND.
   */
  public static final String GROUP_NAME_NOT_VALID = "30.701";
  /**
   * Same layout as USER_GROUP_NOT_FOUND, with the missing users in {0}.
   */
  public static final String GROUP_USER_NOT_FOUND = "30.702";
  /**
   * {0} is the group that already exists.
   */
  public static final String GROUP_ALREADY_EXISTS = "30.703";
  /**
   * GROUP_CREATE_FAILED, GROUP_DELETE_FAILED and GROUP_PATCH_FAILED take the group in {0} and the
   * cause in {1}.
   */
  public static final String GROUP_CREATE_FAILED = "30.704";
  /**
   * {0} is the group name longer than 256 characters.
   */
  public static final String GROUP_NAME_TOO_LONG = "30.705";
  public static final String GROUP_DELETE_FAILED = "30.706";
  public static final String GROUP_PATCH_FAILED = "30.707";
  /**
   * GROUP_PAYLOAD_REQUIRED and GROUP_USERS_MUST_BE_STRING_ARRAY are fixed texts about the users
   * list.
   */
  public static final String GROUP_PAYLOAD_REQUIRED = "30.708";
  public static final String GROUP_USERS_MUST_BE_STRING_ARRAY = "30.709";
  /**
   * Has no placeholder and ends with a colon and a space, so the caller appends the removed
   * parameter names after the formatted text.
   */
  public static final String EXTENDED_SETTING_REMOVED_PARM_MESSAGE = "30.710";

  
  /**
   * {0} is the field. The text gives -1 as unlimited and -2 as a pointer to the global expiration
   * setting.
   */
  public static final String OAUTH_CLIENT_REG_TOKENLIFETIME = "30.711";

  /**
   * {0} is the field. Here -1 means unlimited refreshes and 0 means any refresh is denied.
   */
  public static final String OAUTH_CLIENT_REG_REFRESHCOUNT = "30.712";
  /**
   * Fixed text listing the four grant types.
   */
  public static final String OAUTH_CLIENT_REG_GRANT = "30.713";

  // SAML Issuer error messages
  public static final String SAML_ISSUER_NOT_FOUND = "30.781";
  /**
   * SAML_ISSUER_NOT_FOUND and SAML_ISSUER_ALREADY_EXISTS take the issuer in {0}.
   */
  public static final String SAML_ISSUER_ALREADY_EXISTS = "30.782";
  /**
   * {0} is the truststore alias given and {1} the list of existing aliases.
   */
  public static final String SAML_TRUSTSTORE_INVALID = "30.783";
  /**
   * The text places {1}, the certificate alias, before {0}, the truststore alias, so the arguments
   * go truststore first: ts1 and c1 give "The certificateAlias c1 is not associated with the
   * truststoreAlias ts1."
   */
  public static final String SAML_CERTIFICATE_INVALID = "30.784";
  
  // EG Mobile Configuration
  public static final String EG_MOBILE_APP_CONFIG_SAVED = "30.761";
  /**
   * {0} is the filter or filters that were not recognized.
   */
  public static final String EG_INVALID_FILTER = "30.762";
  /**
   * {0} is the field that is null.
   */
  public static final String EG_CAN_NOT_BE_NULL = "30.763";
  /**
   * Three arguments, the field in literal double quotes then the low and high bounds; Integer
   * bounds are locale-grouped by MessageFormat.
   */
  public static final String EG_ERROR_NOT_IN_RANGE = "30.764";
  /**
   * Fixed text naming the two injection protections, at least one of which must be enabled.
   */
  public static final String EG_SQL_FILTER_DB_OR_STANDARD_INJECTION_REQUIRED = "30.765";
  /**
   * Fixed text with filters in literal double quotes.
   */
  public static final String EG_INVALID_FILTERS_VAL = "30.766";
  /**
   * {0} is the IP that is not in the denied list.
   */
  public static final String EG_INVALID_DENIED_IP = "30.767";
  /**
   * {0} is the external authorization server alias that is already registered.
   */
  public static final String EXTERNAL_SERVER_REGISTERED = "30.627";
  /**
   * Fixed text that does not name the server.
   */
  public static final String EXTERNAL_SERVER_NOT_FOUND = "30.628";
  
  /**
   * {0} is the scope, after the fixed words Scope cannot be found.
   */
  public static final String SCOPE_NOT_FOUND = "30.629";
  
  // refresh Token
  public static final String REFRESH_TOKEN_NOT_FOUND = "30.789";
  /**
   * SCOPE_CLIENT_FORMAT and SCOPE_CLIENT_VERSION are fixed texts that both show the
   * clientName(version) form.
   */
  public static final String SCOPE_CLIENT_FORMAT = "30.790";
  
  
  /**
   * Fixed text for an accessTokenId that was not found.
   */
  public static final String ACCESS_TOKEN_NOT_FOUND = "30.791";
  public static final String SCOPE_CLIENT_VERSION = "30.792";
  /**
   * {0} is the client name and {1} its version, which the pattern wraps in parentheses with no
   * space: app and 2 give "The client app(2) is not associated with a scope."
   */
  public static final String SCOPE_CLIENT_ASSOCIATED = "30.793";
  /**
   * {0} is the scope name, in parentheses.
   */
  public static final String SCOPE_DUPLICATE = "30.794";
  /**
   * Fixed text requiring urlPath or portList.
   */
  public static final String MISSING_URLPATH_AND_PORT = "30.795";
  /**
   * {0} is the alias, appended after the sentence with one space.
   */
  public static final String URLPATH_NULL_INPUT= "30.796";
  public static final String INVALID_ALIAS_NAME= "30.797";
  public static final String INVALID_ASSOCIATION_VALUE = "30.798";
  /**
   * URL_ALIAS_NOT_FOUND and URL_ALIAS_ALREADY_EXIST take the alias in {0}.
   */
  public static final String URL_ALIAS_NOT_FOUND = "30.799";
  public static final String URL_ALIAS_ALREADY_EXIST = "30.800";
  
  /**
   * FTP_SERVER_ALIAS_DOES_NOT_EXIST and FTP_SERVER_ALIAS_ALREADY_EXIST take the port alias in {0}.
   */
  public static final String FTP_SERVER_ALIAS_DOES_NOT_EXIST = "30.802";
  /**
   * Also "30.183", so it returns the general no-payload text shared with NO_PAYLOAD and
   * SFTP_NO_PAYLOAD.
   */
  public static final String FTP_NO_PAYLOAD = "30.183";
  public static final String FTP_SERVER_ALIAS_ALREADY_EXIST = "30.804";
  /**
   * Three arguments: the field and two allowed values.
   */
  public static final String NOT_ONE_OF_TWO_VALUES = "30.805";
  /**
   * Same text as EGPORT_FIELD_INVALID_VALUE.
   */
  public static final String FTP_PORT_INVALID_VALUE = "30.806";
  /**
   * Same text as EGPORT_DISABLED_PKD.
   */
  public static final String FTP_DISABLED_PKD = "30.807";
  
  /**
   * PORT_UPDATE_PRIMARY and PORT_UPDATE_DISABLED are fixed texts about when a port's configuration
   * cannot be changed.
   */
  public static final String PORT_UPDATE_PRIMARY = "30.808";
  public static final String PORT_UPDATE_DISABLED = "30.809";

  /**
   * Fixed text, like EGPORT_KEYSTORE_NULL but without naming a port.
   */
  public static final String FTP_KEYSTORE_NULL = "30.810";
  /**
   * Two arguments: the kind of store and the name given, shown in parentheses.
   */
  public static final String FTP_KEYSTORE_NOTFOUND = "30.811";
  
  // Node access control
  public static final String NODE_PERMISSION_ACL_NOT_FOUND = "30.751";
  /**
   * {0} is the ACL that cannot be combined with the inherited flag.
   */
  public static final String NODE_NO_INHERIT_EXPLICIT_ACL = "30.752";
  public static final String NODE_INHERIT_NULL_ACL = "30.753";
  /**
   * {0} names where the null inherited flag appeared.
   */
  public static final String NODE_INHERIT_NULL = "30.754";
  /**
   * Fixed text for a null check-internal-ACLs flag.
   */
  public static final String NODE_CHECK_ACL_NULL = "30.755";
  /**
   * {0} is the node that was not found.
   */
  public static final String NODE_NOT_FOUND = "30.750";
  /**
   * Fixed text; the [,] in it is plain text to MessageFormat.
   */
  public static final String INVALID_TAG = "30.756";
  /**
   * {0} is the item whose update is not supported.
   */
  public static final String CAN_NOT_UPDATE_NAMESPACE = "30.758";
  public static final String PACKAGE_NOT_SUPPORTED = "30.759";
  /**
   * {0} is the value given; Since appears in literal double quotes.
   */
  public static final String INVALID_SINCE = "30.760";

  // Package lookup
  public static final String INVALID_PACKAGE = "30.850";
  
  // Updating package properties
  public static final String PACKAGE_PROPS_DUPLICATE_KEY = "30.851";
  /**
   * PACKAGE_PROPS_PROJECT_ID and PACKAGE_PROPS_NULL_EMPTY are fixed texts about extended package
   * property keys.
   */
  public static final String PACKAGE_PROPS_PROJECT_ID = "30.852";
  public static final String PACKAGE_PROPS_NULL_EMPTY = "30.853" ;
  /**
   * Three arguments: the field, the value given, and the valid values.
   */
  public static final String INVALID_PROPS_VALUE = "30.854";
  public static final String INVALID_PROPS_FORMAT = "30.855";
  
  // Assets
  public static final String INVALID_ASSET_TYPE = "30.856";
  /**
   * {0} is the asset that does not exist.
   */
  public static final String INVALID_ASSET_NAME = "30.857";
  
  //DashBoard Debug logging
  public static final String DASHBOARD_DEBUG = "30.858";
  
 // GRPC API
  public static final String GRPC_CHANNEL_NOT_FOUND = "30.901";
  /**
   * {0} is the provider descriptor that was not found.
   */
  public static final String GRPC_PROVIDER_DESCRIPTOR_NOT_FOUND = "30.902";
  /**
   * {0} is the channel that is enabled.
   */
  public static final String GRPC_CHANNEL_PORT_CHANGE_ERROR = "30.903";
  /**
   * "30.312" is the QUIESCE_BAD_ACTION key, so this returns "Invalid {0}: {1}. Valid values are
   * {2} and {3}." and needs four arguments.
   */
  public static final String GRPC_CHANNEL_BADACTION = "30.312";
  /**
   * Same "30.312" key as the line above and QUIESCE_BAD_ACTION, so all three share one
   * four-argument text.
   */
  public static final String GRPC_PROVIDER_DESCRIPTOR_BADACTION  = "30.312";
  /**
   * {0} is the parameter that must be a non-empty String.
   */
  public static final String GRPC_CHANNEL_EMPTY_STRING_PARAM = "30.906";
  /**
   * The gRPC keystore, key alias and truststore keys each take the name given in {0}.
   */
  public static final String GRPC_CHANNEL_KEYSTORE_INVALID = "30.907";
  public static final String GRPC_CHANNEL_KEYALIAS_INVALID = "30.908";
  public static final String GRPC_CHANNEL_TRUSTSTORE_INVALID = "30.909";
  //PACKAGES_APIs
  public static final String PKG_APIS_INVALID_URL = "30.921";
  /**
   * Fixed text for an empty list.
   */
  public static final String PKG_LIST_EMPTY_EXCLUDING_WM_PKGS = "30.922";
  
  /**
   * {0} is the unknown names and {1} the allowed ones.
   */
  public static final String UNKNOWN_PARAMETER_OR_ELEMENT  = "30.9995";

  /**
   * {0} is the field and {1} the regular expression. Because the expression is an argument, braces
   * in it such as [a-z]{1,8} print literally instead of being parsed as a placeholder.
   */
  public static final String NO_MATCH = "30.9996";
  /**
   * {0} is the field and {1} the allowed values as one string.
   */
  public static final String INVALID_VALUE = "30.9997";
  /**
   * Wraps any detail in {0} after a fixed arrow prefix.
   */
  public static final String EXCEPTION = "30.9998";
  /**
   * Pass-through pattern: the result is just the text of {0}. Braces or apostrophes in that text
   * are safe, because they arrive as an argument and are not parsed.
   */
  public static final String MESSAGE = "30.9999";
   
  // Dependencies
  public static final String EITHER_HOSTLIST_OR_SERVICE = "30.923";
  /**
   * {0} is the name that does not exist.
   */
  public static final String SERVICE_NOT_EXIST = "30.924";
  /**
   * Fixed text: pollingIntervalInSec must be 0 or more.
   */
  public static final String POLLING_INTERVAL_INVALID = "30.925";
  /**
   * {0} is the property that is null or empty.
   */
  public static final String PROPERTY_NULL_EMPTY = "30.926";
  
  /**
   * {0} is the service whose dependencies failed.
   */
  public static final String SERVICE_UNRESOLVED_DEPENDENCIES_ERROR = "30.927";
  
  /**
   * {0} is the field that is empty or contains only whitespace.
   */
  public static final String STRING_EMPTY_OR_WHITESPACE = "30.928";
  
  //Reverse Gateway
  public static final String REVERSE_GATEWAY_NO_LICENSE = "30.929";
  
  //Streaming Connection Alias Component Error Messages
  public static final String STREAMING_CONNECTION_ALIAS_BAD_ACTION = "30.930";
  /**
   * Despite its name, this key does not use the shared enabled-alias pattern; its own text refers
   * to delete and takes only the alias in {0}.
   */
  public static final String STREAMING_CONNECTION_ALIAS_CANNOT_CHANGE_ENABLED_ALIAS = "30.931";
  /**
   * STREAMING_CONNECTION_ALIAS_CREATED and STREAMING_CONNECTION_ALIAS_UPDATED print {0} followed
   * by a fixed verb, so the caller supplies the whole subject phrase.
   */
  public static final String STREAMING_CONNECTION_ALIAS_CREATED = "30.932";
  public static final String STREAMING_CONNECTION_ALIAS_UPDATED = "30.934";
  /**
   * STREAMING_CONNECTION_ENABLED_STARTED and STREAMING_CONNECTION_ALIAS_DISABLED_STOPPED follow
   * the same subject-first layout.
   */
  public static final String STREAMING_CONNECTION_ENABLED_STARTED = "30.935";
  public static final String STREAMING_CONNECTION_ALIAS_DISABLED_STOPPED = "30.936";

  //Streaming Component Error Messages
  public static final String STREAMING_EVENT_SOURCE_CREATED = "30.937";
  /**
   * {0} is the reference ID of the event specification.
   */
  public static final String STREAMING_EVENT_SOURCE_UPDATED = "30.938";

  // Streaming Trigger messages
  public static final String STREAMING_TRIGGERS_BAD_ACTION = "30.939";
  /**
   * {0} is the trigger name taken from the URL.
   */
  public static final String STREAMING_TRIGGER_DATA_NOT_FOUND_BAD_TRIGGER_NAME = "30.940";
  
  
  /**
   * The trigger success keys put Trigger before {0}, unlike the connection alias keys, where the
   * caller supplies the subject.
   */
  public static final String STREAMING_TRIGGER_CREATED = "30.941";
  public static final String STREAMING_TRIGGER_DISABLED = "30.942";
  public static final String STREAMING_TRIGGER_ENABLED = "30.943";
  public static final String STREAMING_TRIGGER_SUSPENDED = "30.944";
  /**
   * {0} is the trigger; the text states that only an enabled, running trigger can be suspended.
   */
  public static final String STREAMING_TRIGGER_CANNOT_BE_SUSPENDED = "30.945";
  
  /**
   * {0} is the package name, like BAD_PKG_NAME but with a fixed prefix about the connection alias.
   */
  public static final String BAD_PKG_NAME_STREAMING_CONNECTION_ALIAS = "30.946";
  
  // Cloud Synchronization Component
  public static final String RETRY_PROVISIONING_ERROR = "30.947";
  /**
   * Fixed text stating that synchronization or provisioning is already running.
   */
  public static final String SYNCHRONIZATION_PROVISIONING_IS_IN_PROGRESS = "30.948";
  /**
   * {0} is the error detail after the fixed prefix.
   */
  public static final String ERROR_EDGE_SERVER_SYNC_IN_PROGRESS = "30.949";
  /**
   * Fixed text for a missing agent manifest.
   */
  public static final String NO_AGENT_MANIFEST = "30.950";
  /**
   * Fixed text for cloud synchronization being turned off.
   */
  public static final String CLOUD_SYNCHRONIZATION_DISABLED = "30.951";
  /**
   * The text starts in lower case with no subject, so the caller puts the restricted item in front
   * of it.
   */
  public static final String SECURITY_RESTRICTION = "30.952";
  public static final String AGENTIDS_MISSING = "30.953";
  /**
   * Fixed text for a full job queue.
   */
  public static final String SYNC_JOB_FULL = "30.954";
  /**
   * The four MSR license keys ("30.955" to "30.958") are fixed texts that end like
   * HEALTH_INDICATOR_NO_MICROSERVICESLIC.
   */
  public static final String HEALTH_INDICATOR_UNABLE_TO_PARSE_MSR_LIC =  "30.955";
  public static final String HEALTH_INDICATOR_NO_MSR_LIC_INFO =  "30.956";
  public static final String HEALTH_INDICATOR_MSR_LIC_SIG_MISMATCH =  "30.957";
  public static final String HEALTH_INDICATOR_MSR_LIC_EXPIRED =  "30.958";

  /**
   * {0} is the node that already exists.
   */
  public static final String REF_DATA_NODE_EXISTS =  "30.959";
  public static final String GIT_SAVE_FAILED = "30.960";

  // Keys that occur twice keep the later entry's message.
  static final Object[][] contents = {
/* Routing file and request errors */
    {ROUTING_FILE_NOT_FOUND, "{0} not found. Cannot initialize the administrative API for {1}."},
    {ROUTING_FILE_INVALID, "{0} content is invalid. Coder returned null. Cannot initialize the administrative API for {1}."},
    {ROUTING_FILE_NORESOURCES, "{0} does not contain a set of resources. Cannot initialize the administrative API for {1}."},
    {ROUTING_FILE_BADMETHOD, "{0} contains an unsupported HTTP method: {1} in {2}.{3}."},
    {PARAM_REQD, "{0} is required."},
    {BAD_METHOD, "The request uses an unsupported HTTP method: {0}."},
    {BAD_URL, "The URL \"{0}\" does not identify a known resource operation."},
    {BAD_URL_METHOD, "The {0} method is not allowed for the request URL."},
    {URL_EMPTY_VAR, "The urlTemplate for {0}.{1} contains 0-length variable: {2}"},
    {DUPLICATE_RESOP, "ERROR: The Admin API routing file contains a duplicate. Both {0} and {1} have a method of {2} and logically identical URLs."},
    {ADMIN_EXCEPTION, "An exception was encountered while processing an administrative request. See the error log for details: {0}"},
    {BAD_READONLY_GRP, "{0} is set to {1}, but that user group does not exist."},
    {RESOURCE_NOT_FOUND, "Resource not found."},
    {API_NOT_FOUND, "Requested product API has not been initialized: {0}"},
    {SWAGGER_BAD_DEFAULT_TYPE, "WARNING: Default value for {0}.{1} is {2}, which does not conform to its type: {3}. There is a possible inaccuracy in the generated Swagger."},

/* Security related messages */
    {NOT_AN_ADMIN, "Only administrators may issue POST, PUT, PATCH or DELETE requests to the Administrator API."},
    {NOT_A_READONLY_ADMIN, "Only administrators and read-only administrators may issue GET requests to the Administrator API."},
    {NOT_LOGGED_IN, "You must provide credentials to access the Administrator API."},
    {BAD_READONLY_ACL, "{0} is set to {1}, but that ACL does not exist."},
    {MIGRATE_READONLY, "All members of the {0} user group have been migrated to the {1} user group. Members of this group will continue to have read-only access to the Administrator API."},
    {API_NOTPRESENT, "The administrative API for {0} is not present."},
    {MSGKEY_BAD_ENUM_TYPE, "WARNING: {0} in {1} has an invalid datatype: {2}. The enum property of this field in the generated Swagger is inaccurate."},
    {MSGKEY_BAD_ENUM_VAL, "WARNING: The valid values defined for {0} in {1} do not conform to the field's datatype: {2}. The enum property of this field in the generated Swagger is inaccurate."},
    {PARAM_DECODING_ERR, "The value {0} in the URL could not be decoded. It contains an invalid escape sequence."},
    {PARAM_MUST_BE_STRING, "The value of the parameter {0} must be a string."},
    {API_INIT_ERROR, "Error initializing the {0} API. Class={1}, Method={2}"},

/* admin-api-defs.xml issues - warnings */
    {SWAGGER_BAD_DISCRIMINATOR_MAPPING, "WARNING: The discriminatorMapping property for {0} contains a malformed mapping: {1}. Omitting this from the generated Swagger."},
    {SWAGGER_BAD_DISCRIMINATOR_MAPPING_REF, "WARNING: The {0} field''s discriminatorMapping property contains the reference {1} but the oneOf property does not. Omitting this from the generated Swagger."},
    {SWAGGER_BAD_ONE_OF_REF, "WARNING: The {0} field''s oneOf property contains refers to a class that is not found: {1}"},
    {SWAGGER_BAD_RESOP_OUT, "WARNING: The ResourceOperation annotation for {0}, {1} refers to a class that is not found: {2}"},

/* regfile loading errors */
    {REGFILE_NO_APIS, "The {0} file contains no APIs."},
    {REGFILE_EMPTY, "The {0} file is empty."},
    {REGFILE_MISSING, "The {0} file is not found or cannot be read."},

/* config change errors */
    {CONFIG_CHANGE_ATTEMPT, "A configuration change was requested: {0} {1}"},
    {CONFIG_CHANGE_SUCCESS, "Configuration change for {0} {1} succeeded. Payload: {2}"},
    {CONFIG_CHANGE_FAILURE, "Configuration change for {0} {1} failed. Payload: {2}"},

/* Cache Manager validation strings */
    {CACHEMGR_BADACTION, "Invalid {0}: {1}. Valid values are {2}, {3} and {4}."},
    {NOT_NON_NEGATIVE_INTEGER, "{0} must be a non-negative integer."},

    //JDBC Pools
    {JDBCPOOL_MIN_MAX_CONN, "minConnections must be less than or equal to maxConnections."},
    {JDBCPOOL_THRESHOLD, "The poolThresholdPercentage must result in a number of connections that is greater than minConnections and less than or equal to maxConnections."},
    {JDBCPOOL_WAITING_THREADS, "Pool Waiting Thread Threshold Count, {0}, must be a non-negative integer."},
    {REQUIRED_FIELD_MISSING, " Missing required field: {0}."},

    // Cluster Admin Component
    {CLUSTER_INPUT_INVALID, "{0}: invalid input"},
    {CLUSTER_EMPTY_PATCH_PAYLOAD, "Empty patch request to update cluster settings"},
    {CLUSTER_PATCH_FAILED, "Cluster settings not found. Use the 'PUT /admin/cluster' endpoint to create a cluster"},
    {INVALID_PATCH_PAYLOAD, "Required parameters to update the cluster settings are missing."},

//JDBC Pools Admin Component
    {JDBCPOOL_THRESHOLD_PERCENT, "Failed to set poolThresholdPercentage as {0} %. poolThresholdPercentage must be an integer between 0 and 100."},
    {JDBCPOOL_DBURL_INVALID,"Invalid url specified for the JDBC driver {0}. Sample URL for {0} is {1}"},
    {JDBCPOOL_DUPLICATE,"Pool alias name {0} already exists."},
    {JDBCPOOL_UPDATE_ALIAS_UID_PSW_MISSING,"Update to driver used by JDBC connection pool failed. When old driver is the Embedded Database Driver, request must include uid and password fields."},
    {JDBCPOOL_ACTION_INVALID,"Action parameter {0} is invalid for JDBC connection pool. Valid action is {1}."},
    {JDBCPOOL_FIELDS_NOT_UPDATABLE,"The {0} value cannot be modified for the Embedded Database Pool. Only the following fields can be updated: {1}."},

//JDBCFunction Admin Component.
    {JDBCFUNCTION_INVALID_POOLALIAS,"Failed to update. Embedded Database Pool only can be used for functional aliases ISInternal and Xref."},
    {JDBCFUNCTION_POOLALIAS_NOT_EXIST,"Pool alias {0} does not exist."},
    {NOT_AN_INTEGER, "{0} must be an integer."},
    {NOT_POSITIVE_INTEGER, "{0} must be a positive integer."},
    {NOT_A_FLOAT, "{0} must be a float."},
    {NOT_POSITIVE_FLOAT, "{0} must be a positive float."},
    {INTEGER_NOT_IN_RANGE, "{0} must be between {1} and {2}."},
    {CONTAINS_NON_ASCII_CHARS, "{0} must contain only ASCII characters."},

    // Cache
    {CACHE_INVALID_NAME, "The cache name contains one or more of the following disallowed characters: ?[]/\\=+<>:;\",*|^@"},
    {CACHE_CLUSTER_MAX_REQD, "The {0} cache is distributed. {1} is required and must be a positive integer."},
    {CACHE_CLUSTER_BAD_PERSIST, "The {0} cache is distributed. Both {1} and {2} must be {3}."},
    {CACHE_OVERFLOW_PERSIST, "Either {0} or {1} may be {3} but not both."},
    {CACHE_NOT_FOUND, "There is no cache named {0} in the {1} cache manager."},
    {JDBCFUNCTION_DUPLICATE,"Functional alias {0} already exists."},
    {JDBCFUNCTION_FIELDS_NOT_UPDATABLE,"{0} is not updatable. Only failFastMode and pool can be updated."},
    {NOT_ONE_OF_FOUR_VALUES, "{0} must be one of {1}, {2}, {3} or {4}."},
    {JDBCFUNCTION_ACTION_FAIL,"Restart of JDBC function {0} failed. Function does not have an associated pool alias."},
    {JDBCFUNCTION_PARM_ACTIVE,"Field {0} value must be \"{1}\" or \"{2}\" in String format."},
    {JDBCFUNCTION_ACTION_INVALID,"The action parameter value is invalid for the JDBC function. Valid actions are: test, restart."},

//JDBCDriver Admin Component.
    {JDBCDRIVER_DUPLICATE,"Driver alias {0} already exists."},
    {JDBCDRIVER_MODIFIED_SUCCESS,"JDBC driver alias {0} updated. Restart all affected functions for the updated settings to take effect."},
    {JDBCPOOL_MODIFIED_SUCCESS,"JDBC connection pool alias {0} updated. Restart Integration Server for the changes to take effect."},  
    {JDBCFUNCTION_MODIFIED_SUCCESS,"Functional alias {0} updated. Restart Integration Server for the changes to take effect."},

    {SWAGGER_BADPORT, "Invalid port. Must be an integer."},
    
    // AuditLogger Component
    {AUDIT_LOGGER_ADD_NOT_SUPPORTED, "Creating a new Audit Logger is not supported."},
    {AUDIT_LOGGER_MESSAGE, "Note that the following fields cannot be updated for {0}: {1}"},
    {AUDIT_LOGGER_DELETE_NOT_SUPPORTED, "Deleting an Audit Logger is not supported."},
    {NO_PAYLOAD, "No JSON payload for operation. JSON payload is required."},

    // Journal Logging Component
    {JOURNAL_LOGGER_BAD_FACILITY_CODE, "Invalid Journal Logger facility code  {0} for facility {1}."},
    {JOURNAL_LOGGER_BAD_COMPONENT_CODE, "Invalid Journal Logger component code {0}."},
    {JOURNAL_LOGGER_BAD_LOG_THRESHOLD , "Invalid Journal Logger log threshold specified, {0}, for logging component {1}, code {2}. Please input Off, Fatal, Error, Warn, Info, Debug or Trace "},
    {JOURNAL_LOGGER_RESOURCE_NAME_MISMATCH, "Journal Logger resource name {0}, does not match payload name, {1}."},
    {JOURNAL_NO_VALID_INPUT,"No valid input provided. Please provide threshold for the {0} and/or facilities under {1} you would like to update."},
    {JOURNAL_INVALID_NAME,"The component name {0} provided is not valid."},

    //Audit Logger
    { AUDIT_LOGGER_NOT_AVAILABLE,"Logger {0} is not a valid audit logger name."},
    { AUDIT_LOGGER_ACTION_MISSING,"Action URL value parameter missing for Logger, {0}."}, 
    { AUDIT_LOGGER_ACTION_INVALID,"Action parameter value in URL ( {0} ) is invalid for logger {1}. Specify {2} or {3} for the action parameter value."},  
    { AUDIT_LOGGER_NOT_BOOLEAN,"Field {0} value must be {1} or {2}."},
    { AUDIT_LOGGER_NOT_NUMERIC,"Field {0} value must be positive integer; found {1}."}, 
    { AUDIT_LOGGER_QUEUETYPE_INVALID,"Field {0} value must be {1} or {2}."},
    { AUDIT_LOGGER_INVALID_CATEGORY,"Security category {0} is invalid."},
    {AUDIT_LOGGER_NO_VALID_INPUT,"No valid input was provided."},
    {AUDIT_LOGGER_INVALID_LEVEL_OR_LOGLEVEL,"The field {0} has an invalid value.  Valid values are: {1} "},
    {AUDIT_LOGGER_INVALID_RETRYWAIT, "Value for retryWait field is not valid. Valid values are {0} to {1}."},
    {AUDIT_LOGGER_NULL_CONNECTIONALIAS, "The value of {0} cannot be {1} when the {2} is {3}. Make sure to update {4}."},
    {AUDIT_LOGGER_INVALID_CONNECTIONALIAS, "The value of {0} cannot be updated to ( {1} ). The {2} must be {3} to update {4}"},
    {AUDIT_LOGGER_INVALID_READERTHREAD, "The value of {0} must be ( {1} ) and cannot be updated to ( {2} ). The {3} must be {4} to update {5}."},
    {AUDIT_LOGGER_INVALID_MAXRETRY, "The value of {0} ( {1} ) cannot be updated to ( {2} ). The {3} must be enabled to update {4}."},
    {AUDIT_LOGGER_RETRYWAIT_UNUPDATABLE, "The value of {0} ( {1} ) can not be updated to ( {2} ). The {3} has to be enabled to update {4}."},
    {AUDIT_LOGGER_MISSING_CATEGORY, "Missing security category value. Provide values for the following security categories: {0}"},
    {AUDIT_LOGGER_UNEXPECTED_CONNECTIONALIAS, "The value provided for {0} is invalid. Expected one of the following : {1}"},
    {AUDIT_LOG_INVALID_LOG_NAME, "The provided log name( {0} ) does not exist. Please provide one of the following: {1}"},

    //kerberos
    {KRB_JAASCTX_NULL,"When the Kerberos {0} is null, all Kerberos settings must be null."},
    {KRB_PSW_NO_CLIENT,"The Kerberos {0} cannot be supplied when {1} is null."},
    
   //KeyStore
    {KEYSTORE_INVALID_ALIAS, "{0} alias is invalid. Only letters, numbers and underscores are allowed"},
    {KEYSTORE_INVALID_PROVIDER, "{0} is not a registered security provider"},
    {KEYSTORE_INVALID_LOCATION, "Location ({0}) should denote keystore/truststore file path."},
    {KEYSTORE_ALIAS_NOT_FOUND, "Error: Cannot load the keystore alias ''{0}'', because it''s not found."},
    {TRUSTSTORE_ALIAS_NOT_FOUND, "Error: Cannot load the truststore alias ''{0}'', because it''s not found."},
    {KEYSTORE_ALREADY_EXISTS, "Keystore alias ''{0}'' already exists."},
    {TRUSTSTORE_ALREADY_EXISTS, "Truststore alias ''{0}'' already exists."},
    {KEYSTORE_KEYALIAS_EMPTY, "''configuredKeyAliases'' cannot be empty."},
    {KEYSTORE_INPUTS_EMPTY, "Input fields cannot be empty."},
    {KEYSTORE_UPDATED,"Keystore {0} updated successfully."},
    {TRUSTSTORE_UPDATED,"Truststore {0} updated successfully."},
    {KEYSTORE_ALIAS_MISSING_PARAM, "The ''keyAlias'' field can''t be missing; Mandatory field in ''configuredKeyAliases''."},
    {KEYSTORE_PSW_MISSING_PARAM, "The ''password'' field can''t be missing; Mandatory field in ''configuredKeyAliases''."},
    {SECURITY_PROVIDER_EXISTS_ALREADY, "Security Provider class ''{0}'' already exists."},

    // Thread Pool Component 
    {THREADPOOL_MAX_NOT_POSITIVE, "Server Thread pool maximum must be a positive integer, found {0}."},
    {THREADPOOL_MIN_NOT_POSITIVE, "Server Thread pool minimum must be a positive integer, found {0}."},
    {THREADPOOL_MAX_LESS_THAN_MIN, "The Minimum number of server threads {0} cannot exceed the Maximum number of server threads {1}."},
    {THREADPOOL_SCHEDULER_THRESHOLD_ERROR, "The Scheduler Thread throttle percentage must be an integer between 0 and 100. Found {0}."},
    {THREADPOOL_THRESHOLD_ERROR, "The Available Threads warning threshold percentage must be an integer between 0 and 100. Found {0}."},

    // Remote servers
    { REMOTE_SERVER_NOT_FOUND,"Remote server alias {0} not found."},
    { REMOTE_SERVER_ACTION_INVALID,"Action parameter {0} in URL is invalid for remote server alias {1}."},
    { REMOTE_SERVER_ACTION_MISSING,"Action parameter missing from URL for remote server alias {0}."},
    { REMOTE_SERVER_TEST_FAILED,"Testing connection to the remote server alias {0} failed with the following message: {1}."},
    { REMOTE_SERVER_ALREADY_EXISTS,"A remote server alias {0} already exists. Change the alias or use PUT or PATCH to update it."},
    { REMOTE_SERVER_DELETE_FAILED,"A remote server alias {0} could not be deleted: {1}"},
    { REMOTE_SERVER_ADD_FAILED,"A remote server alias {0} could not be created: {1}"} , 
    { REMOTE_SERVER_ALIAS_INVALID  ,"Alias {0} contains illegal characters: {1}"} ,

    // License
    {LICENSE_INPUT_NOT_GIVEN, "A value must be supplied to one or both of the fields: {0}, {1}."},
    {LICENSE_WRONG_FILE_PATH, "The file path {0} does not exist or the file is not a proper License file."},
    {LICENSE_EMPTY_FILE, "The file provided at {0} is empty."},
    {LICENSE_EXPIRED_OR_INVALID, "The license key is expired or invalid."},
    {LICENSE_FILE_NOT_PROVIDED, "The path {0} does not include a valid file or the name of the file is missing."},
    {LICENSE_TC_MODIFY_SUCCESS, "License settings modified successfully. Restart Integration Server for the Terracotta license to take effect."},

    //Server
    {SERVER_BAD_ACTION, "Invalid {0}: {1}. Valid values are {2}, {3}, {4}, {5} and {6}."},
    
    //Packages Component
    {PACKAGESMGR_BADACTION, "Invalid action: {0}. Valid actions on a package are {1}, {2}, {3}, {4}, {5}, and {6}."},
    {PACKAGESMGR_NOT_INSTALL_ACTION,"Invalid action: {0}. Only valid action is install."},
    {PACKAGESMGR_FILENAME_NOT_INCLUDED,"Error: Filename must be included when using the install action."},
    {PACKAGESMGR_NOT_BOOLEAN,"Error: Field {0} value must be true or false found, {1}."},

    //Package recover/salvage/activate/archive
    {PACKAGESMGR_CANNOT_RECOVER, "Cannot recover package {0} because it is not in the salvage directory."},
    {PACKAGESMGR_CANNOT_ACTIVATE, "Cannot activate package {0} because it is either already active or is not installed."},
    {PACKAGESMGR_ARCHIVE_MISSING_FIELD, "Cannot archive package because the required field is null or empty: {0}."},
    {PACKAGESMGR_ARCHIVE_INVALID_FILTER, "Cannot archive package because an invalid filter {0} was used. Valid filters are: {1}, {2}, {3}, and {4}."},
    {PACKAGESMGR_ARCHIVE_INVALID_TYPE, "Cannot archive package because an invalid type {0} was used. Valid types are: {1} and {2}."},
    {PACKAGESMGR_ARCHIVE_MISSING_TARGET_PKG_VERSION, "Cannot archive package because the target_pkg_version cannot be null or empty while type is equal to patch." },
    {PACKAGESMGR_ARCHIVE_INVALID_FORMAT, "Cannot archive package because the format of field {0} with value {1} is invalid. {2}." },

    // Quiesce
    { SERVER_CANNOT_QUIESCE0,"Unable to quiesce Integration Server. All of the following conditions must be satisfied to quiesce Integration Server."} ,
    { SERVER_CANNOT_QUIESCE1,"Quiesce port must be set."} ,
    { SERVER_CANNOT_QUIESCE2,"Quiesce port must be enabled."} ,
    { SERVER_CANNOT_QUIESCE3,"Quiesce port must not be suspended."} ,
    { SERVER_CANNOT_QUIESCE4,"Quiesce port must have allow access mode."} ,
    { SERVER_CANNOT_UNQUIESCE,"Cannot exit quiesce mode."} ,

    //JDBC Adapter Resources
    { JDBCPOOL_DRIVER_NOT_FOUND,"Driver alias does not exist, {0}."} , 
    { JDBC_RESOURCE_ACTION_PARM_MISSING,"Action parameter missing from URL for {0} {1}."} ,
    { EXTENDED_SETTINGS_ERROR,"Invalid server parameter in input found, {0}."} , 
    { EXTENDED_SETTING_REMOVED_PARM_MESSAGE,"The following watt parameters have been removed: "},
    {AUDIT_LOGGER_LOG_NAME_MISSING, "Audit log name was not supplied."},

    // HealthGauge.
    {HEALTH_INDICATOR_NO_MICROSERVICESLIC, "Microservices license is not found. Health Gauge is only available with a valid Microservices license."},
    { HEALTH_INDICATOR_NOT_FOUND,"Health indicator {0} does not exist."},
    { HEALTH_INDICATOR_NOT_UPDATABLE,"Health indicator {0} does not have properties. Indicators having properties are {1}."},
    { HEALTH_INDICATOR_ACTION_INVALID,"Action parameter {0} is invalid for health indicators. Valid actions are: {1}, {2}."},
    { HEALTH_INDICATOR_PROPERTIES_VALUE_INVALID,"The value {1} is invalid for property {0}."},
    {HEALTH_INDICATOR_PROPERTY_NOT_FOUND, "Health indicator {0} does not have a property named {1}."},

    //Resources
    {RESOURCES_NO_INPUT, "No input was given. Please provide inputs to one of the following: {0}"},
    {RESOURCES_INVALID_INPUT,  "No input was given. Please provide inputs for the following: {0}"},
    {RESOURCES_MISSING_FIELD, "PUT operation does not include all required fields: {0}"},
    { RESOURCES_MISSING_FIELD_AUTH_CODE, "'authorizationCode' must be provided when updating any of the following: authURL, clientId, clientSecret,  scope, or redirectURL"},
    {RESOURCES_WRONG_TLS_TSTORE_SESSION_SETTING,  "The field {0} value does not match the expected input. Input must be one of the following: {1} {2} {3}"},
    { RESOURCES_IRRELEVANT_INPUT_FIELDS_BASIC, "The following fields are invalid when authType is set to BASIC: 'authURL, clientId, clientSecret, scope, redirectURL, authorizationCode, accessTokenURL, refreshInterval'."},
    { RESOURCES_IRRELEVANT_INPUT_FIELDS_OAUTH, "The password field cannot be specified when authType is set to OAUTH."},
    { RESOURCES_NOT_POS_INTEGER,"The {0} value must be positive integer."},
    { RESOURCES_NOT_IN_RANGE,  "The {0} Value must be an integer between 0 and 100."},
    { RESOURCES_INVALID_THREAD_VALUE,  "The Minimum number of server threads ( {0} )  cannot exceed the Maximum number of server threads ( {1} )."},

    // MQTT Connection Alias
    {MQTT_FIELD_MISSING, "Field {0} must be specified."},
    {MQTT_CLIENT_ID_INVALID, "clientId must start with a letter and may contain only letters, digits, underscores and dollar signs."},
    {MQTT_USERNAME_PSW_MISSING, "Request specifies username or password but not both. Specify both username or password or neither."},
    {MQTT_WILL_QOS_MISSING, "willQos must be specified when willEnabled is true."},
    {MQTT_WILL_QOS_INVALID, "Invalid willQos: {0}. Connection alias willQos must be an integer between 0 and 2, inclusively."},
    {MQTT_WILL_TOPIC_MISSING, "Connection alias willTopic must be specified when willEnabled is true."},
    {MQTT_PACKAGE_INVALID, "Package {0} does not exist. Please submit the name of an installed IS package."},
    {MQTT_NON_NEGATIVE_INTEGER, "Field {0} must a positive integer or 0."},
    {MQTT_BAD_ACTION, "Invalid action: {0}. Valid actions on a MQTT connection alias are {1} and {2}."},
    {MQTT_CSQ_SIZE_INVALID, "csqSize must be an integer greater than or equal to -1."},
    {MQTT_CANNOT_CHANGE_ENABLED_ALIAS, ENABLED_ALIAS_OPERATION_MESSAGE},

    { HELP_CANNOT_INSTANTIATE_CLASS,"Cannot create instance of class {0}." },
    { KERBEROS_RESOURCE_SAVED,"Kerberos settings saved." }, 

    // MQTT Trigger
    {MQTT_TRIGGER_DOES_NOT_EXIST, "MQTT trigger \"{0}\" does not exist."},
    {MQTT_TRIGGER_CANNOT_SUSPEND, "Cannot suspend MQTT trigger because it is either not enabled or not connected to an active MQTT broker."},
    {MQTT_TRIGGER_BAD_ACTION, "Invalid action: {0}. Valid actions on a MQTT trigger are {1} and {2}, and {3}."},
    
    //JNDI  
    { JNDI_ALIAS_ALREADY_EXISTS,"Cannot create alias \"{0}\" because it already exists."},
    { JNDI_BAD_ACTION,"Invalid action: {0}. Valid values are {1}."},
    {JNDI_MISSING_PARAM,"Required parameter {0} is missing."},
    {WEBSOCKET_PORT_NOT_FOUND,"WebSocket port with alias {0} not found"},
    {EMAIL_PORT_NOT_FOUND,"An Email port with alias {0} not found"},
    {NOT_EMAIL_PROTOCOL,"Port with alias {0} is not an Email port"},
    {EMAIL_PORT_UPDATED,"Email Port {0} updated successfully."},
    
    //Global variables
    { GLOBAL_VARIABLE_NOT_FOUND,"Global variable with key {0} does not exist"},
    //Quiesce port
    {QUIESCE_PORT_ALIAS_NOT_EXIST,"The specified portAlias \"{0}\" does not exist."},
    {QUIESCE_PORT_ALIAS_NULL,"A null value was provided for the required portAlias."},
    { QUIESCE_BAD_ACTION,"Invalid {0}: {1}. Valid values are {2} and {3}."},
    { NOT_VALID_DENIAL_ACTION,"Invalid value \"{0}\" for denialAction. Valid value is \"{1}\" or \"{2}\"."},

    //Validation type errors
    {INVALID_VALUE, "{0} must be one of {1}"},
    {UNKNOWN_PARAMETER_OR_ELEMENT,"Unknown parameter(s) or element(s): {0}, must be one of: {1}"},
    {NO_MATCH, "{0} must match the regular expression {1}"},
    {NOT_A_SHORT,"{0} must be a short."},
    {NOT_A_BYTE,"{0} must be a byte."},
    {NOT_A_LONG,"{0} must be a long"},
    {NOT_A_BOOLEAN,"{0} must be a boolean."},
    {NOT_A_DOUBLE,"{0} must be a double."},
    {NOT_A_STRING,"{0} must be a string."},
    {NOT_A_STRING_ARRAY,"{0} must be a string array."},
    {NOT_POSITIVE_LONG, "{0} must be a positive long value."},

    // Proxy servers
    {PROXY_SERVER_ALIAS_INVALID  ,"Alias {0} contains illegal characters: {1}"} ,
    {PROXY_SERVER_BAD_ACTION,"Invalid action: {0}. Valid actions are {1} and {2}."}, 
    {PROXY_SERVER_ALIAS_NOT_EXIST,  "Proxy alias {0} does not exist."},
    { PROXY_SERVER_USERNAME_PSW_MISSING, "Request specifies username or password but not both. Specify both username or password or neither."},
    {PROXY_SERVER_BAD_PROTOCOL, "Invalid protocol: {0}. Supported protocols are: HTTP, HTTPS, FTP, or SOCKS."},
    {PROXY_SERVER_ALIAS_ALREADY_EXISTS , "A proxy alias {0} already exists. Use a different alias or use PUT or PATCH to update it."},
    {PROXY_SERVER_BAD_STATUS,"Request specified invalid value for status {0}. Allowed values are Enabled or Disabled"},
    {PROXY_SERVER_WRONG_SOCKS_VERSION,"Request specified invalid value for socksVersion {0}. Valid values are 4 or 5"},
    {PROXY_SERVER_WRONG_IS_DEFAULT,"Request specified invalid value for isDefault {0}. Valid values are true or false"},

    // Service monitor
    {MONITOR_SERVICE_NOT_ENABLED,"{0} services are not available."},
    {MONITOR_INVALID_RESUBMIT_ACTION,"Invalid {0}: {1}. Valid value is {2}."},  
    {MONITOR_SERVICE_NODE_ERROR,"{0} is not a service node or does not exist."},
    {MONITOR_DOCUMENT_NODE_ERROR,"{0} is not a document node or does not exist."},
    {MONITOR_INVALID_ADMIN_ACTION,"Invalid {0}: {1}. Valid values are {2}, {3}, {4}."},  
    {MONITOR_INVALID_ARCHIVE_ACTION,"Invalid {0}: {1}. Valid values are {2}, {3}."},

    // IPAccess component
    { IPACCESS_FIELD_FORBIDDEN, "{0} may not be specified when {1} is {2}."},
    { IPACESS_ALLOW_UPDATED, "Update succeeded. Global IP access mode is {0}. The list of denied hosts has {1} elements. The list of allowed hosts is empty."},
    { IPACCESS_DENY_UPDATED, "Update succeeded. Global IP access mode is {0}. The list of allowed hosts has {1} elements. The list of denied hosts is empty."},
    { IPACCESS_DENY_DEFAULT, "Update succeeded. Global IP access mode is {0}. The list of allowed hosts has defaulted to [{1}]. The list of denied hosts is empty."},
    { IPACCESS_ALLOW_LIST_EXISTS, "The global IP access settings has an allow list. To change the mode to {0}, you must remove the existing allow list by including an empty {1} array in the request."},
    { IPACCESS_DENY_LIST_EXISTS, "The global IP access settings has a deny list. To change the mode to {0}, you must remove the existing deny list by including an empty {1} array in the request."},

    // Ports
    {PORT_WRONG_PROTOCOL, "{0} is not a {1} port. Its protocol is {2}."},
    {PORT_ONE_FIELD_REQUIRES_OTHER, "When {0} is {1}, {2} is required."},
    {PORT_ALIAS_ALREADY_EXISTS, "A port with the alias {0} already exists."},
    {PORT_BAD_ALIAS, "There is no port with an alias of {0}."},
    {PORT_BAD_IPACCESSMODE, "Found invalid {0} for port {1}: {2}."},
    {PORT_WRONG_LIST, "When {0} is {1}, {2} may not be specified or {2} should be specified as null or []."},
    {PORT_ALREADY_PRIMARY, "{0} is already the primary port."},
    {PORT_NOT_ENABLED, "{0} must be enabled before it can be set as the primary port."},
    {PORT_BADACTION, "Invalid {0}: {1}. Must be {2}."},
    {PORT_MISSING_FLD, "{0} field is missing from resource access settings for {1}."},
    {PORT_CREATE_SUSPENDED, "You cannot create a port in a suspended state. Use the {0} method with an {1} parameter to suspend and resume."},
    {PORT_UPDATE_SUSPENDED, "You cannot suspend or resume a port with {0} or {1}. Use the {2} method with an {3} parameter to suspend and resume."},
    {PORT_NUMBER_IN_USE, "Port number {0} is already in use on this Integration Server. Port not updated."},

    //JWT Admin Component
    {JWT_GLOBAL_SETTINGS_NO_PAYLOAD, "Invalid JWT global settings payload for operation. Does not match payload audience, maxGlobalSkew."},
    {JWT_ISSUER_TRUSTSTORE_INVALID,"Truststore {0} is not associated with Certificate Alias {1}."},
    {JWT_ISSUER_TRUSTSTORE_OR_CERTIFICATE_EMPTY,"Truststore or Certificate Alias cannot be empty."},
    {JWT_ISSUER_DUPLICATE_TRUSTSTORE,"Duplicate Trustore Certificate mapping provided in request payload."},
    {JWT_ISSUER_CERTALIAS_INVALID,"Invalid input for Certificate Alias."},
    {JWT_EMPTY_PAYLOAD_PATCH,"Empty Patch request sent to update {0}."},
    {JWT_ISSUER_NOT_EXISTS,"Issuer {0} does not exist."},
    {JWT_ISSUER_SKEW_NOT_EXISTS,"maxIssuerSkew for issuer {0} does not exist."},
 
    //Scheduled Task
    {SCHEDULED_TASK_SERVICE_INVALID, "Specify service name in the format : folder.subfolder:service."},
    {SCHEDULED_TASK_DATE_EMPTY, "startDate cannot be empty for one time task."},
    {SCHEDULED_TASK_TIME_EMPTY, "startTime cannot be empty for one time task."},
    {SCHEDULED_TASK_FIELD_EMPTY, "{0} cannot be empty."},
    {SCHEDULED_TASK_LATENESS_INVALID, "The maximum number of minutes that lateness can accept is 35000."},
    {SCHEDULED_TASK_TYPE_ERROR, "Type of a scheduled task cannot be changed."},
    {SCHEDULED_TASK_SUSPEND_SUCCESS, "Task suspended successfully."},
    {SCHEDULED_TASK_SUSPEND_FAILURE, "Task could not be suspended."},
    {SCHEDULED_TASK_WAKEUP_SUCCESS, "Task resumed successfully."},
    {SCHEDULED_TASK_WAKEUP_FAILURE, "Task could not be resumed."},
    {SCHEDULED_TASK_CANCEL_SUCCESS, "Task deleted successfully."},
    {SCHEDULED_TASK_CANCEL_FAILURE, "Task could not be deleted."},
    {SCHEDULED_TASK_INVALID_ID, "Task with taskId {0} does not exist."},
    {NOT_IDATA, "{0} must be an IData."},
    {EMPTY_IDATA, "{0} is an empty IData."},
    {INVALID_IDATA, "{0} is an invalid IData with an empty key."},
    {SCHEDULED_TASK_INVALID_URL, "Invalid url for ScheduledTask."},
    {SCHEDULED_TASK_ONE_TIME_INVALID_FIELD,"Invalid field {0} for one time scheduled task." },
    {SCHEDULED_TASK_REPEAT_INVALID_FIELD, "Invalid field {0} for simple repeating scheduled task."},
    {SCHEDULED_TASK_COMPLEX_INVALID_FIELD, "Invalid field {0} for complex repeating scheduled task."},
    {SCHEDULED_TASK_STARTDATE_ENDDATE_COMBINATION_INVALID, "The startDate and startTime cannot be later than endDate and endTime."},
    {SCHEDULED_TASK_DATE_FORMAT_INVALID, "{0} must be in YYYY/MM/DD format."},
    {SCHEDULED_TASK_TIME_FORMAT_INVALID, "{0} must be in HH:MM:SS format."},
    {SCHEDULED_TASK_DAY_MONTH_INVALID, "Invalid combination provided in monthList and dayOfMonthList."},
    {SCHEDULED_TASK_INVALID_TARGET, "Invalid target node {0}."},
    {SCHEDULED_TASK_INVALID_SVC_INPUT, "Invalid inputs field for service {0}."},
    {SCHEDULED_TASK_SVC_NOT_LOADED, "Service {0} does not exist or is not loaded."},

    //Client Certificate Admin Component
    {CLIENT_CERTIFICATE_INPUT_MISSING,"Both the input fields ({0}, {1}) are required."},
    {CLIENT_CERTIFICATE_NOT_EXISTS,"No client certificate exists for the specified information."},
    {CLIENT_CERTIFICATE_INVALID_USAGE,"{0} is not a valid usage."},
    
   // Jms Connection Alias component errors
    { JMS_BAD_ACTION, "Invalid action {0}. Valid actions are {1} and {2}." },
    { JMS_MISSING_PARAMETER,  "Parameter {0} is required." },
    { JMS_REGEX, "Parameter {0} must contain only letters, digits, underscores and dollar characters; and it must start with a letter." },
    { JMS_POSITIVE_INTEGER,  "Parameter {0} must be a positive integer." },
    { JMS_NON_NEGATIVE_INTEGER,  "Parameter {0} must be a non-negative integer." },
    { JMS_GREATER_THAN,  "Parameter {0} cannot be greater than {1}." },
    { JMS_NEGATIVE_ONE_BOUND,  "Parameter {0} must be -1, 0, or a positive integer." },
    { JMS_DESTINATION,  "The maximumPoolSizePerDestination and at least one destination are required to enable per destination pooling, and must be greater than or equal to the minimumPoolSizePerDestination. To disable per destination pooling, set Maximum Pool Size Per Destination and the destination list(s) to blank." },
    { JMS_PRODUCER_CACHING_MODE_INVALID,  "Invalid producerCachingMode {0}: The value must be either {1} or {2}" },
    { JMS_MONITOR_WM_CONNECTION_FACTORY_INVALID,  "Invalid monitorWmConnectionFactory {0}: The value must be either {1}, {2}, {3}, or {4}."},
    { JMS_CANNOT_CHANGE_ENABLED_ALIAS, ENABLED_ALIAS_OPERATION_MESSAGE},

  // JMS Trigger
    { JMS_TRIGGER_BAD_ACTION,  "Invalid action: {0}. Valid actions on a JMS trigger are {1}, {2}, and {3}." },
    { JMS_TRIGGER_CANNOT_SUSPEND,  "Cannot suspend JMS trigger because it is either not enabled or not connected to an active JMS broker." },
    { JMS_TRIGGER_BAD_TYPE, "Invalid triggerType {0}. Valid types are {1}, {2}, and {3}" },

    // Scheduler Component error
    {SCHEDULER_BAD_ACTION, "Invalid action: \"{0}\". Valid actions are {1} and {2}."}, 

    //System Manager error
    { TIMESTAMPS_REQUIRED, " \"{0}\" and \"{1}\" are required and must be positive numbers."},
    { TIMESTAMP_REQUIRED, " \"{0}\" is required and must be a positive number."},
    { TIMESTAMP_INVALID, " \"{0}\" must be a positive number."},
    { START_END_CHECK,  "\"{0}\" cannot be later than \"{1}\"."},
    { GREATER_THAN_ZERO,"\"{0}\" must be a number greater than 0."},
    { SERVER_ID_INVALID,  "\"{0}\" is an invalid Server ID."},
    { INVALID_PAGE_NUMBER,  "\"{0}\" is invalid to the input page size."},
    { BAD_TIMESERIES_URL,  "Time series resource \"{0}\" is not found."},
    { LUCENE_SEARCH_FAILED,  "Search request failed. Details: {0}"},

    // Server threads and sessions
    {THREAD_ACTION_INVALID,"Invalid action: \"{0}\". Valid actions are {1} and {2}."},
    { SESSION_ACTION_INVALID,"Invalid action: \"{0}\". Valid actions are {1} and {2}."},
    
    // Extended settings
    { SETTING_NAME_INVALID,"The provided setting {0} cannot be found."},
    { SETTING_RESTART_SERVER_MESSAGE,"Restart Integration Server for changes to extended settings to take effect."},
    { SETTING_INVALID_VALUES,"The values provided are invalid. Make sure the setting names are correct."},
    { SETTING_ACTION_PARM_MISSING,"The action parameter value is missing from the request."},
    { SETTING_MISSING_PARM_NAME,"No setting specified."},
    { SETTING_STARTS_WITH_WATT,"Invalid property names :( {0} ).The names of extended properties must begin with (watt.)"},
    { INVALID_FAC_PAYLOAD,"Invalid File Access Control payload for operation: Supplied values {0}, must be one of: {1}"},

    /* How we tell the user about an exception */
    {EXCEPTION, "Exception --> {0}"},
    {MESSAGE, "{0}"},

    // User component
    { USER_NOT_FOUND, "User {0} not found."},
    { USER_ALREADY_EXISTS, "User {0} already exists."},
    { PROVIDER_NOT_FOUND, "OpenID provider {0} not found."},
    { USER_CREATE_FAILED,"User {0} could not be created: {1}" },
    { USER_DELETE_FAILED,"User {0} could not be deleted: {1}" },
    { USER_GROUP_NOT_FOUND, "Group(s) do not exist: {0}."},
    { USER_PSW_NOT_VALID,"Password does not adhere to the password requirements: {0}" },
    { USER_NAME_NOT_VALID,"Username contains illegal characters." },
    {USER_BOTH_PSW_AND_PROVIDER, "Password and OpenID provider cannot be provided at the same time."},
    {USER_NEITHER_PSW_NOR_PROVIDER, "Either password or OpenID provider have to be provided."},
    {USER_PSW_EMPTY, "Password cannot be empty."},
    {USER_ACTION_REQUIRED, "Action needs to be provided for a POST call for a specific user."},
    {USER_ONLY_ACTION_ALLOWED, "Only action is allowed for a POST call for a specific user."},
    {USER_ANONYMOUS_GROUP_INVALID, "Group 'Anonymous' cannot be used here as it is not allowed to be modified."},
    {USER_PATCH_FAILED,"User {0} could not be patched: {1}"},
    {USER_OPENID_PSW_NOT_ALLOWED,"Password is not allowed for PATCH of an OpenID user."},
    {USER_PSW_OPENID_NOT_ALLOWED,"OpenID provider is not allowed for PATCH of an internal user."},

  // Access control list handling.
    {ACL_NOT_FOUND, "Access control list {0} not found."},
    {ACL_ALREADY_EXISTS, "Access control list {0} already exists."},
    {ACL_CREATE_FAILED, "Access control list {0} could not be created: {1}"},
    {ACL_DELETE_FAILED, "Access control list {0} could not be deleted: {1}"},
    {ACL_PATCH_FAILED, "Access control list {0} could not be patched: {1}"},
    {ACL_REPLACE_FAILED, "Access control list {0} could not be replaced: {1}"},
    {ACL_ALLOW_MUST_BE_STRING_ARRAY, "The \u2018allow\u2019 field value must be an array of strings."},
    {ACL_DENY_MUST_BE_STRING_ARRAY, "The \u2018deny\u2019 field value must be an array of strings."},
    {ACL_GROUP_NOT_FOUND,"Group(s) do not exist: {0}."},
    {ACL_NOT_DELETABLE, "Access control list {0} could not be deleted: Not allowed."},
    {ACL_NAME_TOO_LONG, "Access control list name {0} exceeds 256 characters."},
    {ACL_PAYLOAD_REQUIRED, "A value must be specified for either the \u2018deny\u2019 or \u2018allow\u2019 fields."},

    // Group component
    { GROUP_NOT_FOUND,"Group {0} not found."},
    { GROUP_NAME_NOT_VALID,"Group name contains illegal characters." },
    { GROUP_USER_NOT_FOUND, "User(s) do not exist: {0}."},
    {GROUP_ALREADY_EXISTS, "Group {0} already exists."},
    {GROUP_CREATE_FAILED,"Group {0} could not be created: {1}" },
    {GROUP_NAME_TOO_LONG, "Group name {0} exceeds 256 characters."},
    {GROUP_DELETE_FAILED,"Group {0} could not be deleted: {1}" },
    {GROUP_PATCH_FAILED,"Group {0} could not be patched: {1}"},
    {GROUP_PAYLOAD_REQUIRED, "A list of users needs to be provided."},
    {GROUP_USERS_MUST_BE_STRING_ARRAY, "Users list must be an array of string literals."},

    {BAD_PKG_NAME,"{0} is not an Integration Server package."},
    { NO_PORT,"This Integration Server has no {0} port."},
    { IPACCESS_INVALID_HOST, "{0} in the {1} contains one or more invalid characters."},

    // Password settings
    { PSW_ENFORCEMENT_MODE_INVALID, "Password enforcement mode is invalid. Must be {0}."},
    { PSW_LENGTH_MISMATCH, "The value specified for minimum password length must be less than or equal to the value specified for maximum password length."},
    { PSW_SUM_LENGTH_MISMATCH,"Sum of minimum number of uppercase characters, minimum number of lowercase characters, minimum number of digits and minimum number of special characters must be less than or equal to maximum password length."},
    { PSW_EXPIRATION_MISMATCH, "The value specified for expiration email notice days must be less than the value specified for expiration interval."},
    { PSW_EXPIRATION_EMPTY_EMAIL, "Email list cannot contain empty or null values."},
    { PSW_EXPIRATION_EMPTY_USER, "User list cannot contain empty or null values."},
    { PSW_EXPIRATION_NON_USERS, "The following users do not exist: {0}."},
    { PSW_EXPIRATION_BAD_EMAILS, "The following email addresses are invalid: {0}."},
    
    { ACCOUNT_LOCKING_INVALID_TIME_UNIT, "The time unit must be one of: {0}, {1}, {2}."},
    { ACCOUNT_LOCKING_INVALID_POLICY, "The policy applicability must be one of: {0}, {1}."},
    { INVALID_FIELD_SELECTION, "Invalid value ''{0}'' for field ''{1}''. It must be one of the following: {2}."},
    { INVALID_ACTION_SELECTION, "Invalid action: \"{0}\". Valid action(s): {1}."},

 // Server certificate admin component
    { SERVER_CERTIFICATE_REQUIRED_FIELD_MISSING, "Provide both the input fields ({0}, {1}) or none."},
    { SERVER_CERTIFICATE_KEYSTORE_NOTFOUND, "keyStore {0} not found for input {1}" },
    { SERVER_CERTIFICATE_TRUSTSTORE_NOTFOUND, "truststore {0} not found for input {1}"},
    { SERVER_CERTIFICATE_KEYALIAS_NOTFOUND, "keyAlias {0} not found for input {1}"},
    { SERVER_CERTIFICATE_INPUT_NULL, " {0} cannot be null"},          
    { SERVER_CERTIFICATE_KEYALIAS_EMPTY, "Value of {0} is missing"},
    { SERVER_CERTIFICATE_FIELD_MISSING, "{0} is required input for PUT operation"},
    { SERVER_CERTIFICATE_EMPTY_PATCH_REQUEST, "Empty PATCH request sent to update for server certificate."},

  //Universal Messaging alias component
    { MESSAGING_MISSING_PARAMETER,  "Parameter {0} is required." },
    { MESSAGING_BROKER_BASIC_AUTH_MISSING_PARAMETER, "Parameters user and password are required for Basic client authentication." },
    { MESSAGING_BROKER_SSL_AUTH_MISSING_PARAMETER,  "Parameters keystoreFile, keystoreType and keystorePassword are required for SSL client authentication" },
    { MESSAGING_REGEX, "Invalid clientPrefix value: Refer to Enterprise Server Java API Client Reference Guide for restricted characters." },
    { MESSAGING_BROKER_ENCRYPTED_MISSING_PARAMETER,  "Parameters truststore and truststoreType are required for encryption." },
    { MESSAGING_CANNOT_CHANGE_ENABLED_ALIAS, ENABLED_ALIAS_OPERATION_MESSAGE}, 
    { MESSAGING_NON_NEGATIVE, "Parameter {0} must be a positive integer or 0." }, 
    { MESSAGING_CSQSIZE_INVALID, "Parameter csqSize must be a positive integer, 0, or -1. A value of -1 indicates that the CSQ Size is unlimited." }, 
    {MESSAGING_CLIENT_AUTH_INVALID,"Parameter clientAuth must be {0}, {1}, or {2}."},
    {MESSAGING_USERNAME_PASSWORD_MISSING,"When parameter clientAuth is set to \"BASIC\", parameters user and password must be non-null."},    
    {MESSAGING_LOGGING_TYPE_INVALID, "Parameter loggingType must be {0} or {1}"},
    {MESSAGING_BAD_ACTION,  "Invalid action {0}. Valid actions are {1}, {2}, and {3}." },
    {MESSAGING_TYPE_INVALID,  "Invalid type {0}. Valid types are {1}, and {2}" },
    {MESSAGING_TRUSTSTORE_MISSING_SSL,"Parameter truststore must be non-null when clientAuth is \"SSL\""},    
    {MESSAGING_ENCRYPTED_SSL_INVALID,"Alias must be encrypted when clientAuth is \"SSL\""},
    {MESSAGING_TRUSTSTORETYPE_MISSING_SSL,"Parameter truststoreType must be non-null when clientAuth is \"SSL\""},
    {MESSAGING_BROKER_KEYSTORETYPE_INVALID,"Invalid keystoreType {0}. Valid types include {1}"},
    {MESSAGING_CERTIFICATE_BASED_INVALID_REALMURL,"Invalid value for field realmUrl: {0}. The value of this fieldmust start with nsps:// or nhps:// in order to enable clientAuth value CERTIFICATE_BASED" },

    // SFTP
    {SFTP_SERVER_ALIAS_DOES_NOT_EXIST, "SFTP server alias {0} does not exist."},
    {SFTP_SERVER_ALIAS_ALREADY_EXIST, "SFTP server alias {0} already exists."},
    {SFTP_USER_ALIAS_DOES_NOT_EXIST, "SFTP user alias {0} does not exist."},
    {SFTP_USER_ALIAS_ALREADY_EXIST, "SFTP user alias {0} already exists."},
    {SFTP_INVALID_URL, "Invalid URL for SFTP"},

    // Enterprise Gateway ports
    {EGPORT_WRONG_PKG, "Can not find a package with the provided package name for {0}."},
    {EGPORT_INVALID_URL, "Invalid URL for Enterprise Gateway port."},
    {EGPORT_EMPTY_EXTERNAL_PORT, "Empty External port data." },
    {EGPORT_EMPTY_REG_PORT, "Empty Registration port data." },
    {EGPORT_NOT_EXIST, "Specified port alias does not exist."},
    {EGPORT_ALREADY_EXIST, "Port alias {0} already exists."},
    {EGPORT_NO_VALUE, "{0} value missing for {1}."},
    {EGPORT_FIELD_INVALID_VALUE, "{0} value must be positive number with a maximum of {1}"},
    {EGPORT_KEYSTORE_NULL, "keyStore can not be null when keyAlias is provided for {0}"},
    {EGPORT_KEYSTORE_NOTFOUND, "The {0} name provided ( {1} ) for {2} could not be found. Please provide one of the following:  {3}"},
    {EGPORT_WRONG_TLS_TSTORE_SETTING, "The {0} trustStore value does not match the expected input. Input must be one of the following: {1}"},
    {EGPORT_PKG_NOT_SAME, "External port and Registration port packageName should be same."},
    {EGPORT_PORT_NUM_EQUAL, "External port and Registration port number cannot be same."},
    {EGPORT_HTTP_WRONG_CLIENT_AUTH, "HTTP {0} clientAuth values can be {1}."},
    {EGPORT_DISABLED_PKD,"Disabled packageName {0} cannot be associated with {1}."},
    {EGPORT_EMPTY_PATCH_PAYLOAD,"Empty Patch request sent to update Enterprise Gateway port."},
    {EGPORT_INVALID_PORT,"Specified port alias is not an Enterprise Gateway port."},

    // Statistics Data Collector
    {LUCENE_CONFIG_LOADING_FAILED, "Failed to retrieve Statistics Data Collector configuration from monitor.cnf. Details:{0}"},
    {LUCENE_CONFIG_WRITING_FAILED, "Failed to set configuration variables for Statistics Data Collector. Details: {0}"},
    {EMPTY_REQUEST, "Request body cannot be empty."},
    {LUCENE_CONFIG_RESTORE_FAILED, "Failed to restore Statistics Data Collector configuration. Details:{0}"},
    {LUCENE_MODULE_RESTART_FAILED, "Failed to restart Statistics Data Collector module. Details:{0}."},
    {LUCENE_CONFIG_INVALID_VARS, "Invalid variable: {0}. The valid variables are: {1}."},
    {LUCENE_CONFIG_MISSING_VARS, "Missing variable {0} for PUT operation."},
    {LUCENE_CONFIG_NULL_VARS, "{0} cannot be null."},
    {LUCENE_CONFIG_INVALID_ACTION, " Action {0} is invalid. Valid actions are: restartCollector, restoreDefaults."},
    {LUCENE_DISABLED, "Failed to restart. Statistics Data Collector module is disabled. Restart action only can be performed when Statistics Data Collector module is enabled"},

    // Trigger
    { TRIGGER_BAD_ACTION,  "Invalid action {0}. Valid actions are {1} and {2}" },
    { TRIGGER_BAD_STATE,  "Invalid state {0}. Valid states are {1} and {2}" }, 

    // Internal Server port
    {INTERNAL_SERVER_PORT_INVALID_URL, "Invalid url for Internal Server port."},
    {INTERNAL_SERVER_PORT_EMPTY_PATCH_PAYLOAD,"Empty patch request sent to update Internal Server port."},
    {INTERNAL_SERVER_PORT_BAD_ALIAS, "There is no internal server port with an alias of {0}."},

    // OAuth client registration
    { OAUTH_CLIENT_REG_TOKENLIFETIME, "{0} must be one of the following: a positive integer, set to -1 for unlimited token interval, or set to -2 to use the OAuth global setting for token expiration interval."},
    { OAUTH_CLIENT_REG_REFRESHCOUNT,"{0} must be one of the following: a positive integer, set to -1 to have unlimited refresh count , or set to 0 to deny any token refresh request. "},   
    { OAUTH_CLIENT_REG_GRANT,"The client is not configured to use any authorization grant types. A client must be allowed to use at least one OAuth grant type with Integration Server. The grant types are: resourceOwnerPasswordGrant, authorizationCodeGrant, clientCredentialsGrant, or implicitGrant."},

    //gRPC
    {GRPC_CHANNEL_NOT_FOUND, "The gRPC channel {0} is not found."},
    {GRPC_PROVIDER_DESCRIPTOR_NOT_FOUND, "The {0} gRPC provider descriptor is not found."},
    {GRPC_CHANNEL_PORT_CHANGE_ERROR, "Cannot change port number. The  {0} is enabled. You must first disable the channel"},
    {GRPC_CHANNEL_EMPTY_STRING_PARAM,"{0} must be String and cannot be null or empty."},
    {GRPC_CHANNEL_KEYSTORE_INVALID,"Provided KeyStore {0} is not valid."},
    {GRPC_CHANNEL_KEYALIAS_INVALID,"Provided Key alias {0} is not valid."},
    {GRPC_CHANNEL_TRUSTSTORE_INVALID,"Provided TrustStore {0} is not valid."},

    // Node access control
    {NODE_NOT_FOUND, "Node {0} not found."},
    { NODE_PERMISSION_ACL_NOT_FOUND, "Access control list {0} does not exist."},
    {NODE_NO_INHERIT_EXPLICIT_ACL, "Access control list {0} cannot be set with inherited flag. Either use null for the access control list, or remove inherited flag."},
    {NODE_INHERIT_NULL_ACL, "A null access control list cannot be set with inherited flag equal to 'false'. Either use an actual access control list, or remove inherited flag."},    
    { NODE_INHERIT_NULL, "Inherited flag in {0} cannot be null. If its value is irrelevant, remove the attribute from the request."},
    { NODE_CHECK_ACL_NULL, "Check internal ACLs flag cannot be null. If its value is irrelevant, remove the attribute from the request."},
    {INVALID_TAG, "Invalid tag. Comma [,] is not allowed in a tag."},
    {INVALID_SINCE, "The value {0} for \"Since\" is not valid. Use only integers or decimal numbers."},
    {CAN_NOT_UPDATE_NAMESPACE, "Update of {0} is not supported."},
    {PACKAGE_NOT_SUPPORTED, "Package is not supported."},
  
    // SAML Admin 
    {SAML_ISSUER_NOT_FOUND, "SAML Issuer {0} does not exist."},
    {SAML_ISSUER_ALREADY_EXISTS,"SAML Issuer {0} already exists."},
    {SAML_TRUSTSTORE_INVALID,"Provided truststoreAlias {0} does not exist. Existing truststore aliases are: {1}"},
    {SAML_CERTIFICATE_INVALID,"The certificateAlias {1} is not associated with the truststoreAlias {0}."}, 
    //MOBILE EG CONFIG
    { EG_MOBILE_APP_CONFIG_SAVED, "Mobile application protection options updated successfully."},
    { EG_INVALID_FILTER, "Invalid filter(s) {0}."},
    { EG_CAN_NOT_BE_NULL, "{0} cannot be null."},
    { EG_ERROR_NOT_IN_RANGE, "The value specified for \"{0}\" must be an integer between {1} and {2}."},
    { EG_SQL_FILTER_DB_OR_STANDARD_INJECTION_REQUIRED, "Enable Database-Specific SQL Injection Protection or Standard SQL Injection Protection or both to enable SQL Injection Protection Filter."},
    { EG_INVALID_FILTERS_VAL, "Invalid value for field \"filters\", the value must be a valid object containing filters data."},
    { EG_INVALID_DENIED_IP, "Specified IP {0} is not present in the denied list."},
    {EXTERNAL_SERVER_REGISTERED ,"An external authorization server with alias {0} already exists."},
    {EXTERNAL_SERVER_NOT_FOUND ,"The provided external authorization server name cannot be found."},
    {SCOPE_NOT_FOUND ,"Scope cannot be found {0}."},
    {SCOPE_CLIENT_FORMAT, "The version of the client is missing. Make sure to provide the client with the version in the form: clientName(version)"},
    {SCOPE_CLIENT_VERSION, "The version of the client is missing. Provide the client with the version in the form: clientName(version)"},         
    {SCOPE_CLIENT_ASSOCIATED, "The client {0}({1}) is not associated with a scope."},
    {SCOPE_DUPLICATE, "A scope with the name ({0}) already exists."},
    //JWT - Refresh Token
    {REFRESH_TOKEN_NOT_FOUND, "The refresh token id provided could not be found."},
    //JWT - Access Token
    {ACCESS_TOKEN_NOT_FOUND, "The provided accessTokenId cannot be found."},
    //URL ALIAS EXCEPTION HANDLE
    {MISSING_URLPATH_AND_PORT,"You must specify either urlPath or portList"},
    {URLPATH_NULL_INPUT,"The specified alias does not exist {0}"},
    {INVALID_ALIAS_NAME,"Alias name {0}  contains either invalid characters or begins with the string http://. Invalid characters are: # % ?"},
    {URL_ALIAS_NOT_FOUND,"The specified URL alias does not exist {0}"},
    {URL_ALIAS_ALREADY_EXIST,"URL alias {0} already exists."},

    // FTP ports
    {FTP_SERVER_ALIAS_DOES_NOT_EXIST,"Port alias {0} does not exist."},
    {FTP_SERVER_ALIAS_ALREADY_EXIST,"Port alias {0} already exists."},
    {NOT_ONE_OF_TWO_VALUES,"{0} must be one of {1} or {2}."},
    {FTP_PORT_INVALID_VALUE,"{0} value must be positive number with a maximum of {1}"},
    {FTP_DISABLED_PKD,"Disabled packageName {0} cannot be associated with {1}."},
    {PORT_UPDATE_PRIMARY,"Primary port configuration cannot be updated."},
    {PORT_UPDATE_DISABLED,"Port must be disabled to edit configuration."},
    {FTP_KEYSTORE_NULL, "keyStore cannot be null when keyAlias is provided"},
    {FTP_KEYSTORE_NOTFOUND, "The {0} name provided ( {1} ) could not be found."},
      
    // LDAP Admin Component
    {LDAP_NOT_INITIALISED,"This API cannot be used because LDAP is not configured for use as an external user directory. Set LDAP as the provider to use this API.{0}"},
    {LDAP_INVALID_PARAMETER,"Invalid {0} for LDAP directory."},
    {LDAP_NULL_INPUT,"{0} cannot be null"},
    {LDAP_MINPOOL_MAXPOOL,"The value for poolMin must be less than or equal to  poolMax {0}."},
    {LDAP_INVALID_NUMBER_INPUT,"{0} must be a positive number."},     
    {LDAP_CDS_CONFIGURED,"Changes to LDAP directory configuration are not permitted when Common Directory Service is configured.{0}"},
    {LDAP_EMPTY_PATCH_REQUEST,"Empty Patch request sent to update {0}."},
    {LDAP_GROUP_NOT_PRESENT,"Entered group {0} does not exist. Enter a valid group."},
    {LDAP_GROUP_MEMATTRIBUTE_NOT_PRESENT,"Group membership information is missing. Provide a value for one or both fields: group or memberAttribute{0}."},

    // custom port messages
    {PORT_KBR_DATA_MISSING,"Kerberos data is missing : {0}"},
    {PORT_NO_VALID_INPUT, "No valid updatable inputs provided. Provide one or more of the following: {0}"},
    {PORT_NO_VALUE, "{0} value missing."},
    { PORT_KEY_ALIAS_UNUPDATABLE, "{0} can not be ( {1} ) when {2} is null"},  
    {PORT_KEYSTORE_NOTFOUND,"The {0} name provided ( {1} ) could not be found. Provide one of the following:  {2}"},
    {PORT_LISTNER_RESUME,"Port suspended. Resume port before updating {0}"},
    {PORT_WRONG_PKG, "Cannot find a package with the provided name."},
    {PORT_INVALID_IDPROVIDER,"{0} value is invalid. Valid values are: {1}"},
    { PORT_NOT_SUSPENDED, "Port {0} cannot be resumed. It is not suspended."},
    { PORT_ALREADY_SUSPENDED, "Port {0} cannot be suspended. It is already suspended."},
    { PORT_MIN_GREATERTHAN_MAX, "{0} cannot be greater than {1}."},
    { PORT_DEL_PRIMARY, "The primary port cannot be deleted."},
    
    //Package Properties
    {INVALID_PACKAGE,"Cannot find a package with the provided name : {0}"},
    {PACKAGE_PROPS_DUPLICATE_KEY, "Duplicate key {0}. Package properties key is unique"},
    {PACKAGE_PROPS_PROJECT_ID, "Extended package properties wmProjectId is not editable"},
    {PACKAGE_PROPS_NULL_EMPTY, "Extended package properties key cannot be null or empty"},
    { INVALID_PROPS_VALUE  ,"Invalid {0}: {1}. Valid value are {2} ."} ,
    {INVALID_PROPS_FORMAT,"Invalid format. Extended properties must be in 'key':'<key>', 'value':<value> format."},

    // Assets
    {INVALID_ASSET_TYPE, "Invalid assetType {0}. Valid values are: {1}."},
    {INVALID_ASSET_NAME, "Asset {0} does not exist."},
    {DASHBOARD_DEBUG, "Dashboard REST: {0}"},

    // PACKAGE_APIs
    {PKG_APIS_INVALID_URL, "Invalid url for package apis."},
    {PKG_LIST_EMPTY_EXCLUDING_WM_PKGS, "Package list empty when excluding wm packages."},
    
    //Dependencies
    {EITHER_HOSTLIST_OR_SERVICE, "A value must be specified for a host list (either allowList or denyList) or service and interval."},
    {PROPERTY_NULL_EMPTY,"{0} cannot be null or empty."},
    {SERVICE_NOT_EXIST,"{0} does not exist."},
    {POLLING_INTERVAL_INVALID, "pollingIntervalInSec must be greater than or equal to 0."},
    {SERVICE_UNRESOLVED_DEPENDENCIES_ERROR,"The service {0} depends on a service that does not exist or ends with exceptions"},
    {STRING_EMPTY_OR_WHITESPACE, "{0} cannot be empty or contain only whitespace characters."},

//Package Service
    {PKGS_SERVICE_INVALID_INPUT, "{0} must be \"{1}\" or \"{2}\"."},
    {PKGS_MISSING_PACKAGE, "Required parameter 'packageName' is missing."},
    {PKGS_INVALID_PKGNAME, "''{0}'' is an invalid package name or the package does not exist."},
    {PKGS_SYSTEM_PACKAGE, "Cannot modify the system package resources."},
    {PKGS_SERVICE_EXECUTION_DISABLE,"Service {0} cannot be executed because package {1} is disabled or partially loaded."},

    {REVERSE_GATEWAY_NO_LICENSE,"Could not find a valid license for Enterprise Gateway."},
    
    // Streaming Connection Alias Component Error Messages
    {STREAMING_CONNECTION_ALIAS_BAD_ACTION,"Invalid action: {0}. Valid actions are {1} and {2}."},
    {STREAMING_CONNECTION_ALIAS_CANNOT_CHANGE_ENABLED_ALIAS,"Cannot delete an enabled alias {0}. Disable the alias and try again."},

    // Streaming triggers
    {STREAMING_TRIGGERS_BAD_ACTION,"Invalid action: {0}. Valid actions are {1}, {2}, and {3}."},
    {STREAMING_TRIGGER_DATA_NOT_FOUND_BAD_TRIGGER_NAME,"Cannot find data for trigger specified in URL: {0}."},
    {STREAMING_TRIGGER_CREATED,"Trigger {0} created successfully."},
    {STREAMING_TRIGGER_DISABLED,"Trigger {0} disabled."},
    {STREAMING_TRIGGER_ENABLED,"Trigger {0} enabled."},
    {STREAMING_TRIGGER_SUSPENDED,"Trigger {0} suspended."},
    {STREAMING_TRIGGER_CANNOT_BE_SUSPENDED,"Trigger {0} cannot be suspended. Only an enabled, running trigger can be suspended."},

    {STREAMING_CONNECTION_ALIAS_CREATED,"{0} created successfully."},
    {STREAMING_CONNECTION_ALIAS_UPDATED,"{0} updated successfully."},
    {STREAMING_CONNECTION_ENABLED_STARTED,"{0} enabled and started."},
    {STREAMING_CONNECTION_ALIAS_DISABLED_STOPPED,"{0} disabled and stopped."},
    
    // Streaming Component Error Messages
    {STREAMING_EVENT_SOURCE_CREATED, "Event specification with reference ID: {0} created successfully."},
    {STREAMING_EVENT_SOURCE_UPDATED, "Event specification with reference ID: {0} updated successfully."},
    
    {BAD_PKG_NAME_STREAMING_CONNECTION_ALIAS,"Cannot create connection alias. {0} is not an Integration Server package."},

    // Cloud Synchronization
    {RETRY_PROVISIONING_ERROR,"Retry Provisioning, There was an error provisioning the earlier request. Error: {0}"},
    {SYNCHRONIZATION_PROVISIONING_IS_IN_PROGRESS,"Synchronization/Provisioning is in progress."},
    {ERROR_EDGE_SERVER_SYNC_IN_PROGRESS, "Try later, Edge Server sync in Progress Error: {0}"},
    {NO_AGENT_MANIFEST,"Agent Manifest is missing in the agentManifest parameter."},
    {CLOUD_SYNCHRONIZATION_DISABLED,"Cloud synchronization is disabled for this server."},
    {SECURITY_RESTRICTION,"is restricted for security reasons"},
    {AGENTIDS_MISSING,"Missing or invalid 'agentIDs' in the request payload."},
    {SYNC_JOB_FULL, "Sync job cannot be queued. Job queue full."},
    
    { HEALTH_INDICATOR_UNABLE_TO_PARSE_MSR_LIC,"Microservices license is not readable. Health Gauge is only available with a valid Microservices license."},
    { HEALTH_INDICATOR_NO_MSR_LIC_INFO, "License file is empty or do not have license information. Health Gauge is only available with a valid Microservices license."},
    { HEALTH_INDICATOR_MSR_LIC_SIG_MISMATCH,"Microservices license checksum is not valid. Health Gauge is only available with a valid Microservices license."},
    { HEALTH_INDICATOR_MSR_LIC_EXPIRED, "Microservices license has expired. Health Gauge is only available with a valid Microservices license."},

    //Node Access 
    { REF_DATA_NODE_EXISTS, "Node {0} already exists."},
    { GIT_SAVE_FAILED,  "Failed to save to git. Please refer to 'otherMessages' for details."}

  };

  /**
   * Protected override required by ListResourceBundle. It is the only way the superclass obtains
   * keys and patterns, and it serves both getString and getObject lookups and key enumeration
   * through getKeys.
   */
  protected Object[][] getContents()
  {
    // Returns the static array itself rather than a copy, so every instance exposes the same array
    // and the same inner key/pattern pairs.
    return contents;
  }

}   /* End of com.zallador.is.resources.AdminAPIMsgBundle */
