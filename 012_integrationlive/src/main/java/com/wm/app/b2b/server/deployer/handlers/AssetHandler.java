package com.wm.app.b2b.server.deployer.handlers;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;

import java.util.List;

/**
 * A handler that a package registers for its asset type; it sees each composite before and after
 * the deployer deploys it.
 */
public interface AssetHandler {

    void preDeploy(CompositeConfig compositeConfig, List<AcdlReportMessage> messages);

    void postDeploy(CompositeConfig compositeConfig, List<AcdlReportMessage> messages);
}
