/*
 * Maps the access error codes 9001 to 9016 to their English message texts for the resource-bundle
 * base class. Each code is a String constant that also serves as its lookup key, and getContents
 * returns the table that pairs those keys with their messages. Some messages carry {0} and {1}
 * placeholders, which the caller fills in.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

public class AccessExceptionBundle extends B2BListResourceBundle
{
  public String getProdComponent()
  {
    return "S";
  }
  
  /**
   * The facility 84 is only reported here; unlike bundles that prefix keys with their facility,
   * the keys in this table are the bare codes.
   */
  public int getFacility()
  {
    return 84;
  }
  
  /**
   * String.valueOf makes these runtime values rather than compile-time constants, so they are set
   * in declaration order during class initialization. They must stay above contents, or that table
   * would be built with null keys.
   */
  public static final String INVALID_CREDENTIALS = String.valueOf(9001);
  public static final String INVALID_SECURE_CREDENTIALS = String.valueOf(9002);
  public static final String NON_TRUSTED_CERT = String.valueOf(9003);
  public static final String ACCESS_DENY = String.valueOf(9004);
  public static final String INVALID_SESSION_ID = String.valueOf(9005);
  public static final String NOT_ACCEPT_REQS = String.valueOf(9006);
  public static final String SERVER_REACH_LIMIT = String.valueOf(9007);
  public static final String INTERNAL_SERVER_ERROR = String.valueOf(9008);
  public static final String INVALID_CSRF_TOKEN_REDIRECT = String.valueOf(9009);
  public static final String INVALID_CSRF_TOKEN_ERROR = String.valueOf(9010);
  public static final String BAD_IDPROVIDER_NAME = String.valueOf(9011);
  public static final String IDPROVIDER_MISSING = String.valueOf(9012);
  public static final String BAD_SESSION_ID = String.valueOf(9013);
  public static final String SESSION_EXPIRED = String.valueOf(9014);
  public static final String PASSWORD_EXPIRED = String.valueOf(9015);
  public static final String ACCOUNT_LOCKED = String.valueOf(9016);
  
  /**
   * Returns the shared static table itself, so a change made through the returned array is seen by
   * every user of the class.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  
  /**
   * Each row is a key and message pair, with the code as text as the key; for example, ACCESS_DENY
   * gives the key "9004".
   */
  static final Object[][] contents = {
  {INVALID_CREDENTIALS, "Invalid credentials"},
  {INVALID_SECURE_CREDENTIALS, "Invalid SSL credentials"},
  {NON_TRUSTED_CERT, "Certificate not signed by trusted Certificate Authority"},
  {ACCESS_DENY, "Access Denied"},
  {INVALID_SESSION_ID, "Invalid Session ID or Session Expired"},
  {NOT_ACCEPT_REQS, "Server is not accepting new requests at this time"},
  {SERVER_REACH_LIMIT, "Server has reached client limit"},
  {INTERNAL_SERVER_ERROR, "Internal Server Error"},
  {INVALID_CSRF_TOKEN_REDIRECT, "Warning: CSRF secure token is not present in the request. If you still want to complete this request, click Continue."},
  {INVALID_CSRF_TOKEN_ERROR, "CSRF secure token is not present in the request."},
  {BAD_IDPROVIDER_NAME, "Port {0} is configured to used identity provider {1} but no provider by that name was found."},
  {IDPROVIDER_MISSING, "Third party authentication is required but no identity provider is configured for port {0}."},
  {BAD_SESSION_ID, "Invalid or expired session identifier."},
  {SESSION_EXPIRED, "Session has expired."},
  {PASSWORD_EXPIRED, "Password expired."},
  {ACCOUNT_LOCKED, "User {0} is locked."}
  };
}
