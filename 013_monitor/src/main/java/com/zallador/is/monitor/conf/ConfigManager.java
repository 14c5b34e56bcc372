/*
 * Central store for the monitor's YAML configuration, the imported resource configurations and the
 * global variables. core.yml, prometheus.yml, jvmstats.yml and module.yml are each parsed lazily
 * on first request from the resource path under Constants.YAML_CONF_REL_PATH. The one exception is
 * core.yml, which the constructor reads from the configuration directory once that directory has
 * been extracted. The other three configurations are built from the core configuration. Load
 * failures are logged as FATAL events rather than thrown, so getters can return null. Resource
 * configurations found under the monitor repository are kept in a map keyed by category. Global
 * variables are pushed into LuceneManager and then saved to monitor.cnf.
 */
package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorSettings;
import com.zallador.is.monitor.conf.jvmstats.JvmStatisticsConfig;
import com.zallador.is.monitor.conf.module.ModuleConfig;
import com.zallador.is.monitor.conf.prom.PrometheusConfig;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Singleton to manage Lucene Monitor YAML configuration files
 *
 */
public class ConfigManager {

	/**
	 * Singleton object
	 */
	private static ConfigManager me = null;	
	/**
	 * Handle for monitor.cnf
	 */
	private static File monitorCnfFile = null;	
	
	/**
	 * Defines whether the YAML configuration directory is extracted from the monitor package
	 */
	private static boolean confDirExtracted = false;	
	
	public ConfigManager() {
		// The map is created here so that the File constructor, which chains to this one, also
		// starts with an empty registry.
		this.resourceConfigs = new HashMap<>();
	}
		
	public ConfigManager(File confDir) {
		this();
		if (confDir == null )
			throw new IllegalArgumentException("'confDir' is a required parameter");

		// Stored before the extraction check, so getMonitorDir and getResourcesDir work even when
		// core.yml is not read here.
		this.confDir = confDir;
		// Only an extracted directory is read from disk. Otherwise coreConfig stays null, and
		// getCoreConfig later loads core.yml from the resource path instead.
		if (confDirExtracted) {
			if (confDir.exists()) {
				File coreFile = new File(confDir, CORE_YAML_FILE);
				try (InputStream inputStream = new FileInputStream(coreFile)) {				
					this.coreConfig = new CoreConfig(inputStream, coreFile.getAbsolutePath());

				} catch (Exception e) {
					// Any failure to open or parse core.yml is logged as FATAL and swallowed, so
					// construction still completes with coreConfig left null.
					String msg = String.format("Error processing %s configuration file. Details: %s", coreFile.getAbsolutePath(), e.getMessage());
					ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
					Utils.logInternalEvent(EventType.FATAL, null, ce);
				}
			}
			else {
				// A missing directory is only logged as an ERROR. The instance is still usable,
				// and core.yml will then come from the resource path on demand.
				ConfigurationException ce = new ConfigurationException("45.9999",  
						new Object[] { confDir.getAbsolutePath() + " configuration directory does not exist." });
				Utils.logInternalEvent(EventType.ERROR, null, ce);
			}
		}
	}

	/**
	 * Defines whether the code is running in embedded mode
	 */
	private static boolean runningEmbedded = true;	
	
    // Yaml file structure
	public static final String CORE_YAML_FILE		 	= "core.yml";			// Core YAML file. This file defines the core configuration
	public static final String PROMETHEUS_YAML_FILE	= "prometheus.yml";		// Metrics for Prometheus
	public static final String JVMSTATS_YAML_FILE 		= "jvmstats.yml";		// JVM statistics
	public static final String MODULE_YAML_FILE 		= "module.yml";			// Resource modules
	
	File confDir = null;
	/**
	 * The four configuration fields act as lazy caches, where null means either not yet loaded or
	 * a load that threw before assignment.
	 */
	CoreConfig coreConfig = null;
	PrometheusConfig prometheusConfig = null;
	JvmStatisticsConfig jvmStatsConfig = null;
	ModuleConfig moduleConfig = null;
		
	/**
	 * Keyed by ResourceConfig.getCat(). Each category holds at most one configuration, because
	 * registerResourceConfig refuses a second one for the same category.
	 */
	Map<String, ResourceConfig> resourceConfigs = null;
	

	/**
	 * @return true if the code is running in embedded mode
	 */
	public static final boolean isRunningEmbedded() { return runningEmbedded; }
	
