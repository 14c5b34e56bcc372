/*
 * Describes an asset and turns it into an IDataMap tree: the asset map holds its identity fields,
 * state, source metadata and, on request, an array of group maps, each built by
 * IAssetPropertyGroup.toIDataMap, which in turn asks each property and option for its own map.
 * Implementations only supply the getters; the default method does all the conversion.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import java.util.Map;
import java.util.Set;

public interface IAsset {
    
    public String getAssetId();

    public String getDisplayName();

    public String getType();

    public String getCategory();

    public State getState();

    public Map<String, String> getSourceMetadata();

    public Set<IAssetPropertyGroup> getPropertyGroups();

    default IDataMap toIDataMap(boolean includePropsDetail) {
        IDataMap assetDetailsMap = new IDataMap();
        assetDetailsMap.put(AssetConstants.ASSET_ID_KEY, getAssetId());

        assetDetailsMap.put(AssetConstants.DISPLAY_NAME_KEY, getDisplayName());
        assetDetailsMap.put(AssetConstants.TYPE_KEY, getType());
        assetDetailsMap.put(AssetConstants.CATEGORY_KEY, getCategory());

        // State is stored as its display string, for example ENABLED becomes "Enabled", which
        // State.fromValue can read back.
        if (getState() != null) {
            assetDetailsMap.put(AssetConstants.STATE_KEY, getState().toString());
        }

        Map<String, String> sourceMetadataMap = getSourceMetadata();
        if (sourceMetadataMap != null) {
            // Metadata is copied entry by entry into a fresh IDataMap and nested as IData.
            IDataMap sourceMetadataIDataMap = new IDataMap();
            for (String key : sourceMetadataMap.keySet()) {
                String value = sourceMetadataMap.get(key);
                sourceMetadataIDataMap.put(key, value);
            }
            assetDetailsMap.put(AssetConstants.SOURCE_METADATA_KEY, sourceMetadataIDataMap.getIData());
        }

        if (includePropsDetail) {
            Set<IAssetPropertyGroup> propertyGroups = getPropertyGroups();
            IDataArray propertyGroupsIDataArray = new IDataArray();

            // With no groups the groups key is left out entirely rather than written as an empty
            // array.
            if (propertyGroups != null && !propertyGroups.isEmpty()) {
                for (IAssetPropertyGroup propertyGroup : propertyGroups) {
                    propertyGroupsIDataArray.add(propertyGroup.toIDataMap());
                }
                assetDetailsMap.put(AssetConstants.GROUPS_KEY, propertyGroupsIDataArray.toIDataArray());
            }
        }

        return assetDetailsMap;
    }

}
