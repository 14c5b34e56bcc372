/*
 * String constants that name the keys of fields in stored events, search results and requests,
 * grouped by topic in the comments. Code that uses a constant reads and writes the string value,
 * not the constant's name. Changing a value therefore makes it differ from any key already written
 * under the old string. Most values are short and do not match their constant names, so search by
 * value when tracing a field.
 */
package com.zallador.is.monitor.api;

/**
 * Names used in results and requests.
 *
 */
public interface FieldNames {
  /**
   * Values are short abbreviations; for example CATEGORY_FIELD is "cat" and API_CATEGORY_FIELD is
   * "apiCat".
   */
  public static final String CONTENTS_FIELD="contents";
  public static final String TOTAL_COUNT_FIELD="totCount";
  public static final String CATEGORY_FIELD="cat";
  public static final String API_CATEGORY_FIELD="apiCat";
  public static final String OFFSET_FIELD="offset";
  public static final String TIMESTAMP_FIELD="ts";
  // File timestamps
  public static final String TS_CREATE_FIELD="tsCreate";
  /**
   * The three file timestamp keys differ only in their suffix after "ts".
   */
  public static final String TS_MODIFIED_FIELD="tsMod";
  public static final String TS_ACCESS_FIELD="tsAccess";
  public static final String FILE_SIZE_FIELD="fileSize";
  public static final String SEQUENCE_FIELD="seq";
  public static final String PATH_FIELD="path";
  public static final String NAME_FIELD="name";
  public static final String METRIC_NAME_FIELD="metricName";
  public static final String KEY_FIELD="key";
  public static final String TYPE_FIELD="type";
  public static final String STATUS_FIELD="status";
  public static final String DESC_FIELD="desc";
  /**
   * The key is "nsName", not a spelling of the constant name.
   */
  public static final String SERVICE_NAME_FIELD="nsName";
  public static final String ORIGIN_FIELD="origin";
  public static final String PREVIEW_FIELD="preview";
  public static final String START_FIELD="start";
  public static final String STOP_FIELD="stop";
  public static final String LEVEL_FIELD="level";
  // Execution statistics
  public static final String EXEC_STATUS_FIELD="execStat";
  /**
   * STATUS_CODE_FIELD uses the bare key "code", unlike the "exec" prefix of its neighbours.
   */
  public static final String STATUS_CODE_FIELD="code";
  public static final String EXEC_COUNT_FIELD="execTot";
  /**
   * The key is "execMs", although the constant is named for an average.
   */
  public static final String AVG_EXEC_FIELD="execMs";
  public static final String EXEC_PATH_FIELD="execPath";
  public static final String METHOD_FIELD="method";
  // Resource summary
  public static final String IS_PRODUCT_VERSION_FIELD="isProdVer";
  public static final String IS_CORE_FIX_LEVEL_FIELD="fixCoreVer";
  public static final String OS_VERSION_FIELD="osVer";
  /**
   * The value "heapUsed" is shared with HEAP_USED_FIELD below.
   */
  public static final String HEAP_ALLOCATED_FIELD="heapUsed";
  public static final String HEAP_MAX_FIELD="heapMax";
  public static final String CORE_COUNT_FIELD="coreCount";
  public static final String UPTIME_FIELD="uptime";
  public static final String CLUSTER_STATUS_FIELD="clusterState";
  // Cluster state values
  public static final String CLUSTER_STATE_STANDALONE="standalone";
  public static final String CLUSTER_STATE_PENDING_RESTART="pendingRestart";
  public static final String CLUSTER_STATE_ERROR="error";
  public static final String CLUSTER_STATE_DOWN="down";
  public static final String CLUSTER_STATE_ENABLED="enabled";
  public static final String CLUSTER_STATE_UP="up";
  /**
   * From here on the constants are field keys again, despite the cluster state comment above.
   */
  public static final String TOTAL_MEMORY_FIELD="totMem";
  public static final String USED_MEMORY_FIELD="usedMem";
  public static final String TOTAL_DISK_FIELD="totDisk";
  public static final String USED_DISK_FIELD="usedDisk";
  public static final String SYS_CPU_FIELD="sysCpu";
  public static final String PROC_CPU_FIELD="procCpu";
  public static final String MAX_SESSIONS_FIELD="maxSess";
  public static final String STATEFUL_SESSIONS_COUNT_FIELD="statefulSess";
  public static final String STATELESS_SESSIONS_COUNT_FIELD="statelessSess";
  public static final String ACTIVE_THREADS_COUNT_FIELD="actThread";
  public static final String OPEN_FILE_COUNT_FIELD="openFile";
  public static final String SYS_LOAD_AVG_FIELD="sysLoadAvg";
  // Index file metadata
  public static final String SIZE_FIELD="size";
  public static final String HASH_FIELD="hash";
  public static final String FIRST_FIELD="first";
  public static final String LAST_FIELD="last";
  public static final String META_FIELD="meta";
  public static final String LAST_ERROR_FIELD="lastErr";
  // Thread state counts
  public static final String STATE_BLOCKED_COUNT_FIELD="sBlocked";
  public static final String STATE_DEAD_COUNT_FIELD="sDead";
  public static final String STATE_NEW_COUNT_FIELD="sNew";
  public static final String STATE_RUN_COUNT_FIELD="sRun";
  public static final String STATE_TIMED_WAIT_COUNT_FIELD="sTimedWait";
  public static final String STATE_INDEF_WAIT_COUNT_FIELD="sWait";
  // Thread totals
  public static final String TOTAL_BLOCKED_COUNT_FIELD="tBlockedCount";
  public static final String TOTAL_WAITED_COUNT_FIELD="tWaitedCount";
  public static final String TOTAL_NATIVE_COUNT_FIELD="tNativeCount";
  public static final String TOTAL_SUSPEND_COUNT_FIELD="tSuspendCount";
  public static final String TOTAL_BLOCKED_TIME_FIELD="tBlockedTime";
  public static final String TOTAL_WAITED_TIME_FIELD="tWaitedTime";
  public static final String TOTAL_PENDING_FINALIZER_FIELD="pendingFinal";
  // How many rows consumed.
  public static final String ROW_COUNT_FIELD="rowCount";
  public static final String TITLE_FIELD="title";
  public static final String MAGNITUDE_FIELD="mag";
  /**
   * The key is "place" even though the constant says location.
   */
  public static final String LOCATION_FIELD="place";
  public static final String DETAIL_FIELD="detail";

