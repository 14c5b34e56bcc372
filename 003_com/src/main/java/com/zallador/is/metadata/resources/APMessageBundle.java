/*
 * Registers a fixed catalog of log message formats, each keyed by an ID sharing one prefix, and
 * serves them as a locale resource bundle. The static initializer calls addMessage once per
 * constant. That records the ID and format in the shared MessageList and returns the Message
 * object stored in the matching public field. When the bundle is looked up, getContents returns
 * that same list as key/value rows, so a caller refers to a constant while its text is resolved
 * through the bundle.
 */
package com.zallador.is.metadata.resources;

import com.zallador.is.log.Message;
import com.zallador.is.log.MessageList;

import java.util.ListResourceBundle;

public class APMessageBundle extends ListResourceBundle
{
  /**
   * Shared registry behind both addMessage and getContents. It is set before the static block
   * below runs because Java runs static initializers in textual order and this declaration comes
   * first; placed after the block, it would still be null during the addMessage calls.
   */
  private static MessageList MESSAGES = new MessageList();

  /**
   * Each of these final fields has no initializer, so the language requires each one to be
   * assigned exactly once in the static block below.
   */
  public static final Message ERROR_MSG;
  public static final Message GENERAL_MSG;

  public static final Message PACKAGE_INIT;
  public static final Message PACKAGE_SHUTDOWN;
  
  public static final Message NO_RECENT_EVENT;
  public static final Message ADAPTER_DATA_ERROR;
  public static final Message DEFAULTING_TO_BASE_SERVICE;
  public static final Message DEFAULTING_TO_NS_SERVICE;
  public static final Message UNKNOWN_NODE_TYPE;
  
  public static final Message CONFIGURATION;
  public static final Message ASSETS_RETRACTED;
  public static final Message SETTINGS_CHANGED;
  public static final Message CONNECTION_TEST_FAILED;
  public static final Message CONNECTION_TEST_SUCCESS;
  
  public static final Message PACKAGES_PUBLISHED;
  public static final Message PUBLISH_INITIATED;
  
  public static final Message API_PORTAL_PUBLISH_INITIATED;
  public static final Message API_PORTAL_SUCCESS;
  public static final Message API_PORTAL_UDPATE_SUCCESS;
  public static final Message API_PORTAL_UDPATE_ERROR;
  public static final Message API_PORTAL_UNKNOWN_HOST;
  public static final Message API_PORTAL_INVALID_AUTH;
  public static final Message API_PORTAL_INVALID_SWAGGER;
  public static final Message API_PORTAL_PUBLISH_ERROR;
  public static final Message API_PORTAL_INVALID_NAMESPACE;
  public static final Message API_PORTAL_INTERNAL_ERROR;
  public static final Message API_PORTAL_CONNECTION_ERROR;
  public static final Message API_PORTAL_CNF_READ_ERROR;
  public static final Message API_PORTAL_CNF_WRITE_ERROR;

  public static final Message API_GATEWAY_PUBLISH_INITIATED;
  public static final Message API_GATEWAY_PUBLISH_SUCCESS;
  public static final Message API_GATEWAY_UPDATE_SUCCESS;
  public static final Message API_GATEWAY_UNKNOWN_HOST;
  public static final Message API_GATEWAY_INVALID_AUTH;
  public static final Message API_GATEWAY_PUBLISH_ERROR;
  public static final Message API_GATEWAY_INVALID_NAMESPACE;
  public static final Message API_GATEWAY_INTERNAL_ERROR;
  public static final Message API_GATEWAY_CONNECTION_ERROR;
  public static final Message API_GATEWAY_CNF_READ_ERROR;
  public static final Message API_GATEWAY_CNF_WRITE_ERROR;
  public static final Message API_GATEWAY_UPDATE_ERROR;
  public static final Message API_GATEWAY_GET_API_DATA_ERROR;
  public static final Message API_GATEWAY_GET_API_DATA_INTERNAL_ERROR;
  
