/*
 * Holds the key strings under which the asset model's toIDataMap methods write fields into IData
 * maps, grouped by level: asset, property group, property, value option and lookup, plus a few
 * further keys. Each level writes into its own map, so equal strings at different levels do not
 * collide.
 */
package com.zallador.is.dynamicvariables.assets;

public final class AssetConstants {
    
    public static String ASSET_ID_KEY = "assetId"; 
    public static String DISPLAY_NAME_KEY = "displayName"; 
    public static String TYPE_KEY = "type";
    public static String CATEGORY_KEY = "category";
    public static String STATE_KEY = "state";
    public static String SOURCE_METADATA_KEY = "sourceMetadata";
    public static String GROUPS_KEY = "groups";
    
    /**
     * These share the string displayName with asset-level keys but are written into each group's
     * own map, not the asset map.
     */
    public static String GROUP_NAME_KEY = "name";
    public static String GROUP_DISPLAY_NAME_KEY = "displayName";
    public static String GROUP_PROPERTIES_KEY = "properties";
    
    public static String PROP_PROPERTY_KEY_KEY = "propertyKey";
    public static String PROP_NAME_KEY = "name";
    public static String PROP_DISPLAY_NAME_KEY = "displayName";
    public static String PROP_TYPE_KEY = "type";
    public static String PROP_REQUIRED_KEY = "required";
    public static String PROP_SECRET_KEY = "secret";
    public static String PROP_VALUE_KEY = "value";
    public static String PROP_DEFAULT_VALUE_KEY = "defaultValue";
    public static String PROP_OPTIONS_KEY = "options";
    /**
     * Same string as PROP_VALUE_KEY; option and lookup-option maps are separate from the property
     * map, so the shared name is harmless.
     */
    public static String PROP_OPTIONS_VALUE_KEY = "value";
    public static String PROP_OPTIONS_DISPLAY_NAME_KEY = "displayName";
    public static String PROP_LOOKUPREFERENCE_KEY = "lookupReference";
    public static String PROP_LOOKUP_DETAILS_KEY = "lookupOptions";
    
    public static String PROP_LOOKUP_DEPENDENT_PROPS_OPTIONS_KEY = "dependentFieldsOptions";
    
    public static String PACKAGE_NAME_KEY = "packageName";
    public static String PROJECT_PACKAGE_NAME_KEY = "projectPackageName";
    public static String ASSET_ENABLED_KEY = "enable";
    public static String ASSET_UPDATE_KEY = "updateAsset";
    public static String INSTANCE_ID_KEY = "instanceId";
    public static String AGENT_GROUP_KEY = "agentGroup";
    
    public static String ASSET_PROPERTIES_KEY = "properties";
    
    public static String ENABLE_CONNECTION_KEY = "enableConnection";
    
    /**
     * Private so the class serves only as a holder of static keys.
     */
    private AssetConstants() {
    	//hiding default constructor
    }
}
