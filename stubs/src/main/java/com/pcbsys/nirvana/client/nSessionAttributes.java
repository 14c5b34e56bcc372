/*
 * Stand-in for the messaging client's session settings (com.pcbsys.nirvana.client, served by no
 * registry): the realm URLs, comma separated, tried in order, and the session's name. Key and
 * trust stores are kept but unused, since the stand-in realm lives in the same JVM.
 */
package com.pcbsys.nirvana.client;

public class nSessionAttributes {

    private final String[] urls;
    private String name;
    private boolean followTheMaster;
    private String trustStore;
    private String keyStore;

    public nSessionAttributes(String rnames) throws nIllegalArgumentException {
        this(rnames, 0);
    }

    public nSessionAttributes(String rnames, long reconnectAttempts) throws nIllegalArgumentException {
        if (rnames == null || rnames.trim().isEmpty()) {
            throw new nIllegalArgumentException("No realm URL given");
        }
        this.urls = rnames.split(",");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFollowTheMaster(boolean followTheMaster) {
        this.followTheMaster = followTheMaster;
    }

    public void setTruststore(String file, String password) {
        this.trustStore = file;
    }

    public void setKeystore(String file, String password, String alias) {
        this.keyStore = file;
    }

    RealmServer reach() {
        for (String url : urls) {
            RealmServer realm = RealmServer.find(url);
            if (realm != null) {
                return realm;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.join(",", urls) + (name == null ? "" : " (" + name + ")");
    }
}
