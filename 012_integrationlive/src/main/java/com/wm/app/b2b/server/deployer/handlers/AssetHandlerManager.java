/*
 * Keeps a single process-wide list of handler holders. register appends a new holder on every
 * call, even for a handler already added, and getAssetHandlerHolders returns that same live list.
 */
package com.wm.app.b2b.server.deployer.handlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The asset handlers registered in this server, in their order of registration.
 */
public final class AssetHandlerManager {

    private static final AssetHandlerManager INSTANCE = new AssetHandlerManager();

    /**
     * A copy-on-write list lets readers iterate while other threads register handlers.
     */
    private final List<AssetHandlerHolder> holders = new CopyOnWriteArrayList<AssetHandlerHolder>();

    private AssetHandlerManager() {
    }

    public static AssetHandlerManager instance() {
        return INSTANCE;
    }

    public void register(AssetHandler handler) {
        holders.add(new AssetHandlerHolder(handler));
    }

    public List<AssetHandlerHolder> getAssetHandlerHolders() {
        return holders;
    }
}
