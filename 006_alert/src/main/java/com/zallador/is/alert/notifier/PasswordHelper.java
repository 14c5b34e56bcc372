/*
 * Stores, fetches and removes notifier passwords in the server's outbound password manager, under
 * handles made by appending a caller's suffix to HANDLE_PREFIX. Password manager failures are
 * written to the server log and the notifier journal, then reported as null or false instead of
 * being thrown.
 */
package com.zallador.is.alert.notifier;

import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Server;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Strings;
import com.wm.util.security.WmSecureString;

public class PasswordHelper {

  public static final String HANDLE_PREFIX = "wm.is.admin.notifier.";

  /**
   * Builds the same handle the other methods use; for example, the suffix "mail" gives
   * "wm.is.admin.notifier.mail".
   */
  public static String getPasswordHandle(String suffix) {
    return Strings.cat(HANDLE_PREFIX, suffix);
  }

  public static String getPassword(String suffix) {
    String handle = Strings.cat(HANDLE_PREFIX, suffix);
    try {
      WmSecureString secPw = OutboundPasswordManager.retrievePassword(handle);
      // A missing entry returns null, the same result as a lookup error, so callers cannot tell
      // the two apart.
      if (secPw == null) {
        return null;
      }

      return secPw.toString();
    } catch (PasswordManagerException e) {
      Server.logError(e);
      NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[] {e.getMessage()});
      return null;
    }
  }

  public static boolean storePassword(final String clearPassword, String suffix) {
    String handle = Strings.cat(HANDLE_PREFIX, suffix);
    WmSecureString secPw = new WmSecureString(clearPassword);

    // Stays false unless storePassword returns without throwing.
    boolean status = false;
    try {
      OutboundPasswordManager.storePassword(handle, secPw);
      status = true;
    } catch (PasswordManagerException e) {
      Server.logError(e);
      NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[] {e.getMessage()});
    }

    return status;
  }
  
  public static boolean removePassword(String suffix) {
    String handle = Strings.cat(HANDLE_PREFIX, suffix);

    boolean status = false;
    try {
      OutboundPasswordManager.removePassword(handle);
      status = true;
    } catch (PasswordManagerException e) {
      Server.logError(e);
      NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[] {e.getMessage()});
    }

    return status;
  }
}
