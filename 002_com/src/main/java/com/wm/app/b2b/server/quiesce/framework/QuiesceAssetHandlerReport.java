package com.wm.app.b2b.server.quiesce.framework;

import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;

/** What a quiesce handler did: the kind of asset and a message. */
public class QuiesceAssetHandlerReport {

    private final AssetType assetType;
    private final String message;

    public QuiesceAssetHandlerReport(AssetType assetType, String message) {
        this.assetType = assetType;
        this.message = message;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public String getMessage() {
        return message;
    }
}
