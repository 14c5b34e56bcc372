/*
 * Finds the launch configuration for a named asset on a server and reports its asset type.
 */
package com.zallador.is.core.launch;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface ISAssetLaunchShortcut
{
    public ILaunchConfiguration findLaunchConfiguration(String targetEntryName, String serverName);

    public ResultHolder.AssetType getAssetType();
}
