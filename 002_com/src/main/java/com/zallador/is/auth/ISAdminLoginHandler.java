/*
 * Authenticates an admin-console login request held in a pipeline map, then fills that map either
 * with the logged-in user's details or with an error. The login method first refuses locked
 * accounts with a 403. It then takes one of three paths: it reuses a session the client marks
 * active through the X-Active-IS-Session header, it checks the pipeline's username and password,
 * or, for identity-provider users, it skips the password check. A replacement session is built
 * when the user comes from an identity provider or differs from the session's current user; the
 * old session is killed only after the response fields are written. An AccessException during
 * login is counted toward account locking and becomes a 401.
 */
package com.zallador.is.auth;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.AuthenticationManager;
import com.wm.app.b2b.server.HTTPMessages;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.IDProviderUser;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerConfiguration;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.SessionManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.accountlocking.AccountDetails;
import com.wm.app.b2b.server.accountlocking.AccountLockingManager;
import com.wm.app.b2b.server.auth.ISCredentials;
import com.wm.app.b2b.server.csrfguard.CSRFGuardManager;
import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.app.b2b.server.resources.AccessExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.net.HttpHeader;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.i18n.MessageFormatter;
import com.wm.util.Strings;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Holds only static members; the private constructor blocks instantiation.
 */
public class ISAdminLoginHandler {

  public static final String STRING_USERNAME = "username";
  /**
   * Cached password-policy map, built on first use and never rebuilt, so later changes to the
   * policy properties are not reflected here.
   */
  private static IData passwordValidations;
  /**
   * Setting for the timeout of a replacement session; generateNewSession treats its value as
   * minutes.
   */
  private static final String CLIENT_TIMEOUT_SETTING_NAME = "watt.server.clientTimeout";

  private ISAdminLoginHandler() {}

  public static void login(IDataMap pipe) throws ServiceException {

    // The username is read here because performLogin removes it from the pipe, and the locking
    // calls on failure still need it.
    String username = pipe.getAsString(STRING_USERNAME);
    boolean isAccountLocked = AccountLockingManager.getInstance().isAccountLocked(username);

    // If the lock check itself fails, the error is only logged and login carries on as if the
    // account were unlocked.
    try{
      if (isAccountLocked){
        JournalLogger.logDebugPlus(9999, 12, "User " + username + "'s account is currently locked. Login aborted.");
        String msg = HTTPMessages.getClientMessage("33");
        msg = MessageFormatter.format(msg, new Object[]{username});
        // The message goes both into the pipe and into the HTTP status as a 403, and the method
        // returns without touching any session.
        pipe.put("$errorMessage",msg);
        IDataMap dataMap = new IDataMap();
        dataMap.put("responseCode", "403");
        dataMap.put("reasonPhrase", msg);
        HTTPServerUtil.setResponseCode(dataMap.getIData(), false);
        return;
      }
    }catch (Exception e){
      JournalLogger.logError(9999, 12, "Could not determine account locking status for user " + username + " due to error: " + e.getMessage());
    }

    SessionManager ssnMgr = null;
    boolean isActiveSession = false;
    boolean isnewSessionCreated = false;
    Session session = InvokeState.getCurrentSession();
    // The original session ID is kept so that session can be killed after a replacement is made,
    // or after a failed login.
    String ssnID = null;
    if (session != null)
      ssnID = session.getSessionID();
    try {
      ssnMgr = SessionManager.create();
      InvokeState is = InvokeState.getCurrentState();
      // The invoke state already carries an identity-provider user, so no password check runs and
      // a fresh session is created for that user.
      if (is != null && is.getUser() != null && is.getUser() instanceof IDProviderUser) {
        session = generateNewSession(session, ssnMgr, is, is.getUser());
        isnewSessionCreated = true;
      } else if (is != null) {
        ProtocolInfoIf pi = is.getProtocolInfoIf();
        if (pi instanceof ProtocolState) {
          ProtocolState ps = (ProtocolState) pi;
          HttpHeader reqHdr = ps.getReqHdr();
          // The session is active only when one exists and the header parses as true;
          // Boolean.valueOf gives false for any other text, including null.
          isActiveSession = session != null && Boolean.valueOf(reqHdr.getFieldValue("X-Active-IS-Session"));
        }
        if (!isActiveSession) {
          User user = performLogin(pipe);
          if (user == null) {
            // A null user (empty credentials) raises the same AccessException as a rejected
            // password, so both reach the 401 and lock-counting path.
            throw new AccessException(AccessExceptionBundle.class, AccessExceptionBundle.INVALID_CREDENTIALS, "");
          }
          // The session is replaced only when it is already bound to a different user; a session
          // with no user, or with the same user, is kept.
          if (session != null && session.getUser() != null && !session.getUser().getName()
              .equals(user.getName())) {
            session = generateNewSession(session, ssnMgr, is, user);
            isnewSessionCreated = true;
          }
        } else {
          JournalLogger.logDebugPlus(9999, 12, String
              .format("LoginHandler is using an active session for user (%s).",
                      session.getUser().getSourceName()));
        }
      }
      // With no session, no response fields are written; otherwise the old session is killed only
      // after the new session's details are in the pipe.
      if (session != null) {
        createResponse(pipe, session);
        if (isnewSessionCreated) {
          ssnMgr.killContext(ssnID);
        }
      }
    } catch (AccessException ae) {

      // Processing Account Locking
      try {
        // On failure the original session is ended, and any error while doing so is logged without
        // stopping the 401.
        if (session != null)
          ssnMgr.killContext(ssnID);
      } catch (Exception e) {
        Server.logError(e);
      }

      try {
        // Each failure is recorded, and the returned details show whether this attempt crossed the
        // lock threshold, which is only logged; the 401 is sent in either case.
        AccountDetails accountDetails = AccountLockingManager.getInstance().processFailedLogin(username);
        if (AccountLockingManager.getInstance().isAccountLocked(accountDetails)){
          JournalLogger.logDebugPlus(9999, 12, "User " + username + "'s account has been locked per the Account Locking settings.");
        }
      }catch (Exception e){
        JournalLogger.logError(9999, 12, "(Login failure) Could not process account locking for user " + username + " due to error: " + e.getMessage());
      }

      pipe.put("$errorMessage",ae.getMessage());
      IDataMap dataMap = new IDataMap();
      dataMap.put("responseCode", "401");
      dataMap.put("reasonPhrase", ae.getMessage());
      HTTPServerUtil.setResponseCode(dataMap.getIData(), false);
    } catch (Exception e) {
      // Any other error is logged and rethrown as a ServiceException, with no 401 and no lock
      // counting.
      Server.logError(e);
      throw new ServiceException(e);
    }
  }

