package com.zallador.is.metadata.types;

/** The kind of an asset at its location; the second segment of its URI path. */
public enum AssetCategoryType {
    SERVER
}
