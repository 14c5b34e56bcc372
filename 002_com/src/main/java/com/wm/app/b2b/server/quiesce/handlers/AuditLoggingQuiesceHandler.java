/*
 * Pauses audit logging while the server is quiesced and restores it on resume. When quiesced from
 * ACTIVE status, it first records whether each listed audit logger is enabled and then disables
 * every one of them. Resume turns back on only the loggers that were recorded as enabled. The
 * recorded states are kept in a map shared by the two paths, so resume depends on an earlier
 * quiesce having filled it. Both paths return a report that holds the asset type and a localized
 * message, and they log an IOException per logger without stopping the loop.
 */
package com.wm.app.b2b.server.quiesce.handlers;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.quiesce.framework.IS_STATUS;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandler;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandlerReport;
import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class AuditLoggingQuiesceHandler implements QuiesceAssetHandler {


    /**
     * The fixed set of loggers this handler touches. Disabling and re-enabling both walk it in
     * this order.
     */
    List<String> auditLoggerNames = Arrays.asList("Service Logger", "ServiceAssoc Logger", "Service Custom Field Logger", "Session Logger", "Error Logger", "Document Logger", "Security Logger",
            "Guaranteed Delivery Inbound Logger", "Guaranteed Delivery Outbound Logger", "Process Logger", "Messaging Logger", "API Gateway Transaction Logger");
    /**
     * Holds each logger name and whether it was enabled just before the last quiesce. A later
     * quiesce overwrites every entry, and resume only reads it.
     */
    Map<String, Boolean> loggerStatusBeforeDisabling = new HashMap<>();

    @Override
    public QuiesceAssetHandlerReport quiesceAssets(IS_STATUS is_status) {
        JournalLogger.logDebugPlus(1000, 145);
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle");
        QuiesceAssetHandlerReport report = new QuiesceAssetHandlerReport(interestedAssetType(),messageBundle.getString("145.1004"));

        // Only an ACTIVE status disables loggers. For any other status the report comes back with
        // no logger changed.
        if (is_status == IS_STATUS.ACTIVE) {
            disableAuditLoggers();
        }

        JournalLogger.logInfo(1001, 145);
        return report;
    }

    private void disableAuditLoggers() {
        // All states are captured before any logger is disabled, so the map reflects the
        // pre-quiesce state.
        auditLoggerNames.stream().forEach(name -> {
           Boolean status = loggerStatusBeforeDisabling.put(name, AuditLogManager.isLoggerEnabled(name));
        });

        // Loggers are disabled one at a time. A failure on one is logged, and the rest are still
        // disabled.
        auditLoggerNames.stream().forEach(n -> {
            try {
                AuditLogManager.disableLogger(n);
            } catch (IOException e) {
                JournalLogger.logError(9999, 145, e.getLocalizedMessage());
            }
        });
    }

    private void enableAuditLoggers() {
        auditLoggerNames.stream().forEach(n -> {
            try {
                // A null entry (no prior quiesce) and a false entry both leave the logger off. For
                // example, a logger that was already disabled before quiesce stays disabled.
                if(Boolean.TRUE.equals(loggerStatusBeforeDisabling.get(n))) AuditLogManager.enableLogger(n);
            } catch (IOException e) {
                JournalLogger.logError(9999, 145, e.getLocalizedMessage());
            }
        });
    }

    @Override
    public QuiesceAssetHandlerReport resumeAssets() {
        JournalLogger.logDebugPlus(1002, 145);
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle");
        QuiesceAssetHandlerReport report = new QuiesceAssetHandlerReport(interestedAssetType(),messageBundle.getString("145.1003"));

        // Runs whatever the current status is. With an empty map it enables nothing.
        enableAuditLoggers();

        JournalLogger.logInfo(1003, 145);
        return report;
    }

    @Override
    public AssetType interestedAssetType() {
        return AssetType.AUDIT_LOGGING;
    }

    /**
     * Defaults to false. Within this class it is only stored and read back.
     */
    private boolean requiredHandler = false;

    @Override
    public boolean isRequiredHandler() {
        return requiredHandler;
    }

    @Override
    public void setRequiredHandler(boolean required) {
        requiredHandler = required;
    }
}
