package com.wm.app.b2b.server;

import com.wm.util.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's URL aliases. A request path that is an alias, or starts with one followed by '/',
 * is served as the alias's target path with the rest appended.
 */
public final class URLAliasAdmin {

    /** The directive that stands for "rest" on this server (watt.server.RESTDirective). */
    public static String CUSTOM_REST_DIRECTIVE = Config.getProperty("rest", "watt.server.RESTDirective");

    /** The directive that stands for "restv2" on this server (watt.server.RESTDirective.V2). */
    public static String CUSTOM_RESTV2_DIRECTIVE = Config.getProperty("restv2", "watt.server.RESTDirective.V2");

    private static final Map<String, UrlAlias> aliases = new ConcurrentHashMap<>();

    private URLAliasAdmin() {
    }

    public static UrlAlias getAlias(String alias) {
        return alias == null ? null : aliases.get(alias);
    }

    /** Adds an alias; false when one of that name exists. */
    public static boolean addAlias(UrlAlias alias) {
        return aliases.putIfAbsent(alias.getAlias(), alias) == null;
    }

    public static UrlAlias removeAlias(String alias) {
        return alias == null ? null : aliases.remove(alias);
    }

    /** The path an aliased request path stands for, or null when the path has no alias. */
    public static String resolve(String path) {
        if (path == null || aliases.isEmpty())
            return null;
        String p = path;
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        String rest = "";
        while (!p.isEmpty()) {
            UrlAlias a = aliases.get(p);
            if (a != null)
                return a.getDefaultTargetUrlPath() + rest;
            int slash = p.lastIndexOf('/');
            if (slash < 0)
                break;
            rest = path.substring(slash);
            p = p.substring(0, slash);
        }
        return null;
    }
}
