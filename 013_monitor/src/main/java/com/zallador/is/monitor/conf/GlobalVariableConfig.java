/*
 * Loads the monitor's global settings from an IData file encoded as XML, checks each value and
 * keeps the results in an ordered map. The getters, setters and IData conversion all read and
 * write that map. The file constructor loads the document, reports every expected key the file
 * lacks, then walks the entries. For each known key it converts the value, and for each bad value
 * it records a coded ConfigurationException through the base class; unknown keys are only logged
 * at debug level. Defaults live in one table and are handed out as a fresh map or IData, but they
 * are never merged into a loaded configuration.
 */
package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GlobalVariableConfig extends BaseConfig implements IDataCodable {
	 /**
	  * Holds the live values by key in insertion order. Every getter reads here rather than from
	  * the fields below, so a key missing from the map makes its getter's unboxing cast throw
	  * NullPointerException. Values must be boxed as Integer, Long, Boolean or String to match
	  * those casts.
	  */
	 LinkedHashMap<String,Object> globalVariablesMap = new LinkedHashMap<>();
	 
	 /**
	  * Assigned only while the file is parsed in the constructor; the setters below change the map
	  * but never these fields.
	  */
	 private int fileBlockSize, networkBlockSize, luceneBufferSize, pageSize, indexerThreadCount, searcherThreadCount,
			 timeSlice, pollingInterval, maxResults, retentionDays, restartHours, mergeInterval;
	 private int indexInterval, maxTextLength, maxJdbcPoolConnections;
	 private long monitorTimeDelta;
	 private String  charset;
	 private boolean jvmThreadStatsCollection, enabled, mirrored;
	 
	 public final static String MONITOR_YAML_FILE = "monitor.yml";
	 /**
	  * Joins the YAML configuration folder with monitor.yml using the platform's path separator.
	  */
	 public final static String YAML_MONITOR_CONFIG_PATH = Paths.get(Constants.YAML_CONF_REL_PATH, MONITOR_YAML_FILE).toString();

	 public final static String FILE_BLOCK_SIZE_KEY = "fileBlockSize";
	 public final static String NETWORK_BLOCK_SIZE_KEY = "networkBlockSize";
	 public final static String LUCENE_BUFFER_SIZE_KEY = "luceneMemorySize";
	 public final static String PAGE_SIZE_KEY = "pageSize";
	 public final static String INDEXER_THREAD_COUNT_KEY = "indexerThreadCount";
	 public final static String SEARCHER_THREAD_COUNT_KEY = "searcherThreadCount";
	 public final static String TIME_SLICE_KEY = "timeSlice";
	 public final static String MONITOR_TIME_DELTA_KEY = "monitorTimeDelta";
	 public final static String POLLING_INTERVAL_KEY = "pollingInterval";
	 public final static String MAX_RESULTS_KEY = "maxResults";
	 public final static String RETENTION_DAYS_KEY = "retentionDays";
	 public final static String RESTART_HOURS_KEY = "restartHours";
	 public final static String MERGE_INTERVAL_KEY = "mergeInterval";
	 public final static String INDEX_INTERVAL_KEY = "indexInterval";
	 public final static String CHAR_SET_KEY = "charset";
	 public final static String MAX_TEXT_LENGTH_KEY = "maxTextLength";
	 public final static String MAX_JDBC_POOL_CONN_KEY = "maxJdbcPoolConnections";
	 public final static String ENABLED_KEY = "enabled";
	 public final static String MIRRORED_KEY = "mirrored";
	 public final static String JVM_THREAD_STATS_COLLECTION_KEY = "jvmThreadStatsCollection";
	 
	 
	 /**
	  * Default value per key, in the order the default map and IData keep. The time delta is a
	  * long literal so that its boxed value is a Long, as the cast in getMonitorTimeDelta needs.
	  * The charset is a String, the last three are booleans and the rest are ints.
	  */
	 private static final Object[][] DEFAULTS = {
				{PAGE_SIZE_KEY     ,512},
				{FILE_BLOCK_SIZE_KEY, 4096},
				{NETWORK_BLOCK_SIZE_KEY, 4096},
				{LUCENE_BUFFER_SIZE_KEY, 256},
				{INDEXER_THREAD_COUNT_KEY, 8},
				{SEARCHER_THREAD_COUNT_KEY,8},
				{TIME_SLICE_KEY, 60},
				{MONITOR_TIME_DELTA_KEY, 30000L},
				{POLLING_INTERVAL_KEY, 5},
				{MAX_RESULTS_KEY, 1500000},
				{RETENTION_DAYS_KEY, 30},
				{RESTART_HOURS_KEY,24},
				{MERGE_INTERVAL_KEY,21600},
				{INDEX_INTERVAL_KEY,300},
				{CHAR_SET_KEY,"UTF-8"},
				{MAX_TEXT_LENGTH_KEY,65535},
				{MAX_JDBC_POOL_CONN_KEY,4},
				{ENABLED_KEY,true},
				{MIRRORED_KEY,false},
				{JVM_THREAD_STATS_COLLECTION_KEY,true}
			};
	
	 /**
	  * Builds a new map on every call, so a caller may change it without affecting later calls;
	  * keys follow DEFAULTS order.
	  */
	 static public LinkedHashMap<String, Object> getDefaultGlobalVariablesMap() {
		LinkedHashMap<String,Object> defVals = new LinkedHashMap<String,Object>();
		for (final Object[] def : DEFAULTS) {
			String key = (String) def[0];
			Object value = def[1];
			defVals.put(key, value);
		}
		return defVals;
	}

	/**
	 * Same defaults as the map version, written through the IDataMap wrapper into a new IData.
	 */
	static public IData getDefaultGlobalVariablesIData() {
		IData iData = IDataFactory.create();
		IDataMap iDataMap = new IDataMap(iData);
		for (final Object[] def : DEFAULTS) {
			String key = (String) def[0];
			Object value = def[1];
			iDataMap.put(key, value);
		}
		return iDataMap.getIData();
	}
	
	/**
	 * Leaves the map empty; getters throw until values arrive through setIData or the setters.
	 */
	public GlobalVariableConfig() {
	}
	
	/**
	 * Loading failures from getMonitorConfigIDataFromCnfFile escape as ConfigurationException
	 * because that call sits outside the try; everything after it is collected as parse errors
	 * instead of being thrown. Keys missing from the file stay missing from the map.
	 */
	public GlobalVariableConfig(File cnfFile) throws ConfigurationException {
		
		//load monitor.cnf global variables
		IData id = getMonitorConfigIDataFromCnfFile( cnfFile);
		IDataMap monitorVarMap = new IDataMap(id);
		
		IDataCursor ic = id.getCursor();
		try {
			// Runs before the loop so missing-key errors are recorded first; it only reports and
			// adds no defaults.
			checkVarsInCnf(monitorVarMap);
			while (ic.next()) {
				String key = ic.getKey();
				ConfigurationException ce = null;
				// For numeric keys each case converts the raw value, assigns the field and stores
				// the boxed result in the map. A failed conversion records 45.56 with the value
				// and key and leaves that key out of the map; later keys are still processed.
				switch (key) {
					case FILE_BLOCK_SIZE_KEY:
						try {
							fileBlockSize = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(FILE_BLOCK_SIZE_KEY, fileBlockSize);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case LUCENE_BUFFER_SIZE_KEY:
						try {
							luceneBufferSize = DataConverter.getAsInteger(ic.getValue(), null);
							globalVariablesMap.put(LUCENE_BUFFER_SIZE_KEY, luceneBufferSize);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case PAGE_SIZE_KEY:
						try {
							pageSize = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(PAGE_SIZE_KEY, pageSize);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case NETWORK_BLOCK_SIZE_KEY:
						try {
							networkBlockSize = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(NETWORK_BLOCK_SIZE_KEY, networkBlockSize);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case SEARCHER_THREAD_COUNT_KEY:
						try {
							searcherThreadCount = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(SEARCHER_THREAD_COUNT_KEY, searcherThreadCount);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case INDEXER_THREAD_COUNT_KEY:
						try {
							indexerThreadCount = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(INDEXER_THREAD_COUNT_KEY, indexerThreadCount);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
						break;
					case MONITOR_TIME_DELTA_KEY:
						try
						{
							// string values may carry a long suffix such as 30000L; strip it before parsing
							if (monitorVarMap.get(key) instanceof String) 
							{
								monitorTimeDelta = Long.parseLong(DataConverter.getAsString(ic.getValue()).replaceAll("L", "").replaceAll("l", ""));
							}
							else
							{	
								monitorTimeDelta = DataConverter.getAsLong(ic.getValue());
							} 	
							// Stored as a boxed Long, matching the (long) cast in
							// getMonitorTimeDelta.
							globalVariablesMap.put(MONITOR_TIME_DELTA_KEY, monitorTimeDelta);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
					break;
					case POLLING_INTERVAL_KEY:
						try {
							pollingInterval = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(POLLING_INTERVAL_KEY, pollingInterval);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
					break;
					case MAX_RESULTS_KEY:
						try {
							maxResults = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(MAX_RESULTS_KEY, maxResults);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case RETENTION_DAYS_KEY:
						try {
							retentionDays = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(RETENTION_DAYS_KEY, retentionDays);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case RESTART_HOURS_KEY:
						try {
							restartHours = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(RESTART_HOURS_KEY, restartHours);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case MERGE_INTERVAL_KEY:
						try {
							mergeInterval = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(MERGE_INTERVAL_KEY, mergeInterval);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case INDEX_INTERVAL_KEY:
						try {
							indexInterval = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(INDEX_INTERVAL_KEY, indexInterval);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case TIME_SLICE_KEY:
						try {
							timeSlice = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(TIME_SLICE_KEY, timeSlice);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
					case CHAR_SET_KEY:
						try {
							// Underscores become hyphens first, so UTF_8 is checked as UTF-8.
							// Charset.isSupported throws for a syntactically illegal name, which
							// the catch reports as 45.56; a legal but unknown name gets 45.61
							// instead.
							String charsetExpression = DataConverter.getAsString(ic.getValue()).replace("_", "-");
							if (Charset.isSupported(charsetExpression)) {
								charset = charsetExpression;
							}
							else
							{
								ce = new ConfigurationException("45.61",
										new Object[] {charsetExpression});
								addError(ce);
							}
							// Runs even after a rejected name, so the map then holds the field's
							// prior value, which is null on a fresh object.
							globalVariablesMap.put(CHAR_SET_KEY, charset);
						} catch (Exception e) { 
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
					break;
					case MAX_TEXT_LENGTH_KEY:
						try {
							maxTextLength = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(MAX_TEXT_LENGTH_KEY, maxTextLength);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}
					break;
					case MAX_JDBC_POOL_CONN_KEY:
						try {
							maxJdbcPoolConnections = DataConverter.getAsInteger(ic.getValue());
							globalVariablesMap.put(MAX_JDBC_POOL_CONN_KEY, maxJdbcPoolConnections);
						} catch (Exception e) {
							ce = new ConfigurationException("45.56",
									new Object[] { ic.getValue(), key });
							addError(ce);
						}					
					break;
				case ENABLED_KEY:
					try {
						// Only true or false, in any letter case, are accepted. A null from the
						// converter records 45.60 and any other text records 45.56. In both error
						// cases the field keeps its initial false and that false is still put in
						// the map, so "yes" ends with enabled false rather than the default true.
						String booleanInString = DataConverter.getAsNonEmptyString(ic.getValue());

						if (booleanInString == null)
						{
							ce = new ConfigurationException("45.60", new Object[] { key });
							addError(ce);
						}
						else
						{
							if ((!"true".equalsIgnoreCase(booleanInString)) && (!"false".equalsIgnoreCase(booleanInString)))
							{
								ce = new ConfigurationException("45.56", new Object[] { booleanInString, key });
								addError(ce);
							}
							else
							enabled = DataConverter.getAsBoolean(ic.getValue(), true);
						}

						globalVariablesMap.put(ENABLED_KEY, enabled);
					} catch (Exception e) {
						ce = new ConfigurationException("45.56", new Object[]{ic.getValue(), key});
						addError(ce);
					}
					break;
			case MIRRORED_KEY:
				try {
					// Same validation as enabled; a rejected value stores false, which here equals
					// the default.
					String booleanInString = DataConverter.getAsNonEmptyString(ic.getValue());
					
					if (booleanInString == null)
					{
						ce = new ConfigurationException("45.60", new Object[] { key });
						addError(ce);
					}
					else
					{
						if ((!"true".equalsIgnoreCase(booleanInString)) && (!"false".equalsIgnoreCase(booleanInString)))
						{
							ce = new ConfigurationException("45.56", new Object[] { booleanInString, key });
							addError(ce);
						}
						else
						mirrored = DataConverter.getAsBoolean(ic.getValue(), false);
					}
					
					globalVariablesMap.put(MIRRORED_KEY, mirrored);
				} catch (Exception e) {
					ce = new ConfigurationException("45.56", new Object[]{ic.getValue(), key});
					addError(ce);
				}
				break;
			case JVM_THREAD_STATS_COLLECTION_KEY:
				try {
					
					// Same validation as enabled; a rejected value stores false, although the
					// default in DEFAULTS is true.
					String booleanInString = DataConverter.getAsNonEmptyString(ic.getValue());

					if (booleanInString == null)
					{
						ce = new ConfigurationException("45.60", new Object[] { key });
						addError(ce);
					}
					else
					{
						if ((!"true".equalsIgnoreCase(booleanInString)) && (!"false".equalsIgnoreCase(booleanInString)))
						{
							ce = new ConfigurationException("45.56", new Object[] { booleanInString, key });
							addError(ce);
						}
						else
						jvmThreadStatsCollection = DataConverter.getAsBoolean(ic.getValue(), false);
					}
					
					globalVariablesMap.put(JVM_THREAD_STATS_COLLECTION_KEY, jvmThreadStatsCollection);
				}
				catch (Exception e) {
					ce = new ConfigurationException("45.56",
							new Object[] { ic.getValue(), key });
					addError(ce);
				}
				break;
				// Unrecognised keys are not parse errors: they are only logged at debug level with
				// code 45.54 and never enter the map.
				default:
					 ce = new ConfigurationException("45.54", new Object[] { key });
					Utils.logToServerLog(EventType.DEBUG, ce);

				}

			}
		} catch (Exception e) {
			// Reached for exceptions outside the per-key handlers, such as from checkVarsInCnf or
			// the cursor. The message names the path returned by ConfigManager.getMonitorCnfFile.
			ConfigurationException ce = new ConfigurationException("45.34", new Object[] {"monitor.cnf " + ConfigManager.getMonitorCnfFile().toPath() , e.getMessage()});
			this.addError(ce);
		}
		// Collected errors are logged once, after the whole file is processed. The constructor
		// still returns an object holding whichever keys parsed.
		if (getParseErrors().size() > 0)
			logErrors();
	}

	/**
	 * Compares the file's keys with the default key set and adds one 45.58 error for each default
	 * key the file lacks; extra keys are left to the main loop. For example, a file without
	 * retentionDays yields a single 45.58 naming retentionDays.
	 */
	private void checkVarsInCnf(IDataMap monitorVarMap) {
	 Set<String> cnfKeys = monitorVarMap.keySet();
	 if (!cnfKeys.containsAll(GlobalVariableConfig.getDefaultGlobalVariablesMap().keySet())) {
		 for (String var : GlobalVariableConfig.getDefaultGlobalVariablesMap().keySet()) {
				if (!cnfKeys.contains(var)) {
					ConfigurationException ce = new ConfigurationException("45.58", new Object[] { var });
					this.addError(ce);
				}
		}
	 }
	 
	}

	/**
	 * Like the other int getters, this reads the map and unboxes; the entry must exist and hold an
	 * Integer, or the cast throws.
	 */
	public int getFileBlockSize() {
		return   (int) globalVariablesMap.get(FILE_BLOCK_SIZE_KEY);  
	}

	/**
	 * Setters write only the map and skip validation; the matching field keeps its parsed value.
	 */
	public void setFileBlockSize(int fileBlockSize) {
		globalVariablesMap.put(FILE_BLOCK_SIZE_KEY, fileBlockSize);
	}

	public int getLuceneMemorySize() {
		return   (int) globalVariablesMap.get(LUCENE_BUFFER_SIZE_KEY);
	}

	public void setLuceneMemorySize(int luceneBufferSize) {
		globalVariablesMap.put(LUCENE_BUFFER_SIZE_KEY, luceneBufferSize);	}

	public int getPageSize() {
		return (int) globalVariablesMap.get(PAGE_SIZE_KEY);
	}

	public void setPageSize(int pageSize) {
		globalVariablesMap.put(PAGE_SIZE_KEY, pageSize);	}

	public int getNetworkBlockSize() {
		return (int) globalVariablesMap.get(NETWORK_BLOCK_SIZE_KEY);
	}

	public void setNetworkBlockSize(int networkBlockSize) {
		globalVariablesMap.put(NETWORK_BLOCK_SIZE_KEY, networkBlockSize);
	}

	public int getSearcherThreadCount() {
		return (int) globalVariablesMap.get(SEARCHER_THREAD_COUNT_KEY);
	}

	public void setSearcherThreadCount(int searcherThreadCount) {
		globalVariablesMap.put(SEARCHER_THREAD_COUNT_KEY, searcherThreadCount);
	}

	public int getIndexerThreadCount() {
		return (int)	globalVariablesMap.get(INDEXER_THREAD_COUNT_KEY);
	}

	public void setIndexerThreadCount(int indexerThreadCount) {
		globalVariablesMap.put(INDEXER_THREAD_COUNT_KEY, indexerThreadCount);
	}

	public int getTimeSlice() {
		return (int)  globalVariablesMap.get(TIME_SLICE_KEY);
	}

	public void setTimeSlice(int timeSlice) {
		globalVariablesMap.put(TIME_SLICE_KEY, timeSlice);
	}

	/**
	 * Needs a Long in the map; an Integer stored through setIData would make this cast throw
	 * ClassCastException.
	 */
	public long getMonitorTimeDelta() {
		return (long)  globalVariablesMap.get(MONITOR_TIME_DELTA_KEY);
	}

	public void setMonitorTimeDelta(long monitorTimeDelta) {
		globalVariablesMap.put(MONITOR_TIME_DELTA_KEY, monitorTimeDelta);
	}

	 
	public int getPollingInterval() {
		return (int) globalVariablesMap.get(POLLING_INTERVAL_KEY);
	}

	public void setPollingInterval(int pollingInterval) {
		globalVariablesMap.put(POLLING_INTERVAL_KEY, pollingInterval);
	}

	public int getMaxResults() {
		return (int) globalVariablesMap.get(MAX_RESULTS_KEY);
	}

	public void setMaxResults(int maxResults) {
		globalVariablesMap.put(MAX_RESULTS_KEY, maxResults);
	}

	public int getRetentionDays() {
		return (int) globalVariablesMap.get(RETENTION_DAYS_KEY);
	}

	public void setRetentionDays(int retentionDays) {
		globalVariablesMap.put(RETENTION_DAYS_KEY, retentionDays);
	}

	public int getRestartHours() {
		return (int) globalVariablesMap.get(RESTART_HOURS_KEY);
	}

	public void setRestartHours(int restartHours) {
		globalVariablesMap.put(RESTART_HOURS_KEY, restartHours);
	}

	public int getMergeInterval() {
		return (int) globalVariablesMap.get(MERGE_INTERVAL_KEY);
	}

	public void setMergeInterval(int mergeInterval) {
		globalVariablesMap.put(MERGE_INTERVAL_KEY, mergeInterval);
	}

	public int getIndexInterval() {
		return (int) globalVariablesMap.get(INDEX_INTERVAL_KEY);
	}

	public void setIndexInterval(int indexInterval) {
		globalVariablesMap.put(INDEX_INTERVAL_KEY, indexInterval);
	}

	public String getCharset() {
		
		return (String) globalVariablesMap.get(CHAR_SET_KEY);
	}
	
	/**
	 * Records 45.201 for null or 45.61 for an unsupported name, yet stores the value anyway, so
	 * getCharset returns it. A syntactically illegal name makes Charset.isSupported throw, and
	 * that exception reaches the caller with nothing stored.
	 */
	public void setCharSet (String charset) {
		if (charset == null) {
			ConfigurationException ce = new ConfigurationException("45.201", new Object[] { CHAR_SET_KEY });
			this.addError(ce);
		}
		else if (!Charset.isSupported(charset)) {
			ConfigurationException ce = new ConfigurationException("45.61", new Object[] { charset });
			this.addError(ce);
		}
		globalVariablesMap.put(CHAR_SET_KEY, charset);
	}
	
	public int  getMaxTextLength() {
		return (int) globalVariablesMap.get(MAX_TEXT_LENGTH_KEY);
	}

	public void setMaxTextLength(int maxTextLength) {
		globalVariablesMap.put(MAX_TEXT_LENGTH_KEY, maxTextLength);
	}

	public int getMaxJdbcPoolConnections() {
		return (int) globalVariablesMap.get(MAX_JDBC_POOL_CONN_KEY);
	}

	public void setMaxJdbcPoolConnections(int maxJdbcPoolConnections) {
		globalVariablesMap.put(MAX_JDBC_POOL_CONN_KEY, maxJdbcPoolConnections);
	}

	public boolean isEnabled() {
		return (boolean) globalVariablesMap.get(ENABLED_KEY);
	}

	public void setEnabled(boolean enabled) {
		globalVariablesMap.put(ENABLED_KEY, enabled);
	}

	public void setJvmThreadStatsCollection(boolean enabled) {
		globalVariablesMap.put(JVM_THREAD_STATS_COLLECTION_KEY, enabled);
	}

	public boolean isJvmThreadStatsCollection() {
		return (boolean) globalVariablesMap.get(JVM_THREAD_STATS_COLLECTION_KEY);
	}

	public boolean isMirrored() {
		return (boolean) globalVariablesMap.get(MIRRORED_KEY);
	}

	public void setMirrored(boolean mirrored) {
		globalVariablesMap.put(MIRRORED_KEY, mirrored);
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes show up in every getter and in
	 * getIData.
	 */
	public LinkedHashMap<String, Object> getGlobalVariablesMap() {
		return globalVariablesMap;
	}



	/**
	 * Copies each entry as it is, overwriting keys of the same name and keeping the others. There
	 * is no conversion or validation, so values must already have the types the getters cast to;
	 * the fields are left untouched.
	 */
	@Override
	public void setIData(IData data) {
		IDataCursor ic = data.getCursor();
		while (ic.next()) {
			globalVariablesMap.put(ic.getKey(), ic.getValue());
		}
	}

	/**
	 * Builds a new IData, inserting each entry after the cursor so the result keeps the map's
	 * insertion order.
	 */
	@Override
	public IData getIData() {
		IData iData = IDataFactory.create();
		IDataCursor ic=iData.getCursor();
		for (Map.Entry mapEntry : getGlobalVariablesMap().entrySet()) {
			ic.insertAfter((String) mapEntry.getKey(), mapEntry.getValue());
		}
		return iData;
	}
	
	
	/**
	 * A missing file is logged as 45.53 and thrown, but the catch below also catches that throw,
	 * logs again and rethrows it as 45.59 with the path and the first message. A read failure
	 * likewise ends as 45.59 after two log entries.
	 */
	public IData getMonitorConfigIDataFromCnfFile(File cnfFile) throws ConfigurationException {
		IData data=null;
		try {
			// check if file exists
			if (cnfFile.exists() == false) {
				ConfigurationException ce = new ConfigurationException("45.53",
						new Object[] { cnfFile.getPath() });
				Utils.logInternalEvent(EventType.ERROR, null, ce);
				throw ce;
			}
			data = loadGVConfigFile(cnfFile);
		}
		catch (Exception e) {
			ConfigurationException ce = new ConfigurationException("45.59",
					new Object[] { cnfFile.getPath() + "; " + e.getMessage() });
			Utils.logInternalEvent(EventType.ERROR, null, ce);
			throw ce;
		}
		return data;
	}

	 /**
	  * Decodes the file with IDataXMLCoder; any read or parse failure is logged and thrown as
	  * 45.59 carrying only the exception message.
	  */
	 private IData loadGVConfigFile(File cnfFile) throws ConfigurationException {
			IDataXMLCoder coder = new IDataXMLCoder();
			IData data = null;
			try {
				data = coder.readFromFile(cnfFile);
			} catch (Exception e) {
				ConfigurationException ce = new ConfigurationException("45.59",
						new Object[] { e.getMessage() });
				Utils.logInternalEvent(EventType.ERROR, null, ce);
				throw ce;
			}
			return data;
		}
}
