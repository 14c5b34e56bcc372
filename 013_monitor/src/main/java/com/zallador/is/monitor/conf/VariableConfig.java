package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.lucene.resource.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class which holds the variables resolved for a configuration
 * definition.
 * 
 * @see BaseConfig
 */
@SuppressWarnings("WeakerAccess")
public abstract class VariableConfig extends BaseConfig {

	/**
	 * Created on the first getVariables call, so callers always get a non-null, mutable map.
	 */
	private Map<String, Variable> varsMap = null;

	/**
	 * Variables resolved for the definition.
	 * 
	 * @return The variables as a {@link Map}.
	 */
	public Map<String, Variable> getVariables() {
		if (varsMap == null) {
			varsMap = new HashMap<>();
		}
		return varsMap;
	}

	/**
	 * Returns null when no variable is stored under the key.
	 */
	public Variable getVariable(String key) {
		return getVariables().get(key);
	}

}
