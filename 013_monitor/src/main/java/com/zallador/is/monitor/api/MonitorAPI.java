/*
 * Routes monitoring administration calls to the LuceneManager object returned by instance(), which
 * it fetches on every call instead of keeping a reference, so this class holds no state of its
 * own. Search and delete calls accept only SearchRequest objects, which the createSearch factories
 * build; any other ISearchRequest gets an IllegalArgumentException. insertData hands one event to
 * each registered resource whose category matches the event's, skipping mirrors when the manager
 * is mirrored. The two server methods build events from JVM management beans, and the settings
 * calls go through MonitorSettings and ConfigManager.
 */
package com.zallador.is.monitor.api;

import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.MonitorEvent;
import com.zallador.is.monitor.lucene.MonitorEventList;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceFactory;
import com.zallador.is.monitor.lucene.ResourceInserterImpl;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.resource.prom.PrometheusManager;
import com.zallador.is.monitor.lucene.search.SearchRequest;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.search.Query;

/**
 * MonitorAPI is the primary application program interface for writing monitoring applications using historic monitor data.
 * It delegates engine control, searching, inserting and settings management to the underlying Lucene manager.
 */
public class MonitorAPI implements IMonitorAdminAPI, Constants {

	/**
	 * Package-private, so only code in this package can construct the API object.
	 */
	MonitorAPI() {
	}

	@Override
	public String getServerId() {
		return LuceneManager.instance().getServerId();
	}

	@Override
	public void setServerId(String id) {
		LuceneManager.instance().setServerId(id);
	}

	@Override
	public String getClusterName() {
		return LuceneManager.instance().getClusterName();
	}

	@Override
	public void setClusterName(String id) {
		LuceneManager.instance().setClusterName(id);
	}

	@Override
	public boolean isEnabled() {
		return LuceneManager.instance().isEnabled();
	}

	@Override
	public boolean isOpened() {
		return LuceneManager.instance().isOpened();
	}

	@Override
	public long getOpenedSince() {
		return LuceneManager.instance().getOpenedSince();
	}

	@Override
	public long getRebuildSince() {
		return LuceneManager.instance().getRebuildSince();
	}

	@Override
	public void setEnabled(boolean enabled) {
		LuceneManager.instance().setEnabled(enabled);
	}

	@Override
	public String getDataCollectionMode() {
		// "v1" is always reported and " and v2" is added only while the Lucene manager is enabled;
		// for example, an enabled manager gives "v1 and v2".
		String value = "v1";
		if (isEnabled()) value += " and v2";
		return value;
	}

	@Override
	public void startEngine() {
		LuceneManager.instance().start();
	}

	@Override
	public void stopEngine(boolean runGarbageCollection) {
		// The engine is stopped before finalization and collection are requested, so objects it
		// released can be reclaimed; System.gc is only a request to the JVM.
		LuceneManager.instance().stop(); 
		if (runGarbageCollection) {
			System.runFinalization();
			System.gc();
		}
	}

	@Override
	public ISearchResults status() {
		return LuceneManager.instance().status();
	}

	@Override
	public void restartEngine() {
		LuceneManager.instance().restart();
	}

	@Override
	public void deleteDocs(ISearchRequest request) throws StorageException {
		// Only a SearchRequest can be handed to the manager's deleteDocs, so any other
		// ISearchRequest is rejected before it reaches the engine.
		if (!(request instanceof SearchRequest)) throw new IllegalArgumentException("Use MonitorAPI#createSearchRequest() API method");
		LuceneManager.instance().deleteDocs((SearchRequest)request);
	}

	@Override
	public void compressIndex() throws IndigestionException {
		LuceneManager.instance().mergeIndex(false);
	}

	@Override
	public void rebuildIndex() {
		LuceneManager.instance().rebuildIndex();
	}

	@Override
	public void deleteData() throws StorageException {
		LuceneManager.instance().deleteData();
	}

	@Override
	public ISearchResults search(ISearchRequest request) throws SearchException {
		if (!(request instanceof SearchRequest)) throw new IllegalArgumentException("Use MonitorAPI#createSearchRequest() API method");
		return LuceneManager.instance().search((SearchRequest)request, true);
	}

	@Override
	public ISearchResults getPrometheusMetrics() throws SearchException {
		// A new PrometheusManager is created on each call; nothing is kept between calls.
		PrometheusManager promManager = new PrometheusManager();
		return promManager.getLatestMetrics();
	}

