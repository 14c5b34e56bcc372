package com.wm.app.b2b.server.migrate;

/** The server home migrated from (source) and the one migrated to (destination). */
public class InstallationData {
    private final String srcDir;
    private final String destDir;

    public InstallationData(String srcDir, String destDir) {
        this.srcDir = srcDir;
        this.destDir = destDir;
    }

    public String getSrcDir() {
        return srcDir;
    }

    public String getDestDir() {
        return destDir;
    }
}
