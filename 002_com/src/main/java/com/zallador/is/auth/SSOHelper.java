/*
 * Supports SSO login by reading the current HTTP request's method and by turning the current
 * response into a redirect. The redirect sets the session cookie, adds the X-Active-IS-Session
 * header that the login handler checks for, and sends the client to the SSO login page of a
 * supported package.
 */
package com.zallador.is.auth;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.net.HttpHeader;
import com.wm.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;

public class SSOHelper {
  /**
   * Returns the current request's type, or 0 when there is no invoke state or the protocol is not
   * HTTP.
   */
  public static int getHttpMethod() {
    int httpMethod = 0;
    InvokeState is = InvokeState.getCurrentState();
    ProtocolInfoIf pi = null;
    if (is != null) {
      pi = is.getProtocolInfoIf();
      if (pi != null && pi instanceof ProtocolState) {
        ProtocolState ps = (ProtocolState) pi;
        httpMethod = ps.getRequestType();
      }
    }
    return httpMethod;
  }

  /**
   * Does nothing outside an HTTP invocation; otherwise it replaces any Set-Cookie with a secure,
   * HttpOnly ssnid cookie for the given ID.
   */
  public static void redirectRequest(String originalURI, String sessionId, int originalMethod) throws URISyntaxException {
    InvokeState is = InvokeState.getCurrentState();
    ProtocolInfoIf pi = null;
    if (is != null) {
      pi = is.getProtocolInfoIf();
      if (pi != null && pi instanceof ProtocolState) {
        ProtocolState ps = (ProtocolState) pi;
        String cookieVal = Strings.cat("ssnid=", sessionId, "; path=/; secure; HttpOnly");
        HttpHeader respHdr = ps.getRespHdr();
        respHdr.clearField("Set-Cookie");
        respHdr.setField("Set-Cookie", cookieVal);
        respHdr.addField("X-Active-IS-Session", "true");
        ps.setResponseHeader(respHdr);
        // request types 1, 2 and 6 get a 307 so the method is kept across the redirect
        if (originalMethod != 2 && originalMethod != 1 && originalMethod != 6) {
          // All other request types get a 302.
          ps.setResponse(302, "Found");
        } else {
          ps.setResponse(307, "Temporary Redirect");
        }
        ps.setResponseFieldValue("Location", addSSOPageToUri(originalURI, "#/ssologin"));
      }
    }
  }

  // Points the URI at the SSO login page when it targets an SSO-supported package.
  private static String addSSOPageToUri(String originalURI, String ssoPage) throws URISyntaxException {
    String newURI = originalURI;
    // A URI whose path is empty or "/" gets the default package added, so "/" becomes "/WmAdmin/"
    // and then "/WmAdmin/#/ssologin".
    if (!doesUriContainPackage(originalURI)) {
      String defaultPkg = System.getProperty("watt.server.defaultPackage", "WmAdmin");
      if (originalURI.endsWith("/"))
        newURI = originalURI + defaultPkg + "/";
      else
        newURI = originalURI + "/" + defaultPkg + "/";
    }
    String[] ssoSupportedPkgs = {"WmAdmin", "WmCDS"};
    boolean changeNeeded = false;
    for (String pkg : ssoSupportedPkgs) {
      // Using indexOf > 0 ignores a match at index 0; if no supported package appears, the
      // original URI is returned unchanged, without the default package added.
      if (newURI.indexOf(pkg) > 0) {
        changeNeeded = true;
        break;
      }
    }
    if (!changeNeeded)
      return originalURI;
    if (newURI.endsWith("/")) {
      newURI = newURI + ssoPage;
    } else {
      newURI = newURI + "/" + ssoPage;
    }
    return newURI;
  }

  /**
   * Returns true for any path other than "/", without checking what the path names; a malformed
   * URI throws URISyntaxException.
   */
  private static boolean doesUriContainPackage(String uri) throws URISyntaxException {
    URI uri1 = new URI(uri);
    String path = uri1.getPath();
    if (path == null || path.equals("/"))
      return false;
    return true;
  }
}
