/*
 * Names a group of asset properties and renders it as an IDataMap whose properties array holds one
 * map per property, built by IAssetProperty.toIDataMap in list order.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import java.util.List;

public interface IAssetPropertyGroup {
    public String getName();

    public String getDisplayName();

    public List<IAssetProperty> getProperties();

    default IDataMap toIDataMap() {
        IDataMap propertyGroup = new IDataMap();

        propertyGroup.put(AssetConstants.GROUP_NAME_KEY, getName());

        propertyGroup.put(AssetConstants.GROUP_DISPLAY_NAME_KEY, getDisplayName());

        List<IAssetProperty> properties = getProperties();

        // A null or empty property list leaves the properties key out, so readers must treat it as
        // optional.
        if (properties != null && !properties.isEmpty()) {
            IDataArray propertyIDataList = new IDataArray();
            for (IAssetProperty property : properties) {
                propertyIDataList.add(property.toIDataMap());
            }
            propertyGroup.put(AssetConstants.GROUP_PROPERTIES_KEY, propertyIDataList.toIDataArray());
        }
        return propertyGroup;
    }
}