  /**
   * Builds a replacement session for the user and makes it current for the rest of the invocation;
   * ending the old session is left to the caller.
   */
  private static Session generateNewSession(Session session, SessionManager ssnMgr, InvokeState is, User user) {
    Resources gResources = new Resources(Server.getResources());
    // The configured minutes become milliseconds, so a value of 30 gives 30 * 60 * 1000 =
    // 1,800,000.
    Long clientTimeout = Long.valueOf(Config.getProperty(ServerConfiguration.getDefaults(gResources)
            .get(CLIENT_TIMEOUT_SETTING_NAME),  CLIENT_TIMEOUT_SETTING_NAME)) * 60 * 1000;
    // The protocol info is assumed to be HTTP state; any other protocol type fails this cast.
    HTTPState state = (HTTPState) is.getProtocolInfoIf();
    // The CSRF token, user agent, stage and tenant attributes are read before the new context
    // exists so they can be copied into it.
    Object tokenValue = session.get("secureCSRFToken");
    Object userAgent = session.get("userAgent");
    Object stageID = session.get("stageID");
    Object tenantID = session.get("tenantID");
    session = ssnMgr.createContext(clientTimeout, state.getRemoteAddr());
    session.put("secureCSRFToken", tokenValue);
    session.put("userAgent", userAgent);
    session.put("stageID", stageID);
    session.put("tenantID", tenantID);
    // The cookie is cleared before it is set, so the client's cookie names only the new session
    // ID.
    state.clearCookieID();
    state.setCookieID(session.getSessionID(), state.getSubProtocol());
    session.setUser(user);
    session.setKeepSession();
    InvokeState.setCurrentSession(session);
    InvokeState.setCurrentUser(user);
    return session;
  }

  /**
   * Copies the session user's names, SSO login URL, session ID and a metadata map into the pipe;
   * the session passed in must have a user.
   */
  private static void createResponse(IDataMap pipe, Session session) {
    pipe.put("username", session.getUser().getName());
    pipe.put("userFQN", session.getUser().getSourceName());
    pipe.put("ssoLoginUrl", session.getSsoLoginURL());
    pipe.put("sessionId", session.getSessionID());
    pipe.put("metadata", getMetaData(session).getIData());
    JournalLogger.logDebugPlus(9999, 12, String
        .format("ISAdminLoginHandler>>>User (%s) is logged in.", session.getUser().getSourceName()));
  }

  /**
   * Removes the credentials from the pipe before any check, so they are gone even when login
   * fails; an empty or missing value returns null without calling the authenticator.
   */
  private static User performLogin(IDataMap pipe) throws AccessException {

    String username = pipe.getAsString(STRING_USERNAME);
    String password = pipe.getAsString("password");

    //remove credentials from the pipe
    pipe.remove(STRING_USERNAME);
    pipe.remove("password");

    if (Strings.isEmpty(username) || Strings.isEmpty(password)) {
      JournalLogger.logDebugPlus(9999, 12, "Login was invoked with NULL value for either username or password.");
      return null;
    }
    Session session = InvokeState.getCurrentSession();

    return AuthenticationManager.authenticate(ISCredentials.create(username, password.toCharArray()), session, null);
  }

