/*
 * Keeps a static map from deployer asset types to dynamic-variables types, filled by the manager
 * as processors load, and answers lookups against it.
 */
package com.zallador.is.dynamicvariables;

import java.util.HashMap;
import java.util.Map;

public class DynamicVariablesUtils {
	public static final Map<String, String> acdlToDynamicVariablesMap = new HashMap<String, String>();

	public static final String TEMPLATE_ENV_VARIABLE = "SAG_IS_CONFIG_PROPERTIES";
	
	public static final String LICENSE_FILE_ENV_VARIABLE  = "SAG_IS_LICENSE_FILE";

	public static void addACDLToDynamicVariablesMap(String deployerType,
			String dynamicVariablesType) {
		// A later call for the same deployer type replaces the earlier mapping.
		acdlToDynamicVariablesMap.put(deployerType, dynamicVariablesType);
	}

	public static boolean dynamicVariablesSupported(String deployerAssetType) {
		if (acdlToDynamicVariablesMap.containsKey(deployerAssetType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unmapped types pass through unchanged; for example, an unknown "X" returns "X".
	 */
	public static String getDynamicVariablesAssetType(String deployerAssetType) {
		if (acdlToDynamicVariablesMap.containsKey(deployerAssetType)) {
			return acdlToDynamicVariablesMap.get(deployerAssetType);
		} else {
			return deployerAssetType;
		}

	}

}
