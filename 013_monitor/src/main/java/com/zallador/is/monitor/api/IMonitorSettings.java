/*
 * Get/set pairs for the indexing engine, scheduling, retention and module state settings of the
 * monitor. Unlike IMonitorEvent, the setters return void and cannot be chained. No units or ranges
 * are declared here.
 */
package com.zallador.is.monitor.api;

import com.zallador.is.monitor.conf.GlobalVariableConfig;

/**
 * Settings of the monitoring module.
 *
 */
public interface IMonitorSettings {
  /**
   * GlobalVariableConfig is the only return type here besides primitives, String and boolean.
   */
  public GlobalVariableConfig getGCInstance();
  
  // Indexing engine information.
  public int getFileBlockSize();
  public void setFileBlockSize(int fileBlockSize);
  public int getLuceneMemorySize();
  public void setLuceneMemorySize(int luceneMemorySize);
  public int getPageSize();
  public void setPageSize(int pageSize);
  public int getSearcherThreadCount();
  public void setSearcherThreadCount(int searcherThreadCount);
  /**
   * Main's -thread option sets an indexer thread count directly on LuceneManager rather than
   * through this interface.
   */
  public int getIndexerThreadCount();
  public void setIndexerThreadCount(int indexerThreadCount);
  public int getNetworkBlockSize();
  public void setNetworkBlockSize(int networkBlockSize);
  public int getMaxTextLength();
  public void setMaxTextLength(int maxTextSize);
  public int getTimeSlice();
  public void setTimeSlice(int timeSlice);
  public long getMonitorTimeDelta();
  public void setMonitorTimeDelta(long monitorTimeDelta);

  /**
   * Intervals, limits and retention periods are plain ints with no unit stated in this interface.
   */
  public int getPollingInterval();
  public void setPollingInterval(int pollingInterval);
  public int getMaxResults();
  public void setMaxResults(int maxResults);
  public int getRetentionDays();
  public void setRetentionDays(int retentionDays);
  public int getRestartHours();
  public void setRestartHours(int restartHours);
  public int getMergeInterval();
  public void setMergeInterval(int mergeInterval);
  public int getIndexInterval();
  public void setIndexInterval(int indexInterval);
  public String getCharSet();
  public void setCharSet(String charSet);
  public int getMaxJdbcPoolConnections();
  public void setMaxJdbcPoolConnections(int maxJdbcPoolConnections);
  
  // Module state.
  public boolean isEnabled();
  /**
   * Main separately calls LuceneManager.setEnabled(true) at startup.
   */
  public void setEnabled(boolean enabled);
  public boolean isJvmThreadStatsCollection();
  public void setJvmThreadStatsCollection(boolean jvmThreadStatsCollection);
  
  public boolean isMirrored();
  public void setMirrored(boolean mirrored);
}
