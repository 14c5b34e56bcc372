/*
 * Static constants for the API Gateway client: URL templates filled in with the host ({0}) and API
 * id ({1}), multipart form-data headers and part names for uploading a Swagger or WSDL definition,
 * and the JSON keys used to read gateway responses.
 */
package com.zallador.is.metadata.api;

/**
 * This class provides constants used for publishing APIs to API Gateway.
 *
 */
public class APIGatewayConstants {

  //Resource Constants
   public static final String TYPE_API_GATEWAY = "API_GATEWAY";
   /**
    * Operation names passed to PublishException: UPDATE when the API to update is still active,
    * PUBLISH when the gateway answers with an unexpected status.
    */
   public static final String PUBLISH = "PUBLISH";
   public static final String UPDATE = "UPDATE";

  //API Types
   public static final String TYPE_RAD_PRODUCER = "RAD_PRODUCER";
   public static final String TYPE_RAD_CONSUMER = "RAD_CONSUMER";
   /**
    * Compared ignoring case with the bean type; every other type, the RAD types included, is
    * uploaded as Swagger JSON.
    */
   public static final String TYPE_WSD = "WSD";

  //URL related Constants
   public static final char CHAR_BACK_SLASH = '/';
   /**
    * When no API name is set, colons in the descriptor name become dots, e.g. "pkg.folder:svc"
    * becomes "pkg.folder.svc".
    */
   public static final char CHAR_COLON = ':';
   public static final String BACK_SLASH = "/";
   /**
    * Only a formatted URL starting with this prefix switches the context to JSSE, so the host has
    * to carry its scheme for that to apply.
    */
   public static final String HTTPS = "https";
   public static final String YES = "yes";

  //HTTP Related Constants
   public static final String HTTP_ACCEPT = "Accept";
   public static final String HTTP_MULTIPART_FORM_DATA = "multipart/form-data";
   public static final String HTTP_CONTENT_DISPOSITION = "Content-Disposition";
   public static final String HTTP_CLIENT = "(httpclient)";
   /**
    * Non-WSD definitions go as swagger.json with text/json, WSD ones as wsd.wsdl with
    * application/octet-stream; the separate "type" part then holds "swagger" or "wsdl".
    */
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_RAD = "form-data; name=\"file\";filename=\"swagger.json\"";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_WSD = "form-data; name=\"file\";filename=\"wsd.wsdl\"";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE = "form-data; name=\"type\"";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_API_NAME = "form-data; name=\"apiName\"";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_API_VERSION = "form-data; name=\"apiVersion\"";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE_SWAGGER = "swagger";
   public static final String API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE_WSDL = "wsdl";
   public static final String TEXT_JSON_TYPE = "text/json";
   public static final String OCTET_STREAM_TYPE = "application/octet-stream";
   public static final String JSON_TYPE = "application/json";
   public static final String HTTP_AUTHORIZATION = "Authorization";
   public static final String BASIC_CAPTION_WITH_SPACE = "Basic ";

  //Response handling related Constants
   public static final String ROOT_ARRAY_KEY = "$rootArray";
   public static final String MESSAGE_KEY = "message";
   /**
    * Values are read under apiResponse, and only when responseStatus equals SUCCESS is the nested
    * api object read for id, isActive, apiName or apiVersion.
    */
   public static final String STATUS_KEY = "responseStatus";
   public static final String SUCCEEDED_KEY = "SUCCESS";
   public static final String RESPONSE_KEY = "apiResponse";
   public static final String API_KEY = "api";
   public static final String ID_KEY = "id";
   public static final String API_NAME_KEY = "apiName";
   public static final String API_VERSION_KEY = "apiVersion";
   public static final String API_IS_ACTIVE_KEY = "isActive";

  //Misc Constants
   public static final String EMPTY = "";
   /**
    * A failed connection test looks for this text in the exception message to log an
    * authentication error.
    */
   public static final String UNAUTHORIZED = "Unauthorized";
   public static final String INVALID_UUID = "Invalid UUID";
   public static final String INVALID_SWAGGER_DESC = "Invalid Swagger";

  //API Gateway related Constants
   public static final String API_GATEWAY_TEST_URL = "{0}/rest/apigateway/apis";
   public static final String API_GATEWAY_GET_URL = "{0}/rest/apigateway/apis";
   public static final String API_GATEWAY_POST_URL = "{0}/rest/apigateway/apis";
   public static final String API_GATEWAY_PUT_URL = "{0}/rest/apigateway/apis/{1}";
   public static final String API_GATEWAY_GET_BY_ID_URL = "{0}/rest/apigateway/apis/{1}";
   public static final String API_GATEWAY_DEACTIVATE_API_URL = "{0}/rest/apigateway/apis/{1}/deactivate";
   public static final String API_GATEWAY_CONFIG = "apigateway.cnf";
   public static final String PUBLISH_SUCCESS = "Success";
   public static final String PUBLISH_FAILURE = "Failure";

}
