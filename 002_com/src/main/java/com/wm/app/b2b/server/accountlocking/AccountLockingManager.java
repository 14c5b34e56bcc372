package com.wm.app.b2b.server.accountlocking;

import com.wm.app.b2b.server.UserManager;
import com.wm.util.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Locks an account after too many failed logins: with watt.server.accountLocking.enabled set,
 * watt.server.accountLocking.maxAttempts failures (default 5) within timeInterval timeIntervalUnit
 * (default 5 minutes) lock the user for watt.server.accountLocking.lockMinutes (default 10). With
 * appliesToUsers allUsersExceptPredefinedUsers, Administrator and Default are never locked. A
 * successful login clears the count.
 */
public final class AccountLockingManager {

    private static final AccountLockingManager instance = new AccountLockingManager();

    private final Map<String, AccountDetails> accounts = new ConcurrentHashMap<>();

    private AccountLockingManager() {
    }

    public static AccountLockingManager getInstance() {
        return instance;
    }

    private static boolean enabled(String userName) {
        return Config.getBooleanProperty(false, "watt.server.accountLocking.enabled")
            && !("allUsersExceptPredefinedUsers".equalsIgnoreCase(Config.getProperty("allUsers", "watt.server.accountLocking.appliesToUsers"))
                && (UserManager.ADMINISTRATOR.equals(userName) || UserManager.DEFAULT_USER.equals(userName)));
    }

    private static long windowMillis() {
        String unit = Config.getProperty("Minutes", "watt.server.accountLocking.timeIntervalUnit");
        int factor = "Days".equalsIgnoreCase(unit) ? 1440 : "Hours".equalsIgnoreCase(unit) ? 60 : 1;
        return Config.getIntProperty(5, "watt.server.accountLocking.timeInterval") * factor * 60000L;
    }

    /** Counts a failed login of the user; null (no user name) counts nothing. */
    public AccountDetails processFailedLogin(String userName) {
        if (userName == null)
            return null;
        AccountDetails d = accounts.computeIfAbsent(userName, AccountDetails::new);
        d.fail(System.currentTimeMillis(), windowMillis(), enabled(userName) ? Config.getIntProperty(5, "watt.server.accountLocking.maxAttempts") : 0);
        return d;
    }

    public void processSuccessfulLogin(String userName) {
        if (userName != null)
            accounts.remove(userName);
    }

    public boolean isAccountLocked(String userName) {
        return userName != null && isAccountLocked(accounts.get(userName));
    }

    /** True while the lock of the account has not run out; a lock that ran out is lifted. */
    public boolean isAccountLocked(AccountDetails d) {
        if (d == null || d.getLockedAt() == 0 || !enabled(d.getUserName()))
            return false;
        long lockMillis = Config.getIntProperty(10, "watt.server.accountLocking.lockMinutes") * 60000L;
        if (System.currentTimeMillis() - d.getLockedAt() >= lockMillis) {
            d.unlock();
            return false;
        }
        return true;
    }
}
