// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): the folder that holds the components' scripts.
package com.zallador.dcc.app;

import java.io.File;

public final class Environment {
    private final File installDir;

    public Environment(String installDir) {
        this.installDir = new File(installDir == null ? "." : installDir);
    }

    public File getInstallDir() {
        return installDir;
    }
}
