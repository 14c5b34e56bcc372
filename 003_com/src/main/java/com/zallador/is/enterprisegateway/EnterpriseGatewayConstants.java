/*
 * Holds the shared key names, file names, default numbers and enum types for the enterprise
 * gateway code. The String constants give setting keys and fixed values such as actions, alert
 * types, request types and filter names. The two threat-limit enums tie each configurable limit
 * name to a constructor reference. Given an integer limit, that reference builds a threat
 * protector for either a Jackson JsonParser or a StAX XMLStreamReader. Both enums expose their
 * name through the shared ThreatLimit interface.
 */
package com.zallador.is.enterprisegateway;

import com.fasterxml.jackson.core.JsonParser;
import com.zallador.is.enterprisegateway.processors.threatprotection.ThreatProtector;
import com.zallador.is.enterprisegateway.processors.threatprotection.json.JSONThreatProtectors;
import com.zallador.is.enterprisegateway.processors.threatprotection.xml.XMLThreatProtectors;

import java.util.function.Function;

import javax.xml.stream.XMLStreamReader;

/**
 * Every field is a public static final compile-time constant. Java copies such values into the
 * classes that read them, so a changed value reaches those classes only after they are rebuilt.
 */
public class EnterpriseGatewayConstants {

  public static final String EMAIL_ID_LIST = "emailIDs";

  public static final String SUCCESS = "success";

  public static final String MESSAGE = "message";

  public static final String STATUS = "status";

  public static final String SECURITY_EVENT_TYPE = "ENTERPRISE GATEWAY";

  public static final String EVT_SUCCESS = "SUCCESS";

  public static final String EVT_FAILURE = "FAILURE";

  /**
   * These three configuration file names are bare names with no directory part.
   */
  public static final String ALERT_CONFIG_FILENAME = "alertOptions.cnf";

  /**
   * Unlike the camelCase keys, this value contains spaces and a period, so it must be matched
   * exactly as written.
   */
  public static final String NUM_OF_REQUESTS = "No. of requests";

  public static final int DEFAULT_INTERVAL = 60;

  public static final int DEFAULT_NUM_REQUESTS = 1;

  public static final String RULE_NAME = "ruleName";

  public static final String RULE_TYPE = "ruleType";

  public static final String RULE = "rule";

  public static final String RULE_DESCRIPTION = "ruleDescription";

  public static final String IS_RULE_ENABLED = "isRuleEnabled";

  public static final String APPLIES_TO = "appliesTo";

  public static final String REQUEST_TYPE = "requestType";

  public static final String CUSTOM_DIRECTIVES = "customDirectives";

  public static final String RESOURCE_PATH = "resourcePath";

  public static final String ACTION = "action";

  public static final String ERROR_MESSAGE = "customErrorMessage";

  public static final String IS_OAUTH_ENABLED = "isOAuthEnabled";

  public static final String IS_REQUIRE_OAUTH_CREDENTIALS = "isRequireOAuthCredentials";

  public static final String IS_DOS_ENABLED = "isDOSEnabled";

  public static final String LIMIT_BY = "limitBy";

  public static final String OPERATION = "operation";

  public static final String COPYRULEOPERATION = "copyRule";

  public static final String REQUESTS_PER_SECONDS = "requestsPerSeconds";

  public static final String IN_PROGRESS_REQUESTS = "inProgressRequests";

  public static final int DEFAULT_IN_PROGRESS_REQUESTS = 10;

  public static final String WHEN_LIMIT_EXCEEDS = "whenLimitExceeds";

  public static final String IS_MESSAGE_SIZE_ENABLED = "isMessageSizeEnabled";

  public static final String MAX_MESSAGE_SIZE = "maximumMessageSize";

  public static final String MAX_CHUNK_SIZE = "maximumChunkSize";

  public static final int DEFAULT_MAX_MESSAGE_SIZE = 1;

  public static final int DEFAULT_MAX_CHUNK_SIZE = 1;

  public static final String CREATED_BY = "createdBy";

  public static final String RULE_SET_CONFIG_FILENAME = "enterpriseGatewayRules.cnf";

  public static final String DOS_CONFIG_FILENAME = "deniedIPAddressList.cnf";

  public static final String FILTER_NAME = "filterName";

  public static final String FILTERS = "Filters";

  /**
   * The filter names mix case: OAuthFilter, DoSFilter and MsgSizeLimitFilter start upper case,
   * while the others start lower case. Because String.equals is case sensitive, each must be
   * matched as written.
   */
  public static final String OAUTH_FILTER = "OAuthFilter";

  public static final String DOS_FILTER = "DoSFilter";

  public static final String MSG_SIZE_LIMIT_FILTER = "MsgSizeLimitFilter";

  public static final String MOBILE_APP_FILTER = "mobileAppProtectionFilter";

  public static final String SQL_INJECTION_FILTER = "sqlInjectionFilter";

  public static final String ANTI_VIRUS_FILTER = "antiVirusFilter";

  public static final String JSON_THREAT_PROTECTION_FILTER = "jsonThreatProtectionFilter";

