package com.wm.app.b2b.server.migrate;

/** The name under which a migrator runs and reports its events. */
public class MigratorBean {
    private final String name;

    public MigratorBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