	/**
	 * Set whether the code is running in embedded mode
	 */
	public static final void setRunningEmbedded(boolean embedded) { runningEmbedded = embedded; }	
	
	/**
	 * @return The root directory for the Lucene Monitor package
	 */
	public File getMonitorDir() {
		if (confDir != null) {
			// Goes up two levels from the configuration directory: for a confDir of A/B/C the
			// result is A. confDir must have at least two parent levels, otherwise coreZoneDir is
			// null here.
			File coreZoneDir = confDir.getParentFile();
			return coreZoneDir.getParentFile();
		}
		else
			return null;
	}
	
	/**
	 * @return The root directory for the imported resource configuration files
	 */
	public File getResourcesDir() {
		if (confDir != null) {
			// Builds the path only; the directory is neither checked nor created.
			return new File( confDir, "resources");
		}
		else
			return null;
	}

	/**
	 * @return core.yml configuration settings
	 */
    public CoreConfig getCoreConfig() {
        Path coreFilePath;
    	if (coreConfig == null) {
        	coreFilePath = Paths.get(Constants.YAML_CONF_REL_PATH, CORE_YAML_FILE);
    		// The field is assigned before the parse-error check. When errors are found, the
    		// RuntimeException is caught below and logged, but the config with errors stays cached
    		// and is returned on every later call without a reload. Only an exception thrown
    		// during construction leaves the field null, so the next call retries.
    		try (InputStream inputStream = YamlUtils.loadResource(coreFilePath.toString())) {				
				this.coreConfig = new CoreConfig(inputStream, coreFilePath.toString());
				if ( this.coreConfig.getParseErrors().size() > 0 ) {					
					throw new RuntimeException("" + this.coreConfig.getParseErrors());
				}
    		} catch (Exception e) {
				String msg = String.format("Error processing %s configuration file. Details: %s", 
						coreFilePath, e.getMessage());
				// Errors are reported as FATAL but not rethrown, so callers must be ready for a
				// null result.
				ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
				Utils.logInternalEvent(EventType.FATAL, null, ce);
    		}
        }
        return this.coreConfig;
    }	
	
    /**
     * @return prometheus.yml configuration settings
     */
    public PrometheusConfig getPrometheusConfig() {
        Path prometheusFilePath;
    	if (this.prometheusConfig == null) {
        	prometheusFilePath = Paths.get(Constants.YAML_CONF_REL_PATH, PROMETHEUS_YAML_FILE);
    		try (InputStream inputStream = YamlUtils.loadResource(prometheusFilePath.toString())) {				
				// getCoreConfig is called first, and can itself log a failure and return null.
				// That null core is what gets passed to the PrometheusConfig constructor.
				this.prometheusConfig = new PrometheusConfig(this.getCoreConfig(), inputStream, prometheusFilePath.toString());
				if ( this.prometheusConfig.getParseErrors().size() > 0 ) {					
					throw new RuntimeException("" + this.prometheusConfig.getParseErrors());
				}
    		} catch (Exception e) {
				String msg = String.format("Error processing %s configuration file. Details: %s", 
						prometheusFilePath, e.getMessage());
				ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
				Utils.logInternalEvent(EventType.FATAL, null, ce);
    		}
        }
        return this.prometheusConfig;
    }

    /**
     * @return jvmstats.yml configuration settings
     */
    public JvmStatisticsConfig getJvmStatsConfig() {
        Path jvmStatsFilePath;
    	if (this.jvmStatsConfig == null) {
        	jvmStatsFilePath = Paths.get(Constants.YAML_CONF_REL_PATH, JVMSTATS_YAML_FILE);
	   		 try (InputStream inputStream = YamlUtils.loadResource(jvmStatsFilePath.toString())) {				
				// Same lazy pattern as the other getters: a config with parse errors is cached and
				// returned, and a constructor failure leaves the field null so the next call
				// retries.
				this.jvmStatsConfig = new JvmStatisticsConfig(this.getCoreConfig(), inputStream, jvmStatsFilePath.toString());
				if ( this.jvmStatsConfig.getParseErrors().size() > 0 ) {					
					throw new RuntimeException("" + this.jvmStatsConfig.getParseErrors());
				}
    		} catch (Exception e) {
				String msg = String.format("Error processing %s configuration file. Details: %s", 
						jvmStatsFilePath, e.getMessage());
				ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
				Utils.logInternalEvent(EventType.FATAL, null, ce);
    		}
        }
        return this.jvmStatsConfig;
    }
    

