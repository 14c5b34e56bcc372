package com.zallador.is.wpm.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Constants for the wPM.yml objects.
 */
public final class CoreConfigConstants {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CoreConfigConstants() {
        // Constants class
    }

    //--------------------------------------------------------------------------
    // Object-level keys

    /**
     * Key holding switches and their stored values.
     */
    public static final String SWITCHES_KEY = "switches";

    /**
     * Key holding map containing the different repos (git and Registry).
     */
    public static final String REPOS_KEY = "repositories";

    /**
     * Key holding list of different configured git repos.
     */
    public static final String GIT_KEY = "git";

    /**
     * Wpr key holding configuration for wpr
     */
    public static final String SERVER_KEY = "server";

    /**
     * Key holding the location for a given git repo or registry.
     */
    public static final String REPO_LOCATION_KEY = "location";

    /**
     * Key holding the credentials for a given git repo.
     */
    public static final String REPO_CREDS_KEY = "creds";

    /**
     * Key holding the working directory for a given git repo.
     */
    public static final String REPO_WORKING_DIR_KEY = "working_dir";


    /**
     * Key holding the type for a given repo.
     */
    public static final String REPO_TYPE_KEY = "type";

    /**
     * Key holding the registry configuration for a given repo.
     */
    public static final String REGISTRY_KEY = "registry";

    /**
     * Value used for type for git repositories.
     */
    public static final String REPO_TYPE_GIT_KEY = "git";

    /**
     * Value used for type for local repositories.
     */
    public static final String REPO_TYPE_LOCAL_KEY = "local";

    /**
     * Value used for type for wpr registry repositories.
     */
    public static final String REPO_TYPE_WPM_REGISTRY = "wpr";

    //--------------------------------------------------------------------------
    // Switch-specific keys

    /**
     * Key holding the include_all_packages switch.
     */
    public static final String KEY_INCLUDE_ALL_PACKAGES = "include_all_packages";

    /**
     * Key holding the include_update_dependencies switch.
     */
    public static final String KEY_INCLUDE_UPDATE_DEPENDENCIES = "include_update_dependencies";

    /**
     * Key holding the upload_before_update switch.
     */
    public static final String KEY_UPLOAD_BEFORE_UPDATE = "upload_before_update";

    /**
     * Key holding the are_you_sure_prompt switch.
     */
    public static final String KEY_ARE_YOU_SURE_PROMPT = "are_you_sure_prompt";

    /**
     * Key holding the username switch
     */
    public static final String KEY_USERNAME = "username";

    /**
     * Key holding the password switch
     */
    public static final String KEY_PASSWORD = "password";

    /**
     * Key holding the private key switch
     */
    public static final String KEY_PRIVATE_KEY = "private_key";

    /**
     * Key holding jwt token sent from cloud to set up auth to wpr
     */
    public static final String KEY_JWT_TOKEN = "token";

    /**
     * Key holding the target_installation for a given repo.
     */
    public static final String KEY_TARGET_INSTALLATION = "target_installation";

    //--------------------------------------------------------------------------
    // Git-specific keys

    /**
     * Key holding the git_repo switch for clean command.
     */
    public static final String KEY_GIT_REPO = "git_repo";

    /**
     * Key holding the scan_branches switch for upload command.
     */
    public static final String KEY_SCAN_BRANCHES = "scan_branches";

    /**
     * Key holding the keep_local_repo switch for clean command.
     */
    public static final String KEY_KEEP_REPO = "keep_local_repo";

    /**
     * Key holding the working_dir for local repo for clean command.
     */
    public static final String KEY_WORKING_DIR = "local_repo";

    /**
     * Key holding the wpr_server for wpr setup command.
     */
    public static final String KEY_WPR_SERVER = "wpr_server";

    /**
     * Key holding the wpr_registry for wpr setup command.
     */
    public static final String KEY_WPR_REGISTRY = "wpr_registry";

    /**
     * Key holding the default option for keep_git_info switch in wpr pull cmd.
     */
    public static final String KEY_KEEP_GIT_INFO = "keep_git_info";

    /**
     * Key holding the default option for version switch in wpr pull cmd.
     */
    public static final String KEY_VERSION = "version";

    /**
     * Key holding the default option for keep_package_state switch in wpr push cmd, if pkg exists in REG.
     */
    public static final String KEY_KEEP_PACKAGE_STATE = "keep_package_state";

    /**
     * Key holding the default option for auto_install_deps switch in wpr pull cmd.
     */
    public static final String KEY_AUTO_INSTALL_DEPS = "auto_install_deps";

    //--------------------------------------------------------------------------
    // Collections for validation

    static final Set<String> switchKeySet = new HashSet<String>();

    static {
        // Only the keys added in this block are allowed switches. private_key, token, git_repo,
        // wpr_server, wpr_registry, keep_git_info, version and keep_package_state are declared
        // above but are not members of this set.
        switchKeySet.add(KEY_INCLUDE_ALL_PACKAGES);
        switchKeySet.add(KEY_INCLUDE_UPDATE_DEPENDENCIES);
        switchKeySet.add(KEY_UPLOAD_BEFORE_UPDATE);
        switchKeySet.add(KEY_ARE_YOU_SURE_PROMPT);
        switchKeySet.add(KEY_USERNAME);
        switchKeySet.add(KEY_PASSWORD);
        // keep_local_repo sits under the git-specific keys but is still an allowed switch.
        switchKeySet.add(KEY_KEEP_REPO);
        switchKeySet.add(KEY_TARGET_INSTALLATION);
        switchKeySet.add(KEY_SCAN_BRANCHES);
        switchKeySet.add(KEY_AUTO_INSTALL_DEPS);
    }

    /**
     * Return the Set of allowed switches.
     *
     * @return Set of switches
     */
    public static Set<String> getSwitchKeySet() {
        // Returns the shared static set itself, so every caller sees the same instance the static
        // block filled.
        return switchKeySet;
    }

    //--------------------------------------------------------------------------
    // git-specific keyset

    public static final String KEY_GIT_COMMAND = "command";

    /**
     * Membership is checked through String.equals in a HashSet, so it is case-sensitive: "clone"
     * is a member, "Clone" is not.
     */
    public static final String KEY_GIT_CLONE = "clone";

    public static final String KEY_GIT_PULL = "pull";

    public static final String KEY_GIT_ADD = "add";

    public static final String KEY_GIT_COMMIT = "commit";

    public static final String KEY_GIT_PUSH = "push";


    /**
     * Package-private, with no getter in this class. It is filled once, when the class is
     * initialised.
     */
    static final Set<String> gitKeySet = new HashSet<String>();

    static {
        // Static initialisers run in source order, so this block must stay below the gitKeySet
        // declaration or the set would still be null here.
        gitKeySet.add(KEY_GIT_COMMAND);
        gitKeySet.add(KEY_GIT_CLONE);
        gitKeySet.add(KEY_GIT_PULL);
        gitKeySet.add(KEY_GIT_ADD);
        gitKeySet.add(KEY_GIT_COMMIT);
        gitKeySet.add(KEY_GIT_PUSH);
    }

}
