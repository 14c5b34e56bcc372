package com.zallador.is.monitor.api;

/**
 * Category of an invoked service; UNKNOWN_SERVICE applies when no API definition matches.
 */
public enum ApiCategory {
  // Service with no match to an API definition.
  UNKNOWN_SERVICE, API_REST, API_ODATA, API_GRAPHQL, API_WEBSOCKET, API_SOAP,
  API_GRPC, API_JSON, SERVICE_JMS, SERVICE_HTTP, SERVICE_ADAPTER, SERVICE_FLOW,
  SERVICE_JAVA
}
