package com.wm.app.b2b.server.migrate;

/** What drives a migration: it gives the installations the migrators work on. */
public interface UserFeedbackProvider {
    InstallationData getInstallationData();
}