  /**
   * Collects server and user facts for the client, with flags stored as the strings "true" or
   * "false". hostName is omitted when the local host cannot be resolved, clientTimeout when there
   * is no session, and X-CSRF-TOKEN when the CSRF guard is off.
   */
  private static IDataMap getMetaData(Session session) {
    IDataMap out = new IDataMap();
    out.put("locale", getServerLocale());
    out.put("userType", getUserType());
    out.put("instanceName", Server.getResources().getInstanceName());
    out.put("isMSRLicensed", Boolean.toString(Server.isMicroservicesLicensed()));
    out.put("isMSRInstalled", Boolean.toString(Server.isMicroservicesContainer()));
    out.put("isSafeMode", Boolean.toString(Server.isSafeBoot()));
    out.put("loginInfo", getLoginInfo());
    try {
      out.put("hostName", Config.getLocalHost().getHostName());
    } catch (UnknownHostException e) {
    }
    if(session !=null)
      out.put("clientTimeout", Long.valueOf(session.getTimeout()));
    out.put("isQuiesceMode", Boolean.toString(QuiesceModeManager.getInstance().isQuiesceMode()));
    if (CSRFGuardManager.getInstance().isCSRFGuardEnabled()) {
      out.put("X-CSRF-TOKEN", CSRFGuardManager.getInstance().getTokenValue());
    }
    return out;
  }

  private static IData getServerLocale() {
    // This is the JVM's default locale, not a per-user one.
    Locale locale = Locale.getDefault();
    return IDataFactory.create(new Object[][] {{"language", locale.getLanguage()}, {"country", locale.getCountry()}});
  }

  private static IData getLoginInfo() {
    User user = InvokeState.getCurrentUser();
    boolean changeOnLogin = false;
    // The flag is true only for the value "Yes", in any letter case.
    if ("Yes".equalsIgnoreCase(user.getChangeOnLogin())) {
      changeOnLogin = true;
    }
    String passMode = System.getProperty("watt.server.password.mode", "lax");
    return IDataFactory.create(new Object[][] {{"changeOnLogin", changeOnLogin},
        {"validations", getPasswordValidations()}, {"watt.server.password.mode", passMode}});
  }

  private static IData getPasswordValidations() {
    // The cache is built on the first call; later calls return the stored map.
    if (passwordValidations == null) {
      createPasswordValidations();
    }
    return passwordValidations;
  }

  /**
   * Reads each password-policy property with its default, and a non-numeric value falls back to
   * that same default, so a minLength of "abc" gives 8. The keys of the resulting map reuse the
   * property names.
   */
  private static synchronized void createPasswordValidations() {
    int minLength;
    try {
      minLength = Integer.parseInt(Config.getProperty("8", "watt.server.password.minLength"));
    } catch (NumberFormatException nfe) {
      minLength = 8;
    }
    int minUpperChars;
    try {
      minUpperChars = Integer.parseInt(Config.getProperty("0", "watt.server.password.minUpperChars"));
    } catch (NumberFormatException nfe) {
      minUpperChars = 0;
    }
    int minDigits;
    try {
      minDigits = Integer.parseInt(Config.getProperty("0", "watt.server.password.minDigits"));
    } catch (NumberFormatException nfe) {
      minDigits = 0;
    }
    int minSpecialChars;
    try {
      minSpecialChars = Integer.parseInt(Config.getProperty("0", "watt.server.password.minSpecialChars"));
    } catch (NumberFormatException nfe) {
      minSpecialChars = 0;
    }
    int minLowerChars;
    try {
      minLowerChars = Integer.parseInt(Config.getProperty("0", "watt.server.password.minLowerChars"));
    } catch (NumberFormatException nfe) {
      minLowerChars = 0;
    }
    int maxPassLength;
    try {
      maxPassLength = Integer.parseInt(Config.getProperty("64", "watt.server.password.maxLength"));
    } catch (NumberFormatException nfe) {
      maxPassLength = 64;
    }
    int maxIdenticalChars;
    try {
      maxIdenticalChars = Integer.parseInt(Config.getProperty("3", "watt.server.password.maxIdenticalCharsInARow"));
    } catch (NumberFormatException nfe) {
      maxIdenticalChars = 3;
    }
    int historyLength;
    try {
      historyLength = Integer.parseInt(Config.getProperty("0", "watt.server.password.historyLength"));
    } catch (NumberFormatException nfe) {
      historyLength = 0;
    }

    passwordValidations = IDataFactory
        .create(new Object[][] {{"watt.server.password.minLength", minLength}, {"watt.server.password.minUpperChars", minUpperChars},
                        {"watt.server.password.minDigits", minDigits}, {"watt.server.password.minSpecialChars", minSpecialChars},
                        {"watt.server.password.minLowerChars", minLowerChars}, {"watt.server.password.maxLength", maxPassLength},
                        {"watt.server.password.maxIdenticalCharsInARow", maxIdenticalChars},
                        {"watt.server.password.historyLength", historyLength}});
  }

  /**
   * The checks run in order: membership in Administrators wins over the ReadOnlyAdministrators
   * ACL, and everyone else is nonAdministrator.
   */
  private static String getUserType() {
    User user = InvokeState.getCurrentUser();
    if (UserManager.getGroup("Administrators").hasMember(user))
      return "administrator";
    if (ACLManager.allow("ReadOnlyAdministrators", user))
      return "readOnlyAdministrator";
    return "nonAdministrator";
  }
}