	@Override
	public IMonitorEvent createEvent(long ts, String category) {
		MonitorEvent mEvent = new MonitorEvent(category, ts);
		// The timestamp is given to the constructor and also stored as the "ts" field, so it
		// appears among the event's fields.
		mEvent.put("ts", ts);
		return mEvent;
	}

	@Override
	public IMonitorEventList createEventList(long ts, String category) {
		IMonitorEventList mEventList = new MonitorEventList(category, ts);
		mEventList.put("ts", ts);
		return mEventList;
	}

	@Override
	public void insertData(IMonitorEvent mEvent) throws StorageException {
		// The set records each resource already visited and each mirror to skip, so an event
		// reaches a resource at most once.
		Set<Resource> resources = new HashSet<Resource>();
		String cat = mEvent.getCategory();
		// When the lookup yields null, the event is stored under the MONITOR category.
		ResourceCategory resourceCat = ResourceCategory.valueOf(cat);
		if (resourceCat == null) resourceCat = ResourceCategory.MONITOR;
		for (Resource<?> resource: ResourceFactory.getResources()) {
			try {
				// A mirror is skipped only if its primary was handled earlier in the iteration; if
				// the mirror comes first, it is processed on its own.
				if (!resources.contains(resource)) {
					if (resource.getResourceCategory().equals(resourceCat)) {
						ResourceInserterImpl riEvent = new ResourceInserterImpl(resource, mEvent);
						LuceneManager.instance().insertData(riEvent);
						// the mirror receives the data through its primary, so skip it later on
						if (LuceneManager.instance().isMirrored()) {
							Resource<?> mirror = resource.getMirror();
							if (mirror != null) resources.add(mirror);
						}
					}
				}
			} finally {
				// The finally block records the resource even when insertData throws, but the
				// exception still ends the loop, so later resources receive nothing.
				resources.add(resource);
			}
		}
	}

	@Override
	public int getPendingInserts() {
		return LuceneManager.instance().getPendingInserts();
	}

	@Override
	public IMonitorEvent getCurrentServerStats() {
		// Memory and disk in megabytes, CPU loads in percent; disk figures are for the home
		// directory's file store.
		IMonitorEvent stats = createEvent(System.currentTimeMillis(), SERVER_STATISTICS_CATEGORY_NAME);
		// The cast to the com.sun.management bean gives access to physical memory and CPU load; on
		// a JVM whose bean lacks that interface, it throws ClassCastException.
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		Runtime rt = Runtime.getRuntime();
		File homeDir = Utils.getHomeDir();
		String clusterName = getClusterName();
		// A null or empty cluster name marks this server as standalone; any other name reports the
		// cluster as up.
		stats.setStringValue(CLUSTER_STATUS_FIELD, (clusterName == null || clusterName.isEmpty()) ? CLUSTER_STATE_STANDALONE : CLUSTER_STATE_UP);
		stats.setIntValue(TOTAL_MEMORY_FIELD, Utils.bytestoMegabytes(rt.totalMemory()));
		// Used heap is committed heap minus free heap; for example, 512 MB total and 200 MB free
		// gives 312.
		stats.setIntValue(USED_MEMORY_FIELD, Utils.bytestoMegabytes(rt.totalMemory() - rt.freeMemory()));
		stats.setIntValue(TOTAL_DISK_FIELD, Utils.bytestoMegabytes(homeDir.getTotalSpace()));
		// Used disk is total minus usable space, so space the file store holds back from this JVM
		// counts as used.
		stats.setIntValue(USED_DISK_FIELD, Utils.bytestoMegabytes(homeDir.getTotalSpace() - homeDir.getUsableSpace()));
		stats.setIntValue("hdwTotMem", Utils.bytestoMegabytes(os.getTotalMemorySize()));
		stats.setIntValue("hdwUsedMem", Utils.bytestoMegabytes(os.getTotalMemorySize() - os.getFreeMemorySize()));
		// CPU loads are fractions from 0 to 1, or negative when not available; negatives are
		// clamped to 0 before scaling, so 0.237 becomes 24.
		stats.setIntValue(SYS_CPU_FIELD, (int) Math.round(Math.max(0, os.getCpuLoad()) * 100));
		stats.setIntValue(PROC_CPU_FIELD, (int) Math.round(Math.max(0, os.getProcessCpuLoad()) * 100));
		stats.setIntValue(ACTIVE_THREADS_COUNT_FIELD, ManagementFactory.getThreadMXBean().getThreadCount());
		// The open file count exists only on Unix-style beans; on other platforms the field is
		// left out.
		if (os instanceof com.sun.management.UnixOperatingSystemMXBean) {
			stats.setLongValue(OPEN_FILE_COUNT_FIELD, ((com.sun.management.UnixOperatingSystemMXBean) os).getOpenFileDescriptorCount());
		}
		// The load average is stored as text; when the platform cannot supply it, the value is
		// negative.
		stats.setStringValue(SYS_LOAD_AVG_FIELD, String.valueOf(os.getSystemLoadAverage()));
		return stats;
	}