    /**
     * @return module.yml configuration settings
     */
    public ModuleConfig getModuleConfig() {
        Path mduleFilePath;
    	if (this.moduleConfig == null) {
        	mduleFilePath = Paths.get(Constants.YAML_CONF_REL_PATH, MODULE_YAML_FILE);
    		try (InputStream inputStream = YamlUtils.loadResource(mduleFilePath.toString())) {				
				this.moduleConfig = new ModuleConfig(this.getCoreConfig(), inputStream, mduleFilePath.toString());				 
				if ( this.moduleConfig.getParseErrors().size() > 0 ) {					
					throw new RuntimeException("" + this.moduleConfig.getParseErrors());
				}
    		} catch (Exception e) {
				// The stack trace always goes to standard error, and is printed a second time when
				// TRACE logging is on.
				e.printStackTrace();
				if ( Utils.isLogLevel(EventType.TRACE) ) { System.err.println("Trace"); e.printStackTrace(); }
				String msg = String.format("Error processing %s configuration file. Details: %s", 
						mduleFilePath, e.getMessage());
				ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
				Utils.logInternalEvent(EventType.FATAL, null, ce);
    		}
        }
        return this.moduleConfig;
    }
 
    /**
     * @return whether the configuration directory is extracted in the Lucene Monitor package
     */
    public static boolean isConfigDirExctracted() {
		// Becomes true only through refreshDefault and is never reset, even by close.
		return confDirExtracted;
    }
    
    /**
     * @return the resource configuration for the given resource type/category
     */
	public ResourceConfig getResourceConfig(String cat) {
		// A null category short-circuits to null rather than looking up the map's null key.
		if (cat != null)
		return resourceConfigs.get(cat);
		else
			return null;
	}

	/**
	 * Register the YAML resource configuration files found in the monitor repository
	 */
	public void registerResourceConfigs() {
		try {
			File homeDir = Utils.getHomeDir();
			File monDir = new File(homeDir, "monitorRepo");
			// A directory that cannot be created is logged but does not stop the method. Any
			// exception the file walk then raises is caught by the outer handler and logged as an
			// ERROR.
			if ( !monDir.exists() && !monDir.mkdirs() ) {
	             // failed to create monitor data directory
				 Utils.logInternalEvent(EventType.ERROR, null, "45.309", new Object[] {"", monDir.getAbsolutePath()});
			}			 
			
			Path resourcesPath = monDir.toPath();
			// Cleared before the walk so that a refresh reflects only the files present now.
			// Meanwhile getResourceConfig returns null for every category until its file is
			// registered again.
			this.resourceConfigs.clear();

			Files.walkFileTree(resourcesPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path resourcePath, BasicFileAttributes attrs) throws IOException {
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path resourcePath, BasicFileAttributes attrs) throws IOException {
					File resource = resourcePath.toFile();
					// Only files whose immediate parent directory is named exactly "resources" are
					// considered, at any depth under monitorRepo. Other files are skipped and the
					// walk continues.
					if ( "resources".equals(resource.getParentFile().getName())) {
						try {
							// The suffix check is case-insensitive, so "Foo.YML" qualifies.
							if (resource.getName().toLowerCase().endsWith(".yml")) {
								GenericResourceConfig grc = new GenericResourceConfig(resource, true);
								// Errors from parsing are logged here and the file is skipped.
								// registerResourceConfig checks them again, so skipping here only
								// changes the message.
								if ( grc.getParseErrors().size() > 0 ) {
									 String message = String.format(
											 "Unable to register YAML resource configuration file. (%s).  Syntax Errors: %s",
											 resource.getAbsolutePath(), grc.getParseErrors());
									 ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { message });
									 Utils.logInternalEvent(EventType.ERROR, null, ce);									 
								}
								else {								
									// Registration goes through getDefault(), so it lands in the
									// singleton's map. That is this same instance when called from
									// refreshDefault.
									ConfigManager.getDefault().registerResourceConfig(grc);
								}
		                	}
							
                		} catch (Exception e) {
		                	// A failure in one file is logged and the walk goes on with CONTINUE,
		                	// so one bad file never blocks the others.
		                	String message = String.format(
		                			"Error registering YAML resource configuration file. (%s).  Details: %s",
		                			resource.getAbsolutePath(), e.getLocalizedMessage());
		                	ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { message }, e);
		                	Utils.logInternalEvent(EventType.ERROR, null, ce);
						}
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (Exception e) {
        	String message = String.format("Unable to register generic resource YAML configuration files. %s",
        			e.getLocalizedMessage());
        	ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { message }, e);
        	Utils.logInternalEvent(EventType.ERROR, null, ce);			
		}
	}