  /**
   * SERVER_ID_FIELD and MEMBER_NAME_FIELD use camel-case keys that match their constant names.
   */
  public static final String SERVER_ID_FIELD="serverId";
  public static final String MEMBER_NAME_FIELD="memberName";

  public static final String VERSION_FIELD="version";
  
  // Host and operating system information
  public static final String HDW_ARCH_FIELD="hdwArch";
  public static final String OS_RELEASE_FIELD="osRel";
  public static final String HDW_CPU_TYPE_FIELD="hdwCpuType";
  public static final String OS_SERVICE_PACK_FIELD="osServPack";
  public static final String HDW_TOTAL_MEMORY_FIELD="hdwTotMem";
  public static final String OS_NAME_FIELD="osName";

  public static final String LICENSED_SESSIONS_COUNT_FIELD="licSess";
 
  public static final String PKG_FIELD="pkg";
  
  // API statistics
  public static final String REQUEST_SIZE_FIELD="reqSize";
  public static final String RESPONSE_SIZE_FIELD="respSize";
  // Memory pool
  public static final String POOL_TYPE_FIELD="poolType";
  public static final String POOL_MEM_INIT_FIELD="poolMemInit";
  public static final String POOL_MEM_COMMITTED_FIELD="poolMemCommitted";
  public static final String POOL_MEM_USED_FIELD="poolMemUsed";
  public static final String POOL_MEM_MAX_FIELD="poolMemMax";

  // Garbage collector
  public static final String GARBAGE_COLLECTOR_INFO_FIELD="gcLastInfo";
  public static final String GARBAGE_COLLECTOR_COUNT_FIELD="gcCollCount";
  public static final String GARBAGE_COLLECTOR_MILLIS_FIELD="gcCollMillis";
  /**
   * Same string as HEAP_ALLOCATED_FIELD, so both constants address one field.
   */
  public static final String HEAP_USED_FIELD="heapUsed"; // existing field
  public static final String NON_HEAP_USED_FIELD="nonHeapUsed";
  // Class loading
  public static final String CLASS_LOADED_FIELD="classLoaded";
  public static final String CLASS_UNLOADED_FIELD="classUnloaded";
  public static final String CLASS_TOTAL_FIELD="classTotal";

  // Buffer pools
  public static final String BUFFER_POOL_COUNT_FIELD="bpCount";
  public static final String BUFFER_POOL_CAPACITY_FIELD="bpTotCap";
  public static final String BUFFER_POOL_USED_FIELD="bpUsed";
}
