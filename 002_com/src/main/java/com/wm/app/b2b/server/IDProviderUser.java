package com.wm.app.b2b.server;

/**
 * A user whose identity an outside identity provider (OpenID Connect) vouches for; it has no
 * password of its own. Its "provider" value names that provider.
 */
public class IDProviderUser extends User {

    private String identityProvider;

    /** For the coder, which sets the fields from a stored user. */
    public IDProviderUser() {
        super();
    }

    public IDProviderUser(String name, String identityProvider) {
        super(name);
        this.identityProvider = identityProvider;
    }

    public String getIdentityProvider() {
        return identityProvider;
    }

    public void setIdentityProvider(String identityProvider) {
        this.identityProvider = identityProvider;
    }

    public Object getValue(String vn) {
        return "provider".equals(vn) ? identityProvider : super.getValue(vn);
    }

    public void setValue(String vn, Object value) {
        if ("provider".equals(vn))
            identityProvider = (String) value;
        else
            super.setValue(vn, value);
    }

    public String[] getValueKeys() {
        String[] keys = super.getValueKeys();
        String[] all = java.util.Arrays.copyOf(keys, keys.length + 1);
        all[keys.length] = "provider";
        return all;
    }
}
