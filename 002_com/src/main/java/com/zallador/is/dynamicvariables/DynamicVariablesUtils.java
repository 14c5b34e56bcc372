/*
 * Keeps two static registries that `DynamicVariablesManager` fills while it loads processors. One
 * maps deployer asset types to dynamic-variable asset types and the other holds property-name
 * mappings per deployer type. Lookups made before that loading find no entries.
 */
package com.zallador.is.dynamicvariables;

import java.util.HashMap;
import java.util.Map;

public final class DynamicVariablesUtils {
    private static final Map<String, String> acdlToDynamicVariablesMap = new HashMap<>();

    private static final Map<String, Map<String, String>> propertyNameMappings = new HashMap<String, Map<String, String>>();

    public static final String TEMPLATE_ENV_VARIABLE = "SAG_IS_CONFIG_PROPERTIES";

    public static final String LICENSE_FILE_ENV_VARIABLE = "SAG_IS_LICENSE_FILE";

    private DynamicVariablesUtils() {

    }

    public static void addACDLToDynamicVariablesMap(String deployerType, String dynamicVariablesType) {
        acdlToDynamicVariablesMap.put(deployerType, dynamicVariablesType);
    }

    public static boolean dynamicVariablesSupported(String deployerAssetType) {
        // True only for deployer types whose processor was loaded successfully.
        return acdlToDynamicVariablesMap.containsKey(deployerAssetType);
    }

    public static String getDynamicVariablesAssetType(String deployerAssetType) {
        // An unregistered deployer type is returned unchanged as its own asset type.
        return acdlToDynamicVariablesMap.getOrDefault(deployerAssetType, deployerAssetType);
    }

    public static void addPropertyMappings(String deployerAssetType, Map<String, String> propertyMappings) {
        propertyNameMappings.put(deployerAssetType, propertyMappings);
    }

    public static Map<String, String> getPropertyMappings(String deployerAssetType) {
        // Returns null when no non-empty mapping was registered for the type.
        return propertyNameMappings.get(deployerAssetType);
    }
}
