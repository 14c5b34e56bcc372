package com.wm.app.b2b.server.migrate.util;

import java.io.File;

/** The folders of a server installation that the migrators read and write. */
public final class DirectoryProvider {

    private DirectoryProvider() {
    }

    public static File getConfigDir(File isDir) {
        return new File(isDir, "config");
    }

    private static File getJDBCDir(File isDir) {
        return new File(getConfigDir(isDir), "jdbc");
    }

    public static File getJDBCFunctionDir(File isDir) {
        return new File(getJDBCDir(isDir), "function");
    }

    public static File getJDBCDriverDir(File isDir) {
        return new File(getJDBCDir(isDir), "driver");
    }

    public static File getJDBCPoolDir(File isDir) {
        return new File(getJDBCDir(isDir), "pool");
    }

    /** Where the database settings that pools are made from are written (ALIAS.properties). */
    public static File getJDBCPropertiesDir(File isDir) {
        return new File(getJDBCDir(isDir), "properties");
    }
}
