/*
 * Verifies and replaces the master password. It is stored only as a random 16-byte salt and a
 * PBKDF2-HMAC-SHA256 hash, in a settings map loaded and saved through security.cnf under FILE.
 * matches checks a candidate against that hash, or against INITIAL when no hash is stored, and
 * store writes a fresh salt, hash and change time. Reset removes the salt and hash so that INITIAL
 * applies again. The expiry interval and change time kept in the same map drive
 * getMasterPasswordProperties.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The server's built-in services of the folder wm.server.internalOutboundPasswords: the master
 * password that guards the stored outbound passwords, kept as a salted PBKDF2 hash with its last
 * change date and expiry interval (days) in config/masterPassword.cnf. Until it is first changed
 * the master password is "manage".
 */
public final class internalOutboundPasswords {

    private static final String FILE = "masterPassword.cnf";
    private static final String INITIAL = "manage";
    /**
     * Milliseconds in one day (86,400,000), used to turn the interval in days into a time span and
     * the time left back into days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private internalOutboundPasswords() {
    }

    /** Replaces the master password oldPassword by newPassword; answers message. */
    public static void rawMasterUpdate(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // Missing passwords become "" so the checks never meet null. Both are removed from the
        // pipeline before any check, so they are not handed back to the caller, even on failure.
        String oldPassword = p.getAsString("oldPassword", "");
        String newPassword = p.getAsString("newPassword", "");
        p.remove("oldPassword");
        p.remove("newPassword");
        IDataMap s = security.cnf.load(FILE);
        if (!matches(s, oldPassword))
            throw new ServiceException("The old master password is not correct.");
        // The length rule applies only after the old password has matched; a 7-character new
        // password is refused.
        if (newPassword.length() < 8)
            throw new ServiceException("The new master password must have at least 8 characters.");
        store(s, newPassword);
        p.put("message", "Master password updated.");
    }

    /** Sets the master password back to its first value; answers message. */
    public static void resetAllPasswords(IData pipeline) throws ServiceException {
        IDataMap s = security.cnf.load(FILE);
        // With no hash stored, matches falls back to INITIAL. Setting changed to now makes the
        // expiry count from the reset.
        s.remove("salt");
        s.remove("hash");
        s.put("changed", String.valueOf(System.currentTimeMillis()));
        security.cnf.save(FILE, s);
        new IDataMap(pipeline).put("message", "Master password and stored passwords reset.");
    }

    /** Sets the expireInterval (days, 0 for never) of the master password; answers message. */
    public static void setMasterExpireInterval(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Integer days = p.getAsInteger("expireInterval");
        // A missing or negative value is refused; 0 is stored and means the password never
        // expires.
        if (days == null || days < 0)
            throw new ServiceException("The expiration interval must be a number of days of 0 or more.");
        IDataMap s = security.cnf.load(FILE);
        s.put("expireInterval", String.valueOf(days));
        security.cnf.save(FILE, s);
        p.put("message", "Master password expiration interval set to " + days + " days.");
    }

    /** lastChangeDate, expireInterval, expireDate, daysTilExpire and statusMessage. */
    public static void getMasterPasswordProperties(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = security.cnf.load(FILE);
        // Defaults when unset: an interval of 90 days, and changed 0, which stands for never
        // changed.
        int interval = Integer.parseInt(s.getAsString("expireInterval", "90"));
        long changed = Long.parseLong(s.getAsString("changed", "0"));
        p.put("lastChangeDate", changed == 0 ? "never" : new Date(changed).toString());
        p.put("expireInterval", Integer.valueOf(interval));
        // With no interval, or with no change yet, no expiry date is computed, and only
        // statusMessage explains why.
        if (interval == 0 || changed == 0) {
            p.put("statusMessage", changed == 0 ? "The master password has not been changed." : "The master password does not expire.");
            return;
        }
        // For example, with interval 90 the expiry lies 90 × 86,400,000 ms after changed. left
        // counts whole days truncated toward zero, so 36 hours left gives 1.
        long expires = changed + interval * DAY;
        long left = (expires - System.currentTimeMillis()) / DAY;
        p.put("expireDate", new Date(expires).toString());
        p.put("daysTilExpire", Long.valueOf(left));
        p.put("statusMessage", left < 0 ? "The master password has expired." : "The master password is valid.");
    }

    private static boolean matches(IDataMap s, String password) throws ServiceException {
        if (s.getAsString("hash") == null)
            return INITIAL.equals(password);
        // Both the hash and the salt are decoded from the stored Base64. MessageDigest.isEqual
        // compares the hashes without stopping at the first differing byte.
        return MessageDigest.isEqual(Base64.getDecoder().decode(s.getAsString("hash")),
            hash(password, Base64.getDecoder().decode(s.getAsString("salt"))));
    }

    private static void store(IDataMap s, String password) throws ServiceException {
        // Each change gets a new salt, so the same password never yields the same stored hash
        // twice.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        s.put("salt", Base64.getEncoder().encodeToString(salt));
        s.put("hash", Base64.getEncoder().encodeToString(hash(password, salt)));
        // Recording the change time restarts the expiry interval.
        s.put("changed", String.valueOf(System.currentTimeMillis()));
        security.cnf.save(FILE, s);
    }

    private static byte[] hash(String password, byte[] salt) throws ServiceException {
        try {
            // matches recomputes with these same parameters (100000 iterations, a 256-bit key), so
            // changing them makes existing hashes stop matching. A crypto failure keeps only its
            // message in the ServiceException.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
