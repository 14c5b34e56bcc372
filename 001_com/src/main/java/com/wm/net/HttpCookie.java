package com.wm.net;

/** A cookie as a server sets it: "name=value" and its attributes (Path, Domain, ...). */
public class HttpCookie {

    private final String name;
    private final String value;
    private String path;
    private String domain;
    private boolean secure;

    /** Parses the value of a Set-Cookie field. */
    public HttpCookie(String setCookie) {
        String[] parts = setCookie.split(";");
        int eq = parts[0].indexOf('=');
        name = (eq < 0 ? parts[0] : parts[0].substring(0, eq)).trim();
        value = eq < 0 ? "" : parts[0].substring(eq + 1).trim();
        for (int i = 1; i < parts.length; i++) {
            String a = parts[i].trim();
            int e = a.indexOf('=');
            String k = e < 0 ? a : a.substring(0, e);
            String v = e < 0 ? "" : a.substring(e + 1);
            if (k.equalsIgnoreCase("Path"))
                path = v;
            else if (k.equalsIgnoreCase("Domain"))
                domain = v;
            else if (k.equalsIgnoreCase("Secure"))
                secure = true;
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isSecure() {
        return secure;
    }

    /** The cookie as a client sends it back: "name=value". */
    public String toString() {
        return name + "=" + value;
    }
}
