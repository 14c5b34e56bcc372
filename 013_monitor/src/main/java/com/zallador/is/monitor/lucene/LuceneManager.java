/*
 * Coordinates one Lucene index that stores monitoring events, through a lazily created singleton.
 * Setters check and log the tuning values, and open() and openIndex() later read them to build the
 * IndexWriter, the indexer, insert and scheduler pools, and the recurring indexing, merging,
 * deleting, restart and state tasks. Searches run against shared near-real-time readers that
 * openSearch() creates, registers by key and retires by age; commits and deletions refresh those
 * readers. Lifecycle methods synchronize on the instance and share monitorState, indexWriter,
 * currentReader and the open flags. An index directory must be known before opening, and the index
 * must be open for writing before indexer(), addDocument() or mergeIndex() are called.
 */
package com.zallador.is.monitor.lucene;

import static com.zallador.is.monitor.api.EventType.DEBUG;
import static com.zallador.is.monitor.api.EventType.ERROR;
import static com.zallador.is.monitor.api.EventType.FATAL;
import static com.zallador.is.monitor.api.EventType.INFO;
import static com.zallador.is.monitor.api.EventType.TRACE;
import static com.zallador.is.monitor.api.EventType.WARN;
import static com.zallador.is.monitor.api.MonitorState.CLOSED;
import static com.zallador.is.monitor.api.MonitorState.CLOSING;
import static com.zallador.is.monitor.api.MonitorState.DISABLED;
import static com.zallador.is.monitor.api.MonitorState.OPEN_APPEND;
import static com.zallador.is.monitor.api.MonitorState.OPEN_OVERWRITE;
import static com.zallador.is.monitor.api.MonitorState.OPEN_READ;
import static com.zallador.is.monitor.api.MonitorState.REBUILDING_INDEX;
import static com.zallador.is.monitor.api.MonitorState.UPDATING_INDEX;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.MonitorState;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.jmx.LuceneMonitorMBeanImpl;
import com.zallador.is.monitor.jmx.LuceneMonitorMetricMBeanImpl;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.loader.BaseLoader;
import com.zallador.is.monitor.lucene.resource.jdbc.JvmStatisticsCollector;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerLogsIndexer;
import com.zallador.is.monitor.lucene.resource.monitor.MonitorResource;
import com.zallador.is.monitor.lucene.search.DocsSearchIterator;
import com.zallador.is.monitor.lucene.search.GroupsSearchIterator;
import com.zallador.is.monitor.lucene.search.SearchIterator;
import com.zallador.is.monitor.lucene.search.SearchRequest;
import com.zallador.is.monitor.lucene.search.SearchResult;
import com.zallador.is.monitor.lucene.search.SearchResults;
import com.zallador.is.monitor.lucene.search.SharedIndexReader;
import com.zallador.is.monitor.lucene.search.StatusSearchIterator;
import com.wm.util.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.grouping.GroupingSearch;
import org.apache.lucene.search.grouping.TopGroups;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.InfoStream;

/**
 * The synchronized lifecycle methods (open, close, openIndex, openSearch, createIndex,
 * appendIndex, mergeIndex, indexer) share the instance monitor, while the setters, search,
 * insertData and the flag getters take no lock and read fields directly.
 */
public class LuceneManager {
	/**
	 * Lazily built by instance(); setSignletonNull() clears it so the next instance() call
	 * constructs a fresh manager.
	 */
	private static LuceneManager me = null;
	/**
	 * Held for a whole pass of deleteDataSync(), so a scheduled deletion and one started through
	 * deleteData() cannot run at the same time.
	 */
	private ReentrantLock deleteLock = new ReentrantLock();
	/**
	 * Lucene directory opened over indexFileDir; both are set together by setIndexFileDir() and
	 * both are nulled again by close().
	 */
	private Directory indexDir = null;
	private File indexFileDir = null;
	private IndexWriterConfig iwc = null;
	private IndexWriter indexWriter = null;
	/**
	 * Every reader that openSearch() opens, keyed by the reader's own key; entries leave through
	 * age pruning in openSearch(), through releaseSharedReader(), or all at once in close().
	 */
	private Map<String, SharedIndexReader> indexReaders = null;
	/**
	 * Newest shared reader, used by search(); null means the index is not open for reading (see
	 * isIndexReadOpen()).
	 */
	private SharedIndexReader currentReader = null;
	/**
	 * Gate checked by nearly every public operation; when it is false, searches return a DISABLED
	 * failure result and writes return early.
	 */
	private boolean enabled = false;
	private boolean opened = false;
	private boolean eventCaptureEnabled = true;
	private String serverId = Constants.DEFAULT_SERVER_ID;
	private String clusterName = null;
	static final int DEFAULT_FILE_BLOCK_SIZE = 4096;
	static final int DEFAULT_LUCENE_BUFFER_SIZE = 256;

	static final int DEFAULT_PAGE_SIZE = 512;

	static final int DEFAULT_THREAD_COUNT = 8;
	private static final int MIN_THREAD_COUNT = 2;
	static final int DEFAULT_TIME_SLICE = 60;
	static final long DEFAULT_MONITOR_TIME_DELTA = 30000;
	static final long MINIMUM_TIME_DELTA = 250;
	static final int MIN_JDBC_CONNECTION_COUNT = 4;
	static final int DEFAULT_POLLING_INTERVAL = 5;
	static final int MAX_POLLING_INTERVAL = 30;
	static final int DEFAULT_MAX_RESULTS = 50_000;
	static final int DEFAULT_RETENTION_DAYS = 30;
	/**
	 * 6 * 60 * 60 = 21,600 seconds, six hours; setMergeInterval() derives its floor from this as
	 * 21,600 / 360 = 60 seconds.
	 */
	static final int DEFAULT_MERGE_INTERVAL = 6 * 60 * 60;
	static final int DEFAULT_INDEX_INTERVAL = 60;
	static final int DEFAULT_DELETE_INTERVAL = 4;
	static final int DEFAULT_RESTART_INTERVAL = 6;
	
	/**
	 * Upper bound in seconds for both the close() quiesce poll and each pool's awaitTermination().
	 */
	private static final int MAX_QUIESCE_SECONDS = 5;
	private static final int MAX_TEXT_LENGTH = 65535;
	private static final int DEFAULT_SEARCH_PAGE_SIZE = 10;
	
	static final Charset DEFAULT_CHAR_SET = StandardCharsets.UTF_8;
	static final int DEFAULT_SIMPLE_CACHE_EVICTION_SECONDS = 50;
	
	/**
	 * Server property read once when the instance is built; its positive integer value, default 4,
	 * becomes deleteInterval.
	 */
	private static final String WATT_DELETE_INTERVAL_BATCH_SIZE = "watt.server.statisticsDataCollector.deletionInterval.batchSizeInHour";
	
	private int maxTextLength = MAX_TEXT_LENGTH;
	private long timeSlice = DEFAULT_TIME_SLICE;
	private int maxResults = DEFAULT_MAX_RESULTS;
	private int indexerThreadCount = DEFAULT_THREAD_COUNT;
	private int searcherThreadCount = DEFAULT_THREAD_COUNT;
	private ExecutorService indexerService = null;
	private static final int INSERT_SERVICE_DEFAULT_THREAD_COUNT = 1;
	private ExecutorService insertService = null;
	/**
	 * Backing queue of the single-thread insert pool; close() stops the pool but keeps this
	 * reference, so getPendingInserts() still reports the last queue.
	 */
	private LinkedBlockingQueue<Runnable> insertQueue = null;
	private ScheduledExecutorService schedulerService = null;
	/**
	 * True once openIndex() has built the writer and pools; only close() sets it back to false.
	 */
	private boolean indexWritingOpen = false;
	/**
	 * Set during restart() so that close() keeps the registered resources and open() skips
	 * registering the core resources again.
	 */
	private boolean restarting = false;
	/**
	 * Starts as UNKNOWN; openIndex() only sets it from UNKNOWN, and afterwards openSearch(),
	 * MonitorStateRunnable, close(), setEnabled() and the error paths move it.
	 */
	private MonitorState monitorState = MonitorState.UNKNOWN;
	private long openedSince = 0;
	private long rebuildSince = 0;
	private boolean mirrored = false;
	private int fileBlockSize = DEFAULT_FILE_BLOCK_SIZE;
	private int networkBlockSize = DEFAULT_FILE_BLOCK_SIZE;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int pollingInterval = DEFAULT_POLLING_INTERVAL;
	private int luceneMemorySize = DEFAULT_LUCENE_BUFFER_SIZE;
	private int retentionDays = DEFAULT_RETENTION_DAYS;
	private int mergeInterval = DEFAULT_MERGE_INTERVAL;
	private int indexInterval = DEFAULT_INDEX_INTERVAL;
	/**
	 * Used both as the batch width in hours in deleteDataSync() and as the period in hours of the
	 * scheduled DeleterRunnable.
	 */
	private int deleteInterval = Config.getPositiveIntProperty(DEFAULT_DELETE_INTERVAL, WATT_DELETE_INTERVAL_BATCH_SIZE);
	private int restartInterval = DEFAULT_RESTART_INTERVAL;
	private Charset charset = DEFAULT_CHAR_SET;
	private String eol = System.getProperty("line.separator");
	private boolean enableTaskScheduler = false;
	private long monitorAlertTimeDelta = DEFAULT_MONITOR_TIME_DELTA;
	private int maxJdbcPoolConnections = MIN_JDBC_CONNECTION_COUNT;
	private int searchPageSize = DEFAULT_SEARCH_PAGE_SIZE;
	private int cacheEvictionSeconds = DEFAULT_SIMPLE_CACHE_EVICTION_SECONDS;
	private LuceneMonitorMBeanImpl mbeanImpl = null;
	/**
	 * One-shot flag shared by getLuceneMonitorMBean() and IndexerRunnable, so an MBean creation or
	 * registration failure is logged only the first time.
	 */
	private boolean logMBeanRegisterError = true;



	/**
	 * Only the reader map is created here; the writer, pools and directory are built later by
	 * setIndexFileDir(), openIndex() and openSearch().
	 */
	private LuceneManager() {
		indexReaders = new ConcurrentHashMap<>();

	}

	/**
	 * Package-level reset; the next instance() call constructs a new manager with default
	 * settings.
	 */
	static synchronized void setSignletonNull() {
		me = null;
	}


	/**
	 * Creates the manager on first call and asks ConfigManager for its default configuration; any
	 * failure there is swallowed, so a manager is always returned.
	 */
	public static LuceneManager instance() {
		if (me == null) {
			me = new LuceneManager();

			try {
				ConfigManager.getDefault();
			} catch (Exception ignored) {
			}
		}

		return me;
	}


	public boolean isOpened() {
		return opened;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public long getOpenedSince() {
		return openedSince;
	}


	public long getRebuildSince() {
		return rebuildSince;
	}


	public boolean isRestarting() {
		return restarting;
	}


	public MonitorState getMonitorState() {
		return monitorState;
	}


	/**
	 * Logs and acts only when the value really changes. When running embedded, enabling opens the
	 * monitor and disabling closes it. Exceptions from open or close are logged, not thrown.
	 */
	public void setEnabled(boolean state) {
		boolean changed = valueChanged(this.enabled, state);
		enabled = state;

		if (changed) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "enabled", !state, state });

