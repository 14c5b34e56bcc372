package com.wm.app.b2b.server.quiesce.framework;

import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;

/** Stops a kind of server asset when the server enters quiesce mode and resumes it when it leaves. */
public interface QuiesceAssetHandler {

    /** Stops the assets; the server's mode before quiesce is given. */
    QuiesceAssetHandlerReport quiesceAssets(IS_STATUS status);

    QuiesceAssetHandlerReport resumeAssets();

    AssetType interestedAssetType();

    /** Whether the handler runs whatever the quiesce options say. */
    boolean isRequiredHandler();

    void setRequiredHandler(boolean required);
}