  /**
   * Delegates to the shared registry, so any message created through this method also becomes part
   * of the bundle contents. It hands back the Message so the caller can keep it, as the static
   * block does for each public constant.
   */
  public static Message addMessage(String id, String format)
  {
    return MESSAGES.addMessage(id, format);
  }

  /**
   * ListResourceBundle calls this when it builds its lookup table and keeps the result, so a
   * message added through addMessage after a bundle instance's first lookup is not seen by that
   * instance.
   */
  @Override
  public Object[][] getContents()
  {
    return MESSAGES.toMessageContents();
  }

  /**
   * The IDs fall into ranges: 0001-0002 generic wrappers, 0050-0051 package start and stop,
   * 0100-0153 event and node-resolution notices, 0200-0450 configuration, connection-test and
   * publish status, 0500-0512 portal publishing and 0600-0613 gateway publishing. Each ID
   * registered here is distinct.
   */
  static
  {
    // Numbered placeholders such as {0} mark argument positions; these two generic entries pass a
    // single argument through, ERROR_MSG behind a fixed "ERROR:" prefix.
    ERROR_MSG = addMessage("ISS.0138.0001", "ERROR: {0}");
    GENERAL_MSG = addMessage("ISS.0138.0002", "{0}");
    
    PACKAGE_INIT = addMessage("ISS.0138.0050", "Asset Publisher package initializing");
    PACKAGE_SHUTDOWN = addMessage("ISS.0138.0051", "Asset Publisher package shutting down");
    
    NO_RECENT_EVENT = addMessage("ISS.0138.0100", "no recent event");
    ADAPTER_DATA_ERROR = addMessage("ISS.0138.0150", "error retrieving adapter connection data: {0}");
    DEFAULTING_TO_BASE_SERVICE = addMessage("ISS.0138.0151", "defaulting to base service");
    DEFAULTING_TO_NS_SERVICE = addMessage("ISS.0138.0152", "defaulting to NS service");
    UNKNOWN_NODE_TYPE = addMessage("ISS.0138.0153", "unknown node type {0}");
    
    CONFIGURATION = addMessage("ISS.0138.0200", "Configuration");
    ASSETS_RETRACTED = addMessage("ISS.0138.0250", "Assets retracted");
    SETTINGS_CHANGED = addMessage("ISS.0138.0300", "Settings changed successfully.");
    CONNECTION_TEST_FAILED = addMessage("ISS.0138.0350", "Test of CentraSite connection failed.");
    CONNECTION_TEST_SUCCESS = addMessage("ISS.0138.0351", "Test of CentraSite connection was successful.");
    
    PACKAGES_PUBLISHED = addMessage("ISS.0138.0400", "Packages published");
    PUBLISH_INITIATED = addMessage("ISS.0138.0450", "Publish initiated for packages");
    
    // Portal messages take up to three arguments in fixed positions; for example,
    // API_PORTAL_PUBLISH_ERROR expects the host as {0}, the descriptor as {1} and the status code
    // as {2}, so callers must supply them in that order.
    API_PORTAL_PUBLISH_INITIATED = addMessage("ISS.0138.0500", "REST Descriptor publish request initiated to API Portal with user {0} and following rest descriptor namespaces {1}");
    API_PORTAL_SUCCESS = addMessage("ISS.0138.0501", "REST Descriptor with namespace {0} published successfully with Unique Identifier: {1}");
    API_PORTAL_UDPATE_SUCCESS = addMessage("ISS.0138.0502", "REST Descriptor with namespace {0} updated successfully. This action overrode the previously published REST Descriptor");
    API_PORTAL_UDPATE_ERROR = addMessage("ISS.0138.0503", "Unable to update the REST descriptor with namespace {0} because the API identifier {1} is invalid on host {2}. Integration Server will attempt to publish the specified REST descriptor again.");
    API_PORTAL_UNKNOWN_HOST = addMessage("ISS.0138.0504", "Unable to publish REST descriptor(s) because the host {0} cannot be accessed");
    API_PORTAL_INVALID_AUTH = addMessage("ISS.0138.0505", "The host {0} returned a 401 HTTP response code for user {1} and tenant {2}");
    API_PORTAL_INVALID_SWAGGER = addMessage("ISS.0138.0506", "The host {0} failed to publish the REST API descriptor {1}.");
    API_PORTAL_PUBLISH_ERROR = addMessage("ISS.0138.0507", "The host {0} failed to publish the REST API descriptor {1} and returned the status code {2}.");
    API_PORTAL_INVALID_NAMESPACE = addMessage("ISS.0138.0508", "The REST descriptor with namespace {0} is invalid");
    API_PORTAL_INTERNAL_ERROR = addMessage("ISS.0138.0509", "Exception occured while publishing REST Descriptor - {0} with message {1}");
    API_PORTAL_CONNECTION_ERROR = addMessage("ISS.0138.0510", "Unable to publish REST descriptor(s) because the host {0} cannot be accessed through SSL");
    API_PORTAL_CNF_READ_ERROR = addMessage("ISS.0138.0511", "Exception occured during APIPortal Identifier read operation for REST API descriptor {0}");
    API_PORTAL_CNF_WRITE_ERROR = addMessage("ISS.0138.0512", "Exception occured during APIPortal Identifier write operation for REST API descriptor {0}");

    // The gateway range mirrors the portal range under its own IDs and adds 0611 to 0613 for
    // republish conflicts and for failures while reading API details. API_GATEWAY_INVALID_AUTH
    // takes only host and user, while the portal version also takes a tenant as {2}.
    API_GATEWAY_PUBLISH_INITIATED = addMessage("ISS.0138.0600", "API publish request initiated to API Gateway with user {0} and the following descriptor namespaces {1}.");
    API_GATEWAY_PUBLISH_SUCCESS = addMessage("ISS.0138.0601", "A descriptor with namespace {0} published successfully with API Identifier {1}.");
    API_GATEWAY_UPDATE_SUCCESS = addMessage("ISS.0138.0602", "A descriptor with namespace {0} updated successfully. This action overrode the previously published Descriptor.");
    API_GATEWAY_UNKNOWN_HOST = addMessage("ISS.0138.0603", "Unable to publish descriptor(s) because the host {0} cannot be accessed.");
    API_GATEWAY_INVALID_AUTH = addMessage("ISS.0138.0604", "The host {0} returned a 401 HTTP response code for user {1}.");
    API_GATEWAY_PUBLISH_ERROR = addMessage("ISS.0138.0605", "The host {0} failed to publish the API descriptor {1} and returned the status code {2}.");
    API_GATEWAY_INVALID_NAMESPACE = addMessage("ISS.0138.0606", "A descriptor with namespace {0} is invalid.");
    API_GATEWAY_INTERNAL_ERROR = addMessage("ISS.0138.0607", "An exception occurred while publishing API Descriptor {0} with message {1}.");
    API_GATEWAY_CONNECTION_ERROR = addMessage("ISS.0138.0608", "Unable to publish descriptor(s) because the host {0} cannot be accessed through SSL.");
    API_GATEWAY_CNF_READ_ERROR = addMessage("ISS.0138.0609", "An exception occurred during API Gateway Identifier read operation for API descriptor {0}.");
    API_GATEWAY_CNF_WRITE_ERROR = addMessage("ISS.0138.0610", "An exception occurred during API Gateway Identifier write operation for API descriptor {0}.");
    API_GATEWAY_UPDATE_ERROR = addMessage("ISS.0138.0611", "A descriptor with namespace {0} cannot be republished. Please deactivate the API in API Gateway before republishing.");
    API_GATEWAY_GET_API_DATA_ERROR = addMessage("ISS.0138.0612", "Unable to get detail of the API {0} because the host {1} cannot be accessed.");
    API_GATEWAY_GET_API_DATA_INTERNAL_ERROR = addMessage("ISS.0138.0613", "An exception occurred while retrieving details of the API Descriptor {0} with message {1}.");
  }
}
