/*
 * Holds the local CLI configuration in four sections (switches, repositories, git and server),
 * fills them from YAML and writes them back as YAML. The stream and file constructors hand the
 * data to init, which loads it with SnakeYAML and reads the sections in that order, each through a
 * get/create method pair. Repository entries go on through parseRepoConfig to one handler per
 * type. Problems in the data are not thrown but collected through addError into a lazily created
 * list that callers read from getParseErrors after construction. getAsMap rebuilds the YAML shape
 * from the four maps for saveToFile and getAsStream.
 */
package com.zallador.is.wpm.config;

import com.fasterxml.jackson.databind.ObjectWriter;
import com.zallador.is.wpm.impl.WpmMsgBundle;

import io.swagger.v3.core.util.Yaml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basic support for second-generation, local CLI configuration object.
 */
public class CoreConfig {

    private static final String NO_KEY_IN_FILE_MSG = "Corrupted YAML file (%s) does not contain key ('%s').";
    private static final String NO_KEY_IN_MAP_MSG = "Corrupted YAML file (%s) is missing ('%s') key with value of Map objects";
    private static final String NO_REPO_IN_ALIAS_MSG = "Corrupted YAML file (%s) missing repository value of '(%s)' in alias ('%s').";
    /**
     * Switch values are kept as strings, and only keys from the switch key set are read in.
     */
    private final Map<String, String> switchMap = new ConcurrentHashMap<>();
    /**
     * Repository configurations by alias; getRepoConfigsMap hands out this map itself, so changes
     * made through it alter this configuration.
     */
    private final Map<String, BaseRepoConfig> repoMap = new ConcurrentHashMap<>();
    /**
     * Git command settings are kept as the raw parsed YAML values, not converted to strings.
     */
    private final Map<String, Object> gitMap = new ConcurrentHashMap<>();
    public static final String KEY_SERVER_PATH = "path";
    /**
     * Server settings; createServerConfig accepts only the path key into this map.
     */
    private final Map<String, Object> serverMap = new ConcurrentHashMap<>();
    /**
     * Inserted into every parse error message; only the constructor that takes a stream and a path
     * sets it.
     */
    String coreFilePath; // no default value at this time
    /**
     * Created on first use by getParseErrors, so it stays null until an error is recorded or the
     * list is requested.
     */
    List<ConfigurationException> parseErrors;

    // Support one-at-a-time construction
    public CoreConfig() {
        // Leaves all four maps empty with no errors; the parts are then filled through the add and
        // set methods.
        ;
    }
    
    /**
     * Malformed content does not throw here; it ends up in getParseErrors, so callers should check
     * that list after construction.
     */
    public CoreConfig(final InputStream configStream) {
        if (configStream == null) {
            throw new IllegalArgumentException("configStream is a required parameter");
        }

        init(configStream);
    }
    
