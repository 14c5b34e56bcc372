/*
 * Quiesce handler for the ALERTING asset kind: quiescing switches the alerting framework's shared
 * instance off and resuming switches it back on, each returning a report with a fixed message.
 */
package com.wm.app.b2b.server.quiesce.handlers;

import com.zallador.is.alert.AlertingFramework;
import com.wm.app.b2b.server.quiesce.framework.IS_STATUS;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandler;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandlerReport;
import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;

/**
 * In quiesce mode the alerting framework stores and sends no alerts; on resume it does again.
 */
public class AlertingQuiesceHandler implements QuiesceAssetHandler {

    /**
     * False until setRequiredHandler(true), so the quiesce manager runs this handler only when the
     * alertingDisabled quiesce option is on.
     */
    private boolean requiredHandler = false;

    @Override
    public QuiesceAssetHandlerReport quiesceAssets(IS_STATUS status) {
        // The given status is unused; alerting is turned off whatever mode came before quiesce.
        AlertingFramework.getInstance().setAlertingEnabled(false);
        return new QuiesceAssetHandlerReport(interestedAssetType(), "Alerting disabled");
    }

    @Override
    public QuiesceAssetHandlerReport resumeAssets() {
        AlertingFramework.getInstance().setAlertingEnabled(true);
        return new QuiesceAssetHandlerReport(interestedAssetType(), "Alerting resumed");
    }

    @Override
    public AssetType interestedAssetType() {
        return AssetType.ALERTING;
    }

    @Override
    public boolean isRequiredHandler() {
        return requiredHandler;
    }

    @Override
    public void setRequiredHandler(boolean required) {
        requiredHandler = required;
    }
}
