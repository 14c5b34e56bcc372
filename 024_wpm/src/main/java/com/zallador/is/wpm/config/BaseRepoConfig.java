package com.zallador.is.wpm.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of one repository alias in wpm.yml.
 */
public abstract class BaseRepoConfig {

    /**
     * Kinds of repository aliases.
     */
    public enum AliasType {
        GIT,
        LOCAL,
        WPR,
        WM_PRODUCT;
    }

    private final String alias;
    private final String location;
    private final String workingDir;

    protected BaseRepoConfig(String alias, String location, String workingDir) {
        this.alias = alias;
        this.location = location;
        this.workingDir = workingDir;
    }

    public String getAlias() {
        return alias;
    }

    public String getLocation() {
        return location;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public abstract AliasType getAliasType();

    /**
     * Returns the alias in the form it takes in wpm.yml.
     *
     * @return map of the alias' keys
     */
    public Map<String, Object> getAsMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(CoreConfigConstants.REPO_TYPE_KEY, getAliasType().name().toLowerCase());
        map.put(CoreConfigConstants.REPO_LOCATION_KEY, location);
        map.put(CoreConfigConstants.REPO_WORKING_DIR_KEY, workingDir);
        return map;
    }
}