			try {
				if (ConfigManager.isRunningEmbedded()) {
					if (enabled) {
						open();
					} else {
						close();
						// Set after close() because close() leaves the state at CLOSED (or
						// REBUILDING_INDEX), which would not tell a disabled monitor apart.
						monitorState = DISABLED;
					}
				}
			} catch (Throwable t) {
				MonitorException me = new MonitorException("45.51", new Object[] { state, Utils.stackTraceToString(t) });
				Utils.logInternalEvent(ERROR, null, me);
			}
		}
	}


	public boolean isEventCaptureEnabled() {
		return eventCaptureEnabled;
	}


	/**
	 * Only records the flag and logs the change; nothing shown here starts or stops anything when
	 * it flips.
	 */
	public void setEventCaptureEnabled(boolean state) {
		if (valueChanged(this.eventCaptureEnabled, state)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "eventCaptureEnabled", this.eventCaptureEnabled, state });
		}

		this.eventCaptureEnabled = state;
	}


	public int getMaxJdbcPoolConnections() {
		return maxJdbcPoolConnections;
	}


	/**
	 * Setters below share a pattern: an out-of-range value throws IllegalArgumentException before
	 * any field changes, a real change is logged with old and new values through valueChanged(),
	 * and then the value is stored. Here anything under 4 connections is rejected.
	 */
	public void setMaxJdbcPoolConnections(int max) {
		if (max < MIN_JDBC_CONNECTION_COUNT) {
			throw new IllegalArgumentException(String.format("maxJdbcPoolConnections must be an integer and not less than %s.", MIN_JDBC_CONNECTION_COUNT));
		}

		if (valueChanged(this.maxJdbcPoolConnections, max)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "maxJdbcPoolConnections", this.maxJdbcPoolConnections, max });
		}

		this.maxJdbcPoolConnections = max;
	}


	public int getPollingInterval() {
		return pollingInterval;
	}


	/**
	 * Accepted range is 5 to 30 seconds inclusive; for example 4 and 31 are rejected. The value is
	 * the period of MonitorStateRunnable and the insert pool's keep-alive, both applied only when
	 * openIndex() builds them.
	 */
	public void setPollingInterval(int seconds) {
		if (seconds < DEFAULT_POLLING_INTERVAL) {
			throw new IllegalArgumentException(String.format("pollingInterval must be an integer and not less than %s seconds", DEFAULT_POLLING_INTERVAL));
		}

		if (seconds > MAX_POLLING_INTERVAL) {
			throw new IllegalArgumentException(String.format("pollingInterval must be an integer and smaller than %s seconds", MAX_POLLING_INTERVAL));
		}

		if (valueChanged(this.pollingInterval, seconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "pollingInterval", this.pollingInterval, seconds });
		}

		this.pollingInterval = seconds;
	}


	public int getLuceneMemorySize() {
		return luceneMemorySize;
	}


	/**
	 * Values under 256 MB are rejected; openIndex() passes the value to IndexWriterConfig as the
	 * RAM buffer, so a change takes effect at the next openIndex().
	 */
	public void setLuceneMemorySize(int megabytes) {
		if (megabytes < DEFAULT_LUCENE_BUFFER_SIZE) {
			throw new IllegalArgumentException(String.format("luceneMemorySize must be an integer and not less than %s megabytes", DEFAULT_LUCENE_BUFFER_SIZE));
		}

		if (valueChanged(this.luceneMemorySize, megabytes)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "luceneMemorySize", this.luceneMemorySize, megabytes });
		}

		this.luceneMemorySize = megabytes;
	}


	public int getMaxTextLength() {
		return maxTextLength;
	}


	/**
	 * Zero and negatives are rejected; only the stored value and its getter are involved here.
	 */
	public void setMaxTextLength(int maxLength) {
		if (maxLength <= 0) {
			throw new IllegalArgumentException("Maximum text length must be a positive integer.");
		}

		if (valueChanged(this.maxTextLength, maxLength)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "maxTextLength", this.maxTextLength, maxLength });
		}

		this.maxTextLength = maxLength;
	}


	public int getMaxResults() {
		return maxResults;
	}


	/**
	 * search() lowers any request's result limit to this value, so it bounds the hits one search
	 * collects.
	 */
	public void setMaxResults(int maxResults) {
		if (maxResults <= 0) {
			throw new IllegalArgumentException("maxResults must be a positive integer.");
		}

		if (valueChanged(this.maxResults, maxResults)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "maxResults", this.maxResults, maxResults });
		}

		this.maxResults = maxResults;
	}


	public int getFileBlockSize() {
		return fileBlockSize;
	}


	/**
	 * Rejects anything smaller than 4,096 bytes; 4,096 itself is accepted.
	 */
	public void setFileBlockSize(int blockSize) {
		if (blockSize < DEFAULT_FILE_BLOCK_SIZE) {
			throw new IllegalArgumentException(String.format("File block size must be an integer and not less than %s bytes", DEFAULT_FILE_BLOCK_SIZE));
		}

		if (valueChanged(this.fileBlockSize, blockSize)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "fileBlockSize", this.fileBlockSize, blockSize });
		}

		this.fileBlockSize = blockSize;
	}


	public String getServerId() {
		return serverId;
	}


	/**
	 * Null and empty ids are both rejected; open() passes this id to MonitorResource.get() and to
	 * every core resource it registers.
	 */
	public void setServerId(String serverId) {
		if (StringUtils.isEmpty(serverId)) {
			throw new IllegalArgumentException("Monitor module's serverId cannot be null.");
		}

		if (valueChanged(this.serverId, serverId)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "serverId", this.serverId, serverId });
		}

		this.serverId = serverId;
	}


	public Charset getCharset() {
		return charset;
	}


	/**
	 * The change log compares the stored Charset's printed name with the raw argument, so for
	 * example "utf-8" against stored UTF-8 is logged as a change even though both name the same
	 * set.
	 */
	public void setCharset(String strCharset) {
		Charset newCharset = Charset.forName(strCharset);

		if (newCharset == null) {
			throw new IllegalArgumentException(String.format("%s is not a standard character set.", strCharset));
		}

		if (valueChanged(this.charset, strCharset)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "charset", this.charset, strCharset });
		}

		this.charset = newCharset;
	}
	
	
	public String getEol() {
		return eol;
	}


	/**
	 * Null and empty terminators are rejected; unlike the other setters, a change here is not
	 * logged.
	 */
	public void setEol(String eol) {
		if (eol == null || eol.isEmpty()) {
			throw new IllegalArgumentException(String.format("Monitor module's line terminator can not be null."));
		}
		this.eol = eol;
	}


	public int getPageSize() {
		return pageSize;
	}


	/**
	 * Values under 512 are rejected.
	 */
	public void setPageSize(int pageSize) {
		if (pageSize < DEFAULT_PAGE_SIZE) {
			throw new IllegalArgumentException(String.format("pageSize must be an integer and not less than %s", DEFAULT_PAGE_SIZE));
		}

		if (valueChanged(this.pageSize, pageSize)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "pageSize", this.pageSize, pageSize });
		}

		this.pageSize = pageSize;
	}


	public int getRetentionDays() {
		return retentionDays;
	}


	/**
	 * Anything under one day is rejected; getMsOfFirstDayOfRetention() counts back this many days
	 * from local midnight.
	 */
	public void setRetentionDays(int retentionDays) {
		if (retentionDays < 1) {
			throw new IllegalArgumentException("retentionDays must be a positive integer.");
		}

		if (valueChanged(this.retentionDays, retentionDays)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "retentionDays", this.retentionDays, retentionDays });
		}

		this.retentionDays = retentionDays;
	}


	public int getRestartInterval() {
		return restartInterval;
	}


	/**
	 * Zero is accepted and turns off the scheduled RestartRunnable, since openIndex() schedules it
	 * only for values above zero; changes apply when the scheduler is next built.
	 */
	public void setRestartInterval(int hours) {
		if (hours < 0) {
			throw new IllegalArgumentException(String.format("restartHours must be a positive integer."));
		}
		this.restartInterval = hours;
	}


	public int getMergeInterval() {
		return mergeInterval;
	}


	/**
	 * The floor is 21,600 / 360 = 60 seconds, so for example 59 is rejected and 60 is accepted.
	 */
	public void setMergeInterval(int seconds) {
		if (seconds < DEFAULT_MERGE_INTERVAL / 360) {
			throw new IllegalArgumentException(String.format("mergeInterval must be an integer and not less than %s seconds", DEFAULT_MERGE_INTERVAL / 360));
		}

		if (valueChanged(this.mergeInterval, seconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "mergeInterval", this.mergeInterval, seconds });
		}

		this.mergeInterval = seconds;
	}


	public int getIndexInterval() {
		return indexInterval;
	}


	/**
	 * Values under 60 seconds are rejected. The same value is the indexer and JVM statistics
	 * period, the merger's first delay, the upper limit for cacheEvictionSeconds, and the maximum
	 * age of shared readers in openSearch().
	 */
	public void setIndexInterval(int seconds) {
		if (seconds < DEFAULT_INDEX_INTERVAL) {
			throw new IllegalArgumentException(String.format("indexInterval must be an integer and not less than %s seconds", DEFAULT_INDEX_INTERVAL));
		}

		if (valueChanged(this.indexInterval, seconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "indexInterval", this.indexInterval, seconds });
		}

		this.indexInterval = seconds;
	}


	public int getNetworkBlockSize() {
		return networkBlockSize;
	}


	/**
	 * Same 4,096-byte floor as the file block size.
	 */
	public void setNetworkBlockSize(int blockSize) {
		if (blockSize < DEFAULT_FILE_BLOCK_SIZE) {
			throw new IllegalArgumentException(String.format("networkBlockSize must be an integer and not less than %s bytes", DEFAULT_FILE_BLOCK_SIZE));
		}

		if (valueChanged(networkBlockSize, blockSize)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "networkBlockSize", networkBlockSize, blockSize });
		}

		this.networkBlockSize = blockSize;
	}


	public int getCacheEvictionSeconds() {
		return cacheEvictionSeconds;
	}


	/**
	 * The value must lie in the range pollingInterval <= seconds < indexInterval, checked against
	 * the current settings. With defaults 5 and 60, the default of 50 passes while 60 or 4 is
	 * rejected, so polling and index intervals should be set first.
	 */
	public void setCacheEvictionSeconds(int seconds) {
		if (seconds < getPollingInterval()) {
			throw new IllegalArgumentException(String.format("'cacheEvictionSeconds' cannot be less than pollingInterval (%s) seconds", getPollingInterval()));
		}

		if (seconds >= getIndexInterval()) {
			throw new IllegalArgumentException(String.format("'cacheEvictionSeconds' cannot be not less than indexInterval (%s) seconds", getIndexInterval()));
		}

		if (valueChanged(cacheEvictionSeconds, seconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "cacheEvictionSeconds", this.cacheEvictionSeconds, seconds });
		}

		this.cacheEvictionSeconds = seconds;
	}


	/**
	 * A null argument is ignored entirely. A missing directory is created, failing with
	 * IOException if that is impossible; if a directory was already set and the monitor is
	 * enabled, the index is closed, switched to the new path and reopened when it had been open.
	 */
	public void setIndexFileDir(File indexFileDir) throws IOException {
		if (indexFileDir != null) {
			if (!indexFileDir.exists()) {
				if (Utils.isLogLevel(TRACE)) {
					Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Creating index directory file path: %s", indexFileDir.getAbsolutePath()) });
				}

				if (!indexFileDir.mkdirs()) {
					throw new IOException(String.format("Unable to create index directory file path: %s", indexFileDir.getAbsolutePath()));
				}
			}

			// change in index file path
			boolean wasOpened = false;
			if (indexDir != null && enabled) {
				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Closing index due to a change in the index directory path" });
				wasOpened = opened;

				try {
					// close() clears indexFileDir and indexDir, so the new path below is assigned
					// after the close rather than before it.
					close();
				} catch (Exception e) {
					Utils.logInternalEvent(DEBUG, null, e);
				}
			}

			String sourceValue = null;
			if (this.indexFileDir != null) {
				sourceValue = this.indexFileDir.getAbsolutePath();
			}

			String targetValue = null;
			if (indexFileDir != null) {
				targetValue = indexFileDir.getAbsolutePath();
			}

			if (valueChanged(sourceValue, targetValue)) {
				Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "indexDir", sourceValue, targetValue });
			}

			this.indexFileDir = indexFileDir;
			// Opening a new Directory here is what later openIndex() and openSearch() calls use.
			this.indexDir = FSDirectory.open(Paths.get(indexFileDir.getAbsolutePath()));

			if (Utils.isLogLevel(TRACE)) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { "Lucene index dir path:" + indexFileDir.getAbsolutePath() });
			}

			// The index is opened again on the new path, which is set by now.
			if (wasOpened) {
				try {
					Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Re-opening index due to a change in the index directory path" });
					open();
				} catch (Exception e) {
					Utils.logInternalEvent(DEBUG, null, e);
				}
			}
		}
	}


	public File getIndexFileDir() {
		return indexFileDir;
	}


	/**
	 * When no directory has been set and the code runs embedded, it is derived from the
	 * watt.server.homeDir property plus Constants.INDEX_PATH, but only if that home directory
	 * exists; otherwise null is returned.
	 */
	Directory getIndexDir() throws IOException {
		if (indexDir == null && ConfigManager.isRunningEmbedded()) {
			String homeDirPath = Config.getProperty("watt.server.homeDir");
			if (StringUtils.isNotEmpty(homeDirPath)) {
				File homeDir = new File(homeDirPath);
				if (homeDir.exists()) {
					setIndexFileDir(new File(homeDir, Constants.INDEX_PATH));
				}
			}
		}
		
		return indexDir;
	}


	public boolean isEnableTaskScheduler() {
		return enableTaskScheduler;
	}


	/**
	 * open() forces this to true before opening the index; openIndex() reads it to decide whether
	 * to build the scheduler and its recurring tasks.
	 */
	public void setEnableTaskScheduler(boolean state) {
		if (valueChanged(enableTaskScheduler, state)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "enableTaskScheduler", enableTaskScheduler, state });
		}

		enableTaskScheduler = state;
	}


	public String getClusterName() {
		return clusterName;
	}


	/**
	 * Null and empty names are rejected; the change is logged under the label "memberName".
	 */
	public void setClusterName(String clusterName) {
		if (StringUtils.isEmpty(clusterName)) {
			throw new IllegalArgumentException("Monitor module's clusterName may not be null.");
		}

		if (valueChanged(this.clusterName, clusterName)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "memberName", this.clusterName, clusterName });
		}
		this.clusterName = clusterName;
	}


	public boolean isMirrored() {
		return mirrored;
	}


	public void setMirrored(boolean state) {
		if (valueChanged(this.mirrored, state)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "mirrored", this.mirrored, state });
		}

		mirrored = state;
	}


	public long getTimeSlice() {
		return timeSlice;
	}


	/**
	 * Values under 60 seconds are rejected; the int argument is stored in a long field.
	 */
	public void setTimeSlice(int seconds) {
		if (seconds < DEFAULT_TIME_SLICE) {
			throw new IllegalArgumentException(String.format("timeSlice must be an integer and not less than %s seconds", DEFAULT_TIME_SLICE));
		}

		if (valueChanged(this.timeSlice, seconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "timeSlice", this.timeSlice, seconds });
		}

		this.timeSlice = seconds;
	}


	public long getMonitorAlertTimeDelta() {
		return monitorAlertTimeDelta;
	}


	/**
	 * Values under 250 ms are rejected. The threshold is passed into every performance metric
	 * message and compared with elapsed times in close().
	 */
	public void setMonitorAlertTimeDelta(long milliseconds) {
		if (milliseconds < MINIMUM_TIME_DELTA) {
			throw new IllegalArgumentException(String.format("monitorAlertTimeDelta represents a threshold in milliseconds, and it must not less than %s msecs.", MINIMUM_TIME_DELTA));
		}

		if (valueChanged(this.monitorAlertTimeDelta, milliseconds)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "monitorAlertTimeDelta", this.monitorAlertTimeDelta, milliseconds });
		}
		this.monitorAlertTimeDelta = milliseconds;
	}


	public int getIndexerThreadCount() {
		return indexerThreadCount;
	}


	/**
	 * At least 2 threads; the pool is built only when none exists, so a new count applies after
	 * close() has dropped the old pool.
	 */
	public void setIndexerThreadCount(int count) {
		if (count < MIN_THREAD_COUNT) {
			throw new IllegalArgumentException(String.format("indexerThreadCount must be an integer and not less than %s threads", MIN_THREAD_COUNT));
		}

		if (valueChanged(this.indexerThreadCount, count)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "indexerThreadCount", this.indexerThreadCount, count });
		}

		this.indexerThreadCount = count;
	}


	public int getSearcherThreadCount() {
		return searcherThreadCount;
	}


	/**
	 * Same floor of 2 threads as the indexer count.
	 */
	public void setSearcherThreadCount(int count) {
		if (count < MIN_THREAD_COUNT) {
			throw new IllegalArgumentException(String.format("searcherThreadCount must be an integer and not less than %s threads", MIN_THREAD_COUNT));
		}

		if (valueChanged(this.searcherThreadCount, count)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "searcherThreadCount", this.searcherThreadCount, count });
		}

		this.searcherThreadCount = count;
	}


	public int getSearchPageSize() {
		return searchPageSize;
	}


	/**
	 * Zero and negatives are rejected.
	 */
	public void setSearchPageSize(int searchPageSize) {
		if (searchPageSize <= 0) {
			throw new IllegalArgumentException("searchPageSize be a positive integer.");
		}

		if (valueChanged(this.searchPageSize, searchPageSize)) {
			Utils.logInternalEvent(DEBUG, null, "45.21", new Object[] { "searchPageSize", this.searchPageSize, searchPageSize });
		}

		this.searchPageSize = searchPageSize;
	}


	/**
	 * Opens the writer in Lucene CREATE mode, which replaces any existing index in the directory.
	 * Because openIndex() does nothing while the state is OPEN_APPEND or OPEN_OVERWRITE, the
	 * recreation only happens when the index is not already open for writing. Failures are
	 * rethrown as IndigestionException.
	 */
	public synchronized void createIndex() throws IndigestionException {
		if (isEnabled()) {
			long start = System.currentTimeMillis();
			try {
				openIndex(IndexWriterConfig.OpenMode.CREATE);
				long delta = System.currentTimeMillis() - start;
				// Records how many milliseconds the open took as a performance metric and gives it
				// a 30-day refresh rate.
				LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("openIndexCreate", Utils.getMessage("45.20", "openIndexCreate", indexFileDir.getAbsolutePath(), delta, getMonitorAlertTimeDelta()), 1, -1, delta);
				if (metricImpl != null) {
					metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
				}
			} catch (Exception e) {
				IndigestionException ide = new IndigestionException("45.44", new Object[] { e.getMessage() }, e);
				// A MonitorException is not logged here at FATAL level; it is only wrapped and
				// rethrown.
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(FATAL, null, ide);
				}
				throw ide;
			}
		}
	}


	/**
	 * Opens in CREATE_OR_APPEND mode, keeping existing documents, and does nothing when disabled
	 * or when the writer is already open.
	 */
	public synchronized void appendIndex() throws IndigestionException {
		if (isEnabled() && !isIndexWritingOpen()) {
			long start = System.currentTimeMillis();
			try {
				openIndex(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
				long delta = System.currentTimeMillis() - start;
				LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("openIndexAppend", Utils.getMessage("45.20", "openIndexAppend", indexFileDir.getAbsolutePath(), delta, getMonitorAlertTimeDelta()), 1, -1, delta);
				if (metricImpl != null) {
					metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
				}

				// When no rebuild has ever run (rebuildSince is still 0), a rebuildIndex metric is
				// published with zero counts and -1 elapsed time, so the metric exists before any
				// rebuild.
				if (rebuildSince == 0) {
					metricImpl = MBeanUtils.updatePerformanceMetricDelta("rebuildIndex", Utils.getMessage("45.20", "rebuildIndex", "", -1, getMonitorAlertTimeDelta()), 0, 0, -1);
				}

				if (metricImpl != null) {
					metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
				}
			} catch (Exception e) {
				IndigestionException ide = new IndigestionException("45.44", new Object[] { e.getMessage() }, e);
				if (!(e instanceof MonitorException)) {
					Utils.logToServerLog(FATAL, ide);
				}
				throw ide;
			}
		}
	}


	/**
	 * Skipped while the state is OPEN_APPEND or OPEN_OVERWRITE. Otherwise it builds a
	 * StandardAnalyzer writer over the directory, then creates each missing pool, and only when
	 * the task scheduler is enabled also schedules the recurring tasks. The write flag is raised
	 * last.
	 */
	synchronized void openIndex(IndexWriterConfig.OpenMode mode) throws IOException {
		if (MonitorState.OPEN_APPEND != monitorState && MonitorState.OPEN_OVERWRITE != monitorState) {
			// getIndexDir() may derive the directory from the server home; if it still returns
			// null, no writer can be built.
			if (getIndexDir() == null) {
				throw new IllegalArgumentException("'indexFileDir' must be declared before an index may be opened.");
			}

			if (indexDir == null) {
				indexDir = FSDirectory.open(Paths.get(indexFileDir.getAbsolutePath()));
			}

			Utils.luceneCodecDiagnostic(this.getClass().getClassLoader(), false);
			Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Configuring Lucene index writer" });
			Analyzer analyzer = new StandardAnalyzer();
			iwc = new IndexWriterConfig(analyzer);
			iwc.setOpenMode(mode);
			// Lucene's internal diagnostics go to the server log only when TRACE is enabled,
			// because Lucene asks isEnabled() before building each message.
			iwc.setInfoStream(new InfoStream() {
				@Override
				public void close() throws IOException {
				}


				@Override
				public void message(String component, String message) {
					Utils.logToServerLog("45.9999", TRACE, null, String.format("Lucene debug: component: %s,  message: %s", component, message));
				}


				@Override
				public boolean isEnabled(String component) {
					return Utils.isLogLevel(TRACE);
				}
			});
			iwc.setRAMBufferSizeMB(getLuceneMemorySize());
			// With commit-on-close, closing the writer also commits pending changes, so close()
			// does not lose buffered documents.
			iwc.setCommitOnClose(true);
			indexWriter = new IndexWriter(indexDir, iwc);
			Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Creating lucene-monitor thread pools...." });
			// Each pool is created only when its field is null; close() nulls all three, so a
			// reopen builds new pools rather than reusing stopped ones.
			if (indexerService == null) {
				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Starting IS-lucene-monitor-Indexer service threads...." });

				// Daemon threads, so these pools never keep the JVM alive on their own.
				BasicThreadFactory tFact = new BasicThreadFactory.Builder().namingPattern("IS-lucene-monitor-Indexer-%d").daemon(true).build();
				indexerService = Executors.newFixedThreadPool(indexerThreadCount, tFact);
			}
			if (insertService == null) {
				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Starting IS-lucene-monitor-Inserter service threads...." });

				BasicThreadFactory tFact = new BasicThreadFactory.Builder().namingPattern("IS-lucene-monitor-Inserter-%d").daemon(true).build();
				insertQueue = new LinkedBlockingQueue<Runnable>();
				// One thread and an unbounded queue, so submitted inserts run one at a time in
				// submission order; the keep-alive only applies to threads beyond the core size,
				// which here equals the maximum.
				insertService = new ThreadPoolExecutor(INSERT_SERVICE_DEFAULT_THREAD_COUNT, INSERT_SERVICE_DEFAULT_THREAD_COUNT, pollingInterval, TimeUnit.SECONDS, insertQueue, tFact);
			}

			Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting LuceneManager scheduled service thread pool? %s", isEnableTaskScheduler()) });
			if (isEnableTaskScheduler() && schedulerService == null) {
				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Starting IS-lucene-monitor-Scheduler service threads...." });

				BasicThreadFactory tFact = new BasicThreadFactory.Builder().namingPattern("IS-lucene-monitor-Scheduler-%d").daemon(true).build();
				// Three threads serve up to seven recurring tasks. With fixed-rate scheduling, a
				// run that overlasts its period delays the next run of that task instead of
				// overlapping it.
				schedulerService = Executors.newScheduledThreadPool(3, tFact);

				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting cache values map to clear its contents every %s seconds", pollingInterval) });
				// Cache eviction starts at once and repeats every cacheEvictionSeconds, which
				// setCacheEvictionSeconds() keeps below indexInterval.
				schedulerService.scheduleAtFixedRate(SimpleCacheMap.instance(), 0, cacheEvictionSeconds, TimeUnit.SECONDS);

				// State tracking starts at once and repeats every pollingInterval seconds.
				schedulerService.scheduleAtFixedRate(new MonitorStateRunnable(), 0, pollingInterval, TimeUnit.SECONDS);

				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting Lucene indexer to run every %s seconds", indexInterval) });
				schedulerService.scheduleAtFixedRate(new IndexerRunnable(), 0, indexInterval, TimeUnit.SECONDS);

				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting Lucene merger to run every %s seconds", mergeInterval) });
				// The first merge waits one indexInterval, so it follows the first indexing run,
				// and then repeats every mergeInterval seconds.
				schedulerService.scheduleAtFixedRate(new MergerRunnable(), indexInterval, mergeInterval, TimeUnit.SECONDS);

				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting Lucene deleter to run every %s hours", deleteInterval) });
				// The first deletion pass starts one hour after opening, then every deleteInterval
				// hours.
				schedulerService.scheduleAtFixedRate(new DeleterRunnable(), 1, deleteInterval, TimeUnit.HOURS);

				if (restartInterval > 0) {
					Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting Lucene engine scheduled restart to run every %s hours", restartInterval) });
					// The first restart is delayed by one full interval; for example a value of 6
					// restarts at 6, 12, 18 hours after opening.
					schedulerService.scheduleAtFixedRate(new RestartRunnable(), restartInterval, restartInterval, TimeUnit.HOURS);
				}
				
				Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("Starting jvmstats collector to run every %s seconds", indexInterval) });
				// JVM statistics collection first waits 5 * 60 = 300 seconds, then repeats every
				// indexInterval seconds.
				schedulerService.scheduleAtFixedRate(new JvmStatisticsCollector(), 5*60, indexInterval, TimeUnit.SECONDS);
			}

			// Only the first open sets the state here; after a close the state reads CLOSED, and
			// openSearch() or MonitorStateRunnable then move it to an open state.
			if (monitorState == MonitorState.UNKNOWN) {
				monitorState = (mode == IndexWriterConfig.OpenMode.CREATE ? MonitorState.OPEN_OVERWRITE : MonitorState.OPEN_APPEND);
			}

			indexWritingOpen = true;
			Utils.logInternalEvent(INFO, null, "45.100", new Object[] { mode });
		}
	}


	/**
	 * Replaces currentReader with a fresh reader unless the current one is still recent or the
	 * monitor is closing, registers it, updates the state, and retires readers older than
	 * indexInterval. Every failure marks the state ERROR and is rethrown as SearchException.
	 */
	public synchronized void openSearch() throws SearchException {
		SearchException se = null;
		long start = System.currentTimeMillis();

		// return immediately if current reader has not aged past polling interval
		if (currentReader != null && (start - currentReader.getCreated()) < getPollingInterval()) {
			return;
		}

		// ignore if monitor is closing
		if (MonitorState.CLOSING == monitorState) {
			return;
		}

		try {
			if (!LuceneManager.instance().isEnabled()) {
				throw new MonitorException("45.151", new Object[0]);
			}

			if (indexFileDir == null) {
				throw new IllegalArgumentException("'indexFileDir' must be declared before an index may be opened.");
			}

			if (indexDir == null) {
				indexDir = FSDirectory.open(Paths.get(indexFileDir.getAbsolutePath()));
			}

			if (indexDir == null) {
				throw new IllegalArgumentException("'indexDir' is null.");
			}

			// With a writer, DirectoryReader.open(indexWriter) gives a near-real-time reader that
			// also sees uncommitted changes; without one, only the last commit on disk is visible.
			if (indexWriter == null) {
				currentReader = new SharedIndexReader((DirectoryReader.open(indexDir)));
			} else {
				currentReader = new SharedIndexReader(DirectoryReader.open(indexWriter));
			}

			indexReaders.put(currentReader.getKey(), currentReader);
			long now = System.currentTimeMillis();
			long delta = now - start;
			LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("openIndexSearch", Utils.getMessage("45.20", "openIndexSearch", indexFileDir.getAbsolutePath(), delta, getMonitorAlertTimeDelta()), 1, -1, delta);
			if (Utils.isLogLevel(TRACE)) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("shared index reader size: %s", indexReaders.size()) });
			}

			if (metricImpl != null) {
				metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
			}

			// An open read-only index becomes OPEN_READ; with a writer, the state follows the
			// writer's open mode, CREATE giving OPEN_OVERWRITE and anything else OPEN_APPEND.
			if (monitorState != MonitorState.OPEN_APPEND && monitorState != MonitorState.OPEN_OVERWRITE) {
				if (indexWriter == null) {
					monitorState = MonitorState.OPEN_READ;
				} else {
					monitorState = (iwc.getOpenMode() == IndexWriterConfig.OpenMode.CREATE ? MonitorState.OPEN_OVERWRITE : MonitorState.OPEN_APPEND);
				}
			}

			// Remove shared reader whenever it too old
			for (Iterator<SharedIndexReader> it = indexReaders.values().iterator(); it.hasNext(); ) {
				try {
					SharedIndexReader reader = it.next();
					// Age is compared in milliseconds: with indexInterval 60, a reader created
					// more than 60,000 ms ago is removed and closed. The reader just created is
					// too young to be removed.
					if (reader.getCreated() + (1000 * getIndexInterval()) < now) {
						it.remove();
						reader.release(true); // force actual close
					}
				} catch (Exception e) {
					Utils.logToServerLog(TRACE, e);
				}
			}
		} catch (Exception e) {
			// A missing index, a corrupt index and any other error each map to a different
			// SearchException message; MonitorException causes are not logged again here.
			monitorState = MonitorState.ERROR;

			if (e instanceof IndexNotFoundException) {
				se = new SearchException("45.46", new Object[] { indexFileDir == null ? "null" : indexFileDir.getAbsolutePath() }, e);
			} else if (e instanceof CorruptIndexException) {
				se = new SearchException("45.153", new Object[] { indexFileDir.getAbsolutePath(), e.getLocalizedMessage() }, e);
			} else {
				se = new SearchException("45.45", new Object[] { e.getMessage() }, e);
			}

			if (!(e instanceof MonitorException)) {
				Utils.logInternalEvent(FATAL, null, se);
			}

			throw se;
		}
	}


	public Analyzer createAnalyzer() {
		return new StandardAnalyzer();
	}


	/**
	 * Queues the insert on the single insert thread and reports true as soon as it is accepted,
	 * not when it finishes. Without an insert pool the insert runs synchronously, and a rejected
	 * submission, for example after close() has shut the pool, returns false.
	 */
	public boolean insertData(ResourceInserterImpl insertImpl) {
		boolean inserted = false;

		// no insert thread pool: insert synchronously
		if (insertService == null) {
			inserted = insertData(insertImpl.getResource(), insertImpl.getmEvent());
			return inserted;
		}

		try {
			insertService.submit(insertImpl);
			inserted = true;
		} catch (Exception e) {
			Utils.logInternalEvent(DEBUG, insertImpl.getResource(), e);
			inserted = false;
		}

		return inserted;
	}


	/**
	 * Saves the event through the resource's loader. The watt.server.stats.insertData property
	 * defaults to true. The monitor must be enabled and opened, and the event category must equal
	 * the resource's category string; otherwise false is returned without an error.
	 */
	public boolean insertData(Resource<?> resource, IMonitorEvent mEvent) {
		boolean inserted = false;

		if (Config.getBooleanProperty(true, "watt.server.stats.insertData")) {
			if (isEnabled() && isOpened() && resource.getResourceCategory().getCat().equals(mEvent.getCategory())) {
				ResourceLoader loader = resource.getLoader();

				if (loader != null) {
					try {
						if (Utils.isLogLevel(TRACE)) {
							Utils.logInternalEvent(TRACE, resource, "45.9999", new Object[] { String.format("Inserting '%s' event(cat = %s), Details: %s", resource.getPath(), mEvent.getCategory(), mEvent.getStoredProps()) });
						}

						// The loader's storage type is stamped into the event's stored properties
						// before saving, so the saved event records where it went.
						mEvent.getStoredProps().put("storage", loader.getStorageType().name());
						loader.save(mEvent);
						inserted = true;
					} catch (Exception e) {
						if (!(e instanceof MonitorException)) {
							Utils.logInternalEvent(WARN, null, e);
						}

						inserted = false;
					}
				}
			}

			if (Utils.isLogLevel(TRACE) && inserted) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Finished inserting %s data. Details: %s}", mEvent.getCategory(), mEvent.getStoredProps()) });
			}
		} else if (Utils.isLogLevel(TRACE)) {
			Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Data not inserted for %s. (%s == false )}", mEvent.getCategory(), "watt.server.stats.insertData") });
		}

		return inserted;
	}
	
	
	/**
	 * Counts tasks still waiting in the insert queue; 0 before the first openIndex().
	 */
	public int getPendingInserts() {
		return insertQueue == null ? 0 : insertQueue.size();
	}


	public ISearchResults search(SearchRequest request) throws SearchException {
		return search(request, false);
	}


	/**
	 * Runs a query against currentReader and returns results with a success or failure status
	 * rather than throwing; only a null request or a request with no query throws, before the
	 * loop. isSearchFromAPI raises query logging from TRACE to DEBUG.
	 */
	public ISearchResults search(SearchRequest request, boolean isSearchFromAPI) throws SearchException {
		if (request == null) {
			throw new IllegalArgumentException("request is a required field");
		}

		SearchResults results = null;

		if ((request.getSearchQuery() == null) && (request.build() == null)) {
			throw new IllegalArgumentException("Provide a valid Lucene search query.");
		}

		SearchException se = null;
		boolean retry = false;

		// Loops at most twice: the only way to set retry is a Lucene "unexpected docvalues type"
		// error, and a second such error flips the flag back and ends the loop.
		do {
			try {
				// A disabled monitor yields a failure result whose info is "DISABLED".
				if (!isEnabled()) {
					results = new SearchResults();
					results.setInfo(DISABLED.name());
					results.setStatus(ISearchResults.FAILURE_CODE);
					return results;
				}

				// The first search opens a reader lazily; later searches use whatever reader
				// openSearch() last installed.
				if (currentReader == null) {
					openSearch();
				}

				// Searching is allowed only in the open states or while an update is indexing; any
				// other state raises a SearchException, which the catch below turns into a failure
				// result.
				if (!Utils.isValidMonitorState(monitorState, OPEN_APPEND, OPEN_OVERWRITE, OPEN_READ, UPDATING_INDEX)) {
					se = new SearchException("45.152", new Object[] { monitorState, "search" });
					Utils.logInternalEvent(TRACE, null, se);
					throw se;
				}

				int maxResults = instance().getMaxResults();

				// The request is capped in place: asking for 100,000 hits with the default maximum
				// of 50,000 changes the request to 50,000 and logs the reduction.
				if (request.getMaxResults() > maxResults) {
					Utils.logInternalEvent(INFO, null, "45.5", new Object[] { request.getMaxResults(), maxResults });
					request.setMaxResults(maxResults);
				}

				Query query = request.build();

				if (query == null) {
					throw new IllegalArgumentException("Provide a valid Lucene search query");
				}

				TopDocs topDocs = null;
				// This IllegalStateException carries no docvalues message, so the handler below
				// reports it as a failure without retrying.
				if (!isIndexReadOpen()) {
					throw new IllegalStateException(Utils.getMessage("45.90", monitorState.toString()));
				}

				IndexSearcher searcher = new IndexSearcher(currentReader.getIndexReader());
				Sort sort = request.getSort();

				if (isSearchFromAPI && Utils.isLogLevel(DEBUG)) {
					Utils.logInternalEvent(DEBUG, null, "45.30", new Object[] { query, sort });
				} else {
					Utils.logInternalEvent(TRACE, null, "45.30", new Object[] { query, sort });
				}

				SearchIterator searchIterator = null;
				long start = System.currentTimeMillis();

				// Grouped searches return up to 1,000 documents per group, count all groups, and
				// sort within groups by the request's group sort, falling back to the main sort.
				if (request.getGroupingField() != null) {
					GroupingSearch groupingSearch = new GroupingSearch(request.getGroupingField());
					groupingSearch.setGroupDocsLimit(1000);
					groupingSearch.setAllGroups(true);

					if (request.getSortWithinGroup() != null) {
						groupingSearch.setGroupSort(request.getSortWithinGroup());
					} else if (sort != null) {
						groupingSearch.setGroupSort(sort);
					}

					// Group offset 0 and at most getMaxResults() groups.
					TopGroups<BytesRef> result = groupingSearch.search(searcher, query, 0, request.getMaxResults());
					boolean isIterateWithinGroup = request.isIterateWithinGroup();
					searchIterator = new GroupsSearchIterator(result, searcher, currentReader, isIterateWithinGroup);
				} else {
					Object docs = null;

					if (sort == null) {
						docs = searcher.search(query, request.getMaxResults());
					} else {
						docs = searcher.search(query, request.getMaxResults(), sort);
					}

					searchIterator = new DocsSearchIterator((TopDocs) docs, searcher, currentReader, request.isIncludeResourceText());
				}

				int page = request.getPage();
				int pageWindowSize = request.getSearchPageSize();
				int resultsSize = searchIterator.getSize();

				// Pages are 1-based and half-open: page 3 with a window of 10 covers positions 20
				// up to 30. Page 0 or below leaves the iterator unbounded.
				if (page > 0) {
					int startPosition = (page - 1) * pageWindowSize;
					int endPosition = page * pageWindowSize;

					searchIterator.setPagePosition(startPosition);
					searchIterator.setPageEndPosition(endPosition);
				}

				// Rounds up: 25 results in windows of 10 give 2 full pages plus 1 partial, so
				// lastPage is 3; 20 results give exactly 2; no results give 0.
				int lastPage = resultsSize % pageWindowSize == 0 ? resultsSize / pageWindowSize : resultsSize / pageWindowSize + 1;
				searchIterator.setLastPage(lastPage);
				searchIterator.setStart(start);
				searchIterator.setStop(System.currentTimeMillis());
				long delta = System.currentTimeMillis() - start;

				MBeanUtils.updatePerformanceMetricDelta("luceneSearch", Utils.getMessage("45.20", "luceneSearch", request.toString(), delta, getMonitorAlertTimeDelta()), 1, -1, delta);

				// loadDocs() returns a result set holding the iterator and has the loaders fill
				// resource data for the hits.
				results = loadDocs(request, searchIterator);
				results.setStatus(ISearchResults.SUCCESS_CODE);
				results.setSearchPageSize(pageWindowSize);

				// The page is recorded on the results only when a page was requested.
				if (page != 0) {
					results.setPage(page);
				}

				if (isSearchFromAPI && Utils.isLogLevel(DEBUG)) {
					Utils.logInternalEvent(DEBUG, null, "45.10", new Object[] { query, results.getSearchDelta(), Math.min(results.size(), maxResults) });
				} else {
					Utils.logInternalEvent(TRACE, null, "45.10", new Object[] { query, results.getSearchDelta(), Math.min(results.size(), maxResults) });
				}

				retry = false;
			} catch (IllegalStateException ise) {
				if (ise.getMessage() != null && ise.getMessage().startsWith("unexpected docvalues type")) {
					retry = !retry;
				}

				if (retry) {
					Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Retrying search request after Lucene raised this exception: %s", ise.getMessage()) });

					try {
						if (currentReader != null) {
							currentReader.release(true);
						}

						openSearch();
					} catch (Exception e) {
						Utils.logToServerLog(TRACE, e);
					}
				} else {
					se = new SearchException("45.47", new Object[] { String.valueOf(request.getSearchQuery()), ise.getMessage() }, ise);
					Utils.logInternalEvent(ERROR, null, se);

					results = new SearchResults();
					results.setStatus(ISearchResults.FAILURE_CODE);
					results.setInfo(se.getMessage());
				}
			} catch (Exception e) {
				retry = false;

				if (e instanceof SearchException) {
					se = (SearchException) e;
				} else {
					se = new SearchException("45.47", new Object[] { String.valueOf(request.getSearchQuery()), e.getMessage() }, e);
					Utils.logInternalEvent(ERROR, null, se);
				}

				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(ERROR, null, se);
				}

				results = new SearchResults();
				results.setStatus(ISearchResults.FAILURE_CODE);
				results.setInfo(se.getMessage());
			}
		} while (retry);

		return results;
	}


	/**
	 * Only drops the reader from the shared map; closing it is left to the caller and to the
	 * reader itself.
	 */
	public void releaseSharedReader(SharedIndexReader reader) {
		if (reader != null) {
			SharedIndexReader oldOne = indexReaders.remove(reader.getKey());

			if (Utils.isLogLevel(TRACE)) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Shared reader released? %s", oldOne != null) });
			}
		}
	}


	/**
	 * Deletes every document matching the request's query and commits. When disabled it returns 0
	 * without deleting; when the writer is not open it first opens it for append. Any failure
	 * becomes a StorageException.
	 */
	public long deleteDocs(SearchRequest request) throws StorageException {
		long count = 0;
		Query delQuery = null;

		try {
			if (!isEnabled()) {
				MonitorException me = new SearchException("45.151", new Object[0]);
				Utils.logInternalEvent(TRACE, null, me);

				return count;
			}

			if (!indexWritingOpen) {
				appendIndex();
			}

			if (!Utils.isValidMonitorState(monitorState, OPEN_APPEND, OPEN_OVERWRITE, UPDATING_INDEX)) {
				MonitorException me = new MonitorException("45.152", new Object[] { monitorState, "deleteDocs" });
				Utils.logInternalEvent(ERROR, null, me);
				throw me;
			}

			delQuery = request.getSearchQuery();
			long start = System.currentTimeMillis();
			long delta;

			try {
				// The value kept is what IndexWriter.deleteDocuments returns, which in Lucene is
				// the operation's sequence number, not a count of removed documents.
				count = indexWriter.deleteDocuments(delQuery);
				// commitTransactions() also refreshes the shared reader through openSearch(), so
				// later searches stop seeing the deleted documents.
				commitTransactions("LuceneManager.deleteDocs()", true);
			} finally {
				delta = System.currentTimeMillis() - start;
				LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("deleteDocs", Utils.getMessage("45.20", "deleteDocs", delQuery, delta, getMonitorAlertTimeDelta()), 1, -1, delta);

				if (metricImpl != null) {
					metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
				}
			}

			return count;
		} catch (Exception e) {
			StorageException se = new StorageException("45.48", new Object[] { delQuery, e.getMessage() }, e);

			if (!(e instanceof MonitorException)) {
				Utils.logInternalEvent(ERROR, null, se);
			}

			throw se;
		}
	}


	/**
	 * The results keep the original iterator while loadResources() consumes a copy, so callers can
	 * still walk every hit from the beginning.
	 */
	SearchResults loadDocs(SearchRequest request, SearchIterator searchIterator) throws SearchException, StorageException, IOException {
		Sort sort = request.getSort();
		SearchResults results = new SearchResults(sort != null);
		results.setSearchIterator(searchIterator);
		loadResources(request, searchIterator.copy());

		return results;
	}


	/**
	 * Walks every hit and lets the resource's loader fill in stored data, passing a running index
	 * of loaded hits and a shared start time. It records the elapsed time as a metric and then
	 * releases the iterator's shared reader without forcing a close. Empty or null iterators are
	 * skipped entirely.
	 */
	void loadResources(SearchRequest request, SearchIterator it) throws StorageException {
		if ((it != null) && (it.getSize() > 0)) {
			Resource resource = null;
			ResourceLoader loader = null;
			long startTime = System.currentTimeMillis();
			int idx = 0;

			while (it.hasNext()) {
				ISearchResult sr = it.next();
				resource = sr.getResource();

				//no text for text-indexing resources
				if (!resource.getResourceCategory().shouldIndexText()) {
					loader = resource.getLoader();

					if (loader != null) {
						((BaseLoader) loader).load(sr, idx, startTime);
						idx++;
					}
				}
			}

			long delta = System.currentTimeMillis() - startTime;
			MBeanUtils.updatePerformanceMetricDelta("loadResources", Utils.getMessage("45.20", "loadResources", request, delta, getMonitorAlertTimeDelta()), 1, -1, delta);

			if (it.getSharedReader() != null) {
				it.getSharedReader().release(false);
			}
		}
	}


	/**
	 * Throws instead of returning null, so callers that reach it with no open writer get an
	 * IllegalStateException.
	 */
	protected IndexWriter getIndexWriter() {
		if (indexWriter == null)
			throw new IllegalStateException("Lucene index is not open");
		return indexWriter;
	}


	/**
	 * Commits and then asks Lucene to merge away deleted documents, measuring document count, file
	 * count and directory size before and after. It returns quietly when disabled, and fails when
	 * the state is not a writable one or the writer is closed. doWait makes the call block until
	 * merging finishes.
	 */
	public synchronized void mergeIndex(boolean doWait) throws IndigestionException {
		try {
			if (!isEnabled()) {
				MonitorException me = new MonitorException("45.151", new Object[0]);
				Utils.logInternalEvent(TRACE, null, me);

				return;
			}

			if (!Utils.isValidMonitorState(monitorState, OPEN_APPEND, OPEN_OVERWRITE, UPDATING_INDEX)) {
				MonitorException me = new MonitorException("45.152", new Object[] { monitorState, "mergeIndex" });
				Utils.logInternalEvent(ERROR, null, me);
				throw me;
			}

			if (!indexWritingOpen) {
				MonitorException me = new MonitorException("45.66", new Object[0]);
				Utils.logInternalEvent(ERROR, null, me);
				throw me;
			}

			long start = System.currentTimeMillis();

			int beforeDocCount = 0;
			int beforeFileCount = 0;
			int beforeDirSize = 0;
			int afterDocCount = 0;
			int afterFileCount = 0;
			int afterDirSize = 0;
			IndexWriter.DocStats docStats = getIndexWriter().getDocStats();

			if (docStats != null) {
				beforeDocCount = docStats.numDocs;
			}

			beforeDirSize = getLuceneMonitorMBean().getIndexDirSize();
			beforeFileCount = getLuceneMonitorMBean().getIndexDirCount();

			// The commit first makes all pending deletions durable so that forceMergeDeletes can
			// reclaim them.
			getIndexWriter().commit();
			getIndexWriter().forceMergeDeletes(doWait);

			docStats = getIndexWriter().getDocStats();

			if (docStats != null) {
				afterDocCount = docStats.numDocs;
			}

			afterDirSize = getLuceneMonitorMBean().getIndexDirSize();
			afterFileCount = getLuceneMonitorMBean().getIndexDirCount();

			long delta = System.currentTimeMillis() - start;
			LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("mergeIndex", Utils.getMessage("45.20", "mergeIndex", doWait, delta, getMonitorAlertTimeDelta()), 1, -1, delta);

			// Deltas are before minus after: 1,200 documents before and 1,150 after give 50, and
			// only a positive document delta is added to the MBean's merged count.
			int deltaDoc = beforeDocCount - afterDocCount;
			int deltaFileCount = beforeFileCount - afterFileCount;
			int deltaDirSize = beforeDirSize - afterDirSize;
			String msg = String.format("LuceneManager mergeIndex results: ( deltaDocCount = %s, deltaIndexDirCount = %s, deltaIndexDirSIze = %s Mb", deltaDoc, deltaFileCount, deltaDirSize);

			Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { msg });

			if (beforeDocCount > afterDocCount) {
				getLuceneMonitorMBean().updateMergedCount(beforeDocCount - afterDocCount);
			}

			if (metricImpl != null) {
				metricImpl.setDefaultRefreshRateSeconds(Constants.THIRTY_DAYS_REFRESH_RATE);
			}
		} catch (Exception e) {
			IndigestionException ide = new IndigestionException("45.49", new Object[] { Utils.stackTraceToString(e) }, e);

			if (!(e instanceof MonitorException)) {
				Utils.logInternalEvent(FATAL, null, ide);
			}

			throw ide;
		}
	}


	/**
	 * Opens the monitor on a new thread so the caller does not wait; nothing happens unless the
	 * monitor is enabled and not yet opened. Errors are only logged.
	 */
	public void start() {
		if (isEnabled() && !isOpened()) {
			Utils.logToServerLog("45.96", INFO, null);
			Thread t = new Thread() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();

					try {
						open();
						Utils.logToServerLog("45.97", INFO, null, System.currentTimeMillis() - start);
					} catch (Throwable t) {
						String msg = null;
						Throwable cause = t.getCause();

						if (cause != null) {
							msg = String.format("Exception: %s,  Cause? %s", t.getMessage(), cause.getMessage());
						} else {
							msg = String.format("Exception: %s", t.getMessage());
						}

						Utils.logToServerLog("45.9998", ERROR, null, msg);
						Utils.logToServerLog("45.9998", ERROR, t, Utils.stackTraceToString(t));
					}
				}
			};
			t.start();
		}
	}


	/**
	 * Closes on a new thread when opened, logging the time taken or the failure; the caller never
	 * sees an exception.
	 */
	public void stop() {
		if (isOpened()) {
			Utils.logToServerLog("45.98", INFO, null);
			Thread t = new Thread() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();

					try {
						close();
						Utils.logToServerLog("45.99", INFO, null, System.currentTimeMillis() - start);
					} catch (Throwable t) {
						String msg = null;
						Throwable cause = t.getCause();

						if (cause != null) {
							msg = String.format("Exception: %s,  Cause? %s", t.getMessage(), cause.getMessage());
						} else {
							msg = String.format("Exception: %s", t.getMessage());
						}

						Utils.logToServerLog("45.9998", ERROR, null, msg);
						Utils.logToServerLog("45.9998", ERROR, t, Utils.stackTraceToString(t));
					}
				}
			};
			t.start();
		}
	}


	/**
	 * Commits pending changes and reports status through a StatusSearchIterator. A disabled
	 * monitor is only logged and the commit is still attempted; any failure becomes a failure
	 * result with the message.
	 */
	public ISearchResults status() {
		SearchResults results = new SearchResults();

		try {
			Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Checking status..." });

			if (!instance().isEnabled()) {
				MonitorException me = new MonitorException("45.151", new Object[0]);
				Utils.logInternalEvent(TRACE, null, me);
			}

			// The commit refreshes the shared reader too, so the status reflects current counts.
			instance().commitTransactions("LuceneMager.status()", true);
			StatusSearchIterator ssi = new StatusSearchIterator();
			results.setSearchIterator(ssi);
			results.setInfo(ssi.getInfo());
			results.setStatus(ssi.getStatus());
		} catch (Throwable t) {
			String msg = null;
			Throwable cause = t.getCause();

			if (cause != null) {
				msg = String.format("Exception: %s,  Cause? %s", t.getMessage(), cause.getMessage());
			} else {
				msg = String.format("Exception: %s", t.getMessage());
			}

			Utils.logToServerLog("45.9998", ERROR, null, msg);
			Utils.logToServerLog("45.9998", ERROR, t, Utils.stackTraceToString(t));
			results.setStatus(ISearchResults.FAILURE_CODE);
			results.setInfo(msg);
		}

		return results;
	}


	/**
	 * Closes and reopens on a separate thread with the restarting flag set, which keeps registered
	 * resources alive across the cycle. A failure leaves the state at ERROR, and the flag is
	 * always cleared afterwards.
	 */
	public void restart() {
		if (isEnabled()) {
			Utils.logToServerLog("45.88", INFO, null);
			Thread t = new Thread() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();

					try {
						restarting = true;
					 	close();
						open();
					} catch (Throwable t) {
						monitorState = MonitorState.ERROR;
						String msg = null;
						Throwable cause = t.getCause();

						if (cause != null) {
							msg = String.format("Exception: %s,  Cause? %s", t.getMessage(), cause.getMessage());
						} else {
							msg = String.format("Exception: %s", t.getMessage());
						}

						Utils.logToServerLog("45.9998", ERROR, null, msg);
					} finally {
						restarting = false;
						long delta = System.currentTimeMillis() - start;
						Utils.logToServerLog("45.89", INFO, null, delta);
						MBeanUtils.updatePerformanceMetricDelta("luceneRestart", Utils.getMessage("45.20", "luceneRestart", "", delta, getMonitorAlertTimeDelta()), 1, -1, delta);
					}
				}
			};
			t.start();
		}
	}


	/**
	 * Runs the rebuild on a new thread without any enabled check here; RebuildIndexRunnable itself
	 * checks it.
	 */
	public void rebuildIndex() {
		Utils.logToServerLog("45.134", INFO, null);
		new Thread(new RebuildIndexRunnable()).start();
	}


	/**
	 * Opens the index for append, turning on the task scheduler first so openIndex() also starts
	 * the recurring tasks. On a normal open, not a restart, it registers the core resources and
	 * the server log files. Nothing happens when disabled or when the writer is already open.
	 * Failures set the state to ERROR and surface as MonitorException.
	 */
	public synchronized void open() throws MonitorException {
		if (isEnabled()) {
			try {
				MonitorResource.get(getServerId());
				// Must precede appendIndex(), because openIndex() only builds the scheduler when
				// this flag is already true.
				setEnableTaskScheduler(true);

				if (!isIndexWritingOpen()) {
					appendIndex();

					if (!isRestarting()) {
						// Load the core resource categories....
						Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { "Loading the CORE resource categories" });
						Resource<?> serviceStatsResource = ResourceFactory.createResource(getServerId(), ResourceCategory.SERVICE_STATISTICS, StorageType.JDBC, "IS_SERVICE_STATS");
						ResourceFactory.registerResource(serviceStatsResource);

						Resource<?> serverStatsResource = ResourceFactory.createResource(getServerId(), ResourceCategory.SERVER_STATISTICS, StorageType.JDBC, "IS_SERVER_STATS");
						ResourceFactory.registerResource(serverStatsResource);

						Resource<?> jvmStatsResource = ResourceFactory.createResource(getServerId(), ResourceCategory.JVM_STATISTICS, StorageType.JDBC, "IS_JVM_STATS");
						ResourceFactory.registerResource(jvmStatsResource);


						Resource<?> serverDetailsResource = ResourceFactory.createResource(getServerId(), ResourceCategory.SERVER_DETAILS, StorageType.JDBC, "IS_SERVER_DETAILS");
						ResourceFactory.registerResource(serverDetailsResource);

						Resource<?> homeDirResource = ResourceFactory.createResource(getServerId(), ResourceCategory.DIRECTORY, StorageType.FILE, Utils.getHomeDir().getAbsolutePath());
						ResourceFactory.registerResource(homeDirResource);

						File logsDir = new File(Utils.getHomeDir(), "logs");

						// Log mirroring is switched on only when a logs directory exists under the
						// home directory; each matching log file becomes a file resource that
						// mirrors into one JDBC server-log resource.
						if (logsDir.exists()) {
							setMirrored(true);
							Resource<?> jdbcResource = ResourceFactory.createResource(getServerId(), ResourceCategory.SERVER_LOG, StorageType.JDBC, ServerLogsIndexer.LOGS_NAME);
							Set<Path> filePaths = new HashSet<>();

							try {
								Path logsPath = logsDir.toPath();

								if (Files.isDirectory(logsPath)) {
									// Collects every regular file in the tree, including files in
									// subdirectories.
									Files.walkFileTree(logsPath, new SimpleFileVisitor<Path>() {
										@Override
										public FileVisitResult visitFile(Path logPath, BasicFileAttributes attrs) throws IOException {
											if (!Files.isDirectory(logPath)) {
												filePaths.add(logPath);
											}
											
											return FileVisitResult.CONTINUE;
										}
									});
								} else {
									// A logs path that exists but is not a directory is treated as
									// a single log file.
									filePaths.add(logsPath);
								}

								for (Path logPath : filePaths) {
									String filename = logPath.toFile().getName();

									// Only names beginning with "server.log" are registered, so
									// "server.log.2" qualifies while "error.log" does not.
									if (filename.startsWith("server.log")) {
										Resource<?> logsResource = ResourceFactory.createResource(getServerId(), ResourceCategory.SERVER_LOG, StorageType.FILE, logPath.toFile().getAbsolutePath());
										logsResource.setMirror(jdbcResource);
										ResourceFactory.registerResource(logsResource);
									}
								}
							} catch (IOException ioe) {
								MonitorException me = new MonitorException("45.4", new Object[] { ServerLogsIndexer.LOGS_NAME, ioe.getMessage() }, ioe);
								Utils.logInternalEvent(FATAL, null, me);
							}
						}
					}

					// The opened flag and timestamp are set only on the path that actually opened
					// the writer.
					opened = true;
					openedSince = System.currentTimeMillis();
				}
			} catch (MonitorException me) {
				monitorState = MonitorState.ERROR;
				throw me;
			} catch (Exception e) {
				monitorState = MonitorState.ERROR;
				MonitorException me = new MonitorException("45.90", new Object[] { Utils.stackTraceToString(e) });
				Utils.logToServerLog("45.90", FATAL, me, Utils.stackTraceToString(e));
				throw me;
			}
		}
	}


	/**
	 * Drains and stops the pools, closes the registered resources (unless restarting), every
	 * shared reader, and the writer and directory, then resets the path and writer fields. It does
	 * nothing while the state already reads CLOSED, including after a reopen until openSearch() or
	 * MonitorStateRunnable moves the state on.
	 */
	public synchronized void close() throws IOException {
		if (MonitorState.CLOSED != monitorState) {
			try {
				monitorState = CLOSING;

				if (schedulerService != null) {
					// The scheduler is stopped first so no new indexer, merger or deleter runs
					// start while the other pools drain; a run in progress ends uninterrupted, as an
					// interrupt can leave the embedded database or the index half written.
					schedulerService.shutdown();
				}

				if (indexerService != null) {
					int idx = 0;
					// The first count is all registered resources, so the poll waits at least once
					// whenever any exist; later counts include only resources still indexing.
					int count = ResourceFactory.getResources().size();
					// 5 * 1000 / 100 = 50 tries of 100 ms each, so waiting for indexing resources
					// gives up after about five seconds.
					int maxTries = (MAX_QUIESCE_SECONDS * 1000 / 100);

					while (count > 0) {
						if ((++idx) > maxTries) {
							if (Utils.isLogLevel(TRACE)) {
								Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Lucene monitor shutdown quiesce polling loop giving up after %s seconds", MAX_QUIESCE_SECONDS) });
							}

							break;
						}

						try {
							// wait() releases this object's monitor while sleeping, so other
							// synchronized methods of the manager can run during the quiesce.
							wait(100);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
						} finally {
							count = 0;

							for (Resource r : ResourceFactory.getResources()) {
								if (r.getState() == Resource.State.indexing) {
									count++;
								}
							}
						}
					}

					if (Utils.isLogLevel(TRACE)) {
						Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Lucene monitor shutdown quiesce polling loop completed after %s millseconds", (idx * 100)) });
					}

					// Stopping the indexer pool only after the quiesce lets indexers already
					// running finish before the pool refuses new work.
					indexerService.shutdown();
				}

				if (insertService != null) {
					insertService.shutdown();
				}
				// The stop waits for the writers still running, so nothing writes the index or the
				// embedded database after it; a pool still busy after that is stopped by interrupt.
				for (ExecutorService pool : new ExecutorService[] { schedulerService, indexerService, insertService }) {
					try {
						if (pool != null && !pool.awaitTermination(MAX_QUIESCE_SECONDS, TimeUnit.SECONDS))
							pool.shutdownNow();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
			} finally {
				// Runs even if draining fails, so the services are always dropped and the next
				// open builds new pools.
				opened = false;

				if (Utils.isLogLevel(TRACE)) {
					Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { "indexer scheduled service stopped." });
				}

				indexerService = null;
				schedulerService = null;
				insertService = null;
			}

			long start = System.currentTimeMillis();

			// Resources stay registered across a restart so the reopen can reuse them.
			if (!isRestarting()) {
				ResourceFactory.closeResources();
			}

			long delta = System.currentTimeMillis() - start;

			if (delta > instance().getMonitorAlertTimeDelta()) {
				Utils.logInternalEvent(TRACE, null, "45.20", new Object[] { "", "Closing all open resources", delta });
			}

			try {
				MonitorResource.get(getServerId()).close();
			} catch (Exception e) {
				Utils.logInternalEvent(ERROR, null, e);
			} finally {
				// The write flag drops here, before the writer itself is closed further down.
				indexWritingOpen = false;
			}

			start = System.currentTimeMillis();
			int pendingDels = 0;
			int docCount = 0;

			// Each shared reader is closed after logging its deletion and document counts; the map
			// and currentReader are cleared even if a close throws.
			if (indexReaders != null) {
				try {
					IndexReader indexReader = null;

					for (String key : indexReaders.keySet()) {
						SharedIndexReader sReader = indexReaders.get(key);

						if (sReader != null) {
							indexReader = sReader.getIndexReader();
							pendingDels = indexReader.numDeletedDocs();
							docCount = indexReader.numDocs();
						}

						Utils.logInternalEvent(TRACE, null, "45.24", new Object[] { key, pendingDels, docCount });

						if (indexReader != null) {
							indexReader.close();
						}
					}
				} finally {
					indexReaders.clear();
					currentReader = null;
				}
			}

			delta = System.currentTimeMillis() - start;

			if (delta > instance().getMonitorAlertTimeDelta()) {
				Utils.logInternalEvent(TRACE, null, "45.20", new Object[] { "Closing index", "for read access", delta });
			}

			// Commit, flush and writer close are each tried in turn, and the directory is closed
			// last even if the earlier steps fail.
			if (indexWriter != null) {
				try {
					commitTransactions("LuceneManager.close()", false);
				} catch (Exception e) {
					Utils.logToServerLog(DEBUG, e);
				} finally {
					try {
						indexWriter.flush();
						indexWriter.close();
					} catch (Exception e) {
						Utils.logToServerLog(DEBUG, e);
					} finally {
						if (indexDir != null) {
							try {
								indexDir.close();
							} catch (Exception e) {
								Utils.logToServerLog(DEBUG, e);
							}
						}
					}
				}
			}

			SimpleCacheMap.instance().clearMap();
			indexWriter = null;
			indexDir = null;
			iwc = null;
			// With the path cleared, the next open relies on getIndexDir() deriving the path again
			// or on setIndexFileDir() being called.
			indexFileDir = null;
			openedSince = 0;

			// A rebuild in progress keeps its REBUILDING_INDEX state; any other state becomes
			// CLOSED.
			if (monitorState != REBUILDING_INDEX) {
				monitorState = CLOSED;
			}

			ConfigManager.close();
			validateIndexCleanup();
		}
	}


	/**
	 * Deletes a leftover Lucene write.lock under Constants.INDEX_PATH if one exists, and logs at
	 * TRACE level when it cannot. Any error is logged and never thrown.
	 */
	private void validateIndexCleanup() {
		try {
			File writeLock = new File(Constants.INDEX_PATH, "write.lock");

			if (writeLock.exists() && !writeLock.delete()) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Unable to delete file. Lucene may not restart properly at next startup. (%s)", writeLock.getAbsolutePath()) });
			}

			if (Utils.isLogLevel(TRACE)) {
				Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { "Lucene monitor is closed." });
			}
		} catch (Throwable t) {
			MonitorException me = new MonitorException(String.format("Unexpected error validating Lucene index directory closed cleanly:  %s", t.getMessage()));
			Utils.logToServerLog(TRACE, me);
		}
	}


	/**
	 * Submits the indexer of every registered resource not already indexing to the indexer pool
	 * and returns the futures keyed by resource path. It throws if the index is not open for
	 * writing. Two resources with the same path keep only the later future in the map.
	 */
	public synchronized Map<String, Future<SearchResult>> indexer() {
		Utils.logToServerLog("45.9999", DEBUG, null, String.format("Indexer service running for %s registered resources: %s", ResourceFactory.getResources().size(), ResourceFactory.getResources()));

		if (!indexWritingOpen) {
			throw new IllegalStateException("Index must be opened for writing first. Call LuceneManager.instance().openIndex()");
		}
		
		Map<String, Future<SearchResult>> results = new HashMap<String, Future<SearchResult>>();
	
		for (Iterator<Resource> it = ResourceFactory.getResources().iterator(); it.hasNext(); ) {
			Resource resource = it.next();

			// Skipping resources that are still indexing keeps one resource from being indexed by
			// two pool threads at once.
			if (resource.getState() == Resource.State.indexing) {
				continue;
			}

			ResourceIndexer indexer = resource.getIndexer();

			if (indexer != null) {
				results.put(resource.getPath(), indexerService.submit(indexer));
			}
		}

		return results;
	}


	public boolean isIndexWritingOpen() {
		return indexWritingOpen;
	}


	public boolean isIndexReadOpen() {
		return currentReader != null;
	}


	/**
	 * Adds a document with event logging on.
	 */
	public void addDocument(Document resourceDoc) {
		addDocument(resourceDoc, true);
	}


	/**
	 * Adds one document through the writer; it stays invisible to searches until a commit or
	 * reader refresh. Throws IllegalStateException when the index is not open for writing; a null
	 * document is ignored; any writer failure is rethrown as RuntimeException.
	 */
	public void addDocument(Document resourceDoc, boolean logEvent) {
		MonitorState monitorState = instance().getMonitorState();

		if (!indexWritingOpen) {
			throw new IllegalStateException(String.format("Index is currently not open for writing. %s", monitorState));
		}

		if (resourceDoc != null) {
			try {
				long seq = getIndexWriter().addDocument(resourceDoc);

				if (logEvent) {
					// Lucene returns a non-negative sequence number on success, so a negative
					// value is reported as a failed store.
					if (seq < 0) {
						Utils.logInternalEvent(DEBUG, null, "45.9999", new Object[] { String.format("iw.addDocument() returned seq # is '-1'!  An attempt to store a Lucene document for (cat: %s) and (path: %s) failed.", resourceDoc.get("cat"), resourceDoc.get("path")) });
					}

					if (Utils.isLogLevel(TRACE)) {
						Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Seq # %s to store Lucene document for (cat: %s) and (path: %s)", seq, resourceDoc.get("cat"), resourceDoc.get("path")) });

						StringBuilder msg = new StringBuilder();
						msg.append("Stored Lucene document fields: ");

						// Fields are listed in order until the first text field, for which only
						// its length is written before the listing stops.
						for (IndexableField field : resourceDoc.getFields()) {
							if (field instanceof TextField) {
								msg.append("Text Field length = " + field.stringValue().length());
								break;
							}

							msg.append(field);
						}

						Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { msg });
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(String.format("Unable to create a document. Reason: %s", e.getMessage()), e);
			}
		}
	}


	/**
	 * Lists metadata documents, those whose "cat" term equals the METADATA category, newest first
	 * by the long "ts" field (reverse order), up to the configured maximum results.
	 */
	public ISearchResults listMetadata() throws MonitorException {
		SortField[] sortFields = new SortField[] { new SortField("ts", SortField.Type.LONG, true) };
		Query query1 = new TermQuery(new Term("cat", ResourceCategory.METADATA.getCat()));
		BooleanQuery searchQuery = new BooleanQuery.Builder().add(query1, BooleanClause.Occur.MUST).build();
		SearchRequest request = new SearchRequest(searchQuery, new Sort(sortFields), instance().getMaxResults(), false);

		return instance().search(request);
	}


	/**
	 * Flushes and commits the writer, publishes document counts to the MBean and refreshes the
	 * shared reader; the commit sequence number is returned, or 0 when there is no writer. A
	 * failed commit triggers a close and reopen unless the monitor is already closing.
	 */
	public long commitTransactions(String sourceAction, boolean logEvent) throws IndigestionException {
		IndexReader theReader = null;
		long seq = 0;
		IndigestionException ide = null;

		try {
			if (indexWriter != null) {
				long start = System.currentTimeMillis();

				try {
					indexWriter.flush();
					seq = indexWriter.commit();
					IndexWriter.DocStats docStats = indexWriter.getDocStats();

					if (docStats == null) {
						Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { "Lucene's indexWriter.getDocStats() was null after a transaction commit." });
					} else {
						getLuceneMonitorMBean().updateDocsCount(docStats.maxDoc, docStats.numDocs);
					}

					Utils.logToServerLog("45.9999", DEBUG, null, String.format("%s Lucene commit (seq = %s)", sourceAction, seq));
				} catch (Exception e) {
					if (logEvent) {
						Utils.logInternalEvent(DEBUG, null, "45.9998", new Object[] { String.format("Trying to recover after Lucene commit exception: %s.", e.getMessage()) });
						Utils.logInternalEvent(TRACE, null, "45.9998", new Object[] { Utils.stackTraceToString(e) });
					} else {
						Utils.logToServerLog(TRACE, e);
					}

					// Recovery from a failed commit is a full close() and open(); setEnabled(true)
					// only acts if the flag had been switched off meanwhile.
					if (monitorState != MonitorState.CLOSING && monitorState != CLOSED) {
						close();
						open();
						setEnabled(true);
					}
				} finally {
					// seq starts at 0 and commit() returns a non-negative number, so the reader is
					// refreshed after both successful and failed commits.
					if (seq >= 0) {
						openSearch();

						if (logEvent) {
							long delta = System.currentTimeMillis() - start;
							LuceneMonitorMetricMBeanImpl metricImpl = MBeanUtils.updatePerformanceMetricDelta("commitTransaction", Utils.getMessage("45.20", "commitTransaction", seq, delta, getMonitorAlertTimeDelta()), 1, -1, delta);

							if (metricImpl != null) {
								metricImpl.setDefaultRefreshRateSeconds(Constants.ONE_HOUR_REFRESH_RATE);
							}
						}
					}
				}
			}
		} catch (IndigestionException indigestion) {
			throw indigestion;
		} catch (Exception e) {
			ide = new IndigestionException("45.50", new Object[] { e.getMessage() }, e);

			if (logEvent) {
				Utils.logInternalEvent(FATAL, null, ide);
			} else {
				Utils.logToServerLog(FATAL, ide);
			}

			throw ide;
		}

		if (logEvent && (currentReader != null) && Utils.isLogLevel(TRACE)) {
			Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("Lucene commit sequence number: %s. Number of pending deletes: %s. Active index readers count: %s", seq, currentReader.getIndexReader().numDeletedDocs(), indexReaders.size()) });
		}

		return seq;
	}


	/**
	 * Builds the MBean implementation on first use. If construction fails, null is returned and
	 * the failure is logged only once, through the shared flag, while later calls try again.
	 */
	public LuceneMonitorMBeanImpl getLuceneMonitorMBean() {
		if (mbeanImpl == null) {
			try {
				mbeanImpl = new LuceneMonitorMBeanImpl();
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				StringBuilder msg = new StringBuilder(t.getMessage());

				if (cause != null) {
					msg.append(", mbeanImpl failure cause: ").append(cause.getMessage());
				}

				if (logMBeanRegisterError) {
					MonitorException me = new MonitorException("45.68", new Object[] { "com.zallador:type=IS Statistics Data Collector", msg }, t);
					Utils.logInternalEvent(WARN, null, me);
					logMBeanRegisterError = false;
				}
			}
		}

		return mbeanImpl;
	}


	/**
	 * Runs one deletion pass on a new thread and returns at once.
	 */
	public void deleteData() {
		Thread t = new Thread(new DeleterRunnable());
		t.start();
	}


	/**
	 * Deletes data older than the retention cutoff in time batches of deleteInterval hours, from
	 * the oldest stored timestamp upward. Each batch clears the backing store once and the index
	 * once per registered resource's category, pausing 30 seconds between batches. Waits up to 30
	 * seconds for the lock and silently returns if it is not obtained.
	 */
	public void deleteDataSync() throws StorageException {
		try {
			if (deleteLock.tryLock(30, TimeUnit.SECONDS)) {
				try {
					if (!isEnabled()) {
						MonitorException me = new MonitorException("45.151", new Object[0]);
						Utils.logInternalEvent(TRACE, null, me);

						return;
					}

					if (!indexWritingOpen) {
						MonitorException me = new MonitorException("45.66", new Object[0]);
						Utils.logInternalEvent(ERROR, null, me);
						throw me;
					}

					long lastMsToStore = getMsOfFirstDayOfRetention();
					// Hours to milliseconds: with deleteInterval 4, 4 * 60 * 60,000 = 14,400,000
					// ms per batch.
					int msPerBatch = (deleteInterval * 60 * 60_000);
					long oldestTsInBatch = Utils.getOldestTSFromDB();
					// Caps the number of batches: 10 hours of expired data in 4-hour batches gives
					// 10 / 4 = 2 in whole batches, plus 1, so 3.
					long maxDeletion = ((lastMsToStore - oldestTsInBatch) / msPerBatch) + 1;

					while (oldestTsInBatch < lastMsToStore) {
						// The last batch is clipped to the cutoff: from 8 hours to 10 hours in the
						// example above rather than to 12.
						long latestTsInBatch = Math.min((oldestTsInBatch + msPerBatch), lastMsToStore);

						try {
							boolean dbDataDeleted = false;

							for (Iterator<Resource> it = ResourceFactory.getResources().iterator(); it.hasNext(); ) {
								Resource resource = it.next();

								// Only the first resource's loader deletes from the store in each
								// batch; the flag keeps later resources from repeating that
								// delete.
								if (!dbDataDeleted) {
									ResourceLoader loader = resource.getLoader();
									loader.delete(resource, oldestTsInBatch, latestTsInBatch);

									if (Utils.isLogLevel(DEBUG)) {
										Utils.logInternalEvent(DEBUG, null, "45.64", new Object[] { "", new Date(oldestTsInBatch), "ISInternal functional alias" });
									}

									dbDataDeleted = true;
								}

								// Each resource's index deletion is limited to its own category
								// and the batch's time range.
								SearchRequest searchRequest = new SearchRequest();
								searchRequest.addTimeRange(new SearchRange(oldestTsInBatch, latestTsInBatch)).addTerm("cat", resource.getResourceCategory().getCat());
								deleteDocs(searchRequest);

								if (Utils.isLogLevel(DEBUG)) {
									Utils.logInternalEvent(DEBUG, null, "45.65", new Object[] { resource, new Date(oldestTsInBatch) });
								}
							}
						} catch (Exception e) {
							Utils.logInternalEvent(ERROR, null, "45.67", new Object[] { e.getMessage() });
						}

						oldestTsInBatch = latestTsInBatch;
						--maxDeletion;

						if (maxDeletion == 0) {
							break;
						}

						Thread.sleep(30_000);
					}
				} catch (Exception e) {
					StorageException se = new StorageException("45.67", new Object[] { e.getMessage() }, e);

					if ((monitorState != MonitorState.CLOSING) && (monitorState != CLOSED)) {
						if (!(e instanceof MonitorException)) {
							Utils.logInternalEvent(ERROR, null, se);
						}

						throw se;
					} else {
						Utils.logInternalEvent(TRACE, null, se);
					}
				} finally {
					deleteLock.unlock();
				}
			}
		} catch (InterruptedException ie) {
			StorageException se = new StorageException("45.67", new Object[] { ie.getMessage() }, ie);
			Utils.logInternalEvent(ERROR, null, se);
			throw se;
		}
	}


	/**
	 * Local midnight today minus retentionDays: with 30 days, any time today gives midnight at the
	 * start of the day 30 days earlier, so data older than that is expired.
	 */
	public long getMsOfFirstDayOfRetention() {
		Calendar date = Calendar.getInstance();
		int retentionDay = instance().getRetentionDays();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.DATE, -retentionDay);

		return date.getTimeInMillis();
	}


	/**
	 * Compares string forms, so 4096 and 4096L count as equal and null equals the string "null".
	 */
	private static boolean valueChanged(Object source, Object target) {
		return !String.format("%s", source).equals(String.format("%s", target));
	}


	/**
	 * Closes the index if it is open, deletes the whole index directory, then reopens so the
	 * indexers fill a new index. The start time is kept in rebuildSince for MonitorStateRunnable.
	 */
	private class RebuildIndexRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (isEnabled()) {
					rebuildSince = System.currentTimeMillis();
					monitorState = REBUILDING_INDEX;
					boolean isOpen = isOpened();
					// close() clears the index file dir, so remember it first
					File indexDir = getIndexFileDir();

					if (isOpen) {
						close();
						System.runFinalization();
						System.gc();
					}

					// A directory that still exists after deletion is reported as a warning; the
					// rebuild then continues with whatever remains.
					if (indexDir != null && indexDir.exists()) {
						FileUtils.deleteDirectory(indexDir);

						if (indexDir.exists()) {
							Utils.logInternalEvent(WARN, null, "45.102", new Object[0]);
						}
					}

					// Reopening only follows when the monitor had been open, so a closed monitor
					// stays closed with an empty directory.
					if (isOpen) {
						open();
					}
				}
			} catch (Exception e) {
				Utils.logInternalEvent(ERROR, null, e);
			}
		}
	}


	/**
	 * Scheduled indexing pass, which also registers the monitor MBean with the platform MBean
	 * server the first time registration succeeds. Every error is caught, because a fixed-rate
	 * task that throws is never run again.
	 */
	private class IndexerRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (isEnabled()) {
					indexer();

					try {
						ObjectName mbName = new ObjectName("com.zallador:type=IS Statistics Data Collector");

						if (!MBeanUtils.getMBeanServer().isRegistered(mbName)) {
							ObjectInstance objInst = MBeanUtils.getMBeanServer().registerMBean(getLuceneMonitorMBean(), mbName);
							Utils.logInternalEvent(TRACE, null, "45.9999", new Object[] { String.format("MBean %s registered with this object instance: %s", getLuceneMonitorMBean(), objInst) });
						}
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						StringBuilder msg = new StringBuilder(t.getMessage());

						if (cause != null) {
							msg.append(", mb register failure cause: ").append(cause.getMessage());
						}

						if (logMBeanRegisterError) {
							MonitorException me = new MonitorException("45.68", new Object[] { "com.zallador:type=IS Statistics Data Collector", msg }, t);
							Utils.logInternalEvent(TRACE, null, me);
							logMBeanRegisterError = false;
						}
					}
				}
			} catch (Exception e) {
				Utils.logInternalEvent(ERROR, null, e);
			}
		}
	}


	/**
	 * Periodic state refresh: it publishes the insert queue length, marks the monitor DISABLED or
	 * UPDATING_INDEX, otherwise derives an open state from the writer, and finally lets a tragic
	 * writer error override everything with ERROR.
	 */
	private class MonitorStateRunnable implements Runnable {
		@Override
		public void run() {
			boolean rebuilding = false;
			boolean indexing = false;
			int queueSize = 0;
			
			if (insertQueue != null) {
				queueSize = insertQueue.size();
			}
			
			// The queue metric is published on every run, even when the monitor is disabled.
			MBeanUtils.updatePerformanceMetricDelta("pendingEventInsertQueue", Utils.getMessage("45.20", "pendingEventInsertQueue", String.format("%d pending events to insert", queueSize)), 0, queueSize, 0);

			if (!isEnabled()) {
				monitorState = DISABLED;
				return;
			}
			
			try {
				for (Resource r : ResourceFactory.getResources()) {
					// Internal resources are ignored, so only external resources that are indexing
					// change the state.
					if (!(r.getResourceType() == ResourceType.INTERNAL)) {
						if (Resource.State.indexing == r.getState()) {
							if (monitorState == REBUILDING_INDEX) {
								rebuilding = true;
								break;
							} else {
								indexing = true;
								break;
							}
						}
					}
				}

				if (indexing) {
					monitorState = MonitorState.UPDATING_INDEX;
				} else if (!rebuilding) {
					// Leaving REBUILDING_INDEX with no resource indexing marks the end of the
					// rebuild, whose duration is logged and recorded from rebuildSince.
					if (monitorState == REBUILDING_INDEX) {
						long delta = System.currentTimeMillis() - rebuildSince;
						Utils.logInternalEvent(INFO, null, "45.138", new Object[] { delta });
						MBeanUtils.updatePerformanceMetricDelta("rebuildIndex", Utils.getMessage("45.20", "rebuildIndex", String.format("%s resources", ResourceFactory.getResources().size()), delta, getMonitorAlertTimeDelta()), 1, -1, delta);
					}

					if (getIndexWriter() != null && isIndexWritingOpen()) {
						monitorState = getIndexWriter().getConfig().getOpenMode() == IndexWriterConfig.OpenMode.CREATE ? MonitorState.OPEN_OVERWRITE : OPEN_APPEND;
					} else if (isOpened()) {
						monitorState = OPEN_READ;
					}
				}

				// Checked last so that a writer Lucene has marked as failed always ends with state
				// ERROR, whatever was set above.
				Throwable tragicErr = null;
				
				if (getIndexWriter() != null) {
					tragicErr = getIndexWriter().getTragicException();
				}
				
				if (tragicErr != null) {
					monitorState = MonitorState.ERROR;

					Utils.logToServerLog("45.137", FATAL, tragicErr, tragicErr.getMessage());
				}
			} catch (Throwable t) {
				Utils.logInternalEvent(WARN, null, t);
			}
		}
	}


	/**
	 * Scheduled merge that waits for merging to finish; errors are caught so the fixed-rate
	 * schedule keeps running.
	 */
	private class MergerRunnable implements Runnable {
		@Override
		public void run() {
			if (isEnabled()) {
				try {
					mergeIndex(true);
				} catch (Exception e) {
					Utils.logInternalEvent(FATAL, null, e);
				}
			}
		}
	}


	/**
	 * restart() does its work on its own thread, so this scheduler thread returns immediately and
	 * is not stopped by the close that restart performs.
	 */
	private class RestartRunnable implements Runnable {
		@Override
		public void run() {
			if (isEnabled()) {
				try {
					restart();
				} catch (Exception e) {
					Utils.logInternalEvent(ERROR, null, e);
				}
			}
		}
	}


	/**
	 * Runs deleteDataSync() on the scheduler thread, which can hold one of the three scheduler
	 * threads through several 30-second pauses between batches.
	 */
	private class DeleterRunnable implements Runnable {
		@Override
		public void run() {
			if (isEnabled()) {
				try {
					deleteDataSync();
				} catch (Exception e) {
					Utils.logInternalEvent(ERROR, null, e);
				}
			}
		}
	}
}
