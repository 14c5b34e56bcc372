package com.zallador.is.metadata.assets;

/** An asset whose metadata an extraction collects. */
public interface IAsset {
}
