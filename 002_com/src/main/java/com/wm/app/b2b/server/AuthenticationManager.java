package com.wm.app.b2b.server;

import com.wm.app.b2b.server.accountlocking.AccountLockedException;
import com.wm.app.b2b.server.accountlocking.AccountLockingManager;
import com.wm.app.b2b.server.auth.ISCredentials;
import com.wm.resources.HttpMessageBundle;

/** Logs users in with their credentials, as HTTP Basic authentication does. */
public final class AuthenticationManager {

    private AuthenticationManager() {
    }

    /**
     * The enabled user whose password the credentials give, who becomes the session's user. The
     * account locking policy counts the attempt.
     * @param loginContext the name of the login context; null for the server's own users
     * @throws AccessException when the credentials match no enabled user, or the user is locked out
     */
    public static User authenticate(ISCredentials credentials, Session session, String loginContext) throws AccessException {
        String name = credentials.getUserName();
        AccountLockingManager locking = AccountLockingManager.getInstance();
        if (locking.isAccountLocked(name))
            throw new AccountLockedException(name);
        User user = UserManager.getUser(name);
        if (user == null || !user.isEnabled() || !user.checkPassword(new String(credentials.getPassword()))) {
            locking.processFailedLogin(name);
            if (AuditLogManager.isSecurityLogEnabled())
                AuditLogManager.securityLog("AUTHENTICATION", "150", "FAILURE", name, session == null ? null : session.getName());
            throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");
        }
        locking.processSuccessfulLogin(name);
        if (user.isPasswordExpired())
            throw new PasswordExpiredException("The password of " + name + " has expired");
        if (session != null)
            session.setUser(user);
        return user;
    }
}
