/*
 * Stops the engine reached through API.getAdmin() when the server is quiesced from ACTIVE status,
 * and starts it again on resume. Each path returns a report holding the asset type and a localized
 * message from the quiesce message bundle. No state is kept between the calls, so resume starts
 * the engine without checking whether quiesce stopped it.
 */
package com.wm.app.b2b.server.quiesce.handlers;

import com.zallador.is.monitor.api.API;
import com.wm.app.b2b.server.quiesce.framework.IS_STATUS;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandler;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandlerReport;
import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;
import com.wm.util.JournalLogger;

import java.util.ResourceBundle;

public class StatisticsDataCollectorQuiesceHandler implements QuiesceAssetHandler{

    @Override
    public QuiesceAssetHandlerReport quiesceAssets(IS_STATUS is_status) {
        JournalLogger.logDebugPlus(1300, 145);
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle");
        QuiesceAssetHandlerReport report = new QuiesceAssetHandlerReport(interestedAssetType(),messageBundle.getString("145.1304"));

          // Only an ACTIVE status stops the engine. Other statuses get the report with nothing
          // changed.
          if (is_status == IS_STATUS.ACTIVE) {
              API.getAdmin().stopEngine(true);
          }

        JournalLogger.logInfo(1301, 145);
        return report;
    }

    @Override
    public QuiesceAssetHandlerReport resumeAssets() {
        JournalLogger.logDebugPlus(1302, 145);
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle");
        QuiesceAssetHandlerReport report = new QuiesceAssetHandlerReport(interestedAssetType(),messageBundle.getString("145.1303"));

        // Always called on resume, even if the earlier quiesce skipped stopping the engine.
        API.getAdmin().startEngine();

        JournalLogger.logInfo(1303, 145);
        return report;
    }

    @Override
    public AssetType interestedAssetType() {
        return AssetType.STATISTICS_DATA_COLLECTOR;
    }
    /**
     * Defaults to false. It is only set and read back through the two accessors below.
     */
    private boolean requiredHandler = false;

    @Override
    public void setRequiredHandler(boolean required) {
        requiredHandler = required;
    }

    @Override
    public boolean isRequiredHandler() {
        return requiredHandler;
    }

}