	@Override
	public IMonitorEvent getCurrentServerDetails() {
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// The hardware event takes its timestamp from the list, so both carry the same instant.
		IMonitorEventList details = createEventList(System.currentTimeMillis(), SERVER_DETAILS_CATEGORY_NAME);
		IMonitorEvent hardware = createEvent(details.getTimestamp(), SERVER_DETAILS_CATEGORY_NAME);
		// The same four hardware fields are written to both the list and the nested hardware
		// event.
		for (IMonitorEvent event : new IMonitorEvent[] { details, hardware }) {
			event.setStringValue("hdwArch", System.getProperty("os.arch"));
			event.setStringValue("osRel", System.getProperty("os.version"));
			event.setIntValue("hdwTotMem", Utils.bytestoMegabytes(os.getTotalMemorySize()));
			event.setStringValue("osName", System.getProperty("os.name"));
		}
		details.setLongValue(UPTIME_FIELD, ManagementFactory.getRuntimeMXBean().getUptime());
		details.setIntValue(CORE_COUNT_FIELD, os.getAvailableProcessors());
		details.setStringValue(OS_VERSION_FIELD, String.format("%s %s", System.getProperty("os.name"), System.getProperty("os.version")));
		// The method returns whatever add yields after the hardware event is appended to the
		// details list.
		return details.add(hardware);
	}

	@Override
	public StatisticsDataCollectorMBean getStatsDataCollectorMBean() {
		return LuceneManager.instance().getLuceneMonitorMBean();
	}

	@Override
	public void refreshIndex() {
		try {
			// Indexing runs only while the engine is both enabled and opened. Any exception is
			// logged and not rethrown, so callers never see a failure.
			if (LuceneManager.instance().isEnabled() && LuceneManager.instance().isOpened()) {
				LuceneManager.instance().indexer();
			}
		}
		catch (Exception e) {
			Utils.logInternalEvent(EventType.ERROR, null, e);
		}
	}

	@Override
	public ISearchRequestBuilder createSearch(SearchRange searchRange, int maxResults) throws SearchException {
		// A zero or negative limit is logged and then thrown as a SearchException with key
		// "45.200" and "maxResults" as its substitution.
		if (maxResults <= 0) {
			SearchException se = new SearchException("45.200", new Object[] {"maxResults"});
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;	
		}
		return new SearchRequest(maxResults).addTimeRange(searchRange);
	}

	@Override
	public ISearchRequestBuilder createSearch(SearchRange searchRange) throws SearchException {
		// Without an explicit limit, the result cap is whatever the SearchRequest no-argument
		// constructor sets.
		return new SearchRequest().addTimeRange(searchRange);
	}

	@Override
	public ISearchRequest createSearch(SearchRange searchRange, Query query)
			throws SearchException {
		// A prebuilt Lucene Query takes the manager's configured maximum number of results, with
		// null and false passed to the constructor.
		return new SearchRequest(query, null, LuceneManager.instance().getMaxResults(), false).addTimeRange(searchRange);
	}

	@Override
	public ISearchRequest createSearch(SearchRange searchRange, String queryExpression) throws SearchException {
		return new SearchRequest().addTimeRange(searchRange).addLuceneQueryExpression(queryExpression);
	}

	@Override
	public IMonitorSettings getSettings() throws ConfigurationException {
		// Each call reads the configuration file into a new MonitorSettings, so edits to the
		// returned object do nothing until it is passed to setSettings.
		return new MonitorSettings();
	}

	@Override
	public void setSettings(IMonitorSettings settings) throws ConfigurationException {
		// Only the wrapped GlobalVariableConfig is forwarded, so any IMonitorSettings passed here
		// must supply one from getGCInstance.
		ConfigManager.resolveGlobalVars(settings.getGCInstance());
	}

	@Override
	public void backToDefaultSettings() throws ConfigurationException {
		ConfigManager.setGlobalVarsBackToDefault();
	}
}
