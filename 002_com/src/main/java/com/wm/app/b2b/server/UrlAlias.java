package com.wm.app.b2b.server;

/** A URL alias: a short path that stands for a longer one, held by a package. */
public class UrlAlias {

    private final String alias;
    private final String targetUrlPath;
    private final String packageName;

    public UrlAlias(String alias, String targetUrlPath, String packageName) {
        this.alias = alias;
        this.targetUrlPath = targetUrlPath;
        this.packageName = packageName;
    }

    public String getAlias() {
        return alias;
    }

    /** The path the alias stands for, without a leading '/'. */
    public String getDefaultTargetUrlPath() {
        return targetUrlPath;
    }

    public String getPackageName() {
        return packageName;
    }
}
