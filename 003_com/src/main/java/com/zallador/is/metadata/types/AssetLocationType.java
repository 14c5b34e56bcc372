package com.zallador.is.metadata.types;

/** Where an asset lives; the first segment of its URI path. */
public enum AssetLocationType {
    /** The server itself, where the other assets are deployed. */
    SERVER
}
