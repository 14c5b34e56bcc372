/*
 * One selectable value with its display label, rendered as a two-entry IDataMap keyed by value and
 * displayName.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.util.IDataMap;

public interface IAssetValueOption<T> {

    public T getValue();

    public String getDisplayName();

    default IDataMap toIDataMap() {
        IDataMap assetValueOption = new IDataMap();

        assetValueOption.put(AssetConstants.PROP_OPTIONS_VALUE_KEY, getValue());
        assetValueOption.put(AssetConstants.PROP_OPTIONS_DISPLAY_NAME_KEY, getDisplayName());
        return assetValueOption;
    }
}
