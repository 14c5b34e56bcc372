package com.zallador.is.scaffolding.config;

import com.wm.data.IData;

import java.util.Map;

/**
 * Scaffolded services and its configuration for the scaffolding
 */
public interface ScaffoldDependencyConfig {

	/**
	 * Gets the configuration as a map
	 *
	 * @return the config as map
	 */
	public Map getConfigAsMap();
	
	/**
	 * Gets the configuration as a IData document.
	 *
	 * @return the config as iData
	 */
	public IData getConfigAsIData();
}
