package com.zallador.is.metadata.types;

/** The product an asset comes from; it names the scheme of the asset's URIs. */
public enum AssetSourceType {
    IS
}
