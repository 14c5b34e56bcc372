package com.wm.app.b2b.server.migrate;

import com.wm.data.IData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A migrator: it moves one kind of settings from the source installation to the destination. */
public abstract class MigrationBase {

    protected MigratorBean migratorBean = new MigratorBean(getClass().getSimpleName());

    public abstract void migrate(IData in) throws Exception;

    public MigratorBean getMigratorBean() {
        return migratorBean;
    }

    protected void addMigrationEvent(String item, String message) {
        MigrationApp.addMigrationEvent(new MigrationEvent(migratorBean.getName(), item, message, true));
    }

    protected void addMigrationEvent(String item, String message, Throwable error) {
        MigrationApp.addMigrationEvent(new MigrationEvent(migratorBean.getName(), item, message, false,
            error.getLocalizedMessage(), error));
    }

    /** The jar files of the destination's lib/jars, where JDBC drivers of its own are kept. */
    protected static List<File> getMigrationTargetCustomJarPaths() {
        List<File> jars = new ArrayList<>();
        File[] files = new File(MigrationApp.getUserFeedbackProvider().getInstallationData().getDestDir(), "lib" + File.separator + "jars")
            .listFiles((d, n) -> n.endsWith(".jar"));
        if (files != null) {
            for (File f : files)
                jars.add(f);
        }
        return jars;
    }
}
