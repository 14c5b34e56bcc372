package com.wm.app.b2b.server;

/**
 * A user of the server; its members are the names of the groups it belongs to. Besides the keys of
 * UGClass, users.cnf keeps allowDigestAuth, passwordChanged (milliseconds), passwordHistory (the
 * hashes of earlier passwords, latest first) and, for a user allowed Digest login, digestHash (the MD5
 * of name:realm:password, RFC 7616, made when a plain password is set).
 */
public class User extends UGClass {

    private boolean allowDigestAuth;
    private long passwordChanged;
    private String[] passwordHistory = new String[0];
    private String digestHash;

    @Override
    public String[] getValueKeys() {
        String[] keys = super.getValueKeys();
        String[] all = java.util.Arrays.copyOf(keys, keys.length + 4);
        all[keys.length] = "allowDigestAuth";
        all[keys.length + 1] = "passwordChanged";
        all[keys.length + 2] = "passwordHistory";
        all[keys.length + 3] = "digestHash";
        return all;
    }

    @Override
    public Object getValue(String vn) {
        if (vn.equals("allowDigestAuth")) return String.valueOf(allowDigestAuth);
        if (vn.equals("passwordChanged")) return String.valueOf(passwordChanged);
        if (vn.equals("passwordHistory")) return passwordHistory;
        if (vn.equals("digestHash")) return allowDigestAuth ? digestHash : null;
        return super.getValue(vn);
    }

    @Override
    public void setValue(String vn, Object value) {
        if (vn.equals("allowDigestAuth")) allowDigestAuth = value != null && Boolean.parseBoolean(value.toString());
        else if (vn.equals("passwordChanged")) passwordChanged = value == null ? 0 : Long.parseLong(value.toString());
        else if (vn.equals("passwordHistory")) passwordHistory = value instanceof String[] ? (String[]) value : new String[0];
        else if (vn.equals("digestHash")) digestHash = (String) value;
        else super.setValue(vn, value);
    }

    /** Sets the password; a plain one also gives the digestHash of Digest login. */
    @Override
    public void setPassword(String password) {
        if (password != null && !password.equals(SECRET) && !com.wm.security.PasswordUtil.isPasswordSupported(password) && !password.startsWith(Credential.HASH))
            digestHash = org.apache.commons.codec.digest.DigestUtils.md5Hex(getName() + ":" + com.wm.util.Config.getHttpSecurityRealm() + ":" + password);
        super.setPassword(password);
    }

    /** The MD5 of name:realm:password of the last plain password set, or null. */
    public String getDigestHash() {
        return digestHash;
    }

    /** Changes the password, keeping the one it replaces first in the history of up to historyLength earlier ones. */
    public void changePassword(String password, int historyLength) {
        java.util.List<String> h = new java.util.ArrayList<>(java.util.Arrays.asList(passwordHistory));
        if (getPassword() != null)
            h.add(0, getPassword());
        passwordHistory = h.subList(0, Math.min(h.size(), Math.max(historyLength, 0))).toArray(new String[0]);
        setPassword(password);
        passwordChanged = System.currentTimeMillis();
    }

    /** True when the password is the current one or one of the last historyLength - 1 before it. */
    public boolean isPasswordInHistory(String password, int historyLength) {
        if (historyLength <= 0)
            return false;
        if (checkPassword(password))
            return true;
        User earlier = new User(getName());
        for (int i = 0; i < historyLength - 1 && i < passwordHistory.length; i++) {
            earlier.pass = passwordHistory[i];
            if (earlier.checkPassword(password))
                return true;
        }
        return false;
    }

    /**
     * True when watt.server.passwordExpiry.enabled is set, the user is one of its users (parted by
     * ';') and the password was changed more than interval days ago (one of unknown date counts from now).
     */
    public boolean isPasswordExpired() {
        if (!com.wm.util.Config.getBooleanProperty(false, "watt.server.passwordExpiry.enabled")
            || !java.util.Arrays.asList(com.wm.util.Config.getProperty("", "watt.server.passwordExpiry.users").split("\\s*;\\s*")).contains(getName()))
            return false;
        if (passwordChanged == 0)
            passwordChanged = System.currentTimeMillis();
        return System.currentTimeMillis() - passwordChanged > com.wm.util.Config.getIntProperty(90, "watt.server.passwordExpiry.interval") * 86400000L;
    }

    /** For the coder, which sets the fields from a stored user. */
    public User() {
        super();
    }

    public User(String name) {
        super(name);
    }

    /** The name that tells the user's source too; a user of the server's own store goes by its name. */
    public String getSourceName() {
        return getName();
    }

    /** True for a member of the Administrators group. */
    public boolean isAdministrator() {
        return hasMember(UserManager.ADMINISTRATORS);
    }

    public boolean isAllowDigestAuth() {
        return allowDigestAuth;
    }

    public void setAllowDigestAuth(Boolean allow) {
        allowDigestAuth = allow != null && allow;
    }

    /** Null leaves the flag unchanged. */
    public void setEnabled(Boolean enabled) {
        if (enabled != null)
            setEnabled(enabled.booleanValue());
    }
}