  public static final String XML_THREAT_PROTECTION_FILTER = "xmlThreatProtectionFilter";

  public static final String CUSTOM_FILTER = "customFilter";

  public static final String FILTER_PARENT_RULE_NAME = "parentRuleName";

  public static final String IS_FILTER_ENABLED = "isEnabled";

  public static final String IS_JSON_THREAT_PROTECTION_ENABLED = "isJSONThreatProtectionEnabled";

  public static final String APPLICABLE_CONTENT_TYPES_FOR_JSON = "applicableContentTypesForJson";

  public static final String IS_XML_THREAT_PROTECTION_ENABLED = "isXMLThreatProtectionEnabled";

  public static final String APPLICABLE_CONTENT_TYPES_FOR_XML = "applicableContentTypesForXml";

  public static final String DENY_RULE_LIST = "denyRuleList";

  public static final String ALERT_RULE_LIST = "alertRuleList";

  public static final String DOS_RULE_LIST = "dosRuleList";

  public static final String DENIED_IP_LIST = "deniedIPList";

  /**
   * The action values are upper case, so NONE_ACTION (NONE) and NONE_ALERT_TYPE (None) are
   * different strings under a case-sensitive comparison.
   */
  public static final String DENY_ACTION = "DENY";

  public static final String ALERT_ACTION = "ALERT";

  public static final String NONE_ACTION = "NONE";

  /**
   * The two literals join into one display string whose items are separated by single spaces. The
   * text (blank space) stands for the space character, and the escapes \\ and \" each contribute a
   * single backslash or double quote. Splitting this string on spaces would turn (blank and space)
   * into two separate items.
   */
  public static final String SPECIAL_CHAR_LIST = "(blank space) ? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' <"
      + " > , /";

  public static final String MAX_REQUESTS = "maximumRequests";

  public static final String BLOCK_INTERVAL = "blockInterval";

  public static final String BLOCK = "Block";

  public static final String INDEX = "index";

  public static final String ALERT_OPTION = "alertOption";

  public static final String ALERT_ON_EVERY = "alertOnEvery";

  public static final String ALERT_INTERVAL = "alertInterval";

  public static final String ALERT_SETTINGS = "alertSettings";

  public static final String ALERT_TYPE = "alertType";

  public static final String ALERT_EMAIL_TO = "emailTo";

  public static final String FLOW_SERVICE_NAME = "flowServiceName";

  /**
   * USER_NAME and RUN_AS_USER both hold runAsUser, so reading or writing through either name
   * touches the same key.
   */
  public static final String USER_NAME = "runAsUser";

  /**
   * The alert type values differ in case (Email, flowService, None) and must be matched exactly.
   */
  public static final String EMAIL_ALERT_TYPE = "Email";

  public static final String FLOW_SERVICE_ALERT_TYPE = "flowService";

  public static final String NONE_ALERT_TYPE = "None";

  public static final String REQ_TYPE_INVOKE = "INVOKE";

  public static final String REQ_TYPE_REST = "REST";

  public static final String REQ_TYPE_SOAP = "SOAP";

  public static final String REQ_TYPE_ALL = "ALL";

  public static final String REQ_TYPE_CUSTOM = "CUSTOM";

  public static final String GLOBALIP = "GLOBALIP";

  public static final String IP = "IP";

  public static final String DOS_RULE_NAME_GLOBAL = "GlobalDoSRule";

  public static final String DOS_RULE_NAME_IP = "DoSRuleByIP";

  public static final String TRUSTED_IP_RANGE = "trustedIPRange";

  public static final String MOBILE_APP_DEVICE_TYPES = "mobileAppDeviceTypes";

  public static final String MOBILE_APP_NAME = "applicationName";

  public static final String NO_OF_PROPERTIES = "noOfProperties";

  public static final String MOBILE_DEVICE_TYPE = "deviceType";

  public static final String CONDITION = "condition";

  public static final String MOBILE_APP_VERSION = "applicationVersion";

  public static final String MOBILE_APPLICATIONS = "mobileApplications";

  public static final String IS_MOBILE_APP_PROTECTION_ENABLED = "isMobileAppProtectionEnabled";

  public static final String IS_SQL_INJECTION_FILTER_ENABLED = "isSQLInjectionFilterEnabled";

  public static final String IS_DB_SQL_INJECTION_FILTER_ENABLED = "isDBSQLInjectionEnabled";

  public static final String IS_STD_SQL_INJECTION_FILTER_ENABLED = "isStdSQLInjectionEnabled";

  public static final String SQL_INJECTION_DB_LIST = "SQLInjectionDBList";

  public static final String SQL_INJECTION_PARAMETERS = "SQLInjectionParameters";

  public static final String IS_ANTIVIRUS_SCAN_FILTER_ENABLED = "isAntiVirusScanEnabled";

  public static final String ICAP_ENGINE_NAME = "icapEngineName";

  public static final String ICAP_HOST = "icapHost";

  public static final String ICAP_PORT = "icapPort";

  public static final String ICAP_SERVICE = "icapService";

  public static final String IS_CUSTOM_FILTER_ENABLED = "isCustomFilterEnabled";

