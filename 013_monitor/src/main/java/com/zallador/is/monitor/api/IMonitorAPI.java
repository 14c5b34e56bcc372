package com.zallador.is.monitor.api;

import org.apache.lucene.search.Query;

/**
 * Main monitoring API, obtained from API.get(). Range-only createSearch overloads return a builder
 * for further refinement, while the query and category overloads return a finished request.
 */
public interface IMonitorAPI {
  // Delimiters used in encoded values.
  public static final char PRIMARY_DELIMITER          = '|';
  public static final char SECONDARY_DELIMITER        = '^';
  public static final char TERTIARY_DELIMITER         = '~';
  public static final char QUATERNARY_DELIMITER       = '=';

  /**
   * Indicates if the monitor is enabled.
   * 
   * @return true if enabled
   */
  boolean isEnabled();
  /**
   * Indicates if the engine is open.
   */
  boolean isOpened();
  /**
   * Identifies this instance; assigned through setServerId.
   */
  String getServerId();

  /**
   * Delete documents matching the given request.
   *
   * @param request
   * @throws StorageException
   */
  void deleteDocs(ISearchRequest request) throws StorageException;

  /**
   * Search the index for events matching the given request.
   *
   * @param request
   * @return ISearchResults
   * @throws SearchException
   */
  ISearchResults search(ISearchRequest request) throws SearchException;

  /**
   * Metrics in Prometheus form.
   * @return ISearchResults
   * @throws SearchException
   */
  public ISearchResults getPrometheusMetrics() throws SearchException;

  /**
   * Create a new MonitorEvent.
   *
   * @param timeSlice
   * @param category
   * @return IMonitorEvent
   */
  public IMonitorEvent createEvent(long timeSlice, String category);

  /**
   * Create a new MonitorEventList.
   *
   * @param timeSlice
   * @param category
   * @return IMonitorEventList
   */
  public IMonitorEventList createEventList(long timeSlice, String category);

  /**
   * Write an event to the index.
   *
   * @param event
   * @throws StorageException
   */
  public void insertData(IMonitorEvent event) throws StorageException;

  /**
   * Returns count of insert requests outstanding.
   * @return int
   */
  public int getPendingInserts();

  /**
   * A serverstats event holding this server's current memory, disk, CPU, thread and file figures.
   */
  public IMonitorEvent getCurrentServerStats();

  /**
   * A serverdetails event holding this server's uptime, processors and operating system; its one
   * listed event carries the hardware and OS values that the serverdetails loader stores.
   */
  public IMonitorEvent getCurrentServerDetails();

  /**
   * The statistics data collector MBean, or null when it cannot be created.
   */
  public StatisticsDataCollectorMBean getStatsDataCollectorMBean();

  /**
   * Construct a request for all events within the given range.
   *
   * @param range
   * @return ISearchRequestBuilder
   * @throws SearchException
   */
  public ISearchRequestBuilder createSearch(SearchRange range)
	  throws SearchException;

  /**
   * Make request for user supplied query, for SearchRange specified.
   *
   * @param range
   * @param query
   * @return ISearchRequest
   * @throws SearchException
   */
  public ISearchRequest createSearch(SearchRange range, Query query)
	  throws SearchException;

  /**
   * Make request for all monitor events within range specified, for specified
   * category.
   *
   * @param range
   * @param category
   * @return ISearchRequest
   * @throws SearchException
   */
  public ISearchRequest createSearch(SearchRange range, String category)
	  throws SearchException;

  /**
   * Range-only search like createSearch(SearchRange), with the result count limited by maxResults.
   */
  public ISearchRequestBuilder createSearch(SearchRange range, int maxResults)
	  throws SearchException;

  /**
   * Returns the settings for this server.
   *
   * @return IMonitorSettings
   * @throws ConfigurationException
   */
  public IMonitorSettings getSettings() throws ConfigurationException;

  /**
   * Assign serverId for current instance.
   *
   * @param serverId
   */
  public void setServerId(String serverId);

  /**
   * Might be null
   * @return cluster name
   */
  public String getClusterName();
  /**
   * Counterpart of getClusterName, which may return null.
   */
  public void setClusterName(String clusterName);
}
