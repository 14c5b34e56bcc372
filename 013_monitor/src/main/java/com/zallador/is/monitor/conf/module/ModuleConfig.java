/*
 * Parses a module YAML stream into two lookups. configsMap holds plain key/value settings per
 * config alias, taken from the local, client and server sections. aliasesMap holds typed configs
 * built from component_aliases and from the logging section. The constructor parses in a fixed
 * order (version, the three mode sections, component aliases, logging), records each problem
 * through addError instead of throwing, and then calls logErrors. Afterwards a caller picks an
 * active config alias, and getConfigByType reads that alias's key/value map to choose a preferred
 * typed config, falling back to any registered config of the requested type.
 */
package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.CoreConfig;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.VariableConfig;
import com.zallador.is.monitor.lucene.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * Each typed config is built with this instance as its VariableConfig parent; the CLI tool config,
 * for example, passes it to YamlUtils.evaluateRValue when resolving its index path.
 */
public class ModuleConfig extends VariableConfig 
{

    /**
     * Possible values are LOCAL, CLIENT, and SERVER.
     *
     */
    public enum Mode { LOCAL, CLIENT, SERVER };
    
    /**
     * Possible values are JDBC, GRPC_CLIENT, GRPC_SERVER, CLI_TOOL, LOGGING.
     *
     */
    public enum AliasType { JDBC, GRPC_CLIENT, GRPC_SERVER, CLI_TOOL, LOGGING };
    

    /**
     * Top-level keys of the module file; local, client and server each hold a map of config alias
     * to key/value pairs, and enabled is also read inside the logging and diagnostics maps.
     */
    public static final String VERSION_KEY = "version";
    public static final String ENABLED_KEY = "enabled";
    public static final String TYPE_KEY = "type";
    public static final String MODE_KEY = "mode";
    public static final String SERVER_KEY = "server";
    public static final String CLIENT_KEY = "client";
    public static final String LOCAL_KEY = "local";
    
    /**
     * Keys read inside one component_aliases entry; which of them are required depends on the
     * entry's type and is checked in the matching create method.
     */
    public static final String ALIASES_KEY = "component_aliases";
    public static final String PROPERTIES_KEY = "properties";
    public static final String CLASS_NAME_KEY = "classname";
    public static final String JDBC_URL_KEY = "jdbcUrl";
    public static final String PORT_KEY = "port";
    public static final String HOST_KEY = "host";
    public static final String INDEX_PATH_KEY = "indexPath";
    
    public static final String LOGGING_KEY = "logging";

    /**
     * Keys of the diagnostics map nested inside a cli_tool alias entry.
     */
    public static final String DIAGNOSTICS_KEY = "diagnostics";
    public static final String FIELDS_KEY = "fields";
    public static final String MAX_HITS_KEY = "maxHits";

    
    /**
     * Used only to name the file in error messages; it may be null, which then prints as null.
     */
    String moduleFilePath = null;
    /**
     * Stays 0 when version is missing or is not an Integer; an error is recorded instead.
     */
    int version = 0;
    
    /**
     * Alias name to typed config. Component aliases and the logging config share this one
     * namespace. Logging, when enabled, is stored under "logging" after the aliases are built, so
     * it replaces a component alias of that name.
     */
    Map<String, BaseModuleTypeConfig> aliasesMap = null;
    /**
     * Config alias to its key/value settings, merged across the three mode sections;
     * getConfigByType looks up lowercase AliasType names such as jdbc in these inner maps.
     */
    ConcurrentHashMap<String, Map<String, String>> configsMap = null;
    /**
     * Null until setActiveConfigAlias succeeds; while it is null, getConfigByType applies no
     * preference and uses its fallback search.
     */
    String activeConfigAlias = null;
    /**
     * Used by the CLI tool parser to check diagnostic field names against the core fields.
     */
    CoreConfig coreConfig = null;
    
