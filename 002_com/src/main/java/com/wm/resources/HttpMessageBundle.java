/*
 * Supplies English message text for server status and error conditions as a Java resource bundle
 * whose keys are short numeric strings. Callers pass one of the public constants to
 * ResourceBundle.getString or getObject, and ListResourceBundle answers from a table built out of
 * the contents array. No constant uses the key "7" or "14", so looking up either one makes the
 * lookup throw MissingResourceException. Several texts carry {0} or {1} placeholders, which the
 * caller fills by formatting the text after lookup.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

public class HttpMessageBundle extends ListResourceBundle {

    /**
     * Each constant is a lookup key, not the message itself. Its value must match the first
     * element of one row in contents, and the values must stay distinct, because a repeated key
     * lets the later row replace the earlier one when the bundle loads.
     */
    public static final String SERVER_ERROR_OCCURRED          = "1";
    public static final String INVALID_SESSION_ID             = "2";
    public static final String IS_QUIESCED                    = "3";
    public static final String REACHED_CLIENT_LIMIT           = "4";
    public static final String UNKNOWN_SERVICE                = "5";
    public static final String SERVICE_ERROR                  = "6";
    public static final String NOT_IMPLEMENTED                = "8";
    public static final String NO_SUCH_OBJECT                 = "9";
    public static final String OBJECT_NOT_FOUND               = "10";
    public static final String DIRECTORY_REDIRECT             = "11";
    public static final String ACCESS_FORBIDDEN               = "12";
    public static final String ACCESS_DENIED                  = "13";
    public static final String LENGTH_REQUIRED                = "15";
    public static final String CONTINUE = "16";
    public static final String SERVICE_UNAVAILABLE            = "17";
    /**
     * The text takes two arguments: {0} is the alias that is already in use and {1} is the path
     * that alias points to.
     */
    public static final String URLALIAS_ALREADY_REGISTERED    = "18";
    public static final String URLALIAS_ADD_FAIL              = "19";
    public static final String URLALIAS_ADD                   = "20";
    public static final String URLALIAS_EDIT_FAIL             = "21";
    public static final String URLALIAS_EDIT                  = "22";
    public static final String URLALIAS_DELETE                = "23";
    public static final String BAD_REQUEST                    = "24";
    public static final String FORBIDDEN_ON_PORT              = "25";
    public static final String EXPECTATION_FAILED             = "26";
    public static final String METHOD_NOT_ALLOWED             = "27";
    public static final String INTERNAL_SERVER_ERROR          = "28";
    public static final String CSRF_ATTACK                    = "29";
    public static final String INVALID_INPUT                  = "30";
    /**
     * {0} is filled with the gateway port number that the message names.
     */
    public static final String ENTERPRISE_GATEWAY_NOT_FINDING_SOCKET = "31";
    public static final String PASSWORD_EXPIRED               = "32";
    /**
     * {0} is the user name. It sits inside literal double quotes, which MessageFormat keeps as
     * plain text, whereas single quotes would act as escape characters.
     */
    public static final String ACCOUNT_LOCKED                 = "33";
    public static final String PAYLOAD_TOO_LARGE              = "34";
    public static final String URI_TOO_LONG                   = "35";
    public static final String UNSUPPORTED_MEDIA_TYPE         = "36";
    public static final String GRPC_DESC_ENABLE_FAIL          = "37";
    public static final String GRPC_CHANNEL_ERROR             = "38";
    public static final String REUSE_PASSWORD                 = "39";

   /**
    * Each row is a {key, text} pair. ListResourceBundle reads this array through getContents on
    * first lookup and builds its key map from it, so row order does not affect lookups. Texts that
    * end in a space, such as the alias and gRPC ones, keep that space in the returned string.
    */
   static final Object[][] contents = {

      {SERVER_ERROR_OCCURRED, "Server error occurred"},
      {INVALID_SESSION_ID, "Invalid Session ID or Session Expired"},
      {IS_QUIESCED, "Server is not accepting new requests at this time"},
      {REACHED_CLIENT_LIMIT, "Server has reached client limit"},
      {UNKNOWN_SERVICE, "Unknown Service"},
      {SERVICE_ERROR, "Service Error"},
      {NOT_IMPLEMENTED,"Not Implemented"},
      {NO_SUCH_OBJECT,"No such object"},
      {OBJECT_NOT_FOUND,"Object Not Found"},
      {DIRECTORY_REDIRECT, "Directory Redirect"},
      {ACCESS_FORBIDDEN,"Access Forbidden"},
      {ACCESS_DENIED,"Access Denied"},
      {LENGTH_REQUIRED, "Length Required"},
      {CONTINUE, "Continue"},
      {SERVICE_UNAVAILABLE, "Service Unavailable"},
      {URLALIAS_ALREADY_REGISTERED, "HTTP URL alias registration failed. \"{0}\" is already registered as an alias for the path: {1}"},
      {URLALIAS_ADD_FAIL, "Alias add failed. "},
      {URLALIAS_ADD, "Added URL alias "},
      {URLALIAS_EDIT_FAIL, "Alias edit failed. "},
      {URLALIAS_EDIT, "Updated URL alias "},
      {URLALIAS_DELETE, "Deleted URL alias "},
      {BAD_REQUEST, "Bad Request"},
      {FORBIDDEN_ON_PORT, "Forbidden on this port"},
      {EXPECTATION_FAILED, "Expectation Failed"},
      {METHOD_NOT_ALLOWED, "Method Not Allowed"},
      {INTERNAL_SERVER_ERROR, "Internal Server Error"},
      {CSRF_ATTACK, "Access Denied. Invalid CSRF secure token."},
      {INVALID_INPUT, "Invalid input."},
      {ENTERPRISE_GATEWAY_NOT_FINDING_SOCKET, "Enterprise Gateway port {0} is unable to forward the request to Internal Server because there are no Internal Server connections available."},
      {PASSWORD_EXPIRED, "Password expired."},
      {ACCOUNT_LOCKED, "User \"{0}\" is locked."},
      {PAYLOAD_TOO_LARGE, "Payload Too Large"},
      {URI_TOO_LONG, "URI Too Long"},
      {UNSUPPORTED_MEDIA_TYPE, "Unsupported Media Type"},
      {GRPC_DESC_ENABLE_FAIL, "gRPC Descriptor Update failed. "},
      {GRPC_CHANNEL_ERROR, "gRPC Channel Update error. "},
      {REUSE_PASSWORD, "Administrator password must be changed from default value provided during installation."}
   };
   /**
    * Returns the shared static array itself rather than a copy; ListResourceBundle calls this
    * method to load its lookup map.
    */
   protected Object[][] getContents()
   { return contents; }

}