  public static final String CUSTOM_SERVICE_NAME = "customServiceName";

  public static final String RUN_AS_USER = "runAsUser";

  /**
   * This is a single line feed character, not the platform line separator, which can be two
   * characters on some systems.
   */
  public static final String NEWLINE = "\n";

  /**
   * Enum.valueOf accepts only the exact constant name, so a stored value must read, for example,
   * SQL_SERVER rather than a spaced or lower-case form. values() returns the constants in declared
   * order, starting with NONE.
   */
  public enum SQLInjectionDBList {
    NONE, ORACLE, DB2, MYSQL, SQL_SERVER
  }

  /**
   * Each constant pairs its configuration key with creator. For example,
   * MAX_STRING_LENGTH.creator.apply(100) passes 100 to the StringLengthProtector constructor and
   * returns a new ThreatProtector for a JsonParser.
   */
  public enum JSONThreatLimit implements ThreatLimit {
    MAX_STRING_LENGTH("maxStringLength", JSONThreatProtectors.StringLengthProtector::new),
    MAX_CONTAINER_DEPTH("maxContainerDepth", JSONThreatProtectors.ContainerDepthProtector::new),
    MAX_OBJ_ENTRY_COUNT("maxObjectEntryCount", JSONThreatProtectors.ObjectEntryCountProtector::new),
    MAX_ARRAY_ELEMENT_COUNT("maxArrayElementCount", JSONThreatProtectors.ArrayElementCountProtector::new),
    MAX_OBJ_ENTRY_NAME_LENGTH("maxObjectEntryNameLength", JSONThreatProtectors.ObjectEntryNameLengthProtector::new);

    private final String limitName;
    /**
     * The bounded wildcard lets each constant supply its own protector subclass while callers see
     * ThreatProtector<JsonParser>. Because the field is public, callers build protectors straight
     * from the constant.
     */
    public final Function<Integer, ? extends ThreatProtector<JsonParser>> creator;

    JSONThreatLimit(String limitName, Function<Integer, ? extends ThreatProtector<JsonParser>> creator) {
      this.limitName = limitName;
      this.creator = creator;
    }

    /**
     * Returns the configuration key, such as maxStringLength, which differs from the enum's
     * name(), such as MAX_STRING_LENGTH.
     */
    @Override
    public String getLimitName() {
      return limitName;
    }
  }

  /**
   * Follows the same pattern as JSONThreatLimit with thirteen limits over an XMLStreamReader. For
   * example, MAX_NODE_DEPTH.creator.apply(n) calls the NodeDepthProtector constructor with n.
   */
  public enum XMLThreatLimit implements ThreatLimit {
    MAX_ELEMENT_NAME_LENGTH("maxElementNameLength", XMLThreatProtectors.ElementNameProtector::new),
    MAX_ATTRIBUTE_NAME_LENGTH("maxAttributeNameLength", XMLThreatProtectors.AttributeNameProtector::new),
    MAX_NAMESPACE_PREFIX_LENGTH("maxNamespacePrefixLength", XMLThreatProtectors.NamespacePrefixProtector::new),
    MAX_NODE_DEPTH("maxNodeDepth", XMLThreatProtectors.NodeDepthProtector::new),
    MAX_ATTRIBUTE_COUNT_PER_ELEMENT("maxAttributeCountPerElement", XMLThreatProtectors.AttributeCountProtector::new),
    MAX_NAMESPACE_COUNT_PER_ELEMENT("maxNamespaceCountPerElement", XMLThreatProtectors.NamespaceCountProtector::new),
    MAX_CHILD_COUNT("maxChildCount", XMLThreatProtectors.ChildCountProtector::new),
    MAX_TEXT_LENGTH("maxTextLength", XMLThreatProtectors.TextLengthProtector::new),
    MAX_ATTRIBUTE_VALUE_LENGTH("maxAttributeValueLength", XMLThreatProtectors.AttributeValueLengthProtector::new),
    MAX_NAMESPACE_URI_LENGTH("maxNamespaceURILength", XMLThreatProtectors.NamespaceURIProtector::new),
    MAX_COMMENT_LENGTH("maxCommentLength", XMLThreatProtectors.CommentLengthProtector::new),
    MAX_PI_TARGET_LENGTH("maxPITargetLength", XMLThreatProtectors.PITargetLengthProtector::new),
    MAX_PI_DATA_LENGTH("maxPIDataLength", XMLThreatProtectors.PIDataLengthProtector::new);

    private final String limitName;
    public final Function<Integer, ? extends ThreatProtector<XMLStreamReader>> creator;

    XMLThreatLimit(String limitName, Function<Integer, ? extends ThreatProtector<XMLStreamReader>> creator) {
      this.limitName = limitName;
      this.creator = creator;
    }

    @Override
    public String getLimitName() {
      return limitName;
    }
  }

  /**
   * Gives one type to code that needs only the configuration key, so it can take either limit
   * enum. No creator is declared here, because the two enums' creators build protectors for
   * different reader types.
   */
  public interface ThreatLimit {
    String getLimitName();
  }
}
