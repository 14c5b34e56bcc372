/*
 * Local repository alias; it adds nothing to the base settings except its alias type, LOCAL.
 */
package com.zallador.is.wpm.config;

/**
 * A repository alias of type local.
 */
public class LocalRepoConfig extends BaseRepoConfig {

    public LocalRepoConfig(String alias, String location, String workingDir) {
        super(alias, location, workingDir);
    }

    @Override
    public AliasType getAliasType() {
        return AliasType.LOCAL;
    }
}
