/*
 * Holds the alias name and the owning VariableConfig for the typed module configs, which each
 * supply only their AliasType.
 */
package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.conf.VariableConfig;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseModuleTypeConfig
{

    private String alias = null;
    private VariableConfig parentConfig = null;  

    
    /**
     * Rejects a null parent or an empty alias before assigning either field, so neither getter can
     * return those values.
     */
    public BaseModuleTypeConfig(VariableConfig parentConfig, String alias)
    {
        if (parentConfig == null) 
        {
            throw new IllegalArgumentException("'baseConfig' is a required parameter");
        }
        if (StringUtils.isEmpty(alias))
        {
            throw new IllegalArgumentException("'alias' is a required parameter");
        }       
        this.alias = alias;
        this.parentConfig = parentConfig;
    }
    public abstract ModuleConfig.AliasType getAliasType();
    public String getAlias() { return alias; }

    public VariableConfig getParentConfig() { return parentConfig; }
    
}