    /**
     * Constructor
     * @param coreCfg  {@link CoreConfig}
     * @param moduleInputStream  {@link InputStream}
     * @param moduleFilePath String
     */
    public ModuleConfig(CoreConfig coreCfg, InputStream moduleInputStream, String moduleFilePath)
    {
        if (moduleInputStream == null) throw new IllegalArgumentException("'moduleInputStream' is a required parameter");
        if (coreCfg == null) throw new IllegalStateException("'coreConfig' is a required parameter");
        this.coreConfig = coreCfg;
        this.moduleFilePath = moduleFilePath;
        // Both maps are created before parsing starts, so lookups return nothing rather than
        // failing even when the YAML cannot be read at all.
        aliasesMap = new HashMap<String, BaseModuleTypeConfig>();
        configsMap = new ConcurrentHashMap<String, Map<String, String>>();
        // Any Throwable below ends parsing at that point and becomes one recorded error; the
        // constructor still returns normally, keeping whatever was parsed so far.
        try
        {
            Object obj = null;
            Map<String, Object> yamlMap = null;
            Yaml yaml = new Yaml();
            // The document must be a mapping: an empty document loads as null, so the next get
            // throws, while a top-level list or scalar fails this cast; both land in the catch
            // below.
            yamlMap = (Map<String, Object>) yaml.load(moduleInputStream);
            
            obj = yamlMap.get(VERSION_KEY);
            if (obj == null)
            {
                addError(new ConfigurationException("45.9998", 
                                new Object[] { String.format("No value provided for '%s' in %s resource YAML.", VERSION_KEY, moduleFilePath) }));                
            }
            else
            {
                try
                {
                    // SnakeYAML loads version: 2 as an Integer, but 2.0 loads as a Double and a
                    // quoted "2" as a String, so both fail this cast and record an error.
                    version = (Integer) obj;
                }
                catch (ClassCastException nfe)
                {
                    addError(new ConfigurationException("45.9998", 
                        new Object[] { String.format("Invalid value: (%s). '%s' must be an integer", obj, VERSION_KEY) }));                    
                }
            }
            // Visits LOCAL, CLIENT and SERVER in declaration order; since all three write into the
            // same per-alias maps, a key repeated for one alias under server overrides the value
            // from client or local.
            for (Mode mode : Mode.values())
            {   
                if (mode == null) continue;
                switch (mode)
                {
                    case LOCAL:
                        createModeConfiguration(Mode.LOCAL, yamlMap.get(LOCAL_KEY));
                        break;
                    case CLIENT:
                        createModeConfiguration(Mode.CLIENT, yamlMap.get(CLIENT_KEY));
                        break;
                    case SERVER:
                        createModeConfiguration(Mode.SERVER, yamlMap.get(SERVER_KEY));
                        break;
                    default:
                        addError(new ConfigurationException("45.9998", 
                                        new Object[] { String.format("Unsupported 'mode' value: (%s).", obj) }));
                }                
            }
            // Runs even when version or a mode section had errors, because those paths only record
            // errors and return.
            createAliasesConfig(yamlMap.get(ALIASES_KEY));
            createLoggingConfig(LOGGING_KEY, yamlMap.get(LOGGING_KEY));
        }
        catch (Throwable t)
        {
            // getMessage() can be null, which String.format prints as null; the Throwable itself
            // is kept as the cause.
            String msg = String.format("Error processing %s configuration file. Details: %s", moduleFilePath, t.getMessage());
            ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, t);
            addError(ce);
        }
        // Runs once at the end of construction, whether or not parsing threw.
        logErrors();
    }

    
    public int getVersion() { return version; }

    /**
     * Accepts only an alias that is a key under local, client or server, even one whose value was
     * not a map, since it still has an empty entry; anything else throws IllegalArgumentException
     * and leaves the previous active alias in place.
     */
    public void setActiveConfigAlias(String configAlias)
    {
        if (StringUtils.isEmpty(configAlias))
        {
            throw new IllegalArgumentException("'configAlias' is a required parameter");
        }
        if (getConfigMap(configAlias) == null)
        {
            throw new IllegalArgumentException(String.format("The configAlias '%s' is not a valid configuration alias in module.yml", configAlias));
        }
        activeConfigAlias = configAlias;
        
        // Logged only after the alias is stored, so a rejected alias produces no event.
        Utils.logInternalEvent(EventType.INFO, null, "45.95", 
                    new Object[] { ModuleConfig.class.getSimpleName(), "activeConfigAlias", activeConfigAlias, configAlias });                    
    }
    
    public String getActiveConfigAlias() { return activeConfigAlias; }

    /**
     * Returns the BaseModuleTypeConfig preferred by the active configuration for the specified
     * AliasType type, otherwise the first one found for that type.
     * @return  {@link BaseModuleTypeConfig}
     */
    public BaseModuleTypeConfig getConfigByType(AliasType type)
    {
        // Returns null for a null type. Example: with active alias prod whose map holds jdbc:
        // mainDb, a JDBC request returns the aliasesMap entry named mainDb.
        BaseModuleTypeConfig theType = null;
        
        if (type != null)
        {
            // With no active alias, getConfigMap returns a new empty map, so no preference
            // applies.
            Map<String, String> kvsMap = getConfigMap(getActiveConfigAlias());
            String preferredJdbcConfig = null;
            
            if (kvsMap != null)
            {
               preferredJdbcConfig = kvsMap.get(type.name().toLowerCase());
               // If the key is absent or names an alias missing from aliasesMap, theType stays
               // null and the fallback search runs.
               if (preferredJdbcConfig != null)
               {
                   theType = aliasesMap.get(preferredJdbcConfig);
               }
            }
            if (theType == null)
            {
                // aliasesMap is a HashMap, so when several aliases share a type, the one returned
                // here is not tied to their order in the file.
                for (BaseModuleTypeConfig config : aliasesMap.values())
                {
                    if (config.getAliasType() == type)
                    {
                        theType = config;
                        break;
                    }
                }
            }
        }
        return theType;
    }
    
    /**
     * Exact-name lookup that returns null for unknown names, for aliases whose entry failed to
     * build, and for logging when it is disabled.
     */
    public BaseModuleTypeConfig getConfigByAlias(String aliasConfig)
    {
        return aliasesMap.get(aliasConfig);
    }
    
    /**
     * A null alias yields a new empty map, while an unknown alias yields null, which
     * setActiveConfigAlias relies on to reject it; a found map is the stored map itself, not a
     * copy.
     */
    public Map<String, String> getConfigMap(String configAlias)
    {
        if (configAlias != null)
        {
            return configsMap.get(configAlias);
        }
        return new HashMap<String, String>();
    }
    
    /**
     * Merges one mode section into configsMap; a missing or non-map section records an error, so
     * all three mode sections are required.
     */
    private void createModeConfiguration(Mode mode, Object yamlConfigsObj)
    {
        ConfigurationException ce = null;
        if (yamlConfigsObj instanceof Map)
        {
            String alias;
            Map<String, String> modeConfigs ;
            Object aliasObj = null;
            Map<String, String> yamlConfigsMap = (Map<String,String>) yamlConfigsObj;
            
            for (Object obj : yamlConfigsMap.keySet())
            {
                // Keys are turned into strings, so a YAML key such as 1 is stored as "1".
                alias = obj.toString();
                modeConfigs = configsMap.get(alias);
                
                // An alias already seen in an earlier mode reuses its existing map, which is how
                // the three modes merge.
                if (modeConfigs == null)
                {
                    modeConfigs = new HashMap<String, String>();
                    // Stored before the value is checked, so an alias whose value is not a map
                    // still exists with empty settings.
                    configsMap.put(alias, modeConfigs);
                }
                
                aliasObj = yamlConfigsMap.get(alias);
                if (aliasObj instanceof Map)
                {
                    Map kvMap = (Map) aliasObj;
                    String key;
                    for (Object objKey : kvMap.keySet())
                    {
                        key = objKey.toString();
                        // Each value must be a YAML string; a number or boolean fails this cast,
                        // and the exception reaches the constructor's catch, which stops parsing
                        // of all remaining sections.
                        modeConfigs.put(key, (String) kvMap.get(objKey));
                    }
                }
                else
                {
                    String msg = String.format("Corrupted YAML file (%s) contains a mode (%s), but its '%s' key is missing its Map objects", 
                                    moduleFilePath, mode, alias);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });      
                    addError(ce);
                }                
            }
        }
        else
        {
            String msg = String.format("Corrupted YAML file (%s) contains a mode (%s) missing its Map of objects.", moduleFilePath, mode);
            ce = new ConfigurationException("45.9998", new Object[] { msg });
            addError(ce);
        }
    }
    
    /**
     * The logging section is required and must be a map. When present, enabled must be a YAML
     * boolean and defaults to true. The logging config is registered only when enabled; a wrong
     * type records an error and the config is still registered.
     */
    private void createLoggingConfig(String alias, Object yamlLoggingObj)
    {
        ConfigurationException ce = null;
        
        if (yamlLoggingObj instanceof Map)
        {
            Map<String, Object> yamlLogMap = (Map<String,Object>) yamlLoggingObj;
            if (yamlLogMap != null)
            {
                Object boolObj = yamlLogMap.get(ENABLED_KEY);
                boolean enabled = true;
                if (boolObj != null)
                {
                    try
                    {
                        // Only a YAML boolean passes; a quoted "false" is a String, so the cast
                        // fails and enabled keeps its default of true.
                        enabled = (Boolean) boolObj;
                    }
                    catch (Exception e)
                    {
                        String msg = String.format("Corrupted YAML file (%s) contains an illegal '%s' value ('%s').  This must be true or false.", 
                                        moduleFilePath, ENABLED_KEY, boolObj);
                        ce = new ConfigurationException("45.9998", new Object[] { msg });
                        addError(ce);
                    }
                }
                ModuleLoggingConfig loggingConfig = new ModuleLoggingConfig(this, alias);
                if (enabled) aliasesMap.put(alias, loggingConfig);
            }
        }
        else
        {
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, LOGGING_KEY);
            ce = new ConfigurationException("45.9998", new Object[] { msg });
            addError(ce);
        }        
    }
    
    /**
     * Builds one typed config per entry under component_aliases; the entry's type picks the create
     * method, and a failure in one entry is recorded without stopping the others.
     */
    private void createAliasesConfig(Object yamlAliasesObj)
    {
        ConfigurationException ce = null;
        
        Object obj = null;
        AliasType type = null;
        
        if (yamlAliasesObj instanceof Map)
        {
            Map<String, Object> yamlAliasesMap = (Map<String,Object>) yamlAliasesObj;
            Map<String, String> yamlAliasMap = null;
            String alias;
            
            for (Object aliasObj : yamlAliasesMap.keySet())
            {
                alias = aliasObj.toString();
                
                obj = yamlAliasesMap.get(alias);
                if (obj instanceof Map)
                {
                    yamlAliasMap = (Map<String, String>) obj;
                    // Reset for every entry, because type is declared outside the loop and would
                    // otherwise carry over from the previous alias.
                    type = null;
                    obj = yamlAliasMap.get(TYPE_KEY);
                    
                    try
                    {
                        // Matching is case-insensitive, so type: grpc_server becomes GRPC_SERVER.
                        // An unknown name makes valueOf throw, and a missing type makes obj null
                        // so toString throws; both are swallowed, leaving type null for the error
                        // below, which then shows (null).
                        type = AliasType.valueOf(obj.toString().toUpperCase());
                    }
                    catch (Exception e) {}
    
                    if (type == null)
                    {
                        addError(new ConfigurationException("45.9998", 
                            new Object[] { String.format("Invalid value: (%s). '%s' must be a valid value from the supported types ( e.g. jdbc, grpc_server, grpc_client, etc.).", obj, TYPE_KEY) }));
                    }

                    try
                    {
                        // Skips to the next alias once the type error has been recorded.
                        if (type == null) continue;
                        
                        switch (type)
                        {
                            case JDBC:
                                createJdbcConfig(alias, yamlAliasMap);
                                break;
                            case GRPC_SERVER:
                                createGrpcServerConfig(alias, yamlAliasMap);
                                break;
                            case GRPC_CLIENT:
                                createGrpcClientConfig(alias, yamlAliasMap);
                                break;
                            case CLI_TOOL:
                                createCliToolConfig(alias, yamlAliasMap);
                                break;
                            // Reached for LOGGING, which parses as a valid AliasType but is built
                            // only from the top-level logging section.
                            default:
                                addError(new ConfigurationException("45.9998", 
                                                new Object[] { String.format("Unsupported '%s' value: (%s).", TYPE_KEY, obj) }));
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        String msg = String.format("Corrupted YAML file (%s) unable to load config object with alias: %s.  Details: %s %s", 
                                        moduleFilePath, alias, e.getClass().getName(), e.getMessage());
                        ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
                        addError(ce);
                    }                
                }
                else 
                {
                    // An alias whose value is not a map is reported and gets no typed config.
                    String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, alias);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });      
                    addError(ce);
                }
            }         
        }
        else 
        {
            // component_aliases is required; without it, no typed config other than logging is
            // created.
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, ALIASES_KEY);
            ce = new ConfigurationException("45.9998", new Object[] { msg });            
            addError(ce);
        }

    }
    
    private void createJdbcConfig(String alias, Object yamlJdbcObj)
    {
        String jdbcUrl = null;
        ConfigurationException ce = null;
        ModuleJdbcConfig jdbcConfig = null;
        
        // The entry needs classname, jdbcUrl and a properties map; only a missing classname stops
        // the config from being built.
        if (yamlJdbcObj instanceof Map)
        {
            Map<String, Object> yamlJdbcMap = (Map<String, Object>) yamlJdbcObj;
            Object jdbcUrlObj = yamlJdbcMap.get(JDBC_URL_KEY);
            
            // A missing jdbcUrl is recorded but is not fatal here: jdbcUrl stays null and is still
            // passed to the constructor below.
            if (jdbcUrlObj == null)
            {
                String msg = String.format("Corrupted YAML file (%s) missing JDBC '%s' value.", moduleFilePath, JDBC_URL_KEY);
                ce = new ConfigurationException("45.9998", new Object[] { msg });
                addError(ce);
            }
            else 
            {
                jdbcUrl = jdbcUrlObj.toString();
            }
            
            Object classObj = yamlJdbcMap.get(CLASS_NAME_KEY);
            if (classObj == null)
            {
                String msg = String.format("Corrupted YAML file (%s) missing JDBC '%s' value.", moduleFilePath, CLASS_NAME_KEY);
                ce = new ConfigurationException("45.9998", new Object[] { msg });
                addError(ce);                
            }
            else 
            {
                try
                {
                   jdbcConfig = new ModuleJdbcConfig(this, alias, classObj.toString(), jdbcUrl);
                   // Registered before properties are read, so the alias stays registered even
                   // when properties is missing or setDriverProperties throws.
                   aliasesMap.put(alias, jdbcConfig);
                   
                   Object propsObj = yamlJdbcMap.get(PROPERTIES_KEY);
                   if (propsObj instanceof Map)
                   {
                       Map yamlPropsMap = (Map) propsObj;
                       if (yamlPropsMap != null)
                       {
                           jdbcConfig.setDriverProperties(yamlPropsMap);
                       }
                   }
                   else 
                   {
                       // The already registered config is kept, with no driver properties set
                       // here.
                       String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, PROPERTIES_KEY);
                       ce = new ConfigurationException("45.9998", new Object[] { msg });            
                       addError(ce);
                   }
                }
                catch (Exception e)
                {
                    // Anything the constructor or setDriverProperties throws is recorded with the
                    // classname value, and the exception is attached as the cause.
                    String msg = String.format("Corrupted YAML file (%s) unable to load JDBC Datasource driver class (%s).  Details: %s %s", 
                                    moduleFilePath, classObj, e.getClass().getName(), e.getMessage());
                    ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
                    addError(ce);
                }
            }            
        }
        else 
        {
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, alias);
            ce = new ConfigurationException("45.9998", new Object[] { msg });            
            addError(ce);
        }
    }
    
    private void createGrpcServerConfig(String alias, Object yamlGrpcObjMap)
    {
        // Port stays 0 when the port key is missing; that case is recorded, but the config is
        // still built if indexPath is present.
        int port = 0;
        ConfigurationException ce = null;
        
        if (yamlGrpcObjMap instanceof Map)
        {
            Map<String,Object> yamlGrpcMap = (Map<String,Object>) yamlGrpcObjMap;            
            try
            {
                Object portObj = yamlGrpcMap.get(PORT_KEY);
                if (portObj == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) missing gRPC server '%s' value.", moduleFilePath, PORT_KEY);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });
                    addError(ce);
                }
                else
                {
                    // Example: 8080 and "8080" both parse to 8080 through toString; 80a throws
                    // NumberFormatException, which the catch records, and no config is registered.
                    port = Integer.parseInt(portObj.toString());
                }
                Object indexPathObj = yamlGrpcMap.get(INDEX_PATH_KEY);
                // Without indexPath nothing is registered, even when the port is valid.
                if (indexPathObj == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) '%s' is missing required '%s' field", moduleFilePath, alias, INDEX_PATH_KEY);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });
                    addError(ce);
                }
                else
                {
                    ModuleGrpcConfig grpcConfig = new ModuleGrpcConfig(this, alias, port, indexPathObj.toString());
                    aliasesMap.put(alias, grpcConfig);
               }
            }
            catch (Exception e)
            {
                // Covers a non-numeric port and any failure while building ModuleGrpcConfig; the
                // message carries the exception class and text.
                String msg = String.format("Corrupted YAML file (%s) invalid gRPC server configuration.  Details: %s %s", 
                                moduleFilePath, e.getClass().getName(), e.getMessage());
                ce = new ConfigurationException("45.9998", new Object[] { msg });
                addError(ce);
            }
            
        }
        else
        {
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, alias);
            ce = new ConfigurationException("45.9998", new Object[] { msg });
            addError(ce);            
        }
    }
    
    private void createGrpcClientConfig(String alias, Object yamlGrpcObjMap)
    {
        ConfigurationException ce = null;
        
        if (yamlGrpcObjMap instanceof Map)
        {
            Map<String,Object> yamlGrpcMap = (Map<String,Object>) yamlGrpcObjMap;
            // This cast sits outside the try, so a non-string host such as a number throws here
            // and is recorded by the catch in createAliasesConfig; a missing host is passed on as
            // null.
            String host = (String) yamlGrpcMap.get(HOST_KEY);
            int port = 0;
            
            try
            {
                Object portObj = yamlGrpcMap.get(PORT_KEY);
                if (portObj == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) missing gRPC server '%s' value.", moduleFilePath, PORT_KEY);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });
                    addError(ce);
                }
                else
                {
                    port = Integer.parseInt(portObj.toString());
                }
                
                // Built and registered even when port was missing and stayed 0; no indexPath is
                // read for clients.
                ModuleGrpcConfig grpcConfig = new ModuleGrpcConfig(this, alias, host, port);
                aliasesMap.put(alias, grpcConfig);
            }
            catch (Exception e)
            {
                String msg = String.format("Corrupted YAML file (%s) invalid gRPC client configuration.  Details: %s %s", 
                                moduleFilePath, e.getClass().getName(), e.getMessage());
                ce = new ConfigurationException("45.9998", new Object[] { msg });
                addError(ce);
            }            
        }
        else
        {
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, alias);
            ce = new ConfigurationException("45.9998", new Object[] { msg });
            addError(ce);    
        }
    }

    private void createCliToolConfig(String alias, Object yamlCliToolObj)
    {
        // A CLI tool entry needs an indexPath plus a diagnostics map that contains a fields list;
        // maxHits and diagnostics enabled are optional.
        ConfigurationException ce = null;

        if (yamlCliToolObj instanceof Map)
        {
            Map<String,Object> yamlCliToolMap = (Map<String,Object>) yamlCliToolObj;
            String indexDirPath = null;
            
            Object indexPathObj = yamlCliToolMap.get(INDEX_PATH_KEY);
            // An empty string counts as missing. indexDirPath then stays null and no config is
            // registered, though diagnostics are still checked and their errors recorded.
            if (indexPathObj == null || StringUtils.isEmpty(indexPathObj.toString()))
            {
                String msg = String.format("Corrupted YAML file (%s) '%s' is missing required '%s' field", moduleFilePath, alias, INDEX_PATH_KEY);
                ce = new ConfigurationException("45.9998", new Object[] { msg });
                addError(ce);
            }
            else
            {
                indexDirPath = indexPathObj.toString();
            }
            
            // Defaults to 10, and the value is trimmed before parsing. Example: maxHits: abc fails
            // to parse, keeps 10 and records an error. maxHits: 0 parses and is assigned before
            // the check throws, so 0 remains; setMaxHits below then throws, createAliasesConfig
            // records a second error, and no config is registered.
            int maxHits = 10;
            Object maxHitsObj = yamlCliToolMap.get(MAX_HITS_KEY);
            if (maxHitsObj != null)
            {
                try
                {
                    maxHits = Integer.parseInt(maxHitsObj.toString().trim());
                    if (maxHits <= 0) throw new IllegalStateException();
                }
                catch (Exception nfe)
                {
                    String msg = String.format("Corrupted YAML file (%s) contains an illegal '%s' value ('%s').  This must be an integer greater than 0.", 
                                    moduleFilePath, MAX_HITS_KEY, maxHitsObj);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });
                    addError(ce);                    
                }
            }
            
        
            Object yamlDiagObj = yamlCliToolMap.get(DIAGNOSTICS_KEY);
            if (yamlDiagObj instanceof Map)
            {   
                Map<String,Object> yamlDiagMap = (Map<String,Object>) yamlDiagObj;
                
                Object boolObj = yamlDiagMap.get(ENABLED_KEY);
                // Defaults to true when enabled is absent; a non-boolean value records an error
                // and also leaves it true.
                boolean enabled = true;
                if (boolObj != null)
                {
                    try
                    {
                        enabled = (Boolean) boolObj;
                    }
                    catch (Exception e)
                    {
                        String msg = String.format("Corrupted YAML file (%s) contains an illegal '%s' value ('%s').  This must be true or false.", 
                                        moduleFilePath, ENABLED_KEY, boolObj);
                        ce = new ConfigurationException("45.9998", new Object[] { msg });
                        addError(ce);
                    }
                }
                
                Object yamlFieldsObj = yamlDiagMap.get(FIELDS_KEY);
                // fields must be a YAML list; otherwise an error is recorded and no config is
                // registered, even with a valid indexPath.
                if (yamlFieldsObj instanceof List)
                {
                    List yamlFieldsList = (List) yamlFieldsObj;
                    int sz = yamlFieldsList.size();
                    Set<String> fieldNames = new HashSet<String>();
                    String fieldName;
                    Field field;
                    
                    for (int idx = 0; idx < sz; idx++)
                    {
                        // Every item must be a string: a number throws ClassCastException, which
                        // createAliasesConfig catches, and the alias is not registered. Null and
                        // empty items are skipped without an error.
                        fieldName = (String) yamlFieldsList.get(idx);
                        if (StringUtils.isNotEmpty(fieldName))
                        {
                            // Names are trimmed before lookup and storage, so " host " is checked
                            // and stored as "host"; unknown names are reported and left out, and
                            // the set drops duplicates.
                            field = coreConfig.getCoreField(fieldName.trim());
                            if (field == null)
                            {
                                String msg = String.format("Corrupted YAML file (%s) '%s' contains unknown field name: %s.", moduleFilePath, FIELDS_KEY, fieldName);
                                ce = new ConfigurationException("45.9998", new Object[] { msg });
                                addError(ce);
                            }
                            else
                            {
                                fieldNames.add(fieldName.trim());
                            }
                        }
                    }
                    
                    // Reached only with a valid indexPath; setDiagFields copies the names into the
                    // config's sorted set, and setMaxHits rejects values below 1.
                    if (indexDirPath != null)
                    {
                        ModuleCliToolConfig cliToolConfig = new ModuleCliToolConfig(this, alias, indexDirPath);
                        cliToolConfig.setDiagFields(fieldNames);
                        cliToolConfig.setDiagnosticsEnabled(enabled);
                        cliToolConfig.setMaxHits(maxHits);
                        aliasesMap.put(alias, cliToolConfig);
                    }
                }
                else 
                {
                    String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of List objects", moduleFilePath, FIELDS_KEY);
                    ce = new ConfigurationException("45.9998", new Object[] { msg });            
                    addError(ce);
                }
            }
            else
            {
                // diagnostics is required for every CLI tool alias.
                String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, DIAGNOSTICS_KEY);
                ce = new ConfigurationException("45.9998", new Object[] { msg });            
                addError(ce);
            }
        }
        else 
        {
            String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", moduleFilePath, alias);
            ce = new ConfigurationException("45.9998", new Object[] { msg });            
            addError(ce);
        }       
    }
}