    public CoreConfig(final File configFile) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile is a required parameter");
        }

        // try-with-resources closes the file stream after init, and a missing or unreadable file
        // is recorded as a parse error instead of being thrown, leaving the configuration empty.
        try (final InputStream is = new FileInputStream(configFile);) {
            init(is);
        }
        catch (Exception e) {
            final String msg = String.format("Error processing %s configuration file. Details: %s",
                coreFilePath, e.getMessage());
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}, e));
        }
    }

    public CoreConfig(final InputStream configStream, String corePath) {
        if (configStream == null) {
            throw new IllegalArgumentException("configStream is a required parameter");
        }

        // NOTE: This path is only used for more descriptive exceptions. The YAML data
        // is supplied by the input stream.
        coreFilePath = corePath;

        init(configStream);
    }

    /**
     * Saves configuration to the specified file object.
     * 
     * @param destFile File object to save
     * @throws IOException Error when at least one of the parent directories does not exist.
     */
    public void saveToFile(final File destFile) throws IOException {
        // Files.write creates the file or truncates an existing one before writing the UTF-8 YAML
        // text.
        final ObjectWriter writer = Yaml.pretty();
        final String yamlData = writer.writeValueAsString(getAsMap());
        Files.write(destFile.toPath(), yamlData.getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Convenience method for returning the core config as a stream object.
     * 
     * @return InputStream corresponding to the YAML representation of this class.
     * @throws IOException 
     */
    public InputStream getAsStream() throws IOException {
        // Produces the same YAML text as saveToFile but serves it from a byte array in memory
        // without touching disk.
        final ObjectWriter writer = Yaml.pretty();
        final String yamlData = writer.writeValueAsString(getAsMap());
        return new ByteArrayInputStream(yamlData.getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Converts current CLI configuration to equivalent Map representation.
     * 
     * @return LinkedHashMap of the YAML representation of this class.
     */
    public Map<String, Object> getAsMap() {
        // LinkedHashMap keeps the written order: version, switches, repositories, git, server.
        final Map<String, Object> configMap = new LinkedHashMap<>();
        
        // The version is always the string "1"; init never reads it back, since it looks only at
        // the four section keys.
        configMap.put("version", "1");
        configMap.put("switches", getSwitchesAsMap());
        configMap.put("repositories", getReposAsMap());
        // Copied so the written map is a snapshot; its key order follows ConcurrentHashMap
        // iteration, not the order of the loaded file.
        configMap.put("git", new LinkedHashMap<>(gitMap));

        final Map<String, Object> serverMapResult = new LinkedHashMap<>();
        // The path key is always written, with a null value when no server path has been set.
        serverMapResult.put(CoreConfig.KEY_SERVER_PATH, getServerConfigByKey(CoreConfig.KEY_SERVER_PATH));
        configMap.put("server", serverMapResult);
        
        return configMap;
    }
    
    /**
     * Iterates the fixed switch key set rather than switchMap, so every supported switch appears
     * in the output with a null value when unset, and keys stored through setSwitchConfig outside
     * that set are dropped.
     */
    private Map<String, Object> getSwitchesAsMap() {
        final Map<String, Object> switchesAsMap = new LinkedHashMap<>();

        CoreConfigConstants.getSwitchKeySet().forEach((key)->{
            switchesAsMap.put(key, switchMap.get(key));
        });

        return switchesAsMap;
    }

    /**
     * Each entry is rendered by the repository config's own getAsMap, and alias order follows
     * ConcurrentHashMap iteration.
     */
    private Map<String,Map<String, Object>> getReposAsMap() {
        final Map<String, Map<String, Object>> repositoriesMap = new LinkedHashMap<>();

        if (!repoMap.isEmpty()) {
            repoMap.forEach((key,value) -> {
                repositoriesMap.put(key, value.getAsMap());
            });
        }

        return repositoriesMap;
    }
    
    private void init(final InputStream coreInputStream) {
        try {
            // SafeConstructor builds only standard YAML types such as maps, lists, strings,
            // numbers and booleans rather than arbitrary Java classes, which is all the casts
            // below expect.
            final org.yaml.snakeyaml.Yaml yaml = new org.yaml.snakeyaml.Yaml(
                new org.yaml.snakeyaml.constructor.SafeConstructor(new org.yaml.snakeyaml.LoaderOptions()));
            @SuppressWarnings("unchecked")
            final Map<String, Object> yamlMap = (Map<String, Object>) yaml.load(coreInputStream);

            // Sections are read in this order and an exception in one stops the rest; for example,
            // a failure inside repositories leaves git and server empty.
            getSwitchesConfig(yamlMap);
            
            getRepoConfig(yamlMap);

            getCommandsConfig(yamlMap);
            
            getServerConfig(yamlMap);
        } catch (Exception e) {
            // Any runtime failure becomes a recorded ConfigurationException that carries the
            // message and the cause, so construction does not fail on bad content.
            final String msg = String.format("Error processing %s configuration file. Details: %s",
                coreFilePath, e.getMessage());
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}, e));
        }
    }

    /**
     * A missing switches section is recorded as an error and leaves the switch map empty; the next
     * three methods treat their own sections the same way.
     */
    private void getSwitchesConfig(final Map<String, Object> yamlMap) {
        final Object yamlResults = yamlMap.get("switches");
        if (yamlResults != null) {
            createSwitchesConfig(yamlResults);
        } 
        else {
            final String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, "switches");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

    private void getRepoConfig(final Map<String, Object> yamlMap) {
        final Object yamlResults = yamlMap.get("repositories");
        if (yamlResults != null) {
            createRepoConfig(yamlResults);
        } 
        else {
            final String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, "repositories");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

    private void getCommandsConfig(final Map<String, Object> yamlMap) {
        final Object yamlResults = yamlMap.get("git");
        if (yamlResults != null) {
            createGitConfig(yamlResults);
        } 
        else {
            final String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, "git");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }
    
    private void getServerConfig(final Map<String, Object> yamlMap) {
        final Object yamlResults = yamlMap.get("server");
        if (yamlResults != null) {
            createServerConfig(yamlResults);
        } 
        else {
            final String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, "server");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

    /**
     * Retrieves repository configuration object associated with the given alias.
     * 
     * @param repoAlias
     * @return Repository configuration object for the given alias, null otherwise.
     */
    public BaseRepoConfig getRepoConfigByAlias(String repoAlias) {
        // Returns null for an unknown alias; a null alias throws NullPointerException from
        // ConcurrentHashMap.
        return repoMap.get(repoAlias);
    }

    public List<BaseRepoConfig> getRepoConfigs() {
        // Returns a new list, so changing it leaves the stored configurations unchanged.
        return new ArrayList<>(repoMap.values());
    }

    public Map<String, BaseRepoConfig> getRepoConfigsMap() {
        return repoMap;
    }

    /**
     * Adds a new repository configuration object to the structure.
     * 
     * @param repoAlias Alias associated with the repo configuration
     * @param repoConfig BaseRepoConfig object
     */
    public void addRepoConfig(String repoAlias, BaseRepoConfig repoConfig) {
        // Checked up front because ConcurrentHashMap rejects null keys and values; a second call
        // with the same alias replaces the earlier entry.
        if (repoAlias == null) {
            throw new IllegalArgumentException("repoAlias is a required parameter.");
        }

        if (repoConfig == null) {
            throw new IllegalArgumentException("repoConfig is a required parameter.");
        }

        repoMap.put(repoAlias, repoConfig);
    }

    public void removeRepoConfig(String repoAlias) throws ConfigurationException {
        if (repoAlias == null) {
            throw new IllegalArgumentException("repoAlias is a required parameter.");
        }

        // Unlike getRepoConfigByAlias, an unknown alias here is an error rather than a silent
        // no-op.
        if (!repoMap.containsKey(repoAlias)) {
            throw new ConfigurationException(String.format("Repository configuration with alias %s does not exist in the repository map.", repoAlias));
        }

        repoMap.remove(repoAlias);
    }

    public String getSwitchConfigByKey(String key) {
        return switchMap.get(key);
    }

    public void setSwitchConfig(String key, String value) {
        // There is no check against the switch key set, and a null key or value throws from
        // ConcurrentHashMap; keys outside the set are stored but never written by getAsMap.
        switchMap.put(key, value);
    }

    public Object getGitCommandConfigByKey(String key) {
        return gitMap.get(key);
    }

    public Object getServerConfigByKey(String key) {
        return serverMap.get(key);
    }

    /**
     * Adds the IS instance server path url to the structure.
     * 
     * @param serverPath
     */
    public void setServerPath(String serverPath) {
        // Overwrites any path that was read from the YAML server section.
        serverMap.put(CoreConfig.KEY_SERVER_PATH, serverPath);
    }

    @SuppressWarnings("unchecked")
    private void createSwitchesConfig(final Object yamlConfigsObj) {
        // A switches value that is not a map, such as a plain string, is recorded as an error and
        // no switch is set.
        if (yamlConfigsObj instanceof Map) {
            final Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;
            for (final Object keyObj : yamlConfigsMap.keySet()) {
                final String keyStr = keyObj.toString();

                // Unsupported keys are reported and skipped, so the remaining switches in the
                // section are still read.
                if (!CoreConfigConstants.switchKeySet.contains(keyStr)) {
                    final String msg = String.format("Corrupted YAML file (%s) contains switch key ('%s') that is not supported.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));

                    continue;
                }

                // Null values have to be filtered out because switchMap is a ConcurrentHashMap,
                // which rejects them.
                if (yamlConfigsMap.get(keyStr) == null) {
                    final String msg = String.format("Corrupted YAML file (%s) contains a switch map, but its ('%s') key is missing its value.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
                    
                    continue;
                }

                final Object paramValue = yamlConfigsMap.get(keyStr);
                // Booleans become "true" or "false" and everything else takes its toString form,
                // so a YAML value of 3 is stored as "3".
                if (paramValue instanceof Boolean) {
                    switchMap.put(keyStr, Boolean.toString((boolean) paramValue));
                }
                else {
                    switchMap.put(keyStr, paramValue.toString());
                }
            }
        } 
        else {
            final String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, "switches");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

     @SuppressWarnings("unchecked")
    private void createRepoConfig(final Object yamlObj) {
        if (yamlObj instanceof Map) {
            final Map<String, Object> yamlRepoConfigSet = (Map<String, Object>) yamlObj;
            for (final Object aliasKeyObj : yamlRepoConfigSet.keySet()) {

                final String alias = aliasKeyObj.toString();
                final Object yamlRepoConfig = yamlRepoConfigSet.get(aliasKeyObj);
                if (yamlRepoConfig instanceof Map) {
                    final Map<String, Object> yamlRepoConfigMap = (Map<String, Object>) yamlRepoConfig;
                    final Object repoLocationObj = yamlRepoConfigMap.get("location");
                    final Object repoCredsObj = yamlRepoConfigMap.get("creds");
                    Object repoWorkingDirObj = yamlRepoConfigMap.get("working_dir");
                    final Object repoTypeObj = yamlRepoConfigMap.get("type");
                    final Object registryObj = yamlRepoConfigMap.get("registry");

                    // A missing location is reported but does not skip the entry; the type handler
                    // then finds it null and adds nothing, so the alias never reaches repoMap.
                    if (repoLocationObj == null) {
                        final String msg = String.format(NO_REPO_IN_ALIAS_MSG, coreFilePath, "location", alias);
                        addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
                    }

                    if (repoWorkingDirObj == null) {
                        // The default is built from the JVM temp directory, so "/tmp" gives
                        // "/tmp/localWpmRepo", and the working dir passed on is therefore never
                        // null.
                        repoWorkingDirObj = new File(System.getProperty("java.io.tmpdir") + "/localWpmRepo").getAbsolutePath();
                    }
                    
                    // Without a type no handler can be chosen, so the entry is reported and
                    // skipped.
                    if (repoTypeObj == null) {
                        final String msg = String.format(NO_REPO_IN_ALIAS_MSG, coreFilePath, "type", alias);
                        addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
                        
                        continue;
                    }
                    
                    parseRepoConfig(alias, aliasKeyObj, repoTypeObj, repoLocationObj, repoWorkingDirObj, repoCredsObj, registryObj);
                } 
                else {
                    final String msg = String.format("Corrupted YAML file (%s) missing repository alias ('%s') with value of Map objects", coreFilePath, alias);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
                }
            }
        } 
        else {
            final String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, "repositories");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

    private void parseRepoConfig(String alias, final Object aliasKeyObj, final Object repoTypeObj, final Object repoLocationObj, 
        final Object repoWorkingDirObj, final Object repoCredsObj, final Object registryObj) {
        
        // The type is matched exactly and case-sensitively, so "Git" or "GIT" falls to the default
        // branch and is reported as invalid.
        final String typeStr = String.valueOf(repoTypeObj);
        switch (typeStr) {
            case "local":
                processLocalRepoConfig(repoMap, alias, repoLocationObj, repoWorkingDirObj);
                break;
            case "git":
                processGitRepoConfig(repoMap, alias, aliasKeyObj, repoLocationObj, repoWorkingDirObj, repoCredsObj);
                break;
            case "wpr":
                processWpmRepoConfig(repoMap, alias, repoLocationObj, repoWorkingDirObj, repoCredsObj, registryObj);
                break;
            default: {
                final String msg = String.format("Corrupted YAML file (%s) invalid repository value of '(%s)' in alias ('%s). "
                                                    + "Must be one of the following: {%s|%s|%s}",
                    coreFilePath, "type", alias, "git",
                    "local", "wpr");
                addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
            }
        }
    }
   
    private void processLocalRepoConfig(final Map repoMap, String alias, final Object repoLocationObj, final Object repoWorkingDirObj) {
        // A LocalRepoConfig is stored only when a location is present; credentials and registry
        // are ignored for this type.
        if (repoLocationObj != null && repoWorkingDirObj != null) {
            repoMap.put(alias, new LocalRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString()));
        }
    }
    
    private void processGitRepoConfig(final Map repoMap, final String alias, final Object aliasKeyObj, 
        final Object repoLocationObj, final Object repoWorkingDirObj, final Object repoCredsObj) {

        if (repoLocationObj != null && repoWorkingDirObj != null) {
            // creds has to be a map; any other value throws ClassCastException here, which init
            // catches, so the rest of the repositories and the later sections are not read.
            final Object username = (repoCredsObj != null) ? ((Map) repoCredsObj).get("user") : null;
            final Object password = (repoCredsObj != null) ? ((Map) repoCredsObj).get("password") : null;
            final Object privateKeyPath = (repoCredsObj != null) ? ((Map) repoCredsObj).get("private_key_path") : null;
            final Object passphrase = (repoCredsObj != null) ? ((Map) repoCredsObj).get("passphrase") : null; //nullable
            final Object jwtToken = (repoCredsObj != null) ? ((Map) repoCredsObj).get("jwttoken") : null;

            // Based on the presence of credential data, use the appropriate constructor
            // Check for JWT tokens first
            if (jwtToken != null) {
                // Credentials are taken in the order jwttoken, private_key_path, then user with
                // password, then none; for example, creds holding both a jwttoken and a
                // user/password pair yield a TokenConfig and the user is ignored.
                repoMap.put(alias, new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(),
                    repoWorkingDirObj.toString(), new TokenConfig(jwtToken.toString())));
            }
            else if (privateKeyPath != null) {
                // Process SSH and CTP solutions next
                repoMap.put(alias, new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(),
                repoWorkingDirObj.toString(), new PrivateKeyConfig(privateKeyPath.toString(), (passphrase==null) ? "" : passphrase.toString())));
            }
            else {
                // Default to basic auth config
                if (username != null && password != null) {
                    // Both user and password are needed, so a user without a password falls
                    // through to the credential-less constructor below.
                    repoMap.put(alias,
                            new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(),
                            repoWorkingDirObj.toString(), username.toString(), password.toString()));
                } else {
                    repoMap.put(alias,
                            new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(),
                            repoWorkingDirObj.toString()));
                }
            }
        }
    }
    
    private void processWpmRepoConfig(final Map repoMap, final String alias, final Object repoLocationObj, 
        final Object repoWorkingDirObj, final Object repoCredsObj, final Object registryObj) {

        if (repoLocationObj != null && repoWorkingDirObj != null) {
            // Credentials are read only when a registry is given; without one the entry gets the
            // registry "default" and any creds are ignored.
            if (registryObj != null) {
                Object username = null;
                Object password = null;
                Object token = null;

                if (repoCredsObj != null) {
                    username = ((Map) repoCredsObj).get("user");
                    password = ((Map) repoCredsObj).get("password");
                    token = ((Map) repoCredsObj).get("token");
                }
                
                // A token takes precedence over user and password; when neither of those is given,
                // they are passed on as empty strings.
                if (token != null) {
                    repoMap.put(alias, new WprRepoConfig(alias, repoLocationObj.toString(),
                        repoWorkingDirObj.toString(), registryObj.toString(), token.toString()));
                    }
                else {
                    repoMap.put(alias, new WprRepoConfig(alias, repoLocationObj.toString(),
                        repoWorkingDirObj.toString(),
                        registryObj.toString(),
                        (username==null) ? "" : username.toString(),
                        (password==null) ? "" : password.toString()));
                    }
                } 
            else {
                // No registry, use default
                repoMap.put(alias, new WprRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString(), "default"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void createGitConfig(final Object yamlConfigsObj) {
        if (yamlConfigsObj instanceof Map) {
            final Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;
            for (final Object keyObj : yamlConfigsMap.keySet()) {
                final String keyStr = keyObj.toString();

                // Accepted keys come from CoreConfigConstants.gitKeySet, and values are stored
                // unchanged, so a nested map or list stays one.
                if (!CoreConfigConstants.gitKeySet.contains(keyStr)) {
                    final String msg = String.format("Corrupted YAML file (%s) contains git command key ('%s') that is not supported", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));

                    continue;
                }

                if (yamlConfigsMap.get(keyStr) == null) {
                    final String msg = String.format("Corrupted YAML file (%s) contains a git command map, but its ('%s') key is missing its value.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));

                    continue;
                }

                gitMap.put(keyStr, yamlConfigsMap.get(keyStr));
            }
        } 
        else {
            final String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, "git");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }
    
    @SuppressWarnings("unchecked")
    private void createServerConfig(final Object yamlConfigsObj) {
        // The server section accepts only the path key, so this set has a single entry.
        final Set<String> serverKeySet = new HashSet<>();
        serverKeySet.add(KEY_SERVER_PATH);
                
        if (yamlConfigsObj instanceof Map) {
            final Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;
            for (final Object keyObj : yamlConfigsMap.keySet()) {
                final String keyStr = keyObj.toString();

                // Unknown server keys are reported and skipped without affecting the path key.
                if (!serverKeySet.contains(keyStr)) {
                    final String msg = String.format("Corrupted YAML file (%s) contains server command key ('%s') that is not supported.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));

                    continue;
                }

                if (yamlConfigsMap.get(keyStr) == null) {
                    final String msg = String.format("Corrupted YAML file (%s) contains a server map, but its ('%s') key is missing its value.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
                    
                    continue;
                }

                serverMap.put(keyStr, yamlConfigsMap.get(keyStr));
            }
        }
        else {
            final String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, "server");
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] {msg}));
        }
    }

    /**
     * Returns the live list, which is empty when nothing was recorded; callers inspect it after
     * construction because content errors are not thrown.
     */
    public List<ConfigurationException> getParseErrors() {
        if (parseErrors == null) {
            parseErrors = new ArrayList<>();
        }
        return parseErrors;
    }

    private void addError(final ConfigurationException ce) {
        // Null errors are ignored; every recorded error in this class passes through here.
        if (ce != null) {
            getParseErrors().add(ce);
        }
    }
}
