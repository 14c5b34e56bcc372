package com.wm.app.b2b.server.migrate.cmd;

import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationBase;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.UserFeedbackProvider;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The migration tool on the command line:
 * {@code -srcDir OLD_HOME -destDir NEW_HOME -migrators JDBCMigrator,ServerIdMigrator [-name value ...]}.
 * A migrator is a class of com.wm.app.b2b.server.migrate or a full class name; each gets the other
 * switches, without their dash, as its input (for example -migrateJDBCPools Y). Exits 1 when an
 * event failed.
 */
public class CmdLineToolMigrationDriver implements UserFeedbackProvider {

    private final CmdLineProcessor cmdLineProcessor;

    public CmdLineToolMigrationDriver(String[] args) {
        this.cmdLineProcessor = new CmdLineProcessor(args);
    }

    public CmdLineProcessor getCmdLineProcessor() {
        return cmdLineProcessor;
    }

    public InstallationData getInstallationData() {
        Map<String, Object> a = cmdLineProcessor.getArgsKeyValue();
        return new InstallationData((String) a.get("-srcDir"), (String) a.get("-destDir"));
    }

    /** Runs the migrators named by -migrators and gives their events. */
    public List<MigrationEvent> run() throws ReflectiveOperationException {
        Map<String, Object> a = cmdLineProcessor.getArgsKeyValue();
        if (a.get("-srcDir") == null || a.get("-destDir") == null || a.get("-migrators") == null)
            throw new IllegalArgumentException("Usage: -srcDir OLD_HOME -destDir NEW_HOME -migrators NAME[,NAME...] [-name value ...]");
        List<MigrationBase> migrators = new ArrayList<>();
        for (String name : ((String) a.get("-migrators")).split(",")) {
            String cls = name.trim().contains(".") ? name.trim() : "com.wm.app.b2b.server.migrate." + name.trim();
            migrators.add((MigrationBase) Class.forName(cls).getConstructor().newInstance());
        }
        IData input = IDataFactory.create();
        IDataCursor c = input.getCursor();
        for (Map.Entry<String, Object> e : a.entrySet())
            c.insertAfter(e.getKey().substring(1), e.getValue());
        c.destroy();
        return MigrationApp.run(this, migrators, input);
    }

    public static void main(String[] args) throws Exception {
        boolean failed = false;
        for (MigrationEvent e : new CmdLineToolMigrationDriver(args).run())
            failed |= !e.isSuccess();
        System.exit(failed ? 1 : 0);
    }
}
