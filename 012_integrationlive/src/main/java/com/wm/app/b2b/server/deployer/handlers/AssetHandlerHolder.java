/*
 * Wraps one AssetHandler in an immutable holder; AssetHandlerManager creates a new holder for each
 * registration.
 */
package com.wm.app.b2b.server.deployer.handlers;

/**
 * One registered asset handler.
 */
public class AssetHandlerHolder {

    private final AssetHandler assetHandler;

    public AssetHandlerHolder(AssetHandler assetHandler) {
        this.assetHandler = assetHandler;
    }

    public AssetHandler getAssetHandler() {
        return assetHandler;
    }
}
