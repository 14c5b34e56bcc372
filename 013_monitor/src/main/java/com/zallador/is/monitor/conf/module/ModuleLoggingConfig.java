package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.conf.VariableConfig;

/**
 * Value Object used to track the section for a module representing
 * Logging.
 * <p>
 * Example in module.yml. From parent component
 *
 * <pre>
 * logging:
 *   enabled: true
 * </pre>
 */
public class ModuleLoggingConfig extends BaseModuleTypeConfig {

	/**
	 * Constructor
	 *
	 * @param parentConfig
	 *            The parent ModuleConfig object
	 * @param alias
	 *            The alias value
	 */
	public ModuleLoggingConfig(VariableConfig parentConfig, String alias) {
		// Carries nothing beyond the parent config and alias; its type is always LOGGING.
		super(parentConfig, alias);
	}

	@Override
	public ModuleConfig.AliasType getAliasType() {
		return ModuleConfig.AliasType.LOGGING;
	}
}
