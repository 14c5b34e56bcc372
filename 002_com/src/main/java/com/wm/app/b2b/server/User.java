package com.wm.app.b2b.server;

/** A user of the server; its members are the names of the groups it belongs to. */
public class User extends UGClass {

    private boolean allowDigestAuth;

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
