/*
 * One lookup choice, a value with display text, that may also carry a map from dependent field
 * name to a list of value options; toIDataMap nests those option lists, each as an array of option
 * maps, under dependentFieldsOptions.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import java.util.List;
import java.util.Map;

public interface ILookupOption {

    public String getValue();

    public String getDisplayValue();

    public Map<String, List<IAssetValueOption>> getFieldValues();

    default IDataMap toIDataMap() {
        IDataMap assetLookupOption = new IDataMap();
        assetLookupOption.put(AssetConstants.PROP_OPTIONS_VALUE_KEY, getValue());
        assetLookupOption.put(AssetConstants.PROP_OPTIONS_DISPLAY_NAME_KEY, getDisplayValue());

        Map<String, List<IAssetValueOption>> dependentPropsValuesMap = getFieldValues();
        if (dependentPropsValuesMap != null) {
            IDataMap dependentPropsIDataMap = new IDataMap();

            for (String key : dependentPropsValuesMap.keySet()) {
                List<IAssetValueOption> valuesList = dependentPropsValuesMap.get(key);
                // Fields whose list is null or empty are skipped, so a map of only empty lists
                // yields an empty nested map.
                if (valuesList != null && !valuesList.isEmpty()) {
                    IDataArray valuesListIDataArray = new IDataArray();
                    for (IAssetValueOption valueOption : valuesList) {
                        valuesListIDataArray.add(valueOption.toIDataMap());
                    }
                    dependentPropsIDataMap.put(key, valuesListIDataArray.toIDataArray());
                }
            }

            // Added whenever the field map is non-null, even if every entry was skipped above.
            assetLookupOption.put(AssetConstants.PROP_LOOKUP_DEPENDENT_PROPS_OPTIONS_KEY,
                    dependentPropsIDataMap.getIData());
        }

        return assetLookupOption;
    }
}
