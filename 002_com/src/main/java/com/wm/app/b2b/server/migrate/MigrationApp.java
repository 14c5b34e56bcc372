package com.wm.app.b2b.server.migrate;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/** Runs migrators for the driver that gives the installations, and keeps the events they report. */
public final class MigrationApp {

    private static UserFeedbackProvider provider;
    private static final List<MigrationEvent> events = new ArrayList<>();

    private MigrationApp() {
    }

    public static UserFeedbackProvider getUserFeedbackProvider() {
        return provider;
    }

    public static synchronized void addMigrationEvent(MigrationEvent event) {
        events.add(event);
        MigrationUtil.recordMessage(event.toString());
    }

    public static synchronized List<MigrationEvent> getMigrationEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Runs the migrators in turn over the driver's installations; a migrator that fails is
     * reported and the others still run.
     * @return the events of this run
     */
    public static synchronized List<MigrationEvent> run(UserFeedbackProvider driver, List<MigrationBase> migrators, IData input) {
        provider = driver;
        events.clear();
        for (MigrationBase m : migrators) {
            try {
                m.migrate(input);
            } catch (Exception e) {
                addMigrationEvent(new MigrationEvent(m.getMigratorBean().getName(), m.getMigratorBean().getName(),
                    e.getMessage(), false, e.getLocalizedMessage(), e));
            }
        }
        return getMigrationEvents();
    }
}
