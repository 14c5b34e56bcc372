/*
 * Describes one typed asset property and renders it as an IDataMap holding its key, names, type,
 * flags, current and default values, any allowed options and its lookup reference; T is the value
 * type, fixed by each implementation.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import java.util.List;

public interface IAssetProperty<T> {
    public String getPropertyKey();

    public String getName();

    public String getDisplayName();

    public PropertyType getType();

    public boolean isRequired();

    public boolean isSecret();

    public T getValue();

    public T getDefaultValue();

    public List<IAssetValueOption<T>> getPossibleValues();

    public String getLookupReference();

    default IDataMap toIDataMap() {
        IDataMap assetProperty = new IDataMap();

        assetProperty.put(AssetConstants.PROP_PROPERTY_KEY_KEY, getPropertyKey());
        assetProperty.put(AssetConstants.PROP_NAME_KEY, getName());
        assetProperty.put(AssetConstants.PROP_DISPLAY_NAME_KEY, getDisplayName());
        // The PropertyType value itself is stored, not a string, unlike IAsset which stores its
        // state's display text.
        assetProperty.put(AssetConstants.PROP_TYPE_KEY, getType());
        // Flags are boxed because the map stores objects.
        assetProperty.put(AssetConstants.PROP_REQUIRED_KEY, Boolean.valueOf(isRequired()));
        assetProperty.put(AssetConstants.PROP_SECRET_KEY, Boolean.valueOf(isSecret()));
        assetProperty.put(AssetConstants.PROP_VALUE_KEY, getValue());
        assetProperty.put(AssetConstants.PROP_DEFAULT_VALUE_KEY, getDefaultValue());

        List<IAssetValueOption<T>> possibleValues = getPossibleValues();

        // Options appear only when at least one exists; each becomes a map via
        // IAssetValueOption.toIDataMap, kept in list order.
        if (possibleValues != null && !possibleValues.isEmpty()) {
            IDataArray optionsIDataArray = new IDataArray();
            for (IAssetValueOption<T> option : possibleValues) {
                optionsIDataArray.add(option.toIDataMap());
            }
            assetProperty.put(AssetConstants.PROP_OPTIONS_KEY, optionsIDataArray.toIDataArray());
        }

        assetProperty.put(AssetConstants.PROP_LOOKUPREFERENCE_KEY, getLookupReference());

        return assetProperty;
    }

}
