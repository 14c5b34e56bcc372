// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): a component version.
package com.zallador.dcc.version;

public final class DCCVersion {
    public static final DCCVersion LATEST = new DCCVersion("latest");

    private final String name;

    private DCCVersion(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
