// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): a component whose tables a database holds.
package com.zallador.dcc.comp;

public final class InstalledComponent {
    private final String name;

    public InstalledComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
