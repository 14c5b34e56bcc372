package com.wm.util.comm;

import com.wm.io.comm.ILinkParameters;

import java.util.Properties;

/**
 * The parameters of a link: its URL (host:port), its arguments (such as "secure" and "locale") and
 * the security context that it authenticates with.
 */
public class LinkParameters implements ILinkParameters {

    private final String url;
    private final Properties args;
    private final Object securityContext;

    public LinkParameters(String url, Properties args, Object securityContext) {
        this.url = url;
        this.args = args == null ? new Properties() : args;
        this.securityContext = securityContext;
    }

    public String getURL() {
        return url;
    }

    public Properties getArgs() {
        return args;
    }

    public Object getSecurityContext() {
        return securityContext;
    }

    @Override
    public String toString() {
        return "LinkParameters[" + url + ", " + args + "]";
    }
}