	/**
	 * Register the resource configuration
	 * @param resourceConfig the configuration to be registered
	 * @return true if the registration is successful
	 */
	public boolean registerResourceConfig(ResourceConfig resourceConfig) {
		if (resourceConfig != null) {
			String cat = resourceConfig.getCat();
			// If two files share a category, the one visited first wins and the later one only
			// produces a WARN. walkFileTree does not define a visiting order, so which file wins
			// is not fixed.
			if (resourceConfigs.get(cat) != null) {
                String message = String.format(
                		"Unable to register YAML resource configuration: (%s). The configuration is already registered.",
                		resourceConfig.getPath());
                ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { message });
                Utils.logInternalEvent(EventType.WARN, null, ce);		
			}
			else {
				// Returns true only on this path. Null input, a duplicate category or a non-empty
				// error list all fall through to false.
				if ( resourceConfig.getParseErrors().size() <= 0 ) { 
					resourceConfigs.put(cat, resourceConfig);
					return true;
				}
				else {
					 String message = String.format(
							 "Unable to register YAML resource configuration: (%s).  Syntax Errors: %s",
							 resourceConfig.getPath(), resourceConfig.getParseErrors());
					 ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { message });
					 Utils.logInternalEvent(EventType.ERROR, null, ce);								
				}
			}
		}
		return false;
	}
	

	/**
	 * @return The singleton instance of ConfigManager
	 */
	public static ConfigManager getDefault() {
		if (me == null) {
			// me is assigned before the settings are applied. If applying them throws, the
			// half-initialised instance stays cached, and later calls return it without retrying.
			me = new ConfigManager(new File(Utils.getHomeDir(), Constants.YAML_CONF_REL_PATH));

			if (isRunningEmbedded()) {
				// Apply the current settings
				try {
					IMonitorSettings cnfSettings = API.get().getSettings();
					// Reads the current settings and hands them straight back to the admin API,
					// which re-applies them when the singleton is first created in embedded mode.
					// A ConfigurationException becomes an unchecked IllegalStateException.
					API.getAdmin().setSettings(cnfSettings);
				} catch (ConfigurationException ce) {
					throw new IllegalStateException(ce);
				}
			}
		}

		return me;
	}
	
	/**
	 * Extract the configuration files and register the resource configurations again
	 */
	public static void refreshDefault() {
		// Mark the configuration directory as extracted
		confDirExtracted = true;
		// Extract the configuration files
		YamlUtils.extractResources();

		// By this point the extraction flag is set and the files are extracted. If getDefault
		// creates the singleton now, its constructor reads core.yml from disk, but an existing
		// singleton keeps whatever core configuration it already cached.
		getDefault().registerResourceConfigs();
	}
	

	/**
	 * Close the instance of the singleton object.
	 */
	public static synchronized void close() {
		// Only the instance reference is dropped. confDirExtracted, runningEmbedded and the cached
		// monitorCnfFile keep their values, so the next getDefault builds a fresh instance and
		// re-applies settings.
		me = null;
	}	

	/**
	 * Resolve/Set global variables.
	 *@param gc the global variable configuration
	 *@throws ConfigurationException  
	 */
	public static  void resolveGlobalVars(GlobalVariableConfig gc) throws ConfigurationException {
    	// The TRACE check avoids building the entry-set string when tracing is off.
    	if (Utils.isLogLevel(EventType.TRACE)) {
	    	Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] {
	    			"Setting configuration variables for Lucene Monitor. Variables:" + gc.getGlobalVariablesMap().entrySet()});    		
    	}
	    // Each key present in the variable map is applied on its own, in map iteration order. Keys
	    // left out of the map leave their LuceneManager values unchanged.
	    for ( String gv : gc.getGlobalVariablesMap().keySet() ) {
	    	// The try sits inside the loop, so one failing setter is recorded in gc and the
	    	// remaining variables are still applied.
	    	try {
		    	switch (gv) {
		    		case "fileBlockSize":
		    			LuceneManager.instance().setFileBlockSize(gc.getFileBlockSize());
		    			break;
		    			
		    		case "networkBlockSize":
		    			LuceneManager.instance().setNetworkBlockSize(gc.getNetworkBlockSize());
		    			break;
		    			
		    		case "luceneMemorySize":
		    			LuceneManager.instance().setLuceneMemorySize(gc.getLuceneMemorySize());
		    			break;
		    			
		    		case "pageSize":
		    			LuceneManager.instance().setPageSize(gc.getPageSize());
		    			break;
		    			
		    		case "indexerThreadCount":
		    			LuceneManager.instance().setIndexerThreadCount( gc.getIndexerThreadCount());
		    			break;
		    			
		    		case "searcherThreadCount":
		    			LuceneManager.instance().setSearcherThreadCount( gc.getSearcherThreadCount());
		    			break;
		    			
		    		case "monitorTimeDelta":
		    			LuceneManager.instance().setMonitorAlertTimeDelta( gc.getMonitorTimeDelta());
		    			break;
		    			
		    		case "pollingInterval":
		    			LuceneManager.instance().setPollingInterval(gc.getPollingInterval());
		    			break;
		    			
		    		case "maxResults":
		    			LuceneManager.instance().setMaxResults( gc.getMaxResults());
		    			break;
		    			
		    		case "retentionDays":
		    			LuceneManager.instance().setRetentionDays( gc.getRetentionDays());
		    			break;
		    			
		    		case "restartHours":
		    			LuceneManager.instance().setRestartInterval( gc.getRestartHours());
		    			break;
		    			
		    		case "mergeInterval":
		    			LuceneManager.instance().setMergeInterval(gc.getMergeInterval());
		    			break;
		    			
		    		case "indexInterval":
		    			LuceneManager.instance().setIndexInterval( gc.getIndexInterval());
		    			break;
		    			
		    		case "timeSlice":
		    			LuceneManager.instance().setTimeSlice(( gc.getTimeSlice()));
		    			break;
		    			
		    		case "charset":
		    			LuceneManager.instance().setCharset( gc.getCharset());
		    			break;
		    			
		    		case "maxTextLength":
		    			LuceneManager.instance().setMaxTextLength( gc.getMaxTextLength());
		    			break;
		    			
		    		case "maxJdbcPoolConnections":
		    			LuceneManager.instance().setMaxJdbcPoolConnections( gc.getMaxJdbcPoolConnections());
		    			break;
		    			
		    		case "enabled":
		    			// setEnabled is called only when the value actually changes, so
		    			// re-applying the same settings never toggles LuceneManager.
		    			if (gc.isEnabled() != LuceneManager.instance().isEnabled()) {
		    				LuceneManager.instance().setEnabled( gc.isEnabled());
		    			}
		    			break;
		    			
		    		case "jvmThreadStatsCollection":
		    			// Known variable; nothing to set
		    			break;
		    			
		    		case "mirrored":
		    			LuceneManager.instance().setMirrored( gc.isMirrored());
		    			break;
		    		
		    		// An unrecognised key is written to the server log at DEBUG level only. It is
		    		// not added to gc's errors, so it never causes the exception below.
		    		default:
		    			ConfigurationException ce = new ConfigurationException("45.54", new Object[] { gv });
		    			Utils.logToServerLog(EventType.DEBUG, ce);  
		    	}
	    	} catch (Exception e) {
	    		ConfigurationException ce = new ConfigurationException("45.9",  new Object[] { e.getLocalizedMessage()}, e);
	    		gc.addError(ce);
	    	}	    	
	    }    
	    // gc.getParseErrors() also holds any errors recorded on gc before this call. Any error at
	    // all stops the method before monitor.cnf is written, although the variables that
	    // succeeded stay applied in LuceneManager.
	    if (gc.getParseErrors().size() > 0) {
	    	gc.logErrors();
	    	throw new ConfigurationException(gc.getParseErrors().toString());
	    }	    	
	    
	    // Update monitor.cnf
	    writeGlobalVarsToMonitorCnf(gc.getIData());
	}

	/**
	 * Writes the IData document to monitor.cnf, which stores the global variables.
	 * @param iData document to write
	 * @throws ConfigurationException 
	 */
	private static void writeGlobalVarsToMonitorCnf(IData iData) throws ConfigurationException {
		IDataXMLCoder coder = new IDataXMLCoder();
		try {
			// The parent directories are created first so that writeToFile can create monitor.cnf
			// on a fresh install.
			ConfigManager.getMonitorCnfFile().getParentFile().mkdirs();
			coder.writeToFile(ConfigManager.getMonitorCnfFile(), iData);
		} catch (Exception ex) {
			ConfigurationException ce = new ConfigurationException("45.26", new Object[]{ex.getMessage()}, ex);
			Utils.logInternalEvent(EventType.ERROR, null, ce);
			// The failure is both logged and rethrown, so resolveGlobalVars propagates it to its
			// caller.
			throw ce;
		}
	}
	
	
	/**
	 * Writes existing configs to monitor.yml 
	 * @param ymlMap Existing configs
	 */
	protected static void dumpToMonitor(Map ymlMap) throws ConfigurationException {		
		 FileWriter writer = null;
		 String monitorYmlPath = null;
		 DumperOptions options = new DumperOptions();
		 options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	     options.setPrettyFlow(true);
		 Yaml yaml = new Yaml(options);
		 
	     // Opening and writing the file are wrapped in ConfigurationException; FileWriter truncates any
	     // existing monitor.yml.
	     try {
			// The first try covers only building the path and opening the writer. If that fails,
			// the method throws before the second try, so the finally block never sees a null
			// writer.
			monitorYmlPath = Paths.get(Utils.getHomeDir().toString(), GlobalVariableConfig.YAML_MONITOR_CONFIG_PATH).toString();
	        writer = new FileWriter(monitorYmlPath);  	        
	     } catch (IOException e) {
	    	 String msg = String.format("Failed to access monitor.yml in %s Getting error: %s ",
						monitorYmlPath, e.toString());
		        throw new ConfigurationException("45.9998", new Object[] { msg }, e);
	     }
	        
		 try {
			 // The map is written in block style with pretty flow, so nested maps come out
			 // indented, one key per line.
			 yaml.dump(ymlMap, writer);
			 writer.flush();
		 } catch (IOException e) {
			 String msg = String.format("Failed to write monitor.yml in %s Getting error: %s ",
					 monitorYmlPath, e.toString());
			 throw new ConfigurationException("45.9998", new Object[] { msg }, e);
		 } finally {
			 try {
				 // Always runs once the writer was opened, so the file handle is released even
				 // when dumping fails.
				 writer.close();
			 } catch (IOException e) {
				 // Already flushed above; nothing more to report
			 }
		 }
	}

	/**
	 * Sets variables in monitor.cnf back to the default values
	 * 
	 * @throws ConfigurationException 
	 */
	public static void setGlobalVarsBackToDefault() throws ConfigurationException {
    	if (Utils.isLogLevel(EventType.TRACE)) {
	    	Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] {
	    			"Setting configuration variables for Lucene Monitor back to default."});    		
    	}
    	// The defaults go through the same resolveGlobalVars path as user values, so LuceneManager
    	// is updated and monitor.cnf is rewritten with the defaults.
    	IData defaultIdata = GlobalVariableConfig.getDefaultGlobalVariablesIData();
    	GlobalVariableConfig defaultGC = new GlobalVariableConfig();
    	defaultGC.setIData(defaultIdata);
		resolveGlobalVars(defaultGC);	
	}

	/**
	 *@return monitor.cnf
	 */
	public static File getMonitorCnfFile() throws ConfigurationException {
		String newPath = null;
		// The File is resolved once and cached in a static field that close does not clear, so
		// changes to the home directory afterwards are not picked up.
		if (monitorCnfFile == null) {
			 try {
				 String path = Utils.getHomeDir().toPath() + "/config/monitor/";
				 // Forward slashes are turned into the platform separator. With a home path of H
				 // on Windows this gives "H\config\monitor\", and the file becomes
				 // "H\config\monitor\monitor.cnf".
				 newPath = path.replace('/', File.separatorChar);
				 monitorCnfFile = new File(newPath + "monitor.cnf");
             } catch (Exception ex){
            	 // newPath is still null in this message if the failure came from getHomeDir
            	 // before the replace step.
            	 ConfigurationException ce = new ConfigurationException("45.59",
                         new Object[] { newPath + "; " + ex.getMessage() }, ex);
					Utils.logInternalEvent(EventType.ERROR, null, ce);
					throw ce;
            }
		}
		 return monitorCnfFile;
	}
}
