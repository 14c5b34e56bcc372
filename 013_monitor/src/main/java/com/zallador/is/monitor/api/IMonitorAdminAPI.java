package com.zallador.is.monitor.api;

import com.zallador.is.monitor.lucene.ingester.IndigestionException;

/**
 * Interface containing administrative functions.
 *
 */
public interface IMonitorAdminAPI extends IMonitorAPI {
  // Keys used in status results
  public static final String STATUS_RESOURCE_KEY="resource";
  /**
   * Entry keys of the result returned by status().
   */
  public static final String STATUS_METADATA_KEY="metadata";
  public static final String STATUS_MESSAGE_KEY="messages";
  // Which version of monitoring is configured
  public static final String WATT_MONITOR_IMPL_KEY="watt.server.stats.impl";
  public static final String WATT_MONITOR_IMPL_V1="v1";
  public static final String WATT_MONITOR_IMPL_V2="v2";
  public static final String WATT_MONITOR_IMPL_BOTH="both";

  /**
   * Since when the engine has been open.
   *
   * @return long
   */
  public long getOpenedSince();
  /**
   * Counterpart of getOpenedSince for the last index rebuild.
   */
  public long getRebuildSince();
  
  public void setEnabled(boolean enabled);
  /**
   * @return String describing collection mode in effect.
   */
  public String getDataCollectionMode();
  public void restartEngine();
  public void startEngine();
  public void stopEngine(boolean destructiveToData);
  /**
   * Result entries are keyed by the STATUS_*_KEY constants above.
   */
  public ISearchResults status();
  public void refreshIndex();
  public void setSettings(IMonitorSettings settings)
	  throws ConfigurationException;

  /**
   * Restore default settings.
   * @throws ConfigurationException
   */
  public void backToDefaultSettings() throws ConfigurationException;

  /**
   * Just as the name implies.
   */
  public void deleteData() throws StorageException;

  /**
   * Compress the index.
   * @throws IndigestionException
   */
  public void compressIndex() throws IndigestionException;

  /**
   * Rebuild the index.
   */
  public void rebuildIndex();
}
