package com.wm.app.b2b.server.quiesce.framework.profile;

/** The kinds of server assets that quiesce handlers stop and resume. */
public enum AssetType {
    AUDIT_LOGGING, STATISTICS_DATA_COLLECTOR, ALERTING
}
