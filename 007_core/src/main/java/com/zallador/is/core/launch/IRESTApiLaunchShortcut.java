/*
 * Finds the launch configuration for a REST API method on a server and reports its asset type.
 */
package com.zallador.is.core.launch;

import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface IRESTApiLaunchShortcut {

public ILaunchConfiguration findLaunchConfiguration(String targetEntryName, String serverName, Map<String, Object> apiMethodDetails);
	
	public ResultHolder.AssetType getAssetType();
}
